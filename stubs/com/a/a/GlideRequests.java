// Stand-in for Glide's RequestManager: hands on to com.bumptech.glide.RequestManager.
package com.a.a;

import com.bumptech.glide.RequestManager;

import java.io.File;

public class GlideRequests {
    private final RequestManager manager;

    GlideRequests(RequestManager manager) {
        this.manager = manager;
    }

    // load(String)
    public GlideRequest<String> a(String url) {
        return new GlideRequest<String>(manager.load(url));
    }

    // load(File)
    public GlideRequest<File> a(File file) {
        return new GlideRequest<File>(manager.load(file));
    }
}

// Stand-in for Glide's RequestListener (shortened name d): told when a load is ready or failed;
// returning true means the listener handled the target itself.
package com.a.a.h;

import com.a.a.h.b.j;

public interface d<T, R> {

    // onResourceReady
    boolean a(R resource, T model, j<R> target, boolean isFromMemoryCache, boolean isFirstResource);

    // onException
    boolean a(Exception e, T model, j<R> target, boolean isFirstResource);
}

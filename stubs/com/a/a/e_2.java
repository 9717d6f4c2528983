// Stand-in for Glide's entry point (shortened name e_2): Glide.with for a context.
package com.a.a;

import android.content.Context;

import com.bumptech.glide.Glide;

public class e_2 {

    // with
    public static GlideRequests b(Context context) {
        return new GlideRequests(Glide.with(context));
    }
}

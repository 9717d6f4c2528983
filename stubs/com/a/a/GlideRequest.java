// Stand-in for Glide's DrawableRequestBuilder: hands each option on to
// com.bumptech.glide.DrawableRequestBuilder, bridging the listener to Glide's RequestListener.
package com.a.a;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.a.a.d.d.b.b_2;
import com.a.a.h.b.j;
import com.a.a.h.d;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class GlideRequest<ModelType> {
    private final DrawableRequestBuilder<ModelType> builder;

    GlideRequest(DrawableRequestBuilder<ModelType> builder) {
        this.builder = builder;
    }

    // override
    public GlideRequest<ModelType> a(int width, int height) {
        builder.override(width, height);
        return this;
    }

    // centerCrop
    public GlideRequest<ModelType> d() {
        builder.centerCrop();
        return this;
    }

    // placeholder(resource id)
    public GlideRequest<ModelType> a(int resourceId) {
        builder.placeholder(resourceId);
        return this;
    }

    // placeholder(drawable)
    public GlideRequest<ModelType> a(Drawable drawable) {
        builder.placeholder(drawable);
        return this;
    }

    // listener
    public GlideRequest<ModelType> a(final d<ModelType, b_2> listener) {
        builder.listener(new RequestListener<ModelType, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, ModelType model, Target<GlideDrawable> target, boolean isFirstResource) {
                return listener.a(e, model, new j<b_2>(target), isFirstResource);
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, ModelType model, Target<GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                return listener.a(new b_2(resource), model, new j<b_2>(target), isFromMemoryCache, isFirstResource);
            }
        });
        return this;
    }

    // into
    public void a(ImageView view) {
        builder.into(view);
    }
}

// Stand-in for Glide's GlideDrawable (shortened name b_2): wraps the drawable a load produced.
package com.a.a.d.d.b;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

public class b_2 {
    private final GlideDrawable drawable;

    public b_2(GlideDrawable drawable) {
        this.drawable = drawable;
    }

    public GlideDrawable a() {
        return drawable;
    }
}

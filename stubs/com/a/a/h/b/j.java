// Stand-in for Glide's Target (shortened name j): wraps the real target a load goes into.
package com.a.a.h.b;

import com.bumptech.glide.request.target.Target;

public class j<R> {
    private final Target<?> target;

    public j(Target<?> target) {
        this.target = target;
    }

    public Target<?> a() {
        return target;
    }
}

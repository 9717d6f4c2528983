// Stand-in for Play Services' AdView: a plain view that loads and shows no ad and takes no height.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 0);
    }

    // loadAd: nothing is requested
    public void a(c_2 request) {
    }

    // resume
    public void a() {
    }

    // pause
    public void b() {
    }

    // destroy
    public void c() {
    }
}

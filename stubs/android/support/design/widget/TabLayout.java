// Stand-in for the design library's TabLayout: a horizontal LinearLayout with one centred
// TextView tab per pager page; a tap shows the page and a page change selects the tab.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs are this view's direct children, so getChildAt(k) is tab k; the design library's TabLayout
 * instead holds one tab strip.
 */
public class TabLayout extends LinearLayout {

    public TabLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setupWithViewPager(final ViewPager viewPager) {
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int k = 0; k < adapter.getCount(); k++) {
            final int position = k;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(k));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // This replaces any listener the pager had; the design library's TabLayout adds its
        // listener beside others.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int k = 0; k < getChildCount(); k++) {
            TextView tab = (TextView) getChildAt(k);
            boolean selected = k == position;
            tab.setSelected(selected);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            tab.setTextColor(selected ? 0xFF252525 : 0xFF757575);
            tab.setBackgroundColor(selected ? 0xFFDDDDDD : 0x00000000);
        }
    }
}

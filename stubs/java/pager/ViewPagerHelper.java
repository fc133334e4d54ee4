package pager;

import android.view.View;
import android.view.ViewParent;

import androidx.viewpager.widget.ViewPager;

/**
 * Stands in for the ViewPagerBottomSheet library's helper that ties a ViewPager to the bottom
 * sheet holding it (the library is not served on Maven Central). On each page change the sheet is
 * laid out again, so its behavior takes the scrolling child of the page now shown.
 */
public final class ViewPagerHelper {

    private ViewPagerHelper() {
    }

    public static void setup(final ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                ViewParent parent = viewPager.getParent();
                if (parent instanceof View) {
                    ((View) parent).requestLayout();
                }
            }
        });
    }
}

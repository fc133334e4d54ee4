package vpbs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Stands in for ViewPagerBottomSheetBehavior of the ViewPagerBottomSheet library (not served on
 * Maven Central; the app's copy sits in the renamed package vpbs, with from(View) shrunk to a(View)).
 * Built on material's BottomSheetBehavior; the sheet follows the pager's current page through
 * pager.ViewPagerHelper, which lays the sheet out again when the page changes.
 */
public class ViewPagerBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public ViewPagerBottomSheetBehavior() {
        super();
    }

    public ViewPagerBottomSheetBehavior(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /** The behavior of a view laid out with app:layout_behavior="vpbs.ViewPagerBottomSheetBehavior". */
    @SuppressWarnings("unchecked")
    public static <V extends View> ViewPagerBottomSheetBehavior<V> a(final V view) {
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) view.getLayoutParams()).getBehavior();
        if (!(behavior instanceof ViewPagerBottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with ViewPagerBottomSheetBehavior");
        }
        return (ViewPagerBottomSheetBehavior<V>) behavior;
    }
}

package de.zenrotec.dreamepg.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Title strip of a ViewPager: shows the title of the page in the centre; a tap on it goes to the
 * centre-item listener. The title indicator library it was built on (ViewPagerIndicator) is served
 * only as an apklib, so the strip draws its title with a plain TextView.
 */
public class CustomTitlePageIndicator extends TextView implements View.OnClickListener {

    public interface OnCenterItemClickListener {
        void onCenterItemClick(int position);
    }

    public ViewPager viewPager;
    public OnCenterItemClickListener centerItemClickListener;
    public int additionalHeight;
    public boolean detailMode;

    public CustomTitlePageIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setViewPager(final ViewPager pager) {
        if (this.viewPager != pager) {
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(final int position) {
                    updateTitle();
                }
            });
        }
        this.viewPager = pager;
        updateTitle();
    }

    public void updateTitle() {
        PagerAdapter adapter = this.viewPager != null ? this.viewPager.getAdapter() : null;
        if (adapter == null || adapter.getCount() == 0) {
            setText("");
            return;
        }
        int position = this.viewPager.getCurrentItem();
        CharSequence title = adapter.getPageTitle(position);
        // In detail mode the strip also tells how many pages there are.
        if (this.detailMode && adapter.getCount() > 1) {
            title = (position + 1) + "/" + adapter.getCount() + "  " + (title != null ? title : "");
        }
        setText(title);
    }

    /** Extra height in pixels, split above and below the title. */
    public void setAdditionalHeight(final int height) {
        setPadding(getPaddingLeft(), getPaddingTop() - this.additionalHeight / 2 + height / 2, getPaddingRight(),
                getPaddingBottom() - (this.additionalHeight - this.additionalHeight / 2) + (height - height / 2));
        this.additionalHeight = height;
    }

    public void setDetailMode(final boolean detailMode) {
        this.detailMode = detailMode;
        setGravity(detailMode ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
        updateTitle();
    }

    public void setOnCenterItemClickListener(final OnCenterItemClickListener listener) {
        this.centerItemClickListener = listener;
    }

    /** The title shown is the selected page's, so it takes the selected colour. */
    public void setCustomSelectedColor(final int color) {
        setTextColor(color);
    }

    @Override
    public void onClick(final View view) {
        if (this.centerItemClickListener != null) {
            this.centerItemClickListener.onCenterItemClick(this.viewPager != null ? this.viewPager.getCurrentItem() : 0);
        }
    }
}

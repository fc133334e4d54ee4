/*
 * Leanback card showing a channel image, title, content and channel texts, a progress bar and a
 * badge, inflated from image_card_view. The constructor reads card-type flags from the
 * ImageCardView style and drops or arranges the info area; setters then fill the views, and each
 * text setter rechecks whether the texts contain MainFragmentTV.activeProfileLabel to tint the
 * image background. A set image fades in, or on attach if it was set while detached, and
 * setSelected resizes the image to the stored height and width.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.leanback.preference.R;
import androidx.leanback.widget.BaseCardView;

import de.zenrotec.dreamepg.MainFragmentTV;
import app.epg.AppHelper;

public abstract class ChannelImageCardView extends BaseCardView {
  /**
   * Tracks window attachment; fadeIn animates only while this is true.
   */
  public boolean attached;
  /**
   * Applied to the main image on each setSelected call; height comes from setHeight, width from
   * setWidthSelected.
   */
  public int height;
  public int width;
  /**
   * Assigned only by the one-argument constructor; updateSearchHighlight uses it to resolve the
   * highlight color.
   */
  public Context context;
  public TextView titleView;
  public TextView contentView;
  public TextView channelView;
  public ProgressBar progressBar;
  public View channelFieldView;
  public ImageView badgeView;
  public ImageView mainImageView;
  public ViewGroup infoAreaView;
  
  public ChannelImageCardView(Context context) {
    // The field is assigned after delegation, so it is still null while the two-argument
    // constructor runs.
    this(context, 0);
    this.context = context;
  }

  public ChannelImageCardView(Context context, int cardType) {
    super(context, null, R.attr.imageCardViewStyle);
    setFocusable(true);
    setFocusableInTouchMode(true);
    LayoutInflater.from(getContext()).inflate(de.zenrotec.dreamepg.tv.player.R.layout.image_card_view, this);

	// Read with the Leanback ImageCardView defaults; the array is recycled on both exit paths
	// below.
	TypedArray card_img = getContext()
			.obtainStyledAttributes(null, androidx.leanback.R.styleable.lbImageCardView, R.attr.imageCardViewStyle, R.style.Widget_Leanback_ImageCardView);

	// The value at index 1 is treated as flags: 0 means image only, and the values 1, 2, 4 and 8
	// mark title, content, right badge and left badge.
	int cardTypeFlags = card_img.getInt(1, 0);
	this.titleView = (TextView) findViewById(R.id.title_text);
	this.contentView = (TextView) findViewById(androidx.leanback.R.id.content_text);
    this.channelView = (TextView) findViewById(de.zenrotec.dreamepg.tv.player.R.id.title_channel);  
	this.progressBar = (ProgressBar) findViewById(de.zenrotec.dreamepg.tv.player.R.id.progressBar);
	this.channelFieldView = findViewById(de.zenrotec.dreamepg.tv.player.R.id.channelfieldlayout);
	this.badgeView = (ImageView) findViewById(androidx.leanback.R.id.extra_badge);

	boolean imageOnly = cardTypeFlags == 0;
	boolean hasTitle = (cardTypeFlags & 1) == 1;
	boolean hasContent = (cardTypeFlags & 2) == 2;
	boolean badgeRight = (cardTypeFlags & 4) == 4;
	// A left badge only counts when no right badge is set
	boolean badgeLeft = !badgeRight && (cardTypeFlags & 8) == 8;
	this.mainImageView = (ImageView) findViewById(R.id.main_image);
	// The image stays invisible until a drawable is set.
	if (this.mainImageView.getDrawable() == null) {
	  this.mainImageView.setVisibility(View.INVISIBLE);
	}
	this.infoAreaView = (ViewGroup) findViewById(R.id.info_field);

	// Image-only cards drop the info area and return early, so the title rules and background
	// below are skipped.
	if (imageOnly) {
	  removeView(this.infoAreaView);
	  card_img.recycle();
	  return;
	}
	// With a title but no content, the title is anchored beside the badge: after it for a left
	// badge, otherwise before it.
	if (hasTitle && !hasContent && this.badgeView != null) {
	  RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleView
			  .getLayoutParams();
	  if (badgeLeft) {
	    titleParams.addRule(RelativeLayout.END_OF, this.badgeView.getId());
	  } else {
	    titleParams.addRule(RelativeLayout.START_OF,
	        this.badgeView.getId());
	  }
	  titleView.setLayoutParams(titleParams);
	}
    // The drawable at index 0, when present, becomes the info area background.
    Drawable infoAreaBackgroundDrawable =
            card_img.getDrawable(0);
    if (infoAreaBackgroundDrawable != null) {
        setInfoAreaBackground(infoAreaBackgroundDrawable);
    }
    if (this.badgeView != null && this.badgeView.getDrawable() == null) {
        this.badgeView.setVisibility(View.GONE);
    }
    card_img.recycle();
  }
  

  public final void setProgressVisible(boolean visible) {
	// INVISIBLE rather than GONE keeps the bar's space in the layout when hidden.
	if (this.progressBar == null) {
		return;
	}
	if (visible) {
	  this.progressBar.setVisibility(View.VISIBLE);
	} else {
	  this.progressBar.setVisibility(View.INVISIBLE);
	}
  }
  
  /**
   * Reads the texts back from the views, so it must run after they are set. Title and content must
   * both be present and either must contain activeProfileLabel for the tint; otherwise the
   * background is cleared. The channel text is not checked.
   */
  public final void updateSearchHighlight() {
	TextView titleText = (TextView) findViewById(R.id.title_text);
	TextView contentText = (TextView) findViewById(androidx.leanback.R.id.content_text);
	String title = titleText != null ? titleText.getText().toString() : null;
	String content = contentText != null ? contentText.getText().toString() : null;
	
	if ((title != null) && (content != null)) {
		if (MainFragmentTV.activeProfileLabel != null) {
			if (title.contains(MainFragmentTV.activeProfileLabel) || content.contains(MainFragmentTV.activeProfileLabel)) {
				findViewById(R.id.main_image).setBackgroundColor(AppHelper.getInstanceFor(this.context).getColor2(de.zenrotec.dreamepg.tv.player.R.attr.searchIconColor));
				return;
			}
		}
	}  
	findViewById(R.id.main_image).setBackground(null);
  }

  public void setMainImageAdjustViewBounds(boolean adjustBounds) {
  	if (this.mainImageView != null) {
    	this.mainImageView.setAdjustViewBounds(adjustBounds);
  	}
  }

  public void setHeight(int height) {
    this.height = height;
  }
  
  public void setWidth(int width) {
  }
  
  public void setWidthSelected(int width) {
	  this.width = width;
  }

  /**
   * Unlike most setters here, this needs mainImageView to be non-null.
   */
  public final void setMainImageDimensions(int width, int height) {
    ViewGroup.LayoutParams params = this.mainImageView.getLayoutParams();
    params.width = width;
    params.height = height;
    this.mainImageView.setLayoutParams(params);
  }

  public void setMainImage(Drawable drawable) {
	  if (this.mainImageView == null) {
		return;
	  }
	  this.mainImageView.setImageDrawable(drawable);

    // A null drawable cancels any running fade and restores full alpha before hiding, so a later
    // image starts from a clean state.
    if (drawable == null) {
      this.mainImageView.animate().cancel();
      this.mainImageView.setAlpha(1f);

      this.mainImageView.setVisibility(View.INVISIBLE);
    } else {
      this.mainImageView.setVisibility(View.VISIBLE);
      fadeIn();
    }
  }

  /**
   * Alpha is zeroed even while detached; onAttachedToWindow then sees alpha 0 and runs the fade.
   */
  public final void fadeIn() {
    mainImageView.setAlpha(0);
    if (attached) {
      mainImageView.animate()
          .alpha(1)
          .setDuration(mainImageView.getResources().getInteger(
              android.R.integer.config_shortAnimTime));
    }
  }

  public Drawable getMainImage() {
	if (this.mainImageView == null) {
	  return null;
	}
	return this.mainImageView.getDrawable();
  }

  public final ImageView getMainImageView() {
    return mainImageView;
  }
 
  public void setInfoAreaBackgroundColor(@ColorInt int color) {
	if (this.infoAreaView != null) {
	  this.infoAreaView.setBackgroundColor(color);
	}
  }

  public void setInfoAreaBackground(Drawable drawable) {
	if (this.infoAreaView != null) {
	  this.infoAreaView.setBackground(drawable);
	}
  }

  public Drawable getInfoAreaBackground() {
	if (this.infoAreaView != null) {
	  return this.infoAreaView.getBackground();
	  }
	return null;
  }

  public void setTitleText(CharSequence title) {
	if (this.titleView == null) {
	  return;
	}
	this.titleView.setText(title);
	updateSearchHighlight();
  }

  public CharSequence getTitleText() {
	if (this.titleView == null) {
	  return null;
	}
	return this.titleView.getText();
  }
  
  public void setContentText(CharSequence text) {
	if (this.contentView == null) {
	  return;
	}
	this.contentView.setText(text);
	// Empty or null content lets the title use two lines; with content it is limited to one.
	if ((text == null) || (text.length() == 0)) {
		this.titleView.setMaxLines(2);
    } else {
    	this.titleView.setMaxLines(1);
	}
	updateSearchHighlight();
  }

  public void setChannelText(CharSequence text) {
	if (this.channelView == null) {
	  return;
	}
    this.channelView.setText(text);
	updateSearchHighlight();
  }
  
  public CharSequence getContentText() {
	if (this.contentView == null) {
		return null;
    }
	return this.contentView.getText();
  }

  public void setBadgeImage(Drawable badge) {
	if (this.badgeView == null) {
		return;
	}
	this.badgeView.setImageDrawable(badge);
	if (badge != null) {
		this.badgeView.setVisibility(View.VISIBLE);
	  } else {
		this.badgeView.setVisibility(View.GONE);
      }
  }

  public Drawable getBadgeImage() {
	if (this.badgeView == null) {
		return null;
	}
    return ((this.badgeView).getDrawable());
  }

  @Override
  public final void onAttachedToWindow() {
    super.onAttachedToWindow();
    attached = true;
    if (mainImageView.getAlpha() == 0) {
      fadeIn();
    }
  }

  @Override
  public final void onDetachedFromWindow() {
    // Stops any fade and resets alpha to 1, so a card attached again is shown without fading.
    attached = false;
    mainImageView.animate().cancel();
    mainImageView.setAlpha(1);
    super.onDetachedFromWindow();
  }

  @Override
  public final boolean hasOverlappingRendering() {
    return false;
  }
  
  @Override public void setSelected(boolean selected) {
      super.setSelected(selected);
      // Each selection change reapplies the stored width and height to the main image.
      setMainImageDimensions(width, height);
  }

  public void setProgressMax(int max) {
	if (this.progressBar == null) {
		return;
	}
	this.progressBar.setMax(max);
  }

  public void setProgress(int progress) {
	if (this.progressBar == null) {
		return;
	}
	this.progressBar.setProgress(progress);
  }
  
  public void setSettingCardBottomStyle(boolean removeDate) {
	if ((this.progressBar == null) || (this.channelFieldView == null)) {
		return;
	}
	// Only true hides the channel field and progress bar; false leaves their visibility as it is.
	if (removeDate == true) {
		channelFieldView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	  }
  }
}

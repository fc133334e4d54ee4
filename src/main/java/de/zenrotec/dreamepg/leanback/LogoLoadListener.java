/*
 * Glide request listener for a single logo URL. A failed load writes that URL to the app log. Both
 * callbacks return false, so Glide still handles the outcome itself: it shows the placeholder or
 * error drawable, or it sets the loaded drawable on the target.
 */
package de.zenrotec.dreamepg.leanback;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.epg.AppHelper;

/**
 * Logs a HbbTV logo that could not be loaded; Glide then keeps the placeholder.
 */
public final class LogoLoadListener implements RequestListener<Drawable> {
    public final String url;

    public LogoLoadListener(final String url) {
        this.url = url;
    }

    @Override
    public boolean onLoadFailed(final GlideException e, final Object model, final Target<Drawable> target, final boolean isFirstResource) {
        // The GlideException is not logged, only the URL.
        AppHelper.log("Logo load failed: " + this.url, false, false, false);
        return false;
    }

    @Override
    public boolean onResourceReady(final Drawable resource, final Object model, final Target<Drawable> target, final DataSource dataSource, final boolean isFirstResource) {
        // Returning false leaves delivery of the drawable to the target to Glide.
        return false;
    }
}

package fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "Google Play" button of the app-not-installed dialogs of the detail page: code 1 opens the store
 * page of MovieMate, code 0 that of SeriesMate.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final Fragment fragment;
    public final int code;

    public DialogClickListener(final Fragment fragment, final int code) {
        this.fragment = fragment;
        this.code = code;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        String packageName = this.code == 1 ? "com.moviematepro" : "com.tgomews.seriesmate";
        try {
            this.fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {
            this.fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}

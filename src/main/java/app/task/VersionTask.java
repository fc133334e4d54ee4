/*
 * Holds the result of a version check: whether an update is required or forced, and whether the
 * device counts as a touch device, each with its own translated message. The setters that take
 * Translations choose text in the language from getLanguage2. execute shows at most one message.
 * showMessage uses a MessageDialogFragment with a DialogCloseListener on legacy versions and a
 * plain AlertDialog otherwise.
 */
package app.task;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import app.dialog.callbacks.MessageDialogFragment;
import app.enigma2.parse.Translations;
import app.epg.AppHelper;
import app.listener.DialogCloseListener;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.tv.player.R;

import java.util.Locale;

public final class VersionTask extends BackgroundTask {
    public boolean forceUpdate;
    public String forceMessage;
    public boolean touchDevice;
    public String tvMessage;
    public String updateMessage;
    public boolean updateRequired;

    public VersionTask() {
        super("Version", 4);
    }

    /**
     * The profile's language_id wins. A null or empty value falls back to the default locale's
     * language code, for example "de" for a German locale.
     */
    public static String getLanguage2() {
        final String string3 = ProfilePreferences.getInstance().getString3("language_id", "");
        if (string3 == null || string3.length() == 0) {
            return Locale.getDefault().getLanguage();
        }
        return string3;
    }

    @Override
    public final void execute(final Activity activity) {
        // The first matching flag wins, so a required update hides the other two. It is also the
        // only message shown as non-cancelable.
        if (this.updateRequired) {
            this.showMessage(activity, activity.getString(R.string.invalid_version_update),
                    this.updateMessage, false);
        } else if (this.forceUpdate) {
            this.showMessage(activity, activity.getString(R.string.invalid_version_update),
                    this.forceMessage, true);
        } else if (this.touchDevice) {
            this.showMessage(activity, activity.getString(R.string.touchdevice_title),
                    this.tvMessage, true);
        }
    }

    public final boolean isForceUpdate() {
        return this.forceUpdate;
    }

    public final boolean isTouchDevice() {
        return this.touchDevice;
    }

    public final boolean isUpdateRequired() {
        return this.updateRequired;
    }

    /**
     * The text is translated when set, so a later language change does not alter it.
     */
    public final void setForceMessage(final Translations translations) {
        this.forceMessage = translations.translate(getLanguage2());
    }

    public final void setForceUpdate(final boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public final void setTouchDevice(final boolean touchDevice) {
        this.touchDevice = touchDevice;
    }

    public final void setTvMessage(final Translations translations) {
        this.tvMessage = translations.translate(getLanguage2());
    }

    public final void setUpdateMessage(final Translations translations) {
        this.updateMessage = translations.translate(getLanguage2());
    }

    public final void setUpdateRequired(final boolean updateRequired) {
        // The flag is saved to the profile before the field changes, so it outlives this task
        // object.
        ProfilePreferences.getInstance().putBoolean("update_required", updateRequired);
        this.updateRequired = updateRequired;
    }

    public final void showMessage(final Activity activity, final String title, final String message,
            final boolean cancelable) {
        // The result is unused; the call stays ahead of the isLegacyVersion() check
        // below.
        AppHelper.getInstanceFor(activity);
        if (AppHelper.getInstanceFor(activity).isLegacyVersion()) {
            final String string = activity.getString(R.string.ok);
            // cancelable also goes to the close listener, so both dialog paths receive the same
            // flag.
            final DialogCloseListener callback = new DialogCloseListener(this, cancelable, activity);

            MessageDialogFragment.showInternal(activity, title, message, string, null, null, false, cancelable, callback);
        } else {
            final AlertDialog.Builder alertDialog$Builder = new AlertDialog.Builder(activity,
                    AppHelper.getInstanceFor(activity).getAlertDialogTheme());
            alertDialog$Builder.setTitle(title);
            alertDialog$Builder.setMessage(message);
            alertDialog$Builder.setCancelable(cancelable);
            alertDialog$Builder.setPositiveButton(activity.getString(R.string.ok), null);
            // With cancelable false, dismissal finishes the activity, so the required-update path
            // closes it. With true, the activity stays open.
            alertDialog$Builder.setOnDismissListener(new FinishOnDismissListener(cancelable, activity));
            // Display failures are swallowed.
            try {
                alertDialog$Builder.create().show();
            } catch (Exception ex) {
            }
        }
    }
}

/*
 * Shows a themed AlertDialog with up to three buttons through a DialogFragment. The static helpers
 * resolve string resource ids and all lead into showInternal, which copies the title, message,
 * button labels, theme and listener into public fields before show. onCreateDialog reads those
 * fields later, so they must be set before the fragment is shown. Button presses go to
 * DialogButtonListener with index 0 for positive, 1 for negative and 2 for neutral, and the
 * listener is told when the dialog is dismissed.
 */
package app.dialog.callbacks;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.dialogs.ShowListener;
import de.zenrotec.dreamepg.tv.player.R;

public final class MessageDialogFragment extends DialogFragment {

	public String title;
	public String message;
	public String positiveText;
	public String negativeText;
	public String neutralText;
	public DialogListener listener;
	public Activity activity;
	public boolean wizardTheme = false;

	/**
	 * Passes only a positive button label, so the dialog has a single button, is cancelable and
	 * uses the player theme.
	 */
	public static void showThreeButtons(final Activity context, final Integer title, final Integer message, final Integer positive, final DialogListener listener) {
		showWithCancelableAndStrings(context, context.getString(title.intValue()), context.getString(message.intValue()), context.getString(positive.intValue()), null, null, false, listener);
	}

	/**
	 * A null neutral or negative id leaves that button out.
	 */
	public static void showFiveButtons(final Activity context, final Integer title, final Integer message, final Integer positive, final Integer neutral, final Integer negative, final DialogListener listener) {
		showWithCancelableAndStrings(context, context.getString(title.intValue()), context.getString(message.intValue()), context.getString(positive.intValue()), neutral == null ? null : context.getString(neutral.intValue()), negative == null ? null : context.getString(negative.intValue()), false, listener);
	}

	/**
	 * Always cancelable. wizardTheme picks the dialog style.
	 */
	public static void showWithCancelable(final Activity context, final Integer title, final Integer message, final Integer positive, final Integer negative, boolean wizardTheme, final DialogListener listener) {
		showWithCancelableAndStrings(context, context.getString(title.intValue()), context.getString(message.intValue()), context.getString(positive.intValue()), null, negative == null ? null : context.getString(negative.intValue()), wizardTheme, listener);
	}
	
	public static void showWithStrings(final Activity activity, String title, String message, String positive, String neutral, String negative, final DialogListener listener) {
		showWithCancelableAndStrings(activity, title, message, positive, neutral, negative, false, listener);
	}

	public static void showWithCancelableAndStrings(final Activity activity, String title, String message, String positive, String neutral, String negative, boolean wizardTheme, final DialogListener listener) {
		showInternal(activity, title, message, positive, neutral, negative, wizardTheme, true, listener);
	}

	/**
	 * Only a false cancelable marks the fragment non-cancelable; otherwise the fragment default
	 * applies. Any exception from show, such as one after the activity has saved its state, is
	 * swallowed. The dialog then does not appear and the listener gets no callback.
	 */
	public static void showInternal(final Activity activity, String title, String message, String positive, String neutral, String negative, boolean wizardTheme, boolean cancelable, final DialogListener listener) {
		final MessageDialogFragment df = new MessageDialogFragment();
		df.activity = activity;
		df.listener = listener;
		df.title = title;
		df.message = message;
		df.positiveText = positive;
		df.neutralText = neutral;
		df.negativeText = negative;
		df.wizardTheme = wizardTheme;

		if (!cancelable)
			df.setCancelable(false);

		try {
			df.show(activity.getFragmentManager(), "fragment_dialog");
		} catch (Exception e1) {
		}

	}
	
	/**
	 * Uses the wizard theme, cannot be cancelled and has no listener, so its dismissal is reported
	 * to nobody.
	 */
	public static void showNonCancelable(final FragmentActivity activity, Integer title, Integer message, Integer positive) {		
		showInternal(activity, activity.getString(title.intValue()), activity.getString(message.intValue()), activity.getString(positive.intValue()), null, null, true, false, null);
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder b;

		// The stored activity is used unless it is null. getActivity() serves only when no
		// activity was stored and the fragment is attached.
		b = new AlertDialog.Builder(activity == null && getActivity() != null ? getActivity() : activity, wizardTheme ? R.style.Theme_ZenroTec_Leanback_AlertDialog_Wizard : R.style.Theme_ZenroTec_Leanback_AlertDialog_Player);

		b = b.setTitle(title)
				.setMessage(message)
				.setCancelable(true);
		// Each button is added only when its label is non-null.
		if (positiveText != null)
			b = b.setPositiveButton(positiveText, new DialogButtonListener(this, 0));
		if (negativeText != null)
			b = b.setNegativeButton(negativeText, new DialogButtonListener(this, 1));
		if (neutralText != null)
			b = b.setNeutralButton(neutralText, new DialogButtonListener(this, 2));

		AlertDialog dialog = b.create();
		dialog.setOnShowListener(new ShowListener(this, dialog, 2));

		return dialog;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The listener is told only after the framework's own dismiss handling, and only when one
		// was supplied.
		if (listener != null)
			listener.onDialogDismissed();
	}

	@Override
	public final void onStart() {
		// Any exception thrown by the framework's onStart is caught and ignored.
		try {
			super.onStart();
		} catch (Exception e) {
		}
	}
}

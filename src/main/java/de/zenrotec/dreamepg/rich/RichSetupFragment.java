/*
 * Setup screen for the TV input. It records the input id from the launching intent and styles the
 * views it inherits from SetupFragmentBase. onCreate stores that id in the instance field, in the
 * static sharedInputId and in the inputid preference. getInputId later serves the static value to
 * other classes, such as the channel job service. When that value is unset, it falls back to the
 * preference and then to the activity's intent.
 */
package de.zenrotec.dreamepg.rich;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.tv.TvInputInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import app.epg.AppHelper;

import tvinput.SetupFragmentBase;

import de.zenrotec.dreamepg.tv.player.R;

import app.ui.ProfilePreferences;

public class RichSetupFragment extends SetupFragmentBase {

    public String intentInputId = null;
    /**
     * Process-wide cache of the input id. onCreate fills it, or getInputId fills it on first use;
     * once it is set, getInputId returns it without reading preferences again.
     */
    public static String sharedInputId = null;
    public boolean ready;
    /** Set by the cancel button; finishSetup then ends the setup as cancelled. */
    public boolean cancelled;

    /**
     * Looks up the id in this order: the cached static value, then the inputid preference, then
     * the EXTRA_INPUT_ID extra when the context is an Activity. Any exception is swallowed, and
     * whatever is cached, possibly null, is returned.
     */
    public static String getInputId(Context context) {
        try {
            if (sharedInputId == null && context != null)
                sharedInputId = ProfilePreferences.initInstance(context).getString3(
                        "inputid", null);
            if (sharedInputId == null) {
                if (context != null && context instanceof Activity)
                    sharedInputId = ((Activity) context).getIntent().getStringExtra(
                            TvInputInfo.EXTRA_INPUT_ID);
            }
        } catch (Exception e) {
            // Ignore
        }
        return sharedInputId;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent without EXTRA_INPUT_ID yields null, and that null also replaces the value in
        // sharedInputId.
        try {
            intentInputId = getActivity().getIntent().getStringExtra(
                    TvInputInfo.EXTRA_INPUT_ID);
            ProfilePreferences.initInstance(getActivity()).putString(
                    "inputid", intentInputId);
            AppHelper.log("LIVECHANNELS: Input ID = " + intentInputId, false, false, false);
            sharedInputId = intentInputId;
        } catch (Exception e) {
            // Ignore
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        // The styling below runs after the base view is built, and that same returned view is
        // handed back.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        int bgColor = ContextCompat.getColor(getActivity(), R.color.detail_background);

        ((View) (rootView.findViewById(R.id.channel_setup_layout))).setBackgroundColor(bgColor);

        Drawable drawable = getResources().getDrawable(R.drawable.recommendationicon);
        iconView.setImageDrawable(drawable);
        channelHolder.setVisibility(View.VISIBLE);
        String appName = getString(R.string.app_name);
        titleView.setText(appName);
        String description = getString(R.string.load_epg_data);
        descriptionView.setText(description);
        String cancel = getString(R.string.cancel);
        cancelButton.setText(cancel);

        return view;
    }
}

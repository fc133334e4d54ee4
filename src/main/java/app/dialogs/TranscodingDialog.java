/*
 * Asks whether to stream or transcode a recording or service, and shows the transcoding settings
 * only when the custom option is chosen. onCreateDialog restores the custom flag and, in custom
 * mode, preselects each spinner from stored preferences. TranscodingClickListener later reads the
 * spinners back through the same value arrays and saves them. The fields describe what to play and
 * must be set before the dialog is built.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import app.model2.BaseService;
import app.model2.ServiceReference;
import de.zenrotec.dreamepg.tv.player.R;
import app.ui.ActionClickListener;
import app.ui.ProfilePreferences;

public final class TranscodingDialog extends BaseDialogFragment {
    public BaseService event;
    public String fileTitle;
    /**
     * A null value selects the service path in TranscodingClickListener. A non-null URL, together
     * with fileTitle and event, transcodes that file instead.
     */
    public String fileUrl = null;
    /**
     * flagA, flagB, destination and selectedIndex are passed unchanged to AppHelper.zapOrStream
     * when no file URL is set.
     */
    public boolean flagA;
    public boolean flagB;
    public ServiceReference destination;
    public int selectedIndex;

    public static void setTranscodingSettingsVisible(View view, boolean visible) {
        if (visible) {
            // 0 is View.VISIBLE and 8 is View.GONE, so hidden settings take no space in the
            // layout.
            view.findViewById(R.id.transcoding_settings).setVisibility(0);
        } else {
            view.findViewById(R.id.transcoding_settings).setVisibility(8);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        View inflate = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_dialog_transcoding, (ViewGroup) null);
        RadioButton radioButton = (RadioButton) inflate.findViewById(R.id.radioButtonCustom);
        Spinner framerateSpinner = (Spinner) inflate.findViewById(R.id.spinner_wizard_transcode_framerate);
        Spinner bitrateSpinner = (Spinner) inflate.findViewById(R.id.spinner_wizard_transcode_bitrate);
        Spinner resolutionSpinner = (Spinner) inflate.findViewById(R.id.spinner_wizard_transcode_resolution);
        Spinner codecSpinner = (Spinner) inflate.findViewById(R.id.spinner_wizard_transcode_codec);
        String[] framerateValues = getHostResources().getStringArray(R.array.pref_transcoding_framerate_value);
        String[] bitrateValues = getHostResources().getStringArray(R.array.pref_transcoding_bitrate_value);
        String[] resolutionValues = getHostResources().getStringArray(R.array.pref_transcoding_resolution);
        String[] codecValues = getHostResources().getStringArray(R.array.pref_transcoding_codec);
        // The listeners are attached before the stored state is applied, so the setChecked calls
        // below may already fire them.
        radioButton.setOnCheckedChangeListener(new RadioCheckListener(this, inflate, 0));
        ((RadioButton) inflate.findViewById(R.id.radioButtonDefault)).setOnCheckedChangeListener(new RadioCheckListener(this, inflate, 1));
        // The stored flag, which TranscodingClickListener writes, decides the initial mode. It
        // defaults to false, meaning default parameters with the settings hidden.
        if (ProfilePreferences.initInstance(getHostActivity()).getBoolean2("transcoding_params_enabled", false)) {
            radioButton.setChecked(true);
            setTranscodingSettingsVisible(inflate, true);
        } else {
            radioButton.setChecked(false);
            setTranscodingSettingsVisible(inflate, false);
        }
        // Only custom mode preselects. In default mode the spinners keep the layout's initial
        // selection.
        if (radioButton.isChecked()) {
            // preselect the stored values, falling back to a default entry when not found
            int framerate = ProfilePreferences.initInstance(getHostActivity()).getInt2(29970, "transcoding_framerate");
            boolean framerateFound = false;
            int framerateIndex = 0;
            int frameratePosition = 0;
            // Linear search in which position always equals index. For an array {"25000", "29970"}
            // and a stored 29970, it stops at index 1 and selects position 1. With no match it
            // selects position 3.
            while (true) {
                if (framerateIndex >= framerateValues.length) {
                    break;
                } else if (Integer.parseInt(framerateValues[framerateIndex]) == framerate) {
                    framerateFound = true;
                    break;
                } else {
                    frameratePosition++;
                    framerateIndex++;
                }
            }
            if (framerateFound) {
                framerateSpinner.setSelection(frameratePosition);
            } else {
                framerateSpinner.setSelection(3);
            }
            // String entries are matched with equals, so case and format must match exactly. The
            // default is 1280x720, and position 0 is selected when no entry matches.
            String resolution = ProfilePreferences.initInstance(getHostActivity()).getString3("transcoding_resolution", "1280x720");
            boolean resolutionFound = false;
            int resolutionIndex = 0;
            int resolutionPosition = 0;
            while (true) {
                if (resolutionIndex >= resolutionValues.length) {
                    break;
                } else if (resolutionValues[resolutionIndex].equals(resolution)) {
                    resolutionFound = true;
                    break;
                } else {
                    resolutionPosition++;
                    resolutionIndex++;
                }
            }
            if (resolutionFound) {
                resolutionSpinner.setSelection(resolutionPosition);
            } else {
                resolutionSpinner.setSelection(0);
            }
            // The same search for the codec, defaulting to Auto and falling back to position 0.
            String codec = ProfilePreferences.initInstance(getHostActivity()).getString3("transcoding_codec", "Auto");
            boolean codecFound = false;
            int codecIndex = 0;
            int codecPosition = 0;
            while (true) {
                if (codecIndex >= codecValues.length) {
                    break;
                } else if (codecValues[codecIndex].equals(codec)) {
                    codecFound = true;
                    break;
                } else {
                    codecPosition++;
                    codecIndex++;
                }
            }
            if (codecFound) {
                codecSpinner.setSelection(codecPosition);
            } else {
                codecSpinner.setSelection(0);
            }
            // Bitrate defaults to 500000 and is searched the same way as the framerate, falling
            // back to position 5.
            int bitrate = ProfilePreferences.initInstance(getHostActivity()).getInt2(500000, "transcoding_bitrate");
            boolean bitrateFound = false;
            int bitratePosition = 0;
            for (int bitrateIndex = 0; bitrateIndex < bitrateValues.length; bitrateIndex++) {
                if (Integer.parseInt(bitrateValues[bitrateIndex]) == bitrate) {
                    bitrateFound = true;
                    break;
                } else {
                    bitratePosition++;
                }
            }
            if (bitrateFound) {
                bitrateSpinner.setSelection(bitratePosition);
            } else {
                bitrateSpinner.setSelection(5);
            }
        }
        // The positive button goes to ActionClickListener with code 16. The neutral button
        // transcodes using the spinners and arrays passed along.
        return new AlertDialog.Builder(getHostActivity(), AppHelper.getInstanceFor(getHostActivity()).getAlertDialogTheme()).setTitle(R.string.stream_or_transcode).setView(inflate).setCancelable(true).setPositiveButton(R.string.stream_or_transcode_stream, new ActionClickListener(this, 16)).setNeutralButton(R.string.stream_or_transcode_transcode, new TranscodingClickListener(this, radioButton, framerateValues, framerateSpinner, bitrateValues, bitrateSpinner, resolutionValues, resolutionSpinner, codecValues, codecSpinner)).create();
    }
}

/*
 * Handles key events for two dialogs chosen by mode. Mode 0 drives a RecordingPathDialog's folder
 * tree: Back updates locations, left or right toggles the focused node, and up or down moves
 * checkbox focus through IconTreeItemHolderSelectableTV. Every other mode runs four-entry PIN
 * input for a PinDialogFragment. Its step field selects setting a PIN (step 0, then step 1,
 * compared and stored) or checking one (step 2, with a one-minute lock after repeated failures).
 * Returning true consumes the key; false leaves it to the dialog.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.SwitchPreference;

import database.EpgDatabase;
import app.dialog.callbacks.BasePlayerActivity;
import app.dialog.callbacks.MessageDialogFragment;
import app.epg.AppHelper;
import app.ui.DialogActionListener;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.data.IconTreeItemHolderSelectableTV;
import de.zenrotec.dreamepg.tv.player.R;

import java.util.ArrayList;
import java.util.Calendar;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    /**
     * 0 selects the recording-path tree; any other value selects PIN entry. The owner is cast to
     * the matching subclass on each use.
     */
    public final int mode;
    public final BaseDialogFragment owner;

    public DialogKeyListener(BaseDialogFragment baseDialogFragment, int i) {
        this.mode = i;
        this.owner = baseDialogFragment;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        int i2 = this.mode;
        BaseDialogFragment baseDialogFragment = this.owner;
        switch (i2) {
            case 0:
                // Mode 0 acts only on key-down events. Every exception in this block is swallowed,
                // so a failing tree call falls through to return false.
                if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
                        if (BasePlayerActivity.isBackKey(i)) {
                            RecordingPathDialog recordingPathDialog = (RecordingPathDialog) baseDialogFragment;
                            // Back is not consumed here, so after updateLocations the dialog still
                            // handles the Back key itself.
                            recordingPathDialog.updateLocations();
                        } else if (i == KeyEvent.KEYCODE_DPAD_LEFT || i == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            RecordingPathDialog recordingPathDialog2 = (RecordingPathDialog) baseDialogFragment;
                            // With no focused node, left and right are not consumed.
                            if (recordingPathDialog2.focusedNode != null) {
                                if (((RecordingPathDialog) baseDialogFragment).focusedNode.isExpanded()) {
                                    RecordingPathDialog recordingPathDialog3 = (RecordingPathDialog) baseDialogFragment;
                                    // Collapsing records the node in collapsedNodes and expanding
                                    // removes it. That set is handed to the up and down focus
                                    // helpers below.
                                    recordingPathDialog3.treeView.collapseNode(((RecordingPathDialog) baseDialogFragment).focusedNode);
                                    ((RecordingPathDialog) baseDialogFragment).collapsedNodes.add(((RecordingPathDialog) baseDialogFragment).focusedNode);
                                    return true;
                                } else {
                                    RecordingPathDialog recordingPathDialog4 = (RecordingPathDialog) baseDialogFragment;
                                    recordingPathDialog4.treeView.expandNode(((RecordingPathDialog) baseDialogFragment).focusedNode);
                                    ((RecordingPathDialog) baseDialogFragment).collapsedNodes.remove(((RecordingPathDialog) baseDialogFragment).focusedNode);
                                    return true;
                                }
                            }
                        } else if (i == KeyEvent.KEYCODE_DPAD_UP && ((RecordingPathDialog) baseDialogFragment).focusedNode != null) {
                            // If the focused node's parent is collapsed, the focused node itself
                            // is expanded and removed from collapsedNodes before focus moves.
                            if (!((RecordingPathDialog) baseDialogFragment).focusedNode.getParent().isExpanded()) {
                                RecordingPathDialog recordingPathDialog5 = (RecordingPathDialog) baseDialogFragment;
                                recordingPathDialog5.treeView.expandNode(((RecordingPathDialog) baseDialogFragment).focusedNode);
                                ((RecordingPathDialog) baseDialogFragment).collapsedNodes.remove(((RecordingPathDialog) baseDialogFragment).focusedNode);
                            }
                            ((RecordingPathDialog) baseDialogFragment).focusedPath = IconTreeItemHolderSelectableTV.focusCheckboxUp(((RecordingPathDialog) baseDialogFragment).getHostActivity(), ((RecordingPathDialog) baseDialogFragment).focusedPath, ((RecordingPathDialog) baseDialogFragment).collapsedNodes);
                            // The key is consumed only when the helper returns a path. A null
                            // result is still stored in focusedPath, and the event goes back to
                            // the dialog.
                            if (((RecordingPathDialog) baseDialogFragment).focusedPath != null) {
                                return true;
                            }
                        } else if (i == KeyEvent.KEYCODE_DPAD_DOWN && ((RecordingPathDialog) baseDialogFragment).focusedNode != null) {
                            if (!((RecordingPathDialog) baseDialogFragment).focusedNode.getParent().isExpanded()) {
                                RecordingPathDialog recordingPathDialog7 = (RecordingPathDialog) baseDialogFragment;
                                recordingPathDialog7.treeView.expandNode(((RecordingPathDialog) baseDialogFragment).focusedNode);
                                ((RecordingPathDialog) baseDialogFragment).collapsedNodes.remove(((RecordingPathDialog) baseDialogFragment).focusedNode);
                            }
                            ((RecordingPathDialog) baseDialogFragment).focusedPath = IconTreeItemHolderSelectableTV.focusCheckboxDown(((RecordingPathDialog) baseDialogFragment).getHostActivity(), ((RecordingPathDialog) baseDialogFragment).focusedPath, ((RecordingPathDialog) baseDialogFragment).collapsedNodes);
                            if (((RecordingPathDialog) baseDialogFragment).focusedPath != null) {
                                return true;
                            }
                        }
                    } catch (Exception unused) {
                    }
                }
                break;
            default:
                // Entries are taken on key-up, skipping Back and select keys. The raw key code is
                // stored, so pressing the digit 1 stores KEYCODE_1, which is 8.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP && i != KeyEvent.KEYCODE_BACK && !BasePlayerActivity.isSelectKey(i)) {
                    keyEvent.toString();
                    PinDialogFragment pinDialogFragment = (PinDialogFragment) baseDialogFragment;
                    ArrayList arrayList = pinDialogFragment.firstEntries;
                    int i3 = pinDialogFragment.step;
                    ArrayList arrayList2 = pinDialogFragment.secondEntries;
                    // Step 1 writes into secondEntries, while steps 0 and 2 write into
                    // firstEntries. In step 2 the typed firstEntries are compared against whatever
                    // secondEntries holds, and this listener never fills secondEntries in that
                    // step.
                    ArrayList arrayList3 = i3 != 1 ? arrayList : arrayList2;
                    arrayList3.add(Integer.valueOf(i));
                    // Each dot is VISIBLE (0) once enough entries exist and GONE (8) otherwise.
                    // For example, with 2 entries the first two dots show and the last two are
                    // hidden.
                    PinDialogFragment pinDialogFragment2 = (PinDialogFragment) baseDialogFragment;
                    ((ImageView) pinDialogFragment2.view.findViewById(R.id.imagePIN1)).setVisibility(arrayList3.size() > 0 ? 0 : 8);
                    PinDialogFragment pinDialogFragment3 = (PinDialogFragment) baseDialogFragment;
                    ((ImageView) pinDialogFragment3.view.findViewById(R.id.imagePIN2)).setVisibility(arrayList3.size() > 1 ? 0 : 8);
                    PinDialogFragment pinDialogFragment4 = (PinDialogFragment) baseDialogFragment;
                    ((ImageView) pinDialogFragment4.view.findViewById(R.id.imagePIN3)).setVisibility(arrayList3.size() > 2 ? 0 : 8);
                    PinDialogFragment pinDialogFragment5 = (PinDialogFragment) baseDialogFragment;
                    ((ImageView) pinDialogFragment5.view.findViewById(R.id.imagePIN4)).setVisibility(arrayList3.size() > 3 ? 0 : 8);
                    // After four entries in step 0, the prompt switches to the repeat text, all
                    // dots hide and step moves to 1. firstEntries keeps the first PIN.
                    if (((PinDialogFragment) baseDialogFragment).step == 0 && arrayList3.size() == 4) {
                        PinDialogFragment pinDialogFragment6 = (PinDialogFragment) baseDialogFragment;
                        ((TextView) pinDialogFragment6.view.findViewById(R.id.textViewPasswordDesc)).setText(R.string.password_description_repeat);
                        PinDialogFragment pinDialogFragment7 = (PinDialogFragment) baseDialogFragment;
                        ((ImageView) pinDialogFragment7.view.findViewById(R.id.imagePIN1)).setVisibility(8);
                        PinDialogFragment pinDialogFragment8 = (PinDialogFragment) baseDialogFragment;
                        ((ImageView) pinDialogFragment8.view.findViewById(R.id.imagePIN2)).setVisibility(8);
                        PinDialogFragment pinDialogFragment9 = (PinDialogFragment) baseDialogFragment;
                        ((ImageView) pinDialogFragment9.view.findViewById(R.id.imagePIN3)).setVisibility(8);
                        PinDialogFragment pinDialogFragment10 = (PinDialogFragment) baseDialogFragment;
                        ((ImageView) pinDialogFragment10.view.findViewById(R.id.imagePIN4)).setVisibility(8);
                        ((PinDialogFragment) baseDialogFragment).step = 1;
                    } else if (((PinDialogFragment) baseDialogFragment).step == 1 && arrayList3.size() == 4) {
                        boolean z = false;
                        // Compares the entries position by position and stops at the first
                        // difference. For example, 1-2-3-4 against 1-2-4-4 sets z at index 2.
                        for (int i4 = 0; i4 < 4; i4++) {
                            if (((Integer) arrayList.get(i4)).intValue() != ((Integer) arrayList2.get(i4)).intValue()) {
                                z = true;
                                break;
                            }
                        }
                        if (z) {
                            // On a mismatch a message is shown and the dialog closes, so nothing
                            // is stored and a new attempt needs the dialog reopened.
                            MessageDialogFragment.showThreeButtons(((PinDialogFragment) baseDialogFragment).getHostActivity(), R.string.password_protection_title, R.string.passwords_differ, R.string.ok, null);
                            ((PinDialogFragment) baseDialogFragment).dialog.dismiss();
                        } else {
                            // Each entry's key code is stored as its own string, pin1 to pin4. For
                            // example, a first entry of digit 1 stores "8" under pin1.
                            ProfilePreferences.getInstance().putString("pin1", String.valueOf(arrayList.get(0)));
                            ProfilePreferences.getInstance().putString("pin2", String.valueOf(arrayList.get(1)));
                            ProfilePreferences.getInstance().putString("pin3", String.valueOf(arrayList.get(2)));
                            ProfilePreferences.getInstance().putString("pin4", String.valueOf(arrayList.get(3)));
                            MessageDialogFragment.showThreeButtons(((PinDialogFragment) baseDialogFragment).getHostActivity(), R.string.password_protection_title, R.string.passwords_ok, R.string.ok, null);
                            PinDialogFragment pinDialogFragment11 = (PinDialogFragment) baseDialogFragment;
                            // Only with rememberPassword set is protection switched on, both in
                            // preferences and on the visible settings switch.
                            if (pinDialogFragment11.rememberPassword) {
                                ProfilePreferences.getInstance().putBoolean("check_password_protection", true);
                                ((SwitchPreference) pinDialogFragment11.prefsFragment.findPreference("check_password_protection")).setChecked(true);
                            }
                            ((PinDialogFragment) baseDialogFragment).dialog.dismiss();
                        }
                        return true;
                    } else if (((PinDialogFragment) baseDialogFragment).step == 2 && arrayList3.size() == 4) {
                        boolean z2 = false;
                        for (int i5 = 0; i5 < 4; i5++) {
                            if (((Integer) arrayList.get(i5)).intValue() != ((Integer) arrayList2.get(i5)).intValue()) {
                                z2 = true;
                                break;
                            }
                        }
                        if (z2) {
                            PinDialogFragment pinDialogFragment12 = (PinDialogFragment) baseDialogFragment;
                            // Starting from attempts 0, the wrong entries made at attempts 0 and 1
                            // each clear firstEntries and count up. The third wrong entry, made at
                            // attempts 2, sets the lock instead.
                            if (pinDialogFragment12.attempts >= 2) {
                                Calendar instance = Calendar.getInstance();
                                // Field 12 is Calendar.MINUTE, so locked_until is set to one
                                // minute from now, formatted by the database date format.
                                instance.add(12, 1);
                                ProfilePreferences.initInstance(((PinDialogFragment) baseDialogFragment).getHostActivity()).putString("locked_until", EpgDatabase.getDateFormat().formatDate(instance.getTime()));
                                PinDialogFragment pinDialogFragment13 = (PinDialogFragment) baseDialogFragment;
                                // The lock message's OK button is wired to DialogActionListener
                                // code 3 on this dialog.
                                MessageDialogFragment.showThreeButtons(pinDialogFragment13.getHostActivity(), R.string.password_protection_title, R.string.password_wrong_locked, R.string.ok, new DialogActionListener(baseDialogFragment, 3));
                            } else {
                                MessageDialogFragment.showThreeButtons(((PinDialogFragment) baseDialogFragment).getHostActivity(), R.string.password_protection_title, R.string.password_wrong, R.string.ok, null);
                                ((PinDialogFragment) baseDialogFragment).view.findViewById(R.id.imagePIN1).setVisibility(8);
                                ((PinDialogFragment) baseDialogFragment).view.findViewById(R.id.imagePIN2).setVisibility(8);
                                ((PinDialogFragment) baseDialogFragment).view.findViewById(R.id.imagePIN3).setVisibility(8);
                                ((PinDialogFragment) baseDialogFragment).view.findViewById(R.id.imagePIN4).setVisibility(8);
                                // Only firstEntries is cleared and secondEntries is kept, so the
                                // next four entries are compared against the same list.
                                arrayList.clear();
                                ((PinDialogFragment) baseDialogFragment).attempts++;
                            }
                        } else {
                            PinDialogFragment pinDialogFragment14 = (PinDialogFragment) baseDialogFragment;
                            // Success is posted as "PIN_SUCCESS" with the pending action before the
                            // dialog closes.
                            AppHelper.getInstanceFor(pinDialogFragment14.getHostActivity()).runAsync(Integer.valueOf(((PinDialogFragment) baseDialogFragment).pendingAction), "PIN_SUCCESS");
                            ((PinDialogFragment) baseDialogFragment).dialog.dismiss();
                        }
                        return true;
                    }
                    // Every accepted entry is consumed, whether or not it completes four.
                    return true;
                } else if (((PinDialogFragment) baseDialogFragment).noCancel && i == KeyEvent.KEYCODE_BACK) {
                    // With noCancel set, Back is consumed on both key-down and key-up, so Back
                    // never reaches the dialog.
                    return true;
                }
                break;
        }
        return false;
    }
}

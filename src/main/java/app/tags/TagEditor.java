package app.tags;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import de.zenrotec.dreamepg.tv.player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the movie tags; tagNames are the names listed, tags the current tag list.
 */
public class TagEditor extends DialogFragment {
    public List<String> tags = new ArrayList<>();
    public List<String> tagNames = new ArrayList<>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.tag_editor_title).setItems(this.tagNames.toArray(new CharSequence[0]), null).setPositiveButton(R.string.ok, null).create();
    }
}

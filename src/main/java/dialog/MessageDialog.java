/*
 * Shows an alert with an optional title and message and a single OK button. newInstance puts both
 * strings in the fragment arguments, so they are kept when the fragment is re-created, and
 * onCreateDialog reads them back.
 */
package dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A title and message with one OK button (Matisse's IncapableDialog); an empty title is left out.
 */
public class MessageDialog extends DialogFragment {
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_MESSAGE = "extra_message";

    public static MessageDialog newInstance(String title, String message) {
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(EXTRA_TITLE, title);
        args.putString(EXTRA_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments are absent when the fragment was built without newInstance. Both strings
        // are then null and the dialog shows only the OK button.
        String title = getArguments() == null ? null : getArguments().getString(EXTRA_TITLE);
        String message = getArguments() == null ? null : getArguments().getString(EXTRA_MESSAGE);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
        return builder.create();
    }
}

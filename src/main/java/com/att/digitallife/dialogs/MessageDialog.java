/*
 * Shows a titled message with a single OK button. showDialog skips the call when a fragment with
 * the tag is already in the activity's fragment manager.
 */
package com.att.digitallife.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * One-button message dialog. Only one is shown per activity, tracked by its fragment tag.
 */
public class MessageDialog extends DialogFragment {

    private static final String TAG = "MessageDialog";

    private static final String EXTRA_TITLE = "ExtraTitle";
    private static final String EXTRA_MESSAGE = "ExtraMessage";

    public static void showDialog(FragmentActivity activity, String title, String message) {
        if (activity.getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            MessageDialog messageDialog = new MessageDialog();
            Bundle args = new Bundle();
            args.putString(EXTRA_TITLE, title);
            args.putString(EXTRA_MESSAGE, message);
            messageDialog.setArguments(args);
            // showNow commits at once, so an immediate second call already finds the tag and shows
            // nothing.
            messageDialog.showNow(activity.getSupportFragmentManager(), TAG);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Title and message are read from the arguments, which the fragment keeps when it is
        // recreated. The OK button has no listener and only dismisses.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(EXTRA_TITLE))
                .setMessage(getArguments().getString(EXTRA_MESSAGE))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

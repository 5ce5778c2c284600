/*
 * Shows a non-cancelable two-button alert with a caller-given title, message and button texts, and
 * reports the choice to a ConfirmationListener. showDialog stores the texts in the arguments
 * bundle. It adds the dialog under a fixed tag only when no fragment with that tag is already
 * present, so a second call while one is showing does nothing. The dialog removes itself whenever
 * the fragment pauses.
 */
package com.att.digitallife.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public class ConfirmationDialog extends DialogFragment {

    public interface ConfirmationListener {
        void onPositive();

        void onNegative();
    }

    private static final String TAG = "ConfirmationDialog";

    private static final String EXTRA_TITLE = "ExtraTitle";
    private static final String EXTRA_MESSAGE = "ExtraMessage";
    private static final String EXTRA_NEGATIVE_BUTTON_TEXT = "ExtraNegativeBtnText";
    private static final String EXTRA_POSITIVE_BUTTON_TEXT = "ExtraPositiveBtnText";

    /**
     * Held only in this field, so after recreation it is null and the buttons just close the
     * dialog.
     */
    private ConfirmationListener confirmationListener;

    public static void showDialog(FragmentActivity activity, String title, String message, String negativeText, String positiveText, ConfirmationListener confirmationListener) {
        // Skips showing when a dialog with this tag already exists, which keeps at most one shown
        // through this method.
        if (activity.getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            ConfirmationDialog confirmationDialog = new ConfirmationDialog();
            Bundle args = new Bundle();
            args.putString(EXTRA_TITLE, title);
            args.putString(EXTRA_MESSAGE, message);
            args.putString(EXTRA_NEGATIVE_BUTTON_TEXT, negativeText);
            args.putString(EXTRA_POSITIVE_BUTTON_TEXT, positiveText);
            confirmationDialog.setArguments(args);
            confirmationDialog.setConfirmationListener(confirmationListener);

            confirmationDialog.show(activity.getSupportFragmentManager(), TAG);
        }
    }

    public void setConfirmationListener(ConfirmationListener confirmationListener) {
        this.confirmationListener = confirmationListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and outside touches cannot close it, so only the two buttons do, and each
        // one also dismisses the alert.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getTitle())
                .setMessage(getMessage())
                .setNegativeButton(getNegativeButtonTextId(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (confirmationListener != null) {
                            confirmationListener.onNegative();
                        }
                    }
                })
                .setPositiveButton(getPositiveButtonTextId(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (confirmationListener != null) {
                            confirmationListener.onPositive();
                        }
                    }
                })
                .create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Because it is dismissed on pause, the activity never comes back with this dialog showing
        // and a lost listener. Allowing state loss avoids an exception when state has already been
        // saved.
        dismissAllowingStateLoss();
    }

    private String getTitle() {
        return getArguments().getString(EXTRA_TITLE);
    }

    private String getMessage() {
        return getArguments().getString(EXTRA_MESSAGE);
    }

    /**
     * Returns the button text string itself from the arguments, not a resource id.
     */
    private String getPositiveButtonTextId() {
        return getArguments().getString(EXTRA_POSITIVE_BUTTON_TEXT);
    }

    private String getNegativeButtonTextId() {
        return getArguments().getString(EXTRA_NEGATIVE_BUTTON_TEXT);
    }

}

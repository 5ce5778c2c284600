package com.att.digitallife.dialogs.videodoorbell;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.att.digitallife.android.phone22.R;

/**
 * Base for full-screen dialogs that share a title bar and a close area; each subclass supplies the
 * title and the body below them.
 */
public abstract class ActionUpFullscreenDialogFragment extends DialogFragment {

    private TextView titleTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set the style to show a fullscreen dialog fragment
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_actionup_dialog, container, false);

        // close button listener
        rootView.findViewById(R.id.upLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses even after state has been saved, so a late tap on close does not
                // throw.
                dismissAllowingStateLoss();
            }
        });

        // Title field
        titleTextView = (TextView) rootView.findViewById(R.id.titleTextView);
        // getTitle runs while the view is built, so a subclass must be able to answer it by then.
        titleTextView.setText(getTitle());

        // Hook for sub-class to set content view
        View contentView = onCreateContentView(inflater, container, savedInstanceState);
        // A null content view leaves only the title bar; otherwise the content is added as the
        // root's last child.
        if (contentView != null) {
            rootView.addView(contentView);
        }

        return rootView;
    }

    /**
     * A hook for sub-classes, in onCreatedView, override this to return the content view
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return the view inflated in sub-class or NULL is no content view
     */
    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                             Bundle savedInstanceState);

    /**
     * Sub-class overrides this to provide the title
     * @return
     */
    public abstract String getTitle();

}

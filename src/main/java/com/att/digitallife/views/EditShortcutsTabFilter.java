/*
 * Inflates the given layout into itself and, once at construction, hides the camera shortcuts
 * button when Utilities reports the camera section as available and shows it otherwise.
 */
package com.att.digitallife.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTabHost;

import com.att.digitallife.android.phone22.R;
import com.att.digitallife.utilities.Utilities;

/**
 * Tab filter view for the edit shortcuts screen; hides the camera shortcuts button
 * when the camera section is available.
 */
public class EditShortcutsTabFilter extends LinearLayout {

    private Context context = null;
    private FragmentTabHost mTabHost;
    private EditShortcutsOptionsMenu editShortcutsOptionsMenu;
    private Button cameraShortcuts = null;
    int layoutResourceID;

    public EditShortcutsTabFilter(Context context, int resource) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutResourceID = resource;
        this.context = context;
        View v = inflater.inflate(layoutResourceID, this);

        // The layout must contain cameraShortCuts, since its visibility is set right away.
        cameraShortcuts = (Button) v.findViewById(R.id.cameraShortCuts);

        // Checked only here, so later changes in camera availability are not shown until a new
        // view is built.
        if(Utilities.getInstance().isCameraSectionAvailable()){
            cameraShortcuts.setVisibility(GONE);
        }else {

            cameraShortcuts.setVisibility(VISIBLE);
        }
    }

}

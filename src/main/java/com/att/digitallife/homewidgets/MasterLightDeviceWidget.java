/*
 * Shows a two-button tile that runs one of two programs on a background thread instead of sending
 * per-device requests. getUiReference wires both buttons to onClick, which maps the off and on
 * buttons to sendChangeRequest. That method picks program id "1" for "on" in any letter case and
 * "2" for any other value, then hands the id to RunProgramId on the thread pool.
 */
package com.att.digitallife.homewidgets;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.att.digitallife.android.phone22.R;
import com.att.digitallife.asynctasks.RunProgramId;

public class MasterLightDeviceWidget extends TwoWayDeviceToggle {

    public MasterLightDeviceWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MasterLightDeviceWidget(Context context) {
        super(context);
    }

    protected void getUiReference() {
    	Button btnDeviceToggleOff = ((Button)contentView.findViewById(R.id.btnOffToggle));
    	Button btnDeviceToggleOn = ((Button)contentView.findViewById(R.id.btnOnToggle));

        btnDeviceToggleOff.setOnClickListener(this);
        btnDeviceToggleOn.setOnClickListener(this);

        // The long-press listener sits on the root layout rather than on the buttons, so it works
        // anywhere on the tile.
        findViewById(R.id.tempRootLayout).setOnLongClickListener(this);
        if(isWidgetInCustomizeMode) {
        	btnDeviceToggleOff.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        	btnDeviceToggleOn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

    }

    @Override
    public void initializeComponents() {
        getUiReference();
    }

    @Override
    public void onClick(View button) {
        // Clicks from any view other than these two buttons are ignored.
        if (button.getId() == R.id.btnOffToggle) {
            sendChangeRequest("off");
        } else if (button.getId() == R.id.btnOnToggle) {
            sendChangeRequest("on");
        }
    }

    public void sendChangeRequest(String onOff) {
        String programId;
        // The match is case-insensitive, and any other string, including null, selects program
        // "2".
        if ("on".equalsIgnoreCase(onOff)) {
            programId = "1";
        } else {
            programId = "2";
        }
        RunProgramId runChange = new RunProgramId();
        runChange.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, programId);

    }

	@Override
	protected int getLayoutId() {
		return R.layout.master_light_device_toggle_layout;
	}
}

/*
 * A centered, fixed-size dialog that lists contact sensors through CustomizeContactSensorAdapter,
 * with Cancel and Submit buttons. Each button first opens a confirmation alert. Confirming cancel
 * closes both dialogs. Confirming submit has the adapter send its attribute changes and then
 * closes. Touches outside the dialog reach the window beneath it and also close it. When
 * accessibility is enabled, the alert's title receives accessibility focus half a second after it
 * is shown.
 */
package com.att.digitallife.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.att.digitallife.adapters.CustomizeContactSensorAdapter;
import com.att.digitallife.android.phone22.R;

public class CustomizeContactSensor extends Dialog implements OnClickListener {
    private Context context;
    private ListView listview;
    private Button btnCancel,btnSubmit;
    private  CustomizeContactSensorAdapter deviceadapter;
    private Boolean dual;
    public CustomizeContactSensor(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customize_comtact_sensor_layout);
        dual = this.context.getResources().getBoolean(R.bool.is_dual_pane);
        // The transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // The width and height come from dimension resources, truncated from float to int.
        lp.width = (int) getContext().getResources().getDimension(R.dimen.devicelog_dialog_width);
        lp.height = (int) getContext().getResources().getDimension(R.dimen.devicelog_dialog_height);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // NOT_TOUCH_MODAL passes touches outside the dialog to the windows behind it.
        // WATCH_OUTSIDE_TOUCH still delivers an ACTION_OUTSIDE event here, which onTouchEvent uses
        // to dismiss.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnCancel.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        listview=(ListView ) findViewById(R.id.contactSensorList);
        deviceadapter=new CustomizeContactSensorAdapter(context);
        listview.setAdapter(deviceadapter);
        // The adapter handles its own row clicks as well as supplying the rows.
        listview.setOnItemClickListener(deviceadapter);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dismisses on a touch outside the window. Returning false reports every event as
        // unhandled.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            dismiss();
        }
        return false;
    }


    /**
     * Runs only when accessibility is enabled. The 500 ms delay lets the alert appear before focus
     * moves to its title. The Handler uses the calling thread's looper, which is the UI thread
     * when called from onClick.
     */
    private void focusDialogHeader(final TextView textView) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean isAccessibilityEnabled = am.isEnabled();
        if (isAccessibilityEnabled) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (textView != null) {
                        textView.setFocusable(true);
                        textView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
                        textView.setContentDescription(context.getString(R.string.activity_label_blank_for_cato));
                    }
                }
            }, 500);
        }
    }




    @Override
    public void onClick(View v) {

        // Both branches reuse the dialog_delete_warning layout with new texts; its btnDelete view
        // serves as the confirm button.
        if (v.getId() == R.id.btnCancel) {
            final android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(context);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_delete_warning, null);
            TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
            tvTitle.setText(R.string.generic_cancel_dialog_header);
            TextView tvInfo = (TextView) dialogView.findViewById(R.id.tvInfo);
            tvInfo.setText(R.string.generic_cancel_dialog_message);
            TextView btnCancel = (TextView) dialogView.findViewById(R.id.btnCancel);
            btnCancel.setText(R.string.generic_cancel_dialog_cancel);
            TextView btnDelete = (TextView) dialogView.findViewById(R.id.btnDelete);
            btnDelete.setText(R.string.generic_cancel_dialog_confirm);
            // The alert has no buttons of its own; the inflated layout's views act as its buttons.
            final android.app.AlertDialog alertDialog = dialogBuilder.create();
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            btnDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // Closes the sensor dialog too, without calling sendChangeDeviceAttribute, so
                    // the adapter's changes are not sent.
                    CustomizeContactSensor.this.dismiss();
                }
            });
            // Zero spacing lets the custom layout fill the alert.
            alertDialog.setView(dialogView, 0, 0, 0, 0);
            alertDialog.show();
            // Called after show so the delayed focus lands on a title that is already on screen.
            focusDialogHeader(tvTitle);



        } else if (v.getId() == R.id.btnSubmit) {
            final android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(context);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_delete_warning, null);
            TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
            tvTitle.setText(R.string.customize_contact_sensor_save_dialog_header);
            TextView tvInfo = (TextView) dialogView.findViewById(R.id.tvInfo);
            tvInfo.setText(R.string.global_preferences_save_dialog_message);
            TextView btnCancel = (TextView) dialogView.findViewById(R.id.btnCancel);
            btnCancel.setText(R.string.global_preferences_save_dialog_cancel);
            TextView btnDelete = (TextView) dialogView.findViewById(R.id.btnDelete);
            btnDelete.setText(R.string.global_preferences_save_dialog_confirm);
            final android.app.AlertDialog alertDialog = dialogBuilder.create();
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            btnDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // Order: the alert closes, the adapter sends its changes, then this dialog
                    // closes.
                    deviceadapter.sendChangeDeviceAttribute();
                    dismiss();
                }
            });
            alertDialog.setView(dialogView, 0, 0, 0, 0);
            alertDialog.show();
            focusDialogHeader(tvTitle);



        }
    }

}

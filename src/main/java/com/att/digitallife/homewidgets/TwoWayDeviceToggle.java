/*
 * Provides an abstract home widget that toggles one device attribute between an on string and an
 * off string. Subclasses set the attribute name and both strings; initializeComponents then binds
 * the views, derives isToggleOn from the current value and wires the tap handlers. A tap shows a
 * progress overlay, which a delayed handler message hides after three seconds, then flips
 * isToggleOn and sends the change. Some result codes open a PIN pad. The entered PIN is checked on
 * a background task, and a good PIN resends the same change. updateDeviceStatus and
 * updateDeviceStatusForClosedOpenControl render the offline, on and off states and set the
 * accessibility text.
 */
package com.att.digitallife.homewidgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.dialogs.DigitalLifePinPadDialog;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;

import org.apache.commons.lang.StringUtils;

/**
 * Subclasses must assign mAttributeLabel and a non-null mToggleStatusOn before
 * initializeComponents runs, because isDeviceStatus calls equals on mToggleStatusOn.
 */
abstract class TwoWayDeviceToggle extends BaseTwoWayHomeWidgetLayout implements View.OnClickListener,
        View.OnLongClickListener {
    protected static final String ATTRIBUTE_NAME = "name";
    /**
     * The Message.what value the handler treats as the request to hide the progress overlay;
     * onClick schedules it and removeHandlerMessages cancels it.
     */
    final private static int HIDE_PROGRESS_BAR_VISIBILITY = 10;
    /**
     * Delay in milliseconds before the overlay is hidden after a tap, unless the pending message
     * is removed first.
     */
    final private static int PROGRESS_BAR_TIMEOUT = 3000;

    protected View twoWayDeviceToggleLayout;

    protected TextView tvDeviceName;
    protected TextView tvDeviceStatus;
    protected TextView ivDeviceStatusIcon;
    protected RelativeLayout rlProgressBarLayout, rlDeviceIconStatusLayout;
    protected TextView tvDeviceTypeTitle;
    /**
     * Built with the no-argument constructor, so it delivers messages on the looper of the thread
     * that constructs the widget; its only action is hiding rlProgressBarLayout.
     */
    protected Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == HIDE_PROGRESS_BAR_VISIBILITY){
                TwoWayDeviceToggle.this.rlProgressBarLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * onClick flips this before sending, so while a request is out it already holds the requested
     * state.
     */
    protected boolean isToggleOn;
    protected String mAttributeLabel;
    protected String mToggleStatusOn;
    protected String mToggleStatusOff;

    /**
     * Shared by every PinAuthenticationAsyncTask of this widget: it is only created when null and
     * reset to null on dismissal, so overlapping tasks reuse one dialog.
     */
    private ProgressDialog progressDialog;

    public TwoWayDeviceToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoWayDeviceToggle(Context context) {
        super(context);
    }

    /**
     * Hides the overlay now and drops the pending timed hide, so a timer left from an earlier tap
     * cannot hide a later tap's overlay early.
     */
    protected void clearProgressBarAndRemoveHandlerMessages() {
        rlProgressBarLayout.setVisibility(View.GONE);
        removeHandlerMessages();
    }

    protected void removeHandlerMessages() {
        if(handler != null && handler.hasMessages(HIDE_PROGRESS_BAR_VISIBILITY)) {
            handler.removeMessages(HIDE_PROGRESS_BAR_VISIBILITY);
        }
    }

    /**
     * Must run before any method that touches the view fields; it looks up each view in
     * contentView by id and, when a device is set, caches its attributes in attributeList.
     */
    protected void getUIreferences(){
        twoWayDeviceToggleLayout = contentView.findViewById(R.id.twoWayDeviceToggleLayout);
        ivDeviceStatusIcon = (TextView)contentView.findViewById(R.id.ivDeviceStatusIcon);

        tvDeviceName = (TextView)contentView.findViewById(R.id.tvDeviceName);
        tvDeviceStatus = (TextView)contentView.findViewById(R.id.tvDeviceStatus);

        rlDeviceIconStatusLayout = (RelativeLayout) contentView.findViewById(R.id.rlDeviceIconStatusLayout);
        tvDeviceTypeTitle = (TextView) contentView.findViewById(R.id.tvDeviceTypeTitle);
        rlProgressBarLayout =  (RelativeLayout)contentView.findViewById(R.id.rlProgressBarLayout);

        if(device != null){
            attributeList = device.getAttributes();
        }
    }

    @Override
    protected void initializeComponents() {
        // Without a device the views stay unbound and no listeners are set.
        if (device == null) {
            return;
        }

        getUIreferences();

        //initialize components
        tvDeviceName.setText(getAttributeValue(ATTRIBUTE_NAME));
        // The spoken name gets the accessibility button string appended; updateDeviceStatus builds
        // its descriptions from this, while updateDeviceStatusForClosedOpenControl uses the plain
        // name text.
        tvDeviceName.setContentDescription(getAttributeValue(ATTRIBUTE_NAME) + context.getString(R.string.accessibility_Button));
        String deviceStatus = getAttributeValue(mAttributeLabel);

        // For example, with mToggleStatusOn "open" and an attribute value of "close", isToggleOn
        // starts false; any value that is not an exact match, null included, counts as off.
        isToggleOn   = (isDeviceStatus(deviceStatus));

        tvDeviceStatus.setText(Utilities.updateTextCase(deviceStatus));

        twoWayDeviceToggleLayout.setOnClickListener(this);
        twoWayDeviceToggleLayout.setOnLongClickListener(this);

        if(Utilities.isInAccessibilityMode(context)) {
            // Only in accessibility mode: hovering into the layout moves focus to it, and
            // returning false leaves the event to other handlers.
            twoWayDeviceToggleLayout.setOnGenericMotionListener(new View.OnGenericMotionListener() {
                @Override
                public boolean onGenericMotion(View arg0, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                        twoWayDeviceToggleLayout.requestFocusFromTouch();
                    }
                    return false;
                }
            });
        }
        refreshUI(device==null?"":device.getDeviceGuid());
    }

    public void setDevice(Device device) {
        this.device = device;
        // Initialization is posted to contentView's queue instead of run inline, so it runs on the
        // UI thread after work already queued there; each call posts another run.
        contentView.post(new Runnable() {

            @Override
            public void run() {
                initializeComponents();
            }
        });
    }

    /**
     * use this to determine the state of the device.
     */
    protected boolean isDeviceStatus(String deviceStatus) {
        return mToggleStatusOn.equals(deviceStatus);
    }

    @Override
    public void onClick(View v) {
        // A visible overlay means a change is still in flight, so repeat taps are ignored until
        // the timer or clearProgressBarAndRemoveHandlerMessages hides it.
        if ( rlProgressBarLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        rlProgressBarLayout.setVisibility(View.VISIBLE);

        if(handler != null) {
            handler.sendEmptyMessageDelayed(HIDE_PROGRESS_BAR_VISIBILITY, PROGRESS_BAR_TIMEOUT);
        }

        isToggleOn = !isToggleOn;
        saveOIDUpdate();
    }

    @Override
    public boolean onLongClick(View v) {
        onLongClickListener.onLongClick(contentView);
        // Returning true consumes the long press, so Android does not also deliver onClick when
        // the finger lifts.
        return true;
    }

    private void saveOIDUpdate() {
        String toggleStatusOn = mToggleStatusOn;
        String toggleStatusOff = mToggleStatusOff;

        // Passes the label, the requested value and the previous value. With on "open", off
        // "close" and isToggleOn just flipped to true, the call is sendChange(label, "open",
        // "close").
        int resultValue = sendChange(mAttributeLabel, (isToggleOn?toggleStatusOn:toggleStatusOff), (!isToggleOn?toggleStatusOn:toggleStatusOff));

        LLog.d("return Value", String.valueOf(resultValue));

        // These three codes open the PIN pad. After a good PIN the task calls this method again
        // with the same isToggleOn, so the same change is resent.
        if( resultValue == -403400 ||
                resultValue == -403500 ||
                resultValue == -403800){
            displayPinPad(false);
        }
        // A result of -1 triggers a refresh for the device's id; other codes are only logged.
        if(resultValue == -1){
            refreshUI(device==null? "": device.getDeviceGuid());
        }
    }

    /**
     * Online and on selects the status text and the icon. Online and off clears the selection but
     * keeps the icon enabled. Offline shows the offline text with the icon disabled, whatever isON
     * is.
     */
    protected void updateDeviceStatus(boolean isOnline, boolean isON, String deviceStatusIconText, String extraLabel) {
        ivDeviceStatusIcon.setText(deviceStatusIconText);
        if (!isOnline) {
            tvDeviceStatus.setSelected(false);
            tvDeviceStatus.setText(getResources().getString(R.string.offlineTxt));
            ivDeviceStatusIcon.setEnabled(false);
            ivDeviceStatusIcon.setSelected(false);
        } else {
            if(isON){
                tvDeviceStatus.setSelected(true);
                ivDeviceStatusIcon.setSelected(true);
                ivDeviceStatusIcon.setEnabled(true);
                tvDeviceStatus.setText(Utilities.updateTextCase(mToggleStatusOn));
            }else{
                tvDeviceStatus.setSelected(false);
                ivDeviceStatusIcon.setSelected(false);
                ivDeviceStatusIcon.setEnabled(true);
                tvDeviceStatus.setText(Utilities.updateTextCase(mToggleStatusOff));
            }
        }

        // In customize mode the layout drops out of accessibility focus and the icon area reads
        // only the name, whether or not extraLabel is set.
        if(Utilities.isInAccessibilityMode(context)){
            if(isWidgetInCustomizeMode){
                twoWayDeviceToggleLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                twoWayDeviceToggleLayout.setFocusable(false);
                twoWayDeviceToggleLayout.setFocusableInTouchMode(false);
                if(!StringUtils.isEmpty(extraLabel)){
                    rlDeviceIconStatusLayout.setContentDescription(tvDeviceName.getContentDescription());
                } else {
                    rlDeviceIconStatusLayout.setContentDescription(tvDeviceName.getContentDescription());
                }
            } else {
                twoWayDeviceToggleLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                twoWayDeviceToggleLayout.setFocusable(true);
                twoWayDeviceToggleLayout.setFocusableInTouchMode(true);
                if(!StringUtils.isEmpty(extraLabel)){
                    // Reads the name description, then extraLabel, then the status, separated by
                    // spaces; when extraLabel is null or empty, it is left out along with its
                    // space.
                    rlDeviceIconStatusLayout.setContentDescription(tvDeviceName.getContentDescription()+" " + extraLabel +" " + tvDeviceStatus.getText());
                } else {
                    rlDeviceIconStatusLayout.setContentDescription(tvDeviceName.getContentDescription()+" " + tvDeviceStatus.getText());
                }
            }
        }
    }


    /**
     * Covers the same states as updateDeviceStatus with the selection inverted: online and on
     * leaves the text and icon unselected, while online and off selects them. The accessibility
     * text uses the plain name, without the button suffix, and takes no extra label.
     */
    protected void updateDeviceStatusForClosedOpenControl(boolean isOnline, boolean isON, String deviceStatusIconText){

        ivDeviceStatusIcon.setText(deviceStatusIconText);
        if (!isOnline) {
            tvDeviceStatus.setSelected(false);
            tvDeviceStatus.setText(getResources().getString(R.string.offlineTxt));
            ivDeviceStatusIcon.setEnabled(false);
            ivDeviceStatusIcon.setSelected(false);
        } else {
            if(isON){

                tvDeviceStatus.setSelected(false);
                ivDeviceStatusIcon.setSelected(false);
                ivDeviceStatusIcon.setEnabled(true);
                tvDeviceStatus.setText(Utilities.updateTextCase(mToggleStatusOn));
            }else{

                tvDeviceStatus.setSelected(true);
                ivDeviceStatusIcon.setSelected(true);
                ivDeviceStatusIcon.setEnabled(true);
                tvDeviceStatus.setText(Utilities.updateTextCase(mToggleStatusOff));
            }
        }

        if(Utilities.isInAccessibilityMode(context)){
            if(isWidgetInCustomizeMode){
                twoWayDeviceToggleLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                twoWayDeviceToggleLayout.setFocusable(false);
                twoWayDeviceToggleLayout.setFocusableInTouchMode(false);
                rlDeviceIconStatusLayout.setContentDescription(tvDeviceName.getText());
            } else {
                twoWayDeviceToggleLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                twoWayDeviceToggleLayout.setFocusable(true);
                twoWayDeviceToggleLayout.setFocusableInTouchMode(true);
                rlDeviceIconStatusLayout.setContentDescription(tvDeviceName.getText()+" " + tvDeviceStatus.getText());
            }
        }
    }




    /**
     * Builds a new dialog on each call; the flag tells it whether it follows a failed PIN check.
     * Cancelling only closes the dialog, so isToggleOn keeps its flipped value.
     */
    private void displayPinPad(boolean isFromPinAuthenticationFailure) {
        final DigitalLifePinPadDialog digitalLifePinPadDialog = new DigitalLifePinPadDialog(context, isFromPinAuthenticationFailure, "");
        digitalLifePinPadDialog.setDigitalLifePinPadDialogListener(new DigitalLifePinPadDialog.DigitalLifePinPadDialogListener() {
            @Override
            public void onUserPinEntered(String pinEntered) {
                new PinAuthenticationAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pinEntered);
            }

            @Override
            public void onUserPinCanceled() {
                digitalLifePinPadDialog.cancel();//dismiss the dialog
            }
        });
        digitalLifePinPadDialog.show();
    }

    /**
     * Showing a progress spinner to user when service call is
     * happening
     */
    private class PinAuthenticationAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown only when no dialog exists yet, so an overlapping task does not stack a second
            // one; setCancelable(false) leaves onPostExecute as the only thing that closes it.
            if(progressDialog == null){
                progressDialog = new ProgressDialog(context);
                SpannableString pleaseWaitSpan = new SpannableString(context.getString(R.string.please_wait));
                pleaseWaitSpan.setSpan(new TypefaceSpan(context, getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, pleaseWaitSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // Set custom typeface
                progressDialog.setMessage(pleaseWaitSpan);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... arguments) {
            if (isCancelled()) {
                return "-1";
            }
            String pin = arguments[0];
            BaseMessageString baseMessage = null;
            try {
                // Authenticates against the gateway id held by DLAppData; a RestServicesException
                // is logged and leaves baseMessage null.
                baseMessage = DLAppData.instance().getRestManager().authenticatePin(DLAppData.instance().getGatewayId(), pin);
            } catch (RestServicesException e) {
                LLog.e("Rest Service exception in Authenticating pin :  ", e);
            }

            // Returns the server status string as is, or "-10" when no message came back.
            if(baseMessage != null) {
                if("0".equals(baseMessage.status)) {
                    return "0";
                }
                return baseMessage.status;
            }
            return "-10";
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is closed before the cancellation check, so it goes away even for a
            // cancelled task, and the field is cleared so the next task creates a new one.
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (isCancelled()) {
                return;
            }
            // Status "0" resends the pending change and "403.423" reopens the pad marked as a
            // failure; any other status sends nothing.
            if ("0".equals(result)) {
                saveOIDUpdate();
            } else {
                if ("403.423".equals(result)) {
                    displayPinPad(true);
                }
            }
        }
    }

    /**
     * The layout returned here must contain every view id that getUIreferences looks up.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.two_way_device_toggle_layout;
    }
}

package com.att.digitallife.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.interfaces.INestAsyncResponse;
import com.att.digitallife.uicontrols.customrangeseekbar.RangeSeekBar;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.utilities.DefaultCustomTypefaceTextView;
import com.att.digitallife.utilities.TadoThermostatDataBean;
import com.att.digitallife.utilities.TemperatureUtils;
import com.att.digitallife.utilities.ThermostatDataBean;
import com.att.digitallife.utilities.TypefaceSpan;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceAdapter extends BaseExpandableListAdapter implements INestAsyncResponse {

    public interface OnHelpClick {
        public void onHelpClick(String from);
    }

    public interface CameraDeviceClickListener {

        void onCameraDeviceClick(Device device);

        void onEditProgramsClick(Device device);

        void onCameraDeviceThumbnailClick(Device mDevice);

        void onDeviceSettingsClick(Device mDevice);

    }

    private String temperaturePref;
    private final Context mContext;

    private ProgressDialog progressDialog;

    private boolean errorToShow;



    /**
     * Verifies a PIN against the current gateway. Results: "-1" if cancelled before the call,
     * "-10" if the REST call threw or returned null, otherwise the server's status string ("0" on
     * success).
     */
    private class PinAuthenticationAsyncTask extends AsyncTask<String, Void, String> {

        public PinAuthenticationAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog lives in the adapter field, so a second task started while one is showing
            // reuses it and does not stack another dialog.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(mContext) ;
                SpannableString loading_please_wait_string = new SpannableString(mContext.getString(R.string.please_wait));
                loading_please_wait_string.setSpan(new TypefaceSpan(mContext, mContext.getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, loading_please_wait_string.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) ;
                progressDialog.setMessage(loading_please_wait_string);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // Checked once, before the network call; a cancel that arrives during the call is not
            // seen here.
            if (isCancelled()) {
                return "-1";
            }
            BaseMessageString response =  null ;
            try {
                response = DLAppData.instance().getRestManager().authenticatePin(DLAppData.instance().getGatewayId(), strings[0]);
            } catch (RestServicesException e) {
                // The exception is only logged; response stays null and the task reports "-10".
                LLog.e("Rest Service exception in Authenticating pin :  ", e);
            }
            if(response != null) {
                if("0".equals(response.status)){
                    return "0";
                }
                return response.status ;
            }
            return "-10";
        }

        @Override
        protected void onPostExecute(String result) {
            // The field is cleared so the next task's onPreExecute builds a fresh dialog.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (isCancelled()) {
                return;
            }
            // Of all the failure codes, only "403.423" brings the PIN pad back; every other result
            // closes silently.
            if(!"0".equals(result) && "403.423".equals(result)){
                displayPinPad(true);
            }
        }
    }

    /**
     * Sends one thermostat setpoint change when the countdown ends, using the bean and value
     * captured at construction.
     */
    class TempUpdateCountdownTimer extends CountDownTimer {

        final ThermostatDataBean dataBeanObj;
        final String newTempSetPoint;
        final boolean isNest;

        TempUpdateCountdownTimer(long millisInFuture, long countDownInterval, ThermostatDataBean dataBeanObj , String newTempSetPoint, boolean isNest) {
            super(millisInFuture, countDownInterval);
            this.dataBeanObj = dataBeanObj;
            this.newTempSetPoint = newTempSetPoint;
            this.isNest = isNest;
        }

        /**
         * Nothing happens per tick; the change goes out only in onFinish.
         */
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // These flags are set before WaitTime starts; WaitTime resets them when it ends or is
            // cancelled.
            DLAppData.instance().setDevicesDataLoadedFlag(false);
            DLAppData.instance().setUserInitiatedAction(true);
            new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            String deviceMode = dataBeanObj.getThermostatMode();
            String deviceId = dataBeanObj.getDeviceId();
            if(!isNest){
                // Matching is by substring, so "save-heat" also enters this branch. Any mode
                // without "heat" (cool, auto, off) takes the cool branch.
                if(deviceMode.contains("heat")){
                    // The old setpoint is truncated, not rounded: 71.6 becomes "71".
                    String previousTempSetPoint = Integer.toString((int)dataBeanObj.getHeatSetPoint());
                    if(deviceMode.contains("save-heat")){
                        // Both values are converted from the user's temperature preference into
                        // the format the service expects.
                        sendChangeForNest(deviceId,"heat-save-setpoint",TemperatureUtils.getTempInDLCFormat(newTempSetPoint,temperaturePref),TemperatureUtils.getTempInDLCFormat(previousTempSetPoint,temperaturePref));
                    }else {
                        sendChangeForNest(deviceId,"heat-setpoint",TemperatureUtils.getTempInDLCFormat(newTempSetPoint,temperaturePref),TemperatureUtils.getTempInDLCFormat(previousTempSetPoint,temperaturePref));
                    }

                }else{
                    String previousTempSetPoint = Integer.toString((int)dataBeanObj.getCoolSetPoint());
                    if(deviceMode.contains("save-cool")){
                        sendChangeForNest(deviceId,"save-cool-setpoint",TemperatureUtils.getTempInDLCFormat(newTempSetPoint,temperaturePref),TemperatureUtils.getTempInDLCFormat(previousTempSetPoint,temperaturePref));
                    }else {
                        sendChangeForNest(deviceId,"cool-setpoint",TemperatureUtils.getTempInDLCFormat(newTempSetPoint,temperaturePref),TemperatureUtils.getTempInDLCFormat(previousTempSetPoint,temperaturePref));
                    }
                }
            }else{
                // Only the Nest path sets errorToShow.
                errorToShow = true;
                String previousTempSetPoint = Integer.toString((int) dataBeanObj.getTargetSetPoint());
                sendChangeForNest(deviceId,"target-setpoint",TemperatureUtils.getTempInDLCFormat(newTempSetPoint,temperaturePref),TemperatureUtils.getTempInDLCFormat(previousTempSetPoint,temperaturePref));

            }

        }
    }

    /**
     * Tado variant: always sends the "heat-save-setpoint" key through sendChangeUsingPut.
     */
    class TempUpdateCountdownTimerForTado extends CountDownTimer {

        final TadoThermostatDataBean dataBeanObj;
        final String newTempSetPoint;

        TempUpdateCountdownTimerForTado(long millisInFuture, long countDownInterval, TadoThermostatDataBean dataBeanObj, String newTempSetPoint) {
            super(millisInFuture, countDownInterval);
            this.dataBeanObj = dataBeanObj;
            this.newTempSetPoint = newTempSetPoint;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            DLAppData.instance().setDevicesDataLoadedFlag(false);
            DLAppData.instance().setUserInitiatedAction(true);
            new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            String deviceId = dataBeanObj.getDeviceId();
            // Unlike the thermostat timer, the old value keeps its decimals: 21.5 becomes "21.5".
            String previousTempSetPoint = Double.toString(dataBeanObj.getHeatSetPoint());
            sendChangeUsingPut(deviceId, "heat-save-setpoint", TemperatureUtils.getTempInDLCFormat(newTempSetPoint, temperaturePref), TemperatureUtils.getTempInDLCFormat(previousTempSetPoint, temperaturePref));
        }
    }


    /**
     * Sends both ends of the range slider once the thumb has been released and the countdown ends.
     */
    class ThumbReleaseCountdownTimer extends CountDownTimer {

        final ThermostatDataBean dataBeanObj;
        final String tempPref;
        final String leftThumbValue;
        final String rightThumbValue;
        final Boolean isNest;

        ThumbReleaseCountdownTimer(long millisInFuture, long countDownInterval, ThermostatDataBean dataBeanObj,String leftThumbValue,String rightThumbValue , String tempPref, Boolean isNest) {
            super(millisInFuture, countDownInterval);
            this.dataBeanObj = dataBeanObj;
            this.leftThumbValue = leftThumbValue;
            this.rightThumbValue = rightThumbValue;
            this.tempPref = tempPref;
            this.isNest = isNest;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Unlike the other timers, the loaded and user-action flags are not cleared here
            // before WaitTime starts.
            new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            if(isNest){
                errorToShow = true;
                // Integer.parseInt throws NumberFormatException if a thumb value is not a whole
                // number. Only a setpoint that differs from the bean is sent, so an unchanged
                // slider sends nothing and a change to both ends sends two requests.
                if(dataBeanObj.getHeatSetPoint() != Integer.parseInt(leftThumbValue)){
                    sendChangeForNest(dataBeanObj.getDeviceId(), "heat-setpoint", TemperatureUtils.getTempInDLCFormat(leftThumbValue,temperaturePref), TemperatureUtils.getTempInDLCFormat(String.valueOf(dataBeanObj.getHeatSetPoint()),temperaturePref));
                }
                if(dataBeanObj.getCoolSetPoint() != Integer.parseInt(rightThumbValue)){
                    sendChangeForNest(dataBeanObj.getDeviceId(), "cool-setpoint", TemperatureUtils.getTempInDLCFormat(rightThumbValue,temperaturePref), TemperatureUtils.getTempInDLCFormat(String.valueOf(dataBeanObj.getCoolSetPoint()),temperaturePref));
                }
            }else{
                // Non-Nest devices go through sendChangeForSlider; the keys are the same as on the
                // Nest path.
                if(dataBeanObj.getHeatSetPoint() != Integer.parseInt(leftThumbValue)){
                    sendChangeForSlider(dataBeanObj.getDeviceId(), "heat-setpoint", TemperatureUtils.getTempInDLCFormat(leftThumbValue,temperaturePref), TemperatureUtils.getTempInDLCFormat(String.valueOf(dataBeanObj.getHeatSetPoint()),temperaturePref));
                }
                if(dataBeanObj.getCoolSetPoint() != Integer.parseInt(rightThumbValue)){
                    sendChangeForSlider(dataBeanObj.getDeviceId(), "cool-setpoint", TemperatureUtils.getTempInDLCFormat(rightThumbValue,temperaturePref), TemperatureUtils.getTempInDLCFormat(String.valueOf(dataBeanObj.getCoolSetPoint()),temperaturePref));
                }
            }

        }
    }


    /**
     * Shows a blocking spinner while a device change is applied, then restores the loaded and
     * user-action flags.
     */
    private class WaitTime extends AsyncTask<Void, Void, Void> {

        ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // mDialog belongs to this task instance, so each WaitTime shows its own dialog.
            if (mDialog == null) {
                mDialog = new ProgressDialog(mContext);
                SpannableString loadingParameteresString = new SpannableString(DigitalLifeApplication.getAppContext().getResources()
                        .getString(R.string.all_devices_progress_spinner_text));
                loadingParameteresString.setSpan(new TypefaceSpan(DigitalLifeApplication.getAppContext(), DigitalLifeApplication.getAppContext().getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, loadingParameteresString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mDialog.setMessage(loadingParameteresString);
                // Not cancelable, so the user cannot dismiss it before the flags are reset.
                mDialog.setCancelable(false);
                mDialog.show();
            }
        }

        protected void onPostExecute() {
            DLAppData.instance().setDevicesDataLoadedFlag(true);
            DLAppData.instance().setUserInitiatedAction(false);
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();

            }
        }

        @Override
        protected void onCancelled() {

            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // Restores the same flags as the timer, so a cancelled wait does not leave the devices
            // list marked as loading.
            DLAppData.instance().setDevicesDataLoadedFlag(true);
            DLAppData.instance().setUserInitiatedAction(false);
            super.onCancelled();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Dismiss the dialog and reset the loading flags after 7 seconds
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    mDialog.dismiss();
                    DLAppData.instance().setDevicesDataLoadedFlag(true);
                    DLAppData.instance().setUserInitiatedAction(false);
                }
            }, 7000);

            return null;
        }

    }

    /**
     * Holders are static nested classes, so they keep no reference to the adapter, only to the
     * row's views.
     */
    private static class ChildViewHolder {

        LinearLayout deviceProgramLayout;

        LinearLayout deviceAlertLayout;

        TextView editSettings;

        TextView viewThisDevice;
    }



	private static class CameraViewHolder {

		TextView cameraName;

		TextView cameraStatus;

		TextView cameraLocation;

		ImageView snapShot;

        View separatorView;

        RelativeLayout rlCameraListItemLayout;

        TextView tvCameraIconStatus;

        TextView ivOfflineAlert;

        TextView tvIcon;

        TextView snapshotTime;

	}

    private static class DeviceAdapterViewHolder {

        TextView deviceIcon;

        TextView deviceName;

        TextView deviceState;

        TextView deviceAdditionalInfo;

        RelativeLayout rlNestMode;

        Spinner nestThermostatPossibleStates;

        LinearLayout mLinearArrowBg;

        TextView ivTempUpArrow;

        TextView iiTempDownArrow;

        DefaultCustomTypefaceTextView modeAutoAway;

        ToggleButton modeHome;

        ToggleButton modeAway;

        TextView mImageWarning;

        CustomToggleButton tbThermostatSetting;

        LinearLayout llThermostatSetting;

        LinearLayout llFanHeader;

        TextView tvTempText;

        LinearLayout thermostatTempLayout;

        LinearLayout tvModeTadoHotWaterHeaterModeLayout;

        TextView tempDownArrow;

        TextView highText;

        TextView lowText;

        TextView tempText;

        TextView tempUpArrow;

        TextView tvDimmerIntensity;

        CustomToggleButton thermostatFanMode;

        LinearLayout mainMiddleLayout;

        LinearLayout toggleButtonLayout;

        CustomToggleButton toggleButton;

        LinearLayout programSetupLayout;

        TextView textViewProgramSetup;

        ProgressBar progressBar;

        View separatorLine;

        TextView textViewOffline;

        TextView mImageArrowSecond;

        RelativeLayout rlThermostatTempSliderLayout1;

        RangeSeekBar rangeSeekBar;

        RelativeLayout seekBarAreaLayout;

        LinearLayout lightDimmerLayout;

        ToggleButton manualTadoHotWaterHeaterToggleButton;

        ToggleButton autoTadoHotWaterHeaterToggleButton;

        CustomToggleButton heatTadoHotWaterHeaterCustomToggleButton;

        TextView tvTadoTempMode;

        TextView tvModeTadoHotWaterHeaterTextView;

        TextView tvThermostatMode;

        TextView tvFanTimerLabel;

        LinearLayout thermostatControlsLayout;

        LinearLayout llTadoThermostat;

        LinearLayout llManualMode;

        CustomToggleButton tbManualMode;

        TextView tvTadoCurrentTemp;

        TextView tvMaxTemp;

        TextView tvMinTemp;

        View verticalLine;

        View separatorMergerLine;

        LinearLayout llTadoHotWaterHeater;

        LinearLayout llTadoThermostatTempLayout;

        SeekBar seekBarDimmer;

        Spinner thermostatPossibleStates;

    }



}

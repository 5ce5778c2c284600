/*
 * Plays a camera's live RTSP feed in a surface view and handles the PIN check that can gate it.
 * The device comes from the fragment arguments and is stored as the current selected device in the
 * DLAppData singleton, which also holds the shared player, the per-device URL cache and the charge
 * timeout. A play request either fetches camera URLs over REST and starts a fresh feed, or
 * restarts the feed with the existing player. Certain failure statuses open a PIN pad, and its
 * authentication task makes the same choice again on success. stopPlayBack, which also runs on
 * pause, stops the view and cancels the tasks, the timer and the dialogs.
 */
package com.att.digitallife.fragments.camera;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Camera.CameraURL;
import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.DeviceController.MessageCameraUrls;
import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.dialogs.DigitalLifePinPadDialog;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.interfaces.ICameraLiveFeedErrorListener;
import com.att.digitallife.rtspview.CustomDLSurfaceView;
import com.att.digitallife.rtspview.CustomDLplayer;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

/**
 * Fragment class for Camera Live view feed
 */
public abstract class BaseCameraLiveFeedFragment extends BaseNavigationFragment implements View.OnClickListener, ICameraLiveFeedErrorListener {
    /**
     * Stored in mCurrentSelectedVideoFeedState once either play task has started the view.
     */
    private static final int LIVE_FEED_PLAYING_VIDEO = 2;

    protected View rootView;
    /**
     * Found through the activity's view hierarchy rather than rootView, so it is only set from
     * onActivityCreated on.
     */
    protected CustomDLSurfaceView motionJpegLiveFeedView;
    /**
     * Dereferenced without a null check in startPlayBack and restartPlayBack, so it must be set
     * before either runs.
     */
    protected TextView tvTestMode;
    /**
     * Stays null when the arguments are missing or the GUID is not among the known devices.
     */
    protected Device device;

    protected static final String CAMERA_SETTINGS_TYPE = "cameraSettingsType";
    /**
     * Argument key for the device GUID that onActivityCreated looks up.
     */
    protected static final String DEVICE_ARG1_KEY = "deviceId";

    /**
     * Compared with the status strings returned by the REST calls; CANCELLED and UNKNOWN_ERROR are
     * only produced locally and never match the statuses that open the PIN pad.
     */
    private static final String SUCCESSFUL = "0";
    private static final String CANCELLED = "-1";
    private static final String UNKNOWN_ERROR = "-10";
    /**
     * Quality and path values are matched case-insensitively against each returned camera URL
     * entry.
     */
    private static final String HIGH = "HIGH";
    private static final String LOW = "LOW";
    private static final String RTSP = "rtsp";
    private static final String DIRECT = "Direct";
    private static final String INDIRECT = "Indirect";

    private DigitalLifePinPadDialog pinPadDialog;
    /**
     * Shared by all three tasks: whichever onPreExecute runs first creates it, and the others
     * reuse it because of their null checks.
     */
    private ProgressDialog progressDialog;

    /**
     * Kept so startPlayBack can skip launching a second fetch and stopPlayBack can cancel the one
     * in flight.
     */
    private FetchAndPlayLiveVideoAsyncTask liveFeedAsyncTask = null;
    private PlayPrechargedLiveVideoAsyncTask prechargedFeedAsyncTask = null;
    private PinAuthenticationAsyncTask pinAuthenticationAsyncTask = null;

    /**
     * Written with LIVE_FEED_PLAYING_VIDEO when a feed starts.
     */
    private int mCurrentSelectedVideoFeedState;

    /**
     * Only cancelled and cleared here, in stopPlayBack.
     */
    private CountDownTimer countDownTimer;

    /**
     * Layout resource that onCreateView inflates.
     */
    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Registers the inflated view with the ForeSee SDK.
        ForeSee.registerFragmentView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        motionJpegLiveFeedView = (CustomDLSurfaceView) getActivity().findViewById(R.id.motionJpegLiveFeedView);
        String deviceGuid = null;
        Bundle arg = getArguments();
        if(arg != null) {
            deviceGuid = arg.getString(DEVICE_ARG1_KEY);
            if (deviceGuid != null) {
                // An unknown GUID yields null, and the current selected device in DLAppData is
                // then left as it was.
                device = DLAppData.instance().getDeviceDataController().getDevicesById().get(deviceGuid);
                if (device != null) {
                    DLAppData.instance().setCurrentLiveCameraSelectedDevice(device);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelled tasks skip onPostExecute, so a fetch that ends after the pause never starts
        // the view.
        stopPlayBack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (motionJpegLiveFeedView != null) {
            motionJpegLiveFeedView.clearResources();
        }
    }

    /**
     * Records newDevice as the current device even when it is null. A fresh fetch runs when
     * newDevice is null, the e-service is disconnected, or chargeTimeout is null or 0. Otherwise
     * the existing player is restarted. Example: connected with chargeTimeout 30 goes to
     * restartPlayBack; chargeTimeout 0 goes to startPlayBack.
     */
    protected void startPlayBack(Device newDevice) {
        DLAppData.instance().setCurrentLiveCameraSelectedDevice(newDevice);
        if(newDevice == null || (!DLAppData.instance().getEServiceConnectedState()) || DLAppData.instance().chargeTimeout == null
                || DLAppData.instance().chargeTimeout == 0) {
            startPlayBack();
        } else {
            restartPlayBack();
        }
    }

    public void startPlayBack() {

        tvTestMode.setVisibility(DLAppData.instance().isDeviceInTestMode(DLAppData.instance().getCurrentLiveCameraSelectedDevice()) ? View.VISIBLE : View.GONE);
        // Any running feed is stopped first, which also cancels the tasks and dismisses the
        // dialogs.
        if(motionJpegLiveFeedView.isPlaying()) {
            stopPlayBack();
        }
            // A new fetch is created only when none exists or the last one is FINISHED, so
            // repeated calls while one is PENDING or RUNNING do not start a second.
            if(liveFeedAsyncTask == null ||
                    (liveFeedAsyncTask.getStatus() != AsyncTask.Status.PENDING && liveFeedAsyncTask.getStatus() != AsyncTask.Status.RUNNING)) {
                liveFeedAsyncTask = new FetchAndPlayLiveVideoAsyncTask(DLAppData.instance().getCurrentLiveCameraSelectedDevice());
                liveFeedAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
    }

    public void restartPlayBack() {

        tvTestMode.setVisibility(DLAppData.instance().isDeviceInTestMode(DLAppData.instance().getCurrentLiveCameraSelectedDevice()) ? View.VISIBLE : View.GONE);
        if(motionJpegLiveFeedView.isPlaying()) {
            stopPlayBack();
        }
            // No status check guards this: each call creates and runs a new task and replaces the
            // field.
            prechargedFeedAsyncTask = new PlayPrechargedLiveVideoAsyncTask(DLAppData.instance().getCurrentLiveCameraSelectedDevice());
            prechargedFeedAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public void stopPlayBack() {
        // Stops the view before cancelling tasks, so it does not keep rendering while they are
        // torn down.
        if (motionJpegLiveFeedView != null  && motionJpegLiveFeedView.isPlaying()) {
            motionJpegLiveFeedView.stopPlayback();
        }
        if (liveFeedAsyncTask != null &&
                (liveFeedAsyncTask.getStatus() != AsyncTask.Status.FINISHED)) {
            // cancel(true) may interrupt the background thread, and onPostExecute is then not
            // called.
            liveFeedAsyncTask.cancel(true);
        }
        if (prechargedFeedAsyncTask != null &&
                (prechargedFeedAsyncTask.getStatus() != AsyncTask.Status.FINISHED)) {
            prechargedFeedAsyncTask.cancel(true);
        }
        if (progressDialog != null && (progressDialog.isShowing())) {
            progressDialog.dismiss();
        }
        // Cleared even when it was not showing, so the next task's onPreExecute builds a new
        // dialog.
        progressDialog = null;
        if (pinAuthenticationAsyncTask != null &&
                (pinAuthenticationAsyncTask.getStatus() != AsyncTask.Status.FINISHED)) {
            pinAuthenticationAsyncTask.cancel(true);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The PIN pad goes last, after the task that could have reopened it has been cancelled.
        dismissPinPadDialog();
    }

   /**
    * True when any attribute of the current selected device has the label "pantilt"; false when
    * there is no current device.
    */
   public boolean isPanTiltCamera() {
        if(DLAppData.instance().getCurrentLiveCameraSelectedDevice() != null) {
            for(Attribute attributes : DLAppData.instance().getCurrentLiveCameraSelectedDevice().getAttributes()) {
                if(attributes.getLabel().equals("pantilt"))
                    return true;
            }

        }
        return false;
    }

    /**
     * Returns the value of the first attribute whose label equals key, or null when d is null or
     * nothing matches. Example: key "pantilt" on a device with that attribute returns its value,
     * which may itself be null.
     */
    public String getAttributeValue(Device d, String key) {
        if(d != null) {
            for(Attribute attributes : d.getAttributes()) {
                if(attributes.getLabel().equals(key)) {
                    return attributes.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Dismisses the Pin Pad Dialog if not null and showing
     */
    private void dismissPinPadDialog() {
        if (pinPadDialog != null && pinPadDialog.isShowing()) {
            pinPadDialog.dismiss();
        }
        // Cleared whether or not it was showing, so displayPinPad always builds a fresh dialog.
        pinPadDialog = null;
    }

    /**
     * Dismisses the Progress Dialog if not null and showing
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // A dialog that exists but is not showing is kept, and the next onPreExecute reuses
            // it.
            progressDialog = null;
        }
    }

    /**
     * Shows the pin pad dialog and authenticates the entered pin
     */
    private void displayPinPad(boolean isPinError) {
        // Ensures only one PIN pad is open at a time.
        dismissPinPadDialog();
        pinPadDialog = new DigitalLifePinPadDialog(getActivity(), isPinError, "");
        pinPadDialog.setDigitalLifePinPadDialogListener(new DigitalLifePinPadDialog.DigitalLifePinPadDialogListener() {
            @Override
            public void onUserPinEntered(String userPin) {
                // Each entered PIN starts its own task, with the PIN passed as args[0].
                pinAuthenticationAsyncTask = new PinAuthenticationAsyncTask();
                pinAuthenticationAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userPin);
            }

            @Override
            public void onUserPinCanceled() {
                dismissPinPadDialog();
                // Cancelling the PIN pad leaves the screen through the subclass hook.
                finishThisFragment();
            }

        });
        pinPadDialog.show();
    }

    /**
     * Does nothing by default; subclasses override it to close the screen when the PIN entry is
     * cancelled.
     */
    protected void finishThisFragment() {};

    /**
     * PinAuthenticationAsyncTask class for pin authentication before playing live video
     */
    protected class PinAuthenticationAsyncTask extends AsyncTask<String, Void, String> {

        public PinAuthenticationAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses a dialog left up by an earlier task. Because it is not cancelable, only code
            // can dismiss it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                SpannableString spanString = new SpannableString(getActivity().getString(R.string.please_wait));
                spanString.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                progressDialog.setMessage(spanString);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String ... args) {
            if (isCancelled()) {
                return CANCELLED;
            }
            BaseMessageString authenticatePinMessageString = null;
            try {
                // A RestServicesException is logged and leaves the message null, which returns
                // UNKNOWN_ERROR.
                authenticatePinMessageString = DLAppData.instance().getRestManager().authenticatePin(DLAppData.instance().getGatewayId(), args[0]);
            } catch (RestServicesException ex) {
                LLog.e("Rest Service exception in Authenticating pin :  ", ex);
            }
            String responseStatus = UNKNOWN_ERROR;
            if (authenticatePinMessageString != null) {
                // The server status passes through unchanged otherwise; for example "403.423"
                // reaches onPostExecute as is.
                responseStatus = authenticatePinMessageString.status;
            } else {
                return responseStatus;
            }
            if (SUCCESSFUL.equals(responseStatus)) {
                responseStatus = SUCCESSFUL;
            }
            return responseStatus;
        }

        @Override
        protected void onPostExecute(String result) {
            if (isCancelled()) {
                return;
            }
            if (SUCCESSFUL.equals(result)) {
                // Same choice as startPlayBack(Device), but based on the current selected device.
                // The progress dialog stays up because the play task it starts reuses it.
                if (DLAppData.instance().getCurrentLiveCameraSelectedDevice() == null || (!DLAppData.instance().getEServiceConnectedState()) || DLAppData.instance().chargeTimeout == null
                        || DLAppData.instance().chargeTimeout == 0) {
                    startPlayBack();
                } else {
                    restartPlayBack();
                }

            } else {
                dismissProgressDialog();
                // "403.423" reopens the pin pad with the flag set; other failures only close the progress dialog.
                if ("403.423".equals(result)) {
                    if (progressDialog != null && (progressDialog.isShowing())) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    displayPinPad(true);
                }
            }
        }
    }

    /**
     * FetchAndPlayLiveVideoAsyncTask class to start a service call and then play a fresh live video feed
     */
    protected class FetchAndPlayLiveVideoAsyncTask extends AsyncTask<Void, Void, String> {

        private MessageCameraUrls messageCameraUrls;
        /**
         * Captured at construction, so a later change to the current selected device does not
         * affect this task.
         */
        private final Device device;

        public FetchAndPlayLiveVideoAsyncTask(Device device) {
            this.device = device;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                SpannableString spanString = new SpannableString(getActivity().getString(R.string.please_wait));

                spanString.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                progressDialog.setMessage(spanString);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            if (isCancelled()) {
                dismissProgressDialog();
                return CANCELLED;
            }
            String selectedGatewayId = DLAppData.instance().getGatewayId();
            try {
                // URLs are requested only when there is no cached player or no cached URL for this
                // GUID; otherwise the cached URL is reused.
                if (DLAppData.instance().getCameraLiveFeedPlayerInstance() == null || DLAppData.instance().getCameraLiveFeedUrl(device.getDeviceGuid()) == null) {
                    //call to get liveUrl
                    String liveUrl = null;
                    String path = Utilities.getInstance().isCameraLiveFeedDirectURL(null) ? DIRECT : INDIRECT;
                    // high quality only for a direct path with a strong wifi signal
                    String qualityType = LOW;
                    // Example: a direct path with WiFi strength 4 gives HIGH and request flag 1;
                    // an indirect path with strength 5 gives LOW and flag 0.
                    if (DIRECT.equals(path) && Utilities.getInstance().getWifiStrength() > 3) {
                        qualityType = HIGH;
                    }
                    messageCameraUrls = DLAppData.instance().getRestManager().getCameraUrls(selectedGatewayId, device.getDeviceGuid(), RTSP, HIGH.equals(qualityType) ? 1 : 0);

                    if ((messageCameraUrls != null) && (SUCCESSFUL.equals(messageCameraUrls.status))) {
                        for (CameraURL url : messageCameraUrls.getContent()) {
                            // Takes the first entry whose format is exactly RTSP and whose quality
                            // and path match, ignoring case.
                            if (RTSP.equals(url.getStreamFormat()) && qualityType.equalsIgnoreCase(url.getQuality()) && path.equalsIgnoreCase(url.getPath())) {
                                liveUrl = url.getUrl();
                                break;
                            }
                        }
                        // Without a matching entry nothing is cached, so the check below fails and
                        // UNKNOWN_ERROR is returned.
                        if (liveUrl != null) {
                            CustomDLplayer cameraLiveFeedPlayerInstance = new CustomDLplayer(motionJpegLiveFeedView, getActivity());
                            DLAppData.instance().setCameraLiveFeedDLPlayerInstance(cameraLiveFeedPlayerInstance);
                            DLAppData.instance().setCameraLiveFeedUrl(device.getDeviceGuid(), liveUrl);
                        }
                    } else if (messageCameraUrls != null) {
                        // A non-success server status is returned as is, so onPostExecute can
                        // react to "403.400" or "403.500". A null response falls through to the
                        // check below.
                        return messageCameraUrls.status;
                    }
                }
                if (DLAppData.instance().getCameraLiveFeedPlayerInstance() != null && DLAppData.instance().getCameraLiveFeedUrl(device.getDeviceGuid()) != null) {
                    // The cached player is replaced by a new one bound to this view and activity,
                    // whether or not one was already cached.
                    DLAppData.instance().clearCameraLiveFeedDLPlayerInstance();

                    CustomDLplayer CustomDLplayerInstance = new CustomDLplayer(motionJpegLiveFeedView, getActivity());
                    DLAppData.instance().setCameraLiveFeedDLPlayerInstance(CustomDLplayerInstance);

                    return SUCCESSFUL;
                }
            } catch (RestServicesException ex) {
                // Both kinds of exception are only logged and end in UNKNOWN_ERROR.
                LLog.e(" RestServicesException ", ex);
            } catch (Exception ex) {
                LLog.e(" CameraLiveFeedException ", ex);
            }
            return UNKNOWN_ERROR;
        }

        @Override
        protected void onPostExecute(String result) {
            if (isCancelled()) {
                dismissProgressDialog();
                return;
            }
            if (SUCCESSFUL.equals(result)) {
                motionJpegLiveFeedView.setPlayer(DLAppData.instance().getCameraLiveFeedPlayerInstance());
                // The charge flag is true only when chargeTimeout is set and non-zero; for example
                // 0 gives false. The fragment is passed as the error listener.
                motionJpegLiveFeedView.setSource(device.getDeviceGuid(), DLAppData.instance().getCameraLiveFeedUrl(device.getDeviceGuid()), (DLAppData.instance().chargeTimeout == null || DLAppData.instance().chargeTimeout == 0) ? false : true, DLAppData.instance().chargeTimeout, BaseCameraLiveFeedFragment.this);
                motionJpegLiveFeedView.start(false);
                mCurrentSelectedVideoFeedState = LIVE_FEED_PLAYING_VIDEO;
            } else {
                dismissProgressDialog();
                // "403.400" and "403.500" open the PIN pad without the error flag; other failures
                // only close the progress dialog.
                if ("403.400".equals(result) || "403.500".equals(result)) {
                    displayPinPad(false);
                }
            }
        }
    }

    /**
     * PlayPrechargedLiveVideoAsyncTask class to restart the live video feed with the existing player
     * It is used when the e-service is connected and the charge timeout is not 0
     */
    protected class PlayPrechargedLiveVideoAsyncTask extends AsyncTask<Void, Void, String> {

        private MessageCameraUrls messageCameraUrls;
        /**
         * Captured at construction, for the GUID given to setSource.
         */
        private final Device device;

        public PlayPrechargedLiveVideoAsyncTask(Device device) {
            this.device = device;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                SpannableString spanString = new SpannableString(getActivity().getString(R.string.please_wait));

                spanString.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                progressDialog.setMessage(spanString);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            if (isCancelled()) {
                dismissProgressDialog();
                return CANCELLED;
            }
            // No network work here: the result is SUCCESSFUL unless the task was already
            // cancelled.
            return SUCCESSFUL;
        }

        @Override
        protected void onPostExecute(String result) {
            if (isCancelled()) {
                dismissProgressDialog();
                return;
            }
            if (SUCCESSFUL.equals(result)) {
                motionJpegLiveFeedView.setPlayer(DLAppData.instance().getCameraLiveFeedPlayerInstance());
                // No URL or charge values are passed; the player already held in DLAppData is
                // resumed with restart instead of start.
                motionJpegLiveFeedView.setSource(device.getDeviceGuid(), null, null, null, BaseCameraLiveFeedFragment.this);
                motionJpegLiveFeedView.restart(false);
                mCurrentSelectedVideoFeedState = LIVE_FEED_PLAYING_VIDEO;
            } else {
                dismissProgressDialog();
                if ("403.400".equals(result) || "403.500".equals(result)) {
                    displayPinPad(false);
                }
            }
        }
    }
}

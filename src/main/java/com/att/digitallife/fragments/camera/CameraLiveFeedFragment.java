/*
 * Shows a live feed from a camera or video doorbell inside a parent camera screen. It picks the
 * device and, from the device's status, shows either a stored snapshot or an offline, privacy,
 * low-bandwidth or no-video panel. From the snapshot state it runs one of two background tasks:
 * one reattaches a precharged stream, the other fetches RTSP URLs and hands a player to the
 * surface view. mCurrentSelectedVideoFeedState is the shared state read by every view update,
 * click handler, capture timer and full-screen launch, and the player callbacks move it between
 * snapshot, playing and error states, retrying a failed stream once. Leaving and returning is
 * coordinated through the app-wide jump value in DLAppData, and capture timers are handed to and
 * restored from the full-screen activity.
 */
package com.att.digitallife.fragments.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.AppUrl;
import com.att.app2.core.api.rest.data.Camera.CameraURL;
import com.att.app2.core.api.rest.data.Camera.SnapShot;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.DeviceController.MessageCameraUrls;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.BaseFragmentActivity;
import com.att.digitallife.activity.CameraFullScreenActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.dialogs.DigitalLifePinPadDialog;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.fragments.device.DeviceFragment;
import com.att.digitallife.interfaces.ICameraLiveFeedErrorListener;
import com.att.digitallife.interfaces.IPlayCameraLiveFeedOnReturnListener;
import com.att.digitallife.rtspview.CustomDLSurfaceView;
import com.att.digitallife.rtspview.CustomDLplayer;
import com.att.digitallife.utilities.CustomCountDownTimer;
import com.att.digitallife.utilities.DefaultFontIconTypefaceLinearLayout;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * The LiveFeed Fragment that plays the live video from cameras/door bells
 */

public class CameraLiveFeedFragment extends BaseNavigationFragment implements OnClickListener, ICameraLiveFeedErrorListener, IPlayCameraLiveFeedOnReturnListener {

    /**
     * Result code from sendSnapShotRequest meaning the capture request was accepted. It is also
     * reused as the zero start offset for a fresh capture timer and as the "no length chosen"
     * value in takeCameraSnapShot.
     */
    private static final int SUCCESS = 0;// $codepro.audit.disable
    /**
     * Status strings the background tasks return to onPostExecute. "0" matches a successful server
     * status. "-1" (task cancelled before any work) and "-10" (no response, an exception or no
     * usable URL) are local codes, so only the server's own 403.x strings open the PIN pad.
     */
    private static final String SUCCESSFUL = "0";// $codepro.audit.disable
    private static final String CANCELLED = "-1";// $codepro.audit.disable
    private static final String UNKNOWN_ERROR = "-10";// $codepro.audit.disable
    /**
     * Intent extra keys shared with the full-screen activity. The live feed state, the camera mode
     * and, during a capture, the timer's elapsed and total milliseconds go out in
     * launchFullScreenMode and come back in the result applied by the playback tasks.
     */
    public  static final String EXTRA_OPERATION_STATE = "ExtraState";
    public  static final String EXTRA_INITIAL_MILLIS = "ExtraInitialMillis";
    public  static final String EXTRA_FUTURE_MILLIS = "ExtraFutureMillis";
    public  static final String EXTRA_CAMERA_MODE = "ExtraCameraMode";
    private static final String CAPTURE_ATTRIBUTE_NAME = "capture";// $codepro.audit.disable
    private static final String CLIP_LENGTH = "clip-length";// $codepro.audit.disable
    /**
     * Capture timer lengths in milliseconds. A video clip runs 10 seconds unless the device's
     * clip-length attribute gives another whole number of seconds, and a still snapshot runs 3
     * seconds.
     */
    private static final int DEFAULT_VIDEO_SNAP_SHOT_TIME = 10000;// $codepro.audit.disable
    private static final int DEFAULT_CAMERA_SNAP_SHOT_TIME = 3000;// $codepro.audit.disable
    /**
     * Sentinel meaning no orientation reading has been stored yet. OrientationEventListener
     * reports 0 to 359 or -1, so -10 never collides with a real reading.
     */
    private static final int DEFAULT_INITIAL_ORIENTATION_VALUE = -10;// $codepro.audit.disable
    /**
     * Landscape readings lie around 270 degrees and reverse landscape around 90. A reading within
     * 15 degrees of either counts as a landscape pose, while the 90-degree buffer judges how far
     * the starting pose was from landscape.
     */
    private static final int ORIENTATION_LANDSCAPE_EVENT_VALUE = 270;// $codepro.audit.disable
    private static final int ORIENTATION_REVERSE_LANDSCAPE_EVENT_VALUE = 90;// $codepro.audit.disable
    private static final int ORIENTATION_BUFFER_VALUE = 15;// $codepro.audit.disable
    private static final int INITIAL_ORIENTATION_VALUE_BUFFER = 90;// $codepro.audit.disable
    /**
     * Request code checked in onActivityResult to pick out the full-screen activity's result.
     */
    private static final int FULLSCREEN_ACTIVITY_REQUEST_CODE = 0;// $codepro.audit.disable

    /**
     * Values of mCurrentSelectedVideoFeedState. 1 is the idle state from which playVideo may start
     * a stream, 2 means a stream is attached, and 3 and 4 mean a capture is running. 5 to 8 show a
     * status panel instead of video and never start a stream by themselves.
     */
    private static final int LIVE_FEED_DISPLAYING_SNAPSHOT = 1;// $codepro.audit.disable
    private static final int LIVE_FEED_PLAYING_VIDEO = 2;// $codepro.audit.disable
    private static final int LIVE_FEED_CAPTURING_VIDEO = 3;// $codepro.audit.disable
    private static final int LIVE_FEED_CAPTURING_SNAPSHOT = 4;// $codepro.audit.disable
    private static final int LIVE_FEED_OFFLINE_MODE = 5;// $codepro.audit.disable
    private static final int LIVE_FEED_PRIVACY_MODE = 6;// $codepro.audit.disable
    private static final int LIVE_FEED_LOW_BANDWIDTH = 7;// $codepro.audit.disable
    private static final int NO_VIDEO_AVAILABLE = 8;// $codepro.audit.disable

    /**
     * Values of mCurrentCameraMode, set by the two toggle buttons. They decide whether the capture
     * button asks for a still image or a video clip, and which label that button shows.
     */
    private static final int CAMERA_MODE = 1;// $codepro.audit.disable
    private static final int VIDEO_MODE = 2;// $codepro.audit.disable
    private static final int PROGRESS_MAX = 100;// $codepro.audit.disable
    private static final int MILLI_SECONDS_IN_SECOND = 1000;// $codepro.audit.disable

    /**
     * Quality, format and path values matched against each CameraURL returned by getCameraUrls.
     * NAME is the device attribute shown as the camera title.
     */
    private static final String LOW = "LOW";// $codepro.audit.disable
    private static final String HIGH = "HIGH";// $codepro.audit.disable
    private static final String RTSP = "rtsp";// $codepro.audit.disable
    private static final String INDIRECT = "Indirect";// $codepro.audit.disable
    private static final String DIRECT = "Direct";// $codepro.audit.disable
    private static final String NAME = "name";// $codepro.audit.disable

    /**
     * Device being shown. It may be set by setDevice, looked up from the "deviceId" argument in
     * onStart, or filled in by setDefaultDevice while still null.
     */
    protected Device device;
    private int mCurrentSelectedVideoFeedState;
    private int mCurrentCameraMode;
    private View rootView;
    private CustomDLSurfaceView mjpegView;
    private TextView tvCameraTitle;
    private TextView tvCameraStatusMessage;
    private DefaultFontIconTypefaceLinearLayout tvCameraStatusView;
    private DefaultFontIconTypefaceLinearLayout tvVideo;
    private DefaultFontIconTypefaceLinearLayout tvCamera;
    /**
     * Last pan/tilt control marked selected, so the next press can clear its highlight before
     * selecting the new one.
     */
    private View mCurrentSelectedPosition;
    private View rlCameraVideoLayout;
    private View rlCameraLayout;
    private TextView tvPositionOneView;
    private TextView tvPositionTwoView;
    private TextView tvPositionThreeView;
    private TextView tvPositionFourView;
    private TextView tvPositionDefaultView;
    private TextView tvLiveFeed;
    private Button buttonLearnHowToFix;
    private DefaultFontIconTypefaceLinearLayout tvPosition;
    private TextView ivPositionCaretLeft;
    private TextView ivPositionCaretUp;
    private TextView ivPositionCaretRight;
    private TextView ivPositionCaretDown;
    private ImageView ivLatestSnapshot;
    private ImageView ivCameraSnapshotView;
    private View vPositionsLayout;
    private View rlSnapshotLayout;
    private TextView tvSnapshot;
    private RelativeLayout rlCameraStatusLayout;
    private TextView tvTestMode;

    private ProgressBar videoProgressBar;
    /**
     * One progress dialog shared by the PIN task and both playback tasks. Each creates it only
     * when the field is null, so a PIN task's dialog stays up through the playback that follows.
     * Every dismissal path sets the field back to null.
     */
    private ProgressDialog progressDialog;
    /**
     * Running capture timer, or null when no capture is in progress. stopPlayBack and
     * onMjpegPlayerError cancel it and set it to null.
     */
    private CaptureCountDownTimer countDownTimer;

    /**
     * Result intent from the full-screen activity, held until the next playback task finishes.
     * That task uses it to restore the camera mode and any capture in progress, then clears it.
     */
    private Intent extrasFromFullScreen;

    /**
     * Device attributes that read "1" when the matching preset position is stored. The position
     * listener sends a preset command only for a preset whose attribute is "1".
     */
    private static final String PRESET_1_OID = "presets.0.0";
    private static final String PRESET_2_OID = "presets.1.0";
    private static final String PRESET_3_OID = "presets.2.0";
    private static final String PRESET_4_OID = "presets.3.0";

    private CustomDLplayer customDLplayer;

    private OrientationEventListener onOrientationEventListener;
    private DefaultFontIconTypefaceLinearLayout tvFullScreen;
    /**
     * Allows one automatic retry after a stream error. onCameraLiveFeedError clears it when it
     * retries, and onVideoPlaying sets it again once video actually plays.
     */
    private boolean bShouldRetryStream = true;

    /**
     * First orientation reading since the last reset, used to tell whether the phone started out
     * near landscape.
     */
    private int initialOrientationValue;
    /**
     * Armed once the phone has been in a pose from which turning to landscape should open full
     * screen. The next landscape reading while video plays launches full screen and disarms it.
     */
    private boolean allowOrientation;
    /**
     * Set in onStop and cleared in onPause, so it is true only while the fragment is coming back
     * from a stop. onResumeStartPlayBack then waits for the app-wide listener instead of playing
     * at once.
     */
    private boolean isFragmentResumedFromStoppedState = false;
    /**
     * Time the latest playback task began, used only in the log written when video starts playing.
     */
    private Long STARTED;
    /**
     * The three task fields let playVideo avoid starting a second task while one is pending or
     * running, and let stopPlayBack cancel whatever is still active.
     */
    private FetchAndPlayLiveVideoAsyncTask liveFeedAsyncTask = null;
    private PlayPrechargedLiveVideoAsyncTask prechargedFeedAsyncTask = null;
    private PinAuthenticationAsyncTask pinAuthenticationAsyncTask = null;
    /**
     * Blocks repeat launches of the full-screen activity until
     * initializeDefaultValuesForOrientation clears it in onStart.
     */
    private boolean isAlreadyFullScreenLaunched;
    /**
     * Set by playVideo. onVideoPlaying reports the time from this moment to the first played
     * frame.
     */
    private long cameraStartTime;

    /**
     * The arguments may carry "deviceId" and "SHOW_CAMERA", which onStart reads to choose the
     * device and whether to start playing.
     */
    public static CameraLiveFeedFragment newInstance(Bundle args) {
        CameraLiveFeedFragment fragment = new CameraLiveFeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.camera_live_feed_view, container, false);
        ForeSee.registerFragmentView(rootView);
        return rootView;
    }

    // Override this method only when you want to place all the code that you
    // expect should happen after all the views are created and the full
    // activity is created. do not use the Activity's onCreate in a Fragment
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initializeComponents needs the activity, because the positions layout and the
        // orientation listener are built from it, so it runs here rather than in onCreateView.
        initializeComponents();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If set to true, the Fragment's instance will not be destroyed when
        // the device configuration changes
        setRetainInstance(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        DLAppData.instance().refreshClock(false);
        // Re-enabled here because launchFullScreenMode disables the button while the full-screen
        // activity is open.
        tvFullScreen.setEnabled(true);
        // Resetting the orientation values also clears isAlreadyFullScreenLaunched, so full screen
        // can be opened again after returning.
        initializeDefaultValuesForOrientation();
        // A pending jump value means the fragment is coming back from full screen or from a paused
        // stream. onResume acts on it through onReturnFromFullScreen, so starting playback here as
        // well would start it twice.
        if (DLAppData.instance().getJumpFromCameraFullScreenTo() != -1) {
            return;
        }
        // Device is looked up by id in the device service map. A device of type "nestcam" gets no
        // playback started here; any other device, including a null lookup result, goes to
        // startPlayBack(Device).
        if (device == null && getArguments() != null && getArguments().containsKey("deviceId")) {
            String deviceId = (String) getArguments().get("deviceId");
            device = DLAppData.instance().getRestManager().getDeviceService()
                    .getDeviceMap().get(deviceId);
            if (device != null && "nestcam".equals(device.getDeviceType())) {
            } else {
                startPlayBack(device);
            }
        } else if (getArguments() != null && getArguments().containsKey("SHOW_CAMERA")) {
            if (device != null) {
                if ("nestcam".equals(device.getDeviceType())) {
                } else {
                    startPlayBack(device);
                }
            } else {
                startPlayBack((Boolean) getArguments().get("SHOW_CAMERA"));
            }
            getArguments().remove("SHOW_CAMERA");
        } else {
            startPlayBack(false);
        }
    }

    /**
     * Called from {@link #onResume()} refer for the flow changes.
     */
    private void onReturnFromFullScreen() {
        // Jump values: 1 resumes playback, 2 opens the device settings, 3 opens the photo archive,
        // 4 opens help, and -1 means nothing is pending. For 2 and 3 the shared player is closed
        // because the feed leaves this screen.
        int jumpToVal = DLAppData.instance().getJumpFromCameraFullScreenTo();
        switch (jumpToVal) {
            case 2:
                onCameraSettingsClick(true);
                DLAppData.instance().closeLiveFeedDLPlayerInstance();
                break;
            case 1:
                onResumeStartPlayBack();
                break;
            case 3:
                onArchiveClick();
                DLAppData.instance().closeLiveFeedDLPlayerInstance();
                break;
            case 4:
                onHelpClick();
                break;
            default:
                break;
        }
        // update cache: cleared once acted on. On dual pane 2 and 3 stay for
        // CameraFragment.onCameraListItemClick, which clears them when the reloaded list selects its camera.
        boolean clearedByList = (jumpToVal == 2 || jumpToVal == 3) && DigitalLifeApplication.getAppContext().getResources().getBoolean(R.bool.is_dual_pane);
        DLAppData.instance().setJumpFromCameraFullScreenTo(clearedByList ? jumpToVal : -1);
    }

    /**
     * Turns a rotation into landscape into a full-screen launch. The first reading is stored. If
     * the phone started more than 90 degrees from 270 and the current reading is more than 90
     * degrees from 90, or if the listener is already armed, a reading within 15 degrees of 270 or
     * 90 arms it, or launches full screen when it is already armed and video plays. Example: start
     * at 0, a reading of 265 arms it, then 268 launches in landscape.
     */
    private void onOrientationChangedListener(int orientation) {
        if (initialOrientationValue == DEFAULT_INITIAL_ORIENTATION_VALUE) {
            initialOrientationValue = orientation;
        }
        if (Math.abs(ORIENTATION_LANDSCAPE_EVENT_VALUE - initialOrientationValue) > INITIAL_ORIENTATION_VALUE_BUFFER && Math.abs(ORIENTATION_REVERSE_LANDSCAPE_EVENT_VALUE - orientation) > INITIAL_ORIENTATION_VALUE_BUFFER || allowOrientation) {
            if (Math.abs(ORIENTATION_LANDSCAPE_EVENT_VALUE - orientation) <= ORIENTATION_BUFFER_VALUE || Math.abs(ORIENTATION_REVERSE_LANDSCAPE_EVENT_VALUE - orientation) <= ORIENTATION_BUFFER_VALUE) {
                int orientationType;
                if (Math.abs(ORIENTATION_REVERSE_LANDSCAPE_EVENT_VALUE - orientation) <= ORIENTATION_BUFFER_VALUE) {
                    orientationType = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else {
                    orientationType = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
                if (allowOrientation && mjpegView != null && mjpegView.isPlaying()) {
                    if (getActivity() instanceof BaseFragmentActivity && ((BaseFragmentActivity) getActivity()).isTimeoutMessageVisible()) {
                        DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis();
                    }
                    launchFullScreenMode(orientationType);
                    // Disarmed right after launching so that further landscape readings do not
                    // launch again. The return keeps the flag from being re-armed just below.
                    allowOrientation = false;
                    return;
                }
                allowOrientation = true;
            }
        } else {
            // Outside the landscape window, a reading strictly between 0 and 45 degrees (near
            // portrait) arms the listener. A later turn to either landscape then opens full screen
            // even when the first test fails.
            if (orientation > 0 && orientation < 45) {
                allowOrientation = true;
            }
        }
    }

    /**
     * Called on every onStart, so each visit begins with no stored reading, the listener disarmed
     * and full screen allowed once.
     */
    private void initializeDefaultValuesForOrientation() {
        initialOrientationValue = DEFAULT_INITIAL_ORIENTATION_VALUE;
        allowOrientation = false;
        isAlreadyFullScreenLaunched = false;// prevents entering into full
                                            // screen more than once at a time.
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen stays on only while the fragment is resumed; onPause turns this off.
        rootView.setKeepScreenOn(true);
        if (DLAppData.instance().getJumpFromCameraFullScreenTo() != -1) {
            onReturnFromFullScreen();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isFragmentResumedFromStoppedState = true;
        if (onOrientationEventListener != null) {
            // The listener is turned off whenever the fragment stops. It is enabled again only
            // when a playback task attaches a stream.
            onOrientationEventListener.disable();
        }
    }

    /**
     * Highlights the chosen mode button. The capture label is refreshed only in the plain playing
     * state, so switching modes during a capture keeps the "recording" label set by
     * initVideoCaptureMode. The label reads mCurrentCameraMode, which setCameraLiveFeedMode
     * updates before calling here.
     */
    private void toggleCameraOptions(int selectedCameraMode) {
        if (selectedCameraMode == VIDEO_MODE) {
            tvVideo.setSelected(true);
            rlCameraVideoLayout.setBackgroundResource(R.drawable.camera_mode_toggle_selection);
            tvCamera.setSelected(false);
            rlCameraLayout.setBackground(null);
            if (mCurrentSelectedVideoFeedState == LIVE_FEED_PLAYING_VIDEO) {
                updateSnapshotText();
            }
        } else if (selectedCameraMode == CAMERA_MODE) {
            rlCameraLayout.setBackgroundResource(R.drawable.camera_mode_toggle_selection);
            tvCamera.setSelected(true);
            tvVideo.setSelected(false);
            rlCameraVideoLayout.setBackground(null);
            if (mCurrentSelectedVideoFeedState == LIVE_FEED_PLAYING_VIDEO) {
                updateSnapshotText();
            }
        }
    }

    private void updateSnapshotText() {
        tvSnapshot.setText(mCurrentCameraMode == VIDEO_MODE ? R.string.camera_capture_video : R.string.camera_snapshot);
        // The content description is the label text with the "button" string appended, for screen
        // readers.
        tvSnapshot.setContentDescription(tvSnapshot.getText() + getString(R.string.button));
    }

    @Override
    public void onPause() {
        super.onPause();
        rootView.setKeepScreenOn(false);
        // The app-wide listener is dropped on pause so a later playCameraLiveFeed callback cannot
        // restart video on a fragment that is no longer resumed.
        DLAppData.instance().setPlayCameraLiveFeedOnReturnListener(null);
        isFragmentResumedFromStoppedState = false;

        // A playing stream is recorded as pending jump value 1. After returning, onStart skips its
        // own start-up and onResume resumes playback through onReturnFromFullScreen.
        if (mjpegView != null && mjpegView.isPlaying()) {
            DLAppData.instance().setJumpFromCameraFullScreenTo(1);
        }
        // Every pause stops playback and cancels the tasks, the dialog and the capture timer.
        stopPlayBack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mjpegView != null) {
            // Releases the surface view's resources and the shared player instance when the view
            // goes away.
            mjpegView.clearResources();
            DLAppData.instance().closeLiveFeedDLPlayerInstance();
        }
    }

    /**
     * Handles jump value 1. After a stop, playback waits for DLAppData to call playCameraLiveFeed
     * through the listener registered here. After a pause without a stop, playback restarts at
     * once.
     */
    private void onResumeStartPlayBack() {
        updateLiveFeedStatus();
        if (isFragmentResumedFromStoppedState) {
            // playback is started later through the listener callback
            DLAppData.instance().setPlayCameraLiveFeedOnReturnListener(this);
        } else {
            playVideo();
        }
    }

    /**
     * Switches to the given device, closing any shared player first so the previous stream does
     * not carry over. It then refreshes the status panel and starts playback if that status allows
     * it.
     */
    protected void startPlayBack(Device _device) {
        device = _device;
        DLAppData.instance().closeLiveFeedDLPlayerInstance();
        updateLiveFeedStatus();
        playVideo();
    }

    private void playVideo() {
        // Start time for the stream-time report sent by onVideoPlaying.
        cameraStartTime = System.currentTimeMillis();
        if (mjpegView.isPlaying()) {
            stopPlayBack();
        }
        // Only the snapshot state starts a stream. The offline, privacy, low-bandwidth and
        // no-video states leave the status panel up, and a playing or capturing state starts
        // nothing further.
        if (mCurrentSelectedVideoFeedState == LIVE_FEED_DISPLAYING_SNAPSHOT) {
            // Precharged path: with a device, an e-service connection and a non-zero
            // chargeTimeout, the already prepared stream is reattached without asking for URLs;
            // otherwise URLs are fetched. stopPlayBack uses the same test to choose pause over
            // stop.
            if (device != null && DLAppData.instance().getEServiceConnectedState() && DLAppData.instance().chargeTimeout != null && DLAppData.instance().chargeTimeout != 0) {
                // A new task is created only when none exists or the last one has finished, so
                // repeated calls while a task is pending or running start nothing extra.
                if (prechargedFeedAsyncTask == null || (prechargedFeedAsyncTask.getStatus() != Status.PENDING && prechargedFeedAsyncTask.getStatus() != Status.RUNNING)) {
                    prechargedFeedAsyncTask = new PlayPrechargedLiveVideoAsyncTask(device);
                    prechargedFeedAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                if (liveFeedAsyncTask == null || (liveFeedAsyncTask.getStatus() != Status.PENDING && liveFeedAsyncTask.getStatus() != Status.RUNNING)) {
                    liveFeedAsyncTask = new FetchAndPlayLiveVideoAsyncTask(device);
                    liveFeedAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * Shows the views that match the current state. The snapshot state shows the last stored
     * snapshot with the live label disabled, and playing shows the surface view. The capture
     * snapshot state leaves everything as it is. Offline, privacy, low bandwidth and no-video each
     * show the status panel with their own title, message and fix button.
     */
    private void updateLiveFeedViews() {
        switch (mCurrentSelectedVideoFeedState) {
            case LIVE_FEED_DISPLAYING_SNAPSHOT:
                mjpegView.setVisibility(View.GONE);
                ivLatestSnapshot.setVisibility(View.VISIBLE);
                ivCameraSnapshotView.setVisibility(View.VISIBLE);
                rlCameraStatusLayout.setVisibility(View.VISIBLE);
                tvCameraStatusView.setVisibility(View.GONE);
                tvCameraStatusMessage.setVisibility(View.GONE);
                buttonLearnHowToFix.setVisibility(View.GONE);
                tvLiveFeed.setEnabled(false);
                break;
            case LIVE_FEED_PLAYING_VIDEO:
                mjpegView.setVisibility(View.VISIBLE);
                ivLatestSnapshot.setVisibility(View.VISIBLE);
                ivCameraSnapshotView.setVisibility(View.GONE);
                rlCameraStatusLayout.setVisibility(View.GONE);
                tvLiveFeed.setEnabled(true);
                break;
            case LIVE_FEED_CAPTURING_SNAPSHOT:
                // No change in the views
                break;
            case LIVE_FEED_OFFLINE_MODE:
                mjpegView.setVisibility(View.GONE);
                ivLatestSnapshot.setVisibility(View.GONE);
                ivCameraSnapshotView.setVisibility(View.GONE);
                rlCameraStatusLayout.setVisibility(View.VISIBLE);
                tvCameraStatusView.setVisibility(View.VISIBLE);
                tvCameraStatusMessage.setVisibility(View.VISIBLE);
                buttonLearnHowToFix.setVisibility(View.VISIBLE);
                tvCameraStatusView.setText(R.string.cameraOfflineTitle);
                // The offline message inserts the device's name attribute into the format string.
                tvCameraStatusMessage.setText(String.format(getString(R.string.cameraOfflineMessage), device.getAttributeValue(NAME)));
                tvLiveFeed.setEnabled(false);
                break;
            case LIVE_FEED_PRIVACY_MODE:
                mjpegView.setVisibility(View.GONE);
                ivLatestSnapshot.setVisibility(View.GONE);
                ivCameraSnapshotView.setVisibility(View.GONE);
                rlCameraStatusLayout.setVisibility(View.VISIBLE);
                tvCameraStatusView.setVisibility(View.VISIBLE);
                tvCameraStatusMessage.setVisibility(View.VISIBLE);
                buttonLearnHowToFix.setVisibility(View.GONE);
                tvCameraStatusView.setText(R.string.cameraPrivacy);
                tvCameraStatusMessage.setText(R.string.dialogInfoPrivacyOn);
                tvLiveFeed.setEnabled(false);
                break;
            case LIVE_FEED_LOW_BANDWIDTH:
                mjpegView.setVisibility(View.GONE);
                ivLatestSnapshot.setVisibility(View.GONE);
                ivCameraSnapshotView.setVisibility(View.GONE);
                rlCameraStatusLayout.setVisibility(View.VISIBLE);
                tvCameraStatusView.setVisibility(View.VISIBLE);
                tvCameraStatusMessage.setVisibility(View.GONE);
                buttonLearnHowToFix.setVisibility(View.VISIBLE);
                buttonLearnHowToFix.setText(R.string.btn_fix);
                tvCameraStatusView.setText(R.string.cameraLowBandWidthDescription);
                tvLiveFeed.setEnabled(false);
                break;
            case NO_VIDEO_AVAILABLE:
                mjpegView.setVisibility(View.GONE);
                ivLatestSnapshot.setVisibility(View.GONE);
                ivCameraSnapshotView.setVisibility(View.GONE);
                rlCameraStatusLayout.setVisibility(View.VISIBLE);
                tvCameraStatusView.setVisibility(View.VISIBLE);
                tvCameraStatusMessage.setVisibility(View.VISIBLE);
                buttonLearnHowToFix.setVisibility(View.GONE);
                tvCameraStatusView.setText(R.string.cameraVideoStreamError);
                tvCameraStatusMessage.setText(R.string.cameraVideoStreamErrorMessage);
                tvLiveFeed.setEnabled(false);
                break;
            default:
                break;
        }
        // In the snapshot state, the stored snapshot for this device, keyed by device GUID, is
        // Base64-decoded into a bitmap and placed in both image views.
        if (mCurrentSelectedVideoFeedState == LIVE_FEED_DISPLAYING_SNAPSHOT) {
            HashMap<String, SnapShot> snapshotMap = DLAppData.instance().getSnapshotsMap();
            if (snapshotMap != null && snapshotMap.containsKey(device.getDeviceGuid())) {
                SnapShot snapShot = snapshotMap.get(device.getDeviceGuid());
                String encodedImage = snapShot.getEncodedImage();
                byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
                // If decoding runs out of memory, a garbage collection is requested and the decode
                // is tried once more. When the second try also fails the bitmap stays null, which
                // clears both image views.
                Bitmap decodedByte = null;
                try {
                    decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                } catch (OutOfMemoryError e) {
                    System.gc();
                }

                if (decodedByte == null) {
                    try {
                        decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    } catch (OutOfMemoryError e) {
                    }
                }

                ivCameraSnapshotView.setImageBitmap(decodedByte);
                ivLatestSnapshot.setImageBitmap(decodedByte);
                ivCameraSnapshotView.setVisibility(View.VISIBLE);
                ivLatestSnapshot.setVisibility(View.VISIBLE);
                mjpegView.setVisibility(View.GONE);
                rlCameraStatusLayout.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Refreshes the status panel for the current device and starts playback only when show_camera
     * is true.
     */
    public void startPlayBack(boolean show_camera) {
        updateLiveFeedStatus();
        if (show_camera) {
            startPlayBack(device);
        }
    }

    /**
     * Resets the controls and picks the state by precedence: offline first, then privacy mode,
     * then low bandwidth, else the snapshot state from which playVideo can start. With no device
     * set, the first camera is chosen, or failing that the first video doorbell.
     */
    private void updateLiveFeedStatus() {
        if (device == null) {
            setDefaultDevice();
        }
        if (vPositionsLayout != null) {
            vPositionsLayout.setVisibility(View.GONE);
        }
        if (tvPosition != null) {
            tvPosition.setSelected(false);
        }
        tvTestMode.setVisibility(DLAppData.instance().isDeviceInTestMode(device) ? View.VISIBLE : View.GONE);
        videoProgressBar.setVisibility(View.GONE);
        // The progress bar is hidden and set full, so a capture cut short here leaves no partial
        // bar.
        videoProgressBar.setProgress(PROGRESS_MAX);
        updateSnapshotText();
        rlSnapshotLayout.setBackgroundResource(R.drawable.camera_capture_background);
        if (Utilities.getInstance().isSelectedCameraOffline(device)) {
            mCurrentSelectedVideoFeedState = LIVE_FEED_OFFLINE_MODE;
        } else if (Utilities.getInstance().isSelectedCameraInPrivacyMode(device)) {
            mCurrentSelectedVideoFeedState = LIVE_FEED_PRIVACY_MODE;
        } else if (Utilities.getInstance().isDeviceLowBandwidth()) {
            mCurrentSelectedVideoFeedState = LIVE_FEED_LOW_BANDWIDTH;
        } else {
            mCurrentSelectedVideoFeedState = LIVE_FEED_DISPLAYING_SNAPSHOT;
        }

        updateLiveFeedViews();
        tvCameraTitle.setText(device.getAttributeValue(NAME));
        tvPosition.setEnabled(Utilities.getInstance().isPanTiltCamera(device));
    }

    public void stopPlayBack() {
        // stop the mjpeg player
        if (mjpegView != null && mjpegView.isPlaying()) {
                // Precharged streams are paused rather than stopped, using the same test playVideo
                // uses to pick the precharged task.
                if (device != null && DLAppData.instance().getEServiceConnectedState() && DLAppData.instance().chargeTimeout != null && DLAppData.instance().chargeTimeout != 0) {
                    mjpegView.pausePlayback();
                } else {
                    mjpegView.stopPlayback();
                }
            if (getActivity() instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) getActivity()).toForeSeeOrNotToForesee();
            }
        }
        if (onOrientationEventListener != null) {
            onOrientationEventListener.disable();
        }
        // cancel the live feed task if present
        if (liveFeedAsyncTask != null && liveFeedAsyncTask.getStatus() != Status.FINISHED) {
            // cancel(true) may also interrupt the thread running doInBackground.
            liveFeedAsyncTask.cancel(true);
        }
        // cancel the precharged feed task if present
        if (prechargedFeedAsyncTask != null && prechargedFeedAsyncTask.getStatus() != Status.FINISHED) {
            prechargedFeedAsyncTask.cancel(true);
        }

        // cancel and set it to null the progress dialog if present
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // cancel the Pin authentication task if present
        if (pinAuthenticationAsyncTask != null && pinAuthenticationAsyncTask.getStatus() != Status.FINISHED) {
            pinAuthenticationAsyncTask.cancel(true);
        }
        // cancel and set it to null the countDown timer if present
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        // All clicks share one handler and are dispatched by view id. The full-screen button
        // passes orientation 0 rather than a landscape value.
        if (v.getId() == R.id.tvFullScreen) {
            launchFullScreenMode(0);
        } else if (v.getId() == R.id.tvVideo) {
            setCameraLiveFeedMode(VIDEO_MODE);
        } else if (v.getId() == R.id.tvCamera) {
            setCameraLiveFeedMode(CAMERA_MODE);
        } else if (v.getId() == R.id.rlCameraLiveFeedSnapshotLayout) {
            // Capture starts only from the plain playing state, so a tap while a capture runs,
            // when the state holds a capturing value, is ignored until the timer finishes.
            if (mCurrentSelectedVideoFeedState == LIVE_FEED_PLAYING_VIDEO) {
                takeCameraSnapShot(mCurrentCameraMode);
            }
        } else if (v.getId() == R.id.tvPositions) {
            onPositionClick();
        } else if (v.getId() == R.id.tvCameraSettings) {
            // Settings and archive leave the live feed, so playback is stopped and the shared
            // player closed before navigating.
            stopPlayBack();
            DLAppData.instance().closeLiveFeedDLPlayerInstance();
            onCameraSettingsClick(false);
        } else if (v.getId() == R.id.tvArchive) {
            stopPlayBack();
            DLAppData.instance().closeLiveFeedDLPlayerInstance();
            onArchiveClick();
            // A report event is sent for the archive tap.
            new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "camera-page-archive");
        } else if (v.getId() == R.id.ivHelpIcon) {
            onHelpClick();
        } else if (v.getId() == R.id.buttonLearnHowToFix) {
            onSolutionCenterLinkClick();
        }
    }

    /**
     * use Android&Android Native Solution Center Web Portal
     */
    private void onHelpClick() {
        //stop player.
        stopPlayBack();
        // On single-pane layouts the camera list is shown before help opens.
        if (!DigitalLifeApplication.getAppContext().getResources().getBoolean(R.bool.is_dual_pane))
        {
            displayCameraListFragment(false);
        }
        // The support link opens through a web token task only when the first gateway's help
        // capability reads "true" and the app is not in international mode; otherwise nothing
        // opens.
        String completeSupportLink = Utilities.getInstance().getCompleteSupportUrl(device.getSupportUrl());
            if (completeSupportLink != null) {
                    Gateway gateWay = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
                    String helpExternalToNative = gateWay.getCapabilities().getHelpExternalToNative();
                    if ("true".equals(helpExternalToNative) && !DLAppData.instance().isInternational()) {
                        GetATSWebTokenTask getATSWebTokenTask = new GetATSWebTokenTask(getActivity(), completeSupportLink);
                        getATSWebTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
            }
        DLAppData.instance().closeLiveFeedDLPlayerInstance();
        // Help clears any pending jump, so returning to this screen does not replay an earlier
        // action.
        DLAppData.instance().setJumpFromCameraFullScreenTo(-1);
    }

    /**
     * The method which gets invoked by LEARN HOW TO FIX Button
     */
    private void onSolutionCenterLinkClick() {
     String helpExternalToNative = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0).getCapabilities().getHelpExternalToNative();
                    if ("true".equals(helpExternalToNative) && !DLAppData.instance().isInternational()) {
                        // Opens the device's support URL with "DEVICE_EDUCATION" replaced by
                        // "OFFLINE", under the same gateway capability and international checks as
                        // help.
                        GetATSWebTokenTask getATSWebTokenTask = new GetATSWebTokenTask(getActivity(), device.getSupportUrl().replace("DEVICE_EDUCATION", "OFFLINE"));
                        getATSWebTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
    }

    /**
     * Opens device settings only when this fragment sits in a CameraFragment that itself sits in a
     * DeviceFragment. On single pane the camera list is shown first, with addToStack passed
     * through.
     */
    private void onCameraSettingsClick(boolean addToStack) {
        if (getParentFragment() instanceof CameraFragment) {
            if (getParentFragment().getParentFragment() instanceof DeviceFragment) {
                if (!DigitalLifeApplication.getAppContext().getResources().getBoolean(R.bool.is_dual_pane))
                {
                    displayCameraListFragment(addToStack);
                }
                ((DeviceFragment) getParentFragment().getParentFragment()).jumpToDeviceSettings(device);
            }
        }
    }

    private void onPositionClick() {
        // The pan/tilt controls open only in the plain playing state while the surface view
        // reports video, and each press toggles the positions layout.
        if (mCurrentSelectedVideoFeedState != LIVE_FEED_PLAYING_VIDEO) {
            return;
        }
        if (mjpegView.isVideoPlaying()) {
            tvPosition.setSelected(!tvPosition.isSelected());
            if (vPositionsLayout != null) {
                vPositionsLayout.setVisibility(tvPosition.isSelected() ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void onArchiveClick() {
        if (device == null) {
            // TODO: show error message
            return;
        }
        if (getParentFragment() instanceof CameraFragment) {
            CameraFragment parentFragment = (CameraFragment) getParentFragment();
            Bundle args = new Bundle();
            args.putString("deviceId", device.getDeviceGuid());
            args.putString("deviceName", device.getAttributeValue(NAME));
            parentFragment.displayPhotoGallery(args);
        }
    }

    /**
     * Opens the full-screen activity only while video plays or a capture runs, and only once until
     * onStart resets the guard. It sets the shared selected device and puts the state, mode and
     * requested orientation in the intent. During a capture it adds the clip length and the
     * elapsed time plus one second: a 10000 ms clip with 6000 ms left sends 10000 and 5000.
     */
    @SuppressWarnings("ResourceType")
    private void launchFullScreenMode(int orientation) {
        if (isAlreadyFullScreenLaunched)// prevents entering into full screen
                                        // more than once at a time.
            return;
        if (mCurrentSelectedVideoFeedState == LIVE_FEED_PLAYING_VIDEO || mCurrentSelectedVideoFeedState == LIVE_FEED_CAPTURING_VIDEO || mCurrentSelectedVideoFeedState == LIVE_FEED_CAPTURING_SNAPSHOT) {
            isAlreadyFullScreenLaunched = true;
            tvFullScreen.setEnabled(false);
            // change for rotate
            DLAppData.instance().setCurrentLiveCameraSelectedDevice(device);
            Intent fullScreenIntent = new Intent(getActivity(), CameraFullScreenActivity.class);
            fullScreenIntent.putExtra("OrientationType", orientation);
            fullScreenIntent.putExtra(EXTRA_OPERATION_STATE, mCurrentSelectedVideoFeedState);
            fullScreenIntent.putExtra(EXTRA_CAMERA_MODE, mCurrentCameraMode);
            if (mCurrentSelectedVideoFeedState == LIVE_FEED_CAPTURING_VIDEO || mCurrentSelectedVideoFeedState == LIVE_FEED_CAPTURING_SNAPSHOT) {
                fullScreenIntent.putExtra(EXTRA_FUTURE_MILLIS, countDownTimer.getClipLengthTime());
                fullScreenIntent.putExtra(EXTRA_INITIAL_MILLIS, countDownTimer.getClipLengthTime() - countDownTimer.getTimeLeft() + MILLI_SECONDS_IN_SECOND);
            }
            getActivity().startActivityForResult(fullScreenIntent, FULLSCREEN_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * Sends the capture request first, and only when it is accepted changes the state and starts
     * the timer. A refused request shows a short error toast and leaves the state as playing.
     */
    private void takeCameraSnapShot(int selectedMode) {// $codepro.audit.disable emptyCatchClause
        int errCode = sendSnapShotRequest(selectedMode);
        String clipLength = device.getAttributeValue(CLIP_LENGTH);
        int timerTick = SUCCESS;
        if (errCode == SUCCESS) {
            // TODO: disable all of the views except cancel button/icon/text.
            if (selectedMode == VIDEO_MODE) {
                timerTick = DEFAULT_VIDEO_SNAP_SHOT_TIME;
                try {
                    // The clip-length attribute is in whole seconds, so "15" gives 15000 ms. A
                    // missing or non-numeric value makes parseInt throw, which keeps the 10000 ms
                    // default.
                    int value = Integer.parseInt(clipLength);
                    timerTick = value * MILLI_SECONDS_IN_SECOND;
                } catch (NumberFormatException e) {// $codepro.audit.disable emptyCatchClause
                }
                initVideoCaptureMode();
            } else if (selectedMode == CAMERA_MODE) {
                timerTick = DEFAULT_CAMERA_SNAP_SHOT_TIME;
                initSnapshotCaptureMode();
            }
            // A length of 0 is replaced with 1 ms because the timer divides by the clip length to
            // scale its progress.
            startCaptureCountDownTimer(SUCCESS, timerTick == SUCCESS ? 1 : timerTick);
        } else {
            Toast.makeText(getActivity(), R.string.camera_snapshot_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks a video capture: the button gets the recording background and label, and the state
     * becomes capturing video, which blocks further capture taps.
     */
    private void initVideoCaptureMode() {
        rlSnapshotLayout.setBackgroundResource(R.drawable.camera_capture_video_background);
        tvSnapshot.setText(R.string.camera_recording);
        mCurrentSelectedVideoFeedState = LIVE_FEED_CAPTURING_VIDEO;
    }

    /**
     * Marks a still capture; the label is left as it was.
     */
    private void initSnapshotCaptureMode() {
        mCurrentSelectedVideoFeedState = LIVE_FEED_CAPTURING_SNAPSHOT;
        rlSnapshotLayout.setBackgroundResource(R.drawable.camera_capture_snapshot_background);
    }

    /**
     * startTime is the part of the clip already elapsed. A fresh capture passes 0, and a capture
     * resumed from full screen passes the elapsed milliseconds. The timer ticks every second.
     */
    private void startCaptureCountDownTimer(long startTime, long timerTick) {
        videoProgressBar.setVisibility(View.VISIBLE);
        countDownTimer = new CaptureCountDownTimer(startTime, timerTick, MILLI_SECONDS_IN_SECOND);
        countDownTimer.start();
    }

    /**
     * Asks the device to capture through its "capture" attribute, with "image" in camera mode and
     * "video" otherwise. It returns the controller's result code, where 0 means success.
     */
    private int sendSnapShotRequest(int selectedMode) {
        String value = selectedMode == CAMERA_MODE ? "image" : "video";
        DeviceChangeRequest changeRequest = new DeviceChangeRequest(device.getDeviceGuid(), CAPTURE_ATTRIBUTE_NAME, value, null);
        return DLAppData.instance().getDeviceDataController().requestChange(changeRequest, DLAppData.instance().getDeviceChangeRequestTimeout(), true);
    }

    /**
     * Counts down the part of a capture still to run and drives the progress bar. It keeps the
     * full clip length and the last time left so that launchFullScreenMode can pass both on.
     */
    class CaptureCountDownTimer extends CustomCountDownTimer {
        long timeLeft;
        long initialProgressMillis;
        long clipLengthTime;
        long countDownInterval;
        long startCountDownTimestamp;
        float progressUnitValue;

        public CaptureCountDownTimer(long millisInFuture, long clipLengthTime, long interval) {
            // Runs only for the remaining time: a 10000 ms clip resumed with 5000 ms elapsed
            // counts down 5000 ms.
            super(clipLengthTime - millisInFuture, interval);
            this.initialProgressMillis = millisInFuture;
            this.clipLengthTime = clipLengthTime;
            this.countDownInterval = interval;
            startCountDownTimestamp = SystemClock.elapsedRealtime();
            // Progress per elapsed second in progress-bar units: 100000 divided by a 10000 ms clip
            // gives 10, so ten seconds fill the bar's 100.
            progressUnitValue = (100000.0f)/clipLengthTime;
        }

        @Override
        public void onTick(long timeLeft) {
            this.timeLeft = timeLeft;
            // Elapsed whole seconds, computed by integer division before the float conversion.
            // With a 10000 ms clip and 9000 ms left this is 1, and progress becomes 10 × 2 = 20,
            // one step ahead of the elapsed time.
            float elapsedSeconds = (clipLengthTime - (int) timeLeft)/MILLI_SECONDS_IN_SECOND;
            float progress = progressUnitValue*(elapsedSeconds+1);
            videoProgressBar.setProgress((int) (progress));
        }

        @Override
        public void onFinish() {
            rlSnapshotLayout.setBackgroundResource(R.drawable.camera_capture_background);
            updateSnapshotText();
            mCurrentSelectedVideoFeedState = LIVE_FEED_PLAYING_VIDEO;
            videoProgressBar.setVisibility(View.GONE);
        }

        public long getClipLengthTime() {
            return clipLengthTime;
        }

        /**
         * Zero until the first tick.
         */
        public long getTimeLeft() {
            return timeLeft;
        }
    }

    /**
     * Sends a pan/tilt command for the pressed control. The arrows send "up", "down", "left" or
     * "right", and the default view sends "preset4". Preset views one to four send "preset0" to
     * "preset3", but only when their preset attribute reads "1". For an unset preset or an unknown
     * view, the direction stays null, the previous selection is restored and no toast shows; the
     * request is still passed on.
     */
    private final OnClickListener onPositionLayoutClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mCurrentSelectedPosition != null) {
                mCurrentSelectedPosition.setSelected(false);
            }
            String direction = null;
            int messageResId = R.string.camera_position_changed;
            if (v.getId() == R.id.ivPositionCaretUp) {
                mCurrentSelectedPosition = ivPositionCaretUp;
                direction = "up";
                messageResId = R.string.camera_moved_up;
            } else if (v.getId() == R.id.ivPositionCaretDown) {
                mCurrentSelectedPosition = ivPositionCaretDown;
                direction = "down";
                messageResId = R.string.camera_moved_down;
            } else if (v.getId() == R.id.ivPositionCaretLeft) {
                mCurrentSelectedPosition = ivPositionCaretLeft;
                direction = "left";
                messageResId = R.string.camera_moved_left;
            } else if (v.getId() == R.id.ivPositionCaretRight) {
                mCurrentSelectedPosition = ivPositionCaretRight;
                direction = "right";
                messageResId = R.string.camera_moved_right;
            } else if (v.getId() == R.id.tvPositionDefaultView) {
                mCurrentSelectedPosition = tvPositionDefaultView;
                direction = "preset4";
            } else if (v.getId() == R.id.tvPositionOneView) {
                if ("1".equals(device.getAttributeValue(PRESET_1_OID))) {
                    mCurrentSelectedPosition = tvPositionOneView;
                    direction = "preset0";
                } else {
                    // -1 marks that no toast should be shown.
                    messageResId = -1;
                }
            } else if (v.getId() == R.id.tvPositionTwoView) {
                if ("1".equals(device.getAttributeValue(PRESET_2_OID))) {
                    mCurrentSelectedPosition = tvPositionTwoView;
                    direction = "preset1";
                } else {
                    messageResId = -1;
                }
            } else if (v.getId() == R.id.tvPositionThreeView) {
                if ("1".equals(device.getAttributeValue(PRESET_3_OID))) {
                    mCurrentSelectedPosition = tvPositionThreeView;
                    direction = "preset2";
                } else {
                    messageResId = -1;
                }
            } else if (v.getId() == R.id.tvPositionFourView) {
                if ("1".equals(device.getAttributeValue(PRESET_4_OID))) {
                    mCurrentSelectedPosition = tvPositionFourView;
                    direction = "preset3";
                } else {
                    messageResId = -1;
                }
            } else {
                messageResId = -1;
            }
            if (mCurrentSelectedPosition != null) {
                mCurrentSelectedPosition.setSelected(true);
            }
            sendPositionChangeRequest(direction);
            if (messageResId != -1) {
                Toast.makeText(getActivity(), messageResId, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void sendPositionChangeRequest(String direction) {
        // Sends the "pantilt" attribute change with the direction as its value; the returned
        // result is not read here.
        DeviceChangeRequest changeRequest = new DeviceChangeRequest(device.getDeviceGuid(), "pantilt", direction, null);
        DLAppData.instance().getDeviceDataController().requestChange(changeRequest);
    }

    /**
     * Stores the mode before updating the toggle, since toggleCameraOptions reads
     * mCurrentCameraMode when it relabels.
     */
    private void setCameraLiveFeedMode(int mode) {
        mCurrentCameraMode = mode;
        toggleCameraOptions(mode);
    }

    @Override
    public void onCameraLiveFeedError(boolean exceptionFired) {
        LLog.d("time Play", "P"+exceptionFired );
        // Returns when detached, since posting to the UI thread needs the activity.
        if (getActivity() == null) {
            return;
        }
        dismissProgressDialog();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopPlayBack();
                DLAppData.instance().setCameraLiveFeedUrl(device.getDeviceGuid(), null);
                if (bShouldRetryStream) {
                    bShouldRetryStream = false;
                    mCurrentSelectedVideoFeedState = LIVE_FEED_DISPLAYING_SNAPSHOT;
                    playVideo();
                } else {
                    mCurrentSelectedVideoFeedState = NO_VIDEO_AVAILABLE;
                    try {
                        updateLiveFeedViews();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    @Override
    public void onCameraLiveFeedRestartError(boolean exceptionFired) {
        if (getActivity() == null) {
            return;
        }
        LLog.d("time Play", "P" + exceptionFired);
        if (device != null) {
            if (prechargedFeedAsyncTask == null || prechargedFeedAsyncTask.getStatus() == Status.FINISHED) {
                LLog.d("time Play", "adf" + exceptionFired);
                liveFeedAsyncTask = new FetchAndPlayLiveVideoAsyncTask(device);
                liveFeedAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    @Override
    public void onMjpegPlayerError() {
        LLog.d("time Play", "P full" );
        if (getActivity() == null) {
            return;
        }
        dismissProgressDialog();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mjpegView != null && mjpegView.isPlaying()) {
                    mjpegView.stopPlayback();
                }
                if (onOrientationEventListener != null) {
                    onOrientationEventListener.disable();
                }
                // cancel the live feed task if present
                if (liveFeedAsyncTask != null && liveFeedAsyncTask.getStatus() != Status.FINISHED) {
                    liveFeedAsyncTask.cancel(true);
                }
                // cancel the precharged feed task if present
                if (prechargedFeedAsyncTask != null && prechargedFeedAsyncTask.getStatus() != Status.FINISHED) {
                    prechargedFeedAsyncTask.cancel(true);
                }

                // cancel and set it to null the progress dialog if present
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // cancel the Pin authentication task if present
                if (pinAuthenticationAsyncTask != null && pinAuthenticationAsyncTask.getStatus() != Status.FINISHED) {
                    pinAuthenticationAsyncTask.cancel(true);
                }
                // cancel and set it to null the countDown timer if present
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                if (mCurrentSelectedVideoFeedState == LIVE_FEED_DISPLAYING_SNAPSHOT) {
                    playVideo();
                }
            }
        });
    }

    @Override
    public void onVideoPlaying() {
        // Counts as playing only once the surface view reports video. Then the retry allowance is
        // restored, the placeholder snapshot is hidden and the dialog closed. Four report events
        // record the start time, the first-frame time, their difference, and the URL with the
        // precharged flag.
        if (mjpegView.isVideoPlaying()) {
            bShouldRetryStream = true;
            LLog.d("time Play", ""+(System.currentTimeMillis()-STARTED));
            ivLatestSnapshot.setVisibility(View.GONE);
            dismissProgressDialog();
            Long beginStreamTIme=System.currentTimeMillis();
            AppReportingAsyncTask appReportAsync = new AppReportingAsyncTask();
            appReportAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "start-stream-camera-page "+cameraStartTime);
            appReportAsync= new AppReportingAsyncTask();
            appReportAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "begin-stream-camera-page "+beginStreamTIme);
            appReportAsync = new AppReportingAsyncTask();
            appReportAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "stream-time-camera-page " + (beginStreamTIme-cameraStartTime));
            AppUrl url= new AppUrl();
            url.setDt(beginStreamTIme-cameraStartTime+"");
            url.setUrl(mjpegView.getSourceUrl());
            url.setPC(DLAppData.instance().chargeTimeout!=null && DLAppData.instance().chargeTimeout!=0?"true":"false");
            appReportAsync = new AppReportingAsyncTask();
            appReportAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "VideoReceived", url);
            focusCameraTitle();
        }
    }

    /**
     * In accessibility mode on single-pane layouts, focus moves to the camera title half a second
     * later.
     */
    private void focusCameraTitle() {
        if (Utilities.isInAccessibilityMode(getContext())) {
            try {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!getResources().getBoolean(R.bool.is_dual_pane)) {
                            tvCameraTitle.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        }
                    }
                }, 500);
            } catch (Exception e) {}
        }
    }

    @Override
    public void playCameraLiveFeed() {
        playVideo();
    }

    /**
     * Shows the PIN pad. An entered PIN starts the authentication task, and cancelling returns to
     * the camera list. hidePassCode is passed to the dialog as given.
     */
    private void displayPinPad(boolean hidePassCode) {
        final DigitalLifePinPadDialog dialog = new DigitalLifePinPadDialog(getActivity(), hidePassCode, "");
        dialog.setDigitalLifePinPadDialogListener(new DigitalLifePinPadDialog.DigitalLifePinPadDialogListener() {

            @Override
            public void onUserPinEntered(String pin) {
                pinAuthenticationAsyncTask = new PinAuthenticationAsyncTask();
                pinAuthenticationAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pin);
            }

            @Override
            public void onUserPinCanceled() {
                dialog.cancel();
                displayCameraListFragment(false);
            }
        });
        dialog.show();
    }

    /**
     * If the parent is a CameraFragment, asks it to show its camera list with the given flag.
     */
    private void displayCameraListFragment(boolean hidePassCode) {
        if (getParentFragment() instanceof CameraFragment) {
            CameraFragment fragment = (CameraFragment) getParentFragment();
            fragment.displayCameraListFragment(hidePassCode);
        }
    }

    protected void initializeComponents() {
        // Views are looked up and listeners attached once per created view. Many fields used by
        // the later lifecycle methods are first set here.
        mjpegView = (CustomDLSurfaceView) rootView.findViewById(R.id.motionJpegLiveFeedView);
        mjpegView.setDisplayMode(CustomDLSurfaceView.SIZE_BEST_FIT);
        tvCameraTitle = (TextView) rootView.findViewById(R.id.tvCameraTitle);
        tvFullScreen = (DefaultFontIconTypefaceLinearLayout) rootView.findViewById(R.id.tvFullScreen);
        tvVideo = (DefaultFontIconTypefaceLinearLayout) rootView.findViewById(R.id.tvVideo);
        tvCamera = (DefaultFontIconTypefaceLinearLayout) rootView.findViewById(R.id.tvCamera);
        rlCameraVideoLayout = rootView.findViewById(R.id.rlCameraVideoLayout);
        rlCameraLayout = rootView.findViewById(R.id.rlCameraLayout);
        tvSnapshot = (TextView) rootView.findViewById(R.id.tvSnapshot);
        rlSnapshotLayout = rootView.findViewById(R.id.rlCameraLiveFeedSnapshotLayout);
        tvPosition = (DefaultFontIconTypefaceLinearLayout) rootView.findViewById(R.id.tvPositions);
        DefaultFontIconTypefaceLinearLayout tvArchive = (DefaultFontIconTypefaceLinearLayout) rootView.findViewById(R.id.tvArchive);
        tvArchive.setOnClickListener(this);
        ivLatestSnapshot = (ImageView) rootView.findViewById(R.id.ivLatestSnapshot);
        ivCameraSnapshotView = (ImageView) rootView.findViewById(R.id.ivCameraSnapshotView);
        rlCameraStatusLayout = (RelativeLayout) rootView.findViewById(R.id.rlCameraStatusLayout);
        tvCameraStatusView = (DefaultFontIconTypefaceLinearLayout) rootView.findViewById(R.id.tvCameraStatusView);
        tvCameraStatusMessage = (TextView) rootView.findViewById(R.id.tvCameraStatusMessage);
        tvLiveFeed = (TextView) rootView.findViewById(R.id.tvLiveFeed);
        buttonLearnHowToFix = (Button) rootView.findViewById(R.id.buttonLearnHowToFix);
        buttonLearnHowToFix.setOnClickListener(this);
        tvPositionDefaultView = (TextView) rootView.findViewById(R.id.tvPositionDefaultView);
        tvPositionOneView = (TextView) rootView.findViewById(R.id.tvPositionOneView);
        tvPositionTwoView = (TextView) rootView.findViewById(R.id.tvPositionTwoView);
        tvPositionThreeView = (TextView) rootView.findViewById(R.id.tvPositionThreeView);
        tvPositionFourView = (TextView) rootView.findViewById(R.id.tvPositionFourView);
        ivPositionCaretUp = (TextView) rootView.findViewById(R.id.ivPositionCaretUp);
        ivPositionCaretDown = (TextView) rootView.findViewById(R.id.ivPositionCaretDown);
        ivPositionCaretLeft = (TextView) rootView.findViewById(R.id.ivPositionCaretLeft);
        ivPositionCaretRight = (TextView) rootView.findViewById(R.id.ivPositionCaretRight);
        TextView ivHelpIcon = (TextView) rootView.findViewById(R.id.ivHelpIcon);
        View dividerLineControls = rootView.findViewById(R.id.dividerLineControls);
        // The help icon and its divider show only when solution center support is on. When hidden
        // they keep their space, and the icon gets no click listener.
        if (DLAppData.instance().isSolutionCenterSupported()) {
            ivHelpIcon.setVisibility(View.VISIBLE);
            if (dividerLineControls != null) {
                dividerLineControls.setVisibility(View.VISIBLE);
            }
            ivHelpIcon.setOnClickListener(this);
        } else {
            ivHelpIcon.setVisibility(View.INVISIBLE);
            if (dividerLineControls != null) {
                dividerLineControls.setVisibility(View.INVISIBLE);
            }
        }
        videoProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        videoProgressBar.setVisibility(View.GONE);
        Button tvCameraSettings = (Button) rootView.findViewById(R.id.tvCameraSettings);
        tvCameraSettings.setOnClickListener(this);
        tvTestMode = (TextView) rootView.findViewById(R.id.tvTestMode);
        tvPositionDefaultView.setOnClickListener(onPositionLayoutClickListener);
        tvPositionOneView.setOnClickListener(onPositionLayoutClickListener);
        tvPositionTwoView.setOnClickListener(onPositionLayoutClickListener);
        tvPositionThreeView.setOnClickListener(onPositionLayoutClickListener);
        tvPositionFourView.setOnClickListener(onPositionLayoutClickListener);
        ivPositionCaretUp.setOnClickListener(onPositionLayoutClickListener);
        ivPositionCaretDown.setOnClickListener(onPositionLayoutClickListener);
        ivPositionCaretLeft.setOnClickListener(onPositionLayoutClickListener);
        ivPositionCaretRight.setOnClickListener(onPositionLayoutClickListener);
        // the positions layout belongs to the hosting activity
        vPositionsLayout = getActivity().findViewById(R.id.positionsLayout);
        if (vPositionsLayout != null) {
            vPositionsLayout.setVisibility(View.GONE);
        }
        tvCamera.setOnClickListener(this);
        tvVideo.setOnClickListener(this);
        rlSnapshotLayout.setOnClickListener(this);
        if (tvPosition != null) {
            tvPosition.setOnClickListener(this);
        }
        if (tvFullScreen != null) {
            tvFullScreen.setOnClickListener(this);
        }
        // The orientation listener exists only on single-pane layouts and is created once. It
        // stays disabled until a playback task attaches a stream.
        if (onOrientationEventListener == null && !DigitalLifeApplication.getAppContext().getResources().getBoolean(R.bool.is_dual_pane)) {
            onOrientationEventListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int orientation) {
                    onOrientationChangedListener(orientation);
                }
            };
        }
    }

    /**
     * Falls back to the first camera, or to the first video doorbell if there is no camera; with
     * neither, the device stays null.
     */
    private void setDefaultDevice() {
        ArrayList<Device> cameras = DLAppData.instance().getDevicesofType("camera");
        ArrayList<Device> doorbells = DLAppData.instance().getDevicesofType("video-doorbell");
        if (cameras != null && cameras.size() > 0) {
            device = cameras.get(0);
        } else if (doorbells != null && doorbells.size() > 0) {
            device = doorbells.get(0);
        }
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * Creates the player for this surface view only if none is held yet.
     */
    private void checkAndAssignCustomDlPlayer() {
        if (customDLplayer == null) {
            customDLplayer = new CustomDLplayer(mjpegView, getActivity());
        }
    }

    /**
     * Checks the entered PIN with the server off the UI thread. A result of "0" reloads the status
     * and plays, "403.423" reopens the pad with hidePassCode true, and anything else just closes
     * the dialog. On success the dialog is left open for the playback task to reuse.
     */
    class PinAuthenticationAsyncTask extends AsyncTask<String, Void, String> {

        public PinAuthenticationAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show the progress dialog to user while the pin is authenticated
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                SpannableString span = new SpannableString(getActivity().getString(R.string.please_wait));
                span.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                progressDialog.setMessage(span);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            if (isCancelled()) {
                return CANCELLED;
            }

            BaseMessageString messageString = null;
            try {
                // Only the first parameter is used as the PIN. A REST failure is logged and leaves
                // the message null, which gives -10.
                messageString = DLAppData.instance().getRestManager().authenticatePin(DLAppData.instance().getGatewayId(), params[0]);
            } catch (RestServicesException e) {
                LLog.e("Rest Service exception in Authenticating pin :  ", e);
            }

            if (messageString != null) {
                if (SUCCESSFUL.equals(messageString.status)) {
                    return SUCCESSFUL;
                }
                return messageString.status;
            }
            return UNKNOWN_ERROR;
        }

        @Override
        protected void onPostExecute(String isSuccess) {

            if (isCancelled()) {
                return;
            }

            if (SUCCESSFUL.equals(isSuccess)) {
                updateLiveFeedStatus();
                playVideo();
            } else if ("403.423".equals(isSuccess)) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                displayPinPad(true);
            } else {
                dismissProgressDialog();
            }
        }
    }

    /**
     * Reattaches the already prepared stream without a network request; the background step only
     * checks for cancellation. On success the shared player instance is given to the surface view
     * with no URL and restarted, the orientation listener is enabled and any full-screen result is
     * applied.
     */
    class PlayPrechargedLiveVideoAsyncTask extends AsyncTask<Void, Void, String> {

        private final Device device;
        private MessageCameraUrls messageCameraUrls;

        public PlayPrechargedLiveVideoAsyncTask(Device device) {
            this.device = device;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            STARTED =System.currentTimeMillis();
            LLog.d("time Play","Prechareged" );
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                SpannableString span = new SpannableString(getActivity().getString(R.string.please_wait));
                span.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                progressDialog.setMessage(span);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            // The surface view is made visible before the player is attached in onPostExecute.
            mjpegView.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            //before calling precharged stream.
            if (isCancelled()) {
                return CANCELLED;
            }
            return SUCCESSFUL;
        }

        @Override
        protected void onPostExecute(String isSuccess) {
            //cancelling from player may got canclled when active fragment is changed .
            LLog.d("time post", "Prechareged");

            if (isCancelled()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                return;
            }
            LLog.d("time post", "Prechareged 3");
            if (SUCCESSFUL.equals(isSuccess)) {
                // The state becomes playing before updateLiveFeedViews, so the surface view is
                // shown and the status panel hidden.
                mCurrentSelectedVideoFeedState = LIVE_FEED_PLAYING_VIDEO;
                mjpegView.setPlayer(DLAppData.instance().getCameraLiveFeedPlayerInstance());
                mjpegView.setSource(device.getDeviceGuid(), null, null, null, CameraLiveFeedFragment.this);
                updateLiveFeedViews();
                mjpegView.restart(false);
                if (onOrientationEventListener != null) {
                    onOrientationEventListener.enable();
                }
            } else {
                dismissProgressDialog();
                mCurrentSelectedVideoFeedState = LIVE_FEED_DISPLAYING_SNAPSHOT;
                updateLiveFeedViews();
                if ("403.400".equals(isSuccess) || "403.500".equals(isSuccess)) {
                    displayPinPad(false);
                }
            }
            // change for rotate
            if (extrasFromFullScreen != null) {
                // Restores the camera mode and, for a capture that was running when full screen
                // closed, its timer from the elapsed and total milliseconds. A missing extra falls
                // back to the current mode or state. The intent is then cleared so it is used only
                // once.
                int mode = extrasFromFullScreen.getIntExtra(EXTRA_CAMERA_MODE, mCurrentCameraMode);
                setCameraLiveFeedMode(mode);
                int state = extrasFromFullScreen.getIntExtra(EXTRA_OPERATION_STATE, mCurrentSelectedVideoFeedState);
                switch (state) {
                    case LIVE_FEED_CAPTURING_VIDEO:
                        initVideoCaptureMode();
                        startCaptureCountDownTimer(extrasFromFullScreen.getLongExtra(EXTRA_INITIAL_MILLIS, 0), extrasFromFullScreen.getLongExtra(EXTRA_FUTURE_MILLIS, 0));
                        break;
                    case LIVE_FEED_CAPTURING_SNAPSHOT:
                        initSnapshotCaptureMode();
                        startCaptureCountDownTimer(extrasFromFullScreen.getLongExtra(EXTRA_INITIAL_MILLIS, 0), extrasFromFullScreen.getLongExtra(EXTRA_FUTURE_MILLIS, 0));
                        break;
                    case LIVE_FEED_PLAYING_VIDEO:
                    case LIVE_FEED_DISPLAYING_SNAPSHOT:
                    default:
                        break;
                }
                extrasFromFullScreen = null;
            }
        }
    }

    /**
     * Gets a stream URL and a player for the device. With a cached URL and an existing shared
     * player, it only replaces the player with a new one bound to this view; otherwise it asks the
     * server for RTSP URLs. onPostExecute attaches the player and starts it, or falls back to the
     * snapshot state.
     */
    class FetchAndPlayLiveVideoAsyncTask extends AsyncTask<Void, Void, String> {

        private final Device device;
        private MessageCameraUrls messageCameraUrls;

        public FetchAndPlayLiveVideoAsyncTask(Device device) {
            this.device = device;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            STARTED = System.currentTimeMillis();
            LLog.d("time Play", "Fetched");
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                SpannableString span = new SpannableString(getActivity().getString(R.string.please_wait));
                span.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                progressDialog.setMessage(span);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            mjpegView.setVisibility(View.VISIBLE);
            ivLatestSnapshot.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(Void... params) {
            if (isCancelled()) {
                return CANCELLED;
            }

            String gatewayId = DLAppData.instance().getGatewayId();
            try {
                if (DLAppData.instance().getCameraLiveFeedPlayerInstance() != null && DLAppData.instance().getCameraLiveFeedUrl(device.getDeviceGuid()) != null) {
                    if (DLAppData.instance().getCameraLiveFeedPlayerInstance() != null && DLAppData.instance().getCameraLiveFeedUrl(device.getDeviceGuid()) != null) {
                        DLAppData.instance().clearCameraLiveFeedDLPlayerInstance();
                        customDLplayer = new CustomDLplayer(mjpegView, getActivity());
                        DLAppData.instance().setCameraLiveFeedDLPlayerInstance(customDLplayer);
                        return SUCCESSFUL;
                    }
                } else {
                    String streamFormat = RTSP;
                    String path = Utilities.getInstance().isCameraLiveFeedDirectURL(null) ? DIRECT : INDIRECT;
                    // Connection Type
                    String qualityType = LOW;
                    // Quality is HIGH only on a direct path with a wifi strength above 3, and
                    // getCameraUrls gets 1 for high and 0 for low. For example, direct at strength
                    // 4 asks for HIGH, while the indirect path always asks for LOW.
                    boolean isDirect = path.equals(DIRECT);
                    if (isDirect && Utilities.getInstance().getWifiStrength() > 3) {
                        qualityType = HIGH;
                    }
                    messageCameraUrls = DLAppData.instance().getRestManager().getCameraUrls(gatewayId, device.getDeviceGuid(), streamFormat, HIGH.equals(qualityType) ? 1 : 0);
                    if (messageCameraUrls != null && SUCCESSFUL.equals(messageCameraUrls.status)) {
                        ArrayList<CameraURL> arrayList = messageCameraUrls.getContent();
                        String expectedUrl = null;
                        // Uses the first URL whose format is rtsp and whose quality and path
                        // match, ignoring case. If none match and the list holds exactly one URL,
                        // that one is taken whatever its fields.
                        for (CameraURL cameraURL : arrayList) {
                            if (RTSP.equals(cameraURL.getStreamFormat()) && qualityType.equalsIgnoreCase(cameraURL.getQuality()) && path.equalsIgnoreCase(cameraURL.getPath())) {
                                expectedUrl = cameraURL.getUrl();
                                break;
                            }
                        }
                        if (expectedUrl == null && arrayList.size() == 1) {
                            CameraURL camUrl = arrayList.get(0);
                            expectedUrl = camUrl.getUrl();
                        }
                        // The URL is cached per device GUID along with a new shared player.
                        // onCameraLiveFeedError clears this cache so a failed URL is not reused.
                        if (expectedUrl != null) {
                            customDLplayer = new CustomDLplayer(mjpegView, getActivity());
                            DLAppData.instance().setCameraLiveFeedDLPlayerInstance(customDLplayer);
                            DLAppData.instance().setCameraLiveFeedUrl(device.getDeviceGuid(), expectedUrl);
                            return SUCCESSFUL;
                        }
                    } else if (messageCameraUrls != null) {
                        // A non-success server status is returned as is, so onPostExecute can act
                        // on 403.400 and 403.500. A success with no usable URL, a null response or
                        // any exception ends as -10.
                        return messageCameraUrls.status;
                    }
                }
            } catch (RestServicesException e) {
                LLog.e(" RestServicesException ", e);
            } catch (Exception exception) {
                LLog.e(" CameraLiveFeedException ", exception);
            }
            return UNKNOWN_ERROR;
        }

        @Override
        protected void onPostExecute(String isSuccess) {
            if (isCancelled()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                return;
            }
            if (SUCCESSFUL.equals(isSuccess)) {
                mCurrentSelectedVideoFeedState = LIVE_FEED_PLAYING_VIDEO;
                mjpegView.setPlayer(DLAppData.instance().getCameraLiveFeedPlayerInstance());
                // The precharged flag and chargeTimeout are passed to the source with the cached
                // URL, and this fragment is passed as the listener.
                mjpegView.setSource(device.getDeviceGuid(), DLAppData.instance().getCameraLiveFeedUrl(device.getDeviceGuid()), DLAppData.instance().chargeTimeout != null && DLAppData.instance().chargeTimeout != 0, DLAppData.instance().chargeTimeout, CameraLiveFeedFragment.this);
                updateLiveFeedViews();
                mjpegView.start(false);
                if (onOrientationEventListener != null) {
                    onOrientationEventListener.enable();
                }
            } else {
                dismissProgressDialog();
                mCurrentSelectedVideoFeedState = LIVE_FEED_DISPLAYING_SNAPSHOT;
                updateLiveFeedViews();
                // Server statuses 403.400 and 403.500 ask for a PIN. An entry on the pad then runs
                // PinAuthenticationAsyncTask, which plays on success.
                if ("403.400".equals(isSuccess) || "403.500".equals(isSuccess)) {
                    displayPinPad(false);
                }
            }
            // Video mode is the default after every fetch, replaced below by the mode from a
            // full-screen result if one is waiting.
            setCameraLiveFeedMode(VIDEO_MODE);
            if (extrasFromFullScreen != null) {
                int mode = extrasFromFullScreen.getIntExtra(EXTRA_CAMERA_MODE, mCurrentCameraMode);
                setCameraLiveFeedMode(mode);
                int state = extrasFromFullScreen.getIntExtra(EXTRA_OPERATION_STATE, mCurrentSelectedVideoFeedState);
                switch (state) {
                    case LIVE_FEED_CAPTURING_VIDEO:
                        initVideoCaptureMode();
                        startCaptureCountDownTimer(extrasFromFullScreen.getLongExtra(EXTRA_INITIAL_MILLIS, 0), extrasFromFullScreen.getLongExtra(EXTRA_FUTURE_MILLIS, 0));
                        break;
                    case LIVE_FEED_CAPTURING_SNAPSHOT:
                        initSnapshotCaptureMode();
                        startCaptureCountDownTimer(extrasFromFullScreen.getLongExtra(EXTRA_INITIAL_MILLIS, 0), extrasFromFullScreen.getLongExtra(EXTRA_FUTURE_MILLIS, 0));
                        break;
                    case LIVE_FEED_PLAYING_VIDEO:
                    case LIVE_FEED_DISPLAYING_SNAPSHOT:
                    default:
                        break;
                }
                extrasFromFullScreen = null;
            }
        }
      }

    /**
     * Launches through a headless fragment added to the activity's fragment manager. Once
     * attached, that fragment starts the activity itself, forwards the result to this fragment's
     * onActivityResult and removes itself. commitAllowingStateLoss lets both transactions run even
     * after state is saved.
     */
    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        final FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment fragment = new Fragment() {
            @Override
            public void onAttach(Activity activity) {
                super.onAttach(getActivity());
                startActivityForResult(intent, requestCode);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                CameraLiveFeedFragment.this.onActivityResult(requestCode, resultCode, data);
                fm.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        };
        fm.beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the full-screen request is kept; the next playback task applies
        // it.
        if (requestCode == FULLSCREEN_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            extrasFromFullScreen = data;
        }
    }

    /**
     * Clearing the field lets the next task create a fresh dialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onOpen() {
    }
}

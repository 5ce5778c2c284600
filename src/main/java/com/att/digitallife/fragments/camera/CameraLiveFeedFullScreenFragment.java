/*
 * Shows one camera's live video full screen, with snapshot and video capture, pan-tilt controls,
 * and status panels for offline, privacy, low-bandwidth and stream-error cases. onResume picks the
 * device, binds the views through initializeComponents and calls startPlayBack. startPlayBack sets
 * mCurrentSelectedVideoFeedState and, when the camera is usable, runs one of two background tasks
 * that prepare the shared player kept in DLAppData and then start the surface view. Every panel
 * change goes through updateLiveFeedViews, which switches on that state field. Leaving goes
 * through onFinishActivity, which returns mode, state and capture progress as intent extras that
 * the playback tasks read back from the activity intent to resume a capture countdown.
 */
package com.att.digitallife.fragments.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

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
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.dialogs.DigitalLifePinPadDialog;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.interfaces.ICameraLiveFeedErrorListener;
import com.att.digitallife.rtspview.CustomDLSurfaceView;
import com.att.digitallife.rtspview.CustomDLplayer;
import com.att.digitallife.utilities.CustomCountDownTimer;
import com.att.digitallife.utilities.DefaultFontIconTypefaceLinearLayout;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * The fragment is its own click handler for the main buttons, its own player error listener and
 * its own listener for the fade-out animation that hides the on-screen controls.
 */
public class CameraLiveFeedFullScreenFragment extends BaseNavigationFragment implements
		View.OnClickListener, DLAppConstants, ICameraLiveFeedErrorListener, Animation.AnimationListener {

	/**
	 * Camera mode values held in mCurrentCameraMode; the chosen one is written into the result
	 * intent as ExtraCameraMode and read back from the activity intent by the playback tasks.
	 */
	private static final int VIDEO_MODE = 2;
	private static final int CAMERA_MODE = 1;
	/**
	 * Feed state values held in mCurrentSelectedVideoFeedState; they travel in the result intent
	 * as ExtraState and are read back by the playback tasks, so renumbering one changes that round
	 * trip.
	 */
	private static final int NO_VIDEO_AVAILABLE = 8;
	private static final int LIVE_FEED_CAPTURING_SNAPSHOT = 4;
	private static final int LIVE_FEED_CAPTURING_VIDEO = 3;
	private static final int LIVE_FEED_LOW_BANDWIDTH = 7;
	private static final int LIVE_FEED_PRIVACY_MODE = 6;
	private static final int LIVE_FEED_OFFLINE_MODE = 5;
	private static final int LIVE_FEED_PLAYING_VIDEO = 2;
	private static final int LIVE_FEED_DISPLAYING_SNAPSHOT = 1;
	/**
	 * Handler message id that triggers hideControlsAnimation; it is posted DELAY_FOR_ANIMATION
	 * milliseconds (5000) after the controls are shown.
	 */
	private static final int MESSAGE_START_ANIMATION = 101;
	private static final int DELAY_FOR_ANIMATION = 5000;
	/**
	 * Sentinel meaning no orientation reading has been taken yet; OrientationEventListener reports
	 * 0 to 359 degrees, or -1 when the orientation is unknown, so neither collides with it.
	 */
	private static final int DEFAULT_INITIAL_ORIENTATION_VALUE = -10;
	/**
	 * Degree thresholds for onOrientationChangedListener: a first reading below 45 counts as
	 * starting near portrait, and later readings strictly between 0 and 30 count as having turned
	 * back to portrait.
	 */
	private static final int INITIAL_ORIENTATION_VALUE_BUFFER = 45;
	private static final int ORIENTATION_BUFFER_VALUE = 30;
	private static final int ORIENTATION_PORTRAIT_EVENT_VALUE = 0;
	private static final int SUCCESS = 0;
	/**
	 * Device attribute keys for the four preset positions; a preset button only moves the camera
	 * when its attribute equals "1".
	 */
	private static  final  String PRESET_1_OID  = "presets.0.0";
	private static  final  String PRESET_2_OID  = "presets.1.0";
	private static  final  String PRESET_3_OID  = "presets.2.0";
	private static  final  String PRESET_4_OID  = "presets.3.0";

	/**
	 * The bundle may carry a "deviceId" string; without it onResume falls back to the app-wide
	 * selected live camera.
	 */
	public static CameraLiveFeedFullScreenFragment newInstance(Bundle bundle) {
		CameraLiveFeedFullScreenFragment fragment = new CameraLiveFeedFullScreenFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	private View rootView;

	private CustomDLSurfaceView mjpegView;

	/**
	 * Either VIDEO_MODE or CAMERA_MODE; chooses whether the capture button records a clip or takes
	 * a still.
	 */
	private int mCurrentCameraMode;
	/**
	 * One of the LIVE_FEED_* values or NO_VIDEO_AVAILABLE; updateLiveFeedViews, playVideo and the
	 * capture click all branch on it.
	 */
	private int mCurrentSelectedVideoFeedState;
	/**
	 * Non-null only while a capture countdown exists; onFinishActivity uses that to decide whether
	 * to return capture progress extras.
	 */
	private CaptureCountDownTimer countDownTimer;

	private ImageView ivCameraSnapshotView;
	private TextView tvPositionDefaultView;
	private TextView tvPositionOneView;
	private TextView tvPositionTwoView;
	private TextView tvPositionThreeView;
	private TextView tvPositionFourView;
	private TextView ivPositionCaretUp;
	private TextView ivPositionCaretDown;
	private TextView ivPositionCaretLeft;
	private TextView ivPositionCaretRight;
	private View vPositionsLayout;
	private TextView tvCameraTitle;

	private TextView tvVideo;
	private TextView tvCamera;
	private TextView ivMinimizeScreen;
	private TextView tvTestMode;
	private TextView rlSnapshotLayout;
	private TextView tvLiveFeed;
	private TextView tvCameraStatusMessage;
	private ImageView ivliveCameraSnapshotView;
	private View rlParentCaptureVideoLayout;
	private LinearLayout rlTitleLayout;
	private OrientationEventListener onOrientationEventListener;
	/**
	 * Set in playVideo and subtracted in onVideoPlaying to report how many milliseconds the stream
	 * took to appear.
	 */
	private Long cameraStartTime;
	private RelativeLayout rlCameraStatusLayout;
	private DefaultFontIconTypefaceLinearLayout tvCameraStatusView;
	private Button buttonLearnHowToFix;

	private CustomDLplayer customDLplayer;
	/**
	 * Each instance has its own handler. Each call to initializeComponents replaces it with a
	 * new main-looper handler, and clearHandlerMessages acts on whichever is current.
	 */
	private Handler handler;
	private ProgressBar videoProgressBar;
	private Animation animationFadeOut;
	/**
	 * Holds DEFAULT_INITIAL_ORIENTATION_VALUE until the first sensor reading arrives; together
	 * with allowOrientation it gates the turn-to-portrait exit.
	 */
	private int initialOrientationValue;
	private boolean allowOrientation;
	private Device device;
	/**
	 * Last tapped position control, kept so its selected highlight can be cleared on the next tap.
	 */
	private View mCurrentSelectedPosition;

	private FetchAndPlayLiveVideoAsyncTask liveFeedAsyncTask = null;
    private PlayPrechargedLiveVideoAsyncTask prechargedFeedAsyncTask = null;
	/**
	 * One dialog shared by the three tasks: whichever onPreExecute finds it null creates and shows
	 * it, later tasks reuse it, and each dismissal sets it back to null.
	 */
	private ProgressDialog progressDialog;
	private PinAuthenticationAsyncTask pinAuthenticationAsyncTask = null;
	private SnapShotOrVideo snapShotOrVideo;

	/**
	 * Lets onCameraLiveFeedError retry the stream once; nothing here sets it back to true, so
	 * every later error on the same instance goes straight to NO_VIDEO_AVAILABLE.
	 */
	private boolean bShouldRetryStream = true;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.camera_live_feed_view_full_screen, container, false);
		// Registers the inflated view with the ForeSee SDK before it is returned to the framework.
		ForeSee.registerFragmentView(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs before onResume, so each return to the screen restarts the orientation
		// check from the sentinel value.
		initializeDefaultValuesForOrientation();
	}

	@Override
	public void onResume() {
		super.onResume();
        // Keeps the display awake while the feed is visible; onPause clears the flag again.
        rootView.setKeepScreenOn(true);
		// The device is resolved on every resume, so a changed selection is picked up; a
		// "deviceId" that is not in the device map yields a null device and the error panel.
		if(getArguments()!= null && getArguments().containsKey("deviceId")) {
			String deviceId = (String) getArguments().get("deviceId");
			device = DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(deviceId);
		}else{
			device = DLAppData.instance().getCurrentLiveCameraSelectedDevice();
		}
		// Views must be bound before startPlayBack, which reads and changes them.
		initializeComponents();
		startPlayBack(device);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Notifies listeners that the full-screen feed is going away and stops orientation events
		// while not visible.
		DLAppData.instance().notifyPlayCameraLiveFeedListener();
        if(onOrientationEventListener != null) {
			onOrientationEventListener.disable();
		}
	}

	/**
	 * A null device goes straight to the NO_VIDEO_AVAILABLE panel with no task; otherwise the
	 * status checks decide whether playVideo starts anything.
	 */
	private void startPlayBack(Device device) {
		this.device = device;
		if (this.device != null) {
			updateLiveFeedStatus();
			playVideo();
		} else {
			mCurrentSelectedVideoFeedState = NO_VIDEO_AVAILABLE;
			updateLiveFeedViews();
		}
	}

	private void checkAndAssignCustomDlPlayer() {
		if(customDLplayer == null){
			customDLplayer = new CustomDLplayer(mjpegView, getActivity());
		}
	}

	/**
	 * The order of checks sets priority: offline wins over privacy, privacy over low bandwidth,
	 * and only when none applies does the state become LIVE_FEED_DISPLAYING_SNAPSHOT, the one
	 * state in which playVideo starts a task. The mode is always reset to VIDEO_MODE here.
	 */
	private void updateLiveFeedStatus() {
        tvTestMode.setVisibility(DLAppData.instance().isDeviceInTestMode(device) ? View.VISIBLE : View.GONE);
		setCameraLiveFeedMode(VIDEO_MODE);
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
		tvCameraTitle.setText(device.getAttributeValue("name"));
	}

	/**
	 * Renders the panel for the current state; the two capture states change nothing, so the views
	 * stay as video playback left them.
	 */
	private void updateLiveFeedViews() {
		switch (mCurrentSelectedVideoFeedState) {
			case LIVE_FEED_DISPLAYING_SNAPSHOT:
				mjpegView.setVisibility(View.GONE);
				ivCameraSnapshotView.setVisibility(View.VISIBLE);
				rlCameraStatusLayout.setVisibility(View.VISIBLE);
				tvCameraStatusView.setVisibility(View.GONE);
				tvCameraStatusMessage.setVisibility(View.GONE);
                buttonLearnHowToFix.setVisibility(View.GONE);
                tvLiveFeed.setEnabled(false);
				// The cached snapshot is looked up by device GUID and stored base64-encoded; with
				// no entry the snapshot view keeps whatever image it had.
				HashMap<String, SnapShot> snapshotsMap = DLAppData.instance().getSnapshotsMap();
				if (snapshotsMap != null && snapshotsMap.containsKey(device.getDeviceGuid())) {
					byte[] imageByte = Base64.decode(snapshotsMap.get(device.getDeviceGuid()).getEncodedImage(), Base64.DEFAULT);
					Bitmap bitImg = null;
        			// On OutOfMemoryError a garbage collection is requested and the decode runs
        			// once more; if both attempts fail bitImg stays null and both image views are
        			// cleared.
        			try {
            			bitImg = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
        			}catch( OutOfMemoryError oom){
            	        System.gc();
        			}
        			if(bitImg == null){
            	        try {
            	            bitImg = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
            	        }catch (OutOfMemoryError outOfMemoryError){
            	        }
                    }
					ivCameraSnapshotView.setImageBitmap(bitImg);
					ivliveCameraSnapshotView.setImageBitmap(bitImg);
					ivliveCameraSnapshotView.setVisibility(View.VISIBLE);
					ivCameraSnapshotView.setVisibility(View.VISIBLE);
					mjpegView.setVisibility(View.GONE);
					rlCameraStatusLayout.setVisibility(View.VISIBLE);
				}

				break;
			// Playing video: the surface is shown, the snapshot and status panel are hidden, and
			// the live-feed label becomes enabled.
			case LIVE_FEED_PLAYING_VIDEO:
				mjpegView.setVisibility(View.VISIBLE);
				ivCameraSnapshotView.setVisibility(View.GONE);
				rlCameraStatusLayout.setVisibility(View.GONE);
                tvLiveFeed.setEnabled(true);
				break;
			case LIVE_FEED_CAPTURING_VIDEO:
				break;
			case LIVE_FEED_CAPTURING_SNAPSHOT:
				break;
			case LIVE_FEED_OFFLINE_MODE:
				mjpegView.setVisibility(View.GONE);
				ivCameraSnapshotView.setVisibility(View.GONE);
				ivliveCameraSnapshotView.setVisibility(View.GONE);
				rlCameraStatusLayout.setVisibility(View.VISIBLE);
				tvCameraStatusView.setVisibility(View.VISIBLE);
				tvCameraStatusMessage.setVisibility(View.VISIBLE);
                buttonLearnHowToFix.setVisibility(View.VISIBLE);
				tvCameraStatusView.setText(R.string.cameraOfflineTitle);
				// The offline message is a format string filled with the device's "name"
				// attribute.
				tvCameraStatusMessage.setText(String.format(getString(R.string.cameraOfflineMessage),
						device.getAttributeValue("name")));
				tvLiveFeed.setEnabled(false);
				break;
			case LIVE_FEED_PRIVACY_MODE:
				mjpegView.setVisibility(View.GONE);
				ivCameraSnapshotView.setVisibility(View.GONE);
				ivliveCameraSnapshotView.setVisibility(View.GONE);
				rlCameraStatusLayout.setVisibility(View.VISIBLE);
				tvCameraStatusView.setVisibility(View.VISIBLE);
				tvCameraStatusMessage.setVisibility(View.VISIBLE);
                buttonLearnHowToFix.setVisibility(View.GONE);
				tvCameraStatusView.setText(R.string.cameraPrivacy);
				tvCameraStatusMessage.setText(R.string.dialogInfoPrivacyOn);
                tvLiveFeed.setEnabled(false);
				break;
			// Low bandwidth shows only the title line and relabels the fix button; the message
			// line stays hidden.
			case LIVE_FEED_LOW_BANDWIDTH:
				mjpegView.setVisibility(View.GONE);
				ivCameraSnapshotView.setVisibility(View.GONE);
				ivliveCameraSnapshotView.setVisibility(View.GONE);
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
				ivCameraSnapshotView.setVisibility(View.GONE);
				ivliveCameraSnapshotView.setVisibility(View.GONE);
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
	}

	/**
	 * Stops a playing stream before anything else; no task starts unless the state is
	 * LIVE_FEED_DISPLAYING_SNAPSHOT, so in any other state this call only stops playback.
	 */
	private void playVideo() {

		if(mjpegView.isPlaying()){
			stopPlayBack();
		}

		// Start of the timing that onVideoPlaying reports as the delay to the first video.
		cameraStartTime =  System.currentTimeMillis();

		if(mCurrentSelectedVideoFeedState == LIVE_FEED_DISPLAYING_SNAPSHOT) {

            // direct playing charged live video
			if((device != null) &&
					DLAppData.instance().getEServiceConnectedState() &&  DLAppData.instance().chargeTimeout != null && DLAppData.instance().chargeTimeout != 0) {
			    // Precharged path, taken when the eService is connected and chargeTimeout is
			    // non-null and non-zero: the existing shared player is reused with no URL request.
			    prechargedFeedAsyncTask = new PlayPrechargedLiveVideoAsyncTask(device);
			    prechargedFeedAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {

                // Avoids a second fetch while one is pending or running; a finished or cancelled
                // task is simply replaced.
                if ( liveFeedAsyncTask == null || (liveFeedAsyncTask.getStatus()!=AsyncTask.Status.PENDING && liveFeedAsyncTask.getStatus()!=AsyncTask.Status.RUNNING) ) {
                    liveFeedAsyncTask = new FetchAndPlayLiveVideoAsyncTask(device);
                    liveFeedAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops or pauses the stream and cancels every task, dialog and countdown, so nothing
		// keeps running while the fragment is not in the foreground.
		stopPlayBack();
        rootView.setKeepScreenOn(false);
	}

	/**
	 * The same precharge condition as in playVideo selects pausePlayback instead of stopPlayback.
	 */
	private void stopPlayBack() {
		if (mjpegView != null) {
			if (mjpegView.isPlaying()) {
				if ((device != null) && DLAppData.instance().getEServiceConnectedState() &&  DLAppData.instance().chargeTimeout != null && DLAppData.instance().chargeTimeout != 0){
					mjpegView.pausePlayback();
				} else {
					mjpegView.stopPlayback();
				}
			}
		}
		if(onOrientationEventListener != null) {
			onOrientationEventListener.disable();
		}
        // Tasks are cancelled with interruption; their onPostExecute is then skipped, so no view
        // is touched after pause.
        if ( liveFeedAsyncTask != null &&
                liveFeedAsyncTask.getStatus()!=AsyncTask.Status.FINISHED ) {
            liveFeedAsyncTask.cancel(true);
        }
        if ( prechargedFeedAsyncTask != null && prechargedFeedAsyncTask.getStatus()!=AsyncTask.Status.FINISHED ) {
            prechargedFeedAsyncTask.cancel(true);
        }
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
            progressDialog = null;
        }
		if ( pinAuthenticationAsyncTask != null && pinAuthenticationAsyncTask.getStatus()!=AsyncTask.Status.FINISHED ) {
			pinAuthenticationAsyncTask.cancel(true);
		}
		// Clearing the timer reference means a later onFinishActivity no longer adds capture
		// progress extras.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	@Override
	public void onClick(View v) {
		// ivMinimizeScreen and the back key both finish with pending action 1.
		if (v.getId() == R.id.ivMinimizeScreen) {
			onFinishActivity(1);
		} else if (v.getId() == R.id.tvVideo) {
			setCameraLiveFeedMode(VIDEO_MODE);
		} else if (v.getId() == R.id.tvCamera) {
			setCameraLiveFeedMode(CAMERA_MODE);
		} else if (v.getId() == R.id.rlSnapshotLayout) {
			// Capture requests are accepted only while video is playing and no earlier capture
			// request is still in flight.
			if (mCurrentSelectedVideoFeedState == LIVE_FEED_PLAYING_VIDEO
					&& (snapShotOrVideo == null || snapShotOrVideo.getStatus() == AsyncTask.Status.FINISHED)) {
				snapShotOrVideo = new SnapShotOrVideo(mCurrentCameraMode);
				snapShotOrVideo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else if (v.getId() == R.id.tvCameraWidgetSettings) {
			onCameraSettingsClick();
		} else if (v.getId() == R.id.tvCameraWidgetArchive) {
			onArchiveClick();
			// Reports the archive tap as an analytics event alongside leaving the screen.
			new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "camera-widget-archive");
		} else if (v.getId() == R.id.flMjpegRootLayout) {
            // Tapping the video shows the controls again and restarts the hide countdown, and also
            // refreshes the app clock.
            onMjpegRootLayoutClick();
            DLAppData.instance().refreshClock(true);
		} else if (v.getId() == R.id.buttonLearnHowToFix) {
			onSolutionCenterLinkClick();
		}
	}

    private void onMjpegRootLayoutClick() {
        toggleControls(View.VISIBLE);
    }

    private void onSolutionCenterLinkClick() {
        // Uses the first gateway of the user; a web token task starts only when that gateway's
        // capability string is "true" and the account is not international, with DEVICE_EDUCATION
        // in the support URL replaced by OFFLINE.
        Gateway gateway = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
        if ("true".equals(gateway.getCapabilities().getHelpExternalToNative())) {
            if(!DLAppData.instance().isInternational())
				new GetATSWebTokenTask(getActivity(), device.getSupportUrl().replace("DEVICE_EDUCATION", "OFFLINE")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		}
    }



    /**
	 * Closes the live feed stream by releasing the shared DLplayer instance.
	 */
	public void closeLiveFeedStream(){
		LLog.i(" closeLivestream ", "cameraLivefeedFullscreenfFragment");
		DLAppData.instance().closeLiveFeedDLPlayerInstance();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes a queued hide message so the handler does not animate views after destroy; only
		// a capture task that is currently running is cancelled.
		clearHandlerMessages();
		if ( snapShotOrVideo != null && snapShotOrVideo.getStatus()== AsyncTask.Status.RUNNING) {
			snapShotOrVideo.cancel(true);
		}

	}

	/**
	 * Pending action codes sent from here: 1 for minimize, back or turning to portrait, 2 for
	 * settings, 3 for archive and -1 when the PIN pad is cancelled; the code is stored in
	 * DLAppData and returned as PENDING_ACTIONS.
	 */
	private void onFinishActivity(int pendingAction) {
		DLAppData.instance().setJumpFromCameraFullScreenTo(pendingAction);
		Intent data = new Intent();
		data.putExtra("ExtraCameraMode", mCurrentCameraMode);
		data.putExtra("ExtraState", mCurrentSelectedVideoFeedState);
		data.putExtra("PENDING_ACTIONS", pendingAction);
		// ExtraInitialMillis is the elapsed capture time plus 1000 ms: a 10000 ms clip with 6000
		// ms left gives 5000. The playback tasks later start a timer for ExtraFutureMillis minus
		// ExtraInitialMillis, which is 5000 ms here.
		if (countDownTimer != null) {
			data.putExtra("ExtraFutureMillis", countDownTimer.getClipLengthTime());
			data.putExtra("ExtraInitialMillis", (countDownTimer.getClipLengthTime() - countDownTimer.getTimeLeft())+1000);
		}
		getActivity().setResult(Activity.RESULT_OK, data);
		getActivity().finish();
	}

	@Override
	public void onBackKeyPressed() {
		onFinishActivity(1);
	}

	private void onHelpClick() {
		onFinishActivity(4);
	}

	private void takeCameraSnapShot(int mode) {

		int responseCode = sendSnapShotRequest(mode);
		String clipLength = device.getAttributeValue("clip-length");
		if(responseCode == 0) {
			int duration = 0;
			if (mode == VIDEO_MODE) {
				duration = 10000;
				try {
					duration = 1000 * Integer.parseInt(clipLength);
				} catch (NumberFormatException e) {
				}
				initVideoCaptureMode();
				new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "cameraActivity_record");
			} else if (mode == CAMERA_MODE) {
				duration = 3000;
				initSnapshotCaptureMode();
				new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "cameraActivity_snapshot");
			}
			if (duration == 0)
				duration = 1;
			startCaptureCountDownTimer(0, duration);
		}else {
				Toast.makeText(getActivity(), R.string.camera_snapshot_error , Toast.LENGTH_SHORT).show();
		}

	}

	private void initVideoCaptureMode() {
		mCurrentSelectedVideoFeedState = LIVE_FEED_CAPTURING_VIDEO;
	}

	private void initSnapshotCaptureMode() {
		mCurrentSelectedVideoFeedState = LIVE_FEED_CAPTURING_SNAPSHOT;
	}

	/**
	 * Any running countdown is cancelled before being replaced, so only one timer updates the
	 * progress bar.
	 */
	private void startCaptureCountDownTimer(long initialProgressMillis, long duration) {
		videoProgressBar.setVisibility(View.VISIBLE);
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = new CaptureCountDownTimer(initialProgressMillis, duration, 1000);
		countDownTimer.start();
	}

	private int sendSnapShotRequest(int mode) {
		String type = mode == CAMERA_MODE ? "image" : "video";
		DeviceChangeRequest deviceChangeRequest = new DeviceChangeRequest(device.getDeviceGuid(), "capture", type, null);
		return DLAppData.instance().getDeviceDataController().requestChange(deviceChangeRequest, DLAppData.instance().getDeviceChangeRequestTimeout(), true);
	}

	private void onArchiveClick() {
		// Without a device the archive tap is ignored and the screen stays open.
		if(device == null){
			return;
		}
		onFinishActivity(3);
	}

	private void onCameraSettingsClick() {
		onFinishActivity(2);
	}

	private void setCameraLiveFeedMode(int mode) {
		mCurrentCameraMode = mode;
		toggleCameraOptions(mCurrentCameraMode);
	}

	/**
	 * Swaps the solid and outlined icon glyphs so that the selected mode shows solid; the capture
	 * button label is updated only while video is playing.
	 */
	private void toggleCameraOptions(int mode) {
		if (mode == VIDEO_MODE) {
			tvVideo.setSelected(true);
			tvVideo.setText(getString(R.string.videoCameraSolid_unicode));
			tvCamera.setSelected(false);
			tvCamera.setText(getString(R.string.photoCameraOutlined_unicode));
			if(mCurrentSelectedVideoFeedState == LIVE_FEED_PLAYING_VIDEO) {
				updateSnapshotText();
			}
		} else if (mode == CAMERA_MODE) {
			tvCamera.setSelected(true);
			tvVideo.setSelected(false);
			tvCamera.setText(getString(R.string.photoCameraSolid_unicode));
			tvVideo.setText(getString(R.string.videoCameraOutlined_unicode));
			if(mCurrentSelectedVideoFeedState == LIVE_FEED_PLAYING_VIDEO) {
				updateSnapshotText();
			}
		}
	}

	private void updateSnapshotText() {
		// The content description is the current label followed by the "button" string, so screen
		// readers announce the action.
		rlSnapshotLayout.setText(mCurrentCameraMode == VIDEO_MODE ? R.string.camera_capture_video : R.string.camera_snapshot);
			rlSnapshotLayout.setContentDescription((rlSnapshotLayout.getText()+getString(R.string.button)));
	}

	/**
	 * Runs on every resume, so listeners, the fade animation and the handler are rebuilt each
	 * time; the orientation listener is created only once.
	 */
	private void initializeComponents() {
		mjpegView = (CustomDLSurfaceView) rootView.findViewById(R.id.motionJpegLiveFeedView);
		mjpegView.setDisplayMode(CustomDLSurfaceView.SIZE_FULLSCREEN);
		FrameLayout mjpegViewLayout = ((FrameLayout) rootView.findViewById(R.id.flMjpegRootLayout));
		mjpegViewLayout.setOnClickListener(this);
		tvCameraTitle = ((TextView) rootView.findViewById(R.id.tvCameraTitle));
		tvVideo = (TextView) rootView.findViewById(R.id.tvVideo);
		tvCamera = (TextView) rootView.findViewById(R.id.tvCamera);
		rlSnapshotLayout = (TextView) rootView.findViewById(R.id.rlSnapshotLayout);
		ivCameraSnapshotView = (ImageView) rootView.findViewById(R.id.ivCameraSnapshotView);
		rlCameraStatusLayout = (RelativeLayout) rootView.findViewById(R.id.rlCameraStatusLayout);
		tvCameraStatusView = (DefaultFontIconTypefaceLinearLayout) rootView.findViewById(R.id.tvCameraStatusView);
		tvCameraStatusMessage = (TextView) rootView.findViewById(R.id.tvCameraStatusMessage);
		buttonLearnHowToFix = (Button) rootView.findViewById(R.id.buttonLearnHowToFix);
		buttonLearnHowToFix.setOnClickListener(this);
        tvLiveFeed = (TextView) rootView.findViewById(R.id.tvLiveFeed);
		tvPositionDefaultView = (TextView) rootView.findViewById(R.id.tvPositionDefaultView);
		tvPositionOneView = (TextView) rootView.findViewById(R.id.tvPositionOneView);
		tvPositionTwoView = (TextView) rootView.findViewById(R.id.tvPositionTwoView);
		tvPositionThreeView = (TextView) rootView.findViewById(R.id.tvPositionThreeView);
		tvPositionFourView = (TextView) rootView.findViewById(R.id.tvPositionFourView);
		ivPositionCaretUp = (TextView) rootView.findViewById(R.id.ivPositionCaretUp);
		ivPositionCaretDown = (TextView) rootView.findViewById(R.id.ivPositionCaretDown);
		ivPositionCaretLeft = (TextView) rootView.findViewById(R.id.ivPositionCaretLeft);
		ivPositionCaretRight = (TextView) rootView.findViewById(R.id.ivPositionCaretRight);
		ivliveCameraSnapshotView = (ImageView) rootView.findViewById(R.id.ivLatestlivefeedSnapshot);
		videoProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		videoProgressBar.setVisibility(View.GONE);
		rlParentCaptureVideoLayout = rootView.findViewById(R.id.rlParentCaptureVideoLayout);
		rlTitleLayout = (LinearLayout) rootView.findViewById(R.id.rlTitleLayout);
		// The handler acts only on MESSAGE_START_ANIMATION; a new handler replaces the old one on
		// each call, and clearHandlerMessages works on the current one.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MESSAGE_START_ANIMATION) {
					 hideControlsAnimation();
				}
			}
		};
		rootView.findViewById(R.id.tvCameraWidgetSettings).setOnClickListener(this);
		rootView.findViewById(R.id.tvCameraWidgetArchive).setOnClickListener(this);
		tvPositionDefaultView.setOnClickListener(onPositionLayoutClickListener);
		tvPositionOneView.setOnClickListener(onPositionLayoutClickListener);
		tvPositionTwoView.setOnClickListener(onPositionLayoutClickListener);
		tvPositionThreeView.setOnClickListener(onPositionLayoutClickListener);
		tvPositionFourView.setOnClickListener(onPositionLayoutClickListener);
		ivPositionCaretUp.setOnClickListener(onPositionLayoutClickListener);
		ivPositionCaretDown.setOnClickListener(onPositionLayoutClickListener);
		ivPositionCaretLeft.setOnClickListener(onPositionLayoutClickListener);
		ivPositionCaretRight.setOnClickListener(onPositionLayoutClickListener);
		// Position controls are only shown for pan/tilt cameras
		vPositionsLayout = getActivity().findViewById(R.id.positionsLayout);
		// The positions layout is looked up in the activity, not in rootView, so it may be absent;
		// the null check guards only this line.
		if(null != vPositionsLayout)
			vPositionsLayout.setVisibility(Utilities.getInstance().isPanTiltCamera(device) ? View.VISIBLE : View.GONE);
		tvTestMode = (TextView) rootView.findViewById(R.id.tvTestMode);
		tvCamera.setOnClickListener(this);
		tvVideo.setOnClickListener(this);
		rlSnapshotLayout.setOnClickListener(this);
		ivMinimizeScreen = (TextView) rootView.findViewById(R.id.ivMinimizeScreen);
		ivMinimizeScreen.setOnClickListener(this);
		animationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_fade_out);
		// fillAfter keeps the faded-out look on the views when the animation ends; onAnimationEnd
		// then sets them GONE.
		animationFadeOut.setFillAfter(true);
		animationFadeOut.setAnimationListener(this);
		setOrientationEventListener();
	}

	@SuppressWarnings("SuspiciousNameCombination")
	protected void setOrientationEventListener() {
		if ((onOrientationEventListener == null) && !(DigitalLifeApplication.getAppContext().getResources().getBoolean(R.bool.is_dual_pane))) {
			onOrientationEventListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
				public void onOrientationChanged(int orientation) {
					onOrientationChangedListener(orientation);
				}
			};
		}
	}

	/**
	 * Example: a first reading of 10 is below 45, so nothing happens until a reading such as 90
	 * (between 45 and 315) sets allowOrientation. A first reading of 90 skips that wait: the first
	 * reading between 0 and 30 only sets allowOrientation, and the next such reading finishes the
	 * screen if the video is playing.
	 */
	private void onOrientationChangedListener(int orientation) {
		if (initialOrientationValue == DEFAULT_INITIAL_ORIENTATION_VALUE) {
			initialOrientationValue = orientation;
		}
		// Started close to portrait: wait until the device has been turned away first
		if ((initialOrientationValue < INITIAL_ORIENTATION_VALUE_BUFFER) && !allowOrientation) {
			// Turning to within 45 degrees either side of portrait keeps the wait going; only a
			// clear turn away unlocks the portrait exit.
			if ((orientation > INITIAL_ORIENTATION_VALUE_BUFFER) && (orientation < 315)) {
				allowOrientation = true;
			}
			return;
		}
		if ((orientation > ORIENTATION_PORTRAIT_EVENT_VALUE) && (orientation < ORIENTATION_BUFFER_VALUE)) {
			// The exit needs a playing stream; without it a portrait reading only arms
			// allowOrientation for the next one.
			if (allowOrientation && (mjpegView != null) && (mjpegView.isPlaying())) {
				if (getActivity() instanceof BaseFragmentActivity) {
					BaseFragmentActivity baseActivity = (BaseFragmentActivity) getActivity();
					// When the activity shows its timeout message, the current time is stored in
					// catchTime before the screen closes.
					if (baseActivity.isTimeoutMessageVisible()) {
						DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis();
					}
				}
				onFinishActivity(1);
				// Resetting allowOrientation stops further portrait readings from calling
				// onFinishActivity again.
				allowOrientation = false;
				return;
			}
			allowOrientation = true;
		}
	}

	private void initializeDefaultValuesForOrientation() {
		initialOrientationValue = DEFAULT_INITIAL_ORIENTATION_VALUE;
		allowOrientation = false;
	}

	/**
	 * The work is posted to the UI thread because it changes views. The first error clears the
	 * cached URL and plays again, so a new URL is fetched; any later error shows the
	 * NO_VIDEO_AVAILABLE panel.
	 */
	@Override
	public void onCameraLiveFeedError(boolean isError) {
        LLog.d("Camera ",  "ERROR");
		if(getActivity() == null)
			return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
                if (bShouldRetryStream) {
                    bShouldRetryStream = false;
                    mCurrentSelectedVideoFeedState = LIVE_FEED_DISPLAYING_SNAPSHOT;
                    // Clearing the cached url makes the next playback fetch a fresh one
                    DLAppData.instance().setCameraLiveFeedUrl(device.getDeviceGuid(), null);
                    playVideo();
                } else {
                    mCurrentSelectedVideoFeedState = NO_VIDEO_AVAILABLE;
                    try {
                        updateLiveFeedViews();
                    } catch (Exception e){
                        // ignored to avoid a crash
                    }
                }
			}
		});
	}


	/**
	 * Starts a fresh fetch unless a precharged task exists that has not finished; a fetch task
	 * that is already running is not checked here.
	 */
	@Override
	public void onCameraLiveFeedRestartError(boolean isError) {
        LLog.d("Camera ",  " REERROR");
		if (getActivity() ==null) {
			return;
		}
        if(device != null) {
            if ((prechargedFeedAsyncTask == null) ||
                    (prechargedFeedAsyncTask != null && prechargedFeedAsyncTask.getStatus() == AsyncTask.Status.FINISHED)) {
                liveFeedAsyncTask = new FetchAndPlayLiveVideoAsyncTask(device);
                liveFeedAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
	}

	/**
	 * Handles every pan-tilt control: arrows move the camera and the preset buttons recall stored
	 * positions, each sending one "pantilt" change request.
	 */
	private final View.OnClickListener onPositionLayoutClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// If the tap maps to nothing, mCurrentSelectedPosition is unchanged and is reselected
			// below, so the highlight stays where it was.
			if (mCurrentSelectedPosition != null)
				mCurrentSelectedPosition.setSelected(false);
			int messageId = R.string.camera_position_changed;
			String position = null;
            if (v.getId() == R.id.ivPositionCaretUp) {
            	mCurrentSelectedPosition = ivPositionCaretUp;
                messageId = R.string.camera_moved_up;
                position = "up";
			}
            else if (v.getId() == R.id.ivPositionCaretDown) {
				mCurrentSelectedPosition = ivPositionCaretDown;
                messageId = R.string.camera_moved_down;
                position = "down";
			}
            else if (v.getId() == R.id.ivPositionCaretLeft) {
				mCurrentSelectedPosition = ivPositionCaretLeft;
                messageId = R.string.camera_moved_left;
                position = "left";
			}
            else if (v.getId() == R.id.ivPositionCaretRight) {
				mCurrentSelectedPosition = ivPositionCaretRight;
                messageId = R.string.camera_moved_right;
                position = "right";
			}
            else if (v.getId() == R.id.tvPositionDefaultView) {
				// The default position sends "preset4" and keeps the generic position-changed
				// toast.
				mCurrentSelectedPosition = tvPositionDefaultView;
				position = "preset4";
			}
            else if (v.getId() == R.id.tvPositionOneView) {
                // Numbered buttons map one to preset0 through four to preset3 and act only when
                // the matching preset attribute is "1"; otherwise no request is sent and no toast
                // is shown.
                if("1".equals(device.getAttributeValue(PRESET_1_OID))){
					mCurrentSelectedPosition = tvPositionOneView;
					position = "preset0";
				} else
					messageId = -1;
			}
            else if (v.getId() == R.id.tvPositionTwoView) {
				if("1".equals(device.getAttributeValue(PRESET_2_OID))){
					mCurrentSelectedPosition = tvPositionTwoView;
					position = "preset1";
				} else
					messageId = -1;
			}
            else if (v.getId() == R.id.tvPositionThreeView) {
				if("1".equals(device.getAttributeValue(PRESET_3_OID))){
					mCurrentSelectedPosition = tvPositionThreeView;
					position = "preset2";
				} else
					messageId = -1;
			}
            else if (v.getId() == R.id.tvPositionFourView) {
				if("1".equals(device.getAttributeValue(PRESET_4_OID))){
					mCurrentSelectedPosition = tvPositionFourView;
					position = "preset3";
				} else
					messageId = -1;
			}
            else
				messageId = -1;
			if (mCurrentSelectedPosition != null)
				mCurrentSelectedPosition.setSelected(true);
            if (position != null)
                sendPositionChangeRequest(position);
			// A messageId of -1 means the tap did nothing visible, so the toast is skipped.
			if (messageId != -1)
				Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Uses the controller's plain requestChange overload; the returned value is not checked.
	 */
	private void sendPositionChangeRequest(String position) {
		DeviceChangeRequest deviceChangeRequest = new DeviceChangeRequest(device.getDeviceGuid(), "pantilt",
				position, null);
		DLAppData.instance().getDeviceDataController().requestChange(deviceChangeRequest);
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// not handling anything here
	}

	/**
	 * Besides hiding the controls, the fade-out end is where a successful playback task's progress
	 * dialog is dismissed, since onPostExecute leaves it showing on success.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		dismissProgressDialog();
		toggleControls(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// do nothing by default
	}

	/**
	 * Position controls follow the requested state only on pan-tilt cameras and stay GONE
	 * otherwise. Showing the controls clears any running fade and queued hide message, then queues
	 * a new one, so the controls hide 5000 ms after the last show.
	 */
	private void toggleControls(int state) {
		rlParentCaptureVideoLayout.setVisibility(state);
		rlTitleLayout.setVisibility(state);
        vPositionsLayout.setVisibility(Utilities.getInstance().isPanTiltCamera(device) ? state : View.GONE);
		ivMinimizeScreen.setVisibility(state);
		if (state == View.VISIBLE) {
			clearControlsAnimation();
			sendAnimationMessage();
		}
	}

	private void sendAnimationMessage() {
        if(handler != null) {
            handler.sendEmptyMessageDelayed(MESSAGE_START_ANIMATION, DELAY_FOR_ANIMATION);
        }
	}

	/**
	 * Stops any fade in progress on all four control groups and drops the queued hide message.
	 */
	private void clearControlsAnimation() {
		rlParentCaptureVideoLayout.clearAnimation();
		rlTitleLayout.clearAnimation();
		vPositionsLayout.clearAnimation();
		ivMinimizeScreen.clearAnimation();
		clearHandlerMessages();
	}

	/**
	 * Starts the shared fade-out on the controls; the positions layout only fades on pan-tilt
	 * cameras, where it is visible.
	 */
	private void hideControlsAnimation() {
		rlParentCaptureVideoLayout.startAnimation(animationFadeOut);
		rlTitleLayout.startAnimation(animationFadeOut);
		ivMinimizeScreen.startAnimation(animationFadeOut);
        if(Utilities.getInstance().isPanTiltCamera(device))
        	vPositionsLayout.startAnimation(animationFadeOut);
	}

	private void clearHandlerMessages() {
		if((handler != null) && (handler.hasMessages(MESSAGE_START_ANIMATION))) {
			handler.removeMessages(MESSAGE_START_ANIMATION);
		}
	}

	private void dismissProgressDialog() {
		if ((progressDialog != null) && (progressDialog.isShowing())) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Cancelling the PIN pad leaves the screen with pending action -1; entering a PIN starts
	 * PinAuthenticationAsyncTask, whose result may reopen the pad with the error flag set.
	 */
	private void displayPinPad(boolean isErrorMessage) {
		final DigitalLifePinPadDialog dialog = new DigitalLifePinPadDialog(getActivity(), isErrorMessage, "");
		dialog.setDigitalLifePinPadDialogListener(new DigitalLifePinPadDialog.DigitalLifePinPadDialogListener() {
			@Override
			public void onUserPinCanceled() {
				dialog.cancel();
                onFinishActivity(-1);
			}

			@Override
			public void onUserPinEntered(String pin) {
				pinAuthenticationAsyncTask = new PinAuthenticationAsyncTask();
				pinAuthenticationAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pin);
			}
		});
		dialog.show();
	}

	@Override
	public void onOpen() {

	}

	@Override
	public void onMjpegPlayerError() {
        if(getActivity() == null)
            return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
                playVideo();
			}
		});
	}

	/**
	 * Hides the last snapshot once frames arrive and reports the start-up delay, the source URL
	 * and whether the stream was precharged.
	 */
	@Override
	public void onVideoPlaying() {
		if (mjpegView.isVideoPlaying()) {
			ivliveCameraSnapshotView.setVisibility(mjpegView.isVideoPlaying() ? View.GONE : View.VISIBLE);
			Long currentTime = System.currentTimeMillis();
			AppUrl appUrl = new AppUrl();
			// The delay is the time since playVideo set cameraStartTime; a start at 1000 ms and
			// first video at 3500 ms reports "2500".
			appUrl.setDt("" + (currentTime-cameraStartTime) );
			appUrl.setUrl(mjpegView.getSourceUrl());
			appUrl.setPC((DLAppData.instance().chargeTimeout == null || DLAppData.instance().chargeTimeout == 0) ? "false" : "true");

			new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"VideoReceived", appUrl);
		}

	}

    /**
     * Plays a stream that is already charged: no URL is requested, and the task only checks for
     * cancellation off the UI thread before onPostExecute attaches the shared player.
     */
    class PlayPrechargedLiveVideoAsyncTask extends AsyncTask<Void, Void, String>  {

        private final Device device;
        private MessageCameraUrls messageCameraUrls;

        public PlayPrechargedLiveVideoAsyncTask(Device device){
            this.device = device;
        }

        @Override
        protected void onPreExecute() {
        	LLog.d("Camera ","PRECHARG PLAY");
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                SpannableString custMsg = new SpannableString(getActivity().getString(R.string.please_wait));
                custMsg.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, custMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                progressDialog.setMessage(custMsg);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            // The surface must be visible before playback starts on it, even while the status
            // panel is still shown.
            if (mjpegView.getVisibility() == View.GONE) {
                mjpegView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            if (isCancelled()){
                return "-1";
            }
            return "0";

        }

        @Override
        protected void onPostExecute(String s) {
            // A cancelled task only dismisses the shared dialog and leaves every other view alone.
            if (isCancelled()) {
                if (progressDialog!=null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
				}
				return;
			}
            if ("0".equals(s)) {
                // The source gets the device GUID and null URL and settings, and restart is used
                // instead of start so the shared player carries on with its existing stream.
                mjpegView.setPlayer(DLAppData.instance().getCameraLiveFeedPlayerInstance());
                mjpegView.setSource(device.getDeviceGuid(), null, null, null, CameraLiveFeedFullScreenFragment.this);

                toggleControls(View.VISIBLE);
                sendAnimationMessage();
                mjpegView.restart(false);
				mCurrentSelectedVideoFeedState = LIVE_FEED_PLAYING_VIDEO;
                updateLiveFeedViews();
                if(onOrientationEventListener != null) {
                    onOrientationEventListener.enable();
                }
            }

            else {
                dismissProgressDialog();
                mCurrentSelectedVideoFeedState = LIVE_FEED_DISPLAYING_SNAPSHOT;
                updateLiveFeedViews();
                if ("403.400".equals(s) || "403.500".equals(s))
                    displayPinPad(false);
            }

            // Restores mode and capture state from the activity intent; the defaults are the
            // current values, so missing extras change nothing.
            Intent receivedIntent = getActivity().getIntent();
            int receivedToggleState = receivedIntent.getIntExtra("ExtraCameraMode", mCurrentCameraMode);
            setCameraLiveFeedMode(receivedToggleState);
            int receivedCameraState = receivedIntent.getIntExtra("ExtraState", mCurrentSelectedVideoFeedState);

            // A capture that was in progress when the screen last closed resumes its countdown
            // from the returned progress extras.
            switch(receivedCameraState) {
                case LIVE_FEED_CAPTURING_SNAPSHOT :
                    initSnapshotCaptureMode();
                    startCaptureCountDownTimer(receivedIntent.getLongExtra("ExtraInitialMillis", 0),
                            receivedIntent.getLongExtra("ExtraFutureMillis", 0));
                    break;
                case LIVE_FEED_CAPTURING_VIDEO :
                    initVideoCaptureMode();
                    startCaptureCountDownTimer(receivedIntent.getLongExtra("ExtraInitialMillis", 0),
                            receivedIntent.getLongExtra("ExtraFutureMillis", 0));
                    break;
                default :
                    break;
            }
        }
    }

	/**
	 * Gets an RTSP URL for the device, or reuses a cached one, and creates the shared player, then
	 * starts playback on the UI thread. It returns "0" on success, "-1" if cancelled, the server
	 * status on a rejected request and "-10" for any other failure.
	 */
	class FetchAndPlayLiveVideoAsyncTask extends AsyncTask<Void, Void, String> {

		private final Device device;
		private MessageCameraUrls messageCameraUrls;

		public FetchAndPlayLiveVideoAsyncTask(Device device){
			this.device = device;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(getActivity());
				SpannableString custMsg = new SpannableString(getActivity().getString(R.string.please_wait));
				custMsg.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, custMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				progressDialog.setMessage(custMsg);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
			if (mjpegView.getVisibility() == View.GONE) {
				mjpegView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			if(isCancelled()){
				return "-1";
			}
			String gatewayId = DLAppData.instance().getGatewayId();
            try {
                // With a player and cached URL already stored, the player is replaced by a new one
                // bound to this surface and the cached URL is reused with no network call.
                if (DLAppData.instance().getCameraLiveFeedPlayerInstance() != null &&
                        DLAppData.instance().getCameraLiveFeedUrl(device.getDeviceGuid()) != null) {
                    if (DLAppData.instance().getCameraLiveFeedPlayerInstance() != null && DLAppData.instance().getCameraLiveFeedUrl(device.getDeviceGuid()) != null) {
                        DLAppData.instance().clearCameraLiveFeedDLPlayerInstance();
                        customDLplayer = new CustomDLplayer(mjpegView, getActivity());
                        DLAppData.instance().setCameraLiveFeedDLPlayerInstance(customDLplayer);
                        return "0";
                    }
                }else {

					// Example: a direct path with Wi-Fi strength 4 asks for HIGH quality; a direct
					// path at strength 3, or any indirect path, asks for LOW.
					String path = Utilities.getInstance().isCameraLiveFeedDirectURL(null) ? "Direct" : "Indirect";

					String qualityType = "LOW";
					if (path.equals("Direct") && Utilities.getInstance().getWifiStrength() > 3) {
						qualityType = "HIGH";
					}
					// The last argument is 1 for HIGH quality and 0 for LOW.
					messageCameraUrls = DLAppData.instance().getRestManager().getCameraUrls(
							gatewayId,
							device.getDeviceGuid(),
							"rtsp",
							"HIGH".equals(qualityType) ? 1 : 0);
					if (messageCameraUrls != null && "0".equals(messageCameraUrls.status)) {
						String rtspUrl = null;
						// The first entry that matches stream format, quality and path is used;
						// matching ignores case for quality and path.
						for (CameraURL cameraUrl : messageCameraUrls.getContent()) {
							if ("rtsp".equals(cameraUrl.getStreamFormat()) &&
									qualityType.equalsIgnoreCase(cameraUrl.getQuality()) &&
									path.equalsIgnoreCase(cameraUrl.getPath())) {
								rtspUrl = cameraUrl.getUrl();
								break;
							}
						}
						// The new player and URL are stored in DLAppData so later resumes and the
						// precharged path can reuse them.
						if (rtspUrl != null) {
							customDLplayer = new CustomDLplayer(mjpegView, getActivity());
							DLAppData.instance().setCameraLiveFeedDLPlayerInstance(customDLplayer);
							DLAppData.instance().setCameraLiveFeedUrl(device.getDeviceGuid(), rtspUrl);
							return "0";
						} else {
							return "-10";
						}
					} else if (messageCameraUrls != null) {
						// A non-"0" server status is passed through unchanged so onPostExecute can
						// detect the ones that need a PIN.
						return messageCameraUrls.status;
					}
				}
            } catch (RestServicesException ree) {
                LLog.e(" RestServicesException ", ree);
            } catch (Exception exp) {
                LLog.e(" CameraLiveFeedException ", exp);
            }
            // A null response, or any exception logged above, ends here as a general failure.
            return "-10";
        }

		@Override
		protected void onPostExecute(String result) {
            if (isCancelled()) {
                if (progressDialog!=null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
				return;
			}
			if ("0".equals(result)) {
				mjpegView.setPlayer(DLAppData.instance().getCameraLiveFeedPlayerInstance());
				// The third argument is true when chargeTimeout is non-null and non-zero, and the
				// timeout value itself is passed next.
				mjpegView.setSource(device.getDeviceGuid(), DLAppData.instance().getCameraLiveFeedUrl(device.getDeviceGuid()),  ((DLAppData.instance().chargeTimeout != null && DLAppData.instance().chargeTimeout != 0)?true:false), DLAppData.instance().chargeTimeout, CameraLiveFeedFullScreenFragment.this);
				toggleControls(View.VISIBLE);
				sendAnimationMessage();
				mjpegView.start(false);
				mCurrentSelectedVideoFeedState = LIVE_FEED_PLAYING_VIDEO;
				try {
					updateLiveFeedViews();
				}catch (Exception e){
					// ignored to avoid a crash
				}
				if(onOrientationEventListener != null) {
					onOrientationEventListener.enable();
				}
			} else {
				dismissProgressDialog();
				mCurrentSelectedVideoFeedState = LIVE_FEED_DISPLAYING_SNAPSHOT;
				updateLiveFeedViews();
				if ("403.400".equals(result) || "403.500".equals(result))
					displayPinPad(false);
			}

			Intent receivedIntent = getActivity().getIntent();
			int receivedToggleState = receivedIntent.getIntExtra("ExtraCameraMode", mCurrentCameraMode);
			setCameraLiveFeedMode(receivedToggleState);
            int receivedCameraState = receivedIntent.getIntExtra("ExtraState", mCurrentSelectedVideoFeedState);

            switch(receivedCameraState) {
                case LIVE_FEED_CAPTURING_SNAPSHOT :
                    initSnapshotCaptureMode();
                    startCaptureCountDownTimer(receivedIntent.getLongExtra("ExtraInitialMillis", 0),
                            receivedIntent.getLongExtra("ExtraFutureMillis", 0));
					break;
                case LIVE_FEED_CAPTURING_VIDEO :
                    initVideoCaptureMode();
                    startCaptureCountDownTimer(receivedIntent.getLongExtra("ExtraInitialMillis", 0),
                            receivedIntent.getLongExtra("ExtraFutureMillis", 0));
					break;
                default :
                    break;
            }
		}
	}

	/**
	 * Checks the entered PIN against the gateway and replays the stream on success.
	 */
	class PinAuthenticationAsyncTask extends AsyncTask<String, Void, String> {

		public PinAuthenticationAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(getActivity());
				SpannableString custMsg = new SpannableString(getActivity().getString(R.string.please_wait));
				custMsg.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, custMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				progressDialog.setMessage(custMsg);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			if(isCancelled()){
				return "-1";
			}
			BaseMessageString response = null;
			try {
				// params[0] is the PIN entered in the pad; a RestServicesException leaves response
				// null, which becomes "-10".
				response = DLAppData.instance().getRestManager().authenticatePin(DLAppData.instance().getGatewayId(), params[0]);
			} catch (RestServicesException e) {
				LLog.e("Rest Service exception in Authenticating pin :  ", e);
			}
			if (response != null) {
				if ("0".equals(response.status)) {
					return "0";
				}
				return response.status;
			}
			return "-10";
		}

		@Override
		protected void onPostExecute(String result) {
			if (isCancelled()) {
				return;
			}
			dismissProgressDialog();
			// On success the camera status is checked again and playback restarts; "403.423"
			// reopens the pad with the error flag; any other result leaves the snapshot state
			// shown.
			if ("0".equals(result)) {
				updateLiveFeedStatus();
				playVideo();
			} else if("403.423".equals(result)) {
				if((progressDialog != null) && (progressDialog.isShowing())) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				displayPinPad(true);
			}
		}
	}

	/**
	 * Drives the capture progress bar, counting down the clip time left after
	 * initialProgressMillis. Example: a 10000 ms clip resumed at 5000 ms counts down 5000 ms.
	 */
	class CaptureCountDownTimer extends CustomCountDownTimer {
		long initialProgressMillis;
		long clipLengthTime;
		long countDownInterval;
		long startCountDownTimestamp;
		long timeLeft;
		float progressUnitValue;
		public CaptureCountDownTimer(long initialProgressMillis, long clipLengthTime, long countDownInterval) {
			super(clipLengthTime - initialProgressMillis, countDownInterval);
			this.initialProgressMillis = initialProgressMillis;
			this.clipLengthTime = clipLengthTime;
			this.countDownInterval = countDownInterval;
			startCountDownTimestamp = SystemClock.elapsedRealtime();
			// Progress per second of clip: a 10000 ms clip gives 10, a 3000 ms snapshot gives
			// about 33.3.
			progressUnitValue = 100000.0F / clipLengthTime;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			timeLeft = millisUntilFinished;
			// Elapsed whole seconds plus one: with 10000 ms and 7500 ms left, (2500 / 1000) + 1 =
			// 3 in long arithmetic, so progress is 10 * 3 = 30.
			float value = (clipLengthTime - (int)millisUntilFinished) / 1000 + 1;
			videoProgressBar.setProgress((int)(progressUnitValue * value));
		}

		@Override
		public void onFinish()
		{
			// Ending the countdown returns the screen to LIVE_FEED_PLAYING_VIDEO, which lets the
			// capture button start a new request.
			rlSnapshotLayout.setEnabled(true);
			updateSnapshotText();
			mCurrentSelectedVideoFeedState = LIVE_FEED_PLAYING_VIDEO;
			videoProgressBar.setVisibility(View.GONE);
		}

		public long getClipLengthTime(){
			return clipLengthTime;
		}

		public long getTimeLeft(){
			return timeLeft;
		}
	}
	/**
	 * Sends the capture request off the UI thread, then starts the countdown for the chosen mode
	 * on success.
	 */
	private class SnapShotOrVideo extends AsyncTask<Void, Void, String> {

		private final int mode;
		private MessageCameraUrls messageCameraUrls;

		public SnapShotOrVideo(int mode){
			this.mode = mode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
		    if (isCancelled()){
		        return "-1";
            }
			int responseCode = -1;
            try {
                String type = mode == CAMERA_MODE ? "image" : "video";
                DeviceChangeRequest deviceChangeRequest = new DeviceChangeRequest(device.getDeviceGuid(), "capture", type, null);
                responseCode = DLAppData.instance().getDeviceDataController().requestChange(deviceChangeRequest, DLAppData.instance().getDeviceChangeRequestTimeout(), true);
            } catch (Exception exp) {
                LLog.e(" RestServicesException ", exp);
            }
            // Any non-zero response code, or an exception that leaves it at -1, becomes "-10".
            return responseCode == 0 ? "0" : "-10";
		}

		@Override
		protected void onPostExecute(String result) {
            if (isCancelled()) {
                return;
            }

			// Clip duration in ms: clip-length "15" gives 15000, a non-numeric value keeps 10000,
			// and "0" gives 0, which is raised to 1 below; a snapshot always uses 3000.
			String clipLength = device.getAttributeValue("clip-length");
            if ("0".equals(result)) {
                int duration = 0;
                if (mode == VIDEO_MODE) {
					duration = 10000;
					try {
						duration = 1000 * Integer.parseInt(clipLength);
					} catch (NumberFormatException e) {
					}
					initVideoCaptureMode();
					new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "cameraActivity_record");
				} else if (mode == CAMERA_MODE) {
					duration = 3000;
					initSnapshotCaptureMode();
					new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "cameraActivity_snapshot");
				}
				if (duration == 0)
					duration = 1;
				startCaptureCountDownTimer(0, duration);
			} else {
                // On failure the capture button is enabled again and an error toast is shown; the
                // state is still LIVE_FEED_PLAYING_VIDEO, so the user can retry.
                rlSnapshotLayout.setEnabled(true);
                Toast.makeText(getActivity(), R.string.camera_snapshot_error, Toast.LENGTH_SHORT).show();
            }
		}

	}
}

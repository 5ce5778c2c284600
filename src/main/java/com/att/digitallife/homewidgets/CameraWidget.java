/*
 * Shows one camera device on the dashboard, either as its latest still image or as its live video
 * feed, and picks an offline, privacy, low-bandwidth or online panel from the device's status
 * attribute and the app's state. initializeComponents binds the views, asks the device for a fresh
 * snapshot, builds the timestamp format and calls updateDeviceStatus. It may also start
 * PrechargeAsyncTask, which resolves a stream URL ahead of time. Playback goes from playFeed or a
 * click through startPlayBack, which runs PlayPrechargedLiveVideoAsyncTask when
 * DLAppData.chargeTimeout is nonzero and FetchAndPlayLiveVideoAsyncTask otherwise; both hand the
 * shared CustomDLplayer to the surface view. The player, cached URL and selected device live in
 * the DLAppData singleton, so stopPlayBack and closeLiveStreamConnection release them, and
 * onCameraLiveFeedError retries a failed feed up to MAX_RETRIES times before falling back to the
 * still image.
 */
package com.att.digitallife.homewidgets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.AppUrl;
import com.att.app2.core.api.rest.data.Camera.CameraURL;
import com.att.app2.core.api.rest.data.Camera.SnapShot;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.DeviceController.MessageCameraUrls;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.BaseFragmentActivity;
import com.att.digitallife.activity.CameraWidgetFullScreenActivity;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.asynctasks.GetDeviceSnapshotAsyncTask;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.dialogs.DigitalLifePinPadDialog;
import com.att.digitallife.fragments.HomeFragment;
import com.att.digitallife.interfaces.ICameraLiveFeedErrorListener;
import com.att.digitallife.interfaces.ICameraSnapshotResultListener;
import com.att.digitallife.interfaces.ICameraWidgetClickedListener;
import com.att.digitallife.interfaces.IJumpToLocation;
import com.att.digitallife.rtspview.CustomDLSurfaceView;
import com.att.digitallife.rtspview.CustomDLplayer;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Camera Widget of Dashboard.
 */

public class CameraWidget extends BaseTwoWayHomeWidgetLayout implements View.OnClickListener, Animation.AnimationListener, ICameraLiveFeedErrorListener{

	/**
	 * Stream format sent to getCameraUrls and matched against each returned entry's stream format.
	 */
	private static final String videoFormat = "rtsp";
	/**
	 * Result codes returned from doInBackground; server status strings travel through the same
	 * String result, so every check uses equals.
	 */
	private static final String CANCELLED = "-1";
	private static final String SUCCESSFUL = "0";
	private static final String UNKNOWN_ERROR = "-10";

	private Context context;
	private ImageView ivLatestSnapshot;
	private TextView tvSnapshotTimestamp;
	private TextView tvOffline;
	private TextView tvLiveFeed;
	private View rlCameraWidgetArchive;
	private View rlCameraWidgetSettings;
	private RelativeLayout rlCameraWidgetFullScreen;
	private TextView tvStopStreaming;
	private TextView ivPlayButton;
	private RelativeLayout rlOfflineLayout;
	private RelativeLayout rlOnlineLayout;
	/**
	 * Default pattern only; initializeComponents replaces it with the domain config's date and
	 * time formats, split by a newline on small widgets.
	 */
	private String TIME_STAMP_FORMAT = "MMM dd, yyyy hh:mm a";
	/**
	 * Set when the full-screen activity is launched; updateDeviceStatus and refreshUI then show
	 * "please wait" for the selected camera, and clearResources leaves the stream connection open
	 * while it is true.
	 */
	private boolean launchFullScreenMode = false;

	private ProgressDialog progressDialog;
	private Timer imageRefresh;
	/**
	 * May be swapped for a pinned surface by togglePinningView, so every playback call reads this
	 * field at the time it runs.
	 */
	private CustomDLSurfaceView mjpegView;
	/**
	 * When true, the next fetch or precharged-play task shows a modal progress dialog; each task's
	 * onPostExecute resets it to false, so it covers one start only.
	 */
	private boolean showFlagProgress = false;
	/**
	 * The three task fields let startPlayBack skip a new start while one is pending or running;
	 * stopPlayBack cancels any that have not finished.
	 */
	private FetchAndPlayLiveVideoAsyncTask liveFeedAsyncTask = null;
	private PlayPrechargedLiveVideoAsyncTask prechargedFeedAsyncTask = null;
	private PrechargeAsyncTask prechargeAsyncTask = null;
	/**
	 * Holds the chosen URL only when its path is Indirect; it is published to DLAppData for full
	 * screen and passed to closeLiveStreamSession, then cleared.
	 */
	private String mCurrentLiveStreamUrl = null;
    private CustomDLplayer mjpegInputStream = null;
	/**
	 * True from a play task's onPreExecute until that task is cancelled or fails, or stopPlayBack
	 * runs; fetchDeviceSnapshot does nothing while it is true.
	 */
	private boolean isCameraLiveFeedPlaying;
    private PinAuthenticationAsyncTask pinAuthenticationAsyncTask = null;
	private GetDeviceSnapshotAsyncTask getDeviceSnapshotAsyncTask = null;
    private Animation animationFadeOut;
    private String cameraNamePlaying;
	/**
	 * Set by startPlayBack; onVideoPlaying subtracts it from the first-frame time to report how
	 * long the stream took to start.
	 */
	private long cameraStartTime;
	private Button fixIt;
    private TextView tvCameraName;
    /**
     * Counts consecutive feed errors; playFeed resets it and so does giving up, so with
     * MAX_RETRIES 3 the fourth consecutive error stops playback.
     */
    private int retryCounter = 0;
    private static final int MAX_RETRIES = 3;
	/**
	 * Gets feed errors and the video-playing event for the pinned view; it is cleared after a
	 * final error, so it must be set again before the next pinned session.
	 */
	private ICameraLiveFeedErrorListener cameraLiveFeedErrorListenerForPinnedView;
	/**
	 * One-shot listener stored by requestImage and fired with null, then cleared, when a
	 * snapshot_return change for this device reaches refreshUI.
	 */
	private ICameraSnapshotResultListener resultListener;
	private DigitalLifePinPadDialog.DigitalLifePinPadDialogListener homeFragmentPinPadDialogListener;
	/**
	 * Non-null only between togglePinningView(true, ...) and togglePinningView(false, ...).
	 */
	private View mPinnedViewContainer;
	private View tvNowPlaying;
	/**
	 * Set when the feed plays in the pinned container on a single-pane layout; onClick ignores
	 * every click until stopLiveFeedAndUpdate, stopLiveStreaming or startPlayBackOnResume clears
	 * it.
	 */
	private boolean bNowPlaying;
	/**
	 * The context is kept because dialogs, string lookups and the casts to Activity,
	 * IJumpToLocation and other host interfaces all use it.
	 */
	public CameraWidget(Context context) {
		super(context);
		this.context = context;
	}

	public CameraWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CameraWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	public void setCameraLiveFeedErrorListenerForPinnedView(ICameraLiveFeedErrorListener cameraLiveFeedErrorListenerForPinnedView) {
		this.cameraLiveFeedErrorListenerForPinnedView = cameraLiveFeedErrorListenerForPinnedView;
	}

	public void setHomeFragmentPinPadDialogListener(DigitalLifePinPadDialog.DigitalLifePinPadDialogListener homeFragmentPinPadDialogListener) {
		this.homeFragmentPinPadDialogListener = homeFragmentPinPadDialogListener;
	}

	public CustomDLplayer getMjpegInputStream() {
		return mjpegInputStream;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.widget_camera;
	}

	/**
	 * Called by the base layout to bind views; the order matters, because attributeList must be
	 * filled before getAttributeValue reads the status and before updateDeviceStatus picks a
	 * panel.
	 */
	@Override
	protected void initializeComponents() {
		ivLatestSnapshot = findViewById(R.id.ivLatestSnapshot);
		ivLatestSnapshot.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press is passed to the base class's long-click listener with the whole
				// content view; returning true stops a click from following.
				onLongClickListener.onLongClick(contentView);
				return true;
			}
		});
		tvSnapshotTimestamp = findViewById(R.id.tvSnapshotTime);
		tvLiveFeed = findViewById(R.id.tvLiveFeed);
		tvOffline = findViewById(R.id.tvOffline);
		fixIt = findViewById(R.id.camera_fix_btn);
		tvCameraName = findViewById(R.id.tvCameraName);
		tvNowPlaying = findViewById(R.id.tvNowPlaying);
		rlCameraWidgetFullScreen = findViewById(R.id.rlCameraWidgetFullScreen);
		rlCameraWidgetArchive = findViewById(R.id.rlCameraWidgetArchive);
		rlCameraWidgetSettings = findViewById(R.id.rlCameraWidgetSettings);
		tvStopStreaming = findViewById(R.id.stopText);
		ivPlayButton = findViewById(R.id.ivPlayButton);
		rlOfflineLayout = findViewById(R.id.rlOfflineLayout);
		rlOnlineLayout = findViewById(R.id.rlOnlineLayout);
		mjpegView = findViewById(R.id.motionJpegLiveFeedView);
		// The dual-pane resource flag picks full-screen sizing for the live surface on tablets and
		// standard sizing on phones.
		boolean isTablet = DigitalLifeApplication.getAppContext().getResources().getBoolean(R.bool.is_dual_pane);
		if(isTablet){
			mjpegView.setDisplayMode(CustomDLSurfaceView.SIZE_FULLSCREEN);
		}else {
			mjpegView.setDisplayMode(CustomDLSurfaceView.SIZE_STANDARD);
		}
		if(isWidgetInCustomizeMode){
			ivPlayButton.setContentDescription(getResources().getString(R.string.accessibility_label_blank_for_cato));
		}
		findViewById(R.id.tvTestMode).setVisibility(DLAppData.instance().isDeviceInTestMode(device) ? View.VISIBLE : View.GONE);
		animationFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.anim_fade_out);
		animationFadeOut.setAnimationListener(this);
		// Caches the device's attributes so the status check below sees them before
		// updateDeviceStatus refreshes them from the device service.
		if (device != null) {
			attributeList = device.getAttributes();
		}
		// Only when a cached snapshot exists and the status is "0" does this ask the device to
		// capture a new one; the listener later receives null from refreshUI, so
		// updateDeviceSnapshot(null) falls back to the cached image.
		if (device != null && !(DLAppData.instance().getSnapshot(device.getDeviceGuid()) == null)
				&& "0".equals(getAttributeValue("status"))) {
			requestImage(new ICameraSnapshotResultListener() {
				@Override
				public void onCameraSnapshotAvailable(SnapShot snapshot) {
					// Drops the reference to any pending snapshot task and detaches its listener
					// so that task cannot redraw over the newer image.
					if(getDeviceSnapshotAsyncTask != null){
						getDeviceSnapshotAsyncTask.clearListener();
						getDeviceSnapshotAsyncTask = null;
					}
					updateDeviceSnapshot(snapshot);
				}
			});
		}
		// Without domain config the default pattern stays; with it, a small widget shows the date
		// on one line and the time on the next, and a large widget shows both on one line.
		ConfigProperties configProperties = DLAppData.instance().getDomainConfig();
		if (configProperties != null) {
			if(isWidgetSmall()){
				TIME_STAMP_FORMAT = configProperties.getLongMobileDateFormat() + " \n" + configProperties.getTimeShortFormat();
			}else{
				TIME_STAMP_FORMAT = configProperties.getLongMobileDateFormat() + " " + configProperties.getTimeShortFormat();
			}
		}
		updateDeviceStatus();
		setWidgetSize();

		// Precharges only when the service is connected, chargeTimeout is non-null and nonzero,
		// and no URL is cached yet for this device GUID.
		if(device != null && DLAppData.instance().getEServiceConnectedState() && DLAppData.instance().chargeTimeout != null && DLAppData.instance().chargeTimeout != 0
				&& DLAppData.instance().getCameraLiveFeedUrl(device.getDeviceGuid())==null) {
			// A task that is pending or finished is replaced; only a running one blocks a new
			// start. SERIAL_EXECUTOR makes precharge tasks run one at a time.
			if(prechargeAsyncTask==null || prechargeAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
				prechargeAsyncTask=new PrechargeAsyncTask(device);
				prechargeAsyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			}
		}
	}

	/**
	 * Chooses which panel is shown. Offline status wins first, then privacy mode, then low
	 * bandwidth, and status "0" shows the online snapshot; any other status leaves the panels as
	 * they were.
	 */
	private void updateDeviceStatus(){
		Device selectedLiveFeedDevice = DLAppData.instance().getCurrentLiveCameraSelectedDevice();

		// The selected camera is matched by its name attribute, not by GUID, and only after full
		// screen was launched from this widget.
		if (selectedLiveFeedDevice != null && selectedLiveFeedDevice.getAttributeValue("name").equals(device.getAttributeValue("name")) && launchFullScreenMode) {
			ivPlayButton.setVisibility(View.GONE);
			tvStopStreaming.setText(context.getString(R.string.please_wait));
			tvStopStreaming.clearAnimation();
			tvStopStreaming.setVisibility(View.VISIBLE);
		} else {
			ivPlayButton.setVisibility(isOnline() ? View.VISIBLE : View.GONE);
			tvStopStreaming.setVisibility(View.GONE);
		}

		// Reloads the attributes from the device service map; any exception, for example a GUID
		// missing from the map, is swallowed and the previous list is kept.
		if (device != null && DLAppData.instance().getRestManager() != null) {
			try {
				attributeList = DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(device.getDeviceGuid()).getAttributes();
			} catch (Exception ex) {}
			String status = getAttributeValue("status");
			tvCameraName.setVisibility(View.VISIBLE);
			tvCameraName.setText(getAttributeValue("name"));

			// Status "1" or "2" counts as offline: the controls are faded to 0.1 alpha and the
			// play and fix buttons are hidden.
			if ("1".equals(status) || "2".equals(status)) {
				rlOfflineLayout.setVisibility(View.VISIBLE);
				tvLiveFeed.setVisibility(View.GONE);
				rlOnlineLayout.setVisibility(View.GONE);
				rlCameraWidgetFullScreen.setVisibility(View.INVISIBLE);
				rlCameraWidgetSettings.setAlpha(0.1f);
				rlCameraWidgetArchive.setAlpha(0.1f);
				ivPlayButton.setVisibility(View.GONE);
				fixIt.setVisibility(View.GONE);
				tvOffline.setText(R.string.cameraOffline);
			} else {
				// In privacy mode the archive and settings controls stay clickable at 0.7 alpha,
				// but the play button, full-screen control and timestamp are hidden.
				if (Utilities.getInstance().isSelectedCameraInPrivacyMode(device)) {
					rlOfflineLayout.setVisibility(View.VISIBLE);
					rlOfflineLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary3));
					tvLiveFeed.setVisibility(View.GONE);
					rlOnlineLayout.setVisibility(View.GONE);
					if(isWidgetSmall()){
						tvOffline.setText(R.string.cameraPrivacy);
					}else{
						tvOffline.setText(getResources().getString(R.string.cameraPrivacy) + "\n\n"+
								getResources().getString(
										R.string.dialogInfoPrivacyOn));
					}

					ivPlayButton.setVisibility(View.GONE);
					rlCameraWidgetSettings.setAlpha(0.7f);
					rlCameraWidgetArchive.setAlpha(0.7f);
					rlCameraWidgetArchive.setOnClickListener(this);
					rlCameraWidgetSettings.setOnClickListener(this);
					rlCameraWidgetFullScreen.setVisibility(View.GONE);
					tvSnapshotTimestamp.setVisibility(View.INVISIBLE);
				} else if (Utilities.getInstance().isDeviceLowBandwidth()) {
					rlOfflineLayout.setVisibility(View.VISIBLE);
					tvLiveFeed.setVisibility(View.GONE);
					rlOnlineLayout.setVisibility(View.GONE);
					ivPlayButton.setVisibility(View.GONE);
					rlCameraWidgetFullScreen.setVisibility(View.INVISIBLE);
					rlCameraWidgetSettings.setAlpha(0.1f);
					rlCameraWidgetArchive.setAlpha(0.1f);
					fixIt.setVisibility(View.VISIBLE);
					fixIt.setOnClickListener(this);
					if(isWidgetSmall()){
						// These padding and margin values are raw pixels, while the text sizes
						// below are in scaled units.
						tvOffline.setPaddingRelative(8,8,8,8);
						tvOffline.setGravity(Gravity.START);
						tvOffline.setMaxLines(3);
						RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
						buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						buttonParams.bottomMargin = 12;
						buttonParams.leftMargin = 8;
						buttonParams.topMargin = 8;
						buttonParams.rightMargin = 8;
						fixIt.setLayoutParams(buttonParams);
						fixIt.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
						tvOffline.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
					}
					tvOffline.setText(R.string.cameraLowBandWidthDescription);
				} else if ("0".equals(status)) {
					rlOfflineLayout.setVisibility(View.GONE);
					rlOnlineLayout.setVisibility(View.VISIBLE);
					updateDeviceSnapshot(null);
					ivLatestSnapshot.setOnClickListener(this);
					if(rlCameraWidgetFullScreen!=null)
						rlCameraWidgetFullScreen.setOnClickListener(this);
					rlCameraWidgetArchive.setOnClickListener(this);
					rlCameraWidgetSettings.setOnClickListener(this);
					mjpegView.setVisibility(View.GONE);
					ivLatestSnapshot.setVisibility(View.VISIBLE);
					rlCameraWidgetFullScreen.setVisibility(View.GONE);
					tvLiveFeed.setVisibility(View.GONE);
					rlCameraWidgetSettings.setAlpha(0.7f);
					rlCameraWidgetArchive.setAlpha(0.7f);
					tvSnapshotTimestamp.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * A null device counts as offline; only a status of exactly "0" counts as online.
	 */
	public boolean isOnline() {
		return (device != null && "0".equals(getAttributeValue("status")));
	}


	public boolean isCameraLiveFeedPlaying() {
		return isCameraLiveFeedPlaying;
	}

	/**
	 * Decodes the Base64 image into a bitmap. On OutOfMemoryError it asks for garbage collection
	 * and tries once more; if there is still no bitmap it starts a server fetch. The timestamp is
	 * updated in both cases.
	 */
	private void upDateImage(SnapShot snapShotIn) {
		if (snapShotIn != null) {
			byte[] decodedBytes;
			decodedBytes = Base64.decode(snapShotIn.getEncodedImage(), Base64.DEFAULT);
			Bitmap bmp = null;
			try {
				bmp = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
			} catch (OutOfMemoryError e) {
				System.gc();
			}

			try {
				if (bmp == null) {
					bmp = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
				}
			} catch (OutOfMemoryError e) {}

			if (bmp != null) {
				ivLatestSnapshot.setImageBitmap(bmp);
			} else {
				fetchDeviceSnapshot(null);
			}
			// The epoch timestamp is formatted with TIME_STAMP_FORMAT in the current gateway's
			// time zone.
			tvSnapshotTimestamp.setText(Utilities.getInstance().convertEpochToString(snapShotIn.getTimestamp(), TIME_STAMP_FORMAT, DLAppData.instance().getCurrentGatewayTimeZone()));
		}
	}

	/**
	 * Looks for an image in this order: the argument, DLAppData's cached snapshot for the GUID,
	 * deviceData's snapshot, and finally a server fetch. device must be non-null.
	 */
	private void updateDeviceSnapshot(SnapShot serverSnapShot) {
		if (serverSnapShot == null) {
			serverSnapShot = DLAppData.instance().getSnapshot(device.getDeviceGuid());
		}

		if (serverSnapShot == null && null != deviceData) {
			serverSnapShot = deviceData.getSnapShot();
		}

		if (serverSnapShot != null) {
			upDateImage(serverSnapShot);
		} else {
			fetchDeviceSnapshot(null);
		}
	}

	/**
	 * Sends an asynchronous capture/snapshot change request and stores the listener, replacing any
	 * earlier one; the listener fires from refreshUI(DeviceChangeRequest) once the matching change
	 * comes back.
	 */
	public void requestImage(ICameraSnapshotResultListener resultListener){
		DeviceChangeRequest deviceChangeRequest = new DeviceChangeRequest(device.getDeviceGuid(),"capture","snapshot", null);
		DLAppData.instance().getDeviceDataController().requestChangeAsync(deviceChangeRequest, DLAppData.instance().getDeviceChangeRequestTimeout());
		this.resultListener = resultListener;
	}

	/**
	 * Does nothing while logging off, without a REST manager, while the feed plays, in low
	 * bandwidth or privacy mode, or when the status is not "0".
	 */
	private void fetchDeviceSnapshot(ICameraSnapshotResultListener resultListener) {
		if (!DLAppData.instance().isLogOff && (DLAppData.instance().getRestManager() != null) && !isCameraLiveFeedPlaying &&
			!Utilities.getInstance().isDeviceLowBandwidth() && !Utilities.getInstance().isSelectedCameraInPrivacyMode(device)
			&& "0".equals(getAttributeValue("status"))) {
			// With an explicit listener, any existing task is cancelled and replaced. With a null
			// listener, which is what every call here passes, a running task is left alone and no
			// new one starts.
			if(resultListener != null && getDeviceSnapshotAsyncTask != null){
				getDeviceSnapshotAsyncTask.cancel(true);
				getDeviceSnapshotAsyncTask.clearListener();
				getDeviceSnapshotAsyncTask = null;
			}else if(getDeviceSnapshotAsyncTask != null && getDeviceSnapshotAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
				return;
			}
			if(resultListener == null){
				// The default listener clears the task reference before redrawing; if the snapshot
				// is null, updateDeviceSnapshot falls back to the cache or fetches again.
				getDeviceSnapshotAsyncTask = new GetDeviceSnapshotAsyncTask(device.getDeviceGuid(), new ICameraSnapshotResultListener() {
					@Override
					public void onCameraSnapshotAvailable(SnapShot snapshot) {
						if(getDeviceSnapshotAsyncTask != null){
							getDeviceSnapshotAsyncTask.clearListener();
							getDeviceSnapshotAsyncTask = null;
						}
						updateDeviceSnapshot(snapshot);
					}
				});
			} else {
				getDeviceSnapshotAsyncTask = new GetDeviceSnapshotAsyncTask(device.getDeviceGuid(), resultListener);
			}
			// Runs on the shared thread pool rather than on the serial executor that precharge
			// tasks use.
			getDeviceSnapshotAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Every click is ignored while the pinned single-pane feed is marked as playing. On single
	 * pane, a tap on the snapshot or play button is passed to the host, which must implement
	 * ICameraWidgetClickedListener; on dual pane the feed plays in place. A tap on the live
	 * surface stops it.
	 */
	@Override
	public void onClick(View v) {
		if(bNowPlaying)
			return;
		if (v.getId() == R.id.ivLatestSnapshot || v.getId() == R.id.ivPlayButton) {
			if (!getResources().getBoolean(R.bool.is_dual_pane)) {
				((ICameraWidgetClickedListener) getContext()).onCameraWidgetClicked(this);
			}else {
				playFeed();
			}
		} else if (v.getId() == R.id.rlCameraWidgetFullScreen) {
			launchFullScreenMode();
		} else if (v.getId() == R.id.rlCameraWidgetArchive) {
			jumpToArchive();
		} else if (v.getId() == R.id.rlCameraWidgetSettings) {
			jumpToSettings();
		} else if (v.getId() == R.id.motionJpegLiveFeedView) {
			stopLiveFeedAndUpdate();
		} else if (v.getId() == R.id.camera_fix_btn){
			goToSolutionCenter();
		}
	}

	/**
	 * Stops the stream only if the surface is playing, telling a BaseFragmentActivity host first,
	 * and then restores the cached snapshot; the now-playing label and play button are reset in
	 * every case.
	 */
	public void stopLiveFeedAndUpdate(){
		if (mjpegView.isPlaying()) {
			if (context instanceof BaseFragmentActivity) {
				((BaseFragmentActivity) context).toForeSeeOrNotToForesee();
			}
			stopLiveStreaming();
			updateDeviceSnapshot(DLAppData.instance().getSnapshot(device.getDeviceGuid()));
		}
		tvNowPlaying.setVisibility(View.GONE);
		ivPlayButton.setVisibility(isOnline() ? View.VISIBLE : View.GONE);
		bNowPlaying = false;

	}
	/**
	 * Uses the user's first gateway. It continues only when that gateway's capability string is
	 * "true", the app is not international and the device has a support URL.
	 */
	private void goToSolutionCenter() {
		Gateway currentGateway = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
		if("true".equals(currentGateway.getCapabilities().getHelpExternalToNative()) && !DLAppData.instance().isInternational() && device.getSupportUrl() != null) {
			String endPointUrl = device.getSupportUrl();
			// Rewrites the support URL; the regexes match word characters, so "deviceGuid=ab12&x"
			// becomes "deviceGuid=0&x", and the subclass value is set to 000001 in the same way.
			endPointUrl = endPointUrl.replace("DEVICE_EDUCATION", "BROADBAND_OFFLINE");
			endPointUrl = endPointUrl.replaceAll("deviceGuid=(\\w+)", "deviceGuid=0");
			endPointUrl = endPointUrl.replaceAll("deviceClassSubClass=(\\w+)", "deviceClassSubClass=000001");
			new GetATSWebTokenTask(context, endPointUrl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Cancels a running fetch task, stops playback (a full stop unless precharging applies),
	 * closes the stream session and resets the now-playing label and play button.
	 */
	public void stopLiveStreaming(){
		if (liveFeedAsyncTask != null && liveFeedAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			liveFeedAsyncTask.cancel(true);
		}
		stopPlayBack();
		closeLiveStreamConnection();
		bNowPlaying = false;
		if(tvNowPlaying != null) {
			tvNowPlaying.setVisibility(View.GONE);
			ivPlayButton.setVisibility(isOnline() ? View.VISIBLE : View.GONE);
		}
	}

	public void showFlagProgress(boolean showProgress) {
		showFlagProgress = showProgress;
	}

	/**
	 * Falls back to DLAppData's selected camera when device is null and makes sure a player
	 * exists. It then clears the cached URL and the shared player so that the fetch path asks for
	 * a fresh URL, and plays.
	 */
	public void startPlayBackOnResume() {
		bNowPlaying = false;
		if(device == null)
			device = DLAppData.instance().getCurrentLiveCameraSelectedDevice();
		checkAndAssignStream();
		DLAppData.instance().clearCameraLiveFeedUrl(device.getDeviceGuid());
		DLAppData.instance().clearCameraLiveFeedDLPlayerInstance();
		// Clearing this makes updateDeviceStatus show the play button again instead of "please
		// wait".
		launchFullScreenMode = false;
		playFeed();
	}

	/**
	 * Acts only when the host is the main activity and its container holds a HomeFragment, which
	 * stops every camera widget that is playing before this one starts.
	 */
	private void notifyOtherCameraWidgetsToStop(){
		if(context instanceof DigitalLifeMainActivity){
			Fragment fragment = ((DigitalLifeMainActivity)context).getSupportFragmentManager().findFragmentById(R.id.container);
			if(fragment instanceof HomeFragment){
				((HomeFragment) fragment).stopCameraWidgetsIfPlaying();
			}
		}
	}

    /**
     * Creates the player lazily, bound to whichever surface mjpegView points at right now, and
     * registers it in DLAppData; an existing player is kept.
     */
    public void checkAndAssignStream() {
        if (null == mjpegInputStream) {
            mjpegInputStream = new CustomDLplayer(mjpegView,context);
            DLAppData.instance().setCameraLiveFeedDLPlayerInstance(mjpegInputStream);
        }
    }

    /**
     * Pauses rather than stops (keepConnection true) so the stream survives. It publishes the
     * device, player and URL to DLAppData for the full-screen activity, which starts for a result
     * with request code 601, and reports the launch.
     */
    public void launchFullScreenMode() {
    	stopPlayBack(true);
        DLAppData.instance().setCurrentLiveFeedValues(device, mjpegInputStream, mCurrentLiveStreamUrl);
        DLAppData.instance().setCurrentLiveCameraSelectedDevice(device);
        launchFullScreenMode = true;
        Intent intent = new Intent(context, CameraWidgetFullScreenActivity.class);
        ((Activity)context).startActivityForResult(intent, 601);

        new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "cameraActivityLaunched_" + "dashboard");
    }

    /**
     * Same as above, except that the bundle goes in as the "BUNDLE_EXTRA" extra, the activity
     * starts without a result, and the selected camera device is not set.
     */
    public void launchFullScreenMode(Bundle fullScreenBundle) {
        stopPlayBack(true);
        DLAppData.instance().setCurrentLiveFeedValues(device, mjpegInputStream, mCurrentLiveStreamUrl);
        launchFullScreenMode = true;
        Intent intent = new Intent(context, CameraWidgetFullScreenActivity.class);
        intent.putExtra("BUNDLE_EXTRA", fullScreenBundle);
        context.startActivity(intent);
        new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "cameraActivityLaunched_" + "dashboard");
    }


	/**
	 * Acts only if the host implements IJumpToLocation and the camera section is available; it
	 * records this device as selected before jumping and then stores the jump marker.
	 */
	public void jumpToArchive() {
		if(context instanceof IJumpToLocation && Utilities.getInstance().isCameraSectionAvailable()) {
			DLAppData.instance().setCurrentLiveCameraSelectedDevice(device);
			((IJumpToLocation) context).jumpTo(9, 1);
			DLAppData.instance().setJumpFromCameraFullScreenTo(3);
		}
	}

	public void jumpToSettings() {
		if(context instanceof IJumpToLocation && Utilities.getInstance().isCameraSectionAvailable()) {
			DLAppData.instance().setCurrentLiveCameraSelectedDevice(device);
			((IJumpToLocation) context).jumpTo(8, 1);
			DLAppData.instance().setJumpFromCameraFullScreenTo(2);
		}
	}

	/**
	 * Small widgets use 8 on both layouts; large widgets use 13 on dual pane and 18 on single
	 * pane.
	 */
	private void setWidgetSize() {
		if (isWidgetSmall()) {
			if(DigitalLifeApplication.getAppContext().getResources().getBoolean(R.bool.is_dual_pane)){
				changeWidgetSize(8);
			}else{
				changeWidgetSize(8);
			}
		} else {
			if(DigitalLifeApplication.getAppContext().getResources().getBoolean(R.bool.is_dual_pane)){
				changeWidgetSize(13);
			}else{
				changeWidgetSize(18);
			}
		}
	}

	@Override
	protected void changeWidgetSize(int heightInDp){
		// The height value is turned into layout parameters by Utilities and replaces this view's
		// parameters.
		LayoutParams layoutParams = Utilities.getInstance().getLayoutParams(heightInDp);
		setLayoutParams(layoutParams);

	}

	/**
	 * A missing item or layout counts as small, and so does any size string other than "large".
	 */
	private boolean isWidgetSmall() {
		if (item == null || item.getLayout() == null) {
			return true;
		}
		return !"large".equals(item.getLayout().getSize());
	}

    @Override
    public void onOpen() {

    }


    /**
     * Clears the cached URL so the next fetch asks for a new one. Trace: errors one to three raise
     * the counter to 1, 2 and 3 and each restarts; the fourth resets it to 0, stops, refreshes the
     * panels and tells the pinned listener once.
     */
    @Override
    public void onCameraLiveFeedError(boolean isCameraFailure) {
        DLAppData.instance().setCameraLiveFeedUrl(device.getDeviceGuid(), null);
        if (retryCounter < MAX_RETRIES) {
            retryCounter++;
            startPlayBack();
        } else {
            retryCounter = 0;
            stopPlayBack();
            updateDeviceStatus();
			if (cameraLiveFeedErrorListenerForPinnedView != null)
				cameraLiveFeedErrorListenerForPinnedView.onCameraLiveFeedError(isCameraFailure);
            cameraLiveFeedErrorListenerForPinnedView = null;
        }
    }

	/**
	 * Restarts with forceLiveFeed true, which takes the fetch path even when chargeTimeout is set;
	 * the isForceRestart flag is not read.
	 */
	@Override
	public void onCameraLiveFeedRestartError(boolean isForceRestart){
		startPlayBack(true);
	}

	/**
	 * Runs on the UI thread of the host, which must be an Activity. It tears down the surface, the
	 * tasks and the dialog, then starts a new play task; retryCounter is not touched here.
	 */
	@Override
    public void onMjpegPlayerError() {
        ((Activity)context).runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (mjpegView != null && mjpegView.isPlaying())
                    mjpegView.stopPlayback();
                if (liveFeedAsyncTask!= null && liveFeedAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                    liveFeedAsyncTask.cancel(true);
                }
                if (prechargedFeedAsyncTask!= null && prechargedFeedAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                    prechargedFeedAsyncTask.cancel(true);
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ex) {}
                    progressDialog = null;
                }
                if (pinAuthenticationAsyncTask != null && pinAuthenticationAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                    pinAuthenticationAsyncTask.cancel(true);
                }

				// Unlike startPlayBack, the precharged path here also requires the service to be
				// connected.
				if (device!= null && DLAppData.instance().getEServiceConnectedState() && DLAppData.instance().chargeTimeout != null && DLAppData.instance().chargeTimeout != 0) {
					// A new task starts only if the previous one is null or finished, so a pending
					// or running one is never duplicated.
					if(prechargedFeedAsyncTask==null ||( prechargedFeedAsyncTask.getStatus() != AsyncTask.Status.PENDING && prechargedFeedAsyncTask.getStatus() != AsyncTask.Status.RUNNING )) {
						prechargedFeedAsyncTask = new PlayPrechargedLiveVideoAsyncTask(device);
						prechargedFeedAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}else {
					if (liveFeedAsyncTask == null || (liveFeedAsyncTask.getStatus() != AsyncTask.Status.PENDING && liveFeedAsyncTask.getStatus() != AsyncTask.Status.RUNNING)) {
						liveFeedAsyncTask = new FetchAndPlayLiveVideoAsyncTask(device);
						liveFeedAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
            }
        });
    }

	/**
	 * Acts only when the surface reports that video is really playing. It hides the snapshot and
	 * play button, fades out the "stop" label, and on dual pane shows the live label and the
	 * full-screen control.
	 */
	@Override
	public void onVideoPlaying() {
		if(mjpegView.isVideoPlaying()) {
			rlCameraWidgetSettings.setAlpha(0.7f);
			rlCameraWidgetArchive.setAlpha(0.7f);
			tvStopStreaming.setText(context.getString(R.string.stop));
			tvStopStreaming.startAnimation(animationFadeOut);
			tvStopStreaming.setVisibility(mjpegView.isVideoPlaying() ? View.GONE : View.VISIBLE);
			if (getResources().getBoolean(R.bool.is_dual_pane)) {
				ivLatestSnapshot.setVisibility(mjpegView.isVideoPlaying() ? View.GONE : View.VISIBLE);
				tvLiveFeed.setVisibility(View.VISIBLE);
				rlCameraWidgetFullScreen.setVisibility(View.VISIBLE);
			}
			ivPlayButton.setVisibility(mjpegView.isVideoPlaying() ? View.GONE : View.VISIBLE);
			// Reports three events and one data record. For example, a start at 1000 ms and a
			// first frame at 3500 ms give a stream-time of 2500, which is also sent with the
			// source URL and whether precharging is on.
			Long streamStartTime = System.currentTimeMillis();

			new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "start-stream-" + "dashboard" + " " + cameraStartTime);
			new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "begin-stream-" + "dashboard" + " " + streamStartTime);
			new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "stream-time-" + "dashboard" + " " + (streamStartTime - cameraStartTime));
			AppUrl appUrl = new AppUrl();
			appUrl.setDt(""+(streamStartTime - cameraStartTime));
			appUrl.setUrl(mjpegView.getSourceUrl());
			appUrl.setPC((DLAppData.instance().chargeTimeout == null || DLAppData.instance().chargeTimeout==0 )?"false":"true");
			new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "VideoReceived", appUrl);

			// The pinned view's listener learns about the first frame after reporting is done.
			if (cameraLiveFeedErrorListenerForPinnedView != null) {
				cameraLiveFeedErrorListenerForPinnedView.onVideoPlaying();
			}
		}
	}

	/**
	 * Shows the PIN pad. Cancelling it stops playback, refreshes the panels and tells the home
	 * fragment's listener; entering a PIN starts PinAuthenticationAsyncTask, which starts playback
	 * on success.
	 */
	private void displayPinPad(boolean cancelExisitingPinPad) {
		final DigitalLifePinPadDialog dialog = new DigitalLifePinPadDialog(context, cancelExisitingPinPad, "");
		dialog.setDigitalLifePinPadDialogListener(new DigitalLifePinPadDialog.DigitalLifePinPadDialogListener() {

			@Override
			public void onUserPinCanceled() {
				dialog.cancel();
                stopPlayBack();
				updateDeviceStatus();
				if (homeFragmentPinPadDialogListener != null) {
					homeFragmentPinPadDialogListener.onUserPinCanceled();
				}
            }

			@Override
			public void onUserPinEntered(String pin) {
                pinAuthenticationAsyncTask = new PinAuthenticationAsyncTask();
                pinAuthenticationAsyncTask.execute(pin);
            }
        });
        dialog.show();
    }

    private void startPlayBack() {
        startPlayBack(false);
    }

    /**
     * Returns at once without a device and stops any current playback first. It shows the surface
     * and "please wait" and records the start time; forceLiveFeed skips the precharged path even
     * when chargeTimeout is nonzero.
     */
    private void startPlayBack(boolean forceLiveFeed) {
        if (device == null) {
            return;
        }
        if(mjpegView.isPlaying()){
            stopPlayBack();
        }
        if (mjpegView.getVisibility() == View.GONE) {
            mjpegView.setVisibility(View.VISIBLE);
            mjpegView.setOnClickListener(this);
            // The snapshot stays visible under the surface until onVideoPlaying hides it on dual
            // pane.
            ivLatestSnapshot.setVisibility(View.VISIBLE);
        }
        if (tvStopStreaming.getVisibility() == View.GONE) {
            tvStopStreaming.setText(context.getString(R.string.please_wait));
            tvStopStreaming.clearAnimation();
            tvStopStreaming.setVisibility(View.VISIBLE);
        }
        ivPlayButton.setVisibility(View.GONE);
        cameraStartTime = System.currentTimeMillis();

        if (DLAppData.instance().chargeTimeout != null && DLAppData.instance().chargeTimeout != 0 && !forceLiveFeed) {
			// As in the other start paths, a new task is created only when the previous one is
			// neither pending nor running.
			if(prechargedFeedAsyncTask==null || (prechargedFeedAsyncTask.getStatus() != AsyncTask.Status.PENDING && prechargedFeedAsyncTask.getStatus() != AsyncTask.Status.RUNNING)) {
                prechargedFeedAsyncTask = new PlayPrechargedLiveVideoAsyncTask(device);
                prechargedFeedAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            if(liveFeedAsyncTask==null || (liveFeedAsyncTask.getStatus() != AsyncTask.Status.PENDING && liveFeedAsyncTask.getStatus() != AsyncTask.Status.RUNNING)) {
                liveFeedAsyncTask = new FetchAndPlayLiveVideoAsyncTask(device);
                liveFeedAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
		}
    }

    private void stopPlayBack() {
    	stopPlayBack(false);
	}
	/**
	 * Pauses instead of stopping when keepConnection is true or precharging applies (device
	 * present, service connected, nonzero chargeTimeout). It then clears the shared player,
	 * refreshes the panels with any exception swallowed, cancels unfinished tasks and dismisses
	 * the dialog.
	 */
	private void stopPlayBack(Boolean keepConnection) {
		LLog.i("camerawidget stopplayback");
		if(mjpegView != null) {
			if (mjpegView.isPlaying()) {
				// Pause instead of stopping when the connection is to be kept or the feed is precharged
				if(!keepConnection && (device == null || !DLAppData.instance().getEServiceConnectedState() || DLAppData.instance().chargeTimeout == null || DLAppData.instance().chargeTimeout == 0)) {
					mjpegView.stopPlayback();
				}else{
					mjpegView.pausePlayback();
				}
			}
			DLAppData.instance().clearCameraLiveFeedDLPlayerInstance();
			try {
				updateDeviceStatus();
			}catch(Exception e){}
		}
        DLAppData.instance().setCurrentScrollLiveCameraSelectedDevice(null);
        isCameraLiveFeedPlaying = false;
        if (liveFeedAsyncTask!= null && liveFeedAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            liveFeedAsyncTask.cancel(true);
        }
        if (prechargedFeedAsyncTask!= null && prechargedFeedAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            prechargedFeedAsyncTask.cancel(true);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
            }
            progressDialog = null;
        }
        if (pinAuthenticationAsyncTask != null && pinAuthenticationAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            pinAuthenticationAsyncTask.cancel(true);
        }
    }

	/**
	 * Holds the name recorded when the feed last started; stopPlayBack does not clear it.
	 */
	public String getCameraNamePlaying() {
		return cameraNamePlaying;
	}

	private void setCameraNamePlaying(String cameraNamePlaying) {
		this.cameraNamePlaying = cameraNamePlaying;
	}

	public String getCameraName() {
		return device != null ? getAttributeValue("name") : null;
	}

    /**
     * Checks a PIN before retrying the feed. The dialog created here is reused by the play task
     * that starts on success, whose onPostExecute dismisses it, so one "please wait" covers both
     * steps.
     */
    private class PinAuthenticationAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                SpannableString pleaseWaitSpanString = new SpannableString(context.getString(R.string.please_wait));
                TypefaceSpan medium = new TypefaceSpan(context, getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK));
                pleaseWaitSpanString.setSpan(medium, 0, pleaseWaitSpanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                progressDialog.setMessage(pleaseWaitSpanString);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            if (isCancelled()) {
                return CANCELLED;
            }
            BaseMessageString status = null;
            try {
                // A REST exception or a null reply yields UNKNOWN_ERROR; any other reply returns
                // its status string, "0" meaning success.
                status = DLAppData.instance().getRestManager().authenticatePin(DLAppData.instance().getGatewayId(), params[0]);
            } catch (RestServicesException ex) {
                LLog.e("Rest Service exception in Authenticating pin :  ",ex);
            }
            if (status != null) {
                return SUCCESSFUL.equals(status.status) ? SUCCESSFUL : status.status;
            }
            return UNKNOWN_ERROR;
        }

        @Override
        protected void onPostExecute(String result) {
            if (isCancelled()) {
                return;
            }
            if (SUCCESSFUL.equals(result)) {
                startPlayBack();
            } else if ("403.423".equals(result)) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                displayPinPad(true);
            } else if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Fetches a stream URL if needed and starts the surface. It keeps its own copy of the device
     * taken at construction, which hides the widget's field, so later changes to that field do not
     * affect a running task.
     */
    private class FetchAndPlayLiveVideoAsyncTask extends AsyncTask<Void, Void, String> {

        private final Device device;
		private MessageCameraUrls messageCameraUrls;

		public FetchAndPlayLiveVideoAsyncTask(Device device) {
			super();
            this.device = device;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null && showFlagProgress) {
                progressDialog = new ProgressDialog(context);
                SpannableString pleaseWaitSpanString = new SpannableString(context.getString(R.string.please_wait));
                TypefaceSpan medium = new TypefaceSpan(context, getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK));
                pleaseWaitSpanString.setSpan(medium, 0, pleaseWaitSpanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                progressDialog.setMessage(pleaseWaitSpanString);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            // Marked as playing before any network work, which blocks fetchDeviceSnapshot while
            // the URL is being fetched.
            isCameraLiveFeedPlaying = true;
            if (mjpegView.getVisibility() == View.GONE) {
				mjpegView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            if (isCancelled()) {
                return CANCELLED;
            }

            String gatewayId = DLAppData.instance().getGatewayId();
            try {
                // Asks for URLs when no player exists yet or no URL is cached for the GUID;
                // otherwise the cached player and URL are reused. A null device throws here and
                // ends as UNKNOWN_ERROR through the generic catch.
                if ((mjpegInputStream == null && device != null) || null == DLAppData.instance().getCameraLiveFeedUrl(device.getDeviceGuid())) {

					Utilities utilities = Utilities.getInstance();
					// Quality is HIGH, sent as flag 1, only on a Direct path with Wi-Fi strength
					// above 3: strength 4 asks for HIGH and strength 3 asks for LOW; an Indirect
					// path always asks for LOW, flag 0.
					String pathType = utilities.isCameraLiveFeedDirectURL(null) ? "Direct" : "Indirect";
					boolean isDirectUrl = "Direct".equals(pathType);
					String requestQuality = "LOW";
					if (isDirectUrl && utilities.getWifiStrength() > 3) {
						requestQuality = "HIGH";
					}
						messageCameraUrls = DLAppData.instance().getRestManager().getCameraUrls(gatewayId, device.getDeviceGuid(), videoFormat, "HIGH".equals(requestQuality) ? 1 : 0);
						if (messageCameraUrls != null && "0".equals(messageCameraUrls.status)) {
							String cameraURL = null;
							ArrayList<CameraURL> cameraURLList = messageCameraUrls.getContent();
							// The first entry that matches format, quality and path wins. If
							// nothing matches and the list holds exactly one entry, that entry is
							// used whatever its attributes.
							for (CameraURL cameraURLInfo : cameraURLList) {
								if (videoFormat.equals(cameraURLInfo.getStreamFormat()) && requestQuality.equalsIgnoreCase(cameraURLInfo.getQuality()) && pathType.equalsIgnoreCase(cameraURLInfo.getPath())) {
									cameraURL = cameraURLInfo.getUrl();
									if ("Indirect".equalsIgnoreCase(pathType))
										mCurrentLiveStreamUrl = cameraURL;
									break;
								}
							}
							if (cameraURL == null && cameraURLList.size() == 1) {
								cameraURL = cameraURLList.get(0).getUrl();
								if ("Indirect".equalsIgnoreCase(pathType))
									mCurrentLiveStreamUrl = cameraURL;
							}
							// A fresh URL always brings a new player bound to the current surface;
							// both are registered in DLAppData, replacing earlier ones.
							if (cameraURL != null) {
								mjpegInputStream = new CustomDLplayer(mjpegView,context);
								DLAppData.instance().setCameraLiveFeedDLPlayerInstance(mjpegInputStream);
								DLAppData.instance().setCameraLiveFeedUrl(device.getDeviceGuid(),cameraURL);
							}
						} else if (messageCameraUrls != null) {
							return messageCameraUrls.status;
						}

                }

                // Succeeds only when both a player and a cached URL exist, whether fetched just
                // now or reused.
                if (mjpegInputStream != null && DLAppData.instance().getCameraLiveFeedUrl(device.getDeviceGuid())!= null) {
					DLAppData.instance().setCameraLiveFeedDLPlayerInstance(mjpegInputStream);
					return SUCCESSFUL;
                }

            } catch (RestServicesException ex) {
                LLog.e(" RestServicesException ", ex);
            } catch (Exception ex) {
                LLog.e(" CameraLiveFeedException ", ex);
            }
            return UNKNOWN_ERROR;
        }

        /**
         * Dismisses the dialog and consumes showFlagProgress. On success the surface gets the
         * player, the URL and the precharge settings, starts and keeps the screen on. "403.400"
         * and "403.500" open the PIN pad; any other failure goes to onCameraLiveFeedError, which
         * may retry.
         */
        @Override
        protected void onPostExecute(String result) {
			LLog.d("Lock ?", "initial HIGH,  strenth ");
			if (isCancelled()) {
				isCameraLiveFeedPlaying = false;
				return;
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
				} catch (Exception ex) {
				}
				progressDialog = null;
			}
			showFlagProgress = false;
			if (SUCCESSFUL.equals(result)) {
				toggleViewVisibilityForPinnedView();
				DLAppData.instance().setCurrentScrollLiveCameraSelectedDevice(device);
				if (mjpegView.getVisibility() == View.GONE) {
					mjpegView.setVisibility(View.VISIBLE);
				}
                mjpegView.setPlayer(mjpegInputStream);
                mjpegView.setSource(device.getDeviceGuid(), DLAppData.instance().getCameraLiveFeedUrl(device.getDeviceGuid()), DLAppData.instance().chargeTimeout != null && DLAppData.instance().chargeTimeout != 0, DLAppData.instance().chargeTimeout, CameraWidget.this);
				mjpegView.start(false);
                mjpegView.setKeepScreenOn(true);
				setCameraNamePlaying(getAttributeValue("name"));
			} else {
           	    isCameraLiveFeedPlaying = false;
				if ("403.400".equals(result) || "403.500".equals(result)) {
					displayPinPad(false);
				} else {
					onCameraLiveFeedError(false);
					tvStopStreaming.setText(context.getString(R.string.feedback_error));
					tvStopStreaming.startAnimation(animationFadeOut);
				}
			}
        }
    }

	/**
	 * Resolves and caches a stream URL before any play request and gives the surface its source
	 * without starting it. Unlike the fetch task, it has no single-entry fallback, creates no
	 * player and does not set mCurrentLiveStreamUrl.
	 */
	private class PrechargeAsyncTask extends AsyncTask<Void, Void, String> {

		private final Device device;
		private String cameraURL = null;
		private MessageCameraUrls messageCameraUrls;

		public PrechargeAsyncTask(Device device) {
			super();
			this.device = device;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LLog.d("Camera Lock got", "pre, DGUID " + device.getDeviceGuid());
		}

		@Override
		protected String doInBackground(Void... params) {
			if (isCancelled()) {
				return CANCELLED;
			}

			String gatewayId = DLAppData.instance().getGatewayId();
			try {
				// The same Direct/Indirect and Wi-Fi quality rule as the fetch task picks the
				// requested quality.
				if (device != null) {
					Utilities utilities = Utilities.getInstance();
					String pathType = utilities.isCameraLiveFeedDirectURL(null) ? "Direct" : "Indirect";
					boolean isDirectUrl = "Direct".equals(pathType);
					String requestQuality = "LOW";
					if (isDirectUrl && utilities.getWifiStrength() > 3) {
						requestQuality = "HIGH";
					}
					messageCameraUrls = DLAppData.instance().getRestManager().getCameraUrls(gatewayId, device.getDeviceGuid(), videoFormat, "HIGH".equals(requestQuality) ? 1 : 0);
					if (messageCameraUrls != null && "0".equals(messageCameraUrls.status)) {
						ArrayList<CameraURL> cameraURLList = messageCameraUrls.getContent();
						for (CameraURL cameraURLInfo : cameraURLList) {
							// Matches on the requested quality
							if (videoFormat.equals(cameraURLInfo.getStreamFormat()) && requestQuality.equalsIgnoreCase(cameraURLInfo.getQuality()) && pathType.equalsIgnoreCase(cameraURLInfo.getPath())) {
								cameraURL = cameraURLInfo.getUrl();
								break;
							}
						}

						// Only a matching URL is cached; a "0" status without a match ends as
						// UNKNOWN_ERROR.
						if (cameraURL != null) {
							DLAppData.instance().setCameraLiveFeedUrl(device.getDeviceGuid(),cameraURL);
							return SUCCESSFUL;
						}
					} else if (messageCameraUrls != null) {
						return messageCameraUrls.status;
					}
				}

			} catch (RestServicesException ex) {
				LLog.e(" RestServicesException ", ex);
			} catch (Exception ex) {
				LLog.e(" CameraPrechargeAsyncTaskException ", ex);
			}
			return UNKNOWN_ERROR;
		}

		@Override
		protected void onPostExecute(String result) {
			if (isCancelled()) {
				return;
			}
			// A SUCCESSFUL result always comes with a non-null cameraURL, since doInBackground
			// returns it only after setting one.
			if (SUCCESSFUL.equals(result) & cameraURL != null) {
				toggleViewVisibilityForPinnedView();
				// The source is only set here and not started; a later play request starts it.
				mjpegView.setSource(device.getDeviceGuid(), cameraURL, DLAppData.instance().chargeTimeout != null && DLAppData.instance().chargeTimeout != 0, DLAppData.instance().chargeTimeout, CameraWidget.this);

			}
		}
	}

	/**
	 * Returns early when there is neither a player nor an indirect URL; otherwise it asks
	 * DLAppData to close the session and clears the URL, while the player reference stays.
	 */
	private void closeLiveStreamConnection() {
		if (mjpegInputStream == null && mCurrentLiveStreamUrl == null) {
			return;
		}

		DLAppData.instance().closeLiveStreamSession(mjpegInputStream, mCurrentLiveStreamUrl);
		mCurrentLiveStreamUrl = null;
	}

    /**
     * Starts playback from the existing player without any network call; doInBackground only
     * checks for cancellation.
     */
    private class PlayPrechargedLiveVideoAsyncTask extends AsyncTask<Void, Void, String> {

        private final Device device;

        public PlayPrechargedLiveVideoAsyncTask(Device device) {
            super();
            this.device = device;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null && showFlagProgress) {
                progressDialog = new ProgressDialog(context);
                SpannableString pleaseWaitSpanString = new SpannableString(context.getString(R.string.please_wait));
                TypefaceSpan medium = new TypefaceSpan(context, getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK));
                pleaseWaitSpanString.setSpan(medium, 0, pleaseWaitSpanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                progressDialog.setMessage(pleaseWaitSpanString);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            isCameraLiveFeedPlaying = true;
            if (mjpegView.getVisibility() == View.GONE) {
                mjpegView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            if (isCancelled()) {
                return CANCELLED;
            }

            return SUCCESSFUL;
        }

        @Override
        protected void onPostExecute(String result) {
            if (isCancelled()) {
                isCameraLiveFeedPlaying = false;
                return;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {
                }
                progressDialog = null;
            }
            showFlagProgress = false;
            if (SUCCESSFUL.equals(result)) {
                toggleViewVisibilityForPinnedView();
                DLAppData.instance().setCurrentScrollLiveCameraSelectedDevice(device);
                if (mjpegView.getVisibility() == View.GONE) {
                    mjpegView.setVisibility(View.VISIBLE);
                }
                // Unlike the fetch task, it passes only the GUID and the listener to setSource and
                // calls restart instead of start.
                mjpegView.setPlayer(mjpegInputStream);
                mjpegView.setSource(device.getDeviceGuid(), null, null, null, CameraWidget.this);
                mjpegView.restart(false);
                mjpegView.setKeepScreenOn(true);
				mjpegView.setVisibility(View.VISIBLE);
                setCameraNamePlaying(getAttributeValue("name"));
                tvStopStreaming.setText(context.getString(R.string.stop));
                tvStopStreaming.startAnimation(animationFadeOut);
            } else {
                isCameraLiveFeedPlaying = false;
                if ("403.400".equals(result) || "403.500".equals(result)) {
                    displayPinPad(false);
                } else {
                    onCameraLiveFeedError(false);
                    tvStopStreaming.setText(context.getString(R.string.feedback_error));
                    tvStopStreaming.startAnimation(animationFadeOut);
                }
            }
        }
    }
	/**
	 * Refreshes the panels only for the camera launched into full screen (matched by name), and
	 * only when the surface is idle and the app is not logging off.
	 */
	@Override
	public void refreshUI() {
		Device selectedLiveFeedDevice = DLAppData.instance().getCurrentLiveCameraSelectedDevice();
		if (selectedLiveFeedDevice != null && selectedLiveFeedDevice.getAttributeValue("name").equals(device.getAttributeValue("name")) && launchFullScreenMode) {
			if(mjpegView != null && !mjpegView.isPlaying() && !DLAppData.instance().isLogOff){
				updateDeviceStatus();
			}
		}
	}

	/**
	 * Releases everything playback holds, cancels the image timer and detaches any pending
	 * snapshot task so a late result cannot redraw this view. The stream connection published for
	 * full screen stays open.
	 */
	@Override
	public void clearResources() {
		super.clearResources();
		LLog.i("camerawidget ClearResources");
		stopPlayBack();
        if(imageRefresh != null) {
			imageRefresh.cancel();
			imageRefresh.purge();
		}
		if (getDeviceSnapshotAsyncTask != null && getDeviceSnapshotAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			getDeviceSnapshotAsyncTask.cancel(true);
			getDeviceSnapshotAsyncTask.clearListener();
			getDeviceSnapshotAsyncTask = null;
		}
		if(!launchFullScreenMode){
			closeLiveStreamConnection();
			launchFullScreenMode = false;
		}
	}

	@Override
	public void refreshUI(final DeviceChangeRequest deviceChangeRequest) {
		// Acts only for a change on this device's GUID and runs on the host activity's UI thread.
		if (deviceChangeRequest != null && device != null && (device.getDeviceGuid().equals(deviceChangeRequest.getDeviceId()))) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Skipped entirely while the surface plays, so neither a pending snapshot
					// listener nor a precharge is handled until playback stops.
					if (mjpegView != null && !mjpegView.isPlaying() && !DLAppData.instance().isLogOff) {
						updateDeviceStatus();
						// The pending listener is called once with null and then dropped; its
						// updateDeviceSnapshot(null) then reads the snapshot cached in DLAppData.
						if(resultListener != null && "snapshot_return".equals(deviceChangeRequest.getLabel())) {
							resultListener.onCameraSnapshotAvailable(null);
							resultListener = null;
						}
						// Precharges only if the surface is not already precharged and the same
						// conditions as in initializeComponents hold.
						if (!mjpegView.getPrecharged()) {
							if(DLAppData.instance().getEServiceConnectedState() && DLAppData.instance().chargeTimeout != null && DLAppData.instance().chargeTimeout != 0
									&& DLAppData.instance().getCameraLiveFeedUrl(device.getDeviceGuid())==null) {
								if(prechargeAsyncTask==null || prechargeAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
									prechargeAsyncTask=new PrechargeAsyncTask(device);
									prechargeAsyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
								}
							}
						}
					}
				}
			});
		}
	}
	/**
	 * With a pinned container, single pane shows it with the now-playing label and sets
	 * bNowPlaying, which locks clicks, while dual pane hides it. Dual pane always hides the
	 * full-screen control here, and onVideoPlaying shows it again.
	 */
	private void toggleViewVisibilityForPinnedView() {
		if (mPinnedViewContainer != null){
			if (!getResources().getBoolean(R.bool.is_dual_pane)) {
				mPinnedViewContainer.setVisibility(VISIBLE);
				tvNowPlaying.setVisibility(VISIBLE);
				bNowPlaying = true;
			}else {
				mPinnedViewContainer.setVisibility(GONE);
			}
		}
		if(getResources().getBoolean(R.bool.is_dual_pane)){
			rlCameraWidgetFullScreen.setVisibility(GONE);
		}
	}


	/**
	 * Switches the surface that playback uses; a player that already exists stays bound to the
	 * surface it was created with, so this should run before playFeed.
	 */
	public void togglePinningView(boolean pin, View view, View mPinnedViewContainer) {
		if (pin) {
			mjpegView = (CustomDLSurfaceView) view;
			this.mPinnedViewContainer = mPinnedViewContainer;
		} else {
			mjpegView = findViewById(R.id.motionJpegLiveFeedView);
			this.mPinnedViewContainer = null;
		}
	}

	/**
	 * Works as a toggle: it resets retries, then stops the other widgets and starts if the surface
	 * is idle, or stops the stream if it is playing.
	 */
	public void playFeed() {
		retryCounter = 0;
		if(!mjpegView.isPlaying()) {
				notifyOtherCameraWidgetsToStop();
				startPlayBack();
		}else{
			if (context instanceof BaseFragmentActivity) {
				((BaseFragmentActivity) context).toForeSeeOrNotToForesee();
			}
			stopLiveStreaming();
		}
	}

	/**
	 * The fade-out keeps the "stop" or error label visible only for the animation's length;
	 * onAnimationEnd hides it again.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		LLog.i("Camera widget","Animation started");
		tvStopStreaming.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		LLog.i("Camera widget","Animation End");
		tvStopStreaming.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		//does nothing
	}

}

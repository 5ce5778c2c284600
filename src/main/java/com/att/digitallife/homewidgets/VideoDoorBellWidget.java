/*
 * Runs a home-screen widget for one doorbell camera, inherited from the base layout as `device`.
 * The widget shows the latest snapshot, can stream live video into mjpegView, and pages through
 * recent video clips that play in an archive panel. initializeComponents binds the views, and
 * updateDeviceStatus then picks an offline, privacy, low-bandwidth or online layout from the
 * device's "status" attribute and other checks. requestLogs fills the clip pager in the
 * background. A play tap goes through startPlayBack, which runs either
 * PlayPrechargedLiveVideoAsyncTask or FetchAndPlayLiveVideoAsyncTask; the task's onPostExecute
 * attaches the player on the UI thread. Errors return through the ICameraLiveFeedErrorListener
 * callbacks, and stopPlayBack cancels the play and PIN tasks and restores the snapshot view. The
 * tasks share progressDialog, isCameraLiveFeedPlaying, mjpegInputStream and the task fields, all
 * touched only from UI-thread callbacks.
 */
package com.att.digitallife.homewidgets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.AppUrl;
import com.att.app2.core.api.rest.data.Camera.CameraURL;
import com.att.app2.core.api.rest.data.Camera.SnapShot;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.data.Inbox.Inbox;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.DeviceController.MessageCameraUrls;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.BaseFragmentActivity;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.asynctasks.GetDeviceSnapshotAsyncTask;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.dialogs.DigitalLifePinPadDialog;
import com.att.digitallife.fragments.HomeFragment;
import com.att.digitallife.fragments.videodoorbell.VideoDoorBellPagerDataAdapter;
import com.att.digitallife.fragments.videodoorbell.VideoDoorBellWidgetArchiveManager;
import com.att.digitallife.interfaces.ICameraLiveFeedErrorListener;
import com.att.digitallife.interfaces.ICameraSnapshotResultListener;
import com.att.digitallife.interfaces.IJumpToLocation;
import com.att.digitallife.rtspview.CustomDLSurfaceView;
import com.att.digitallife.rtspview.CustomDLplayer;
import com.att.digitallife.utilities.ActivityLogRequest;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;
import com.att.digitallife.views.ListPagerDataAdapter;
import com.att.digitallife.views.ListPagerView;
import com.att.digitallife.views.ViewPagerPaginationIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Serves as the click listener for every view it wires, as the listener for the fade-out animation
 * of the stop label, and as the live-feed error listener it passes to mjpegView.setSource. device,
 * deviceData, attributeList, isWidgetInCustomizeMode and getAttributeValue are inherited from the
 * base layout, and getAttributeValue reads whatever attributeList currently holds.
 */
public class VideoDoorBellWidget extends BaseTwoWayHomeWidgetLayout implements View.OnClickListener, Animation.AnimationListener, ICameraLiveFeedErrorListener {
    private static final String ATTRIBUTE_LABEL_NAME = "name";
    /**
     * CANCELLED, SUCCESSFUL and UNKNOWN_ERROR are the String results the async tasks return;
     * SUCCESSFUL is also compared with the REST reply status and with the device "status"
     * attribute of an online camera.
     */
    private static final String CANCELLED = "-1";
    private static final String CAPTURE_ATTRIBUTE_NAME = "capture";
    private TextView ivPlayButton;
    /**
     * Passed to the ActivityLogRequest builder: up to 100 logs are requested and at most 16 are
     * returned to the pager.
     */
    private static final int MAX_NUMBER_OF_REQUEST_LOGS = 100;
    private static final int MAX_NUMBER_OF_DISPLAY_LOGS = 16;
    private static final String SUCCESSFUL = "0";
    private static final String UNKNOWN_ERROR = "-10";

    /**
     * Lets the clip pager keep 4 pages alive on each side of the visible one, so nearby thumbnails
     * are not rebuilt on every swipe.
     */
    private static final int DEFAULT_OFF_SCREEN_PAGE_LIMIT = 4;
    /**
     * Compared with CameraURL.getStreamFormat when choosing a stream; HIGH and LOW are compared
     * case-insensitively with CameraURL.getQuality.
     */
    private static final String videoFormat = "rtsp";
    private static final String HIGH = "HIGH";
    private static final String LOW = "LOW";
    private static final String TAG = "VideoDoorBellWidget";

    private Context context;

    private View cameraLivefeedLayout;
    private RelativeLayout cameraPhotoGallaryLayout;
    private View noRecentActivityTextView;
    private ListPagerView recentActivitiesViewPager;
    private ViewPagerPaginationIndicator viewPagerPaginationIndicator;
    private TextView livefeedButton;


    private VideoDoorBellPagerDataAdapter videoDoorBellPagerDataAdapter;
    private AsyncTask<Void, Void, List<Inbox>> logRequestTask;

    /**
     * Default pattern only; initializeComponents replaces it with the domain config date and time
     * formats joined by a space, and upDateImage uses it for the snapshot time label.
     */
    private String TIME_STAMP_FORMAT = "MMM dd, yyyy hh:mm a";

    private VideoView playVideoView;
    private VideoDoorBellWidgetArchiveManager videoDoorBellWidgetArchiveManager;
    /**
     * Set by launchFullScreenMode so that the next clearResources skips closeLiveStreamConnection;
     * clearResources then resets it.
     */
    private boolean launchFullScreenMode = false;
    /**
     * Guards against double taps on the full-screen button; a second tap, and any play tap, is
     * ignored until clearResources resets it.
     */
    private boolean isFullScreenAlreadyClicked = false;

    /**
     * Gates the progress dialog in both play tasks and is cleared at the end of each of their
     * runs.
     */
    private boolean showFlagProgress = false;

    private FetchAndPlayLiveVideoAsyncTask liveFeedAsyncTask = null;
    private PlayPrechargedLiveVideoAsyncTask prechargedFeedAsyncTask = null;
    private PrechargeAsyncTask prechargeAsyncTask = null;
    /**
     * Holds the stream URL picked on the Indirect path by the last successful fetch; cleared by
     * closeLiveStreamConnection.
     */
    private String mCurrentLiveStreamUrl = null;

    private CustomDLSurfaceView mjpegView;
    /**
     * Player built by FetchAndPlayLiveVideoAsyncTask and handed to mjpegView; each new fetch task
     * starts from this value, so an existing player plus a cached URL lets the fetch skip the REST
     * call.
     */
    private CustomDLplayer mjpegInputStream = null;
    /**
     * True from a play task's onPreExecute until cancellation, failure or stopPlayBack; while
     * true, fetchDeviceSnapshot does nothing.
     */
    private boolean isCameraLiveFeedPlaying;
    private ImageView ivLatestSnapshot;
    private TextView tvSnapshotTimestamp;
    private String cameraNamePlaying;
    private TextView tvLiveFeed;
    private TextView tvStopStreaming;
    /**
     * Shared by the PIN task and both play tasks; each dismissal also sets it to null so the next
     * task can create a fresh dialog.
     */
    private ProgressDialog progressDialog;
    private TextView tvOffline;
    private TextView tvCameraName;
    private PinAuthenticationAsyncTask pinAuthenticationAsyncTask = null;
    private RelativeLayout rlOfflineLayout;
    private RelativeLayout rlOnlineLayout;
    private FrameLayout flMedia;
    private LinearLayout flEvents;
    private View flEventList;
    private View viLiveFeedLayout;
    private Animation animationFadeOut;
    private RelativeLayout rlCameraWidgetFullScreen;
    /**
     * Set in startPlayBack; onVideoPlaying reports the time from this value to the first frame.
     */
    private long cameraStartTime;
    private Timer imageRefresh;
    /**
     * At most one snapshot task is tracked; its default callback clears this field before updating
     * the image.
     */
    private GetDeviceSnapshotAsyncTask getDeviceSnapshotAsyncTask = null;
    private Button fixIt;
    private LinearLayout archiveLinkView, settingsLinkView;


    /**
     * The context must be an Activity for onMjpegPlayerError and refreshUI(DeviceChangeRequest),
     * which cast it to post work to the UI thread.
     */
    public VideoDoorBellWidget(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * loadLiveFeedControls must run before the pager click listener, requestLogs' result and the
     * customize-mode block, since those use archiveLinkView, settingsLinkView,
     * rlCameraWidgetFullScreen, viLiveFeedLayout and tvCameraName, which it binds.
     */
    @Override
    protected void initializeComponents() {
        ConfigProperties configProperties = DLAppData.instance().getDomainConfig();
        if (configProperties != null) {
            // For example, a long date format of "MMM d, yyyy" and a short time format of "h:mm a"
            // give "MMM d, yyyy h:mm a".
            TIME_STAMP_FORMAT = configProperties.getLongMobileDateFormat() + " " + configProperties.getTimeShortFormat();
        }
        ivLatestSnapshot = (ImageView) findViewById(R.id.ivLatestSnapshot);
        LinearLayout llParentView = (LinearLayout) findViewById(R.id.llParentView);
        noRecentActivityTextView = findViewById(R.id.noRecentActivityTextView);
        recentActivitiesViewPager = (ListPagerView) findViewById(R.id.listPagerView);
        livefeedButton = (TextView) findViewById(R.id.livefeedButton);
        ivPlayButton = (TextView) findViewById(R.id.ivPlayButton);
        FrameLayout doorbellViewAllBtnLayout = (FrameLayout) findViewById(R.id.DoorbellViewAllButtonLayout);
        doorbellViewAllBtnLayout.setOnClickListener(this);
        cameraLivefeedLayout = findViewById(R.id.camera_livefeed_layout);
        cameraPhotoGallaryLayout = (RelativeLayout) findViewById(R.id.camera_photo_gallary_layout);
        viewPagerPaginationIndicator = (ViewPagerPaginationIndicator) findViewById(R.id.viewPagerPaginationIndicator);
        recentActivitiesViewPager.setOffscreenPageLimit(DEFAULT_OFF_SCREEN_PAGE_LIMIT);
        recentActivitiesViewPager.shouldSelectClickedItem(true);
        videoDoorBellPagerDataAdapter = new VideoDoorBellPagerDataAdapter(context);
        videoDoorBellPagerDataAdapter.setWidgetInCustomizeMode(isWidgetInCustomizeMode);
        videoDoorBellWidgetArchiveManager = new VideoDoorBellWidgetArchiveManager(getContext(), progressDialog);
        recentActivitiesViewPager.setAdapter(videoDoorBellPagerDataAdapter);
        viewPagerPaginationIndicator.setViewPager(recentActivitiesViewPager);
        loadLiveFeedControls();
        loadCameraPhotoArchiveControls();
        // Starts the background load of recent clips; the pager stays empty until its
        // onPostExecute runs.
        requestLogs();
        recentActivitiesViewPager.setOnPageItemClickListener(new ListPagerView.OnPageItemClickListener() {
            @Override
            public void onItemClick(ListPagerDataAdapter adapter, int position) {
                // A clip tap first stops any live stream and clears the playing marker, then swaps
                // the live layout for the archive panel. It marks the item checked and adds one to
                // its view count locally before the archive manager plays it. The full-screen
                // button is hidden while the clip plays.
                stopLiveStreaming();
                videoDoorBellPagerDataAdapter.removePlaying();
                cameraLivefeedLayout.setVisibility(View.GONE);
                cameraPhotoGallaryLayout.setVisibility(View.VISIBLE);
                Inbox inbox = (Inbox) adapter.getItem(position);
                inbox.setChecked(true);
                inbox.setViewCount(inbox.getViewCount() + 1);
                videoDoorBellPagerDataAdapter.notifyDataSetChanged();
                setCameraPhotoArchiveValues(inbox, adapter, position);
                rlCameraWidgetFullScreen.setVisibility(View.GONE);
            }

        });

        ((TextView) findViewById(R.id.tvCloseArchivePlayback)).setOnClickListener(this);
        // Starts precharging only when a device exists, the e-service is connected and
        // chargeTimeout is non-null and non-zero, and skips it if a precharge task is already
        // running; precharge resolves a stream URL but does not start playback.
        if (device != null && DLAppData.instance().getEServiceConnectedState() && DLAppData.instance().chargeTimeout != null && DLAppData.instance().chargeTimeout != 0) {
            if (prechargeAsyncTask == null || prechargeAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                prechargeAsyncTask = new PrechargeAsyncTask(device);
                prechargeAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        ivPlayButton.setOnClickListener(this);
        // The View All frame is hidden right after it is wired, so the archive link is the visible
        // way into the archive.
        doorbellViewAllBtnLayout.setVisibility(View.GONE);

        // In customize mode the inner controls are removed from accessibility and the parent is
        // read out with the camera name, which updateDeviceStatus set during loadLiveFeedControls
        // if the device lookup succeeded.
        if (isWidgetInCustomizeMode) {
            recentActivitiesViewPager.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            archiveLinkView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            settingsLinkView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            ivPlayButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            rlCameraWidgetFullScreen.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            viLiveFeedLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            llParentView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            llParentView.setContentDescription(tvCameraName.getText());
        }
    }

    // Load a video view from layout
    private void loadCameraPhotoArchiveControls() {
        playVideoView = (VideoView) findViewById(R.id.playVideoView);

    }

    /**
     * Stops any clip already playing in playVideoView; items whose type is not "video/mp4" are
     * ignored, so the panel opens without new playback.
     */
    private void setCameraPhotoArchiveValues(final Inbox inbox, ListPagerDataAdapter adapter, int position) {
        DLAppData.instance().refreshClock(false);
        if (playVideoView.isPlaying()) {
            playVideoView.stopPlayback();
        }
        if ("video/mp4".equals(inbox.getItemType())) {
            videoDoorBellWidgetArchiveManager.getArchiveVideo(inbox.getInboxId(), cameraPhotoGallaryLayout);
        }
    }

    /**
     * Calls hidePlayback only while the archive panel is visible, because of short-circuit
     * evaluation, and returns its result; otherwise returns false without touching the manager.
     */
    public boolean onScroll() {
        if (cameraPhotoGallaryLayout != null && cameraPhotoGallaryLayout.getVisibility() == View.VISIBLE && videoDoorBellWidgetArchiveManager != null && videoDoorBellWidgetArchiveManager.hidePlayback()) {
            return true;
        }
        return false;
    }

    /**
     * Binds the live-feed views, hides the settings and archive overlays, shows the test-mode
     * label for test devices and copies the device attributes into attributeList so
     * getAttributeValue works before updateDeviceStatus refreshes them.
     */
    private void loadLiveFeedControls() {
        flMedia = (FrameLayout) findViewById(R.id.media);
        flEvents = (LinearLayout) findViewById(R.id.events);
        viLiveFeedLayout = findViewById(R.id.camera_livefeed_layout);
        flEventList = findViewById(R.id.eventList);
        tvSnapshotTimestamp = (TextView) findViewById(R.id.tvSnapshotTime);
        tvLiveFeed = (TextView) findViewById(R.id.tvLiveFeed);
        tvOffline = (TextView) findViewById(R.id.tvOffline);
        fixIt = (Button) findViewById(R.id.camera_fix_btn);
        tvCameraName = (TextView) findViewById(R.id.tvCameraName);
        rlCameraWidgetFullScreen = (RelativeLayout) findViewById(R.id.rlCameraWidgetFullScreen);
        tvStopStreaming = (TextView) findViewById(R.id.stopText);
        rlOfflineLayout = (RelativeLayout) findViewById(R.id.rlOfflineLayout);
        rlOnlineLayout = (RelativeLayout) findViewById(R.id.rlOnlineLayout);
        mjpegView = (CustomDLSurfaceView) findViewById(R.id.motionJpegLiveFeedView);
        findViewById(R.id.rlCameraWidgetSettings).setVisibility(GONE);
        findViewById(R.id.rlCameraWidgetArchive).setVisibility(GONE);
        mjpegView.setDisplayMode(CustomDLSurfaceView.SIZE_FILL);
        archiveLinkView = (LinearLayout) findViewById(R.id.archiveLinkView);
        settingsLinkView = (LinearLayout) findViewById(R.id.settingsLinkView);
        archiveLinkView.setOnClickListener(this);
        settingsLinkView.setOnClickListener(this);
        findViewById(R.id.tvTestMode).setVisibility(DLAppData.instance().isDeviceInTestMode(device) ? VISIBLE : GONE);
        animationFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.anim_fade_out);
        animationFadeOut.setAnimationListener(this);
        if (device != null) {
            attributeList = device.getAttributes();
        }

        // check for immediate device snapshot
        if (device != null && DLAppData.instance().getSnapshot(device.getDeviceGuid()) != null && SUCCESSFUL.equals(getAttributeValue("status"))) {
            requestImage(new ICameraSnapshotResultListener() {
                @Override
                public void onCameraSnapshotAvailable(SnapShot snapShot) {
                    if (getDeviceSnapshotAsyncTask != null) {
                        getDeviceSnapshotAsyncTask.clearListener();
                        getDeviceSnapshotAsyncTask = null;
                    }

                    updateDeviceSnapshot(snapShot);
                }
            });
        }

        // Chooses the status layout last, after attributeList and all views are bound.
        updateDeviceStatus();
    }

    /**
     * Cancels with interruption and drops the reference; a cancelled AsyncTask runs onCancelled
     * instead of onPostExecute, so its stale result never reaches the pager.
     */
    private void cancelRequest() {
        if (logRequestTask != null) {
            logRequestTask.cancel(true);
            logRequestTask = null;
        }
    }

    /**
     * The request is built with only "video/mp4" entries as its type filter; without a device the
     * task returns null, which shows the empty state.
     */
    private void requestLogs() {
        logRequestTask = new AsyncTask<Void, Void, List<Inbox>>() {
            @Override
            protected List<Inbox> doInBackground(Void... params) {
                if (device != null) {
                    ActivityLogRequest activityLogRequest = new ActivityLogRequest.Builder(device.getDeviceGuid()).setMaxNumberOfRequestingLogs(MAX_NUMBER_OF_REQUEST_LOGS).setMaxNumberOfReturningLogs(
                            MAX_NUMBER_OF_DISPLAY_LOGS).addTypeFilter("video/mp4").build();
                    return activityLogRequest.request();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<Inbox> result) {
                super.onPostExecute(result);
                if (isCancelled()) {
                    return;
                }
                // A null or empty list shows the "no recent activity" text and hides the archive
                // link.
                if (result == null || result.isEmpty()) {
                    noRecentActivityTextView.setVisibility(View.VISIBLE);
                    archiveLinkView.setVisibility(View.GONE);
                } else {
                    noRecentActivityTextView.setVisibility(View.GONE);
                    archiveLinkView.setVisibility(View.VISIBLE);
                    // The adapter and the pagination indicator are both notified, so the number of
                    // dots matches the new page count.
                    videoDoorBellPagerDataAdapter.setData(result);
                    videoDoorBellPagerDataAdapter.notifyDataSetChanged();
                    viewPagerPaginationIndicator.notifyDataSetChanged();
                }
            }
        };
        logRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_door_bell;
    }

    @Override
    public void onOpen() {

    }

    /**
     * The stop label is shown while the fade-out runs; at the end it is hidden if the stream plays
     * and stays visible otherwise, so an error text remains on screen.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        LLog.i("VDB widget", "Animation started");
        tvStopStreaming.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        LLog.i("VDB widget", "Animation End");
        tvStopStreaming.setVisibility(mjpegView.isVideoPlaying() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // No-Op
    }

    /**
     * The isVideoPlaying flag is not used; any error stops the stream, drops its references and
     * redraws the status layout.
     */
    @Override
    public void onCameraLiveFeedError(boolean isVideoPlaying) {
        stopLiveStreaming();
        updateDeviceStatus();
    }

    /**
     * Restarts with isRestart true, which bypasses the precharge path, so a fresh URL fetch runs
     * unless one is already pending or running.
     */
    @Override
    public void onCameraLiveFeedRestartError(boolean isVideoPlaying) {
        startPlayBack(true);
    }

    /**
     * May be called off the UI thread, so all work is posted to the activity. It cancels the play
     * and PIN tasks and dismisses the dialog as stopPlayBack does, but leaves the views alone,
     * then starts again. Unlike startPlayBack, the precharge path here also requires the e-service
     * to be connected.
     */
    @Override
    public void onMjpegPlayerError() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mjpegView != null && mjpegView.isPlaying()) {
                    mjpegView.stopPlayback();
                }

                // cancel all tasks
                if (liveFeedAsyncTask != null && liveFeedAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                    liveFeedAsyncTask.cancel(true);
                }

                if (prechargedFeedAsyncTask != null && prechargedFeedAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                    prechargedFeedAsyncTask.cancel(true);
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        // ignored
                    }
                    progressDialog = null;
                }

                if (pinAuthenticationAsyncTask != null && pinAuthenticationAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                    pinAuthenticationAsyncTask.cancel(true);
                }

                if (device != null && DLAppData.instance().getEServiceConnectedState() && DLAppData.instance().chargeTimeout != null && DLAppData.instance().chargeTimeout != 0) {

                    // start play back with pre-charge
                    prechargedFeedAsyncTask = new PlayPrechargedLiveVideoAsyncTask(device);
                    prechargedFeedAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // start play back without pre-charge
                    if (liveFeedAsyncTask == null || (liveFeedAsyncTask.getStatus() != AsyncTask.Status.PENDING && liveFeedAsyncTask.getStatus() != AsyncTask.Status.RUNNING)) {
                        liveFeedAsyncTask = new FetchAndPlayLiveVideoAsyncTask(device);
                        liveFeedAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }
                }

            }
        });

    }

    /**
     * Acts only once mjpegView reports that video is playing, so the three visibility ternaries
     * resolve to GONE for the stop label, the snapshot and the play button.
     */
    @Override
    public void onVideoPlaying() {
        if (mjpegView.isVideoPlaying()) {
            tvLiveFeed.setVisibility(View.VISIBLE);
            tvStopStreaming.setText(context.getString(R.string.stop));
            tvStopStreaming.startAnimation(animationFadeOut);
            tvStopStreaming.setVisibility(mjpegView.isVideoPlaying() ? View.GONE : View.VISIBLE);
            ivLatestSnapshot.setVisibility(mjpegView.isVideoPlaying() ? View.GONE : View.VISIBLE);
            ivPlayButton.setVisibility(!mjpegView.isVideoPlaying() ? View.VISIBLE : View.GONE);

            // The media frame, the archive panel and the live-feed layout all take mjpegView's
            // width; the events column and its list take the parent width minus flMedia's current
            // measured width, for example 1000 - 600 = 400 px.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) flMedia.getLayoutParams();
            layoutParams.width = mjpegView.getWidth();
            flMedia.setLayoutParams(layoutParams);

            FrameLayout.LayoutParams playbackLayout = (FrameLayout.LayoutParams) cameraPhotoGallaryLayout.getLayoutParams();
            playbackLayout.width = mjpegView.getWidth();
            cameraPhotoGallaryLayout.setLayoutParams(playbackLayout);

            FrameLayout.LayoutParams liveFeedLayoutParams = (FrameLayout.LayoutParams) viLiveFeedLayout.getLayoutParams();
            liveFeedLayoutParams.width = mjpegView.getWidth();
            viLiveFeedLayout.setLayoutParams(liveFeedLayoutParams);

            LinearLayout.LayoutParams eventsLayoutParams = (LinearLayout.LayoutParams) flEvents.getLayoutParams();
            eventsLayoutParams.width = ((View) flEvents.getParent()).getWidth() - flMedia.getWidth();
            flEvents.setLayoutParams(eventsLayoutParams);
            LinearLayout.LayoutParams eventListLayoutParams = (LinearLayout.LayoutParams) flEventList.getLayoutParams();
            eventListLayoutParams.width = ((View) flEvents.getParent()).getWidth() - flMedia.getWidth();
            flEventList.setLayoutParams(eventListLayoutParams);

            // Reports the startup delay as dt: a start at 10,000 ms and a first frame at 12,500 ms
            // give "2500". PC is "true" when chargeTimeout is non-zero, and the event is sent as
            // "VideoReceived" with the source URL.
            Long firstFrameTime = System.currentTimeMillis();
            AppUrl appUrl = new AppUrl();
            appUrl.setDt("" + (firstFrameTime - cameraStartTime));
            appUrl.setUrl(mjpegView.getSourceUrl());
            appUrl.setPC(DLAppData.instance().chargeTimeout != null && DLAppData.instance().chargeTimeout != 0 ? "true" : "false");
            new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "VideoReceived", appUrl);

        }

    }

    @Override
    public void onClick(View view) {

        // Every click refreshes the app clock, and the status is read once before the branches so
        // each branch sees the same value.
        DLAppData.instance().refreshClock(false);
        String deviceStatus = getAttributeValue("status");

        if (view.getId() == R.id.rlCameraWidgetFullScreen) {
            // Only the first tap launches full screen and sends the report; the flag stays set
            // until clearResources.
            if (!isFullScreenAlreadyClicked) {
                isFullScreenAlreadyClicked = true;
                launchFullScreenMode();
                new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "cameraActivityLaunched_dashboard");
            }

        } else if (view.getId() == R.id.livefeedButton || view.getId() == R.id.ivLatestSnapshot || view.getId() == R.id.ivPlayButton) {
            if (isFullScreenAlreadyClicked) {
                return;
            }
            cameraLivefeedLayout.setVisibility(View.VISIBLE);
            cameraPhotoGallaryLayout.setVisibility(View.GONE);
            if (!mjpegView.isPlaying()) {
                notifyOtherCameraWidgetsToStop();
                startPlayBack();
            } else {
                if (context instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) context).toForeSeeOrNotToForesee();
                }
                stopLiveStreaming();
            }
            recentActivitiesViewPager.resetSelection();
        } else if (view.getId() == R.id.DoorbellViewAllButtonLayout) {
            stopLiveStreaming();
            onViewAllButtonClick();
        } else if (view.getId() == R.id.motionJpegLiveFeedView && mjpegView.isPlaying()) {

            if (context instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) context).toForeSeeOrNotToForesee();
            }

            stopLiveStreaming();
            updateDeviceSnapshot(DLAppData.instance().getSnapshot(device.getDeviceGuid()));
        } else if (view.getId() == R.id.tvCloseArchivePlayback) {
            if (cameraPhotoGallaryLayout.getVisibility() == View.VISIBLE) {
                if (videoDoorBellWidgetArchiveManager != null) {
                    videoDoorBellWidgetArchiveManager.hidePlayback();
                }
            }
            if (playVideoView.isPlaying()) {
                playVideoView.stopPlayback();
            }
            cameraPhotoGallaryLayout.setVisibility(View.GONE);
            cameraLivefeedLayout.setVisibility(View.VISIBLE);

            recentActivitiesViewPager.resetSelection();
            // This visibility is then overridden by the block below, which also requires that the
            // bandwidth is not low.
            rlCameraWidgetFullScreen.setVisibility(!"1".equals(deviceStatus) && !"2".equals(deviceStatus) ? View.VISIBLE : View.GONE);
            videoDoorBellPagerDataAdapter.removePlaying();
            videoDoorBellPagerDataAdapter.notifyDataSetChanged();

			/* show play button only when the camera is online and the bandwidth allows it */
            if (!"1".equals(deviceStatus) && !"2".equals(deviceStatus) && !Utilities.getInstance().isDeviceLowBandwidth()) {
                ivPlayButton.setVisibility(View.VISIBLE);
                rlCameraWidgetFullScreen.setVisibility(View.VISIBLE);
            } else {
                ivPlayButton.setVisibility(View.GONE);
                rlCameraWidgetFullScreen.setVisibility(View.GONE);
            }

        } else if (view.getId() == R.id.archiveLinkView) {
            stopLiveStreaming();
            onViewAllButtonClick();
        } else if (view.getId() == R.id.settingsLinkView) {
            stopLiveStreaming();
            settingsClick();
        } else if (view.getId() == R.id.camera_fix_btn) {
            goToSolutionCenter();
        }
    }

    /**
     * Acts only when the first gateway's help capability is "true" and the account is not
     * international. The support URL has DEVICE_EDUCATION replaced by OFFLINE, so
     * "…topic=DEVICE_EDUCATION" becomes "…topic=OFFLINE", before it is passed to
     * GetATSWebTokenTask.
     */
    private void goToSolutionCenter() {
        if ("true".equals(DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0).getCapabilities().getHelpExternalToNative())) {
            if (!DLAppData.instance().isInternational()) {
                String helpUrl = device.getSupportUrl().replace("DEVICE_EDUCATION", "OFFLINE");
                GetATSWebTokenTask tokenTask = new GetATSWebTokenTask(context, helpUrl);
                tokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Needs a context that implements IJumpToLocation and an available camera section; it stops
     * any clip, records this device as the selected live camera and jumps to location 8, 1.
     */
    private void settingsClick() {
        Context activityContext = context;
        if (activityContext instanceof IJumpToLocation && Utilities.getInstance().isCameraSectionAvailable()) {
            if (playVideoView.isPlaying()) {
                playVideoView.stopPlayback();
            }

            DLAppData.instance().setCurrentLiveCameraSelectedDevice(device);
            ((IJumpToLocation) activityContext).jumpTo(8, 1);
        }
    }

    /**
     * Reloads attributeList from the REST device map before deciding; any exception, such as this
     * device being absent from the map, returns with the views unchanged.
     */
    private void updateDeviceStatus() {
        if (device != null && DLAppData.instance().getRestManager() != null) {

            try {
                attributeList = DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(device.getDeviceGuid()).getAttributes();
            } catch (Exception e) {
                return;
            }

            final String status = getAttributeValue("status");
            tvCameraName.setText(getAttributeValue(ATTRIBUTE_LABEL_NAME));
            // The branches are checked in order: status "1" or "2", then privacy mode, then low
            // bandwidth, then SUCCESSFUL. A status of "1" on a low-bandwidth device shows the
            // offline text, and a status matching none of them leaves the views as they were.
            if ("1".equals(status) || "2".equals(status)) {
                rlOfflineLayout.setVisibility(View.VISIBLE);
                rlOnlineLayout.setVisibility(View.GONE);
                livefeedButton.setVisibility(View.GONE);
                fixIt.setVisibility(View.GONE);
                ivLatestSnapshot.setOnClickListener(null);
                tvOffline.setText(R.string.cameraOffline);
                archiveLinkView.setVisibility(View.GONE);
                settingsLinkView.setVisibility(View.GONE);
                ivPlayButton.setVisibility(View.GONE);
                if (rlCameraWidgetFullScreen != null) {
                    rlCameraWidgetFullScreen.setVisibility(View.GONE);
                }
            } else if (Utilities.getInstance().isSelectedCameraInPrivacyMode(device)) {
                rlOfflineLayout.setVisibility(View.VISIBLE);
                rlOnlineLayout.setVisibility(View.GONE);
                livefeedButton.setVisibility(View.GONE);
                fixIt.setVisibility(View.GONE);
                ivLatestSnapshot.setOnClickListener(null);
                tvOffline.setText(R.string.cameraPrivacy);
                archiveLinkView.setVisibility(View.VISIBLE);
                settingsLinkView.setVisibility(View.GONE);
                ivPlayButton.setVisibility(View.GONE);
                if (rlCameraWidgetFullScreen != null) {
                    rlCameraWidgetFullScreen.setVisibility(View.GONE);
                }
            } else if (Utilities.getInstance().isDeviceLowBandwidth()) {

                // Low bandwidth shows the offline panel with its text and a fix button; on
                // single-pane layouts the text is padded and the button is pinned bottom-right
                // with pixel margins.
                rlOfflineLayout.setVisibility(View.VISIBLE);
                fixIt.setVisibility(View.VISIBLE);
                rlOnlineLayout.setVisibility(View.GONE);
                livefeedButton.setVisibility(View.GONE);
                ivLatestSnapshot.setOnClickListener(null);
                tvOffline.setText(R.string.cameraLowBandWidthDescription);
                fixIt.setOnClickListener(this);
                if (context != null && context.getResources().getBoolean(R.bool.is_dual_pane) == false) {
                    tvOffline.setPaddingRelative(8, 8, 8, 8);
                    tvOffline.setGravity(Gravity.START);
                    RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    buttonParams.bottomMargin = 16;
                    buttonParams.leftMargin = 8;
                    buttonParams.topMargin = 8;
                    buttonParams.rightMargin = 8;
                    fixIt.setLayoutParams(buttonParams);
                }
                archiveLinkView.setVisibility(View.VISIBLE);
                settingsLinkView.setVisibility(View.VISIBLE);
                ivPlayButton.setVisibility(View.GONE);
                if (rlCameraWidgetFullScreen != null) {
                    rlCameraWidgetFullScreen.setVisibility(View.GONE);
                }
            } else if (SUCCESSFUL.equals(status)) {
                rlOfflineLayout.setVisibility(View.GONE);
                rlOnlineLayout.setVisibility(View.VISIBLE);
                livefeedButton.setVisibility(View.VISIBLE);
                livefeedButton.setOnClickListener(this);
                ivLatestSnapshot.setOnClickListener(this);

                updateDeviceSnapshot(null);
                if (rlCameraWidgetFullScreen != null) {
                    rlCameraWidgetFullScreen.setOnClickListener(this);
                    rlCameraWidgetFullScreen.setVisibility(View.VISIBLE);
                }

                mjpegView.setVisibility(View.GONE);
                ivLatestSnapshot.setVisibility(View.VISIBLE);
                tvLiveFeed.setVisibility(View.GONE);
                tvSnapshotTimestamp.setVisibility(View.VISIBLE);
                archiveLinkView.setVisibility(View.VISIBLE);
                settingsLinkView.setVisibility(View.VISIBLE);
                ivPlayButton.setVisibility(tvStopStreaming.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            }

        }
    }

    /**
     * Online means a device exists and its "status" attribute equals SUCCESSFUL.
     */
    public boolean isOnline() {
        return device != null && SUCCESSFUL.equals(getAttributeValue("status"));
    }

    public boolean isCameraLiveFeedPlaying() {
        return isCameraLiveFeedPlaying;
    }

    public boolean isTestMode() {
        return device != null && DLAppData.instance().isDeviceInTestMode(device);
    }

    /**
     * The Base64 image is decoded to a bitmap; an OutOfMemoryError, or a null from undecodable
     * bytes, triggers a garbage collection attempt and one more try. If both fail, a new snapshot
     * is fetched. The timestamp is updated either way.
     */
    private void upDateImage(SnapShot snapShot) {
        if (snapShot != null) {

            // update the image and timestamp
            byte[] bytes = Base64.decode(snapShot.getEncodedImage(), Base64.DEFAULT);
            Bitmap previewBitmap = null;

            // decode the image bytes into a bitmap
            try {
                previewBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (OutOfMemoryError e) {
                System.gc();
                previewBitmap = null;
            }

            // try one more time after the garbage collection
            if (previewBitmap == null) {
                try {
                    previewBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (OutOfMemoryError e) {
                    previewBitmap = null;
                }
            }

            if (previewBitmap != null) {
                ivLatestSnapshot.setImageBitmap(previewBitmap);
            } else {

                // no decodable image, fetch a new snapshot
                fetchDeviceSnapshot(null);
            }

            tvSnapshotTimestamp.setText(Utilities.getInstance().convertEpochToString(snapShot.getTimestamp(), TIME_STAMP_FORMAT, DLAppData.instance().getCurrentGatewayTimeZone()));
        }
    }

    /**
     * The snapshot comes from the first non-null source among the argument, the app-wide cache
     * keyed by device GUID and deviceData; with none, a fetch starts instead.
     */
    private void updateDeviceSnapshot(SnapShot snapShot) {
        if (snapShot == null) {
            snapShot = DLAppData.instance().getSnapshot(device.getDeviceGuid());
        }
        if (snapShot == null) {
            if (deviceData != null) {
                snapShot = deviceData.getSnapShot();
            }
        }
        if (snapShot != null) {
            upDateImage(snapShot);
        } else {

            // no snapshot available, fetch one
            fetchDeviceSnapshot(null);
            return;
        }
    }

    /**
     * Sends a change request setting the capture attribute to "snapshot" with the app's change
     * timeout, and replaces any pending listener with the new one.
     */
    private void requestImage(ICameraSnapshotResultListener snapshotListener) {
        DeviceChangeRequest deviceRequestUpdate = new DeviceChangeRequest(device.getDeviceGuid(), CAPTURE_ATTRIBUTE_NAME, "snapshot", null);
        DLAppData.instance().getDeviceDataController().requestChangeAsync(deviceRequestUpdate, DLAppData.instance().getDeviceChangeRequestTimeout());
        resultListener = snapshotListener;
    }

    private ICameraSnapshotResultListener resultListener;

    /**
     * Does nothing while logging off, without a REST manager, while streaming, on low bandwidth,
     * in privacy mode or when the camera is not online.
     */
    private void fetchDeviceSnapshot(ICameraSnapshotResultListener snapshotResultListener) {
        if (!DLAppData.instance().isLogOff && DLAppData.instance().getRestManager() != null && !isCameraLiveFeedPlaying && !Utilities.getInstance().isDeviceLowBandwidth() && !Utilities.getInstance()
                .isSelectedCameraInPrivacyMode(device) && SUCCESSFUL.equals(getAttributeValue("status"))) {

            // An explicit listener cancels and replaces any existing task; a null listener makes
            // the call a no-op while a task is running, so two quick null calls start only one
            // fetch.
            if (snapshotResultListener != null && getDeviceSnapshotAsyncTask != null) {
                getDeviceSnapshotAsyncTask.cancel(true);
                getDeviceSnapshotAsyncTask.clearListener();
                getDeviceSnapshotAsyncTask = null;
            } else if (getDeviceSnapshotAsyncTask != null && getDeviceSnapshotAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }
            if (snapshotResultListener == null) {

                // The default callback clears the task field first, so the next fetch may start,
                // then redraws the image.
                getDeviceSnapshotAsyncTask = new GetDeviceSnapshotAsyncTask(device.getDeviceGuid(), new ICameraSnapshotResultListener() {
                    @Override
                    public void onCameraSnapshotAvailable(SnapShot snapShot) {
                        if (getDeviceSnapshotAsyncTask != null) {
                            getDeviceSnapshotAsyncTask.clearListener();
                            getDeviceSnapshotAsyncTask = null;
                        }
                        updateDeviceSnapshot(snapShot);
                    }
                });

            } else {
                getDeviceSnapshotAsyncTask = new GetDeviceSnapshotAsyncTask(device.getDeviceGuid(), snapshotResultListener);
            }
            getDeviceSnapshotAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Stops playback before dropping the stream references.
     */
    public void stopLiveStreaming() {
        stopPlayBack();

        closeLiveStreamConnection();
    }

    /**
     * Only when the context is the main activity class and the fragment in R.id.container is a
     * HomeFragment; otherwise nothing is stopped.
     */
    private void notifyOtherCameraWidgetsToStop() {
        Context activityContext = context;
        if (activityContext instanceof DigitalLifeMainActivity) {
            Fragment fragment = ((DigitalLifeMainActivity) activityContext).getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).stopCameraWidgetsIfPlaying();
            }
        }
    }

    /**
     * Stops the stream first, then sets the flag so the following clearResources keeps the
     * connection, records this device and jumps to location 11, 1.
     */
    private void launchFullScreenMode() {
        stopLiveStreaming();
        launchFullScreenMode = true;
        if (getContext() instanceof IJumpToLocation) {
            DLAppData.instance().setCurrentLiveCameraSelectedDevice(device);
            ((IJumpToLocation) getContext()).jumpTo(11, 1);
        }
    }

    /**
     * isShowRetry is passed to the dialog. Each entered PIN starts a new authentication task that
     * replaces the field; cancelling closes the dialog, stops playback and redraws the status.
     */
    private void displayPinPad(boolean isShowRetry) {
        final DigitalLifePinPadDialog pinDialog = new DigitalLifePinPadDialog(context, isShowRetry, "");

        pinDialog.setDigitalLifePinPadDialogListener(new DigitalLifePinPadDialog.DigitalLifePinPadDialogListener() {
            @Override
            public void onUserPinEntered(String pin) {
                pinAuthenticationAsyncTask = new PinAuthenticationAsyncTask();
                pinAuthenticationAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pin);

            }

            @Override
            public void onUserPinCanceled() {
                pinDialog.cancel();
                stopPlayBack();
                updateDeviceStatus();
            }
        });

        pinDialog.show();
    }

    /**
     * Async task that authenticates the user PIN and starts the live feed on success.
     */
    private class PinAuthenticationAsyncTask extends AsyncTask<String, Void, String> {
        public PinAuthenticationAsyncTask() {

        }

        /**
         * Creates the shared dialog only if none exists, non-cancelable and with a typeface span
         * over the whole message.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                SpannableString s = new SpannableString(context.getString(R.string.please_wait));
                s.setSpan(new TypefaceSpan(context, getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                progressDialog.setMessage(s);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        /**
         * A PIN check cancelled before it starts returns CANCELLED. A RestServicesException leaves
         * the response null, which gives UNKNOWN_ERROR; any other reply status is passed through
         * unchanged.
         */
        @Override
        protected String doInBackground(String... pin) {
            if (isCancelled()) {
                return CANCELLED;
            }
            BaseMessageString response = null;
            try {
                response = DLAppData.instance().getRestManager().authenticatePin(DLAppData.instance().getGatewayId(), pin[0]);
            } catch (RestServicesException e) {
                LLog.e("Rest Service exception in Authenticating pin :  ", e);

            }
            if (response != null) {
                if (SUCCESSFUL.equals(response.status)) {
                    return SUCCESSFUL;
                } else {
                    return response.status;
                }
            } else {
                return UNKNOWN_ERROR;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (isCancelled()) {
                return;
            }
            // On success the dialog stays up; the play task's onPostExecute, or stopPlayBack,
            // dismisses it.
            if (SUCCESSFUL.equals(result)) {
                startPlayBack();
            } else {
                // Dismiss loading dialog
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // "403.423" reopens the PIN pad with isShowRetry true; any other failure takes the
                // live-feed error path and fades in the error text.
                if ("403.423".equals(result)) {
                    displayPinPad(true);
                } else {
                    onCameraLiveFeedError(false);
                    tvStopStreaming.setText(context.getString(R.string.feedback_error));
                    tvStopStreaming.startAnimation(animationFadeOut);
                }
            }
        }
    }

    /**
     * A normal start, which may use the precharge path.
     */
    private void startPlayBack() {
        startPlayBack(false);
    }

    /**
     * Does nothing without a device; a playing stream is stopped first so the new task starts from
     * a clean state.
     */
    private void startPlayBack(boolean isRestart) {
        if (device == null) {
            return;
        }
        if (mjpegView.isPlaying()) {
            stopPlayBack();
        }

        // mjpegView is made visible and clickable only when it was GONE; the snapshot stays
        // visible underneath until the first frame arrives.
        if (mjpegView.getVisibility() == View.GONE) {
            mjpegView.setVisibility(View.VISIBLE);
            mjpegView.setOnClickListener(this);
            ivLatestSnapshot.setVisibility(View.VISIBLE);
        }
        tvStopStreaming.setText(context.getString(R.string.please_wait));
        tvStopStreaming.clearAnimation();
        tvStopStreaming.setVisibility(View.VISIBLE);
        ivPlayButton.setVisibility(View.GONE);
        cameraStartTime = System.currentTimeMillis();
        // The precharge path is taken when chargeTimeout is non-null and non-zero and this is not
        // a restart. Otherwise a fetch task starts, unless one is already pending or running.
        if (DLAppData.instance().chargeTimeout != null && DLAppData.instance().chargeTimeout != 0 && !isRestart) {

            // start play back with pre-charge
            prechargedFeedAsyncTask = new PlayPrechargedLiveVideoAsyncTask(device);
            prechargedFeedAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // start play back without pre-charge
            if (liveFeedAsyncTask == null || (liveFeedAsyncTask.getStatus() != AsyncTask.Status.PENDING && liveFeedAsyncTask.getStatus() != AsyncTask.Status.RUNNING)) {
                liveFeedAsyncTask = new FetchAndPlayLiveVideoAsyncTask(device);
                liveFeedAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * When the precharge conditions hold, the stream is paused rather than stopped, so the
     * precharged source can be resumed by a later restart.
     */
    private void stopPlayBack() {
        if (mjpegView != null) {
            if (mjpegView.isPlaying()) {
                if (device != null && DLAppData.instance().getEServiceConnectedState() && DLAppData.instance().chargeTimeout != null && DLAppData.instance().chargeTimeout != 0) {
                    mjpegView.pausePlayback();
                } else {
                    mjpegView.stopPlayback();
                }
            }
            // The view resets are wrapped so that an exception from them does not stop the flag
            // reset and task cancellation below.
            try {
                mjpegView.setVisibility(View.GONE);
                ivLatestSnapshot.setVisibility(View.VISIBLE);
                tvLiveFeed.setVisibility(View.GONE);
                tvSnapshotTimestamp.setVisibility(View.VISIBLE);
                tvStopStreaming.setVisibility(View.GONE);
                ivPlayButton.setVisibility(isOnline() ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                // ignored
            }
        }

        // Clears the scroll-selected camera and the playing flag before cancelling the play and
        // PIN tasks; the precharge and snapshot tasks are left running.
        DLAppData.instance().setCurrentScrollLiveCameraSelectedDevice(null);

        // reset camera live feed flag
        isCameraLiveFeedPlaying = false;

        // cancel all tasks
        if (liveFeedAsyncTask != null && liveFeedAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            liveFeedAsyncTask.cancel(true);
        }

        if (prechargedFeedAsyncTask != null && prechargedFeedAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            prechargedFeedAsyncTask.cancel(true);
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // ignored
            }
            progressDialog = null;
        }

        if (pinAuthenticationAsyncTask != null && pinAuthenticationAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            pinAuthenticationAsyncTask.cancel(true);
        }
    }

    /**
     * Set from the camera name attribute when a play task succeeds.
     */
    public String getCameraNamePlaying() {
        return cameraNamePlaying;
    }

    private void setCameraNamePlaying(String cameraNamePlaying) {
        this.cameraNamePlaying = cameraNamePlaying;
    }

    /**
     * Returns null when there is no device.
     */
    public String getCameraName() {
        String cameraName = null;
        if (device != null) {
            cameraName = getAttributeValue(ATTRIBUTE_LABEL_NAME);
        }
        return cameraName;
    }

    @Override
    public void refreshUI() {
        // Cancels the old log task before starting a new one, so a slower earlier result cannot
        // overwrite the pager.
        cancelRequest();
        requestLogs();
    }

    @Override
    public void clearResources() {
        // Runs the base cleanup, stops playback and cancels any unfinished snapshot task. It
        // closes the stream references unless the widget is leaving for full screen, then resets
        // both full-screen flags so the rebuilt widget can go full screen again.
        super.clearResources();
        stopPlayBack();
        if (imageRefresh != null) {
            imageRefresh.cancel();
            imageRefresh.purge();
        }
        if (getDeviceSnapshotAsyncTask != null && getDeviceSnapshotAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            getDeviceSnapshotAsyncTask.cancel(true);
            getDeviceSnapshotAsyncTask.clearListener();
            getDeviceSnapshotAsyncTask = null;

        }
        if (!launchFullScreenMode) {
            closeLiveStreamConnection();
        }
        launchFullScreenMode = false;
        isFullScreenAlreadyClicked = false;
    }

    @Override
    public void refreshUI(final DeviceChangeRequest deviceChangeRequest) {
        // Reacts only to requests for this widget's device, and posts to the UI thread because the
        // request may arrive on another thread.
        if (deviceChangeRequest != null && device != null && device.getDeviceGuid().equals(deviceChangeRequest.getDeviceId())) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skipped while the view is playing or the app is logging off, so status
                    // changes do not disturb a live stream.
                    if (mjpegView != null && !mjpegView.isPlaying() && !DLAppData.instance().isLogOff) {
                        updateDeviceStatus();

                        // deliver the requested snapshot result once
                        if (resultListener != null && "snapshot_return".equals(deviceChangeRequest.getLabel())) {
                            // A "snapshot_return" request triggers the pending listener once with
                            // null, which makes it fall back to the cached snapshot, and then
                            // clears it.
                            resultListener.onCameraSnapshotAvailable(null);
                            resultListener = null;
                        }

                        // Starts precharging again when the view is not precharged, the e-service
                        // is connected, chargeTimeout is non-zero and no precharge task is
                        // running.
                        if (!mjpegView.getPrecharged() && DLAppData.instance().getEServiceConnectedState() && DLAppData.instance().chargeTimeout != null && DLAppData.instance().chargeTimeout != 0
                                && (prechargeAsyncTask == null || prechargeAsyncTask.getStatus() != AsyncTask.Status.RUNNING)) {
                            prechargeAsyncTask = new PrechargeAsyncTask(device);
                            prechargeAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            });
        }
    }

    // Drop the live stream references
    private void closeLiveStreamConnection() {
        // A no-op when both references are already null; otherwise both are cleared together with
        // the selected live camera. The player itself is not stopped here.
        if (mjpegInputStream == null && mCurrentLiveStreamUrl == null) {
            return;
        }

        mCurrentLiveStreamUrl = null;
        mjpegInputStream = null;
        DLAppData.instance().setCurrentLiveCameraSelectedDevice(null);

    }

    /**
     * When the camera section is available, stops any clip, records this device as the selected
     * live camera and jumps to location 12, 1 through the context cast to IJumpToLocation.
     */
    private void onViewAllButtonClick() {
        Context activityContext = context;
        if (Utilities.getInstance().isCameraSectionAvailable()) {
            if (playVideoView.isPlaying()) {
                playVideoView.stopPlayback();
            }

            DLAppData.instance().setCurrentLiveCameraSelectedDevice(device);
            ((IJumpToLocation) activityContext).jumpTo(12, 1);
        }
    }

    /**
     * Resolves a stream URL, caches it per device and hands it to mjpegView with the precharge
     * flag and chargeTimeout; it does not start playback, which PlayPrechargedLiveVideoAsyncTask
     * does later.
     */
    private class PrechargeAsyncTask extends AsyncTask<Void, Void, String> {

        private String mjpegUrl = null;
        private MessageCameraUrls messageCameraUrls;
        private final Device device;

        public PrechargeAsyncTask(Device device) {
            super();
            this.device = device;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... voids) {
            if (isCancelled()) {
                return CANCELLED;
            }
            String gatewayId = DLAppData.instance().getGatewayId();
            try {

                // The choice is made in three passes: the preferred quality on the same path
                // (Direct prefers HIGH, Indirect prefers LOW), then the other quality on any path,
                // then any rtsp entry. On Indirect with only an rtsp HIGH Direct entry, the second
                // pass picks it.
                String path = Utilities.getInstance().isCameraLiveFeedDirectURL(null) ? "Direct" : "Indirect";

                if (device != null) {
                    // Requests the list with a final argument of 0; the fetch task passes 1 when
                    // it wants HIGH quality.
                    messageCameraUrls = DLAppData.instance().getRestManager().getCameraUrls(gatewayId, device.getDeviceGuid(), videoFormat, 0);

                    if (messageCameraUrls != null && SUCCESSFUL.equals(messageCameraUrls.status)) {
                        ArrayList<CameraURL> cameraUrls = messageCameraUrls.getContent();
                        for (CameraURL cameraURL : cameraUrls) {

                            if (videoFormat.equals(cameraURL.getStreamFormat()) && (path.equals("Direct") ? HIGH.equalsIgnoreCase(cameraURL.getQuality()) : LOW.equalsIgnoreCase(cameraURL.getQuality())) && path
                                    .equalsIgnoreCase(cameraURL.getPath())) {
                                mjpegUrl = cameraURL.getUrl();
                                break;
                            }
                        }
                        if (mjpegUrl == null) {
                            for (CameraURL cameraURL : cameraUrls) {
                                if (videoFormat.equals(cameraURL.getStreamFormat()) && (path.equals("Direct") ? LOW.equalsIgnoreCase(cameraURL.getQuality()) : HIGH.equalsIgnoreCase(cameraURL.getQuality()))) {
                                    mjpegUrl = cameraURL.getUrl();
                                    break;
                                }
                            }
                        }
                        if (mjpegUrl == null) {
                            for (CameraURL cameraURL : cameraUrls) {
                                if (videoFormat.equals(cameraURL.getStreamFormat())) {
                                    mjpegUrl = cameraURL.getUrl();
                                    break;
                                }
                            }
                        }

                        // The chosen URL is cached in app data under the device GUID, where the
                        // fetch task later finds it.
                        if (mjpegUrl != null) {
                            DLAppData.instance().setCameraLiveFeedUrl(device.getDeviceGuid(), mjpegUrl);
                            return SUCCESSFUL;
                        }

                    } else if (messageCameraUrls != null) {
                        return messageCameraUrls.status;
                    }
                }

            } catch (RestServicesException e) {
                LLog.e(" RestServicesException ", e);

            } catch (Exception e) {
                LLog.e(" CameraLiveFeedException ", e);

            }

            return UNKNOWN_ERROR;

        }

        @Override
        protected void onPostExecute(String result) {
            if (isCancelled()) {
                return;
            }
            // Only a successful result with a URL touches the view; any failure is dropped without
            // UI changes.
            if (SUCCESSFUL.equals(result) && mjpegUrl != null) {

                mjpegView.setSource(device.getDeviceGuid(), mjpegUrl, DLAppData.instance().chargeTimeout != null && DLAppData.instance().chargeTimeout != 0, DLAppData.instance().chargeTimeout, VideoDoorBellWidget
                        .this);

            }

        }
    }

    /**
     * Resumes a precharged stream. The background step only checks for cancellation, and the real
     * work happens on the UI thread in onPostExecute.
     */
    private class PlayPrechargedLiveVideoAsyncTask extends AsyncTask<Void, Void, String> {

        private MessageCameraUrls messageCameraUrls;
        private final Device device;

        public PlayPrechargedLiveVideoAsyncTask(Device device) {
            this.device = device;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null && showFlagProgress) {
                progressDialog = new ProgressDialog(context);
                SpannableString s = new SpannableString(context.getString(R.string.please_wait));
                s.setSpan(new TypefaceSpan(context, getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                progressDialog.setMessage(s);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            // Marks the feed as playing before the work starts, so snapshot fetches stay blocked
            // during startup.
            isCameraLiveFeedPlaying = true;

            if (mjpegView.getVisibility() == View.GONE) {
                mjpegView.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected String doInBackground(Void... mjpegUrls) {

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

            // The dialog is dismissed and cleared, and showFlagProgress reset, before the result
            // is handled.
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    // ignored
                }
                progressDialog = null;
            }
            showFlagProgress = false;
            if (SUCCESSFUL.equals(result)) {

                DLAppData.instance().setCurrentScrollLiveCameraSelectedDevice(device);
                if (mjpegView.getVisibility() == View.GONE) {
                    mjpegView.setVisibility(View.VISIBLE);
                }

                // Attaches the player kept in mjpegInputStream, passes null for the URL and
                // precharge arguments, and restarts the stream already set by the precharge task.
                mjpegView.setPlayer(mjpegInputStream);
                mjpegView.setSource(device.getDeviceGuid(), null, null, null, VideoDoorBellWidget.this);
                mjpegView.restart(false);
                mjpegView.setKeepScreenOn(true);
                rlCameraWidgetFullScreen.setVisibility(View.VISIBLE);
                tvSnapshotTimestamp.setVisibility(View.GONE);
                setCameraNamePlaying(getAttributeValue(ATTRIBUTE_LABEL_NAME));
                // The stop label fades out; onAnimationEnd hides it if video is then playing.
                tvStopStreaming.setText(context.getString(R.string.stop));
                tvStopStreaming.startAnimation(animationFadeOut);

            } else {

                isCameraLiveFeedPlaying = false;
                // "403.400" or "403.500" opens the PIN pad without retry; any other failure takes
                // the live-feed error path.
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
     * Fetches stream URLs if needed, builds a player, registers it in app data and, on the UI
     * thread, starts and mutes it. The player is copied from mjpegInputStream when the task is
     * built.
     */
    private class FetchAndPlayLiveVideoAsyncTask extends AsyncTask<Void, Void, String> {

        private MessageCameraUrls messageCameraUrls;
        private final Device device;

        private CustomDLplayer player;
        private String indirectUrl = null;

        public FetchAndPlayLiveVideoAsyncTask(Device device) {
            this.device = device;
            this.player = mjpegInputStream;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null && showFlagProgress) {
                progressDialog = new ProgressDialog(context);
                SpannableString s = new SpannableString(context.getString(R.string.please_wait));
                s.setSpan(new TypefaceSpan(context, getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                progressDialog.setMessage(s);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            isCameraLiveFeedPlaying = true;

            if (mjpegView.getVisibility() == View.GONE) {
                mjpegView.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected String doInBackground(Void... mjpegUrls) {

            if (isCancelled()) {
                return CANCELLED;
            }

            String gatewayId = DLAppData.instance().getGatewayId();
            // HIGH is used only on the Direct path with a wifi strength above 3; a strength of 4
            // gives HIGH and a request flag of 1, and a strength of 3 gives LOW and 0.
            String quality = LOW;
            try {
                // fetch the stream urls when no player exists yet or no url is cached
                if (player == null && device != null || DLAppData.instance().getCameraLiveFeedUrl(device.getDeviceGuid()) == null) {
                    String path = Utilities.getInstance().isCameraLiveFeedDirectURL(null) ? "Direct" : "Indirect";
                    // use HIGH quality only on a direct path with a strong wifi signal
                    quality = path.equals("Direct") && Utilities.getInstance().getWifiStrength() > 3 ? HIGH : LOW;

                    messageCameraUrls = DLAppData.instance().getRestManager().getCameraUrls(gatewayId, device.getDeviceGuid(), videoFormat, HIGH.equals(quality) ? 1 : 0);
                    if (messageCameraUrls != null && SUCCESSFUL.equals(messageCameraUrls.status)) {
                        String mjpegUrl = null;
                        ArrayList<CameraURL> cameraUrls = messageCameraUrls.getContent();
                        // The same three-pass choice as the precharge task, but the first pass
                        // uses the quality chosen above; any URL picked while the path is Indirect
                        // is also kept in indirectUrl.
                        for (CameraURL cameraURL : cameraUrls) {
                            if (videoFormat.equals(cameraURL.getStreamFormat()) && quality.equalsIgnoreCase(cameraURL.getQuality()) && path.equalsIgnoreCase(cameraURL.getPath())) {
                                mjpegUrl = cameraURL.getUrl();
                                if ("Indirect".equalsIgnoreCase(path)) {
                                    indirectUrl = mjpegUrl;
                                }
                                break;
                            }
                        }
                        if (mjpegUrl == null) {
                            for (CameraURL cameraURL : cameraUrls) {
                                if (videoFormat.equals(cameraURL.getStreamFormat()) && (path.equals("Direct") ? LOW.equalsIgnoreCase(cameraURL.getQuality()) : HIGH.equalsIgnoreCase(cameraURL.getQuality()))) {
                                    mjpegUrl = cameraURL.getUrl();
                                    if ("Indirect".equalsIgnoreCase(path)) {
                                        indirectUrl = mjpegUrl;
                                    }
                                    break;
                                }
                            }
                        }
                        if (mjpegUrl == null) {
                            for (CameraURL cameraURL : cameraUrls) {
                                if (videoFormat.equals(cameraURL.getStreamFormat())) {
                                    mjpegUrl = cameraURL.getUrl();
                                    if ("Indirect".equalsIgnoreCase(path)) {
                                        indirectUrl = mjpegUrl;
                                    }
                                    break;
                                }
                            }
                        }

                        // A new player is built whenever a URL is found, replacing any earlier
                        // one.
                        if (mjpegUrl != null) {
                            player = new CustomDLplayer(mjpegView, context);
                            DLAppData.instance().setCameraLiveFeedUrl(device.getDeviceGuid(), mjpegUrl);
                        }

                    } else if (messageCameraUrls != null) {
                        return messageCameraUrls.status;
                    }
                }
                // Success needs both a player and a cached URL; with both already present the REST
                // call is skipped and the task succeeds at once.
                if (player != null && DLAppData.instance().getCameraLiveFeedUrl(device.getDeviceGuid()) != null) {
                    DLAppData.instance().setCameraLiveFeedDLPlayerInstance(player);
                    return SUCCESSFUL;
                }

            } catch (RestServicesException e) {
                LLog.e(" RestServicesException ", e);

            } catch (Exception e) {
                LLog.e(" CameraLiveFeedException ", e);

            }

            return UNKNOWN_ERROR;

        }

        @Override
        protected void onPostExecute(String result) {
            if (isCancelled()) {
                isCameraLiveFeedPlaying = false;
                return;
            }
            // The player is published to mjpegInputStream even on failure, and
            // mCurrentLiveStreamUrl changes only when an Indirect URL was picked.
            mjpegInputStream = player;
            if (indirectUrl != null) {
                mCurrentLiveStreamUrl = indirectUrl;
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    // ignored
                }
                progressDialog = null;
            }
            showFlagProgress = false;
            if (SUCCESSFUL.equals(result)) {

                DLAppData.instance().setCurrentScrollLiveCameraSelectedDevice(device);
                if (mjpegView.getVisibility() == View.GONE) {
                    mjpegView.setVisibility(View.VISIBLE);
                }
                mjpegView.setPlayer(mjpegInputStream);
                // Sets the source from the cached URL with the precharge arguments, starts
                // playback, and mutes the player before keeping the screen on.
                mjpegView.setSource(device.getDeviceGuid(), DLAppData.instance().getCameraLiveFeedUrl(device.getDeviceGuid()), DLAppData.instance().chargeTimeout != null && DLAppData.instance().chargeTimeout != 0,
                        DLAppData.instance().chargeTimeout, VideoDoorBellWidget.this);
                mjpegView.start(false);
                mjpegInputStream.mute();
                mjpegView.setKeepScreenOn(true);
                rlCameraWidgetFullScreen.setVisibility(View.VISIBLE);
                tvSnapshotTimestamp.setVisibility(View.GONE);
                setCameraNamePlaying(getAttributeValue(ATTRIBUTE_LABEL_NAME));

            } else {

                isCameraLiveFeedPlaying = false;
                // "403.400" or "403.500" opens the PIN pad without retry; any other failure stops
                // the stream, redraws the status and fades in the error text.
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


}

/*
 * Shows a video doorbell's live stream with two-way audio, a snapshot that refreshes while video
 * is not yet playing, and two side tiles that toggle linked locks, garage doors or lights.
 * onResume runs startVdbPlayback, which checks offline and bandwidth state, then gets stream URLs
 * from the arguments or from VdbUrlRequestTask and starts the player under a 10-second watchdog.
 * onVideoPlaying and onCameraLiveFeedError then drive success and retries through shared fields
 * such as autoRetry, mVideoUrl and restarts. Talking needs a northbound AudioPoster connection
 * first, and an AudioSampler is then built on the same AudioQueue the poster was given. onStart
 * saves the audio settings that onStop restores.
 */
package com.att.digitallife.fragments.videodoorbell;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Camera.SnapShot;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.BaseFragmentActivity;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.activity.VideoDoorBellActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.asynctasks.GetDeviceSnapshotAsyncTask;
import com.att.digitallife.audio.AudioConnectionListener;
import com.att.digitallife.audio.AudioPoster;
import com.att.digitallife.audio.AudioQueue;
import com.att.digitallife.audio.AudioSampler;
import com.att.digitallife.audio.AudioSamplingListener;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.dialogs.ConfirmationDialog;
import com.att.digitallife.dialogs.DigitalLifePinPadDialog;
import com.att.digitallife.dialogs.MessageDialog;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.fragments.camera.CameraFragment;
import com.att.digitallife.fragments.device.DeviceFragment;
import com.att.digitallife.interfaces.ICameraLiveFeedErrorListener;
import com.att.digitallife.interfaces.ICameraSnapshotResultListener;
import com.att.digitallife.interfaces.IDeviceChangeListener;
import com.att.digitallife.interfaces.IForceCloseRequestListener;
import com.att.digitallife.interfaces.IJumpToLocation;
import com.att.digitallife.rtspview.CustomDLSurfaceView;
import com.att.digitallife.rtspview.CustomDLplayer;
import com.att.digitallife.utilities.ArmStateHelper;
import com.att.digitallife.utilities.CameraUrlRequest;
import com.att.digitallife.utilities.DefaultFontIconTypefaceLinearLayout;
import com.att.digitallife.utilities.Utilities;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives live feed callbacks (errors, open, playing), device change callbacks from the device
 * data controller, and picker callbacks when a side tile gets a new linked device, on top of its
 * own click handling.
 */
public class VideoDoorBellFragment extends BaseNavigationFragment implements View.OnClickListener,
		ICameraLiveFeedErrorListener, IDeviceChangeListener, VideoDoorBellDevicePicker.DoorBellDevicePickerListener, DLAppConstants {

	public static final String TAG = VideoDoorBellFragment.class.getSimpleName();

	/**
	 * Argument keys written by newInstance. The video URL key is removed after its first use. The
	 * audio URL key can be filled in later by VdbUrlRequestTask so that talk taps can reuse it.
	 */
	private static final String EXTRA_AUDIO_URL = "ExtraAudioUrl";
	private static final String EXTRA_VIDEO_URL = "ExtraVideoUrl";
	private static final String EXTRA_DEVICE_GUID = "ExtraDeviceGuid";
	private static final String EXTRA_SHOW_ARCHIVE = "ExtraShowArchive";
	private static final String EXTRA_SHOW_SETTINGS = "ExtraShowSettings";
    private static final String EXTRA_PLAY_STREAM = "PlayStream";

	/**
	 * True once an audio URL is in the arguments, so a talk tap can skip the URL request.
	 * stopNorthBoundAudioStream clears it, and the next talk tap then asks again.
	 */
	private boolean alreadyFetchedAudioUrl = false;

	/**
	 * Set by a successful connection on either audio listener. While it is true, a talk tap calls
	 * toggleTalk at once instead of opening a new connection.
	 */
	private boolean northboundStarted = false;

	/**
	 * Takes three values. 1 is set in onCreateView so that the first live feed error fetches fresh
	 * URLs once. 2 means an error came with no live session, and onLoggedIn then fetches again. 0
	 * means errors restart mVideoUrl; onVideoPlaying sets 0.
	 */
	private int autoRetry=0;
	/**
	 * Restart limit for one URL. The third error in a row without playback clears mVideoUrl and
	 * requests new URLs instead.
	 */
	private static final int ALLOWED_STREAM_COUNT=2;
	/**
	 * Stream type strings passed to requestVideoDoorBellUrls and VdbUrlRequestTask. Most checks
	 * compare them ignoring case.
	 */
	private static final String VIDEO_URL = "VideoUrl";
	private static final String AUDIO_URL = "AudioUrl";
	/* Request status codes. */
	private static final String SUCCESSFUL = "0";
	/**
	 * Values that the two tasks return in place of a server status, so onPostExecute can handle
	 * them like any other status string.
	 */
	private static final String UNKNOWN_ERROR = "-10";
	private static final String CANCELLED = "-1";
	private Button buttonLearnHowToFix;

	/**
	 * The one non-cancelable progress dialog shared by URL requests and pin checks.
	 * showProgressDialog creates it only while the field is null.
	 */
	private Dialog progressDialog;

	private CustomDLSurfaceView videoView;

	private CustomDLplayer videoPlayer;
	private TextView rhsDeviceImageView;
	private TextView lhsDeviceImageView;
	private TextView talkIconImageView;
	private TextView speakIconImageView;

	private LinearLayout vdbDeviceLayout;

	private RelativeLayout rlCameraStatusLayout;
	private DefaultFontIconTypefaceLinearLayout tvCameraStatusView;
	private TextView tvCameraStatusMessage;
	private TextView tvLiveStream;
	private ImageView ivLatestSnapshot;

	/**
	 * Rebuilt for each connection or talk session. The sampler and the poster are both given the
	 * same audioQueue.
	 */
	private AudioSampler audioSampler;
	private AudioQueue audioQueue;
	private AudioPoster audioPoster;

	/**
	 * Audio mode, music volume and speakerphone state captured in onStart. toggleTalk overrides
	 * all three, and onStop puts them back.
	 */
	private int voiceMode;
	private int defaultVolume ;
	private boolean wasSpeakerOn;
	/**
	 * Microphone and speaker states. updateAudioUIState draws both on the talk and speak icons.
	 */
	private boolean recordingInProgress;

	private boolean listenInProgress;

	/**
	 * Runs the AudioSampler and AudioPoster jobs. Two threads let one sampler and one poster run
	 * at the same time. It is created in onCreateView and shut down in onDestroyView.
	 */
	private ExecutorService executorService;

	private View rhsDeviceLayout;
	private TextView lhsDeviceStateTextView;
	private TextView lhsDeviceNameTextView;
	private View lhsDeviceLayout;
	private TextView rhsDeviceStateTextView;
	private TextView rhsDeviceNameTextView;

	private AudioManager audioManager;
	/**
	 * Drives RefreshTask every 2000 ms while the live video is not playing. A cancelled
	 * java.util.Timer cannot take new tasks, so every restart or stop swaps in a new Timer.
	 */
	private Timer imageRefresh;
	private Device vdbDevice;
	private LinearLayout bottomLayout;
	private VdbUrlRequestTask vdbUrlRequestTask;
	private View talkLayout;
	private View speakLayout;
	private VideoDoorBellDeviceRegistry videoDoorBellDeviceRegistry;


	/**
	 * URL of the stream that last started. It is set only when videoView.start succeeds. While it
	 * is non-null, a live feed error may restart the same URL.
	 */
	private String mVideoUrl = null;

	private int restarts =0;

	/**
	 * Set when the user taps talk while a silent northbound connection is still pending. The
	 * silent listener then starts talking on success, or shows the retry dialog on failure.
	 */
	private Boolean afterSilent=false;

	private PinAuthenticationAsyncTask pinAuthenticationAsyncTask = null;
	/**
	 * Ten-second watchdog armed by startVideoStream. onVideoPlaying, stop and error paths cancel
	 * it and set it to null.
	 */
	private CountDownTimer countDownTimer;
    /**
     * Bound to the looper of the thread that builds the fragment. Audio, sampling and device
     * callbacks post through it before they touch views.
     */
    private Handler handler = new Handler();
    /**
     * Gates startVdbPlayback. If it is false, only the device tiles are drawn. Closing an error
     * dialog clears it.
     */
    private boolean isFragmentVisiblePlaystream = false;


    /**
     * Packs the device guid, link flags, play flag and optional stream URLs into arguments that
     * the fragment reads back through the getters below.
     */
    public static Fragment newInstance(final String deviceGuid,
                                       final boolean shouldShowArchive,
                                       final boolean shouldShowSettings,
                                       final String videoUrl,
                                       final String audioUrl,
                                       final boolean shouldEnablePlaystream) {

        final VideoDoorBellFragment videoDoorBellFragment = new VideoDoorBellFragment();
        final Bundle args = new Bundle();

        args.putString(EXTRA_DEVICE_GUID, deviceGuid);
        args.putBoolean(EXTRA_SHOW_ARCHIVE, shouldShowArchive);
        args.putBoolean(EXTRA_SHOW_SETTINGS, shouldShowSettings);
        args.putBoolean(EXTRA_PLAY_STREAM, shouldEnablePlaystream);

        // Both URLs are kept or neither is. requestVideoDoorBellUrls uses the argument path only
        // when both keys are present; otherwise it fetches from the server.
        if(null!=videoUrl && null!=audioUrl){
            args.putString(EXTRA_VIDEO_URL, videoUrl);
            args.putString(EXTRA_AUDIO_URL, audioUrl);
        }

        videoDoorBellFragment.setArguments(args);

        return videoDoorBellFragment;
    }

	@Nullable
    @Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_video_door_bell, container, false);

		// A new pool for each view. onDestroyView shuts it down, so audio jobs cannot be submitted
		// after the view is gone.
		executorService = Executors.newFixedThreadPool(2);

		lhsDeviceNameTextView   = (TextView) view.findViewById(R.id.lhsDeviceNameTextView);
		lhsDeviceStateTextView  = (TextView) view.findViewById(R.id.lhsDeviceStateTextView);
		rhsDeviceNameTextView   = (TextView) view.findViewById(R.id.rhsDeviceNameTextView);
		rhsDeviceStateTextView  = (TextView) view.findViewById(R.id.rhsDeviceStateTextView);

		lhsDeviceImageView    = (TextView)  view.findViewById(R.id.lhsDeviceImageView);
		rhsDeviceImageView    = (TextView)  view.findViewById(R.id.rhsDeviceImageView);
		talkIconImageView     = (TextView)  view.findViewById(R.id.talkIconImageView);
		speakIconImageView    = (TextView)  view.findViewById(R.id.speakIconImageView);

		videoView = (CustomDLSurfaceView) view.findViewById(R.id.videoView);
		videoView.setDisplayMode(CustomDLSurfaceView.SIZE_FILL);

		vdbDeviceLayout = (LinearLayout) view.findViewById(R.id.vdbDeviceLayout);
		bottomLayout = (LinearLayout) view.findViewById(R.id.bottomLayout);

		final LinearLayout archiveLinkLayout = (LinearLayout) view.findViewById(R.id.archiveLinkView);
		final LinearLayout settingsLinkLayout = (LinearLayout) view.findViewById(R.id.settingsLinkView);

		lhsDeviceLayout = view.findViewById(R.id.lhsDeviceLayout);
		rhsDeviceLayout = view.findViewById(R.id.rhsDeviceLayout);
		lhsDeviceLayout.setOnClickListener(this);
		rhsDeviceLayout.setOnClickListener(this);

		rlCameraStatusLayout = (RelativeLayout) view.findViewById(R.id.rlCameraStatusLayout);
		tvCameraStatusView = (DefaultFontIconTypefaceLinearLayout) view.findViewById(R.id.tvCameraStatusView);
		tvCameraStatusMessage = (TextView) view.findViewById(R.id.tvCameraStatusMessage);
		buttonLearnHowToFix = (Button) view.findViewById(R.id.buttonLearnHowToFix);
		buttonLearnHowToFix.setOnClickListener(this);
		tvLiveStream = (TextView) view.findViewById(R.id.tvLiveFeed);
		ivLatestSnapshot = (ImageView) view.findViewById(R.id.ivCameraSnapshotView);

		// The settings and archive links are shown and clickable only when their argument flags
		// are true. When they are hidden they have no listener.
		if (shouldShowSettings()) {
			settingsLinkLayout.setVisibility(View.VISIBLE);
			settingsLinkLayout.setOnClickListener(this);
		} else {
			settingsLinkLayout.setVisibility(View.GONE);
		}

		if (shouldShowArchive()) {
		    archiveLinkLayout.setVisibility(View.VISIBLE);
			archiveLinkLayout.setOnClickListener(this);
		} else {
		    archiveLinkLayout.setVisibility(View.GONE);
		}

		talkLayout = view.findViewById(R.id.talkLayout);
		talkLayout.setOnClickListener(this);
		// Talk and speak stay invisible until stream URLs are available. requestVideoDoorBellUrls
		// on the argument path, or VdbUrlRequestTask on success, makes them visible.
		talkLayout.setVisibility(View.INVISIBLE);

		speakLayout = view.findViewById(R.id.speakLayout);
		speakLayout.setOnClickListener(this);
		speakLayout.setVisibility(View.INVISIBLE);

		// Allows one automatic URL refetch on the first live feed error of this view.
		autoRetry=1;

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		videoDoorBellDeviceRegistry = new VideoDoorBellDeviceRegistry(getActivity());
		// Looks up the doorbell in the device map by the argument guid. The result may be null,
		// and updateRegisteredDevices tries the lookup again.
		vdbDevice = DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(getDeviceId());
        // Reads the play flag from the arguments. Callers can change it later through
        // setShouldPlayStream before onResume runs.
        setShouldPlayStream(getArguments().getBoolean(EXTRA_PLAY_STREAM, false));

        if (vdbDevice != null) {
            Log.d(TAG, vdbDevice.toString());
        }
	}

	@Override
	public void onResume() {
		super.onResume();
        startVdbPlayback();
	}

	@Override
	public void onPause() {
		super.onPause();
        // Stops video, audio and listeners on every pause. A snapshot task is cancelled only if it
        // is already running.
        stopVdbPlayback();
        if((getDeviceSnapshotAsyncTask!=null) && (getDeviceSnapshotAsyncTask.getStatus() == AsyncTask.Status.RUNNING)){
            getDeviceSnapshotAsyncTask.cancel(true);
            getDeviceSnapshotAsyncTask = null;
        }
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // shutdownNow interrupts any sampler or poster threads still running for this view.
        executorService.shutdownNow();
    }

	@Override
	public void onStart() {
		super.onStart();

		BaseFragmentActivity.setVDBFrag(true);

		// Made new on each start because onStop cancels the previous Timer.
		imageRefresh = new Timer();

		audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

		// Captured before any talk session changes them, so onStop can restore the state from
		// before this screen.
		voiceMode = audioManager.getMode();
		defaultVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		wasSpeakerOn = audioManager.isSpeakerphoneOn();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Audio is stopped before the saved mode and volume come back. The speaker is turned off
		// only if it was off at onStart; if it was on, it is left on.
		stopAudioSampling();
		stopNorthBoundAudioStream();
		BaseFragmentActivity.setVDBFrag(false);
		imageRefresh.cancel();
		imageRefresh.purge();
		if(countDownTimer!=null){
			countDownTimer.cancel();
		}
		countDownTimer=null;

		audioManager.setMode(voiceMode);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, defaultVolume, 0);

		if (!wasSpeakerOn) {
			audioManager.setSpeakerphoneOn(false);
		}
	}

    /**
     * Uses the first gateway in the user's details. If that entry is null the id is null, and the
     * registry lookups receive null.
     */
    private String getFirstGatewayId() {
        final Gateway gateway = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
        return gateway != null ? gateway.getId() : null;
    }

    private String getDeviceId() {
        return getArguments().getString(EXTRA_DEVICE_GUID);
    }

    private boolean shouldShowSettings() {
        return getArguments().getBoolean(EXTRA_SHOW_SETTINGS, false);
    }

    private boolean shouldShowArchive() {
        return getArguments().getBoolean(EXTRA_SHOW_ARCHIVE, false);
    }
    /**
     * Sets Flag to determine if playstream can start
     *
     * @param isFragmentVisiblePlaystream is flag to determine if the stream may be played
     */
     public void setShouldPlayStream(final boolean isFragmentVisiblePlaystream) {
        this.isFragmentVisiblePlaystream = isFragmentVisiblePlaystream;
    }

    /**
     * Returns null after requestVideoDoorBellUrls has used and removed the key.
     */
    private String getExtraVideoUrl() {
        return getArguments().getString(EXTRA_VIDEO_URL, null);
    }

    private String getExtraAudioUrl() {
        return getArguments().getString(EXTRA_AUDIO_URL, null);
    }

    /**
     * Paired with unregisterListeners in stopVdbPlayback. updateVdbLiveStatus registers each time
     * the live path runs.
     */
    private void registerListeners() {
		DLAppData.instance().getDeviceDataController().addDataChangeListener(this);
	}

	private void unregisterListeners() {
		DLAppData.instance().getDeviceDataController().removeDataChangeListener(this);
	}

	/**
	 * Takes one of two paths. If both argument URLs are present, it plays them directly. Otherwise
	 * it runs VdbUrlRequestTask for the given stream type. Example: the first VIDEO_URL call with
	 * both extras starts the argument URL, and a later retry finds the video key removed and asks
	 * the server.
	 */
	private void requestVideoDoorBellUrls(final String streamType) {
        if(null!=getExtraVideoUrl() && null!=getExtraAudioUrl()){
            final String videoUrl = getExtraVideoUrl();
            // The video key is removed so that later retries fetch a fresh URL. The audio key
            // stays so that talk taps can reuse it.
            getArguments().remove(EXTRA_VIDEO_URL);
            showProgressDialog();
            if(streamType.equalsIgnoreCase(VIDEO_URL)){
                // Starts without the restart flag, because this is a first start and not a retry.
                startVideoStream(getDeviceId(), videoUrl, false);
            } else if(streamType.equalsIgnoreCase(AUDIO_URL)){
                startAudioStream(getExtraAudioUrl());
            }

            // Marks the audio URL as known, so the next talk tap goes straight to
            // startAudioStream.
            if(null != getExtraAudioUrl()){
                alreadyFetchedAudioUrl = true;
            }
            talkLayout.setVisibility(View.VISIBLE);
            speakLayout.setVisibility(View.VISIBLE);

        }else {
            // Only video requests show the progress dialog. Audio URL requests run without
            // blocking the screen.
            if(VIDEO_URL.equals(streamType)) {
               showProgressDialog();
            }
            vdbUrlRequestTask = new VdbUrlRequestTask();
            // THREAD_POOL_EXECUTOR lets the request run alongside snapshot and other tasks instead
            // of waiting on the serial default executor.
            vdbUrlRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, streamType);
        }
	}

    /**
     * Returns what videoView.start returns. Before starting, it shows the cached snapshot and
     * restarts the 2-second refresh. On success it records the URL and arms the watchdog. Example:
     * start succeeds at 0 s and no frame arrives by 10 s, so onFinish stops playback, clears
     * mVideoUrl and reports an error, which refetches only if autoRetry is still 1.
     */
    private boolean startVideoStream(final String guid, final String videoUrl, final boolean shouldRestart) {
        boolean success = false;

        if(vdbDevice != null) {
            // Shows the last cached snapshot at once, so the overlay is not empty while the first
            // refresh runs.
            updateDeviceSnapshot(null);
            rlCameraStatusLayout.setVisibility(View.VISIBLE);
            ivLatestSnapshot.setVisibility(View.VISIBLE);
            tvCameraStatusView.setVisibility(View.INVISIBLE);
            imageRefresh.cancel();
            imageRefresh.purge();
            imageRefresh = new Timer();
            // The first fetch runs at once and then every 2000 ms on the Timer's thread until
            // onVideoPlaying, an error or stop cancels it.
            imageRefresh.scheduleAtFixedRate(new RefreshTask(), 0, 2000);
        }
        if(null != videoView) {
            videoView.setVisibility(View.VISIBLE);
            videoView.setDisplayMode(CustomDLSurfaceView.SIZE_FILL);
            // A new player is built for each start. It starts muted, so callers that want sound
            // unmute it afterwards, as the restart path does when listening is on.
            videoPlayer = new CustomDLplayer(videoView, getActivity());
            videoView.setPlayer(videoPlayer);
            videoView.setSource(guid, videoUrl, false, 0,this);

            success = videoView.start(shouldRestart);
            videoPlayer.mute();
        }

        // Cancels any earlier watchdog before arming a new one, so only one timer can fire for the
        // current stream.
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        countDownTimer=null;

        if(success){
            mVideoUrl = videoUrl;
            // The ticks do nothing. Only the 10-second finish matters.
            countDownTimer = new CountDownTimer(10000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if(videoView!=null){
                        videoView.stopPlayback();
                    }
                    mVideoUrl = null;
                    onCameraLiveFeedError(false);

                }
            };
            countDownTimer.start();
        }
        return success;
    }

    /**
     * Cancels the watchdog, the progress dialog and both pending tasks, then stops playback. The
     * snapshot Timer is left running.
     */
    private void stopVideoStream() {
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        countDownTimer=null;
		dismissProgressDialog();

    /* Cancel the request if it is in progress. */
		if (vdbUrlRequestTask != null) {
			vdbUrlRequestTask.cancel(true);
			vdbUrlRequestTask = null;
		}
		if (pinAuthenticationAsyncTask != null) {
			pinAuthenticationAsyncTask.cancel(true);
			pinAuthenticationAsyncTask = null;
		}
		if (videoView != null) {
			videoView.stopPlayback();
		}
		tvLiveStream.setVisibility(View.INVISIBLE);
	}



	/**
	 * Can be called when nothing is recording. It then only clears the flag.
	 */
	private void stopAudioSampling() {
		LLog.i(TAG, "stopAudioSampling() ++");
		if (audioSampler != null) {
			audioSampler.stopSampling();
		}
		recordingInProgress = false;
		LLog.i(TAG, "stopAudioSampling() --");
	}

	/**
	 * Clearing the flags makes the next talk tap fetch a URL and open a new connection. The live
	 * stream session is closed with the poster's connection value.
	 */
	private void stopNorthBoundAudioStream() {
		LLog.i(TAG, "stopNorthBoundAudioStream() ++");
        alreadyFetchedAudioUrl = false;
        northboundStarted = false;
        silentTrying = false;
		// The poster may remain from an earlier connection. Its connection value is what closes
		// the live stream session.
		if (audioPoster != null) {
			audioPoster.stopSendingAudio();
			DLAppData.instance().closeLiveStreamSession(audioPoster.getAudioConnectionValue());
		}
		LLog.i(TAG, "stopNorthBoundAudioStream() --");
	}

	/**
	 * Flips the microphone. To start, it switches to communication mode with the speaker on and
	 * music volume at maximum, then submits a new sampler. If that throws IllegalStateException,
	 * mode and speaker are put back and the flag stays false.
	 */
	private void toggleTalk() {
		// Re-enables the talk button that onClick disabled while a connection was pending.
		talkLayout.setEnabled(true);
		if (recordingInProgress) {
			Log.d(TAG, "toggleTalk(): Stopping the sampling and posting threads.");
			stopAudioSampling();
		} else {
			try {
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				audioManager.setSpeakerphoneOn(true);
				// Sets the music stream to its maximum so the other side can be heard over the
				// speakerphone while talking.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

				audioSampler = new AudioSampler(audioQueue);
				audioSampler.setAudioSamplingListener(audioSamplingListener);
				executorService.submit(audioSampler);

				Log.d(TAG, "toggleTalk(): Created new recording and posting threads.");

				recordingInProgress = true;
			} catch (final IllegalStateException e) {
				Log.e(TAG, e.toString());
				stopAudioSampling();

				audioManager.setMode(voiceMode);
				if (!wasSpeakerOn) {
					audioManager.setSpeakerphoneOn(false);
				}
			}

			// Dismisses the dialog shown by the argument-URL path of a talk request.
			dismissProgressDialog();
		}

		// Starting to talk also turns listening on. Stopping talk leaves listening as it was.
		if (recordingInProgress && !listenInProgress) {
			listenInProgress = true;
			videoPlayer.unmute();
		}

		updateAudioUIState();
	}


	/**
	 * Opens the northbound audio connection in the background so that talking
	 * can start without waiting for it.
	 *
	 * @param url - Audio streaming url for northbound audio
     */
	private void startSilentAudioStream(final String url) {
		// Sets silentTrying before submitting, so a talk tap during the connect waits through
		// afterSilent instead of opening a second poster.
		Log.d(TAG, "North Bound Audio URL: " + url);
        silentTrying = true;
		audioQueue = new AudioQueue();
		audioPoster = new AudioPoster(audioQueue, url, northBoundSilentListener);
		executorService.submit(audioPoster);
	}

    /**
     * Uses the explicit listener, whose success goes through processCameraConnectionSuccess
     * straight to toggleTalk.
     */
    private void startAudioStream(final String url) {
		Log.d(TAG, "North Bound Audio URL: " + url);

		audioQueue = new AudioQueue();
		audioPoster = new AudioPoster(audioQueue, url, northBoundAudioConnectionListener);
		executorService.submit(audioPoster);
	}

	/**
	 * Shows each flag through icon glyph, background and accessibility description. Both icons
	 * keep white text in either state.
	 */
	private void updateAudioUIState() {
		if (recordingInProgress) {

			talkIconImageView.setText(R.string.micOn_unicode);
			talkIconImageView.setTextColor(getResources().getColor(R.color.color_white));
			talkIconImageView.setBackgroundResource(R.drawable.shape_camera_widget_live_feed_shape_circle_gradient_green);
			talkIconImageView.setContentDescription(getString(R.string.button_microphone_on));
		} else {
			talkIconImageView.setText(R.string.micOff_unicode);
            talkIconImageView.setTextColor(getResources().getColor(R.color.color_white));
            talkIconImageView.setBackgroundResource(R.drawable.shape_circle_video_doorbell_mute);
			talkIconImageView.setContentDescription(getString(R.string.button_microphone_off));
		}

		if (listenInProgress) {
            speakIconImageView.setText(R.string.speakOn_unicode);
            speakIconImageView.setTextColor(getResources().getColor(R.color.color_white));
            speakIconImageView.setBackgroundResource(R.drawable.shape_camera_widget_live_feed_shape_circle_gradient_green);
            speakIconImageView.setContentDescription(getString(R.string.button_speaker_on));
		} else {
			speakIconImageView.setText(R.string.speakOff_unicode);
            speakIconImageView.setTextColor(getResources().getColor(R.color.color_white));
            speakIconImageView.setBackgroundResource(R.drawable.shape_circle_video_doorbell_mute);
			speakIconImageView.setContentDescription(getString(R.string.button_speaker_off));
		}

	}

	/**
	 * Shows the tiles only when the doorbell is known and the registry reports at least one
	 * compatible device. Under DigitalLifeMainActivity both tiles show even when empty, as add
	 * buttons. Elsewhere a tile shows only when a device is linked to its side.
	 */
	private void updateRegisteredDevices() {
		final int deviceCount = videoDoorBellDeviceRegistry.getCompatibleDevices().size();

		if (vdbDevice == null) {
			vdbDevice = DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(getDeviceId());
		}

		if (vdbDevice != null && deviceCount >= 1) {
			// Both sides are drawn before the visibility is set, and each render result says
			// whether its side has a device.
			final boolean rhsActive = renderRhsDeviceInfo();
			final boolean lhsActive = renderLhsDeviceInfo();

			lhsDeviceLayout.setVisibility(getActivity() instanceof DigitalLifeMainActivity || lhsActive ? View.VISIBLE : View.GONE);
			rhsDeviceLayout.setVisibility(getActivity() instanceof DigitalLifeMainActivity || rhsActive ? View.VISIBLE : View.GONE);
		} else {
			lhsDeviceLayout.setVisibility(View.GONE);
			rhsDeviceLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Returns true when the registry links a device to the left of this doorbell. Otherwise it
	 * draws the add placeholder and returns false. renderRhsDeviceInfo works the same way for the
	 * right side.
	 */
	private boolean renderLhsDeviceInfo() {
		final String gatewayId = getFirstGatewayId();
		final String deviceGuid = vdbDevice.getDeviceGuid();
		final Device device = videoDoorBellDeviceRegistry.getLeftHandSideDevice(gatewayId, deviceGuid);

		if (device == null) {
			lhsDeviceNameTextView.setText(getString(R.string.Device_one));
			lhsDeviceStateTextView.setText(getString(R.string.add));

			lhsDeviceImageView.setText(R.string.plusSymbol_unicode);

            lhsDeviceImageView.setBackgroundResource(R.drawable.shape_circular_ring_icon_white_border);
			lhsDeviceImageView.setContentDescription(getString(R.string.button_add_device));

			return false;
		} else {
			renderDevice(device, lhsDeviceImageView, lhsDeviceStateTextView);

			lhsDeviceNameTextView.setText(device.getAttributeValue("name"));

			return true;
		}

	}

	private boolean renderRhsDeviceInfo() {
		final String gatewayId = getFirstGatewayId();
		final String deviceGuid = vdbDevice.getDeviceGuid();
		final Device device = videoDoorBellDeviceRegistry.getRightHandSideDevice(gatewayId, deviceGuid);

		if (device == null) {
			rhsDeviceNameTextView.setText(getString(R.string.Device_two));
			rhsDeviceStateTextView.setText(getString(R.string.add));

            rhsDeviceImageView.setText(R.string.plusSymbol_unicode);

            rhsDeviceImageView.setBackgroundResource(R.drawable.shape_circular_ring_icon_white_border);
            rhsDeviceImageView.setContentDescription(getString(R.string.button_add_device));

			return false;
		} else {
			renderDevice(device, rhsDeviceImageView, rhsDeviceStateTextView);

			rhsDeviceNameTextView.setText(device.getAttributeValue("name"));

			return true;
		}


	}

	/**
	 * A status other than "0" draws the device type's offline icon with no state label. Otherwise
	 * the lock, garage or switch attribute chooses label, icon and active or ring background.
	 * Example: a light with status "0" and switch "on" gets the on label and the active
	 * background. Values not listed set label and icon text to null. Garage doors instead fall
	 * back to the offline icon.
	 */
	private void renderDevice(final Device device, final TextView imageView, final TextView deviceStateTextView) {
		String stateLabel = null;
		String drawable = null;

		if ("door-lock".equals(device.getDeviceType())) {
			final String lockSetting = device.getAttributeValue("lock");

			if (!"0".equals(device.getAttributeValue("status"))) {
				// offline

				drawable = getString(R.string.doorLockOffline_unicode);
                imageView.setTextColor(getResources().getColor(R.color.color_white));
				imageView.setBackgroundResource(R.drawable.shape_circular_ring_icon_white_border);
                imageView.setContentDescription(getString(R.string.button) + ", " +
						device.getAttributeValue("name") + ", " +
						getString(R.string.offline));
			} else if ("lock".equals(lockSetting)) {

				stateLabel = getString(R.string.locked);
				drawable = getString(R.string.doorLock_unicode);
				imageView.setTextColor(getResources().getColor(R.color.color_white));
				imageView.setBackgroundResource(R.drawable.shape_icon_active);

				imageView.setContentDescription(getString(R.string.button) + ", " +
						device.getAttributeValue("name") + ", " +
						getString(R.string.locked));
			} else if ("unlock".equals(lockSetting)) {
				stateLabel = getString(R.string.unlocked);
				drawable = getString(R.string.doorLockOff_unicode);
                imageView.setTextColor(getResources().getColor(R.color.color_white));
                imageView.setBackgroundResource(R.drawable.shape_circular_ring_icon_white_border);

				imageView.setContentDescription(getString(R.string.button) + ", " +
						device.getAttributeValue("name") + ", " +
						getString(R.string.unlocked));
			}
		} else if ("garage-door-controller".equals(device.getDeviceType())) {
			final String garageDoorSetting = device.getAttributeValue("garage-door-control");

			if (!"0".equals(device.getAttributeValue("status"))) {
				// offline
				drawable = getString(R.string.garageDoorControllerOffline_unicode);
				imageView.setTextColor(getResources().getColor(R.color.color_white));
                imageView.setBackgroundResource(R.drawable.shape_circular_ring_icon_white_border);
				imageView.setContentDescription(getString(R.string.button) + ", " +
						device.getAttributeValue("name") + ", " +
						getString(R.string.offline));
			} else if ("open".equals(garageDoorSetting)) {
				stateLabel = getString(R.string.opened);
				drawable = getString(R.string.garageDoorControllerOff_unicode);
				imageView.setTextColor(getResources().getColor(R.color.color_white));
				imageView.setBackgroundResource(R.drawable.shape_circular_ring_icon_white_border);
				imageView.setContentDescription(getString(R.string.button) + ", " +
						device.getAttributeValue("name") + ", " +
						getString(R.string.opened));
			} else if ("close".equals(garageDoorSetting)) {
				stateLabel = getString(R.string.closed);
				drawable = getString(R.string.garageDoorController_unicode);
				imageView.setTextColor(getResources().getColor(R.color.color_white));
				imageView.setBackgroundResource(R.drawable.shape_icon_active);
				imageView.setContentDescription(getString(R.string.button) + ", " +
						device.getAttributeValue("name") + ", " +
						getString(R.string.closed));
			} else {
				drawable = getString(R.string.garageDoorControllerOffline_unicode);
				imageView.setTextColor(getResources().getColor(R.color.color_white));
				imageView.setBackgroundResource(R.drawable.shape_circular_ring_icon_white_border);
				imageView.setContentDescription(getString(R.string.button) + ", " +
						device.getAttributeValue("name") + ", " +
						getString(R.string.offline));
			}
		} else if ("light-control".equals(device.getDeviceType())) {
			final String lightSetting = device.getAttributeValue("switch");

			if (!"0".equals(device.getAttributeValue("status"))) {
				// offline
				drawable = getString(R.string.lightControlOffline_unicode);
				imageView.setTextColor(getResources().getColor(R.color.color_white));
				imageView.setBackgroundResource(R.drawable.shape_circular_ring_icon_white_border);
				imageView.setContentDescription(getString(R.string.button) + ", " +
						device.getAttributeValue("name") + ", " +
						getString(R.string.offline));
			} else if ("on".equals(lightSetting)) {
				stateLabel = getString(R.string.on);
				drawable = getString(R.string.lightControl_unicode);
				imageView.setTextColor(getResources().getColor(R.color.color_white));
				imageView.setBackgroundResource(R.drawable.shape_icon_active);
				imageView.setContentDescription(getString(R.string.button) + ", " +
						device.getAttributeValue("name") + ", " +
						getString(R.string.on));
			} else if ("off".equals(lightSetting)) {
				stateLabel = getString(R.string.off);
				drawable = getString(R.string.lightControlOff_unicode);
                imageView.setTextColor(getResources().getColor(R.color.color_white));
                imageView.setBackgroundResource(R.drawable.shape_circular_ring_icon_white_border);
				imageView.setContentDescription(getString(R.string.button) + ", " +
						device.getAttributeValue("name") + ", " +
						getString(R.string.off));
			}
		}

		deviceStateTextView.setText(stateLabel);
		imageView.setText(drawable);
	}

	/**
	 * A missing device opens the picker for that side. A device with status "0" is toggled. Any
	 * other status shows the offline toast. Example: a locked door while the system is arming or
	 * armed shows the disarm message; an unlocked door may still be locked.
	 */
	private void attemptDeviceToggle(final Device device, final String side) {
		if (device == null) {
			VideoDoorBellDevicePicker.showDialog(getActivity(), vdbDevice.getDeviceGuid(), this, side);
		} else if ("0".equals(device.getAttributeValue("status"))) {
			if (device.getDeviceType().equals("door-lock") && ArmStateHelper.isSystemArmingOrArmed() && !"unlock".equals(device.getAttributeValue("lock"))) {
				MessageDialog.showDialog(getActivity(), getString(R.string.system_armed), getString(R.string.please_disarm_your_dl_system));
			} else {
				performToggle(device);
			}
		} else {
			Toast.makeText(getActivity(), getString(R.string.deviceOffline), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a DeviceChangeRequest with the attribute, the new value and the current value. Any
	 * current value other than lock, open or on leads to lock, open or on. Example: a null lock
	 * attribute becomes "lock". Unknown device types send nothing.
	 */
	private void performToggle(final Device device) {
		DeviceChangeRequest request = null;

		if ("door-lock".equals(device.getDeviceType())) {
			final String setting = device.getAttributeValue("lock");
			String newState = null;

			if ("lock".equals(setting)) {
				newState = "unlock";
			} else {
				newState = "lock";
			}

			request = new DeviceChangeRequest(	device.getDeviceGuid(),
												"lock",
												newState,
												setting);
		} else if ("garage-door-controller".equals(device.getDeviceType())) {
			final String setting = device.getAttributeValue("garage-door-control");
			String newState = null;

			if ("open".equals(setting)) {
				newState = "close";
			} else {
				newState = "open";
			}

			request = new DeviceChangeRequest(device.getDeviceGuid(), "garage-door-control", newState, setting);
		} else if ("light-control".equals(device.getDeviceType())) {
			final String currentSetting = device.getAttributeValue("switch");
			String newSetting = null;

			if ("on".equals(currentSetting)) {
				newSetting = "off";
			} else {
				newSetting = "on";
			}

			request = new DeviceChangeRequest(device.getDeviceGuid(), "switch", newSetting, currentSetting);
		}

		if (request != null) {
			// The outcome arrives later through onDeviceChanged, which redraws the tiles.
			DLAppData.instance().getDeviceDataController().requestChange(request);
		}
	}

	@Override
	public void onClick(final View v) {

        // Every tap refreshes the app clock before it is handled.
        DLAppData.instance().refreshClock(false);
		if (v.getId() == R.id.speakLayout) {

            // Listening is only mute or unmute on the current player. No connection is opened or
            // closed.
            listenInProgress = !listenInProgress;

            if (listenInProgress) {
			    videoPlayer.unmute();
            } else {
                videoPlayer.mute();
            }

			updateAudioUIState();
		} else if (v.getId() == R.id.talkLayout) {
			// Disabled until a connection callback or toggleTalk enables it again, so repeated
			// taps cannot open parallel connections.
			talkLayout.setEnabled(false);
			talkIconImageView.setBackgroundResource(R.drawable.shape_camera_live_feed_shape_circle_gradient_gray);

			// No URL yet: fetch it. URL known but no connection and no silent attempt: open an
			// explicit one. Connected: talk now. Silent attempt pending: set afterSilent, so its
			// success callback starts talking.
			if(!alreadyFetchedAudioUrl){
				requestVideoDoorBellUrls(AUDIO_URL);
			} else {
			    if(!northboundStarted && !silentTrying) {
                    startAudioStream(getExtraAudioUrl());
                } else {
                    synchronized (afterSilent) {
                        if (northboundStarted) {
                            toggleTalk();
                        } else {
                            afterSilent = true;
                        }
                    }
                }
			}
		} else if (v.getId() == R.id.archiveLinkView) {
            navToArchive();

        } else if (v.getId() == R.id.settingsLinkView) {
            navToSettings();

		} else if (v.getId() == R.id.lhsDeviceLayout) {
			// Looks up the linked device again at tap time, so a change made since the last draw
			// is picked up.
			final String gatewayId = getFirstGatewayId();
			final String vdbGuid = vdbDevice.getDeviceGuid();
			final Device device = videoDoorBellDeviceRegistry.getLeftHandSideDevice(gatewayId, vdbGuid);
			attemptDeviceToggle(device, "left");
		} else if (v.getId() == R.id.rhsDeviceLayout) {
			final String gatewayId = getFirstGatewayId();
			final String vdbGuid = vdbDevice.getDeviceGuid();
			final Device device = videoDoorBellDeviceRegistry.getRightHandSideDevice(gatewayId, vdbGuid);
			attemptDeviceToggle(device, "right");
		} else if (v.getId() == R.id.buttonLearnHowToFix) {
			onSolutionCenterLinkClick();
		}
	}

	private void onSolutionCenterLinkClick() {

		// Opens the help page only when the first gateway's capability string is "true" and the
		// account is not international. Otherwise the tap does nothing. The support URL has
		// DEVICE_EDUCATION replaced by OFFLINE.
		final String isAtsEnabled = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0).getCapabilities().getHelpExternalToNative();
		if((isAtsEnabled != null && isAtsEnabled.equals("true")) && !(DLAppData.instance().isInternational())) {
            GetATSWebTokenTask getATSWebTokenTask = new GetATSWebTokenTask(getActivity(), vdbDevice.getSupportUrl().replace("DEVICE_EDUCATION", "OFFLINE"));
			getATSWebTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Always cancels the watchdog, disables the audio controls and stops recording. If privacy
	 * mode is on, or if autoRetry is not 1 and no URL is known, it shows the critical error while
	 * added. Without a live session it sets autoRetry to 2 and waits for onLoggedIn. Otherwise it
	 * refetches once, restarts the URL, or shows the critical error if a progress dialog is up.
	 */
	@Override
	public void onCameraLiveFeedError(final boolean isPrivacyMode) {

		if(countDownTimer!=null){
			countDownTimer.cancel();
			}
			countDownTimer=null;

		talkLayout.setEnabled(false);
		speakLayout.setEnabled(false);
        if(recordingInProgress)
            stopAudioSampling();
		updateAudioUIState();

		if(!isPrivacyMode && isAdded() && (autoRetry==1 || mVideoUrl!=null)){

			if(DLAppData.instance().isSessionAlive){

				if(autoRetry==1){
					autoRetry=0;
					requestVideoDoorBellUrls(VIDEO_URL);
				} else if(progressDialog == null || !progressDialog.isShowing()){
					updateDeviceSnapshot(null);
					rlCameraStatusLayout.setVisibility(View.VISIBLE);
					ivLatestSnapshot.setVisibility(View.VISIBLE);
					tvCameraStatusView.setVisibility(View.INVISIBLE);
					imageRefresh.cancel();
					imageRefresh.purge();
					imageRefresh = new Timer();
					imageRefresh.scheduleAtFixedRate(new RefreshTask(), 0, 2000);
					// Counts restarts of the same URL since the last successful playback. Errors 1
					// and 2 restart mVideoUrl; error 3 clears it, resets the count and fetches
					// fresh URLs at once.
					restarts++;
					if(restarts>ALLOWED_STREAM_COUNT){
						mVideoUrl=null;
						restarts=0;
						autoRetry=0;
						requestVideoDoorBellUrls(VIDEO_URL);
					} else {
							// Restarts with the restart flag. The new player starts muted, so
							// listening is put back if it was on.
							final boolean ret = startVideoStream(getDeviceId(), mVideoUrl, true);
							if(ret && listenInProgress){
								videoPlayer.unmute();
							}
					}

				} else {
					showCriticalError();
				}
			} else {
				autoRetry=2;
			}

		} else if(isAdded()){
			showCriticalError();
		}
	}

	@Override
	public void onCameraLiveFeedRestartError(final boolean isPrivacyMode) {
	}

	/**
	 * Hides the snapshot and status overlay as soon as the stream opens. Playback state is handled
	 * in onVideoPlaying.
	 */
	@Override
	public void onOpen() {
		if (rlCameraStatusLayout != null) {
			rlCameraStatusLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDeviceChanged(final DeviceChangeRequest request) {
		// Posted so that the redraw runs on the handler's thread and is skipped if the fragment
		// was detached in the meantime.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isAdded()) {
					updateRegisteredDevices();
				}
			}
		});
	}

	@Override
	public void onDeviceChangeRequestPending(final DeviceChangeRequest request) {
	}

	@Override
	public void onDeviceChangeRequestStopped(final DeviceChangeRequest request) {
	}

	/**
	 * Picker callback after a device is linked to a side. It redraws directly, without posting.
	 */
	@Override
	public void onDoorBellSelectedDeviceUpdated() {
		updateRegisteredDevices();
	}

	/**
	 * Listener for explicit talk connections. Each callback posts to the handler, and if the
	 * fragment is still added it re-enables the talk button and hands off to the matching process
	 * method.
	 */
	private AudioConnectionListener northBoundAudioConnectionListener = new AudioConnectionListener() {
		@Override
		public void connectionSucceeded() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (isAdded()) {
						talkLayout.setEnabled(true);
						processCameraConnectionSuccess();
					}
				}
			});
		}

		@Override
		public void connectionFailed() {
            handler.post(new Runnable() {
				@Override
				public void run() {
					if (isAdded()) {
						talkLayout.setEnabled(true);
						processCameraConnectionFailure();
					}
				}
			});
		}

		@Override
		public void connectionBusy() {
            handler.post(new Runnable() {
				@Override
				public void run() {
					if (isAdded()) {
						talkLayout.setEnabled(true);
						processConnectionBusy();
					}
				}
			});
		}

		@Override
		public void connectionClosed() {
            handler.post(new Runnable() {
				@Override
				public void run() {
					if (isAdded()) {
						talkLayout.setEnabled(true);
						processConnectionClosed();
					}
				}
			});
		}
	};

    /**
     * True while a silent northbound connection is pending. Success, failure and busy callbacks
     * and stopNorthBoundAudioStream clear it.
     */
    private boolean silentTrying;
    /**
     * Listener for the background connection opened in onVideoPlaying. Success marks the
     * connection ready and runs a waiting talk tap. Failure, busy or closed show the retry dialog
     * only when the user is waiting; otherwise they quietly reset the flags.
     */
    private AudioConnectionListener northBoundSilentListener = new AudioConnectionListener() {
        @Override
        public void connectionSucceeded() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        talkLayout.setEnabled(true);
                        northboundStarted = true;
                        synchronized (afterSilent) {
                            if (afterSilent) {
                                toggleTalk();
                            }
                            afterSilent = false;
                        }
                        silentTrying = false;
                    }
                }
            });
        }

        @Override
        public void connectionFailed() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        talkLayout.setEnabled(true);
                        synchronized (afterSilent) {
                            if (afterSilent) {
                                // Retry opens an explicit stream. Close returns to the main
                                // activity when the session is alive and then asks the host to
                                // close this screen.
                                ConfirmationDialog.showDialog(getActivity(), getString(R.string.audio_error), getString(R.string.operation_cannot_be_completed), getString(R.string.close), getString(R.string.retry), new ConfirmationDialog.ConfirmationListener() {

                                    @Override
                                    public void onPositive() {
                                        LLog.d(TAG, "onPositive()");
                                        startAudioStream(audioPoster.getAudioConnectionValue());
                                    }

                                    @Override
                                    public void onNegative() {
                                        if (DLAppData.instance().isSessionAlive) {
                                            final Intent intent = new Intent(getActivity(), DigitalLifeMainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                        finish();
                                    }

                                });
                                // Clears the pending talk state and the connection, so the next
                                // tap starts from the beginning.
                                stopAudioSampling();
                                stopNorthBoundAudioStream();
                                updateAudioUIState();
                            }
                            afterSilent = false;
                        }
                        northboundStarted = false;
                        silentTrying = false;
                    }
                }
            });
        }

        @Override
        public void connectionBusy() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        talkLayout.setEnabled(true);
                        synchronized (afterSilent) {
                            if (afterSilent) {
                                ConfirmationDialog.showDialog(getActivity(), getString(R.string.audio_error), getString(R.string.operation_cannot_be_completed), getString(R.string.close), getString(R.string.retry), new ConfirmationDialog.ConfirmationListener() {

                                    @Override
                                    public void onPositive() {
                                        LLog.d(TAG, "onPositive()");
                                        startAudioStream(audioPoster.getAudioConnectionValue());
                                    }

                                    @Override
                                    public void onNegative() {
                                        if (DLAppData.instance().isSessionAlive) {
                                            final Intent intent = new Intent(getActivity(), DigitalLifeMainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                        finish();
                                    }

                                });
                                stopAudioSampling();
                                stopNorthBoundAudioStream();
                                updateAudioUIState();
                            }
                            afterSilent = false;
                        }
                        northboundStarted = false;
                        silentTrying = false;
                    }
                }
            });
        }

        @Override
        public void connectionClosed() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        talkLayout.setEnabled(true);
                        synchronized (afterSilent) {
                            if (afterSilent) {
                                ConfirmationDialog.showDialog(getActivity(), getString(R.string.audio_error), getString(R.string.operation_cannot_be_completed), getString(R.string.close), getString(R.string.retry), new ConfirmationDialog.ConfirmationListener() {

                                    @Override
                                    public void onPositive() {
                                        LLog.d(TAG, "onPositive()");
                                        startAudioStream(audioPoster.getAudioConnectionValue());
                                    }

                                    @Override
                                    public void onNegative() {
                                        if (DLAppData.instance().isSessionAlive) {
                                            final Intent intent = new Intent(getActivity(), DigitalLifeMainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                        finish();
                                    }

                                });
                                stopAudioSampling();
                                stopNorthBoundAudioStream();
                                updateAudioUIState();
                            }
                            afterSilent = false;
                        }
                        northboundStarted = false;
                    }
                }
            });
        }
    };

	/**
	 * Marks the connection ready and calls toggleTalk, which starts recording when none is
	 * running.
	 */
	private void processCameraConnectionSuccess() {
		LLog.d(TAG, "processCameraConnectionSuccess()");
		northboundStarted = true;
		toggleTalk();
        talkLayout.setVisibility(View.VISIBLE);
    }

	private void processCameraConnectionFailure() {
		LLog.d(TAG, "processCameraConnectionFailure()");
        northboundStarted = false;
        // The answered message appears only while video is playing. In every case audio is torn
        // down, and stopNorthBoundAudioStream also clears the URL flag.
        if (videoView.isPlaying() && videoView.isVideoPlaying()) {
            MessageDialog.showDialog(getActivity(), getString(R.string.doorbell_answered), getString(R.string.doorbell_answered_desc));
        }
		stopAudioSampling();
		stopNorthBoundAudioStream();
		updateAudioUIState();
	}

    /**
     * Same handling as a failure. northboundStarted is cleared by stopNorthBoundAudioStream
     * instead of directly.
     */
    private void processConnectionBusy() {
        LLog.d(TAG, "processConnectionBusy()");
        if (videoView.isPlaying() && videoView.isVideoPlaying()) {
            MessageDialog.showDialog(getActivity(), getString(R.string.doorbell_answered), getString(R.string.doorbell_answered_desc));
        }
        stopAudioSampling();
        stopNorthBoundAudioStream();
        updateAudioUIState();
    }

    private void processConnectionClosed() {
        LLog.d(TAG, "processConnectionClosed()");
        stopAudioSampling();
        stopNorthBoundAudioStream();
        updateAudioUIState();
    }

	/**
	 * Sampling errors are posted to the handler. They stop recording and redraw the icons but keep
	 * the northbound connection.
	 */
	private AudioSamplingListener audioSamplingListener = new AudioSamplingListener() {
		@Override
		public void onAudioSamplingError(final Exception ex) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					LLog.d(TAG, "onAudioSamplingError()");
					stopAudioSampling();
					updateAudioUIState();
				}
			});
		}

	};


	/**
	 * Asks the parent fragment to close this screen if it implements IForceCloseRequestListener,
	 * otherwise the activity. If neither does, nothing happens.
	 */
	private void finish() {
		final Fragment parentFragment = getParentFragment();
		if (parentFragment != null && parentFragment instanceof IForceCloseRequestListener) {
			((IForceCloseRequestListener) parentFragment).onForceCloseRequested();
		} else {
			final FragmentActivity activity = getActivity();
			if (activity instanceof IForceCloseRequestListener) {
				((IForceCloseRequestListener) activity).onForceCloseRequested();
			}
		}
	}

	private void navToSettings() {


		// Works only inside a CameraFragment. On single-pane layouts it hides the camera list, and
		// a DeviceFragment above that opens this doorbell's settings.
		final Fragment parentFragment = getParentFragment();
		if (parentFragment != null && parentFragment instanceof CameraFragment) {
			if(!DigitalLifeApplication.getAppContext().getResources().getBoolean(R.bool.is_dual_pane)) {
				((CameraFragment)parentFragment).displayCameraListFragment(false);
			}
			final Fragment cameraParentFragment = parentFragment.getParentFragment();
			if (cameraParentFragment != null && cameraParentFragment instanceof DeviceFragment) {
				((DeviceFragment)cameraParentFragment).jumpToDeviceSettings(vdbDevice);
			}
		}

	}

	/**
	 * Selects this doorbell as the current live camera and jumps to the camera archive,
	 * if the camera section is available.
	 */
	private void navToArchive() {
        if(Utilities.getInstance().isCameraSectionAvailable()) {
            DLAppData.instance().setCurrentLiveCameraSelectedDevice(vdbDevice);
            // The host context must implement IJumpToLocation, or the cast throws
            // ClassCastException.
            final IJumpToLocation jumpToLocation = (IJumpToLocation) getContext();
            jumpToLocation.jumpTo(12, 1);
        }
	}

	/**
	 * Runs on the Timer's own thread. It passes null, so fetchDeviceSnapshot builds a task that
	 * draws the result.
	 */
	private class RefreshTask extends TimerTask {
		@Override
		public void run() {

			fetchDeviceSnapshot(null);
		}
	}

	/**
	 * Returns the server status string, and keeps the URLs in fields that onPostExecute reads.
	 * onPreExecute clears mVideoUrl so an error during the fetch cannot restart the old stream.
	 */
	private class VdbUrlRequestTask extends AsyncTask<String, Void, String> {
		private String audioUrl = null;
		private String videoUrl = null;
		private String requestedUrlFormat=null;


        @Override
		protected void onPreExecute() {
			super.onPreExecute();
			mVideoUrl = null;
		}

		@Override
		protected String doInBackground(final String... params) {
			if (isCancelled())
				return CANCELLED;

			if(params!=null && params.length>0){
				requestedUrlFormat=params[0];
			}

			String requestResponse;
            if (vdbDevice != null) {
                // Quality is HIGH only on the direct path with Wi-Fi strength above 3. Example:
                // direct at 4 asks with 1 (HIGH); direct at 3 or any indirect path asks with 0
                // (LOW).
                final CameraUrlRequest.Path path = Utilities.getInstance().isCameraLiveFeedDirectURL(null) ? CameraUrlRequest.Path.DIRECT : CameraUrlRequest.Path.INDIRECT;
                final CameraUrlRequest.Quality quality = path.equals(CameraUrlRequest.Path.DIRECT) ?
                        Utilities.getInstance().getWifiStrength() > 3 ? CameraUrlRequest.Quality.HIGH : CameraUrlRequest.Quality.LOW : CameraUrlRequest.Quality.LOW;

                final CameraUrlRequest request = new CameraUrlRequest(
                        vdbDevice.getDeviceGuid(), CameraUrlRequest.StreamFormat.RTSP,
                        (quality.equals(CameraUrlRequest.Quality.HIGH) ? 1 : 0));
                requestResponse = request.request();

                if (SUCCESSFUL.equalsIgnoreCase(requestResponse)) {
					// Each URL is tried in four steps until one is non-null: requested quality and
					// path, then the other path with the opposite quality, then requested quality
					// with no path, then that opposite quality with no path. Example: DIRECT with
					// HIGH tries DIRECT HIGH, INDIRECT LOW, HIGH null, LOW null.
					if(requestedUrlFormat.equalsIgnoreCase(AUDIO_URL)) {
                        audioUrl = request.getUrl(CameraUrlRequest.StreamFormat.NAUDIO, quality, path);
                        if (audioUrl == null) {
                            audioUrl = request.getUrl(CameraUrlRequest.StreamFormat.NAUDIO, !CameraUrlRequest.Path.DIRECT.equals(path) ? CameraUrlRequest.Quality.HIGH : CameraUrlRequest.Quality.LOW, CameraUrlRequest.Path.DIRECT.equals(path) ? CameraUrlRequest.Path.INDIRECT : CameraUrlRequest.Path.DIRECT);
                        }
                        if (audioUrl == null) {
                            audioUrl = request.getUrl(CameraUrlRequest.StreamFormat.NAUDIO, quality, null);
                        }
                        if (audioUrl == null) {
                            audioUrl = request.getUrl(CameraUrlRequest.StreamFormat.NAUDIO, !CameraUrlRequest.Path.DIRECT.equals(path) ? CameraUrlRequest.Quality.HIGH : CameraUrlRequest.Quality.LOW, null);
                        }

                    } else if(requestedUrlFormat.equalsIgnoreCase(VIDEO_URL)) {
						videoUrl = request.getUrl(CameraUrlRequest.StreamFormat.RTSP, quality,
								path);
						if (videoUrl == null) {
							videoUrl = request.getUrl(CameraUrlRequest.StreamFormat.RTSP, !path.equals(CameraUrlRequest.Path.DIRECT) ? CameraUrlRequest.Quality.HIGH : CameraUrlRequest.Quality.LOW, path.equals(CameraUrlRequest.Path.DIRECT) ? CameraUrlRequest.Path.INDIRECT : CameraUrlRequest.Path.DIRECT);
						}
                        if (videoUrl == null) {
                            videoUrl = request.getUrl(CameraUrlRequest.StreamFormat.RTSP, quality, null);
                        }
                        if (videoUrl == null) {
                            videoUrl = request.getUrl(CameraUrlRequest.StreamFormat.RTSP, !path.equals(CameraUrlRequest.Path.DIRECT) ? CameraUrlRequest.Quality.HIGH : CameraUrlRequest.Quality.LOW, null);
                        }


                        /* The video request also fetches the audio url. */
						audioUrl = request.getUrl(CameraUrlRequest.StreamFormat.NAUDIO, quality, path);
						if (audioUrl == null) {
							audioUrl = request.getUrl(CameraUrlRequest.StreamFormat.NAUDIO, !CameraUrlRequest.Path.DIRECT.equals(path) ? CameraUrlRequest.Quality.HIGH : CameraUrlRequest.Quality.LOW, CameraUrlRequest.Path.DIRECT.equals(path) ? CameraUrlRequest.Path.INDIRECT : CameraUrlRequest.Path.DIRECT);
						}
                        if (audioUrl == null) {
                            audioUrl = request.getUrl(CameraUrlRequest.StreamFormat.NAUDIO, quality, null);
                        }
                        if (audioUrl == null) {
                            audioUrl = request.getUrl(CameraUrlRequest.StreamFormat.NAUDIO, !CameraUrlRequest.Path.DIRECT.equals(path) ? CameraUrlRequest.Quality.HIGH : CameraUrlRequest.Quality.LOW, null);
                        }
                    } else {
                            // Any other stream type fetches both URLs with only two tries each.
                            audioUrl = request.getUrl(CameraUrlRequest.StreamFormat.NAUDIO, quality, path);
                            if (audioUrl == null) {
                                request.getUrl(CameraUrlRequest.StreamFormat.NAUDIO, !path.equals(CameraUrlRequest.Path.DIRECT) ? CameraUrlRequest.Quality.HIGH : CameraUrlRequest.Quality.LOW, path.equals(CameraUrlRequest.Path.DIRECT) ? CameraUrlRequest.Path.INDIRECT : CameraUrlRequest.Path.DIRECT);
                            }

                            videoUrl = request.getUrl(CameraUrlRequest.StreamFormat.RTSP, quality, path);
                            if (videoUrl == null) {
                                videoUrl = request.getUrl(CameraUrlRequest.StreamFormat.RTSP, !path.equals(CameraUrlRequest.Path.DIRECT) ? CameraUrlRequest.Quality.HIGH : CameraUrlRequest.Quality.LOW, path.equals(CameraUrlRequest.Path.DIRECT) ? CameraUrlRequest.Path.INDIRECT : CameraUrlRequest.Path.DIRECT);
                            }
					}
				}
			} else {
				try {
					// With no doorbell device, it waits briefly and then reports UNKNOWN_ERROR,
					// which leads to the network error dialog.
					Thread.sleep(100);
				} catch (Exception e) {
				}

				// No doorbell device: report an unknown error
				requestResponse = UNKNOWN_ERROR;
			}

			return requestResponse;
		}

		@Override
		protected void onPostExecute(final String result) {
			// A cancelled task or a detached fragment only drops the dialog and skips all view
			// work.
			if (isCancelled() || !isAdded()) {
				dismissProgressDialog();
				return;
			}

			String message = null;


			/* Handle success response. */
			if (SUCCESSFUL.equalsIgnoreCase(result)) {

					// A video success without a video URL shows the critical error, and an audio
					// success without an audio URL starts nothing. The talk and speak controls
					// are still shown.
					if(requestedUrlFormat.equalsIgnoreCase(VIDEO_URL) && videoUrl != null) {
						startVideoStream(getDeviceId(), videoUrl, false);
						if (audioUrl != null) {
							alreadyFetchedAudioUrl = true;
							// Saves the audio URL in the arguments, so that getExtraAudioUrl
							// serves later talk taps and the silent connection.
							getArguments().putString(EXTRA_AUDIO_URL, audioUrl);
						}
					} else if(requestedUrlFormat.equalsIgnoreCase(AUDIO_URL) && audioUrl != null){
						alreadyFetchedAudioUrl = true;
						dismissProgressDialog();
						startAudioStream(audioUrl);
					} else if(requestedUrlFormat.equalsIgnoreCase(VIDEO_URL)) {
						dismissProgressDialog();
						showCriticalError();
					}
					talkLayout.setVisibility(View.VISIBLE);
					speakLayout.setVisibility(View.VISIBLE);

			} else {
				dismissProgressDialog();


				// These two status values open the pin pad in its unlocked mode. Every other
				// failure offers retry or close.
				if (("403.400".equals(result)) ||
						("403.500".equals(result))) {
					displayPinPad(false);
				} else {
					message = getString(R.string.network_error);
					ConfirmationDialog.showDialog(getActivity(), message, getString(R.string.operation_cannot_be_completed), getString(R.string.close), getString(R.string.retry), new ConfirmationDialog.ConfirmationListener() {
                        public void onPositive() {
                            // Retry asks again for the same stream type that failed.
                            requestVideoDoorBellUrls(requestedUrlFormat);
                        }

                        public void onNegative() {
                            isFragmentVisiblePlaystream = false;
                            if (DLAppData.instance().isSessionAlive) {
                                final Intent intent = new Intent(getActivity(), DigitalLifeMainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                            finish();
                        }
                    });
                }

				}
			}
		}

	/**
	 * Does nothing while a dialog object exists or while the activity is missing or finishing, so
	 * repeated calls show one dialog.
	 */
	private void showProgressDialog() {
		if (progressDialog == null && getActivity() != null && !getActivity().isFinishing()) {

			progressDialog = new Dialog(getActivity(), R.style.TransparentProgressDialogWithPngImage);

			final LayoutInflater inflater = LayoutInflater.from(getActivity());
			final View layout = inflater.inflate(R.layout.remove_border_dialog, null);

			progressDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
			progressDialog.setContentView(layout);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Clears the field only when the dialog is showing.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

    /**
     * Picks one of three screens. An offline camera shows the offline panel with the device name.
     * Low bandwidth shows a panel with an action button. Otherwise the live views show, device
     * listeners are registered, video URLs are requested and the audio icons and tiles are drawn.
     */
    private void updateVdbLiveStatus() {
        if (Utilities.getInstance().isSelectedCameraOffline(vdbDevice)) {
            videoView.setVisibility(View.GONE);
            vdbDeviceLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);

            rlCameraStatusLayout.setVisibility(View.VISIBLE);
            tvCameraStatusView.setVisibility(View.VISIBLE);
            tvCameraStatusMessage.setVisibility(View.VISIBLE);
            buttonLearnHowToFix.setVisibility(View.VISIBLE);
            tvCameraStatusView.setText(R.string.cameraOfflineTitle);
            tvCameraStatusMessage.setText(String.format(getString(R.string.cameraOfflineMessage), vdbDevice.getAttributeValue("name")));
        } else if (Utilities.getInstance().isDeviceLowBandwidth()) {
            videoView.setVisibility(View.GONE);
            vdbDeviceLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);

            rlCameraStatusLayout.setVisibility(View.VISIBLE);
            tvCameraStatusView.setVisibility(View.VISIBLE);
            tvCameraStatusMessage.setVisibility(View.GONE);
            buttonLearnHowToFix.setVisibility(View.VISIBLE);
            buttonLearnHowToFix.setText(R.string.btn_fix);
            tvCameraStatusView.setText(R.string.cameraLowBandWidthDescription);
        } else {
            rlCameraStatusLayout.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            vdbDeviceLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);

            registerListeners();
            requestVideoDoorBellUrls(VIDEO_URL);
            updateAudioUIState();
            updateRegisteredDevices();
        }
    }

    /**
     * Runs from onResume and can be called from outside. The play flag decides between the full
     * live flow and drawing the tiles only.
     */
    public void startVdbPlayback() {
        if (isFragmentVisiblePlaystream) {
            updateVdbLiveStatus();
        } else {
            updateRegisteredDevices();
        }
    }

    @Override
    public void onBackKeyPressed() {
        super.onBackKeyPressed();
        dismissProgressDialog();
        // Cancels the URL task only if it is already running. A queued task still runs, and its
        // onPostExecute returns early if the fragment is detached.
        if ((vdbUrlRequestTask != null) && (vdbUrlRequestTask.getStatus() == AsyncTask.Status.RUNNING)) {
            vdbUrlRequestTask.cancel(true);
        }
    }

    /**
     * Unregisters first, so device callbacks stop before the views are reset. Listening is cleared
     * because the player is stopped.
     */
    public void stopVdbPlayback() {
        unregisterListeners();
        stopVideoStream();
        stopAudioSampling();
        listenInProgress = false;
        stopNorthBoundAudioStream();
    }

    /**
     * Checks a pin entered on the pin pad. A success runs updateVdbLiveStatus again. Its dialog
     * stays up and is reused by the URL request, because showProgressDialog will not create a
     * second one.
     */
    class PinAuthenticationAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog == null) {
                progressDialog = new Dialog(getActivity(), R.style.TransparentProgressDialogWithPngImage);

                final LayoutInflater inflater = LayoutInflater.from(getActivity());
                final View layout = inflater.inflate(R.layout.remove_border_dialog, null);

                progressDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                progressDialog.setContentView(layout);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(final String... pins) {

            if (isCancelled()) {
                return CANCELLED;
            }

            BaseMessageString messageString = null;

            try {
                // A RestServicesException leaves messageString null, which becomes UNKNOWN_ERROR
                // below.
                messageString = DLAppData.instance().getRestManager().authenticatePin(DLAppData.instance().getGatewayId(), pins[0]);
            } catch (final RestServicesException ex) {
                LLog.e("Rest Service exception in Authenticating pin :  ", ex);
            }

            if (messageString != null) {
                if (SUCCESSFUL.equals(messageString.status)) {
                    return SUCCESSFUL;
                }
                return messageString.status;
            }

            // No response: report an unknown error
            return UNKNOWN_ERROR;
        }

        @Override
        protected void onPostExecute(final String result) {
            if (isCancelled()) {
                return;
            }

            if (SUCCESSFUL.equals(result)) {
                updateVdbLiveStatus();

            } else if ("403.423".equals(result)) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                displayPinPad(true);
            } else {
                dismissProgressDialog();
                if (UNKNOWN_ERROR.equals(result)) {
                    MessageDialog.showDialog(getActivity(), getString(R.string.network_error), getString(R.string.operation_cannot_be_completed));
                } else {
                    displayPinPad(false);
                }
            }
        }
    }

    /**
     * Cancelling the unlocked pad shows the privacy panel instead of video. Cancelling the locked
     * pad runs the live status check again. An entered pin starts a new PinAuthenticationAsyncTask
     * on the default serial executor.
     */
    private void displayPinPad(final boolean pinLocked) {

        final DigitalLifePinPadDialog dialog = new DigitalLifePinPadDialog(getActivity(), pinLocked, "");
        dialog.setDigitalLifePinPadDialogListener(new DigitalLifePinPadDialog.DigitalLifePinPadDialogListener() {

            @Override
            public void onUserPinCanceled() {
                dialog.cancel();
                if (!pinLocked) {

                    videoView.setVisibility(View.GONE);
                    vdbDeviceLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);

                    rlCameraStatusLayout.setVisibility(View.VISIBLE);
                    tvCameraStatusView.setVisibility(View.VISIBLE);
                    tvCameraStatusMessage.setVisibility(View.GONE);
                    buttonLearnHowToFix.setVisibility(View.GONE);
                    tvCameraStatusView.setText(R.string.cameraPrivacy);
                    tvCameraStatusMessage.setText(R.string.cameraPrivacyModeMessage);

                } else {
                    updateVdbLiveStatus();
                }
            }

            @Override
            public void onUserPinEntered(final String enteredPin) {

                pinAuthenticationAsyncTask = new PinAuthenticationAsyncTask();
                pinAuthenticationAsyncTask.execute(enteredPin);
            }
        });
        dialog.show();
    }

    /**
     * Called after a login. If an error was waiting for a session and nothing is playing, URLs are
     * fetched again after 1000 ms and autoRetry is reset. If only nothing is playing, the snapshot
     * refresh restarts. The tiles are always redrawn.
     */
    public void onLoggedIn() {
        if(autoRetry == 2 && !videoView.isPlaying() && !videoView.isVideoPlaying()) {
            // The new Handler uses the looper of the thread that calls onLoggedIn.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    requestVideoDoorBellUrls(VIDEO_URL);
                }
            }, 1000);
            autoRetry =0;
        } else if (!videoView.isPlaying() && !videoView.isVideoPlaying()) {
            updateDeviceSnapshot(null);
            imageRefresh.cancel();
            imageRefresh.purge();
            imageRefresh = new Timer();
            imageRefresh.scheduleAtFixedRate(new RefreshTask(), 0, 2000);
        }
        updateRegisteredDevices();
    }

    /**
     * At most one running snapshot request. It is cleared when its result arrives or when it is
     * cancelled.
     */
    private GetDeviceSnapshotAsyncTask getDeviceSnapshotAsyncTask;


    /**
     * Skipped while logged off, without a rest manager, on low bandwidth, or when the camera is in
     * privacy mode or offline. It also returns while a request is already running, so the 2-second
     * ticks never stack up. Callers here always pass null.
     */
    private void fetchDeviceSnapshot(final ICameraSnapshotResultListener snapShotResultListener) {
        if(!(DLAppData.instance().isLogOff) &&
                null!=DLAppData.instance().getRestManager() &&
                !(Utilities.getInstance().isDeviceLowBandwidth()) &&
                !Utilities.getInstance().isSelectedCameraInPrivacyMode(vdbDevice) &&
                !Utilities.getInstance().isSelectedCameraOffline(vdbDevice)) {

            GetDeviceSnapshotAsyncTask snapshotTask = getDeviceSnapshotAsyncTask;
            if (snapshotTask != null && snapshotTask.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }

            if ((snapShotResultListener == null) && (vdbDevice != null)) {
                snapshotTask = new GetDeviceSnapshotAsyncTask(vdbDevice.getDeviceGuid(), new ICameraSnapshotResultListener() {

                    @Override
                    public void onCameraSnapshotAvailable(final SnapShot snapShot) {

                        // Drops the listener and the reference before drawing, so the next refresh
                        // tick can start a new request.
                        if (getDeviceSnapshotAsyncTask != null) {
                            getDeviceSnapshotAsyncTask.clearListener();

                            getDeviceSnapshotAsyncTask = null;
                        }
                        updateDeviceSnapshot(snapShot);
                    }
                });
                getDeviceSnapshotAsyncTask = snapshotTask;
            }

            if (snapshotTask != null) {
                snapshotTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }


    /**
     * A null snapshot falls back to the cached one from DLAppData. If there is still none, the
     * view keeps its current image.
     */
    private void updateDeviceSnapshot(SnapShot snapShot) {
        if ((snapShot == null) && (vdbDevice != null)) {
            snapShot = DLAppData.instance().getSnapshot(vdbDevice.getDeviceGuid());
        }

        if (snapShot != null) {
            upDateImage(snapShot);
        }
    }

    /**
     * Base64-decodes the image, then decodes the bitmap, trying once more after an
     * OutOfMemoryError. If both tries fail, the previous image stays in place.
     */
    private void upDateImage(final SnapShot snapShot) {
        Bitmap bm = null;
        if (snapShot != null) {
            final byte[] decodedString = Base64.decode(snapShot.getEncodedImage(), Base64.DEFAULT);

            // Decode once more after a GC if memory runs out
            try {
                bm = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            }
            catch (final OutOfMemoryError e) {
                System.gc();
            }

            if (bm == null) {
                try {
                    bm = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                }
                catch (final OutOfMemoryError oom) {
                }
            }

            if (bm != null) {
                ivLatestSnapshot.setImageBitmap(bm);
            }
        }
    }

    /**
     * Replaces the refresh Timer with an idle one, mutes playback if listening, clears mVideoUrl
     * so no restart follows, hides the snapshot overlay and shows the error dialog. Retry asks for
     * video URLs again. Close behaves like the other close buttons.
     */
    private void showCriticalError() {

        imageRefresh.cancel();
        imageRefresh.purge();
        imageRefresh = new Timer();

        if (listenInProgress) {
            if(videoPlayer != null){
                videoPlayer.mute();
                updateAudioUIState();
            }
        }
        mVideoUrl=null;

        rlCameraStatusLayout.setVisibility(View.GONE);
        ivLatestSnapshot.setVisibility(View.GONE);
        tvCameraStatusView.setVisibility(View.VISIBLE);

        ConfirmationDialog.showDialog(getActivity(), getString(R.string.audio_video_error),
                getString(R.string.operation_cannot_be_completed), getString(R.string.close), getString(R.string.retry), new ConfirmationDialog.ConfirmationListener() {
            public void onPositive() {
                requestVideoDoorBellUrls(VIDEO_URL);
            }

            public void onNegative() {
                isFragmentVisiblePlaystream = false;
                if (DLAppData.instance().isSessionAlive) {
                    final Intent intent = new Intent(getActivity(), DigitalLifeMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    @Override
    public void onMjpegPlayerError() {
    }

    @Override
    public void onVideoPlaying() {
        // Clears autoRetry so that later errors use the restart path. The watchdog and snapshot
        // refresh stop even if the player is not yet showing video.
        autoRetry = 0;
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        countDownTimer=null;
        imageRefresh.cancel();
        imageRefresh.purge();
        imageRefresh = new Timer();
        // The rest runs only when the player reports video frames: controls on, live label shown,
        // overlay and dialog gone, restart count reset.
        if(videoView.isVideoPlaying()){
            talkLayout.setEnabled(true);
            speakLayout.setEnabled(true);
            tvLiveStream.setVisibility(View.VISIBLE);

            if ((getDeviceSnapshotAsyncTask != null) && (getDeviceSnapshotAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
                getDeviceSnapshotAsyncTask.cancel(true);
                getDeviceSnapshotAsyncTask = null;
            }
            rlCameraStatusLayout.setVisibility(View.GONE);
            ivLatestSnapshot.setVisibility(View.GONE);
            tvCameraStatusView.setVisibility(View.INVISIBLE);

            dismissProgressDialog();

            // Inside VideoDoorBellActivity, accessibility focus moves to the activity's device
            // name after 500 ms. Exceptions while setting this up are ignored.
            if (getActivity() != null && (getActivity() instanceof VideoDoorBellActivity)) {
                try {
                    final TextView deviceNameView = (TextView) (getActivity()).findViewById(R.id.deviceNameTextView);

                    new CountDownTimer(500, 100) {
                        public void onTick(final long millisUntilFinished) {
                            // Nothing to do here
                        }

                        public void onFinish() {
                            deviceNameView.setFocusable(true);
                            deviceNameView.setFocusableInTouchMode(true);
                            deviceNameView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        }
                    }.start();
                } catch (final Exception ignore) {
                }
            }

            restarts=0;

            // Opens the northbound connection in the background from the argument audio URL, so a
            // talk tap can usually start without waiting.
            if(!northboundStarted && !silentTrying)
                startSilentAudioStream(getExtraAudioUrl());

        }
    }


}

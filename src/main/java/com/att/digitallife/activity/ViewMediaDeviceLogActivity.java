/*
 * Shows one device-log inbox item full screen, either a snapshot image or a recorded video, and
 * lets the user export it or jump to its archive. onCreate reads the Inbox from the intent and
 * picks snapshot or video mode from its item type. Videos play from a local file; if the file is
 * missing, DownloadVideoAsyncTask fetches it off the UI thread and then calls playVideo. playVideo
 * resets the shared MediaPlayer and prepares it asynchronously, then onPrepared attaches the
 * VideoControllerView and starts playback. Export gets the file, downloading or decoding it if
 * needed, and opens a share chooser.
 */
package com.att.digitallife.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Inbox.Inbox;
import com.att.app2.core.api.rest.message.InboxController.MessageInboxItem;
import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.controllers.VideoControllerView;
import com.att.digitallife.utilities.DefaultFontTypefaceTextView;
import com.att.digitallife.utilities.DefaultItalicTypefaceTextView;
import com.att.digitallife.utilities.ImageLoader;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Video view page of device log widget.
 */

public class ViewMediaDeviceLogActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        VideoControllerView.MediaPlayerControl{

    private static final String EXPORT_MIME_TYPE = "image/*";
    /**
     * Pattern used to format the item's timestamp, in the gateway time zone, when jumping to the
     * archive.
     */
    private static final String SERVICES_API_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * One player is reused for every play: playVideo resets it, surfaceCreated gives it its
     * display, and onDestroy releases it.
     */
    private MediaPlayer player;
    private VideoControllerView controller;
    private Context context;
    private Inbox inbox;
    private ImageLoader imageLoader;
    private ProgressDialog progressDialog;
    /**
     * True only when the item type is "image/jpeg"; showAdditionalControls then skips the video
     * controller.
     */
    private boolean bIsSnapshot;
    /**
     * The header and media-option overlays start hidden, appear on a tap, and are hidden again by
     * hideAdditionsControlsRunnable.
     */
    private View llHeaderLayout;
    private View llMediaOptions;
    /**
     * Main-thread handler for the hide runnable; each tap removes and reposts the runnable, which
     * restarts the countdown.
     */
    private Handler additionVideoControlsHandler;
    private Runnable hideAdditionsControlsRunnable;

    /**
     * The play button and auto-play both go through performPlayAction, which reads the inbox id
     * from the view's tag.
     */
    private final View.OnClickListener onVideoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            performPlayAction(v);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing keeps the video from playing while the page is hidden; onResume does not restart
        // it, so the user resumes through the controller.
        if(player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The progress dialog is dismissed before the player is released, so a dialog opened by a
        // running task does not outlive the window.
        dismissPleaseWaitProgressBar();
        if(player != null) {
            player.release();
        }
        // The main activity is notified only when a rest manager exists and the static
        // main-activity reference is still set.
        if(null != DLAppData.instance().getRestManager()) {
            if(null != DigitalLifeMainActivity.mainActivity) {
                DigitalLifeMainActivity.mainActivity.toForeSeeOrNotToForesee();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView, so the no-title request comes
        // first.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.devicelog_view_media);

        context = this;
        // Every later step dereferences inbox, so the intent must carry a serialized Inbox under
        // "inboxItemObject".
        inbox = (Inbox) getIntent().getSerializableExtra("inboxItemObject");
        imageLoader = ImageLoader.getInstance();

        RelativeLayout rlGalleryLayout = (RelativeLayout) findViewById(R.id.rlGalleryExportOption);
        // The spoken label is the export text followed by the accessibility button suffix; the
        // same pattern is used for the exit button.
        rlGalleryLayout.setContentDescription(getString(R.string.export)+getString(R.string.accessibility_Button));
        rlGalleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without write permission the tap only asks the main activity for it with request
                // code 0; no export starts, so the user must tap again after granting.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                        // Permission is not granted
                    ActivityCompat.requestPermissions(DigitalLifeMainActivity.mainActivity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            0);

                } else {
                    ExportArchiveDataAsyncTask exportArchiveDataAsyncTask = new ExportArchiveDataAsyncTask();
                    // The export task runs on the thread-pool executor, so it is not queued behind
                    // a video download that uses the default serial execute.
                    exportArchiveDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

        final ImageView ivPhotoView = (ImageView) findViewById(R.id.ivPhotoView);
        final TextView ivVideoPlay = (TextView) findViewById(R.id.ivVideoPlay);
        View deviceLogViewMedia = findViewById(R.id.deviceLogViewMedia);

        LinearLayout linearLayoutExitFullscreen = (LinearLayout) findViewById(R.id.llExitFullScreen);
        linearLayoutExitFullscreen.setContentDescription(getString(R.string.btn_exit)+getString(R.string.accessibility_Button));
        linearLayoutExitFullscreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        DefaultFontTypefaceTextView tvIcon=(DefaultFontTypefaceTextView)findViewById(R.id.deviceIcon);
        DefaultItalicTypefaceTextView tvCameraName=(DefaultItalicTypefaceTextView)findViewById(R.id.tvCameraName);
        tvCameraName.setText(inbox.getDeviceName());

        RelativeLayout rlCameraWidgetArchive = (RelativeLayout) findViewById(R.id.rlCameraWidgetArchive);
        rlCameraWidgetArchive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                jumpToArchive();
            }
        });

        // Only the exact type "image/jpeg" counts as a snapshot; any other type, including null,
        // takes the video branch.
        if ("image/jpeg".equals(inbox.getItemType())) {
            bIsSnapshot= true;
            // The bitmap is loaded by inbox id, and a tap on the photo shows the overlays with
            // their hide timer.
            imageLoader.loadBitmap(inbox.getInboxId(),ivPhotoView);
            ivPhotoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAdditionalControls();
                }
            });

            ivVideoPlay.setVisibility(View.GONE);
            tvIcon.setText(getString(R.string.photoCameraSolid_unicode));

        } else {
            bIsSnapshot= false;
            // In video mode the photo view is cleared, and the play button takes the listener and
            // the inbox id as its tag.
            ivPhotoView.setImageBitmap(null);

            ivVideoPlay.setVisibility(View.VISIBLE);
            ivVideoPlay.setOnClickListener(onVideoClickListener);
            // performPlayAction casts this tag to String to build the download path, so it must
            // stay the inbox id.
            ivVideoPlay.setTag(inbox.getInboxId());
            tvIcon.setText(getString(R.string.camera_unicode));
        }

        // The description follows the play button visibility chosen above: visible means video,
        // gone means snapshot.
        deviceLogViewMedia.setContentDescription(
                ivVideoPlay.getVisibility()==View.VISIBLE ?
                        context.getString(R.string.accessibility_playRecordedVideo)
                        :context.getString(R.string.camera_snapshot));

        VideoView videoSurface = (VideoView) findViewById(R.id.videoSurface);

        if("video-doorbell".equals(inbox.getDeviceType())){
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        SurfaceHolder videoHolder = videoSurface.getHolder();
        // Surface callbacks run on the main thread after onCreate returns, so player, created just
        // below, is already set when surfaceCreated uses it.
        videoHolder.addCallback(this);

        player = new MediaPlayer();
        controller = new VideoControllerView(this);
        additionVideoControlsHandler=new Handler();

        llHeaderLayout=findViewById(R.id.llHeaderLayout);
        llMediaOptions=findViewById(R.id.llMediaOptions);

        llHeaderLayout.setVisibility(View.GONE);
        llMediaOptions.setVisibility(View.GONE);

        // Hides both overlays; showAdditionalControls posts it 4000 ms after the latest tap.
        hideAdditionsControlsRunnable =new Runnable() {
            @Override
            public void run() {
                llHeaderLayout.setVisibility(View.GONE);
                llMediaOptions.setVisibility(View.GONE);
            }
        };
        //auto play the video for a doorbell in portrait or a camera in landscape
        if(ivVideoPlay.getVisibility()==View.VISIBLE){
            // Auto-play happens only for a doorbell in portrait or a camera in landscape. For
            // example, a camera item opened in portrait shows the play button and waits for a tap.
            if(ivVideoPlay.getVisibility()==View.VISIBLE&&"video-doorbell".equals(inbox.getDeviceType())&&
                    getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT){
                performPlayAction(ivVideoPlay);
            } else if(ivVideoPlay.getVisibility()==View.VISIBLE&&"camera".equals(inbox.getDeviceType())
                    && getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE)
            {
                performPlayAction(ivVideoPlay);
            }
        }
    }

    /**
     * Plays the downloaded video, downloading it first if needed
     */
    private void performPlayAction(View ivVideoPlay){
        // The file path comes from "video/mp4" and the inbox id, so a video downloaded once, by
        // playback or export, is reused from disk.
        String inboxId = (String) ivVideoPlay.getTag();
        String downloadFileLocation = Utilities.getInstance().getDownloadFileLocation("video/mp4", inboxId);
        File file = new File(downloadFileLocation);
        if (file.exists()) {
            // playVideo expects the button's parent to be the FrameLayout that also holds the
            // video container and the photo view.
            playVideo(downloadFileLocation, ivVideoPlay.getParent());
        } else {
            // Without write permission only a request is made and no download starts; any
            // exception from the request is ignored.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted
                try {
                    ActivityCompat.requestPermissions(DigitalLifeMainActivity.mainActivity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            0);
                } catch (Exception e) {
                }

            } else {
                // The task keeps the target path and a weak reference to the button, and uses the
                // default serial execute.
                DownloadVideoAsyncTask downloadVideoAsyncTask = new DownloadVideoAsyncTask
                        (downloadFileLocation, ivVideoPlay);
                downloadVideoAsyncTask.execute(inboxId);
            }
        }
    }

    private void jumpToArchive(){
        // The dialog is not dismissed here; finish leads to onDestroy, which dismisses it.
        showPleaseWaitProgressBar();
        // The jump is requested only when the camera section is available; the activity finishes
        // either way.
        if(Utilities.getInstance().isCameraSectionAvailable()) {
            DigitalLifeMainActivity.mainActivity.jumpTo(9,
                    1, inbox.getDeviceId(),
                    Utilities.getInstance().convertEpochToString(inbox.getTimestamp(), SERVICES_API_DATE_FORMAT,
                            DLAppData.instance().getCurrentGatewayTimeZone()));
            DLAppData.instance().setJumpFromCameraFullScreenTo(3);
        }
        finish();
    }

    private void playVideo(String path, ViewParent viewParent){

        // Playback needs read permission; without it only a request is made and nothing is shown
        // or played.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(DigitalLifeMainActivity.mainActivity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    0);

        } else {
            // If the parent is not a FrameLayout, the method does nothing.
            if (viewParent instanceof FrameLayout) {
                final LinearLayout videoContainer = (LinearLayout) ((FrameLayout) viewParent)
                        .findViewById(R.id.video_container);

                final ImageView ivPhotoView = (ImageView) ((FrameLayout) viewParent)
                        .findViewById(R.id.ivPhotoView);

                final TextView ivVideoPlay = (TextView) ((FrameLayout) viewParent)
                        .findViewById(R.id.ivVideoPlay);

                // The video container replaces the photo and play button while the video plays;
                // the completion listener swaps them back.
                videoContainer.setVisibility(View.VISIBLE);
                ivPhotoView.setVisibility(View.GONE);
                ivVideoPlay.setVisibility(View.GONE);

                try {
                    // reset returns the player to idle so setDataSource is allowed even after an
                    // earlier play; prepareAsync returns at once and onPrepared starts playback.
                    // On failure a toast is shown, but the container stays visible.
                    player.reset();
                    player.setDataSource(path);
                    player.setOnPreparedListener(this);
                    player.prepareAsync();
                } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                    Toast.makeText(context, R.string.error_video, Toast.LENGTH_SHORT).show();
                }

                // When playback ends, the photo and play button come back and both overlays are
                // hidden, so the user can play again.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        videoContainer.setVisibility(View.GONE);
                        ivPhotoView.setVisibility(View.VISIBLE);
                        ivVideoPlay.setVisibility(View.VISIBLE);
                        llHeaderLayout.setVisibility(View.GONE);
                        llMediaOptions.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Downloads the video to the given path in the background and then plays it; the weak
     * reference lets the button be collected if the page goes away.
     */
    private class DownloadVideoAsyncTask extends AsyncTask <String, Void, String> {
        private String videoFilePath;
        private WeakReference<View> imageViewReference;
        public DownloadVideoAsyncTask(String downloadFileLocation, View ivVideoPlay) {
            this.videoFilePath = downloadFileLocation;
            this.imageViewReference = new WeakReference<View>(ivVideoPlay);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog is created only if none is referenced, so an export task running at the
            // same time does not open a second one.
            if (progressDialog == null) {
                showPleaseWaitProgressBar();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            if(isCancelled()) return null;
            // The service result code is returned as text, with -1 kept if the call throws. Only
            // "0" leads to playback; for example, code 0 becomes "0" and plays, and an exception
            // gives "-1" and only dismisses the dialog.
            int responseCode = -1;
            try {
                responseCode = DLAppData.instance().getRestManager().getInboxService()
                        .getArchiveVideoFile(DLAppData.instance().getGatewayId(), params[0], videoFilePath);

            } catch (Exception e) {
                LLog.e("Exception downloading Video ", e);
            }
            return "" + responseCode;
        }

        @Override
        protected void onPostExecute(String response) {
            // A cancelled task returns before dismissing the dialog.
            if(isCancelled())return;
            if("0".equals(response)) {
                if(imageViewReference != null) {
                    View imageView = imageViewReference.get();
                    // If the button has been collected, the download is kept on disk but is not
                    // played.
                    if (imageView != null) {
                        playVideo(videoFilePath, imageView.getParent());
                    }
                }
            }
            dismissPleaseWaitProgressBar();
        }
    }

    /**
     * Gets the current item as a local file, downloading or decoding it if needed, and shares it
     * through a chooser intent.
     */
    private class ExportArchiveDataAsyncTask extends AsyncTask <String, Void, String> {

        private ArrayList<Uri> uriList = null;
        public ExportArchiveDataAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                showPleaseWaitProgressBar();
            }
        }

        @Override
        protected String doInBackground(String... args) {
            if(isCancelled()) return null;
            // The list gets at most one Uri, for the single inbox item.
            uriList = new ArrayList<>();
            if(inbox != null){
                String inboxId = inbox.getInboxId();
                String inboxType = inbox.getItemType();

                // The storage path depends on both type and id, so a snapshot and a video with the
                // same id map to different files.
                String storageLocation = Utilities.getInstance().getDownloadFileLocation(inboxType, inboxId);
                File file = new File(storageLocation);
                if(file.exists()){
                    // FileProvider builds a content Uri from the app's provider authority, so the
                    // receiving app can read the file without a raw path.
                    Uri fileUri = FileProvider.getUriForFile(
                            ViewMediaDeviceLogActivity.this,
                            "com.att.digitallife.android.phone22.provider",
                            file);
                    uriList.add(fileUri);

                } else {
                    // Snapshot export tries the in-memory bitmap cache first. On a miss, the
                    // item is fetched, and its Base64 data is decoded if the server reports
                    // status "0" for it.
                    if ("image/jpeg".equals(inboxType)) {
                        //snapshots
                        Bitmap bitmap = imageLoader.getBitmapCacheMemory().getBitmap(inboxId);
                        // Fetching the item from the server happens only on a cache miss; a cached
                        // bitmap is written out directly.
                        MessageInboxItem messageInboxItem = null;
                        if (bitmap == null) {
                            try {
                                messageInboxItem = DLAppData.instance().getRestManager()
                                        .getInboxService()
                                        .getSelectedInbox(DLAppData.instance().getGatewayId(), inboxId);
                            } catch (RestServicesException e) {
                                e.printStackTrace();
                            }
                            // Data is decoded only when the server status is "0" and the content
                            // holds data; otherwise bitmap stays null.
                            if (messageInboxItem != null && "0".equals(messageInboxItem.status)) {
                                if (messageInboxItem.getContent() != null && messageInboxItem.getContent().getData() != null) {
                                    // If the first decode runs out of memory, System.gc is
                                    // requested and the decode is tried once more; a second
                                    // failure leaves bitmap null.
                                    byte[] data = Base64.decode(messageInboxItem.getContent().getData(), Base64.DEFAULT);
                                    try {
                                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                    } catch (OutOfMemoryError ooe) {
                                        System.gc();
                                    }

                                    if (bitmap == null) {
                                        try {
                                            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                        } catch (OutOfMemoryError err) {
                                        }
                                    }

                                    // A decoded bitmap is put into the memory cache, so a later
                                    // export or view of the same id skips the fetch.
                                    if (bitmap != null) {
                                        imageLoader.getBitmapCacheMemory().putBitmap(inboxId, bitmap);
                                    }
                                }
                            }
                        }

                        // The Uri is added only when the write reports success.
                        if (Utilities.getInstance().writeBitmapToExternal(bitmap, file)) {
                            Uri fileUri = FileProvider.getUriForFile(
                                    ViewMediaDeviceLogActivity.this,
                                    "com.att.digitallife.android.phone22.provider",
                                    file);
                            uriList.add(fileUri);

                        }
                    } else if ("video/mp4".equals(inboxType)) {
                        // Only RestServicesException is caught here, and the response stays -1
                        // then; only result code 0 adds the Uri.
                        int response = -1;
                        try {
                            response = DLAppData.instance().getRestManager().getInboxService()
                                    .getArchiveVideoFile(DLAppData.instance().getGatewayId(), inboxId, storageLocation);
                        } catch (RestServicesException rse) {
                            LLog.e("Exception downloading Video ", rse);
                        }

                        if (response == 0) {
                            Uri fileUri = FileProvider.getUriForFile(
                                    ViewMediaDeviceLogActivity.this,
                                    "com.att.digitallife.android.phone22.provider",
                                    file);
                            uriList.add(fileUri);
                        }
                    }
                }
            }
            // Returns "0" when a Uri was collected and "-10" otherwise; onPostExecute only
            // compares the result to "0".
            return uriList !=null && uriList.size()>0 ? "0" : "-10";
        }

        @Override
        protected void onPostExecute(String response) {
            if(isCancelled())return;

            if ("0".equals(response)) {

                final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                // The share type follows the item type, and the chooser title uses the export
                // string.
                shareIntent.setType("video/mp4".equals(inbox.getItemType()) ? "video/*" : EXPORT_MIME_TYPE);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                startActivity(Intent.createChooser(shareIntent,
                        DigitalLifeApplication.getAppContext().getString(R.string.export)));
            }

            dismissPleaseWaitProgressBar();
        }
    }


    private void showPleaseWaitProgressBar() {
        // A new dialog is built on every call; callers check that progressDialog is null before
        // calling.
        if(progressDialog != null)
            progressDialog = null;
        progressDialog = new ProgressDialog(context);
        SpannableString pleaseWaitMessage =  new SpannableString(this.getResources().getString(R.string.please_wait));
        // The font span covers the whole message, from index 0 to its length.
        pleaseWaitMessage.setSpan(new TypefaceSpan(DigitalLifeApplication.getAppContext(),
                        getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, pleaseWaitMessage.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressDialog.setMessage(pleaseWaitMessage);
        // A non-cancelable dialog cannot be dismissed with back, so it stays until a task or
        // onDestroy dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    private void dismissPleaseWaitProgressBar(){
        // The reference is cleared only when the dialog was showing; the next onPreExecute then
        // creates a new one.
        if(progressDialog!=null&&progressDialog.isShowing()){
            try {
                progressDialog.dismiss();
            } catch (final Exception e) {}
            progressDialog = null;
        }

    }
    /**
     * Shows the overlays and restarts the 4000 ms hide timer. For example, taps at 0 s and 3 s
     * hide the overlays at 7 s, since the first post is removed.
     */
    void showAdditionalControls() {
        llHeaderLayout.setVisibility(View.VISIBLE);
        llMediaOptions.setVisibility(View.VISIBLE);
        additionVideoControlsHandler.removeCallbacks(hideAdditionsControlsRunnable);
        additionVideoControlsHandler.postDelayed(hideAdditionsControlsRunnable,4000);
        if(!bIsSnapshot)
        controller.show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The decor view's hit rectangle is compared with the touch point: a touch outside it
        // finishes the activity, and a touch inside shows the overlays. The event is always
        // consumed.
        Rect dialogBounds = new Rect(0,0,0,0);
        getWindow().getDecorView().getHitRect(dialogBounds);

        if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) {
            // outside touch, close it
            finish();
            return true;

        }else{
            showAdditionalControls();
        }
        return true;
    }


    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player draws on the surface only after this runs.
        player.setDisplay(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The controller gets this activity as its control interface and anchors to the surface
        // container; only then does playback start.
        controller.setMediaPlayer(this);
        FrameLayout videoSurfaceContainer = (FrameLayout) findViewById(R.id.videoSurfaceContainer);
        controller.setAnchorView(videoSurfaceContainer);
        player.start();
    }

    @Override
    public int getCurrentPosition() {
        // These control methods pass straight to the player, so the controller acts on the same
        // instance that playVideo prepares.
        return this.player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return this.player.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return this.player.isPlaying();
    }

    @Override
    public void pause() {
        this.player.pause();
    }

    @Override
    public void seekTo(int pos) {
        this.player.seekTo(pos);
    }

    @Override
    public void start() {
        this.player.start();
    }

    @Override
    public boolean canPause() {
        // The controller always allows pause and seeking in both directions.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getBufferPercentage() {
        // Buffer progress is always reported as 0.
        return 0;
    }
}

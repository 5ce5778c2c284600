/*
 * Plays a stored doorbell clip for an inbox attachment, downloading it first when no local file
 * exists. getArchiveVideo maps the attachment id to an mp4 path. An existing file goes straight to
 * playArchiveVideo; otherwise, once storage write permission is granted, DownloadVideoAsyncTask
 * fetches the file from the gateway on the thread pool and plays it on success. Playback needs
 * read permission and a RelativeLayout holding a playVideoView, and it attaches a restyled
 * MediaController that hidePlayback can later dismiss.
 */
package com.att.digitallife.fragments.videodoorbell;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.BaseFragmentActivity;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.utilities.FontManager;
import com.att.digitallife.utilities.Utilities;

import java.io.File;
import java.lang.ref.WeakReference;

public class VideoDoorBellWidgetArchiveManager {

    private Context mContext;
    private ProgressDialog progressDialog;
    /**
     * Controller of the most recent playback; it is replaced on each play and stays null until the
     * first one.
     */
    private MediaController media;

    public VideoDoorBellWidgetArchiveManager(Context context, ProgressDialog progressDialog) {
        mContext = context;
        this.progressDialog = progressDialog;
    }

    /**
     * Method to get gateway Archive Video
     */
    public void getArchiveVideo(String attachmentId, View view) {
        // The path depends on the attachment id, and a file already there is played without
        // downloading.
        String videoFileName = Utilities.getInstance().getDownloadFileLocation("video/mp4", attachmentId);
        File video = new File(videoFileName);
        if (video.exists()) {
            // The View is handed over as a ViewParent; playback only happens when it is the
            // RelativeLayout holding the player.
            playArchiveVideo(videoFileName, (ViewParent) view);
        } else {
            // Without write permission, this only asks for it through the main activity and
            // returns. Nothing is downloaded or played until this method is called again.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(DigitalLifeMainActivity.mainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            } else {
                DownloadVideoAsyncTask asyncTask = new DownloadVideoAsyncTask(videoFileName, view);
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, attachmentId);
            }
        }
    }


    private void playArchiveVideo(String videoFileName, ViewParent view) {
        // A missing read permission likewise only triggers the request, with no playback on this
        // call.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(DigitalLifeMainActivity.mainActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        } else {
            if (view instanceof RelativeLayout) {
                VideoView player = (VideoView) ((RelativeLayout) view).findViewById(R.id.playVideoView);
                player.setVideoPath(videoFileName);
                // Kept in a field so that hidePlayback can reach it, and copied to a final local
                // for the listeners below.
                media = new MediaController(mContext);
                final MediaController controller = media;
                player.setMediaController(media);
                media.setAnchorView(player);
                player.setOnPreparedListener(new OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Finds the platform controller's total-time label by resource name. When
                        // no such TextView is found, the instanceof check skips the font and size
                        // change.
                        int id = mContext.getResources().getIdentifier("time", "id", "android");
                        View timeView = controller.findViewById(id);
                        if (timeView instanceof TextView) {
                            ((TextView) timeView).setTypeface(FontManager.getClearViewAttRegularTypeface());
                            ((TextView) timeView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                        }

                        View currentTimeView = controller.findViewById(mContext.getResources().getIdentifier("time_current", "id", "android"));
                        if (currentTimeView instanceof TextView) {
                            ((TextView) currentTimeView).setTypeface(FontManager.getClearViewAttRegularTypeface());
                            ((TextView) currentTimeView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                        }
                    }
                });

                player.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                    }
                });
                player.requestFocus();
                player.start();

                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mContext instanceof BaseFragmentActivity) {
                            ((BaseFragmentActivity) mContext).toForeSeeOrNotToForesee();
                        }
                        // When the clip ends, the controller is shown with timeout 0, which keeps
                        // it visible until it is hidden.
                        controller.show(0);
                    }
                });
                player.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        // Every touch refreshes the app clock and is consumed by returning true.
                        // Lifting the finger shows the controller with its default timeout.
                        DLAppData.instance().refreshClock(false);
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                controller.show();
                                break;
                        }

                        return true;
                    }
                });
            }
        }
    }

    /**
     * Method to hide the Play back
     */
    public boolean hidePlayback() {
        // True only when the latest playback's controller was showing and this call hid it.
        if (media != null && media.isShowing()) {
            media.hide();
            return true;
        } else {
            return false;
        }
    }


    /**
     * <code>DownloadVideoAsyncTask</code> class used from use non-blocking threads.
     */
    class DownloadVideoAsyncTask extends AsyncTask<String, Void, String> {
        private String videoFilePath;
        /**
         * Held weakly so that a pending download does not keep the row's views alive.
         */
        private WeakReference<View> viewReference;

        public DownloadVideoAsyncTask(String videoFilePath, View view) {
            this.videoFilePath = videoFilePath;
            viewReference = new WeakReference<>(view);
        }

        @Override
        protected void onPreExecute() {
            // The view's grandparent is disabled for the whole download and re-enabled in
            // onPostExecute, whatever the result.
            super.onPreExecute();
            ((View) viewReference.get().getParent().getParent()).setEnabled(false);
        }

        @Override
        protected String doInBackground(String... attachmentId) {
            // before we do anything, make sure we aren't cancelled//
            if (isCancelled() == true) {
                return null;
            }
            // Stays -1 when the rest call throws. Only a status of 0 is treated as success.
            int status = -1;
            try {
                status = DLAppData.instance().getRestManager().getInboxService()
                        .getArchiveVideoFile(DLAppData.instance().getGatewayId(), attachmentId[0], videoFilePath);
            } catch (RestServicesException e) {
                LLog.e("Exception downloading Video ", e);
            }
            // Passed on as text, so onPostExecute compares it against the string 0.
            return status + "";
        }

        @Override
        protected void onPostExecute(String status) {
            // before we do anything, make sure we aren't cancelled//
            if (isCancelled() == true) {
                return;
            }
            if ("0".equals(status)) {
                if (viewReference != null) {
                    View view = viewReference.get();
                    if (view != null) {
                        playArchiveVideo(videoFilePath, (ViewParent) view);
                    }
                }
            } else { // failed
                // The toast shows the raw status; for example, an exception gives Failed..-1.
                Toast.makeText(mContext, "Failed.." + status, Toast.LENGTH_SHORT).show();
            }
            // The dialog belongs to the manager rather than the task, so it is dismissed and
            // cleared once, and later downloads from the same manager find it null.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Reads the reference again, since the view may have been released during the
            // download.
            View view = viewReference.get();
            if (view != null) {
                ((View) view.getParent().getParent()).setEnabled(true);
            }
        }
    }
}

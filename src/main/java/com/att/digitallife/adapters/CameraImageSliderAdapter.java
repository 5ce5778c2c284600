/*
 * Backs a ViewPager of inbox gallery items, with one page per entry in galleryItemList. JPEG
 * entries show a cached or loaded bitmap; other entries show a play icon that plays a local video
 * file and downloads it first if it is missing. instantiateItem builds each page and wires its
 * listeners, and performPlayAction, DownloadVideoAsyncTask and playVideo form the video path. The
 * videoTask field gates that path: no new play or download starts while a download is pending.
 * Deleting goes through a confirmation dialog and DeleteArchiveDataAsyncTask, which removes the
 * entry from the shared list on success; both tasks share the progressDialog field.
 */
package com.att.digitallife.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.data.Inbox.Inbox;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.BaseFragmentActivity;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.activity.cameragallery.CameraGalleryImageSliderActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.utilities.BitmapLruCache;
import com.att.digitallife.utilities.DefaultFontIconTypefaceLinearLayout;
import com.att.digitallife.utilities.FontManager;
import com.att.digitallife.utilities.ImageLoader;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CameraImageSliderAdapter extends PagerAdapter {

    /**
     * Used as a Context and also cast to Activity and CameraGalleryImageSliderActivity, so the
     * adapter must be created with that activity.
     */
    private Context context;
    private ImageLoader imageLoader;

    /**
     * Shared with the caller and changed in place: a successful delete removes its entry here,
     * which shifts the positions of all later items.
     */
    public ArrayList<Inbox> galleryItemList = null;

    /**
     * Bitmaps keyed by inbox id, taken from the image loader so cache hits can be shown without
     * another load.
     */
    private BitmapLruCache mCacheMemory;
    /**
     * Default pattern, replaced in the constructor when a domain config is available.
     */
    private String CAMERA_SNAPSHOT_DATE_FORMAT = "EEE, MMM dd yyyy hh:mm a zzz";
    private ProgressDialog progressDialog;

    /**
     * Non-null only while a video download is running; performPlayAction does nothing while it is
     * set, and playVideo or a failed download set it back to null.
     */
    private DownloadVideoAsyncTask videoTask;

    public CameraImageSliderAdapter(Context context, ArrayList<Inbox> galleryItemList, ImageLoader imageLoader) {
        this.context = context;
        this.galleryItemList = galleryItemList;
        this.imageLoader = imageLoader;
        mCacheMemory = imageLoader.getBitmapCacheMemory();

        // With a config, the pattern becomes "EEE, " + the long mobile date format + a space + the
        // extra-long time format; without one, the default stays.
        ConfigProperties configProperties = DLAppData.instance().getDomainConfig();
        if (configProperties != null) {
            CAMERA_SNAPSHOT_DATE_FORMAT = "EEE, " + configProperties.getLongMobileDateFormat() + " " + configProperties.getTimeXLongFormat();
        }
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of a crash.
        return galleryItemList != null ? galleryItemList.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager rebuild every page after notifyDataSetChanged, so the position stored in
        // each delete button's tag matches the list again after a removal.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ImageView displayImage;
        View itemView;
        TextView playIcon;
        VideoView videoView;
        DefaultFontIconTypefaceLinearLayout deleteButton;
        View deleteView;
        DefaultFontIconTypefaceLinearLayout exitFullScreen;
        // The device type picks the layout and the item type picks image or video display.
        Inbox inb = galleryItemList.get(position);
        // Doorbell items use their own layout and also lock the host activity to portrait.
        if ("video-doorbell".equals(inb.getDeviceType())) {
            itemView = inflater.inflate(R.layout.camera_archive_image_slider_item_vdb, container, false);
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            itemView = inflater.inflate(R.layout.camera_archive_image_slider_item, container, false);
        }

        displayImage = (ImageView) itemView.findViewById(R.id.ivPhotoView);
        playIcon = (TextView) itemView.findViewById(R.id.ivVideoPlay);
        videoView = (VideoView) itemView.findViewById(R.id.playVideoView);
        deleteButton = (DefaultFontIconTypefaceLinearLayout) itemView.findViewById(R.id.ivDelete);
        deleteButton.setContentDescription(context.getString(R.string.delete) + context.getString(R.string.accessibility_Button));
        deleteView = itemView.findViewById(R.id.cameraArchivesFullScreenView);
        exitFullScreen = (DefaultFontIconTypefaceLinearLayout) itemView.findViewById(R.id.ivExitFullScreen);
        exitFullScreen.setContentDescription(context.getString(R.string.btn_exit) + context.getString(R.string.accessibility_Button));

        exitFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records 3 as the target for leaving full screen before finishing the slider
                // activity.
                DLAppData.instance().setJumpFromCameraFullScreenTo(3);
                ((CameraGalleryImageSliderActivity) context).finish();

            }
        });

        // Only master users see the delete button; its tag holds this page's position, which the
        // delete listener reads back.
        if (DLAppData.instance().getUserAuthentication().isMaster()) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(onDeleteClickListener);
            deleteButton.setTag(position);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        // Non-doorbell pages stretch the image and the video to fill the whole page, with the
        // video pinned to all four parent edges.
        if (!"video-doorbell".equals(inb.getDeviceType())) {
            ViewGroup.LayoutParams params = displayImage.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            displayImage.setLayoutParams(params);
            displayImage.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams vparams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            vparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            vparams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            vparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            vparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            vparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            vparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            videoView.setLayoutParams(vparams);
        }

        // JPEGs use a cache hit directly and otherwise let the loader fill the view; any other
        // type clears the image and shows the play icon.
        if ("image/jpeg".equals(inb.getItemType())) {
            if (mCacheMemory.get(galleryItemList.get(position).getInboxId()) != null) {
                displayImage.setImageBitmap(mCacheMemory.get(galleryItemList.get(position).getInboxId()));
            } else {
                imageLoader.loadBitmap(galleryItemList.get(position).getInboxId(), displayImage);
            }
            playIcon.setVisibility(View.GONE);
        } else {
            displayImage.setImageBitmap(null);
            playIcon.setVisibility(View.VISIBLE);
            playIcon.setOnClickListener(onVideoClickListener);
            // The inbox id tag is read back by performPlayAction as the video file name.
            playIcon.setTag(inb.getInboxId());
        }

        // The description follows what the page shows: the play-video text when the icon is
        // visible, otherwise the snapshot text.
        deleteView.setContentDescription(playIcon.getVisibility() == View.VISIBLE ? context.getString(R.string.accessibility_playRecordedVideo) : context.getString(R.string.camera_snapshot));

        container.addView(itemView);

        // Auto-play doorbell videos in portrait and camera videos in landscape, only on the page
        // shown: the pager also builds its neighbour pages off screen.
        if (playIcon.getVisibility() == View.VISIBLE && ((ViewPager) container).getCurrentItem() == position) {
            // Doorbell videos start only in portrait and camera videos only in landscape; other
            // device types never auto-play.
            if ((playIcon.getVisibility() == View.VISIBLE && "video-doorbell".equals(inb.getDeviceType())) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                performPlayAction(playIcon);
            } else if ((playIcon.getVisibility() == View.VISIBLE && "camera".equals(inb.getDeviceType())) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                performPlayAction(playIcon);
            }
        }
        return itemView;
    }

    /**
     * The view is the play icon: its tag gives the file name and its parent holds the video and
     * image views that playVideo switches. A file already on disk plays at once; otherwise the
     * video is downloaded first, after write permission is granted.
     */
    private void performPlayAction(View view) {
        String videoFileName = (String) view.getTag();
        String videoFilePath = Utilities.getInstance().getDownloadFileLocation("video/mp4", videoFileName);
        // Ignores the request while a download is still running, so repeated taps start neither a
        // second download nor playback.
        if (videoTask == null) {

            File videoFile = new File(videoFilePath);
            if (videoFile.exists()) {
                playVideo(videoFilePath, view.getParent());
            } else {
                // Without write permission the main activity asks for it and nothing else happens;
                // the user has to tap play again once it is granted.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(DigitalLifeMainActivity.mainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);

                } else {
                    // videoTask is assigned before execute so a tap during the download finds it
                    // set.
                    videoTask = new DownloadVideoAsyncTask(videoFilePath, view);
                    videoTask.execute(videoFileName);
                }
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the inflated item views themselves, the same objects returned from
        // instantiateItem.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes the item layouts have a LinearLayout root.
        container.removeView((LinearLayout) object);
    }

    private View.OnClickListener onDeleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {


            // The tag was set to the page position in instantiateItem; the rebuild forced by
            // getItemPosition keeps it current.
            int position = (int) v.getTag();
            showDeleteConfirmationAlert(position);

        }

    };

    private View.OnClickListener onVideoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            performPlayAction(v);
        }

    };

    /**
     * Builds the confirmation dialog from a custom layout; only the Yes button starts the delete,
     * and Cancel simply dismisses.
     */
    private void showDeleteConfirmationAlert(int position) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View alertDialogView = layoutInflater.inflate(R.layout.dialog_delete_warning, null);

        final TextView title = (TextView) alertDialogView.findViewById(R.id.tvTitle);

        title.setText(Utilities.getInstance().updateTextCase(context.getResources().getString(R.string.camera_archive_delete_confirmation_title)));

        final TextView info = (TextView) alertDialogView.findViewById(R.id.tvInfo);

        info.setText(Utilities.getInstance().updateTextCase(context.getResources().getString(R.string.camera_archive_delete_confirmation_message)));

        final TextView cancel = (TextView) alertDialogView.findViewById(R.id.btnCancel);

        cancel.setText(Utilities.getInstance().updateTextCase(context.getResources().getString(R.string.cancelSmall)));

        TextView deleteButton = (TextView) alertDialogView.findViewById(R.id.btnDelete);

        deleteButton.setText(Utilities.getInstance().updateTextCase(context.getResources().getString(R.string.yes)));

        final android.app.AlertDialog alertDialog = builder.create();
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                alertDialog.dismiss();

            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Runs on the thread pool executor, so it is not queued behind other AsyncTasks on
                // the serial executor.
                DeleteArchiveDataAsyncTask task = new DeleteArchiveDataAsyncTask(position);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                alertDialog.dismiss();

            }
        });

        alertDialog.setView(alertDialogView, 0, 0, 0, 0);
        alertDialog.show();
        // In accessibility mode, half a second after showing the dialog the title gets focusable
        // and receives accessibility focus, and its description is replaced.
        if (Utilities.isInAccessibilityMode(context)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TextView getLabel = (TextView) alertDialogView.findViewById(R.id.tvTitle);
                    if (getLabel != null) {
                        getLabel.setFocusable(true);
                        getLabel.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
                        getLabel.setContentDescription(context.getString(R.string.activity_label_blank_for_cato));
                    }

                }
            }, 500);
        }

    }

    /**
     * Deletes the archive entry at a position in the shared list on the server, then drops it
     * locally when the server reports status "0".
     */
    protected class DeleteArchiveDataAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Captured when the Yes button is tapped and used both for the request and for the local
         * removal.
         */
        int position;

        public DeleteArchiveDataAsyncTask(int position) {

            this.position = position;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // The dialog field is shared with the download task; a new one is created and shown
            // only when none is held.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                SpannableString spanString = new SpannableString(DigitalLifeApplication.getAppContext().getString(R.string.please_wait));
                spanString.setSpan(new TypefaceSpan(DigitalLifeApplication.getAppContext(), context.getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                progressDialog.setMessage(spanString);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

        }

        @Override
        protected String doInBackground(String... params) {

            if (isCancelled())
                return null;

            ArrayList<Long> archiveDataIds = new ArrayList<Long>();
            try {
                // An id that does not parse is logged and leaves the list empty, and the delete
                // call is still made with that empty list.
                archiveDataIds.add(Long.parseLong(galleryItemList.get(position).getInboxId()));
            } catch (NumberFormatException e) {

                LLog.e("Number format Exception ", e);
            }

            BaseMessageString responseMsgString = null;
            try {
                // A RestServicesException is logged and leaves the response null, which ends as a
                // null result.
                responseMsgString = DLAppData.instance().getRestManager().getInboxService().deleteInboxes(DLAppData.instance().getGatewayId(), archiveDataIds);
            } catch (RestServicesException e) {
                LLog.e("Exception deleting archive data ", e);
            }
            String statusString = null;
            if (responseMsgString != null) {

                // "0" is success; any other status is passed through so onPostExecute shows the
                // error toast.
                if ("0".equals(responseMsgString.status)) {
                    return "0";

                } else {
                    statusString = responseMsgString.status;
                }
            }

            return statusString;
        }

        @Override
        protected void onPostExecute(String responseString) {

            if (isCancelled())
                return;

            // On success the entry leaves the shared list and notifyDataSetChanged rebuilds the
            // pages; any other result, including null, only shows a toast.
            if ("0".equals(responseString)) {
                galleryItemList.remove(position);
                notifyDataSetChanged();

            } else {
                Toast.makeText(context, R.string.camera_photo_archive_delete_error_message, Toast.LENGTH_SHORT).show();
            }
            // Releasing the field lets the next task create a fresh dialog.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

        }

    }

    /**
     * Downloads the video for an inbox id to videoFilePath, then plays it in the page that holds
     * the tapped view.
     */
    protected class DownloadVideoAsyncTask extends AsyncTask<String, Void, String> {

        private String videoFilePath;
        /**
         * Held weakly so a page removed from the pager while the download runs is not kept alive;
         * a cleared reference skips playback.
         */
        private WeakReference<View> videoViewReference;

        public DownloadVideoAsyncTask(String videoFilePath, View view) {
            this.videoFilePath = videoFilePath;
            videoViewReference = new WeakReference<View>(view);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                SpannableString spanString = new SpannableString(DigitalLifeApplication.getAppContext().getString(R.string.please_wait));
                spanString.setSpan(new TypefaceSpan(DigitalLifeApplication.getAppContext(), context.getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                progressDialog.setMessage(spanString);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            if (isCancelled())
                return null;


            // Stays -1 if the call throws, so the result string becomes "-1" and counts as a
            // failure.
            int response = -1;
            try {
                response = DLAppData.instance().getRestManager().getInboxService().getArchiveVideoFile(DLAppData.instance().getGatewayId(), params[0], videoFilePath);
            } catch (RestServicesException e) {
                LLog.e("Exception downloading Video ", e);

            }

            return response + "";
        }

        @Override
        protected void onPostExecute(String responseString) {

            if (isCancelled())
                return;

            // On "0" the file is played through the view's parent, and playVideo then clears
            // videoTask; if the view is gone, videoTask is cleared here.
            if ("0".equals(responseString)) {
                if (videoViewReference != null) {
                    View imageView = videoViewReference.get();
                    if (imageView != null) {
                        playVideo(videoFilePath, imageView.getParent());
                    } else {
                        videoTask = null;
                    }
                }
            } else {
                // A failed download clears the gate so the user can tap play again, and shows a
                // long error toast.
                videoTask = null;
                Toast.makeText(context, context.getResources().getString(R.string.archiveMediaDownloadError), Toast.LENGTH_LONG).show();

            }
            if (progressDialog != null && progressDialog.isShowing()) {
                // Dismiss can throw if the host window is already gone; the exception is swallowed
                // so the field is still reset.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    //Do Nothing
                }
                progressDialog = null;
            }

        }

    }

    /**
     * Needs read permission; without it the main activity asks for it and nothing plays. The
     * parent must be a RelativeLayout holding the video, image and play-icon views, otherwise the
     * method returns without playing.
     */
    public void playVideo(String filePath, ViewParent relativeLayout) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(DigitalLifeMainActivity.mainActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);

        } else {
            if (!(relativeLayout instanceof RelativeLayout)) {
                return;
            }
            RelativeLayout parentLayout = (RelativeLayout) relativeLayout;
            final VideoView videoView = (VideoView) parentLayout.findViewById(R.id.playVideoView);
            final ImageView ivPhotoView = (ImageView) parentLayout.findViewById(R.id.ivPhotoView);
            final TextView ivVideoPlay = (TextView) parentLayout.findViewById(R.id.ivVideoPlay);
            // While the video plays the still image and play icon are hidden; the completion
            // listener shows them again.
            videoView.setVisibility(View.VISIBLE);
            ivPhotoView.setVisibility(View.GONE);
            ivVideoPlay.setVisibility(View.GONE);

            videoView.setVideoPath(filePath);
            final MediaController media = new MediaController(context);
            videoView.setMediaController(media);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {

                    // Looks up the framework MediaController's time labels by their android id
                    // names; the instanceof checks skip the restyle when a label is not found.
                    View timeLabel = media.findViewById(context.getResources().getIdentifier("time", "id", "android"));

                    if (timeLabel instanceof TextView) {
                        TextView tv = (TextView) timeLabel;
                        tv.setTypeface(FontManager.getClearViewAttRegularTypeface());
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    }
                    timeLabel = media.findViewById(context.getResources().getIdentifier("time_current", "id", "android"));
                    if (timeLabel instanceof TextView) {
                        TextView tv = (TextView) timeLabel;
                        tv.setTypeface(FontManager.getClearViewAttRegularTypeface());
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    }
                    RelativeLayout.LayoutParams vparams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();

                    // Doorbell video is shown at a 9:16 aspect ratio
                    if (videoView.getTag() != null && DigitalLifeApplication.getAppContext().getString(R.string.video_door_bell).equals(videoView.getTag())) {
                        vparams.width = (int) (videoView.getHeight() * 0.5625F);
                        videoView.setLayoutParams(vparams);
                    }

                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    videoView.setVisibility(View.GONE);
                    ivPhotoView.setVisibility(View.VISIBLE);
                    ivVideoPlay.setVisibility(View.VISIBLE);
                }
            });
            // Playback starts right away; the prepared listener adjusts the controller and size
            // once the media is ready.
            videoView.requestFocus();
            videoView.start();
            // When playback ends the still image and play icon come back, and a
            // BaseFragmentActivity host gets toForeSeeOrNotToForesee called.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    videoView.setVisibility(View.GONE);
                    ivPhotoView.setVisibility(View.VISIBLE);
                    ivVideoPlay.setVisibility(View.VISIBLE);
                    if (context instanceof BaseFragmentActivity) {
                        ((BaseFragmentActivity) context).toForeSeeOrNotToForesee();
                    }
                }
            });

        }

        // Reached on every path, including the permission request and the early return, so a later
        // tap can retry.
        videoTask = null;
    }
}

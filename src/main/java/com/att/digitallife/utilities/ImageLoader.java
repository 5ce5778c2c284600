/*
 * Loads inbox snapshot and video thumbnails into ImageViews off the main thread. loadBitmap and
 * loadVideoBitmap put an AsyncDrawable placeholder on the view that weakly points to a
 * BitmapWorkerTask. The task fetches the item by key from the inbox service, Base64-decodes and
 * downsamples it, and stores it in the shared BitmapLruCache. It sets the bitmap on the view only
 * if the view still points to that task. cancelPotentialWork uses the same link to cancel a load
 * the view no longer needs, and one lazily created instance owns the cache until clearResources
 * drops both.
 */
package com.att.digitallife.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.ImageView;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Inbox.Inbox;
import com.att.app2.core.api.rest.message.InboxController.MessageInboxItem;
import com.att.app2.core.api.rest.message.InboxController.MessageInboxVideoController;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class ImageLoader {
    /**
     * Shared by every task, which write to it from worker threads.
     */
    private BitmapLruCache mCacheMemory;
    private static ImageLoader mInstance = null;

    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Held weakly so a pending load does not keep a discarded view alive.
         */
        private WeakReference<ImageView> imageViewReference;
        /**
         * Assigned only once doInBackground starts; cancelPotentialWork reads it to decide whether
         * a running task already serves the requested key.
         */
        private String key = null;
        /**
         * Non-null selects the video lookup and null selects the snapshot lookup; only nullness is
         * tested, never the value.
         */
        private  String itemType = null;

        public BitmapWorkerTask(ImageView imageView, String playItem) {
            imageViewReference = new WeakReference<ImageView>(imageView);
            itemType = playItem;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            if (params == null || params.length == 0) {
                return bitmap;
            }
            MessageInboxVideoController videoItem = null;
            MessageInboxItem snapshotItem = null;
            try{
                key = params[0];
                if (itemType!=null) {
                    videoItem = DLAppData.instance().getRestManager().getInboxService().getSelectedVideoInbox(DLAppData.instance().getGatewayId(), key);
                } else {
                    snapshotItem = DLAppData.instance().getRestManager().getInboxService().getSelectedInbox(DLAppData.instance().getGatewayId(), key);
                }
            } catch (RestServicesException e) {
                // A failed request leaves both items null, so the task returns null and the
                // placeholder stays on the view.
                e.printStackTrace();
            }

            if (snapshotItem!=null) {

                // Only status "0" is decoded; any other status yields null.
                if ("0".equals(snapshotItem.status)) {
                    Inbox inbox = snapshotItem.getContent();
                    if (inbox==null || inbox.getData() == null) {
                        return bitmap;
                    }

                    try{
                        // Downsampled towards 320 by 180; calculateInSampleSize picks the exact
                        // factor.
                        bitmap = decodeSampledBitmapFromResource(Base64.decode(inbox.getData(),Base64.DEFAULT), 320, 180);
                        mCacheMemory.putBitmap(key, bitmap);
                    } catch(Exception exception) {
                        //
                    }

                }
            } else if (videoItem!=null) {
                if ("0".equals(videoItem.status)) {
                    List<Inbox> videoInbox = videoItem.getContent();
                    try{
                        byte[] data = new byte[0];
                        if (videoInbox != null) {
                            // Each item with data overwrites the previous result, so the last one
                            // wins; when none has data, the empty array is passed on.
                            for (int i=0, length=videoInbox.size();i<length;i++) {
                                if (videoInbox.get(i).getData() != null) {
                                    data = Base64.decode(videoInbox.get(i).getData(), Base64.DEFAULT);
                                }
                            }
                        }
                        bitmap = ImageLoader.decodeSampledBitmapFromResource(data, 320, 180);
                        mCacheMemory.putBitmap(key, bitmap);
                    } catch(Exception exception) {
                        //
                    }
                }
            }

            return bitmap;
        }

        // Once complete, see if ImageView is still around and set bitmap.
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }

            if (bitmap == null) {
                return;
            }

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                BitmapWorkerTask bitmapWorkerTask =
                        getBitmapWorkerTask(imageView);
                // The view may have been reused for another key since this task started; comparing
                // it with the task its placeholder points to drops stale results.
                if (this == bitmapWorkerTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Placeholder drawn in a solid app colour while a load runs; it is the only link from an
     * ImageView back to its task, held weakly so a finished task can be collected.
     */
    static class AsyncDrawable extends ColorDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(BitmapWorkerTask bitmapWorkerTask) {
            super(DigitalLifeApplication.getAppContext().getResources().getColor(R.color.colorPrimary5));
            bitmapWorkerTaskReference =
                    new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }


    //================================================================================//
    //--------------------------------------------------------------------------------//
    // Supporting functions                                                           //
    //--------------------------------------------------------------------------------//
    //================================================================================//

    private ImageLoader(BitmapLruCache cacheMemory) {
        mCacheMemory = cacheMemory;
    }

    public static ImageLoader getInstance() {
        // Created on first use; later calls return the same instance until clearResources resets
        // it.
        if (mInstance == null) {
            BitmapLruCache cacheMemory = new BitmapLruCache();
            mInstance = new ImageLoader(cacheMemory);
        }
        return mInstance;
    }

    /**
     * Returns false when the view already has a running task for the same key, so the caller
     * starts nothing; otherwise it cancels any task for a different key and returns true. A task
     * that has not started yet has a null key and is always cancelled and replaced.
     */
    public static boolean cancelPotentialWork(String key, ImageView imageView) {

        BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.key;
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData == null || !bitmapData.equals(key)) {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    /**
     * Returns null when the view is null, its drawable is not a placeholder, or the task has
     * already been collected.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Decodes twice: first only the bounds, to choose a power-of-two sample size, then the pixels
     * at that reduced size. Running out of memory in the second pass yields null instead of an
     * error.
     */
    public static Bitmap decodeSampledBitmapFromResource(byte[] data,
                                                         int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        BitmapFactory.decodeByteArray(data, 0,
                data.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeByteArray(data, 0,
                    data.length, options);
        } catch (OutOfMemoryError e) {
            System.gc();
            return null;
        }
    }

    /**
     * Example: a 1920 by 1080 image with 320 by 180 requested halves to 960 by 540. The loop
     * raises the size to 2, then 4, and stops because 540 / 4 = 135 is not above 180, giving a 480
     * by 270 bitmap. An image within the requested size in both directions keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public BitmapLruCache getBitmapCacheMemory() {
        return mCacheMemory;
    }

    /**
     * Evicts every cached bitmap and drops the singleton, so the next getInstance builds a new
     * loader with a new cache; this instance keeps a null cache afterwards.
     */
    public void clearResources() {
        if (mCacheMemory != null) {
            mCacheMemory.evictAll();
            mCacheMemory = null;
        }
        mInstance = null;
    }

    public void loadBitmap(String key, ImageView imageView){
        // The placeholder must be on the view before the task runs so that later calls and
        // onPostExecute can find the task through it.
        if (cancelPotentialWork(key, imageView)) {
            BitmapWorkerTask task = new BitmapWorkerTask(imageView, null);
            final com.att.digitallife.utilities.ImageLoader.AsyncDrawable asyncDrawable =
                    new com.att.digitallife.utilities.ImageLoader.AsyncDrawable(task);
            imageView.setImageDrawable(asyncDrawable);
            try{
                // Runs on the shared thread pool so several thumbnails load in parallel; if the
                // pool rejects the task, the placeholder simply stays.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, key);
            } catch(RejectedExecutionException disregardException) {
            }
        }
    }

    /**
     * Same as loadBitmap, except that a non-null type makes the task fetch a video item.
     */
    public void loadVideoBitmap(String key, ImageView imageView, String type){
        if (cancelPotentialWork(key, imageView)) {
            BitmapWorkerTask task = new BitmapWorkerTask(imageView, type);
            final com.att.digitallife.utilities.ImageLoader.AsyncDrawable asyncDrawable =
                    new com.att.digitallife.utilities.ImageLoader.AsyncDrawable(task);
            imageView.setImageDrawable(asyncDrawable);
            try{
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, key);
            } catch(RejectedExecutionException disregardException) {
            }
        }
    }
}

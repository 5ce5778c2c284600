/*
 * Binds a list of Inbox entries (camera snapshots and videos) to grid cells, each showing the
 * device name, a formatted time, a lock marker, a video badge and a thumbnail. Thumbnails are
 * taken from the loader's bitmap cache by inbox id, or requested from the ImageLoader on a miss.
 * setDisplayListCheckBox switches multi-select mode, read on the next bind. In that mode each cell
 * shows a checkbox whose click writes the checked flag into the Inbox item and notifies the click
 * listener. Under accessibility mode, tapping the cell header toggles the checkbox and announces
 * its state. getCount and getView read the list given to the constructor.
 */
package com.att.digitallife.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.data.Inbox.Inbox;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.interfaces.ICameraGalleryItemClickListener;
import com.att.digitallife.utilities.BitmapLruCache;
import com.att.digitallife.utilities.ImageLoader;
import com.att.digitallife.utilities.Utilities;

import java.util.ArrayList;

public class CameraGalleryGridAdapter extends ArrayAdapter<Inbox> {

    private final Context context;
    /**
     * The same list object passed to the constructor and to the ArrayAdapter base; item checked
     * flags are written straight into its entries.
     */
    public ArrayList<Inbox> galleryItemList = null;
    private BitmapLruCache mCacheMemory;
    private ImageLoader imageLoader;
    /**
     * Used only when no domain config exists; otherwise the constructor rebuilds it from the
     * config's formats.
     */
    private String CAMERA_SNAPSHOT_DATE_FORMAT = "EEE, MMM dd yyyy hh:mm a zzz"; // Default
    private ConfigProperties domainConfigData = null;
    /**
     * Read on every bind and inside the header click handler, so changing it takes effect for
     * cells bound afterwards.
     */
    private boolean displayListCheckBox = false;
    private ICameraGalleryItemClickListener cameraGalleryItemClickListener;

    /**
     * Constructor
     *
     * @param context, galleryItemList
     */
    public CameraGalleryGridAdapter(Context context, ArrayList<Inbox> galleryItemList,
                                    ImageLoader imageLoader, ICameraGalleryItemClickListener cameraGalleryItemClickListener) {
        // The layout resource is 0 because getView inflates its own layout and never uses the base
        // class's default view.
        super(context, 0, galleryItemList);
        this.context = context;
        this.galleryItemList = galleryItemList;
        this.imageLoader = imageLoader;
        // getView checks this cache before asking the loader to fetch a thumbnail.
        this.mCacheMemory = imageLoader.getBitmapCacheMemory();
        this.cameraGalleryItemClickListener = cameraGalleryItemClickListener;

        domainConfigData = DLAppData.instance().getDomainConfig();
        if (domainConfigData != null) {
            // If the config gives "MMM dd yyyy" and "hh:mm a zzz", the pattern becomes "EEE, MMM
            // dd yyyy hh:mm a zzz".
            CAMERA_SNAPSHOT_DATE_FORMAT = "EEE, " + domainConfigData.getLongMobileDateFormat() + " " + domainConfigData.getTimeXLongFormat();
        }
    }

    @Override
    public int getCount() {
        // The count comes from the held list, so it must match the positions getView reads with
        // galleryItemList.get.
        return galleryItemList.size();
    }

    @Override
    public Inbox getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items are inserted or removed.
        return position;
    }

    public boolean isDisplayListCheckBox() {
        return displayListCheckBox;
    }

    public void setDisplayListCheckBox(boolean displayListCheckBox) {
        this.displayListCheckBox = displayListCheckBox;
    }

    @Override
    public View getView(final int position, View gridItemView, ViewGroup parent) {
        final ViewHolderItem viewHolder;
        // A new cell is inflated only when no recycled view is passed in; its views are found once
        // and kept in the tag. A recycled cell still shows the last item's state, so every view
        // below is reset on each bind.
        if (gridItemView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            gridItemView = inflater.inflate(R.layout.camera_archive_grid_item, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.ivPhoto = (ImageView) gridItemView.findViewById(R.id.ivPhoto);
            viewHolder.ivVideoPlay = (TextView) gridItemView.findViewById(R.id.ivVideoPlay);
            viewHolder.tvSnapshotDateTime = (TextView) gridItemView.findViewById(R.id.tvSnapshotDateTime);
            viewHolder.tvLocked = gridItemView.findViewById(R.id.tvLocked);
            viewHolder.cbSelectPhotoItem = (CheckBox) gridItemView.findViewById(R.id.cbSelectPhotoItem);
            viewHolder.gridItemHeader = gridItemView.findViewById(R.id.gridItemHeader);
            viewHolder.cameraName = (TextView) gridItemView.findViewById(R.id.cameraName);
            gridItemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) gridItemView.getTag();
        }

        Inbox inboxItem = galleryItemList.get(position);
        viewHolder.cameraName.setText(inboxItem.getDeviceName());
        // Only the exact type "video/mp4" shows the play badge, and the header description is then
        // picked from that badge's visibility.
        viewHolder.ivVideoPlay.setVisibility("video/mp4".equals(inboxItem.getItemType()) ? View.VISIBLE : View.GONE);
        viewHolder.gridItemHeader.setContentDescription(viewHolder.ivVideoPlay.getVisibility() == View.VISIBLE ? context.getString(R.string.accessibility_playRecordedVideo) : context.getString(R.string.accessibility_viewSnapshotRecorded));
        // The epoch time is formatted in the gateway's time zone, not the phone's.
        viewHolder.tvSnapshotDateTime.setText(Utilities.getInstance().convertEpochToString(inboxItem.getTimestamp(), CAMERA_SNAPSHOT_DATE_FORMAT, DLAppData.instance().getCurrentGatewayTimeZone()));
        viewHolder.tvLocked.setVisibility(inboxItem.isLocked() ? View.VISIBLE : View.GONE);

        // for Multi select
        if (displayListCheckBox) {
            // The checkbox state comes from the Inbox item, not the recycled view, so selection
            // survives scrolling.
            viewHolder.cbSelectPhotoItem.setVisibility(View.VISIBLE);
            viewHolder.cbSelectPhotoItem.setChecked(inboxItem.isChecked());
            viewHolder.cbSelectPhotoItem.setOnClickListener(onCheckBoxOnClickListener);
            // The position tag lets the one shared click listener find which item was clicked.
            viewHolder.cbSelectPhotoItem.setTag(position);
            if (Utilities.isInAccessibilityMode(context)) {
                if (viewHolder.ivVideoPlay.getVisibility() == View.VISIBLE) {
                    viewHolder.gridItemHeader.setContentDescription(viewHolder.cbSelectPhotoItem.isChecked() ? context.getString(R.string.video) + " " + context.getString(R.string.accessibility_checked) : context.getString(R.string.video) + " " + context.getString(R.string.accessibility_notChecked));
                } else {
                    viewHolder.gridItemHeader.setContentDescription(viewHolder.cbSelectPhotoItem.isChecked() ? context.getString(R.string.camera_snapshot) + " " + context.getString(R.string.accessibility_checked) : context.getString(R.string.camera_snapshot) + " " + context.getString(R.string.accessibility_notChecked));
                }
                viewHolder.gridItemHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The mode is checked again at click time because it may have been turned
                        // off after this cell was bound.
                        if (displayListCheckBox) {
                            // Perform the click toggle, rather than just setChecked(true).
                            viewHolder.cbSelectPhotoItem.performClick();
                            // performClick has already toggled the checkbox and run the shared
                            // listener, so isChecked here is the new state used for both the
                            // announcement and the description.
                            if (viewHolder.ivVideoPlay.getVisibility() == View.VISIBLE) {
                                viewHolder.gridItemHeader.announceForAccessibility(viewHolder.cbSelectPhotoItem.isChecked() ? context.getString(R.string.video) + " " + context.getString(R.string.accessibility_checked) : context.getString(R.string.video) + " " + context.getString(R.string.accessibility_notChecked));
                                viewHolder.gridItemHeader.setContentDescription(viewHolder.cbSelectPhotoItem.isChecked() ? context.getString(R.string.video) + " " + context.getString(R.string.accessibility_checked) : context.getString(R.string.video) + " " + context.getString(R.string.accessibility_notChecked));

                            } else {
                                viewHolder.gridItemHeader.announceForAccessibility(viewHolder.cbSelectPhotoItem.isChecked() ? context.getString(R.string.camera_snapshot) + " " + context.getString(R.string.accessibility_checked) : context.getString(R.string.camera_snapshot) + " " + context.getString(R.string.accessibility_notChecked));
                                viewHolder.gridItemHeader.setContentDescription(viewHolder.cbSelectPhotoItem.isChecked() ? context.getString(R.string.camera_snapshot) + " " + context.getString(R.string.accessibility_checked) : context.getString(R.string.camera_snapshot) + " " + context.getString(R.string.accessibility_notChecked));
                            }
                        }
                    }
                });
            }
        } else {
            // Hiding the checkbox is the only reset in normal mode; the item's checked flag is
            // left as it is.
            viewHolder.cbSelectPhotoItem.setVisibility(View.GONE);
        }

        // Any device type other than "video-doorbell" has its photo stretched to fill the cell and
        // a video-style bitmap requested. The type check below still runs afterwards, while
        // doorbell cells keep their existing layout params.
        if (!"video-doorbell".equals(inboxItem.getDeviceType())) {
            ViewGroup.LayoutParams lParms = viewHolder.ivPhoto.getLayoutParams();
            lParms.width = FrameLayout.LayoutParams.MATCH_PARENT;
            lParms.height = FrameLayout.LayoutParams.MATCH_PARENT;
            viewHolder.ivPhoto.setLayoutParams(lParms);
            viewHolder.ivPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
            // A cache hit by inbox id sets the bitmap right away; a miss hands the id and target
            // view to the loader.
            if (mCacheMemory.get(galleryItemList.get(position).getInboxId()) != null) {
                viewHolder.ivPhoto.setImageBitmap(mCacheMemory.get(galleryItemList.get(position).getInboxId()));
            } else {
                imageLoader.loadVideoBitmap(galleryItemList.get(position).getInboxId(), viewHolder.ivPhoto, "video/mp4");
            }

        }
        // "image/jpeg" uses loadBitmap and "video/mp4" uses loadVideoBitmap. Any other type clears
        // the image, so a recycled cell does not keep the previous thumbnail.
        if ("image/jpeg".equals(inboxItem.getItemType())) {
            if (mCacheMemory.get(galleryItemList.get(position).getInboxId()) != null) {
                viewHolder.ivPhoto.setImageBitmap(mCacheMemory.get(galleryItemList.get(position).getInboxId()));
            } else {
                imageLoader.loadBitmap(galleryItemList.get(position).getInboxId(), viewHolder.ivPhoto);
            }

        } else if ("video/mp4".equals(inboxItem.getItemType())) {

            if (mCacheMemory.get(galleryItemList.get(position).getInboxId()) != null) {
                viewHolder.ivPhoto.setImageBitmap(mCacheMemory.get(galleryItemList.get(position).getInboxId()));
            } else {
                imageLoader.loadVideoBitmap(galleryItemList.get(position).getInboxId(), viewHolder.ivPhoto, "video/mp4");
            }

        } else {
            viewHolder.ivPhoto.setImageBitmap(null);
        }

        return gridItemView;
    }

    /**
     * One listener is shared by all cells; it reads the position from the tag and the checkbox
     * state after the toggle.
     */
    private View.OnClickListener onCheckBoxOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int itemPosition = (Integer) v.getTag();
            boolean isChecked = ((CheckBox) v).isChecked();
            galleryItemList.get(itemPosition).setChecked(isChecked);
            // The callback takes no arguments, so the receiver must read the selection from the
            // items' checked flags.
            cameraGalleryItemClickListener.onCameraGalleryItemClick();
        }
    };

    /**
     * ViewHolder initializing UI elements on camera gallery grid items.
     */
    private static class ViewHolderItem {
        /**
         * Views are looked up once at inflation and reused on every later bind of the same cell.
         */
        TextView ivVideoPlay;
        ImageView ivPhoto;
        TextView tvSnapshotDateTime;
        View tvLocked;
        CheckBox cbSelectPhotoItem;
        View gridItemHeader;
        TextView cameraName;
    }

}

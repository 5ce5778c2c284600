/*
 * Binds a list of camera inbox entries (snapshots and recorded videos) to list rows. Each row
 * shows the camera name, the date and time in the gateway's time zone, a lock marker, an optional
 * selection checkbox and a thumbnail. The constructor picks the date and time formats and takes
 * the bitmap cache from the image loader. getView reuses rows through a view holder stored as the
 * row tag. In selection mode, checkbox clicks write the checked state back into the item and then
 * notify the gallery click listener.
 */
package com.att.digitallife.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.data.Inbox.Inbox;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.interfaces.ICameraGalleryItemClickListener;
import com.att.digitallife.utilities.BitmapLruCache;
import com.att.digitallife.utilities.DefaultFontIconTypefaceLinearLayout;
import com.att.digitallife.utilities.ImageLoader;
import com.att.digitallife.utilities.Utilities;

import java.util.ArrayList;

public class CameraGalleryListAdapter extends ArrayAdapter<Inbox> {
	
    private final Context context;
    /**
     * Default patterns, kept only when no domain config is available; the constructor replaces
     * both otherwise.
     */
    private String CAMERA_SNAPSHOT_DATE_FORMAT = "EEEE, MMM dd yyyy";
    private String CAMERA_SNAPSHOT_TIMESTAMP_FORMAT = "hh:mm a zzz";
    private ConfigProperties domainConfigData = null;
    private ImageLoader imageLoader;
    private BitmapLruCache mCacheMemory;
    /**
     * The same list object is handed to the ArrayAdapter superclass, so getCount, getItem and
     * getView all read the same entries.
     */
    public ArrayList<Inbox> galleryItemList = null ;
    private boolean displayListCheckBox = false;
    private ICameraGalleryItemClickListener cameraGalleryItemClickListener;
    
    public CameraGalleryListAdapter(Context context, ArrayList<Inbox> galleryItemList, ImageLoader imageLoader, ICameraGalleryItemClickListener cameraGalleryItemClickListener) {
	super(context, 0, galleryItemList);
	this.context = context;
	this.galleryItemList = galleryItemList;
	this.imageLoader = imageLoader;
	// The cache is fetched once here; getView looks up each thumbnail in it by inbox id before
	// asking the loader to fetch it.
	this.mCacheMemory = imageLoader.getBitmapCacheMemory();
	this.cameraGalleryItemClickListener = cameraGalleryItemClickListener;
	
	domainConfigData = DLAppData.instance().getDomainConfig();
	
	if(domainConfigData != null){
		// The day-of-week prefix is always kept, so a configured long format of "MMM dd yyyy"
		// gives the same pattern as the default.
		CAMERA_SNAPSHOT_DATE_FORMAT ="EEEE, " + domainConfigData.getLongMobileDateFormat();
		CAMERA_SNAPSHOT_TIMESTAMP_FORMAT = domainConfigData.getTimeXLongFormat();
	}
	
    }

    @Override
    public int getCount() {
    	// Counted from the field rather than the superclass, so a null list would throw here.
    	return this.galleryItemList.size();
    }

    @Override
    public Inbox getItem(int position) {
    	return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
    	// The id is just the position, so it does not follow an item when the list is reordered or
    	// changed.
    	return position;
    }

	public boolean isDisplayListCheckBox() {
		return displayListCheckBox;
	}

	public void setDisplayListCheckBox(boolean displayListCheckBox) {
		this.displayListCheckBox = displayListCheckBox;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
    ViewHolderItem viewHolder;
    if (convertView == null) { // if it's not recycled, initialize some attributes
	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	convertView = inflater.inflate(R.layout.camera_archive_list_item, parent, false);
	viewHolder = new ViewHolderItem();
	viewHolder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
	viewHolder.ivVideoPlay = (TextView) convertView.findViewById(R.id.ivVideoPlay);
	viewHolder.tvSnapshotDate = (TextView) convertView.findViewById(R.id.tvSnapshotDate);
	viewHolder.tvLocked = (DefaultFontIconTypefaceLinearLayout) convertView.findViewById(R.id.tvLocked);
	viewHolder.tvSnapshotTime = (TextView) convertView.findViewById(R.id.tvSnapshotTime);
	viewHolder.cameraName = (TextView) convertView.findViewById(R.id.cameraName);
	viewHolder.cbSelectPhotoItem = (CheckBox) convertView.findViewById(R.id.cbSelectPhotoItem);
	viewHolder.cameraPhotoGalleryListItem = (LinearLayout) convertView.findViewById(R.id.camera_photo_gallery_list_item);
	// Storing the holder as the tag lets a recycled row skip the findViewById lookups in the else
	// branch.
	convertView.setTag(viewHolder);
    } else {
	viewHolder = (ViewHolderItem) convertView.getTag();
    }

    // Every field set below is written on each bind, because a recycled row still holds the values
    // of the item it showed before.
    Inbox galleryItem = galleryItemList.get(position);

    viewHolder.cameraName.setText(galleryItem.getDeviceName());
    
    viewHolder.ivVideoPlay.setVisibility("video/mp4".equals(galleryItem.getItemType()) ? View.VISIBLE : View.GONE);
    
    viewHolder.cameraPhotoGalleryListItem.setContentDescription(viewHolder.ivVideoPlay.getVisibility() == View.VISIBLE ? context.getString(R.string.accessibility_playRecordedVideo):context.getString(R.string.accessibility_viewSnapshotRecorded));

    viewHolder.tvSnapshotDate.setText(Utilities.getInstance().convertEpochToString(galleryItem.getTimestamp(),
			CAMERA_SNAPSHOT_DATE_FORMAT, DLAppData.instance().getCurrentGatewayTimeZone()));

    // Both the date and the time are rendered in the gateway's time zone.
    viewHolder.tvSnapshotTime.setText(Utilities.getInstance().convertEpochToString(galleryItem.getTimestamp()
			, CAMERA_SNAPSHOT_TIMESTAMP_FORMAT, DLAppData.instance().getCurrentGatewayTimeZone()));
	
    viewHolder.tvLocked.setVisibility(galleryItem.isLocked() ? View.VISIBLE : View.GONE);
    
    // The checkbox appears only while selection mode is on; changing the flag affects a row only
    // when getView next binds it.
    if (displayListCheckBox) {
	    viewHolder.cbSelectPhotoItem.setVisibility(View.VISIBLE);
	    // Restoring the checked state from the item keeps a recycled row from showing the previous
	    // item's checkbox state.
	    viewHolder.cbSelectPhotoItem.setChecked(galleryItem.isChecked());
	    viewHolder.cbSelectPhotoItem.setOnClickListener(onCheckBoxOnClickListener);
	    // The position is stored on each bind so the shared listener can find the item, since a
	    // recycled checkbox may have belonged to another position.
	    viewHolder.cbSelectPhotoItem.setTag(Integer.valueOf(position));
	    if (Utilities.isInAccessibilityMode(context)) {
		    if (viewHolder.ivVideoPlay.getVisibility() == View.VISIBLE) {
		    	viewHolder.cameraPhotoGalleryListItem.setContentDescription(viewHolder.cbSelectPhotoItem.isChecked() ? context.getString(R.string.video) + " " + context.getString(R.string.accessibility_checked) : context.getString(R.string.video) + " " + context.getString(R.string.accessibility_notChecked));
		    } else {
		    	viewHolder.cameraPhotoGalleryListItem.setContentDescription(viewHolder.cbSelectPhotoItem.isChecked() ? context.getString(R.string.camera_snapshot) + " " + context.getString(R.string.accessibility_checked) : context.getString(R.string.camera_snapshot) + " " + context.getString(R.string.accessibility_notChecked));
		    }
		    
		    // In accessibility mode a tap anywhere on the row toggles the checkbox through
		    // performClick. That runs onCheckBoxOnClickListener, which updates the item, and then
		    // the new state is announced and kept as the row description.
		    viewHolder.cameraPhotoGalleryListItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    
			    // The flag is read again at click time, because selection mode may have been
			    // switched off after this row was bound.
			    if (displayListCheckBox) {
				viewHolder.cbSelectPhotoItem.performClick();
				if (viewHolder.ivVideoPlay.getVisibility() == View.VISIBLE) {
				    viewHolder.cameraPhotoGalleryListItem.announceForAccessibility(viewHolder.cbSelectPhotoItem.isChecked() ? context.getString(R.string.video) + " " + context.getString(R.string.accessibility_checked) : context.getString(R.string.video) + " " + context.getString(R.string.accessibility_notChecked));
				    viewHolder.cameraPhotoGalleryListItem.setContentDescription(viewHolder.cbSelectPhotoItem.isChecked() ? context.getString(R.string.video) + " " + context.getString(R.string.accessibility_checked) : context.getString(R.string.video) + " " + context.getString(R.string.accessibility_notChecked));
				} else {
				    viewHolder.cameraPhotoGalleryListItem.announceForAccessibility(viewHolder.cbSelectPhotoItem.isChecked() ? context.getString(R.string.camera_snapshot) + " " + context.getString(R.string.accessibility_checked) : context.getString(R.string.camera_snapshot) + " " + context.getString(R.string.accessibility_notChecked));
				    viewHolder.cameraPhotoGalleryListItem.setContentDescription(viewHolder.cbSelectPhotoItem.isChecked() ? context.getString(R.string.camera_snapshot) + " " + context.getString(R.string.accessibility_checked) : context.getString(R.string.camera_snapshot) + " " + context.getString(R.string.accessibility_notChecked));
				}
			    }
			}
		    });
	    }
    } else {
    	viewHolder.cbSelectPhotoItem.setVisibility(View.GONE);
    }
    
    
    
    // For JPEG items the cached bitmap, keyed by inbox id, is shown at once; only on a cache miss
    // is the loader asked to fill the view.
    if("image/jpeg".equals(galleryItem.getItemType())){
    	if (mCacheMemory.get(galleryItemList.get(position).getInboxId()) != null) {
		    viewHolder.ivPhoto.setImageBitmap(mCacheMemory.get(galleryItemList.get(position).getInboxId()));
		} else {
		    imageLoader.loadBitmap(galleryItemList.get(position).getInboxId(), viewHolder.ivPhoto);
		}
    } else if("video/mp4".equals(galleryItem.getItemType())) {
        // Video thumbnails are center-cropped, and the loader is told the MIME type so it can
        // extract a frame instead of decoding an image.
        viewHolder.ivPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    if (mCacheMemory.get(galleryItemList.get(position).getInboxId()) != null) {
	    	viewHolder.ivPhoto.setImageBitmap(mCacheMemory.get(galleryItemList.get(position).getInboxId()));
		} else {
		    imageLoader.loadVideoBitmap(galleryItemList.get(position).getInboxId(), viewHolder.ivPhoto, "video/mp4");
		}
	} else {
	    // Any other type clears the image, so a recycled row does not keep the previous item's
	    // thumbnail.
	    viewHolder.ivPhoto.setImageBitmap(null);
	}
    return convertView;
    }

    /**
     * One listener is shared by all rows. It reads the position from the checkbox tag and copies
     * the checked state into the model item, so the state survives recycling, before telling the
     * gallery listener that the selection changed.
     */
    private View.OnClickListener onCheckBoxOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    int position = (Integer)v.getTag();
		    galleryItemList.get(position).setChecked(((CheckBox)v).isChecked());
		    cameraGalleryItemClickListener.onCameraGalleryItemClick();
		}
    };
    
    /**
     * Holds the row's child views after the first lookup, so rebinding a recycled row costs no
     * view searches.
     */
    private static class ViewHolderItem {
	ImageView	ivPhoto;
	TextView	ivVideoPlay;
	TextView	tvSnapshotDate;
	DefaultFontIconTypefaceLinearLayout	tvLocked;
	TextView	tvSnapshotTime;
	TextView  	cameraName;
	CheckBox  	cbSelectPhotoItem;
	LinearLayout cameraPhotoGalleryListItem;
    }
}

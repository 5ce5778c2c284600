/*
 * Adapts a list of camera devices into list rows showing each camera's name, location, latest
 * snapshot and status. The constructor records each device's starting index, and getItemId keeps
 * returning that index after the list is reordered. getView reads each device's attributes in
 * order: "status" picks the snapshot, privacy, offline or low-bandwidth display, and "location" or
 * "structure-name" fills the location text. Snapshots come from the injected map or from
 * DLAppData, and a missing one triggers a refresh or a background fetch. Each fetch callback calls
 * notifyDataSetChanged so the rows are rebuilt.
 */
package com.att.digitallife.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.att.app2.core.api.rest.data.Camera.SnapShot;
import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.asynctasks.GetDeviceSnapshotAsyncTask;
import com.att.digitallife.interfaces.ICameraSnapshotResultListener;
import com.att.digitallife.utilities.DeviceLocation;
import com.att.digitallife.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

public class CameraListAdapter extends BaseAdapter{

	private final Context context;

    /**
     * Shares the caller's list object, and getCameraList hands the same object back, so changing
     * its order changes what the adapter shows.
     */
    private ArrayList<Device>   cameraList  = new ArrayList<Device>();
    private final int  INVALID_ID =-1;
    /**
     * Default pattern for snapshot times; the constructor replaces it when a domain config is
     * present.
     */
    private String CAMERA_SNAPSHOT_TIMESTAMP_FORMAT = "hh:mm a - MMM. dd, yyyy";
    /**
     * Snapshots keyed by device GUID; may be null, in which case getView asks DLAppData to refresh
     * each camera's snapshot instead.
     */
    private HashMap<String, SnapShot> snapShotsMap = new  HashMap<String, SnapShot>();
    private View.OnClickListener onThumbnailClickListener = null;
    /**
     * Maps each device to its index at construction time, so row ids follow devices rather than
     * positions.
     */
    private HashMap<Device,Integer> deviceSideArray = new HashMap<>();
    private static final String STREAMING_ATTRIBUTE = "is_streaming";
    private ToggleButton reorder;

    /**
     * Replaces the snapshot map used by later getView calls; it does not itself redraw the list.
     */
    public void setSnapShotHashMap(HashMap<String, SnapShot> snapHashMap)
    {
    	this.snapShotsMap = snapHashMap;
    }

    /**
     * The toggle's checked state, read in getView, switches rows between reorder and normal
     * display.
     */
    public void setReorderButton(ToggleButton reorder){
        this.reorder = reorder;
    }

    public ArrayList<Device> getCameraList(){
        return this.cameraList;
    }
    
    /**
     * Builds the id map from the initial order; for cameras [A, B, C] it stores A→0, B→1, C→2.
     */
    public CameraListAdapter(Context context, ArrayList<Device>cameras, HashMap<String, SnapShot> snapShotsMap,View.OnClickListener onThumbnailClickListener) {
        this.context = context;
        cameraList = cameras;
        this.snapShotsMap = snapShotsMap;
        for(int i=0; i< cameras.size(); i++){
            deviceSideArray.put(cameras.get(i),i);
        }
        this.onThumbnailClickListener = onThumbnailClickListener;
        // With a domain config, the pattern becomes the short time format, " - ", then the long
        // mobile date format; for example "h:mm a" and "MMM dd" give "h:mm a - MMM dd".
        ConfigProperties domainConfig = DLAppData.instance().getDomainConfig();
        if(domainConfig!=null){
        	CAMERA_SNAPSHOT_TIMESTAMP_FORMAT = domainConfig.getTimeShortFormat()+" - "+domainConfig.getLongMobileDateFormat(); 
        }
    }

    @Override
    public int getCount() {
        return this.cameraList!=null?this.cameraList.size():0;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the Device; callers wanting the device use
        // getCameraList().
        return i;
    }

    @Override
    public long getItemId(int i) {
        // Positions outside the map or the list give INVALID_ID (-1) instead of throwing.
        if (i<0 || i>=deviceSideArray.size() || i >= this.cameraList.size())
            return INVALID_ID;

        Device dev = null;
        try{
            dev = this.cameraList.get(i);
        } catch (IndexOutOfBoundsException e) {
            return INVALID_ID;
        }
        // Returns the device's construction-time index, so after moving C to the front of [A, B,
        // C], getItemId(0) returns 2.
        return deviceSideArray.get(dev);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderItem viewHolder;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Device curCamera = this.cameraList.get(position);
        // Each call inflates a fresh row and builds a new holder, so no state carries over from a
        // previous row's views.
        convertView = inflater.inflate(R.layout.camera_list_item, parent, false);
        viewHolder = new ViewHolderItem();
        viewHolder.cameraName = (TextView) convertView.findViewById(R.id.cameraName);
        viewHolder.snapShot = (ImageView) convertView.findViewById(R.id.latestSnapshot);
        viewHolder.cameraLocation = (TextView) convertView.findViewById(R.id.cameraLocation);
        viewHolder.snapshotTime = (TextView) convertView.findViewById(R.id.snapshotTime);
        viewHolder.cameraStatus = (TextView) convertView.findViewById(R.id.cameraStatus);
        viewHolder.ivOfflineAlert = (TextView) convertView.findViewById(R.id.ivOfflineAlert);
        viewHolder.tvCameraIconStatus = (TextView) convertView.findViewById(R.id.tvCameraIconStatus);
        viewHolder.vDivider = convertView.findViewById(R.id.separatorView);
        viewHolder.hamburger = (TextView) convertView.findViewById(R.id.hamburgerIcon);
        viewHolder.ivRightCaret = (TextView) convertView.findViewById(R.id.ivRightCaret);
        viewHolder.tvIcon = (TextView) convertView.findViewById(R.id.tvIcon);

        // Cameras other than video doorbells stretch the thumbnail to fill its frame with FIT_XY
        // scaling.
        if (!"video-doorbell".equals(curCamera.getDeviceType())) {
            ViewGroup.LayoutParams params = viewHolder.snapShot.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            viewHolder.snapShot.setLayoutParams(params);
            viewHolder.snapShot.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        convertView.setTag(viewHolder);

        // Attributes are handled in the order the device lists them, so a later attribute that
        // sets the same view overrides an earlier one.
        for (Attribute attribute: curCamera.getAttributes())
        {
            if("name".equals(attribute.getLabel()))
            {


                viewHolder.cameraName.setText(Utilities.getInstance().updateTextCase(attribute.getValue()));

                // Appends the button phrase to the name so accessibility services announce the row
                // as a button.
                viewHolder.cameraName.setContentDescription(viewHolder.cameraName.getText() + context.getString(R.string.accessibility_Button));
            }
            if("status".equals(attribute.getLabel()))
            {
                // Privacy "on" takes precedence over the status value: the snapshot and time are
                // hidden and privacy text is shown.
                if("on".equals(curCamera.getAttributeValue("privacy")))
                {
                    viewHolder.cameraStatus.setVisibility(View.VISIBLE);
                    viewHolder.cameraStatus.setText(Utilities.getInstance().updateTextCase(DigitalLifeApplication.getAppContext().getResources().getString(R.string.inCameraPrivacy)));
                    viewHolder.snapshotTime.setVisibility(View.GONE);
                    viewHolder.ivOfflineAlert.setVisibility(View.GONE);
                    viewHolder.tvCameraIconStatus.setVisibility(View.VISIBLE);
                    viewHolder.tvCameraIconStatus.setText(Utilities.getInstance().updateTextCase(DigitalLifeApplication.getAppContext().getResources().getString(R.string.cameraPrivacy)));
                    viewHolder.snapShot.setVisibility(View.GONE);
                }
                else
                {

                    // Status "0" or "1" both lead to the snapshot display; "2" leads to the
                    // offline display; other values leave the row's default layout.
                    if("0".equals(attribute.getValue())
                            || "1".equals(attribute.getValue()))
                    {
                        // Cameras of type "nestcam" use DLAppData's snapshot store and streaming
                        // state instead of the injected map.
                        if(!"nestcam".equals(curCamera.getDeviceType()))
                        {
                            if(snapShotsMap ==null)
                                DLAppData.instance().updateDeviceSnapshotMap(curCamera.getDeviceGuid());
                            else
                            {
                                // Looks up the snapshot by this row's device GUID.
                                SnapShot snapShot = snapShotsMap.get(cameraList.get(position).getDeviceGuid());

                                if(snapShot!=null)
                                {
                                    // The stored image is Base64 text; it is decoded to bytes
                                    // before building a bitmap.
                                    byte[] imageBytes = Base64.decode(snapShot.getEncodedImage(),Base64.DEFAULT);
                                    Bitmap bitmap = null;
                                    try
                                    {
                                        bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                                    }
                                    catch(OutOfMemoryError err)
                                    {
                                        // On an out-of-memory failure, garbage collection is
                                        // requested and the decode is tried once more below.
                                        System.gc();
                                    }

                                    // Retry once after freeing memory
                                    if(bitmap==null)
                                    {
                                        try
                                        {
                                            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                                        }
                                        catch(OutOfMemoryError err1)
                                        {

                                        }
                                    }

                                    if(bitmap!=null)
                                    {
                                        viewHolder.snapShot.setImageBitmap(bitmap);
                                    }
                                    else
                                    {
                                        // If both decode attempts fail, a new snapshot is
                                        // requested, but the timestamp below is still shown.
                                        DLAppData.instance().updateDeviceSnapshotMap(curCamera.getDeviceGuid());
                                    }


                                    viewHolder.snapshotTime.setVisibility(View.VISIBLE);
                                    // Formats the snapshot's epoch time with the configured
                                    // pattern in the gateway's time zone, not the phone's.
                                    viewHolder.snapshotTime.setText(Utilities.getInstance().convertEpochToString(snapShot.getTimestamp(),
                                            CAMERA_SNAPSHOT_TIMESTAMP_FORMAT, DLAppData.instance().getCurrentGatewayTimeZone()));
                                }
                                else
                                {
                                    DLAppData.instance().updateDeviceSnapshotMap(curCamera.getDeviceGuid());
                                }
                            }
                        }
                        else
                        {
                            // Only an "is_streaming" value of "0" shows a snapshot; any other
                            // value shows the privacy icon text instead.
                            if("0".equals(curCamera.getAttributeValue(STREAMING_ATTRIBUTE)))
                            {
                                if(DLAppData.instance().getSnapshot(curCamera.getDeviceGuid())!=null)
                                {
                                    Bitmap bitmap = null;
                                    bitmap = Utilities.getInstance().convertEncodedStringToBitmap(DLAppData.instance().getSnapshot(curCamera.getDeviceGuid()).getEncodedImage());
                                    // A bitmap with zero bytes is treated like a failed conversion
                                    // and is not shown.
                                    if(null != bitmap && bitmap.getByteCount() != 0){
                                        viewHolder.snapShot.setImageBitmap(bitmap);
                                    }
                                }
                                else
                                {
                                    // With no cached snapshot, one is fetched from the device's
                                    // "snapshot_url" on the shared thread pool, so several rows
                                    // can fetch at once.
                                    new GetDeviceSnapshotAsyncTask(
                                            curCamera.getDeviceGuid(),
                                            curCamera.getAttributeValue("snapshot_url"),
                                            new ICameraSnapshotResultListener() {
                                                @Override
                                                public void onCameraSnapshotAvailable(SnapShot snapShot) {
                                                    // The callback ignores the snapshot it receives; it
                                                    // only redraws the list, and each redraw repeats the
                                                    // cached-snapshot lookup above.
                                                    notifyDataSetChanged();
                                                }
                                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }

                                viewHolder.snapShot.setVisibility(View.VISIBLE);
                                viewHolder.tvCameraIconStatus.setVisibility(View.GONE);
                                viewHolder.tvIcon.setVisibility(View.VISIBLE);

                            }
                            else
                            {
                                viewHolder.tvCameraIconStatus.setVisibility(View.VISIBLE);
                                viewHolder.tvCameraIconStatus.setText(context.getResources().getString(R.string.cameraPrivacy));
                                viewHolder.tvIcon.setVisibility(View.GONE);
                                viewHolder.snapShot.setVisibility(View.GONE);
                            }
                        }
                        // After the snapshot steps, non-nest cameras in low-bandwidth mode hide
                        // the thumbnail and show the low-bandwidth text.
                        if(!"nestcam".equals(curCamera.getDeviceType())){
                            if(!Utilities.getInstance().isDeviceLowBandwidth())
                            {
                                // The position tag lets the shared click listener tell which row's
                                // thumbnail was tapped; the listener is attached only when
                                // bandwidth is not low.
                                viewHolder.snapShot.setOnClickListener(onThumbnailClickListener);
                                viewHolder.snapShot.setTag(position);
                                viewHolder.snapShot.setVisibility(View.VISIBLE);
                                viewHolder.cameraStatus.setVisibility(View.GONE);
                                viewHolder.ivOfflineAlert.setVisibility(View.GONE);
                                viewHolder.tvCameraIconStatus.setVisibility(View.GONE);
                            }
                            else
                            {
                                viewHolder.snapShot.setTag(position);
                                viewHolder.snapShot.setVisibility(View.GONE);
                                viewHolder.cameraStatus.setVisibility(View.GONE);
                                viewHolder.ivOfflineAlert.setVisibility(View.GONE);
                                viewHolder.tvCameraIconStatus.setVisibility(View.VISIBLE);
                                viewHolder.tvCameraIconStatus.setText(Utilities.getInstance().updateTextCase(DigitalLifeApplication.getAppContext().getResources().getString(R.string.cameraLowBandWidth)));
                            }
                        }

                    }
                    else if("2".equals(attribute.getValue()))
                    {
                        viewHolder.cameraStatus.setVisibility(View.VISIBLE);
                        viewHolder.cameraStatus.setText(Utilities.getInstance().updateTextCase(DigitalLifeApplication.getAppContext().getResources().getString(R.string.offlineTxt)));
                        viewHolder.snapshotTime.setVisibility(View.GONE);
                        viewHolder.ivOfflineAlert.setVisibility(View.VISIBLE);
                        viewHolder.tvCameraIconStatus.setVisibility(View.VISIBLE);
                        viewHolder.tvCameraIconStatus.setText(Utilities.getInstance().updateTextCase(DigitalLifeApplication.getAppContext().getResources().getString(R.string.cameraOffline)));
                        viewHolder.snapShot.setVisibility(View.GONE);
                    }
                }
            }
            // The location shows as "room, floor". When a room or floor is missing, fixed room and
            // floor keys from the REST manager's locations are used.
            if("location".equals(attribute.getLabel())){

                String locationId = attribute.getValue();
                DeviceLocation deviceLocation = DLAppData.instance().getDeviceLocation(locationId);
                if(deviceLocation!=null && deviceLocation.getRoom() != null && deviceLocation.getFloor() != null){
                    try{


                        viewHolder.cameraLocation.setText(Utilities.getInstance().updateTextCase(deviceLocation.getRoom().getLabel()+", "+deviceLocation.getFloor().getLabel()));
                        viewHolder.cameraLocation.setVisibility(View.VISIBLE);
                    }catch(Exception ex){
                        // Fall back to the default room and floor labels
                        viewHolder.cameraLocation.setText(Utilities.getInstance().updateTextCase(DLAppData.instance().getRestManager().getLocations().getRooms().get("100").getLabel()+", "+DLAppData.instance().getRestManager().getLocations().getFloors().get("0100").getLabel()));
                        viewHolder.cameraLocation.setVisibility(View.VISIBLE);
                    }
                }else{
                    // When no locations are loaded, the location text is left as inflated.
                    if(DLAppData.instance().getRestManager().getLocations() !=null){
                        viewHolder.cameraLocation.setText(Utilities.getInstance().updateTextCase(DLAppData.instance().getRestManager().getLocations().getRooms().get("100").getLabel()+", "+DLAppData.instance().getRestManager().getLocations().getFloors().get("0100").getLabel()));
                        viewHolder.cameraLocation.setVisibility(View.VISIBLE);
                    }
                }
            }
            else if ("structure-name".equals(attribute.getLabel())){
                // Replaces the location text with the structure name, but leaves its visibility
                // unchanged.
                viewHolder.cameraLocation.setText(attribute.getValue());
            }

        }

        // In reorder mode the drag handle replaces the caret, and the thumbnail is hidden from
        // accessibility services.
        if (reorder!=null&&reorder.isChecked()) {
            viewHolder.hamburger.setVisibility(View.VISIBLE);
            viewHolder.ivRightCaret.setVisibility(View.GONE);
            viewHolder.snapShot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            viewHolder.hamburger.setVisibility(View.GONE);
            viewHolder.ivRightCaret.setVisibility(View.VISIBLE);
            viewHolder.snapShot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }

        // Every row's divider uses colorPrimary5 except the last row's, which is white.
        viewHolder.vDivider.setBackgroundColor((position != cameraList.size() - 1) ? DigitalLifeApplication.getAppContext().getResources().getColor(
                R.color.colorPrimary5) : DigitalLifeApplication.getAppContext().getResources().getColor(R.color.color_white));

        return convertView;
    }

    /**
     * Holds the row's views after lookup; it is stored as the row's tag.
     */
    static class ViewHolderItem {
        TextView cameraName;
        ImageView snapShot;
        TextView cameraLocation;
        TextView snapshotTime;
        TextView cameraStatus;
        TextView ivOfflineAlert;
        TextView tvCameraIconStatus;
        View vDivider;

        TextView hamburger;
        TextView ivRightCaret;

        TextView tvIcon;
    }

}

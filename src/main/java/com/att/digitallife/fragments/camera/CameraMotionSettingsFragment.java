/*
 * Shows a camera's live feed and lets the user edit its motion-detection zones, each drawn as an
 * overlay view stacked in the feed container above child 0, which is never treated as a zone. In
 * onStart a one-shot layout listener measures the container and parses the device's
 * "motion-detection-areas" attribute, scaling each zone from a 640x360 camera space into container
 * pixels. Saving does the reverse scaling, rebuilds the same pipe-and-comma string and sends it in
 * a device change request. A zone's index is its child position in the container, so
 * updateZoneIndices must run after every add or remove. The seek bar edits the sensitivity of
 * whichever zone was last clicked.
 */
package com.att.digitallife.fragments.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.interfaces.IMotionZoneActionListener;
import com.att.digitallife.interfaces.ISettingsListener;
import com.att.digitallife.rtspview.CustomDLSurfaceView;
import com.att.digitallife.utilities.Utilities;
import com.att.digitallife.views.CustomMotionOverlayView;

import java.util.ArrayList;
import java.util.List;

public class CameraMotionSettingsFragment extends BaseCameraLiveFeedFragment implements
        IMotionZoneActionListener {

    /**
     * Regex form of the pipe, needed because String.split takes a pattern and a bare pipe would
     * match the empty string; STRING_PIPE holds the literal used when writing the attribute.
     */
    private static final String STRING_DELIMITER_PIPE = "\\|";
    private static final String STRING_DELIMITER_COMMA = ",";
    private static final String STRING_PIPE = "|";

    /**
     * Field positions in the attribute string: element 0 of the pipe split is the zone count, and
     * each later element splits on commas into left, top, right, bottom and sensitivity, e.g.
     * "2|0,0,320,180,5|320,180,640,360,3".
     */
    private static final int PARSE_MOTION_DETECTION_RECT_NUMBER = 0;
    private static final int PARSE_MOTION_DETECTION_LEFT_POINT = 0;
    private static final int PARSE_MOTION_DETECTION_TOP_POINT = 1;
    private static final int PARSE_MOTION_DETECTION_RIGHT_POINT = 2;
    private static final int PARSE_MOTION_DETECTION_BOTTOM_POINT = 3;
    private static final int PARSE_MOTION_DETECTION_SENSITIVITY_VALUE = 4;

    /**
     * Coordinate space of the stored attribute; zones are scaled between this and the container
     * size, e.g. stored x 320 becomes 640 in a 1280 px wide container.
     */
    private static final int ORIGINAL_CAMERA_WIDTH = 640;
    private static final int ORIGINAL_CAMERA_HEIGHT = 360;
    /**
     * onClick compares the child count, which includes child 0, against this, so creation is
     * refused once four zones exist (five children).
     */
    private static final int MAX_NUMBER_OF_MOTION_RECTANGLE_VIEWS = 4;

    private ISettingsListener cameraSettingsListener;

    /**
     * Written both by parsing (from the header count) and by getMotionRectCoordinatesAttribute
     * (from the child count).
     */
    public int mMotionRectCount;
    /**
     * Container size in pixels, captured on the first global layout; it stays 0 until then, and
     * every coordinate conversion divides or multiplies by it.
     */
    private int mContainerWidth;
    private int mContainerHeight;
    private View sensitivityInfoPage;
    private SeekBar sensitivitySeekBar;
    /**
     * Child index of the zone the seek bar edits; -1 means no zone is selected. Set by
     * onMotionZonesClicked and cleared after a deletion.
     */
    private int mSelectedMotionRectIndex = -1;
    /**
     * Set by finishThisFragment so onDestroy releases the shared live-feed player; otherwise
     * release happens only on dual-pane layouts.
     */
    private boolean clearResourcesOnDestroy = false;
    private FrameLayout flCameraLiveFeedContainer;

    public static CameraMotionSettingsFragment newInstance(Bundle data) {
        CameraMotionSettingsFragment instance = new CameraMotionSettingsFragment();
        instance.setArguments(data);
        return instance;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // All these views are found through the activity rather than rootView, so they must exist
        // in the activity's view hierarchy by this point.
        getActivity().findViewById(R.id.btnNewArea).setOnClickListener(this);
        flCameraLiveFeedContainer = (FrameLayout) getActivity().findViewById(R.id.flCameraLiveFeedContainer);
        sensitivitySeekBar = (SeekBar) getActivity().findViewById(R.id.seekBarSensitivity);
        TextView sensitivityIcon = (TextView) getActivity().findViewById(R.id.sensitivityInfoIcon);
        TextView sensitivityExit = (TextView) getActivity().findViewById(R.id.tvExitSensitivityInfo);
        sensitivityExit.setOnClickListener(this);
        sensitivityInfoPage = getActivity().findViewById(R.id.sensitivityInfo);
        TextView help = (TextView) getActivity().findViewById(R.id.ivHelpIcon);
        Button saveButton = (Button) getActivity().findViewById(R.id.buttonSaveSetting);
        Button cancelButton = (Button) getActivity().findViewById(R.id.buttonCancelSetting);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        help.setOnClickListener(this);
        sensitivityIcon.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        tvTestMode = (TextView) rootView.findViewById(R.id.tvTestMode);

        Bundle args = getArguments();
        if (args != null) {
            String deviceId = args.getString("deviceId");
            if (deviceId != null) {
                // The inherited device is replaced only when the id is found; it also becomes the
                // app-wide current camera that playback and help use.
                device = DLAppData.instance().getDeviceDataController().getDevicesById().get(deviceId);
                if (device != null) {
                    DLAppData.instance().setCurrentLiveCameraSelectedDevice(device);
                }
            }
        }

        // Width and height are 0 before layout, so zones are loaded from the first layout pass and
        // the listener then removes itself. The child-count check skips parsing when zones already
        // exist, so a later onStart does not add them twice.
        flCameraLiveFeedContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mContainerWidth = flCameraLiveFeedContainer.getWidth();
                mContainerHeight = flCameraLiveFeedContainer.getHeight();
                if (flCameraLiveFeedContainer.getChildCount() <= 1) {
                    getMotionRectCoordinates(device.getAttributeValue("motion-detection-areas"));
                }
                flCameraLiveFeedContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        motionJpegLiveFeedView = (CustomDLSurfaceView) getActivity().findViewById(R.id.mJpegMotionSettingsLiveFeedView);
        motionJpegLiveFeedView.setDisplayMode(CustomDLSurfaceView.SIZE_BEST_FIT);
        if (DLAppData.instance().getCurrentLiveCameraSelectedDevice() != null) {
            if (!motionJpegLiveFeedView.isPlaying()) {
                // Plain start when the service is not connected or the charge timeout is null or
                // zero; in every other case the feed is restarted instead.
                if (!DLAppData.instance().getEServiceConnectedState() || DLAppData.instance().chargeTimeout == null || DLAppData.instance().chargeTimeout == 0) {
                    startPlayBack();
                } else {
                    restartPlayBack();
                }
            }
        }
        sensitivitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Index 0 is child 0 and -1 means nothing selected, so only a positive index names
                // a zone.
                if (mSelectedMotionRectIndex > 0) {
                    CustomMotionOverlayView motionZone = (CustomMotionOverlayView) flCameraLiveFeedContainer.getChildAt(mSelectedMotionRectIndex);
                    motionZone.setMotionRectSensitivityValue(progress);
                }
                // Keeps the minimum at 1: moving to 0 first writes 0 to the selected zone, then
                // setProgress(1) re-enters this listener and writes 1, so the zone ends at 1.
                if (sensitivitySeekBar.getProgress() == 0) {
                    sensitivitySeekBar.setProgress(1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onOpen() {
        //intentionally blank
    }

    /**
     * Encodes the current zones into the attribute and submits the change, then closes the
     * fragment at once without waiting for the request to finish.
     */
    private void saveData() {
        Attribute attr = new Attribute();
        attr.setLabel("motion-detection-areas");
        attr.setValue(getMotionRectCoordinatesAttribute());
        DeviceChangeRequest deviceChangeRequest = new DeviceChangeRequest(device, attr);
        DLAppData.instance().getDeviceDataController().requestChangeUsingPut(deviceChangeRequest,
                30);
        finishThisFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        /**
         * Release DLCameraLiveFeedPlayer Instance
         */
        if (clearResourcesOnDestroy || DigitalLifeApplication.getAppContext().getResources().getBoolean(R.bool.is_dual_pane)) {
            // Runs when the fragment was closed through finishThisFragment or the layout is dual
            // pane; in other cases the player instance is left open.
            DLAppData.instance().closeLiveFeedDLPlayerInstance();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.camera_motion_settings_layout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is only set when the parent fragment implements it; if it stays null,
        // finishThisFragment on dual pane notifies no one.
        if (getParentFragment() instanceof ISettingsListener) {
            cameraSettingsListener = (ISettingsListener) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        cameraSettingsListener = null;
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btnNewArea) {

            // The child count includes child 0, so it also equals the index the new zone takes;
            // with two zones there are three children and the new zone gets index 3 and title
            // suffix 3.
            int numZones = flCameraLiveFeedContainer.getChildCount();
            if (numZones > MAX_NUMBER_OF_MOTION_RECTANGLE_VIEWS) {
                Toast.makeText(getContext(), getString(R.string.cameraMaxMotionZonesWarning), Toast.LENGTH_LONG).show();
                return;
            }
            ArrayList<Rect> rects = new ArrayList<>();
            // Existing zones are disabled and their rectangles collected so the new zone is placed
            // where it overlaps none of them.
            for (int i = 1; i < numZones; i++) {
                View v = flCameraLiveFeedContainer.getChildAt(i);
                if (v instanceof CustomMotionOverlayView) {
                    CustomMotionOverlayView child = (CustomMotionOverlayView) v;
                    child.setEnabled(false);
                    Rect rect = child.getZoneRect();
                    rects.add(rect);
                }
            }

            // Null means no free 150 px square was found.
            Point roomForNewZone = getRoomForNewZone(rects);
            if (roomForNewZone != null) {
                CustomMotionOverlayView newZone = new CustomMotionOverlayView(getActivity(), numZones,
                        getResources().getString(R.string.default_motion_area_title) + numZones, roomForNewZone.x, roomForNewZone.y);
                newZone.setMotionZoneActionListener(this);
                flCameraLiveFeedContainer.addView(newZone);
                updateZoneIndices();
            } else {
                Toast.makeText(getContext(), getString(R.string.motionZonesNoRoom), Toast.LENGTH_LONG).show();
            }

        } else if (view.getId() == R.id.sensitivityInfoIcon) {
            sensitivityInfoPage.setVisibility(View.VISIBLE);

        } else if (view.getId() == R.id.ivHelpIcon) {
            onHelpClick();

        } else if (view.getId() == R.id.buttonSaveSetting) {
            saveData();

        } else if (view.getId() == R.id.buttonCancelSetting) {
            finishThisFragment();

        } else if (view.getId() == R.id.tvExitSensitivityInfo) {
            sensitivityInfoPage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void finishThisFragment() {
        // Set before closing so onDestroy also releases the player on phones.
        clearResourcesOnDestroy = true;
        // On phones the hosting activity finishes; on dual pane, or when no activity is attached,
        // the parent is told to cancel with settings type 5.
        if (getActivity() != null && !getResources().getBoolean(R.bool.is_dual_pane)) {
            // phone
            getActivity().finish();
        } else {
            // tablet side use interface
            if (null != cameraSettingsListener) {
                Bundle bundle = new Bundle();
                bundle.putInt("cameraSettingsType", 5);
                cameraSettingsListener.onSettingsItemClick(ISettingsListener.CANCEL, bundle);
            }
        }
    }


    /**
     * Asks for confirmation before deleting the zone at the given child index; cancelling leaves
     * the zone and selection unchanged.
     */
    private void showDeleteMotionZoneDialog(final int zoneIndex) {

        final android.app.AlertDialog.Builder builder =
                new android.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_delete_warning, null);

        TextView dialogTitle = (TextView) view.findViewById(R.id.tvTitle);
        dialogTitle.setText(getString(R.string.deleteMotionZone));
        TextView dialogInfo = (TextView) view.findViewById(R.id.tvInfo);
        dialogInfo.setText(getString(R.string.deleteMotionZoneDescription));

        TextView cancel = (TextView) view.findViewById(R.id.btnCancel);
        cancel.setText(R.string.cancelUpperCase);
        TextView delete = (TextView) view.findViewById(R.id.btnDelete);
        delete.setText(R.string.DELETE);

        final AlertDialog alertDialog = builder.create();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the zone removes itself the selection is cleared, since the index may now
                // point at another zone, and the remaining children are renumbered to their new
                // positions.
                CustomMotionOverlayView motionZone = (CustomMotionOverlayView) flCameraLiveFeedContainer.getChildAt(zoneIndex);
                motionZone.removeMotionZone();
                mSelectedMotionRectIndex = -1;
                updateZoneIndices();
                alertDialog.dismiss();
            }
        });
        // The custom layout is set with zero spacing on every side.
        alertDialog.setView(view, 0, 0, 0, 0);

        alertDialog.show();
        // Applied after show; from then on a touch outside the dialog does not dismiss it.
        alertDialog.setCanceledOnTouchOutside(false);

        Utilities.getInstance().focusAlertDialog((TextView) view.findViewById(R.id.tvTitle), getContext());
    }

    /**
     * Tests 150 px squares row by row from the top-left corner and returns the corner of the first
     * one that touches no existing zone, or null. Loops stop before the edge minus 150, so a
     * 600x300 container tests only the row at top 0 with left at 0, 150 and 300, and a container
     * smaller than 150 px in either direction always gives null.
     */
    private Point getRoomForNewZone(ArrayList<Rect> existingRects) {
        //try to scan square from top left corner, moving top to bottom and left to right, to find an open spot
        final int windowSize = 150;
        int maxHeight = flCameraLiveFeedContainer.getHeight() - windowSize;
        int maxWidth = flCameraLiveFeedContainer.getWidth() - windowSize;
        for (int top = 0; top < maxHeight; top += windowSize) {
            for (int left = 0; left < maxWidth; left += windowSize) {
                Rect possibleRect = new Rect(left, top, left + windowSize, top + windowSize);
                boolean inters = false;
                for (Rect rect : existingRects) {
                    // Rect.intersect shrinks possibleRect to the overlap when it returns true, but
                    // the flag is already set, so the outcome for this square still stands.
                    if (possibleRect.intersect(rect)) {
                        inters = true;
                    }
                }
                if (inters == false) {
                    // Only this class's own two-field Point is used, since android.graphics.Point
                    // is not imported.
                    Point outPoint = new Point();
                    outPoint.x = left;
                    outPoint.y = top;
                    return outPoint;
                }
            }
        }
        return null;
    }

    /**
     * Called to add new aka "Motion Rectangle"
     *
     * @param xLeftCoordinate
     * @param yTopCoordinate
     * @param xRightCoordinate
     * @param yBottomCoordinate
     * @param sensitivityValue
     * @param index
     */
    private void addMotionRect(float xLeftCoordinate, float yTopCoordinate, float xRightCoordinate,
                               float yBottomCoordinate, int sensitivityValue, float index) {
        // Builds a zone from already scaled container coordinates, titled with the default title
        // plus the element position.
        CustomMotionOverlayView customView = new CustomMotionOverlayView(getActivity(),
                getResources().getString(R.string.default_motion_area_title) + (int) index, xLeftCoordinate,
                yTopCoordinate, xRightCoordinate, yBottomCoordinate, sensitivityValue);
        // Zones loaded from the device start disabled.
        customView.setEnabled(false);
        customView.setMotionZoneActionListener(this);
        flCameraLiveFeedContainer.addView(customView);
        updateZoneIndices();
    }

    /**
     * Get Rect coordinates and corresponding sensitivity values for each rect.
     *
     * @param motionDetectionCoordinates
     */
    public void getMotionRectCoordinates(String motionDetectionCoordinates) {

        // Null leaves the container as is; split drops trailing empty strings, so a value made
        // only of pipes gives length 0 and also returns.
        if (motionDetectionCoordinates == null) return;
        String[] motionDetection = motionDetectionCoordinates.split(STRING_DELIMITER_PIPE);
        if (motionDetection.length == 0) return;

        try {
            String[] perRectData;

            // The header count is stored but not used to bound the loop, which walks every element
            // after the header.
            mMotionRectCount = Integer.parseInt(motionDetection[PARSE_MOTION_DETECTION_RECT_NUMBER]); //get number motion rectangles to show

            for (int i = 1; i < motionDetection.length; i++) {
                perRectData = motionDetection[i].split(STRING_DELIMITER_COMMA);

                float xLeftCoordinate = Float.parseFloat(perRectData[PARSE_MOTION_DETECTION_LEFT_POINT]);
                float yTopCoordinate = Float.parseFloat(perRectData[PARSE_MOTION_DETECTION_TOP_POINT]);
                float xRightCoordinate = Float.parseFloat(perRectData[PARSE_MOTION_DETECTION_RIGHT_POINT]);
                float yBottomCoordinate = Float.parseFloat(perRectData[PARSE_MOTION_DETECTION_BOTTOM_POINT]);
                int sensitivityValue = Integer.parseInt(perRectData[PARSE_MOTION_DETECTION_SENSITIVITY_VALUE]);

                // Stored values are truncated to int before scaling; with a 1280x720 container,
                // "160,90,480,270,5" becomes 320, 180, 960, 540 with sensitivity 5.
                float convertedXLeftCoordinate = getMotionRectConvertedCoordinatesToLocalSpace(ORIGINAL_CAMERA_WIDTH, mContainerWidth,
                        (int) xLeftCoordinate);
                float convertedXRightCoordinate = getMotionRectConvertedCoordinatesToLocalSpace(ORIGINAL_CAMERA_WIDTH, mContainerWidth,
                        (int) xRightCoordinate);
                float convertedYTopCoordinate = getMotionRectConvertedCoordinatesToLocalSpace(ORIGINAL_CAMERA_HEIGHT, mContainerHeight,
                        (int) yTopCoordinate);
                float convertedYBottomCoordinate = getMotionRectConvertedCoordinatesToLocalSpace(ORIGINAL_CAMERA_HEIGHT, mContainerHeight,
                        (int) yBottomCoordinate);

                addMotionRect(convertedXLeftCoordinate,
                        convertedYTopCoordinate, convertedXRightCoordinate,
                        convertedYBottomCoordinate, sensitivityValue, i);
            }
        } catch (NumberFormatException e) {
            LLog.e("NumberFormatException", e);
        }
    }

    /**
     * Emits the count of children after child 0, then one "|left,top,right,bottom,sensitivity"
     * group per zone in child order; a 1280x720 container with one zone at 320,180,960,540 and
     * sensitivity 5 gives "1|160,90,480,270,5".
     */
    public String getMotionRectCoordinatesAttribute() {
        int numZones = flCameraLiveFeedContainer.getChildCount();
        mMotionRectCount = numZones - 1; //subtract out the background image
        StringBuilder deviceMotionDetectionAreas = new StringBuilder();
        deviceMotionDetectionAreas.append(mMotionRectCount);

        for (int index = 1; index <= mMotionRectCount; index++) {
            // Every child after child 0 is cast to an overlay, so only zone views may be added to
            // this container.
            CustomMotionOverlayView motionZone = (CustomMotionOverlayView) flCameraLiveFeedContainer.getChildAt(index);
            deviceMotionDetectionAreas.append(STRING_PIPE);

            // Get x left coordinate
            int xLeftCoordinate = getMotionRectConvertedCoordinatesFromLocalSpace(ORIGINAL_CAMERA_WIDTH,
                    mContainerWidth, motionZone.getLeftPoint());
            deviceMotionDetectionAreas.append(xLeftCoordinate);
            deviceMotionDetectionAreas.append(",");

            // Get y top coordinate
            int yTopCoordinate = getMotionRectConvertedCoordinatesFromLocalSpace(ORIGINAL_CAMERA_HEIGHT, mContainerHeight,
                    motionZone.getTopPoint());
            deviceMotionDetectionAreas.append(yTopCoordinate);
            deviceMotionDetectionAreas.append(",");

            // Get x right coordinate
            int xRightCoordinate = getMotionRectConvertedCoordinatesFromLocalSpace(ORIGINAL_CAMERA_WIDTH, mContainerWidth,
                    motionZone.getRightPoint());
            deviceMotionDetectionAreas.append(xRightCoordinate);
            deviceMotionDetectionAreas.append(",");

            // Get y bottom coordinate
            int yBottomCoordinate = getMotionRectConvertedCoordinatesFromLocalSpace(ORIGINAL_CAMERA_HEIGHT,
                    mContainerHeight, motionZone.getBottomPoint());
            deviceMotionDetectionAreas.append(yBottomCoordinate);
            deviceMotionDetectionAreas.append(",");

            // Get sensitivity value
            int sensitivityValue = motionZone.getSensitivityValue();
            deviceMotionDetectionAreas.append(sensitivityValue);

        }
        return deviceMotionDetectionAreas.toString();
    }

    /**
     * Scales a camera coordinate into container pixels by the ratio of container size to camera
     * size, keeping the fraction.
     */
    public float getMotionRectConvertedCoordinatesToLocalSpace(float originalWH, float maxWH, float rectCoordinates) {
        return (maxWH / originalWH) * rectCoordinates;
    }

    public int getMotionRectConvertedCoordinatesFromLocalSpace(float originalWH, float maxWH, float rectCoordinates) {
        // Reverse scaling truncated toward zero, so a round trip can lose up to one unit; 333 px
        // in a 1000 px wide container gives 333 * 0.64 = 213.12, stored as 213.
        return (int) (rectCoordinates * (originalWH / maxWH));
    }

    /**
     * Resolves the support link for the current camera; with no link nothing happens. Otherwise
     * playback stops, and the token task opening the link runs only when the first gateway reports
     * the capability as "true" and the app is not international.
     */
    public void onHelpClick() {
        String url = Utilities.getInstance().getCompleteSupportUrl(DLAppData.instance().getCurrentLiveCameraSelectedDevice().getSupportUrl());
        if (url == null) return;

        stopPlayBack();

        List<Gateway> gateways = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways();
        Gateway firstGateway = gateways.get(0);
        if (Boolean.TRUE.toString().equals(firstGateway.getCapabilities().getHelpExternalToNative()) && !DLAppData.instance().isInternational()) {
            GetATSWebTokenTask task = new GetATSWebTokenTask(getActivity(), url);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onCameraLiveFeedError(boolean retry) {
        // A feed error stops playback, while a restart error below falls back to a fresh start.
        stopPlayBack();
    }

    @Override
    public void onCameraLiveFeedRestartError(boolean retry) {
        startPlayBack();
    }

    @Override
    public void onMjpegPlayerError() {
        stopPlayBack();
    }

    @Override
    public void onVideoPlaying() {
        // Confirms frames are actually playing before hiding the progress dialog; with
        // accessibility on, focus moves to the title after 1.5 seconds.
        if (motionJpegLiveFeedView.isVideoPlaying()) {
            dismissProgressDialog();
            AccessibilityManager accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (accessibilityManager.isEnabled()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rootView.findViewById(R.id.tvCameraMotionTitle).setFocusable(true);
                        rootView.findViewById(R.id.tvCameraMotionTitle).sendAccessibilityEvent(android.view.accessibility.AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }
                }, 1500);
            }
        }
    }

    @Override
    public void onMotionZonesClicked(int index, int sensitivityValue) {
        // Moving the seek bar fires its change listener, which writes the value back to this zone,
        // or 1 when the zone's stored value is 0.
        mSelectedMotionRectIndex = index;
        sensitivitySeekBar.setProgress(sensitivityValue);
    }

    @Override
    public void onMotionRemoved(int zoneIndex) {
        // Fewer than three children means only one zone is left, so deletion is refused and at
        // least one zone always remains.
        if (flCameraLiveFeedContainer.getChildCount() < 3) {
            Toast.makeText(getContext(), getString(R.string.motionZoneDeleteToast), Toast.LENGTH_LONG).show();
        } else {
            showDeleteMotionZoneDialog(zoneIndex);
        }
    }

    @Override
    public void onBackKeyPressed() {
        super.onBackKeyPressed();
        // Back also goes through finishThisFragment, so the player is released as with Cancel.
        finishThisFragment();
    }

    private void updateZoneIndices() {
        // Each zone gets its child position as index, starting at 1, so indices stay gap-free
        // after adds and deletes.
        for (int i = 1; i < flCameraLiveFeedContainer.getChildCount(); i++) { //skip first child (background image)
            View v = flCameraLiveFeedContainer.getChildAt(i);
            if (v instanceof CustomMotionOverlayView) {
                ((CustomMotionOverlayView) v).setmZoneIndex(i);
            }
        }
    }

    /**
     * Mutable holder for the top-left corner returned by getRoomForNewZone.
     */
    private class Point {
        int x;
        int y;
    }
}

/*
 * Shows a live camera feed, lets the user pan and tilt the camera with arrow taps, and manages
 * five stored camera positions, with a fixed default and four optional slots. onActivityCreated
 * binds the views and builds one list row per entry of PRESET_VALUES_ARRAY, then selects the
 * default row, which sends a preview request so the camera moves there. Edit or Add enters an
 * editing mode marked by the visible save bar, and isEditAndRemoveDisabled then blocks most other
 * actions. Save writes "2" to that slot's preset attribute, Remove writes "0" after a confirmation
 * dialog, and Cancel rebuilds the row from the stored attribute. mSelectedPosition, the row tags,
 * the list child order and both preset arrays all use the same index.
 */
package com.att.digitallife.fragments.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.att.app2.core.api.rest.data.Alert.AlertsMap;
import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.interfaces.AsyncTaskListener;
import com.att.digitallife.interfaces.ISettingsListener;
import com.att.digitallife.rtspview.CustomDLSurfaceView;
import com.att.digitallife.utilities.Utilities;

/**
 * Fields such as rootView, device, motionJpegLiveFeedView and tvTestMode are inherited from the
 * base live-feed fragment. This class also serves as the click listener for most of its buttons.
 */
public class CameraPositionSettingsFragment extends BaseCameraLiveFeedFragment {

    /**
     * Row indices in the position list. Each one is also the index into both preset arrays and the
     * child index in llCameraPositionsListLayout, because rows are added in this order.
     */
    private static final int PRESET_DEFAULT = 0;
    private static final int PRESET_1 = 1;
    private static final int PRESET_2 = 2;
    private static final int PRESET_3 = 3;
    private static final int PRESET_4 = 4;

    /**
     * Device attribute labels for each slot. The default row (index 0) maps to "presets.4.0", and
     * rows 1 to 4 map to "presets.0.0" to "presets.3.0".
     */
    private static final String PRESET_DEFAULT_OID = "presets.4.0";
    private static final String PRESET_1_OID = "presets.0.0";
    private static final String PRESET_2_OID = "presets.1.0";
    private static final String PRESET_3_OID = "presets.2.0";
    private static final String PRESET_4_OID = "presets.3.0";

    /**
     * Order must match the PRESET_* indices, because lookups use the row index directly.
     */
    private static final String[] PRESET_VALUES_ARRAY = {PRESET_DEFAULT_OID, PRESET_1_OID, PRESET_2_OID, PRESET_3_OID, PRESET_4_OID};
    /**
     * Values sent through the "pantilt" attribute to preview a slot. Index i pairs with
     * PRESET_VALUES_ARRAY[i]; for example, index 0 sends "preset4" for "presets.4.0".
     */
    private static final String[] PRESET_PREVIEW_VALUES_ARRAY = {"preset4", "preset0", "preset1", "preset2", "preset3"};
    /**
     * Written to a preset attribute on removal. A stored value of "0", null or the text "null"
     * makes a row show its Add button.
     */
    private static final String PRESET_REMOVE = "0";
    /**
     * Written to the selected preset attribute when the user saves the current camera view as that
     * slot.
     */
    private static final String PRESET_SAVE = "2";
    /**
     * Read from configuration resources in onActivityCreated. Landscape on a phone is the only
     * case that uses the collapsible position drawer.
     */
    private boolean isOrientationInPortrait;
    private LinearLayout llRootView;
    private ISettingsListener cameraSettingsListener;
    /**
     * Row being previewed or edited. saveThePosition and cancelThePosition read it to find the
     * preset label and the row view.
     */
    private int mSelectedPosition;
    private RelativeLayout rlPositionsLayout;
    private RelativeLayout rlDisabledHeaderLayout;
    private RelativeLayout rlDisabledFooterLayout;
    private RelativeLayout rlSaveThisPositionLayout;
    /**
     * Kept so onDestroyView can dismiss a dialog that is still showing.
     */
    private AlertDialog deleteConfirmationDialog;
    private LinearLayout llCameraPositionsListLayout;
    private TextView tvPositionStatusMessage;
    private boolean isPhone;
    /**
     * Assigned only for landscape on a phone, so it stays null otherwise. Every use sits behind
     * the same condition or behind a listener that is only set in that case.
     */
    private ScrollView svPositionsLayout;
    private RelativeLayout rlPositionDrawer;

    // click listener for position arrow layouts
    private final View.OnClickListener onPositionLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each caret view id maps to a pan-tilt command word and a matching toast string.
            int msg = -1;
            String command = null;
            if (view.getId() == R.id.ivCameraPositionCaretUp) {
                msg = R.string.camera_moved_up;
                command = "up";
            } else if (view.getId() == R.id.ivCameraPositionCaretDown) {
                msg = R.string.camera_moved_down;
                command = "down";
            } else if (view.getId() == R.id.ivCameraPositionCaretLeft) {
                msg = R.string.camera_moved_left;
                command = "left";
            } else if (view.getId() == R.id.ivCameraPositionCaretRight) {
                msg = R.string.camera_moved_right;
                command = "right";
            }

            // The command goes out as a "pantilt" change on the current camera before the user is
            // told it moved.
            sendPositionChangeRequest(command);
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Set only by finishThisFragment. onDestroy uses it to decide whether to close the shared
     * live-feed player.
     */
    private boolean clearResourcesOnDestroy = false;


    public CameraPositionSettingsFragment() {
        super();
    }


    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @return A new instance of fragment {@link CameraPositionSettingsFragment}.
     */
    public static CameraPositionSettingsFragment newInstance(Bundle bundleArgs) {
        CameraPositionSettingsFragment fragment = new CameraPositionSettingsFragment();
        fragment.setArguments(bundleArgs);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both flags come from configuration-qualified boolean resources, so they reflect the
        // current orientation and screen size.
        isOrientationInPortrait = getResources().getBoolean(R.bool.is_in_portrait_mode);
        isPhone = !getResources().getBoolean(R.bool.is_dual_pane);

        motionJpegLiveFeedView = (CustomDLSurfaceView) rootView.findViewById(R.id.motionJpegLiveFeedViewCameraPositions);
        // Scales frames to fit the view without a fixed size.
        motionJpegLiveFeedView.setDisplayMode(CustomDLSurfaceView.SIZE_BEST_FIT);

        ((TextView) rootView.findViewById(R.id.ivCameraPositionCaretUp)).setOnClickListener(onPositionLayoutClickListener);
        ((TextView) rootView.findViewById(R.id.ivCameraPositionCaretDown)).setOnClickListener(onPositionLayoutClickListener);
        ((TextView) rootView.findViewById(R.id.ivCameraPositionCaretLeft)).setOnClickListener(onPositionLayoutClickListener);
        ((TextView) rootView.findViewById(R.id.ivCameraPositionCaretRight)).setOnClickListener(onPositionLayoutClickListener);

        rlPositionsLayout = (RelativeLayout) rootView.findViewById(R.id.rlPositionsLayout);
        rlDisabledHeaderLayout = (RelativeLayout) rootView.findViewById(R.id.rlDisabledHeaderLayout);
        rlDisabledFooterLayout = (RelativeLayout) rootView.findViewById(R.id.rlDisabledFooterLayout);
        tvTestMode = (TextView) rootView.findViewById(R.id.tvTestMode);

        ((Button) rootView.findViewById(R.id.btnSaveThisPosition)).setOnClickListener(this);
        rlSaveThisPositionLayout = (RelativeLayout) rootView.findViewById(R.id.rlSaveThisPositionLayout);

        llCameraPositionsListLayout = (LinearLayout) rootView.findViewById(R.id.llCameraPositionsListLayout);
        tvPositionStatusMessage = (TextView) rootView.findViewById(R.id.tvPositionStatusMessage);


        rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
        rootView.findViewById(R.id.btnSave).setOnClickListener(this);
        rootView.findViewById(R.id.btnCancelThisPosition).setOnClickListener(this);

        // When hidden, INVISIBLE rather than GONE keeps the icon's space in the layout.
        if (DLAppData.instance().isSolutionCenterSupported()) {
            rootView.findViewById(R.id.ivHelpIcon).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ivHelpIcon).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.ivHelpIcon).setVisibility(View.INVISIBLE);
        }

        // add the position items dynamically
        for (int index = 0; index < PRESET_VALUES_ARRAY.length; index++) {
            addPositionItems(index);
        }

        // set the default position as selected
        updateSelectedPositionListItem(PRESET_DEFAULT);

        // The drawer views exist only in the landscape phone layout, so they are looked up only
        // there.
        if (!isOrientationInPortrait && isPhone) {
            svPositionsLayout = (ScrollView) rootView.findViewById(R.id.svPositionsLayout);
            rlPositionDrawer = (RelativeLayout) rootView.findViewById(R.id.rlPositionDrawer);
            rootView.findViewById(R.id.rlPositionDrawerHeaderLayout).setOnClickListener(this);
        }

        AlertsMap alerts = DLAppData.instance().getRestManager().getAlerts();
        TextView alertIcon = rootView.findViewById(R.id.btmNavItemCount);
        if (alertIcon != null) {
            // The alert badge is hidden when the count is zero; otherwise it shows the count.
            alertIcon.setVisibility(DLAppData.instance().getRestManager().getAlerts().getCount().intValue() > 0 ? View.VISIBLE : View.GONE);
            alertIcon.setText(alerts.getCount().toString());
        }
    }

    /**
     * Inflates one row for the given index, wires its buttons to this fragment, and chooses
     * Edit/Remove or Add from the stored preset value. It tags every clickable view with the index
     * so onClick can recover the row. Returns early if the list container has not been found.
     */
    public void addPositionItems(int position) {
        if (llCameraPositionsListLayout == null) {
            return;
        }

        View camPosItemView = getActivity().getLayoutInflater().inflate(R.layout.camera_position_settings_position_item, llRootView, false);

        TextView tvPositionTitle = (TextView) camPosItemView.findViewById(R.id.tvPositionTitle);
        Button tvRemove = (Button) camPosItemView.findViewById(R.id.tvRemove);
        Button tvEdit = (Button) camPosItemView.findViewById(R.id.tvEdit);
        Button btnAddPosition = (Button) camPosItemView.findViewById(R.id.btnAddPosition);
        LinearLayout llPositionContainer = (LinearLayout) camPosItemView.findViewById(R.id.llPositionContainer);
        RelativeLayout rlAddPositionLayout = (RelativeLayout) camPosItemView.findViewById(R.id.rlAddPositionLayout);

        tvEdit.setOnClickListener(this);
        btnAddPosition.setOnClickListener(this);
        tvRemove.setOnClickListener(this);
        llPositionContainer.setOnClickListener(this);

        // Returns null when there is no device or no attribute has this label.
        String presetValue = getAttributeValue(PRESET_VALUES_ARRAY[position]);

        // Empty slot: for example, "presets.0.0" reading "0" shows Add for Position 1 and hides
        // Edit and Remove.
        if (presetValue == null || "null".equals(presetValue) || PRESET_REMOVE.equals(presetValue)) {
            tvEdit.setVisibility(View.GONE);
            tvRemove.setVisibility(View.GONE);
            rlAddPositionLayout.setVisibility(View.VISIBLE);
        } else {
            tvRemove.setVisibility(View.VISIBLE);
            tvEdit.setVisibility(View.VISIBLE);
            rlAddPositionLayout.setVisibility(View.GONE);
        }

        // The default row overrides the empty-slot result. It is always editable and never
        // removable, and INVISIBLE keeps the Remove button's spacing.
        switch (position) {
            case PRESET_DEFAULT:
                tvRemove.setVisibility(View.INVISIBLE);
                rlAddPositionLayout.setVisibility(View.GONE);
                tvEdit.setVisibility(View.VISIBLE);
                tvPositionTitle.setText(R.string.defaultPosition);
                break;
            case PRESET_1:
                tvPositionTitle.setText(R.string.position1);
                break;
            case PRESET_2:
                tvPositionTitle.setText(R.string.position2);
                break;
            case PRESET_3:
                tvPositionTitle.setText(R.string.position3);
                break;
            case PRESET_4:
                tvPositionTitle.setText(R.string.position4);
                break;
        }

        // onClick reads these tags back as Integer.
        llPositionContainer.setTag(position);
        tvEdit.setTag(position);
        tvRemove.setTag(position);
        btnAddPosition.setTag(position);
        camPosItemView.setTag(position);

        // Appended at the end, so callers must add rows in index order for getChildAt(index) to
        // find the right one.
        llCameraPositionsListLayout.addView(camPosItemView);
    }

    /**
     * Sets the selected state on every row title. Callers pass false to clear all highlights
     * before marking a single row.
     */
    private void updatePositionListItems(boolean isSelected) {

        if (llCameraPositionsListLayout != null) {
            View positionLayoutView;
            TextView tvPositionTitle;

            for (int index = llCameraPositionsListLayout.getChildCount() - 1; index >= 0; index--) {
                positionLayoutView = llCameraPositionsListLayout.getChildAt(index);
                tvPositionTitle = (TextView) positionLayoutView.findViewById(R.id.tvPositionTitle);

                if (tvPositionTitle != null) {
                    tvPositionTitle.setSelected(isSelected);
                }
            }
        }
    }

    /**
     * Picks the status line for a row. Rows 1 to 4 have an "adding" variant for editing mode; the
     * default row shows the same text either way.
     */
    private void updatePositionsStatusText(int selectedPositionId, boolean isAdding) {
        int msgId = R.string.defaultPosition;

        switch (selectedPositionId) {
            case PRESET_DEFAULT:
                msgId = R.string.defaultPosition;
                break;

            case PRESET_1:
                msgId = isAdding ? R.string.adding_position1 : R.string.position1;
                break;

            case PRESET_2:
                msgId = isAdding ? R.string.adding_position2 : R.string.position2;
                break;

            case PRESET_3:
                msgId = isAdding ? R.string.adding_position3 : R.string.position3;
                break;

            case PRESET_4:
                msgId = isAdding ? R.string.adding_position4 : R.string.position4;
                break;
        }

        tvPositionStatusMessage.setText(msgId);
    }

    /**
     * Selects a row without editing it: stores the index, moves the highlight, sends that slot's
     * preview command, and updates the status text. For example, index 2 sends "preset1" via
     * "pantilt" and shows the Position 2 title.
     */
    private void updateSelectedPositionListItem(int position) {
        if (llCameraPositionsListLayout == null) {
            return;
        }

        mSelectedPosition = position;
        updatePositionListItems(false);

        // Relies on child order matching row indices, as set up in onActivityCreated.
        View positionLayoutView = llCameraPositionsListLayout.getChildAt(position);
        TextView tvPositionTitle = (TextView) positionLayoutView.findViewById(R.id.tvPositionTitle);

        if (tvPositionTitle != null) {
            tvPositionTitle.setSelected(true);
        }

        Integer pos = (Integer) positionLayoutView.getTag();
        sendPositionChangeRequest(PRESET_PREVIEW_VALUES_ARRAY[pos]);

        updatePositionsStatusText(position, false);
    }

    /**
     * Editing mode shows overlay header and footer views and hides the normal settings footer.
     * bringToFront draws the footer overlay above its siblings.
     */
    private void disableTitleAndFooterViews(boolean shouldDisable) {

        if (rlDisabledHeaderLayout == null || rlDisabledFooterLayout == null) {
            return;
        }

        if (shouldDisable) {
            rlDisabledFooterLayout.bringToFront();
            rlDisabledFooterLayout.setVisibility(View.VISIBLE);
            rlDisabledHeaderLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.llSettingsFooterLayout).setVisibility(View.GONE);
        } else {
            rlDisabledFooterLayout.setVisibility(View.GONE);
            rlDisabledHeaderLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.llSettingsFooterLayout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enters editing mode for a row: the same highlight and preview as a plain selection, plus the
     * save bar, the adding status text and the arrow controls. mSelectedPosition is set here so
     * saveThePosition writes the right preset. Showing the save bar makes isEditAndRemoveDisabled
     * return true until save or cancel hides it.
     */
    private void onAddPositionClick(int position) {

        if (llCameraPositionsListLayout == null) {
            return;
        }

        updatePositionListItems(false);
        mSelectedPosition = position;

        View positionLayoutView = llCameraPositionsListLayout.getChildAt(position);
        TextView tvPositionTitle = (TextView) positionLayoutView.findViewById(R.id.tvPositionTitle);

        if (tvPositionTitle != null) {
            tvPositionTitle.setSelected(true);
        }

        Integer pos = (Integer) positionLayoutView.getTag();
        rlSaveThisPositionLayout.setVisibility(View.VISIBLE);
        sendPositionChangeRequest(PRESET_PREVIEW_VALUES_ARRAY[pos]);
        updatePositionsStatusText(position, true);
        rlPositionsLayout.setVisibility(View.VISIBLE);
        disableTitleAndFooterViews(true);
        if (!isOrientationInPortrait && isPhone) {
            rlPositionDrawer.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the feed only when a camera is selected and it is not already playing.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (DLAppData.instance().getCurrentLiveCameraSelectedDevice() != null) {
            // start only if not already playing
            if (!motionJpegLiveFeedView.isPlaying()) {
                if (DLAppData.instance().getEServiceConnectedState()) {
                    // A null and a zero chargeTimeout are treated the same and lead to a fresh
                    // start; any other value restarts instead.
                    if (DLAppData.instance().chargeTimeout == null || DLAppData.instance().chargeTimeout == 0) {
                        startPlayBack();
                    } else {
                        restartPlayBack();
                    }
                } else {
                    startPlayBack();
                }
            }
        }
    }

    /**
     * Writes "0" to the slot's preset attribute and switches the row to its Add state directly,
     * without re-reading device attributes.
     */
    private void removePositions(int position) {
        updatePositionPresetValue(PRESET_VALUES_ARRAY[position], PRESET_REMOVE);
        View positionLayoutView = llCameraPositionsListLayout.getChildAt(position);
        View tvEdit = positionLayoutView.findViewById(R.id.tvEdit);
        View tvRemove = positionLayoutView.findViewById(R.id.tvRemove);
        positionLayoutView.findViewById(R.id.rlAddPositionLayout).setVisibility(View.VISIBLE);
        tvEdit.setVisibility(View.GONE);
        tvRemove.setVisibility(View.GONE);
        Toast.makeText(getActivity(), R.string.camera_preset_removed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Dispatches every click routed to this fragment by view id. While editing, the Edit, Add,
     * Remove, footer Save/Cancel and help taps are ignored. Row selection, the save-this and
     * cancel-this buttons and the drawer toggle still respond.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.llPositionContainer) {
            updateSelectedPositionListItem((Integer) view.getTag());
        } else if (view.getId() == R.id.tvEdit) {
            if (isEditAndRemoveDisabled()) {
                return;
            }

            // Edit and Add share one path: both enter editing mode for the tagged row.
            onAddPositionClick((Integer) view.getTag());
        } else if (view.getId() == R.id.btnAddPosition) {
            if (isEditAndRemoveDisabled()) {
                return;
            }

            onAddPositionClick((Integer) view.getTag());
        } else if (view.getId() == R.id.tvRemove) {
            if (isEditAndRemoveDisabled()) {
                return;
            }
            showDeleteConfirmationAlert((Integer) view.getTag());
        } else if (view.getId() == R.id.btnSaveThisPosition) {
            saveThePosition();
        } else if (view.getId() == R.id.btnSave || view.getId() == R.id.btnCancel) {
            if (isEditAndRemoveDisabled()) {
                return;
            }

            // Footer Save and Cancel both just leave the screen, because each preset was already
            // written when it was saved or removed.
            finishThisFragment();
        } else if (view.getId() == R.id.btnCancelThisPosition) {
            cancelThePosition();
        } else if (view.getId() == R.id.rlPositionDrawerHeaderLayout) {
            // The drawer header toggles the position list between shown and hidden.
            if (svPositionsLayout.getVisibility() == View.GONE) {
                svPositionsLayout.setVisibility(View.VISIBLE);
            } else {
                svPositionsLayout.setVisibility(View.GONE);
            }
        } else if (view.getId() == R.id.ivHelpIcon) {
            if (isEditAndRemoveDisabled()) {
                return;
            }
            onHelpClick();
        }
    }

    /**
     * Builds the help URL from the current camera's support URL and returns early when it is null.
     * Otherwise it stops playback, then starts a web-token task on the thread pool only if the
     * first gateway's help capability is "true" and the app is not international. Playback stays
     * stopped even when the task is not started.
     */
    public void onHelpClick() {
        Utilities utility = Utilities.getInstance();
        String completeSupportUrl = utility.getCompleteSupportUrl(DLAppData.instance().getCurrentLiveCameraSelectedDevice().getSupportUrl());
        if (null == completeSupportUrl) {
            return;
        }
        stopPlayBack();
        Gateway gateway = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
        String help = gateway.getCapabilities().getHelpExternalToNative();

        if ("true".equals(help) && !DLAppData.instance().isInternational()) {
            new GetATSWebTokenTask(getActivity(), completeSupportUrl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The save bar's visibility doubles as the editing flag. It is false before the views are
     * bound.
     */
    private boolean isEditAndRemoveDisabled() {
        return rlSaveThisPositionLayout != null && rlSaveThisPositionLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Writes "2" to the selected slot, leaves editing mode, shows the row in its saved state, and
     * restores the status text, header, footer and drawer. On a landscape phone the drawer reopens
     * with its list collapsed.
     */
    private void saveThePosition() {

        updatePositionPresetValue(PRESET_VALUES_ARRAY[mSelectedPosition], PRESET_SAVE);
        rlSaveThisPositionLayout.setVisibility(View.GONE);
        View positionLayoutView = llCameraPositionsListLayout.getChildAt(mSelectedPosition);
        View tvEdit = positionLayoutView.findViewById(R.id.tvEdit);
        View tvRemove = positionLayoutView.findViewById(R.id.tvRemove);
        positionLayoutView.findViewById(R.id.rlAddPositionLayout).setVisibility(View.GONE);
        // Index 0 is PRESET_DEFAULT, which keeps its Remove button invisible.
        if (mSelectedPosition == 0) {
            tvRemove.setVisibility(View.INVISIBLE);
            tvEdit.setVisibility(View.VISIBLE);
        } else {
            tvEdit.setVisibility(View.VISIBLE);
            tvRemove.setVisibility(View.VISIBLE);
        }
        Toast.makeText(getActivity(), R.string.camera_preset_set, Toast.LENGTH_SHORT).show();
        rlPositionsLayout.setVisibility(View.GONE);
        updatePositionsStatusText(mSelectedPosition, false);
        disableTitleAndFooterViews(false);
        if (!isOrientationInPortrait && isPhone) {
            rlPositionDrawer.setVisibility(View.VISIBLE);
            svPositionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves editing mode without writing anything, then rebuilds the row's buttons from the
     * stored attribute value, following the same rules as addPositionItems. For example,
     * cancelling an edit of an empty Position 3 whose value is "0" brings its Add button back.
     */
    private void cancelThePosition() {
        rlSaveThisPositionLayout.setVisibility(View.GONE);
        View positionLayoutView = llCameraPositionsListLayout.getChildAt(mSelectedPosition);
        View tvEdit = positionLayoutView.findViewById(R.id.tvEdit);
        View tvRemove = positionLayoutView.findViewById(R.id.tvRemove);
        View rlAddPositionLayout = positionLayoutView.findViewById(R.id.rlAddPositionLayout);

        String presetValue = getAttributeValue(PRESET_VALUES_ARRAY[mSelectedPosition]);

        if (mSelectedPosition == 0) {
            tvRemove.setVisibility(View.INVISIBLE);
            tvEdit.setVisibility(View.VISIBLE);
            rlAddPositionLayout.setVisibility(View.GONE);
        } else if (presetValue == null || "null".equals(presetValue) || PRESET_REMOVE.equals(presetValue)) {
            tvEdit.setVisibility(View.GONE);
            tvRemove.setVisibility(View.GONE);
            rlAddPositionLayout.setVisibility(View.VISIBLE);
        } else {
            tvRemove.setVisibility(View.VISIBLE);
            tvEdit.setVisibility(View.VISIBLE);
            rlAddPositionLayout.setVisibility(View.GONE);
        }

        rlPositionsLayout.setVisibility(View.GONE);
        updatePositionsStatusText(mSelectedPosition, false);
        disableTitleAndFooterViews(false);
        if (!isOrientationInPortrait && isPhone) {
            rlPositionDrawer.setVisibility(View.VISIBLE);
            svPositionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Layout that holds every view id looked up in onActivityCreated.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.camera_position_settings_layout;
    }

    /**
     * Records the device as the current camera before starting, so later change requests target
     * it. A restart is chosen only when the device is non-null, the service is connected and
     * chargeTimeout is non-null and non-zero.
     */
    @Override
    protected void startPlayBack(Device dataDevice) {
        DLAppData.instance().setCurrentLiveCameraSelectedDevice(dataDevice);
        if (dataDevice != null && DLAppData.instance().getEServiceConnectedState()
                && DLAppData.instance().chargeTimeout != null && DLAppData.instance().chargeTimeout != 0) {
            restartPlayBack();
        } else {
            startPlayBack();
        }
    }

    /**
     * Sends a "pantilt" change to the current camera. It carries both arrow words such as "up" and
     * preview names such as "preset0", and needs a current camera to be selected.
     */
    public void sendPositionChangeRequest(String postionValue) {
        Device device = DLAppData.instance().getCurrentLiveCameraSelectedDevice();
        DeviceChangeRequest request = new DeviceChangeRequest(device.getDeviceGuid(), "pantilt", postionValue, null);
        DLAppData.instance().getDeviceDataController().requestChange(request);
    }

    /**
     * Writes a value to one preset attribute; for example, saving Position 1 sends ("presets.0.0",
     * "2").
     */
    public void updatePositionPresetValue(String presetId, String positionValue) {
        Device device = DLAppData.instance().getCurrentLiveCameraSelectedDevice();
        DeviceChangeRequest request = new DeviceChangeRequest(device.getDeviceGuid(), presetId, positionValue, null);
        DLAppData.instance().getDeviceDataController().requestChange(request);
    }

    /**
     * Shows a custom confirmation dialog for removing a slot. Delete calls removePositions and
     * then dismisses; Cancel only dismisses. The dialog is stored so onDestroyView can close it.
     */
    private void showDeleteConfirmationAlert(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_delete_warning, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.remove_camera_position_title);
        TextView tvInfo = (TextView) view.findViewById(R.id.tvInfo);
        tvInfo.setText(R.string.remove_position_message);
        TextView btnCancel = (TextView) view.findViewById(R.id.btnCancel);
        btnCancel.setText(R.string.cancelUpperCase);
        TextView tvDelete = (TextView) view.findViewById(R.id.btnDelete);
        tvDelete.setText(R.string.remove_position_confirm);
        AlertDialog alertDialog = builder.create();
        deleteConfirmationDialog = alertDialog;

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removePositions(position);
                alertDialog.dismiss();
            }
        });
        // Zero spacing so the custom view fills the dialog.
        alertDialog.setView(view, 0, 0, 0, 0);
        alertDialog.show();
        // With accessibility enabled, after 500 ms accessibility focus moves to the dialog title
        // and its content description is set.
        boolean isAccessibilityOn = ((AccessibilityManager) getContext().getSystemService
                (Context.ACCESSIBILITY_SERVICE)).isEnabled();
            if (isAccessibilityOn){
                new Handler().postDelayed(new Runnable()
                { public void run()
                    {
                        TextView rmHeader = (TextView) view.findViewById(R.id.tvTitle);
                        if(rmHeader!=null){
                            rmHeader.setFocusable(true);
                            rmHeader.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS,null);
                            rmHeader.setContentDescription(getString(R.string.activity_label_blank_for_cato));
                        }}
                }, 500);
            }

    }

    /**
     * Dismisses an open delete dialog so it is not left attached to a destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // close all the alerts
        if (null != deleteConfirmationDialog && deleteConfirmationDialog.isShowing()) {
            deleteConfirmationDialog.dismiss();
            deleteConfirmationDialog = null;
        }
    }

    /**
     * Closes the shared live-feed player when leaving through finishThisFragment or on dual-pane
     * layouts. In other cases on a single pane the player is kept.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (clearResourcesOnDestroy || DigitalLifeApplication.getAppContext().getResources().getBoolean(R.bool.is_dual_pane)) {
            DLAppData.instance().closeLiveFeedDLPlayerInstance();
        }

    }

    /**
     * Linear search over the device's attributes by label. It returns the first match's value, or
     * null when there is no device or no label matches.
     */
    public String getAttributeValue(String attribute) {
        if (device != null) {
            for (Attribute attr : device.getAttributes()) {
                if (attr.getLabel().equals(attribute)) {
                    return attr.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Back during editing cancels the edit instead of leaving the screen.
     */
    @Override
    public void onBackKeyPressed() {
        super.onBackKeyPressed();
        // handle back button while a position is being edited
        if (isEditAndRemoveDisabled()) {
            cancelThePosition();
        } else {
            // let us proceed with the default back processing
            finishThisFragment();
        }
    }

    /**
     * Sets the flag first so onDestroy releases the player. On a single pane it finishes the host
     * activity; on dual pane it sends CANCEL with settings type 5 to the parent listener, and does
     * nothing if there is none.
     */
    @Override
    protected void finishThisFragment() {

        clearResourcesOnDestroy = true;

        if (!getResources().getBoolean(R.bool.is_dual_pane)) {
            getActivity().finish();
        } else if (null != cameraSettingsListener) {
            Bundle b = new Bundle();
            b.putInt("cameraSettingsType", 5);
            cameraSettingsListener.onSettingsItemClick(ISettingsListener.CANCEL, b);
        }
    }

    /**
     * The Async Task listener
     */
    private AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(Object result) {
            if (result instanceof Integer) {
            }
        }

        @Override
        public void onProgressUpdate(int i) {
        }

        @Override
        public void onCancelled() {
        }
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener comes only from a parent fragment that implements ISettingsListener;
        // otherwise it stays null.
        if (getParentFragment() instanceof ISettingsListener) {
            cameraSettingsListener = (ISettingsListener) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches a parent after detaching.
        cameraSettingsListener = null;
    }

    /**
     * A feed error stops playback.
     */
    @Override
    public void onCameraLiveFeedError(boolean showErrorMessage) {
        stopPlayBack();
    }

    @Override
    public void onCameraLiveFeedRestartError(boolean showErrorMessage) {
        // A failed restart falls back to a fresh start.
        startPlayBack();
    }

    @Override
    public void onMjpegPlayerError() {
        stopPlayBack();
    }

    /**
     * Dismisses the progress dialog once video is actually playing. With accessibility enabled,
     * after 1.5 seconds it makes the screen title focusable and sends a focus event to it.
     */
    @Override
    public void onVideoPlaying() {

        if (motionJpegLiveFeedView.isVideoPlaying()) {
            dismissProgressDialog();
            AccessibilityManager am =(AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (am.isEnabled()) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        rootView.findViewById(R.id.tvCameraPositionsTitle).setFocusable(true);
                        rootView.findViewById(R.id.tvCameraPositionsTitle).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }
                }, 1500);

            }
        }
    }

    /**
     * Playback stops whenever the fragment is no longer visible; onStart starts it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopPlayBack();
    }


    @Override
    public void onOpen() { //do nothing

    }
}

/*
 * Builds the settings screen where the user turns geofencing and fingerprint use on or off and, as
 * a master user, moves the geofence to the phone's last known location. onViewCreated reads the
 * "geo" and fingerprint preferences to set both toggles, then attaches their listeners. Turning
 * geofencing on runs a location settings check, which may lead to a resolution dialog answered in
 * onActivityResult (request code 1) and a fine location permission request answered in
 * onRequestPermissionsResult (request code 0). Turning it off writes "No", disables the geofence
 * and warns when location programs depend on it. The shared checkCount flag suppresses that
 * warning when the code itself unchecks the toggle, and onMapReady parses the stored place
 * definition into the default location that the edit link restores.
 */
package com.att.digitallife.fragments.systemsettings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.data.UserProfiles.UserProfile;
import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.interfaces.IJumpToLocation;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.utilities.BiometricUtils;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Settings screen for the geofence location and fingerprint use options.
 */
public class SettingsFragment extends BaseNavigationFragment implements OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Phone position taken by the edit link from the last known location. It is set before
     * bUsingCurrentLocation becomes true, so Confirm never reads it while it is still null.
     */
    private LatLng customLocation ;
    /**
     * Location parsed from the place definition in onMapReady; the edit link restores it on its
     * second tap.
     */
    private LatLng defaultLocation;
    String defaultLocationAddress;
    /**
     * When false, the next uncheck of the geo toggle skips the program count and the warning
     * dialog. The listener sets it back to true after every uncheck.
     */
    private boolean checkCount = true;
    /**
     * True while the edit link shows the phone's location instead of the stored one. Confirm acts
     * only while this is true.
     */
    private boolean bUsingCurrentLocation = false;
    /**
     * Radius parsed from the place definition, or 150.0 when the definition has only three fields.
     */
    private double defaultRadius = 150.0;

    private static final String LOCATABLE = "Locatable";
    private static final String REPLACE_ME = "XX";

    private CustomToggleButton geo;
    private View rlGeoLayout;
    private SupportMapFragment mapFragment;
    private CustomToggleButton touchToggle;
    private RelativeLayout rlTouchLayout;
    private View rootView;

    /**
     * Factory for a screen that takes no arguments; all state is read from preferences and
     * DLAppData once the view exists.
     */
    public static SettingsFragment newInstance() { return new SettingsFragment(); }

    /**
     * A public no-argument constructor lets the system re-create the fragment after a
     * configuration change or process restart.
     */
    public SettingsFragment() {

    }

    // region Life Cycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because onViewCreated, showEditLocationOptions and the listeners look up
        // their views through rootView rather than the view parameter.
        rootView = inflater.inflate(R.layout.fragment_sub_setting, container, false);
        ForeSee.registerFragmentView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        // onViewCreated has already run before onResume, so mapFragment and geo are set by now.
        super.onResume();

        // Location services may have been turned off while the screen was away. The map is hidden
        // and the toggle unchecked, and checkCount is cleared first so that this programmatic
        // uncheck shows no program warning if it reaches the listener.
        if (!Utilities.isLocationEnabled(getActivity())){
            mapFragment.getView().setVisibility(View.GONE);
            checkCount = false;
            geo.setChecked(false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Map
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously and calls onMapReady on this fragment when it is ready.
        mapFragment.  getMapAsync(this);

        //touchID container layout
        rlTouchLayout = rootView.findViewById(R.id.touchLayout);

        //geo location
        rlGeoLayout = rootView. findViewById(R.id.pref);

        //geo toggle button
        geo = rootView.findViewById(R.id.toggleGeo);

        //touchID toggle button
        touchToggle = rootView.findViewById(R.id.toggleTouch);

        // View suggestions control
        TextView viewSuggestions = rootView.findViewById(R.id.view_suggs);

        //Display device Name
        TextView deviceNameToDisplay = rootView.findViewById(R.id.deviceName);

        // Set geofence view to Gone if domain config doesn't contain GEOFENCE value or the programs menu is hidden
        if(DLAppData.instance().getDomainConfig() == null || !DLAppData.instance().getDomainConfig().getFeaturesMisc().contains("GEOFENCE") || !DLAppData.instance().showProgramsMenu()){
            rlGeoLayout.setVisibility(View.GONE);
        }
        // Determine if this is an appropriate time to display the hint
        ArrayList<CondensedProgram> suggestions = new ArrayList<CondensedProgram>();
        // The list starts empty, so the suggestions link becomes visible only if sortSuggestions
        // adds entries to it.
        Utilities.getInstance().sortSuggestions(suggestions, null, null, null);
        viewSuggestions.setVisibility((suggestions != null && suggestions.size()>0) ? View.VISIBLE: View.INVISIBLE);

        viewSuggestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go to program menu
                ((IJumpToLocation)getContext()).jumpTo(23, 0);
            }
        });
        // getDefaultAdapter returns null on devices without Bluetooth. The device name label is
        // filled only when an adapter exists and reports a non-empty name; otherwise it keeps its
        // layout text.
        BluetoothAdapter myBTAdapter = BluetoothAdapter.getDefaultAdapter();
        if (myBTAdapter != null && myBTAdapter.getName() != null && myBTAdapter.getName().length() > 0) {
            deviceNameToDisplay.setText(myBTAdapter.getName());
        }


        // handle run time permission check
        if (Utilities.isLocationEnabled(getActivity()) && "Yes".equals(Utilities.getInstance().readPreferences("geo", DigitalLifeApplication.getAppContext()))
                && ContextCompat.checkSelfPermission(DigitalLifeApplication.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Geofencing shows as on only when location services are enabled, the saved "geo"
            // preference is exactly "Yes", and coarse location permission is granted.
            geo.setChecked(true);
            showEditLocationOptions(true);
            mapFragment.getView().setVisibility(View.VISIBLE);
        } else {
            geo.setChecked(false);
            showEditLocationOptions(false);
            mapFragment.getView().setVisibility(View.GONE);
            // Writing "No" on every other path keeps the saved preference in step with the
            // unchecked toggle, even when it was "Yes" but permission or location services are
            // gone.
            Utilities.getInstance().writePreferences("geo", "No", DigitalLifeApplication.getAppContext());
        }

        // setting listener on custom toggle button
        geo.setOnCheckedChangeListener(new CustomToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckChanged(View v, final boolean isChecked) {
                if (isChecked) {
                    // Turning geofencing on first asks Play services whether the device location
                    // settings are adequate. The outcome arrives later in onResult, so nothing is
                    // saved or shown until then.
                    Utilities.getInstance().displayLocationSettingsRequest(getActivity(), new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(LocationSettingsResult locationSettingsResult) {
                            final Status status = locationSettingsResult.getStatus();
                            switch (status.getStatusCode()) {
                                case LocationSettingsStatusCodes.SUCCESS:
                                    // handle run time permission check
                                    LLog.i("", "All location settings are satisfied.");
                                    
                                    // Runtime permissions exist only from Android M onward; on
                                    // older versions the permission was granted at install, so the
                                    // code goes straight to enabling.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (ContextCompat.checkSelfPermission(DigitalLifeApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                            // Request code 0 is the one onRequestPermissionsResult
                                            // receives; the preference, the map and the geofence
                                            // are updated there, not here.
                                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                                        } else {
                                            mapFragment.getView().setVisibility(View.VISIBLE);
                                            showEditLocationOptions(true);
                                            // isChecked is always true in this branch, so this
                                            // writes "Yes".
                                            Utilities.getInstance().writePreferences("geo", (isChecked) ? "Yes" : "No"
                                                    , DigitalLifeApplication.getAppContext());
                                            // EnableGeofence runs only when DLAppData's
                                            // locationRegistrationProcess flag is false. The same
                                            // guard appears on every enabling path in this class.
                                            if (!DLAppData.instance().locationRegistrationProcess) {
                                                DLAppData.instance().EnableGeofence(null);
                                            }
                                        }
                                    } else {
                                        Utilities.getInstance().writePreferences("geo", (isChecked) ? "Yes" : "No"
                                                , DigitalLifeApplication.getAppContext());
                                        mapFragment.getView().setVisibility(View.VISIBLE);
                                        if (!DLAppData.instance().locationRegistrationProcess) {
                                            DLAppData.instance().EnableGeofence(null);
                                        }
                                        showEditLocationOptions(true);
                                    }
                                    break;
                                // The user can fix the settings from a system dialog. Its answer
                                // comes back with request code 1, which onActivityResult handles.
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    Log.i("", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");

                                    try {
                                        // Show the dialog by calling startResolutionForResult(), and check the result
                                        status.startResolutionForResult(SettingsFragment.this.getActivity(), 1);
                                    } catch (IntentSender.SendIntentException e) {
                                        Log.i("", "PendingIntent unable to execute request.");
                                    }
                                    break;
                                // Nothing is changed here, so the toggle stays checked while
                                // geofencing is not enabled.
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    Log.i("", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                                    break;
                            }
                        }
                    });
                } else {
                    Utilities.getInstance().writePreferences("geo", (isChecked) ? "Yes" : "No"
                            , DigitalLifeApplication.getAppContext());
                    // isChecked is false in this branch, so the map is always hidden here.
                    mapFragment.getView().setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    showEditLocationOptions(false);
                    DLAppData.instance().DisableGeofence();
                    // Used below to count only the programs whose event trigger belongs to the
                    // signed-in person.
                    String devGuid = DLAppData.instance().getZosPersonGUID();
                    int count;
                    if (checkCount) {
                        // Counts condensed programs whose type starts with "Locatable" and whose
                        // trigger device GUID matches devGuid, ignoring case. For example, two
                        // such programs give count 2 and a warning that names 2; zero matches
                        // shows no dialog.
                        if (DLAppData.instance().getRestManager().getCondensedPrograms().size() > 0) {
                            count = 0;
                            for (CondensedProgram program : DLAppData.instance().getRestManager().getCondensedPrograms()) {
                                if (program.getProgramType().startsWith("Locatable") && program.getEventTrigger().getDguid().equalsIgnoreCase(devGuid)) {
                                    count++;
                                }
                            }
                            if (count > 0) {
                                showGeoFenceOffDialog(count);
                            }

                        }
                    }
                    // Re-arms the warning for the next uncheck, so a programmatic uncheck
                    // suppresses it only once.
                    checkCount = true;
                }
            }
        });

        // Read in the last use of the fingerprint and set the fingerprint use toggle accordingly
        if (!BiometricUtils.isFingerprintAvailable(getContext())) {
            //hide the FingerPrint layout
            rlTouchLayout.setVisibility(View.GONE);
        } else {
            //set the toggle
            touchToggle.setOnCheckedChangeListener(null);
            // The listener was detached just before, so if setChecked notifies listeners,
            // restoring the saved state writes no preference, sends no report and shows no dialog.
            if (Utilities.getInstance().isTouchIDChecked(getContext())) {
                touchToggle.setChecked(true);
            } else {
                touchToggle.setChecked(false);
            }

            touchToggle.setOnCheckedChangeListener(new CustomToggleButton.OnCheckedChangeListener() {
                @Override
                public void onCheckChanged(View v, boolean isChecked) {
                    // Each change saves "finger_print_use" as "Yes" or "No" and sends a report
                    // event named for the new state. The report runs on the shared thread pool so
                    // it does not wait behind other AsyncTasks.
                    if(isChecked){
                        // write FingerPrint Use as Yes
                        Utilities.getInstance().writePreferences("finger_print_use", "Yes", getContext());
                        AppReportingAsyncTask appReportingAsyncTask = new AppReportingAsyncTask();
                        appReportingAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "TouchID-Settings-ToggleOn");

                    }else{
                        // write FingerPrint Use as No
                        Utilities.getInstance().writePreferences("finger_print_use", "No", getContext());
                        AppReportingAsyncTask appReportingAsyncTask = new AppReportingAsyncTask();
                        appReportingAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "TouchID-Settings-ToggleOff");
                    }
                    // The dialog is shown after the preference is written, so it reflects the
                    // state already saved.
                    showFingerPrintCheckChangedConfirmationDialog(isChecked);
                }
            });
        }
    }

    /**
     * Shows or hides the geofence edit area. When enabled, a master user gets the edit link, and
     * Confirm stays hidden until a location is picked; any other user sees a notice naming the
     * master user and no edit controls. The listeners are attached again on each call with
     * isLocationEnabled true, replacing the previous ones.
     */
    private void showEditLocationOptions(boolean isLocationEnabled){
        final TextView editGeofence = rootView.findViewById(R.id.editGeofence);
        final TextView subUserLimitationView = rootView.findViewById(R.id.subUserLimitation);
        final Button confirmGeofence = rootView.findViewById(R.id.confirmGeofence);
        final View editLocationOptionsView = rootView.findViewById(R.id.editLocationOptions);
        // Disabling hides the whole container, so the child views keep whatever visibility they
        // had before.
        if(!isLocationEnabled){
            editLocationOptionsView.setVisibility(View.GONE);
            return;
        }
        // Check for sub user
        if(DLAppData.instance().getUserAuthentication() != null && DLAppData.instance().getUserAuthentication().isMaster()){
            editLocationOptionsView.setVisibility(View.VISIBLE);
            subUserLimitationView.setVisibility(View.GONE);
            editGeofence.setVisibility(View.VISIBLE);
            confirmGeofence.setVisibility(View.GONE);
            // To update geofence location to a custom location.
            editGeofence.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link alternates: the first tap takes the phone's last known location (when it
                    // has one), shows Confirm and changes the label to reset; the second restores the
                    // stored location and hides Confirm.
                    if (bUsingCurrentLocation){
                        editGeofence.setText(getString(R.string.geofence_useMyCurrentLocation));
                        setLocationOnMap(defaultLocation, defaultLocationAddress);
                        confirmGeofence.setVisibility(View.GONE);
                        bUsingCurrentLocation = false;
                    }else{
                        // The passive provider returns only a fix already obtained by other
                        // requests, so this can be null. In that case nothing changes and Confirm
                        // stays hidden.
                        Location last = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE))
                                .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                        if (last != null) {
                            customLocation = new LatLng(last.getLatitude(), last.getLongitude());
                            editGeofence.setText(getString(R.string.reset));
                            confirmGeofence.setVisibility(View.VISIBLE);
                            bUsingCurrentLocation = true;
                        }
                    }
                }
            });

            // To PUT new Geofence Location on click of Confirm button
            confirmGeofence.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bUsingCurrentLocation){
                        // The geofence is stored on the first "zos-place" device. When there is
                        // none, the tap does nothing and Confirm stays visible.
                        ArrayList<Device> devices = DLAppData.instance().getDevicesofType("zos-place");
                        if (devices.size() != 0){
                            Device device = devices.get(0);
                            Attribute attr = device.getAttribute("placedefinition");
                            if (attr != null) {
                                // Builds the place definition in the same pipe-separated order
                                // onMapReady parses, with the radius fixed at 150. For example,
                                // latitude 40.5 and longitude -74.25 give "<home
                                // label>|40.5|-74.25|150".
                                String geoFenceLocation = getString(R.string.home) + "|" + customLocation.latitude + "|"
                                        + customLocation.longitude + "|150";
                                attr.setValue(geoFenceLocation);
                                DeviceChangeRequest dcr = new DeviceChangeRequest(device,attr);
                                // The attribute value is changed in place, and the change request
                                // sends it with a PUT.
                                DLAppData.instance().getDeviceDataController().requestChangeUsingPut(dcr,30);
                            }
                            // After Confirm the link goes back to its first label, but
                            // bUsingCurrentLocation stays true, so the next tap on the link
                            // restores defaultLocation.
                            confirmGeofence.setVisibility(View.GONE);
                            editGeofence.setText(getString(R.string.geofence_useMyCurrentLocation));
                        }
                    }
                }
            });
        }else{
            editLocationOptionsView.setVisibility(View.VISIBLE);
            subUserLimitationView.setVisibility(View.VISIBLE);
            // Falls back to the signed-in contact's first name, or an empty string without
            // authentication. The master user profile's first name replaces it when that profile
            // exists.
            String masterUserName = DLAppData.instance().getUserAuthentication() != null?DLAppData.instance().getUserAuthentication().getContact().getFirstName():"";
            UserProfile masterUser = DLAppData.instance().getMasterUser();
            if(masterUser != null){
                masterUserName = masterUser.getFirstName();
            }
            // The notice reads as the limitation text followed by the master user's first name in
            // parentheses.
            subUserLimitationView.setText(getString(R.string.geofenceSubUserLimitation) + " (" +masterUserName +")");
            editGeofence.setVisibility(View.GONE);
            confirmGeofence.setVisibility(View.GONE);
        }
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        String address = null;
        String latitude = null;
        String longitude = null;
        String radius = null;
        // The controller returns a map keyed by device type, and only the "zos-place" entry is
        // read.
        HashMap<String, ArrayList<Device>> devices = (HashMap<String, ArrayList<Device>>) DLAppData.instance().getDeviceDataController().getDevicesOfType("zos-place");
        Device device = (devices != null && devices.get("zos-place") != null && devices.get("zos-place").size() > 0) ? devices.get("zos-place").get(0) : null;
        if ( device != null && device.getAttribute("placedefinition") != null) {
            String geoLocation = device.getAttribute("placedefinition").getValue();
            // The pipe is a regex metacharacter, so it is escaped for split. A value without any
            // pipe is not parsed, and the map keeps no default location.
            String[] geoLocationData = (geoLocation.contains("|"))?geoLocation.split("\\|"): null;
            // At least address, latitude and longitude are needed. A fourth field is read as the
            // radius, and any other length leaves the radius at 150.0.
            if ( geoLocationData != null && geoLocationData.length > 2) {
                address = geoLocationData[0];
                defaultLocationAddress = address;
                latitude = geoLocationData[1];
                longitude = geoLocationData[2];
                if (geoLocationData.length == 4) {
                    radius = geoLocationData[3];
                }
                if (latitude != null && longitude != null) {
                    // Double.valueOf throws NumberFormatException if a coordinate field is not
                    // numeric text.
                    double latValue = Double.valueOf(latitude);
                    double longValue = Double.valueOf(longitude);
                    defaultLocation = new LatLng(latValue, longValue);
                    defaultRadius = (radius != null) ? Double.valueOf(radius) : 150.0;
                    setLocationOnMap(defaultLocation, defaultLocationAddress);
                }
            }
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant test compares the first result with the request code. That code is 0 here, the
        // same value as PackageManager.PERMISSION_GRANTED, so "Yes" is written only when the first
        // permission was granted. An empty result array writes "No" and hides the map.
        Utilities.getInstance().writePreferences("geo", ((grantResults.length > 0) && (requestCode == grantResults[0])) ? "Yes" : "No"
                , DigitalLifeApplication.getAppContext());
        mapFragment.getView().setVisibility(((grantResults.length > 0) && (requestCode == grantResults[0])) ? View.VISIBLE : View.GONE);

        if ((grantResults.length > 0) && (requestCode == grantResults[0])) {
            if (!DLAppData.instance().locationRegistrationProcess) {
                DLAppData.instance().EnableGeofence(null);
            }
            showEditLocationOptions(true);

        } else if ((grantResults.length > 0) && (requestCode != grantResults[0])) {
            // A denial unchecks the toggle with the program warning suppressed. The toast
            // explaining the permission appears only when Android will no longer show the request,
            // which is the "never ask again" case.
            checkCount = false;
            geo.setChecked(false);
            // Should we show an explanation?
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // user has not selected "never ask again" checkbox
            } else {
                // user has selected "never ask again" checkbox
                Toast.makeText(getActivity(), getActivity().getString(R.string.location_permission),
                        Toast.LENGTH_LONG).show();
            }
        }

    }

    /*
     * Method to show the fingerprint confirmation dialog
     *
     * @param isChecked The state of the fingerprint use toggle switch
     */
    protected void showFingerPrintCheckChangedConfirmationDialog(boolean isChecked) {
        // Reuses the touch ID dialog layout with its availability section hidden. Turning
        // fingerprint use on shows the confirmation section, and turning it off shows the decline
        // section with the "fingerprint off" text; both buttons only dismiss.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        final View dialogView = inflater.inflate(R.layout.dialog_touch_id_available,  null);


        final View llTouchIDConfirmation = dialogView.findViewById(R.id.llTouchIDConfirmation);
        View llTouchIDAvailable = dialogView.findViewById(R.id.llTouchIDAvailable);
        final View llTouchIDDecline = dialogView.findViewById(R.id.llTouchIDDecline);
        TextView tvTouchIDDecline = dialogView.findViewById(R.id.tvTouchIdDeclineDialogBody);
        tvTouchIDDecline.setText(R.string.fingerprint_user_profiles_fingerprint_off);
        llTouchIDAvailable.setVisibility(View.GONE);
        final Button noThanks = dialogView.findViewById(R.id.btnTouchIDDecline);
        final Button gotIt = dialogView.findViewById(R.id.btnTouchIDConfirmation);
        final AlertDialog fingerPrintAlertDialog = builder.create();
        noThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fingerPrintAlertDialog.dismiss();
            }
        });
        gotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fingerPrintAlertDialog.dismiss();
            }
        });
        if(isChecked){
            llTouchIDConfirmation.setVisibility(View.VISIBLE);
            llTouchIDDecline.setVisibility(View.GONE);
        }else{
            llTouchIDConfirmation.setVisibility(View.GONE);
            llTouchIDDecline.setVisibility(View.VISIBLE);
        }
        // Zero spacing lets the custom layout fill the dialog without the default padding around
        // it.
        fingerPrintAlertDialog.setView(dialogView, 0, 0, 0, 0);
        fingerPrintAlertDialog.show();
    }

    /**
     * Display dialog on turning off geofence when there are programs associated with geofencing.
     * @param count - No of programs associated to Geofencing
     */
    protected void showGeoFenceOffDialog(int count) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getActivity());
        final View dialogView = inflater.inflate(R.layout.dialog_touch_id_available, null);

        // The same layout is reused for the warning with its icon hidden. The top padding of 20
        // pixels keeps the title off the dialog edge.
        View imageIconView = dialogView.findViewById(R.id.imageIcon);
        imageIconView.setVisibility(View.GONE);
        TextView titleView = dialogView.findViewById(R.id.tvTouchIdDialogTitle);
        titleView.setText(getString(R.string.turn_off_geofence));
        titleView.setPadding(0, 20, 0, 0);
        TextView bodyView = dialogView.findViewById(R.id.tvTouchIdDialogBody);
        // The warning text contains the "XX" placeholder, which is replaced by the program count;
        // for example, count 3 turns "XX" into "3".
        bodyView.setText(getActivity().getString(R.string.geofence_off_warning).replace(REPLACE_ME, "" + count));
        final Button noThanks = dialogView.findViewById(R.id.btnTouchIDNotNow);
        noThanks.setText(getString(R.string.cancel));
        final Button gotIt = dialogView.findViewById(R.id.btnTouchIDEnable);
        gotIt.setText(getString(R.string.btn_ok));
        final AlertDialog geoFenceDialog = alertDialogBuilder.create();

        noThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                geoFenceDialog.dismiss();
                // Cancel turns the geo toggle back on. OK only closes the dialog, so geofencing
                // stays off.
                geo.setChecked(true);
            }
        });

        gotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                geoFenceDialog.dismiss();
            }
        });

        geoFenceDialog.setView(dialogView, 0, 0, 0, 0);
        geoFenceDialog.show();
        // Touches outside the dialog no longer close it, so the user has to pick Cancel or OK. The
        // back key can still cancel it, which leaves the toggle off.
        geoFenceDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Setting the corresponding action on capture of activity result
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one passed to startResolutionForResult when the location settings
        // need the user's change.
        if (requestCode == 1) {
            switch (resultCode) {
                // The user accepted the settings change. This continues as the SUCCESS case does:
                // request fine location permission if it is missing, otherwise save "Yes", show
                // the map and enable the geofence.
                case Activity.RESULT_OK:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(DigitalLifeApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            // A "never ask again" denial is reported by onRequestPermissionsResult.
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                        } else {
                            mapFragment.getView().setVisibility(View.VISIBLE);
                            showEditLocationOptions(true);
                            Utilities.getInstance().writePreferences("geo", "Yes", DigitalLifeApplication.getAppContext());
                            if (!DLAppData.instance().locationRegistrationProcess) {
                                DLAppData.instance().EnableGeofence(null);
                            }
                        }
                    } else {
                        Utilities.getInstance().writePreferences("geo", "Yes", DigitalLifeApplication.getAppContext());
                        mapFragment.getView().setVisibility(View.VISIBLE);
                        if (!DLAppData.instance().locationRegistrationProcess) {
                            DLAppData.instance().EnableGeofence(null);
                        }
                    }
                    break;

                case Activity.RESULT_CANCELED:
                    // Declining the settings change hides the map and unchecks the toggle.
                    // checkCount is cleared first so that this uncheck shows no program warning.
                    mapFragment.getView().setVisibility(View.GONE);
                    checkCount = false;
                    geo.setChecked(false);
                    break;
                default:
                    break;
            }
        }
    }

    private void setLocationOnMap(LatLng location, String address) {}
}

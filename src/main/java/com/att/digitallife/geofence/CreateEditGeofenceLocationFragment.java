/*
 * Shows the stored home place on a map and lets a master user swap in the phone's last known
 * location, then save it. onMapReady reads the first "zos-place" device's "placedefinition"
 * attribute, parses it into defaultLocation, defaultLocationAddress and defaultRadius, and draws
 * it. The use-my-location toggle switches bUsingCurrentLocation and fills customLocation. The
 * confirm button reads both and, when the toggle is on, writes a new place definition in the same
 * bar-separated format before finishing the host activity. Closing through the title finishes with
 * RESULT_OK and saves nothing.
 */
package com.att.digitallife.geofence;

import android.app.Activity;
import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.UserProfiles.UserProfile;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class CreateEditGeofenceLocationFragment extends Fragment implements OnMapReadyCallback {

    private View rootView;

    private SupportMapFragment mapFragment;

    private TextView tvUseMyLocation;

    /**
     * True only after the toggle has stored a last known location in customLocation; confirm saves
     * only while this is true.
     */
    private boolean bUsingCurrentLocation = false;

    /**
     * Stays null until onMapReady parses a stored place definition with at least three parts.
     */
    private LatLng defaultLocation;
    String defaultLocationAddress;
    /**
     * In meters, judging by the 150 default that onMapReady also falls back to when the stored
     * definition has no fourth part.
     */
    private double defaultRadius = 150;

    public static CreateEditGeofenceLocationFragment newInstance(Bundle arg) {
        CreateEditGeofenceLocationFragment fragment = new CreateEditGeofenceLocationFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.create_edit_geofence_location, null, true);

        // The map fragment lives in this fragment's layout, so the child fragment manager must
        // look it up. getMapAsync later calls onMapReady, which loads the stored place.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        tvUseMyLocation = rootView.findViewById(R.id.tvUseMyLocation);
        TextView tvConfirmGeoFence = (TextView) rootView.findViewById(R.id.tvConfirmGeoFence);
        TextView title = (TextView) rootView.findViewById(R.id.closeGeoDialog);
        TextView subUserLimitation = (TextView) rootView.findViewById(R.id.subUserLimitation);
        // Sub-users (not master) see a limitation note and lose the use-my-location row, so only a
        // master user can reach the save path in the confirm handler. The note names the master's
        // first name when a master profile exists, and otherwise the sub-user's own first name.
        if (DLAppData.instance().getUserAuthentication() != null &&
                !DLAppData.instance().getUserAuthentication().isMaster()) {

            // get sub user first name and master user first name
            subUserLimitation.setVisibility(View.VISIBLE);
            String frstName = DLAppData.instance().getUserAuthentication().getContact().getFirstName();
            UserProfile master = DLAppData.instance().getMasterUser();
            if (master != null) {
                String masterUserFirstName = master.getFirstName();
                frstName = masterUserFirstName;
            }
            subUserLimitation.setText(getString(R.string.geofenceSubUserLimitation) + " (" + frstName + ")");
            tvUseMyLocation.setVisibility(View.GONE);
            rootView.findViewById(R.id.separatorUseMyLocation).setVisibility(View.GONE);
        }
        // The title closes with RESULT_OK, the same result as back, and sends no change request.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });

        // Toggles between the stored and the current location. Switching back redraws the stored
        // location; switching on takes the phone's last known location, when it has one.
        tvUseMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bUsingCurrentLocation) {
                    tvUseMyLocation.setText(getString(R.string.geofence_useMyCurrentLocation));
                    setLocationOnMap(defaultLocation, defaultLocationAddress);
                    bUsingCurrentLocation = false;
                } else {
                    // The passive provider returns null when the phone has no cached fix; then the
                    // toggle stays off and nothing changes.
                    Location last = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE))
                            .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    if (last != null) {
                        customLocation = new LatLng(last.getLatitude(), last.getLongitude());
                        tvUseMyLocation.setText(getString(R.string.reset));
                        bUsingCurrentLocation = true;
                    }
                }
            }
        });


        tvConfirmGeoFence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // When the toggle is off, confirm sends no request and only finishes with
                // RESULT_FIRST_USER. When it is on, only the first "zos-place" device is updated,
                // and only if it already has a "placedefinition" attribute.
                if (bUsingCurrentLocation) {

                    ArrayList<Device> zosPlaceDevices = DLAppData.instance().getDevicesofType("zos-place");
                    if (zosPlaceDevices.size() != 0) {


                        Device Zosplace = zosPlaceDevices.get(0);

                        Attribute attr = Zosplace.getAttribute("placedefinition");

                        if (attr != null) {
                            // Writes the same layout onMapReady parses:
                            // label|latitude|longitude|radius, with the radius fixed at 150. For
                            // example, a location of (40.5, -74.0) gives "<home
                            // label>|40.5|-74.0|150".
                            attr.setValue(getString(R.string.home) + "|" + customLocation.latitude + "|" + customLocation.longitude + "|" + 150);


                            DeviceChangeRequest req = new DeviceChangeRequest(Zosplace, attr);
                            // The change goes to the device data controller as a PUT. The activity
                            // finishes right after, without waiting for the request to complete.
                            DLAppData.instance().getDeviceDataController().requestChangeUsingPut(req, 30);
                        }


                    }




                }

                ((CreateEditGeofenceLocationActivity) getActivity()).finishActivityWithResult();
            }
        });

        return rootView;
    }

    /**
     * Set only by the use-my-location toggle. Confirm reads it only while bUsingCurrentLocation is
     * true, and by then the toggle has set it.
     */
    private LatLng customLocation;

    /**
     * Reverse-geocodes to the first address line of the first match. An IOException from the
     * geocoder leaves the result as "".
     */
    private String getAddressFromLatLng(LatLng latLng) {
        Geocoder geocoder = new Geocoder(getActivity());

        String address = "";
        try {
            address = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1)
                    .get(0).getAddressLine(0);
        } catch (IOException ignored) {
        }

        return address;
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {


        // Any exception from the controller is swallowed, which leaves devices null; then no place
        // is drawn and the defaults stay unset.
        HashMap<String, ArrayList<Device>> devices = null;
        try {
            devices = (HashMap) DLAppData.instance().
                    getDeviceDataController().getDevicesOfType("zos-place");

        } catch (Exception e) {
        }


        Device place = null;
        if (devices != null &&
                devices.get("zos-place") != null &&
                devices.get("zos-place").size() > 0) {
            place = devices.get("zos-place").get(0);
        }

        if (place != null && place.getAttribute("placedefinition") != null) {

            Attribute attr = place.getAttribute("placedefinition");
            String placeDefinition = attr.getValue();
            String[] parts = null;
            // A value with no bar leaves parts null. A value with fewer than three parts is also
            // ignored.
            if (placeDefinition.contains("|")) {
                parts = placeDefinition.split("\\|");
            }
            // For example, "Home|40.5|-74.0" gives the address "Home" and the location (40.5,
            // -74.0), and the radius stays 150. Adding "|200" sets the radius to 200.
            if (parts != null && parts.length >= 3) {
                defaultLocationAddress = parts[0];


                String sLatitude = parts[1];
                String sLongitude = parts[2];
                String sRadius = null;
                if (parts.length > 3) {
                    sRadius = parts[3];
                }

                if (sLatitude != null && sLongitude != null) {
                    // A part that is not a number throws NumberFormatException, and nothing in
                    // this method catches it.
                    double latitude =
                            Double.valueOf(sLatitude).doubleValue();
                    double longitude =
                            Double.valueOf(sLongitude).doubleValue();

                    defaultLocation = new LatLng(latitude, longitude);

                    defaultRadius = 150;
                    if (sRadius != null) {
                        defaultRadius = Double.valueOf(sRadius).doubleValue();
                    }
                    setLocationOnMap(defaultLocation, defaultLocationAddress);
                }
            }
        }

    }

    /**
     * Called with the parsed place here and again when the toggle switches back to the stored
     * location.
     */
    private void setLocationOnMap(LatLng location, String address) {
    }

}

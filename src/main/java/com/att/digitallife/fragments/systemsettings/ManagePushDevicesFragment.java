/*
 * Lists the push-notification contacts registered for the gateway, apart from this device, and
 * lets the user select and delete them. onActivityCreated looks up the screen's views through the
 * activity and inflates two header rows. onStart calls populateDevices, which loads and filters
 * contacts off the UI thread, then builds a new adapter and wires the select-all box. Edit mode
 * turns on row checkboxes. Delete gathers the checked ids into pnidListToDelete and
 * selectedContacts, and a confirmation dialog passes them to deleteDevices. cbSelectAll and the
 * adapter are assigned only when a load finishes, so onClick and escapeEditMode depend on
 * populateDevices having completed once.
 */
package com.att.digitallife.fragments.systemsettings;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.att.app2.core.api.rest.data.User.ContactInfo;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.util.LLog;
import com.att.digitallife.adapters.NotificationDevicesAdapter;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class ManagePushDevicesFragment extends Fragment implements View.OnClickListener {

    private ListView pushDevicesListView;
    /**
     * True when the push preference's active flag is "Y"; it decides whether this device's name is
     * drawn black or greyed out.
     */
    private boolean isNotificationsOn;
    private View btnEditPushDevices;
    private View progressContainer;
    /**
     * Replaced with a new instance on every load, so row checkbox state does not survive a reload.
     */
    private NotificationDevicesAdapter cannedContactsListAdapter;
    /**
     * Header row showing this device's name. It is inflated once and then removed and re-added as
     * a list header on each load.
     */
    private ViewGroup thisDeviceNameView;
    /**
     * Second header row; it holds the select-all checkbox.
     */
    private ViewGroup otherDevicesHeader;
    private View noDevicesView;
    private View llEditOptions;
    private CheckBox cbSelectAll;
    private View btnDelete;
    /**
     * Ids of the checked contacts, rebuilt on each Delete click and emptied by clearSelectedItems.
     */
    private ArrayList<Integer> pnidListToDelete = new ArrayList<>();
    /**
     * Filled by getSelectedItems in the same order as the ids it returns, so deleteDevices can
     * remove the matching rows locally.
     */
    private ArrayList<ContactInfo> selectedContacts = new ArrayList<>();
    /**
     * Contact type kept in the list, compared case-insensitively.
     */
    public static final String PUSH = "PUSH";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View registeredView = inflater.inflate(R.layout.fragment_manage_push_devices, container, false);
        ForeSee.registerFragmentView(registeredView);
        return registeredView;
    }
    /**
     * Starts loading the push notification devices.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, so the list matches the server each time the screen comes back.
        populateDevices();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found through the activity, not this fragment's root, so they must already be
        // in the activity's hierarchy at this point.
        pushDevicesListView = (ListView) getActivity().findViewById(R.id.pushDevicesListView);
        noDevicesView = getActivity().findViewById(R.id.lvEmpty);
        btnEditPushDevices = getActivity().findViewById(R.id.btnEditPushDevices);
        progressContainer = getActivity().findViewById(R.id.progressBarBackground);
        llEditOptions = getActivity().findViewById(R.id.llEditOptions);
        llEditOptions.setVisibility(View.GONE);
        btnDelete = getActivity().findViewById(R.id.btnDelete);
        btnDelete.setEnabled(false);
        View btnCancel = getActivity().findViewById(R.id.btnCancel);

        btnEditPushDevices.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // Any value other than exactly "Y" counts as notifications off.
        isNotificationsOn = "Y".equals(DLAppData.instance().getRestManager().getPushPreference().getActive());
        LayoutInflater inflat = getLayoutInflater();
        // Inflated with the list as parent for layout parameters but not attached; populateDevices
        // adds both as headers.
        thisDeviceNameView = (ViewGroup) inflat.inflate(R.layout.notification_current_devices_item, pushDevicesListView, false);
        otherDevicesHeader = (ViewGroup) inflat.inflate(R.layout.notification_other_devices_header, pushDevicesListView, false);
    }

    @Override
    public void onClick(View v) {
        // Entering edit mode hides the Edit button, shows Delete/Cancel and select-all, greys this
        // device's name and makes the adapter draw checkboxes.
        if (v.getId() == R.id.btnEditPushDevices) {
            btnEditPushDevices.setVisibility(View.GONE);
            llEditOptions.setVisibility(View.VISIBLE);
            cbSelectAll.setVisibility(View.VISIBLE);
            TextView view = (TextView) thisDeviceNameView.findViewById(R.id.text);
            view.setTextColor(getResources().getColor(R.color.fontIconDisabled));
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cannedContactsListAdapter.setShowCheckbox(true);
                    cannedContactsListAdapter.notifyDataSetChanged();
                    pushDevicesListView.invalidateViews();
                }
            });

        } else if (v.getId() == R.id.btnDelete) {
            pnidListToDelete.clear();
            // Replaced by a new list. deleteDevices copies this field when the delete is
            // confirmed.
            pnidListToDelete = getSelectedItems();
            // With two rows checked, the size is 2 and the confirmation dialog opens; with none
            // checked, only the toast appears.
            if (pnidListToDelete.size() > 0) {
                deletePushDevicesPopUp();
            } else{
                Toast.makeText(getContext(), "No devices selected", Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.btnCancel) {
            escapeEditMode();
        }
    }

    /**
     * Leaves edit mode and also runs after a successful delete. The name goes back to black only
     * when notifications are on.
     */
    void escapeEditMode(){
        btnDelete.setEnabled(false);
        llEditOptions.setVisibility(View.GONE);
        btnEditPushDevices.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the header's layout space.
        cbSelectAll.setVisibility(View.INVISIBLE);
        TextView view  = (TextView) thisDeviceNameView.findViewById(R.id.text);
        view.setTextColor(getResources().getColor(isNotificationsOn? R.color.colorGenericBlack:R.color.fontIconDisabled));
        // Flags and both selection lists are cleared before the redraw, so rows come back
        // unchecked.
        clearSelectedItems();
        cannedContactsListAdapter.setShowCheckbox(false);
        cannedContactsListAdapter.notifyDataSetChanged();
        pushDevicesListView.invalidateViews();
    }

    /**
     * Builds the delete confirmation from a custom layout. Only its two buttons can close it,
     * because back and outside taps are disabled below; Delete calls deleteDevices and then
     * dismisses.
     */
    private void deletePushDevicesPopUp() {

        LayoutInflater inflaterSingleButton = getActivity().getLayoutInflater();
        final AlertDialog.Builder singleDialogBox = new AlertDialog.Builder(getActivity());
        View singleDialogView = inflaterSingleButton.inflate(R.layout.dialog_delete_warning, null);
        TextView tvTitle = (TextView) singleDialogView.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.deleteDevices));
        TextView tvInfo = (TextView) singleDialogView.findViewById(R.id.tvInfo);
        tvInfo.setText(getString(R.string.deletePushDevicesConfirmation));
        TextView btnCancel = (TextView) singleDialogView.findViewById(R.id.btnCancel);
        btnCancel.setText(getString(R.string.cancel));
        TextView tvDelete = (TextView) singleDialogView.findViewById(R.id.btnDelete);
        tvDelete.setText(getString(R.string.delete));
        final AlertDialog dialog = singleDialogBox.create();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDevices();
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Zero spacing lets the custom layout fill the dialog.
        dialog.setView(singleDialogView, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Loads and filters contacts on the thread pool, then rebuilds the list on the UI thread. The
     * progress overlay is shown before the work starts and hidden at the end.
     */
    void populateDevices() {

        new AsyncTask<Void, Void, Void>() {
            // Stays empty when no Bluetooth name is found; the filter then drops only contacts
            // whose value is itself empty.
            private String thisDeviceName = "";
            private ArrayList<ContactInfo> filteredNotifications = new ArrayList<>();
            private boolean loadFailed = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Utilities.getInstance().hideKeyboard(getActivity());
                if (progressContainer != null) {
                    progressContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Check the difference between the device name and entry in list.
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // Any exception here is logged and reported to the user. The list then holds
                // whatever was collected before the failure.
                try {
                    // The Bluetooth adapter's name serves as this device's name; a missing adapter
                    // or an empty name leaves it blank.
                    if (mBluetoothAdapter != null) {
                        if (mBluetoothAdapter.getName()!=null&&mBluetoothAdapter.getName().length() > 0) {
                            thisDeviceName = mBluetoothAdapter.getName();
                        }
                    }

                    // loaded as the program screens load them, when no screen has yet
                    if (DLAppData.instance().getRestManager().getProgramContacts() == null || DLAppData.instance().getRestManager().getProgramContacts().size() == 0) {
                        // Fetches for the current gateway when the cached list is null or empty;
                        // the loop below reads getProgramContacts() again afterwards.
                        DLAppData.instance().getRestManager().getProgramContacts(DLAppData.instance().getGatewayId(), "");
                    }
                    for (ContactInfo contact : DLAppData.instance().getRestManager().getProgramContacts()) {
                        // With the name "Pixel", the contacts (PUSH,"Pixel"), (push,"Tablet") and
                        // (EMAIL,"x") leave only "Tablet" in the list.
                        if (PUSH.equalsIgnoreCase(contact.getType()) && !thisDeviceName.equals(contact.getValue())) {
                            filteredNotifications.add(contact);
                        }
                    }
                } catch (Exception e){
                    loadFailed = true;
                    LLog.d("ManagePushDevicesFragment", "load push contacts error");
                }
                // Newest first, since rhs is compared to lhs by date modified. The sort also runs
                // after a failure, on whatever was collected.
                Collections.sort(filteredNotifications, new Comparator<ContactInfo>() {
                    public int compare(ContactInfo lhs, ContactInfo rhs) {
                        return rhs.getDateModifiedCal().compareTo(lhs.getDateModifiedCal());
                    }
                });

                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                // Any exception while binding is swallowed, and the list may then be left partly
                // built.
                try {
                    //To set this device's name and push Disabled Label
                    ((TextView) thisDeviceNameView.findViewById(R.id.text)).setText(thisDeviceName);
                    // This is the only place cbSelectAll is assigned.
                    cbSelectAll = (CheckBox) otherDevicesHeader.findViewById(R.id.cbSelectAll);
                    // Checking select-all sets every contact's flag to match and enables Delete
                    // only while the box is checked.
                    cbSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            for(ContactInfo contactInfo: cannedContactsListAdapter.getContacts()){
                                contactInfo.uiElementCheckBox = isChecked;
                            }
                            cannedContactsListAdapter.notifyDataSetChanged();
                            pushDevicesListView.invalidateViews();
                            btnDelete.setEnabled(isChecked);
                        }
                    });

                    // With notifications off, the name is disabled and greyed and the
                    // push-disabled label is shown; otherwise the label is hidden.
                    if (!isNotificationsOn) {
                        thisDeviceNameView.findViewById(R.id.text).setEnabled(false);
                        thisDeviceNameView.findViewById(R.id.push_disabled).setVisibility(View.VISIBLE);
                        ((TextView) thisDeviceNameView.findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.fontIconDisabled));
                    } else {
                        thisDeviceNameView.findViewById(R.id.text).setEnabled(true);
                        thisDeviceNameView.findViewById(R.id.push_disabled).setVisibility(View.GONE);
                    }

                    thisDeviceNameView.setEnabled(false);

                    // Headers are removed before being added again, so repeated loads from onStart
                    // do not stack duplicates.
                    if (pushDevicesListView != null) {
                        pushDevicesListView.removeHeaderView(thisDeviceNameView);
                        pushDevicesListView.removeHeaderView(otherDevicesHeader);
                    }
                    cannedContactsListAdapter = null;
                    // A fresh adapter over the newly filtered list; earlier selections are
                    // dropped.
                    cannedContactsListAdapter = new NotificationDevicesAdapter(getActivity(), filteredNotifications);

                    cannedContactsListAdapter.notifyDataSetChanged();
                    pushDevicesListView.setAdapter(cannedContactsListAdapter);
                    pushDevicesListView.addHeaderView(thisDeviceNameView);
                    pushDevicesListView.addHeaderView(otherDevicesHeader);

                    // The empty view shows when no other devices remain after filtering, including
                    // after a failed load.
                    if (filteredNotifications.isEmpty()) {
                        noDevicesView.setVisibility(View.VISIBLE);
                    } else {
                        noDevicesView.setVisibility(View.GONE);
                    }
                    // On failure the partial list is still bound, and then the error toast is
                    // shown.
                    if (loadFailed) {
                        Toast.makeText(getContext(), getString(R.string.user_profile_network_error_dialog_header), Toast.LENGTH_LONG).show();
                    }

                    // Each row toggle rebuilds the selection and enables Delete while at least one
                    // row is checked.
                    cannedContactsListAdapter.setOnCheckChangedListener(new NotificationDevicesAdapter.OnCheckChanged() {
                        @Override
                        public void onChanged() {
                            btnDelete.setEnabled(getSelectedItems().size()>0);
                        }
                    });
                    pushDevicesListView.refreshDrawableState();
                    // notify() must be called while holding the list's monitor, or it throws
                    // IllegalMonitorStateException.
                    synchronized (pushDevicesListView) {
                        pushDevicesListView.notify();
                    }
                    System.gc();
                } catch (Exception ignored) {
                }
                // This sits outside the try, so the overlay is hidden even when binding threw.
                progressContainer.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Returns the ids of checked contacts in adapter order and refills selectedContacts as a side
     * effect. For rows A(7, checked), B(9), C(12, checked) it returns [7, 12] and selectedContacts
     * becomes [A, C]. It returns an empty list when there is no adapter yet.
     */
    ArrayList<Integer> getSelectedItems() {
        ArrayList<Integer> list = new ArrayList<>();
        selectedContacts.clear();
        if (cannedContactsListAdapter != null && cannedContactsListAdapter.getContacts() != null) {
            for (ContactInfo contact : cannedContactsListAdapter.getContacts()) {
                if (contact.uiElementCheckBox) {
                    selectedContacts.add(contact);
                    list.add(contact.getId());
                }
            }
        }
        return list;
    }

    /**
     * Empties both selection lists and unchecks every contact in the adapter; it does not redraw
     * the list itself.
     */
    void clearSelectedItems() {
        selectedContacts.clear();
        pnidListToDelete.clear();
        if (cannedContactsListAdapter != null && cannedContactsListAdapter.getContacts() != null) {
            for (ContactInfo contact : cannedContactsListAdapter.getContacts()) {
                contact.uiElementCheckBox = false;
            }
        }
    }

    /**
     * Both lists are copied first because escapeEditMode clears the fields while the request may
     * still be running.
     */
    void deleteDevices() {
        final ArrayList<Integer> idsToDelete = new ArrayList<>(pnidListToDelete);
        final ArrayList<ContactInfo> contactsToDelete = new ArrayList<>(selectedContacts);
        new AsyncTask<Void, Void, BaseMessageString>() {

            @Override
            protected BaseMessageString doInBackground(Void... params) {
                try {
                    // Sends the ids with the first gateway's id and the key from
                    // Utilities.readGoogleKey(); any exception yields null.
                    return DLAppData.instance().getRestManager().deletePushContacts(DLAppData.instance().getUserAuthentication().getGateways().get(0).getId(), Utilities.readGoogleKey(), idsToDelete);
                } catch (Exception e) {
                    LLog.d("ManagePushDevicesFragment", "delete push contacts error");
                }
                return null;
            }

            @Override
            protected void onPostExecute(BaseMessageString response) {
                // The result is ignored once the fragment is no longer attached to an activity.
                if (getActivity() == null) {
                    return;
                }
                // Status "0" removes the deleted rows locally, leaves edit mode and shows the
                // empty view if no rows are left. A null or any other status only shows a toast,
                // and the selection and edit mode stay as they were.
                if (response != null && "0".equalsIgnoreCase(response.status)) {
                    cannedContactsListAdapter.deleteContacts(contactsToDelete);
                    escapeEditMode();
                    getActivity().findViewById(R.id.lvEmpty).setVisibility(cannedContactsListAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    Toast.makeText(getContext(), getString(R.string.user_profile_network_error_dialog_header), Toast.LENGTH_LONG).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

/*
 * Runs one step of moving programs from SMS to push notifications. The user's program contacts are
 * loaded in the background and filtered to push contacts that are not opted out, sorted with the
 * most recently modified first. They are shown as a checkbox list whose selection lives in each
 * contact's uiElementCheckBox flag. getSelectedItems reads those flags both to enable the begin
 * button and to drive UpdateProgramsToPush. That task rewrites and saves every program passed to
 * newInstance, then switches to the next view. onActivityCreated must bind the views before
 * onStart starts the load, because the load's completion writes to them.
 */
package com.att.digitallife.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.data.Program.Datum.Notification;
import com.att.app2.core.api.rest.data.User.ContactInfo;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.utilities.DefaultCustomTypefaceTextView;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class SmsToPushStep2 extends Fragment implements View.OnClickListener {

    /**
     * Matched exactly and case-sensitively against the opt-in status, while the type is matched
     * against PUSH ignoring case.
     */
    private static final String OPT_OUT = "opt-out";
    public static final String PUSH = "PUSH";

    private ViewSwitcher viewSwitcher;

    private ListView pushDevicesListView;
    private PushNotificationDevicesAdapter  cannedContactsListAdapter;

    private View    noDevicesView;
    private View    contentLayout;
    private View    progressContainer;
    private View    btnBeginUpdate;
    private boolean isNotificationsOn;

    /**
     * Set only through newInstance; UpdateProgramsToPush changes each program's notification list
     * in place before saving it.
     */
    private ArrayList<CondensedProgram> programsToUpdate;

    public static SmsToPushStep2 newInstance(ArrayList<CondensedProgram> programsToUpdate) {
        SmsToPushStep2 smsToPushStep2 = new SmsToPushStep2();
        smsToPushStep2.programsToUpdate = programsToUpdate;
        return smsToPushStep2;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sms_to_push_step2_fragment, container, false);
        ForeSee.registerFragmentView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so each return to the fragment reloads contacts and builds a fresh
        // adapter with all selections cleared.
        populateDevices();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up in the host activity, so these ids must exist in the activity's view
        // tree once the fragment's layout is attached.
        viewSwitcher = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitcher);
        pushDevicesListView = (ListView) getActivity().findViewById(R.id.pushDevicesListView);

        noDevicesView = getActivity().findViewById(R.id.lvEmpty);
        // The empty view and the content view both stay hidden until the load finishes and picks
        // which one to show.
        noDevicesView.setVisibility(View.GONE);
        contentLayout = getActivity().findViewById(R.id.contentLayout);
        contentLayout.setVisibility(View.GONE);


        getActivity().findViewById(R.id.ftvExitLayout).setOnClickListener(this);
        getActivity().findViewById(R.id.ftvExitLayoutStp3).setOnClickListener(this);
        btnBeginUpdate = getActivity().findViewById(R.id.btnBeginUpdate);
        btnBeginUpdate.setOnClickListener(this);
        // Stays disabled until at least one contact is checked; the selection listener and the
        // select-all box turn it back on.
        btnBeginUpdate.setEnabled(false);
        progressContainer = getActivity().findViewById(R.id.progressBarBackground);

        isNotificationsOn = "Y".equals(DLAppData.instance().getRestManager().getPushPreference().getActive());
        CheckBox cbSelectAll = (CheckBox) getActivity().findViewById(R.id.cbSelectAll);
        // Select-all writes the same flag to every listed contact and sets the button state
        // straight from the box, without rescanning the selection.
        cbSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                for (ContactInfo cannedContact : cannedContactsListAdapter.getContacts()) {
                    cannedContact.uiElementCheckBox = b;
                }
                btnBeginUpdate.setEnabled(b);
                cannedContactsListAdapter.notifyDataSetChanged();
                pushDevicesListView.invalidateViews();
            }
        });
    }

    public void onClick(View view) {
        if (view.getId() == R.id.btnBeginUpdate) {
            // Both tasks share the thread pool and start together, so the reporting call does not
            // wait for the programs to be saved.
            new UpdateProgramsToPush().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"sms-push-conversion");
        } else if (view.getId() == R.id.ftvExitLayout || view.getId() == R.id.ftvExitLayoutStp3) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter holds the same ContactInfo objects the rest manager returned, so without
        // this reset their check flags would stay set on those shared objects after the fragment
        // is gone.
        if (cannedContactsListAdapter != null) {
            cannedContactsListAdapter.clearSelections();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cannedContactsListAdapter != null) {
            cannedContactsListAdapter.clearSelections();
        }
    }

    void populateDevices() {
        new AsyncTask<Void, Void, Void>() {

            // A new list for each load, filled on the worker thread and handed to the adapter only
            // in onPostExecute.
            private ArrayList<ContactInfo> filteredNotifications = new ArrayList<ContactInfo>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Utilities.getInstance().hideKeyboard(getActivity());
                if (progressContainer != null) {
                    progressContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // This call is made for its effect only and its return value is ignored; the
                    // contacts are then read through the no-argument getter.
                    DLAppData.instance().getRestManager().getProgramContacts(DLAppData.instance().getGatewayId(), "");
                    for (ContactInfo contactInfo :
                            DLAppData.instance().getRestManager().getProgramContacts()) {
                        // Keeps a contact only if its type equals PUSH in any letter case and its
                        // status is not exactly the opt-out value.
                        if (PUSH.equalsIgnoreCase(contactInfo.getType()) && !OPT_OUT.equals(contactInfo
                                .getOptInStatus())) {
                            filteredNotifications.add(contactInfo);
                        }
                    }
                } catch (Exception e) {
                }
                // Most recently modified first
                Collections.sort(filteredNotifications, new Comparator<ContactInfo>() {
                    @Override
                    public int compare(ContactInfo lhs, ContactInfo rhs) {
                        // rhs is compared to lhs to get descending order: a contact modified on
                        // day 9 sorts ahead of one modified on day 5.
                        return rhs.getDateModifiedCal().compareTo(lhs.getDateModifiedCal());
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                try {
                    cannedContactsListAdapter = null;
                    // The adapter is rebuilt on every load, and clearSelections unchecks the
                    // shared contact objects so an earlier selection does not carry over.
                    cannedContactsListAdapter = new PushNotificationDevicesAdapter(getActivity(), filteredNotifications);
                    cannedContactsListAdapter.clearSelections();
                    cannedContactsListAdapter.setDeviceSelectionChangeListener(new DeviceSelectionChangeListener() {
                        @Override
                        public void OnSelectionChanged() {
                            // Each checkbox click rescans every contact's flag rather than
                            // tracking a count, so the button is enabled exactly when at least one
                            // box is checked.
                            if (getSelectedItems().size() > 0) {
                                btnBeginUpdate.setEnabled(true);
                            } else {
                                btnBeginUpdate.setEnabled(false);
                            }
                        }
                    });
                    pushDevicesListView
                            .setAdapter(cannedContactsListAdapter);
                    cannedContactsListAdapter.notifyDataSetChanged();
                    // Only one of the two panels is visible: the no-devices view when the filter
                    // kept nothing, otherwise the list content.
                    if (filteredNotifications.isEmpty()) {
                        noDevicesView.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                    } else {
                        noDevicesView.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                    pushDevicesListView.refreshDrawableState();
                    synchronized (pushDevicesListView) {
                        pushDevicesListView.notify();
                    }
                    System.gc();
                } catch (Exception e) {
                }
                // Placed outside the try so the progress overlay is hidden even when the adapter
                // setup above throws.
                progressContainer.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns the ids of checked contacts in list order, or an empty list while no adapter has
     * been built yet. UpdateProgramsToPush also calls it from its worker thread.
     */
    ArrayList<Integer> getSelectedItems() {

        ArrayList<Integer> selectedIds = new ArrayList<Integer>();

        if (cannedContactsListAdapter != null && cannedContactsListAdapter.getContacts() != null) {
            for (ContactInfo contact : cannedContactsListAdapter.getContacts()) {
                if (contact.uiElementCheckBox) {
                    selectedIds.add(contact.getId());
                }
            }
        }
        return selectedIds;
    }

    interface DeviceSelectionChangeListener {
        void OnSelectionChanged();
    }

    class PushNotificationDevicesAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<ContactInfo> devices;
        private DeviceSelectionChangeListener deviceSelectionChangeListener;

        void setDeviceSelectionChangeListener(DeviceSelectionChangeListener deviceSelectionChangeListener) {
            this.deviceSelectionChangeListener = deviceSelectionChangeListener;
        }

        PushNotificationDevicesAdapter(Context context, ArrayList<ContactInfo> devices) {
            this.devices = devices;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; hasStableIds returns false, so the list does not rely on
            // these ids.
            return 0;
        }

        public ArrayList<ContactInfo> getContacts() {
            return devices;
        }

        /**
         * Unchecks every contact in this adapter and redraws, but does not call the selection
         * listener, so the button state is left as it was.
         */
        void clearSelections() {
            for (ContactInfo cannedContact : devices) {
                cannedContact.uiElementCheckBox = false;
            }
            notifyDataSetChanged();
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            final ContactInfo contactInfo = (ContactInfo) getItem(position);

            ViewHolder holder;
            // Rows are recycled. The click listener is attached only once per row view and finds
            // its contact through the checkbox tag, which is why the tag is rebound below on every
            // call.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.push_notification_devices_item, null);
                holder = new ViewHolder();
                holder.textView = (DefaultCustomTypefaceTextView) convertView.findViewById(R.id.text);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.selectedCheckbox);
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ContactInfo) view.getTag()).uiElementCheckBox = ((CheckBox) view).isChecked();
                        if (deviceSelectionChangeListener != null) {
                            deviceSelectionChangeListener.OnSelectionChanged();
                        }
                        PushNotificationDevicesAdapter.this.notifyDataSetChanged();
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            holder.textView.setText(contactInfo.getValue());
            holder.checkBox.setTag(contactInfo);
            // The box is reset from the flag on every bind so that a recycled row does not show
            // another contact's state; setChecked does not fire the OnClickListener.
            holder.checkBox.setChecked(contactInfo.uiElementCheckBox);

            return convertView;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows themselves cannot be clicked or selected; input comes only through each row's
            // checkbox.
            return false;
        }

        public class ViewHolder {
            DefaultCustomTypefaceTextView textView;
            CheckBox checkBox;
        }
    }

    class UpdateProgramsToPush extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressContainer != null) {
                progressContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (CondensedProgram programToUpdate : programsToUpdate) {

                // Removes only the first SMS notification, in any letter case, of each program.
                // The break also ends the loop right after the removal, so the iteration never
                // advances over the changed list.
                for (Notification notificationToRemove : programToUpdate.getNotifications()) {
                    if (notificationToRemove.getType().equalsIgnoreCase("SMS")) {
                        programToUpdate.getNotifications().remove(notificationToRemove);
                        break;
                    }
                }

                // Every selected contact becomes a PUSH notification whose address is the contact
                // id as text, so id 42 gives address "42".
                for (Integer pushNotificationId : getSelectedItems()) {
                    Notification pushNotification = new Notification();
                    pushNotification.setType("PUSH");
                    pushNotification.setAddress(pushNotificationId.toString());
                    boolean exists = false;
                    for (Notification existingNotification : programToUpdate.getNotifications())
                    {
                        // isEqual guards against adding a push notification the program already
                        // has, so converting the same program twice does not duplicate entries.
                        if (pushNotification.isEqual(existingNotification)){
                            exists=true;
                            break;
                        }
                    }
                    if (!exists) {
                        programToUpdate.getNotifications().add(pushNotification);
                    }
                }
                // Programs are saved one at a time on this worker thread, each right after its own
                // list has been rewritten.
                DLAppData.instance().getRestManager().getProgramService().saveProgram(DLAppData.instance().getGatewayId(), programToUpdate, false);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressContainer != null) {
                progressContainer.setVisibility(View.GONE);
            }
            // Moves the switcher on only after every save call has returned, then sets the
            // app-wide flag and empties the shared list of compliant programs.
            viewSwitcher.showNext();
            DLAppData.instance().forceHideStpWidget = true;
            DLAppData.instance().stpCompliantPrograms.clear();
        }
    }
}

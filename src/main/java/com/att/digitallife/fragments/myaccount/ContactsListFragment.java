/*
 * Shows the current gateway's emergency contacts in a reorderable list and lets the user add a
 * contact or change their order. Contacts are loaded by AsyncTaskFetchContacts on every onStart
 * and on each RefreshUI call. That task caches the list in DLAppData, builds the adapter, limits
 * new contacts to MAX_CONTACTS and then tells the parent fragment's IContactsListener the load is
 * done. The reorder toggle drives clickedMe: turning it on swaps the row click handler for
 * long-press dragging, and turning it off renumbers the contacts and sends the new order through
 * AsyncTaskUpdateEmergencyContact. A failed update shows an error and reloads the list, and onStop
 * cancels whichever task is still running.
 */
package com.att.digitallife.fragments.myaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.User.Contact;
import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.ContactsController.MessageContacts;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.customlistview.RearrangeListView;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.interfaces.IContactsListener;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactsListFragment extends BaseNavigationFragment  implements DLAppConstants, View.OnClickListener {

    /**
     * Order value of the primary contact; a row whose contact has this order shows the
     * primary-account-holder label and starts selected.
     */
    private final int CONTACTS_ORDER_ONE = 1;
    /**
     * Cap on contacts: with 3 loaded the add button offers 5 - 3 = 2 more, and at 5 the button is
     * hidden and the no-more text shown.
     */
    private final int MAX_CONTACTS = 5;

    /**
     * These row view fields are reassigned for every row getView inflates, so they only ever point
     * at the most recently drawn row.
     */
    private LinearLayout llEmergencyContactListItem;
    private TextView tvEmergencyContactListSlNumber;
    private TextView tvEmergencyContactListContactName;
    private TextView tvEmergencyContactListPrimaryAccountHolderLabel;
    private TextView tvContactsHeader;
    private Button btnAddNewContact;
    private TextView tvNoMoreContactsAvailable;
    private RearrangeListView lvEmergencyContactsList;
    private ToggleButton reorder;

    private View rootView;

    /**
     * Task references are kept so onStop, RefreshUI and clickedMe can cancel a running task before
     * dropping or replacing it.
     */
    private AsyncTaskFetchContacts task;
    private AsyncTaskUpdateEmergencyContact updateTask;

    /**
     * Filled by the fetch task from the server response; the item click handler indexes it by
     * adapter position, so it must stay in the adapter's order.
     */
    ArrayList<Contact> arrayListEmergencyContacts;

    private IContactsListener  iContactsListener;
    public ContactsListFragment() {
        // Required empty public constructor
    }

    /**
     * Row tap handler in normal mode; clickedMe removes it in reorder mode and restores it
     * afterwards.
     */
    final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            if (iContactsListener != null) {
                // getPositionForView maps the tapped row view back to its adapter position, which
                // is also the index into the contact list.
                Contact selectedContact = arrayListEmergencyContacts.get(lvEmergencyContactsList.getPositionForView(v));
                iContactsListener.contactListItemClick(selectedContact);
            }
            // getChildAt only covers visible rows, so indexes past them give null and the
            // resulting exception is swallowed and skipped.
            for (int i = 0; i < arrayListEmergencyContacts.size(); i++) {
                try {
                    lvEmergencyContactsList.getChildAt(i).setSelected(false);
                } catch (Exception e) {
                }
            }

            // Selection is set only after the others are cleared, so only the tapped row stays
            // highlighted.
            v.setSelected(true);
        }
    };

    /**
     * Both parameters are ignored and no arguments bundle is set.
     */
    public static ContactsListFragment newInstance(String param1, String param2) {
        ContactsListFragment fragment = new ContactsListFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener comes from the parent fragment, not the activity; if the parent does not
        // implement it, the field stays null and row taps reach no one.
        if (getParentFragment() instanceof IContactsListener) {
            iContactsListener = (IContactsListener)getParentFragment();
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_contacts_list, container, false);
        ForeSee.registerFragmentView(rootView);
        return rootView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The header depends on the first gateway's monitoring type: "P" (any case) gives the
        // emergency-contacts title, any other value the self-monitoring title.
        Gateway login = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
        tvContactsHeader = (TextView)rootView.findViewById(R.id.tvContactsHeader);

        if ("P".equalsIgnoreCase(login.getMonitoringType())) {
            tvContactsHeader.setText(getResources().getString(R.string.emergency_contacts));
        } else {
            tvContactsHeader.setText(getResources().getString(R.string.self_emergency_contacts));
        }

        reorder = (ToggleButton) rootView.findViewById(R.id.btnReorderContacts);
        // Toggling this button calls clickedMe with the new checked state.
        reorder.setOnCheckedChangeListener(rearrangeOnClickListener);

        btnAddNewContact = (Button) rootView.findViewById(R.id.btnAddNewContact);
        btnAddNewContact.setOnClickListener(this);

        tvNoMoreContactsAvailable = (TextView)rootView.findViewById(R.id.tvNoMoreContactsAvailable);

        lvEmergencyContactsList = (RearrangeListView) rootView.findViewById(R.id.lvEmergencyContactsList);
        // This click handler is also restored by clickedMe when reorder mode is switched off.
        lvEmergencyContactsList.setOnItemClickListener(mOnItemClickListener);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a task still running is cancelled and cleared; a finished task keeps its reference
        // until replaced.
        if(task!=null){
            if(task.getStatus()==AsyncTask.Status.RUNNING){
                task.cancel(true);
                task = null;
            }
        }

        if(updateTask!=null){
            if(updateTask.getStatus()==AsyncTask.Status.RUNNING){
                updateTask.cancel(true);
                updateTask = null;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Running on each start reloads the contacts whenever the screen comes back; the
        // thread-pool executor lets this task run alongside an update task.
        task = new AsyncTaskFetchContacts();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



    @Override
    public void onDetach() {
        super.onDetach();
        iContactsListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddNewContact:
                iContactsListener.contactsListCreateNew();
                break;

        }
    }

    /**
     * Reloads the list; a running fetch is cancelled first so its late result cannot replace the
     * new one.
     */
    public void RefreshUI(){
        if(task!=null){
            if(task.getStatus()==AsyncTask.Status.RUNNING){
                task.cancel(true);
                task = null;
            }
        }
        task = null;
        task = new AsyncTaskFetchContacts();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Background call to fetch all contacts.
     */
    private class AsyncTaskFetchContacts extends AsyncTask<String, Integer, MessageContacts> {

        /**
         * Built with the task, so the fragment must be attached to an activity when the task is
         * constructed.
         */
        private final ProgressDialog mProgressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utilities.getInstance().hideKeyboard(getActivity());
            SpannableString spanString = new SpannableString(getResources().getString(R.string.please_wait));
            spanString.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mProgressDialog.setMessage(spanString);
            // Not cancelable, so the user waits for the load; it is dismissed in onPostExecute or
            // onCancelled.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected MessageContacts doInBackground(String... params) {
            MessageContacts action = null;
            try {
                // Stays null when the REST call throws, which onPostExecute treats as a network
                // error.
                action = DLAppData.instance().getRestManager().getContacts(DLAppData.instance().getGatewayId());
            } catch (RestServicesException e1) {
                e1.printStackTrace();
            }

            return action;
        }

        @Override
        protected void onCancelled() {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(MessageContacts action) {
            // A cancelled task changes nothing on screen; onCancelled has already dismissed the
            // dialog.
            if (isCancelled()){
                return;
            }

            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            if(action != null){
                EmergencyContactsListAdapter adapter = null;
                arrayListEmergencyContacts = action.getContent();

                // On an empty or null list the shown list is left unchanged, and the add button is
                // hidden only when DLAppData has no cached list either.
                if (arrayListEmergencyContacts == null || arrayListEmergencyContacts.size() == 0){

                    if (DLAppData.instance().getArrayListEmergencyContacts() == null){
                        btnAddNewContact.setVisibility(View.GONE);
                    }
                }
                else {
                    // The non-empty list is cached in DLAppData; the update task reads its first
                    // contact for the dual-pane detail view.
                    DLAppData.instance().setArrayListEmergencyContacts(arrayListEmergencyContacts);

                    try {
                        adapter = new EmergencyContactsListAdapter(getActivity(), arrayListEmergencyContacts);
                    } catch (Exception e) {
                    }


                    // If the adapter could not be built, the error dialog is shown and nothing
                    // else changes; the listener's loaded callback is not called.
                    if (adapter == null) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        builder.setTitle(R.string.user_profile_network_error_dialog_header).setCancelable(false).
                                setMessage(R.string.user_profile_network_error_dialog_message).setPositiveButton(R.string.user_profile_network_error_dialog_confirm, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        AlertDialog alert = builder.create();


                        alert.show();

                        return;
                    }


                    // The list view is handed the same ArrayList the adapter wraps before the
                    // adapter is attached.
                    lvEmergencyContactsList.setDeviceList(arrayListEmergencyContacts);
                    lvEmergencyContactsList.setAdapter(adapter);

                    // Example: with 4 contacts, remaining = 5 - 4 = 1, which fills both the button
                    // text and its accessibility description.
                    if (action.content.size() < MAX_CONTACTS) {
                        tvNoMoreContactsAvailable.setVisibility(View.GONE);
                        int remainingContactsAvailable = MAX_CONTACTS - Integer.valueOf(action.content.size());

                        btnAddNewContact.setText(String.format(getString(R.string.emergency_contacts_button_new_contact_part1), remainingContactsAvailable + ""));
                        String contactLabel = String.format(getString(R.string.accessibility_add_contact_up_to), remainingContactsAvailable + "");
                        btnAddNewContact.setContentDescription(contactLabel);

                        btnAddNewContact.setVisibility(View.VISIBLE);
                    }
                    else {
                        btnAddNewContact.setVisibility(View.GONE);
                        tvNoMoreContactsAvailable.setVisibility(View.VISIBLE);
                    }
                    // The loaded callback fires only after a non-empty list has been shown.
                    iContactsListener.contactsListLoadedFromBackendCallback();

                }
            }
            else {
                // A null response means the REST call failed, so only the network error dialog is
                // shown and the list keeps its previous contents.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle(R.string.user_profile_network_error_dialog_header).setCancelable(false).
                        setMessage(R.string.user_profile_network_error_dialog_message).setPositiveButton(R.string.user_profile_network_error_dialog_confirm, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                AlertDialog alert = builder.create();


                alert.show();
            }
        }
    }


    /**
     * Adapter to populate each row.
     * A new emergency_contact_list_item view is inflated for every row; the first
     * contact is excluded from rearranging.
     */
    public class EmergencyContactsListAdapter extends ArrayAdapter<Contact> {

        private final Context context;
        private final List<Contact> listEmergencyContacts;

        /**
         * Maps each contact to the index it had when the adapter was built, so item ids follow the
         * contact and not its current row; keys use Contact's equals and hashCode.
         */
        final HashMap<Contact, Integer> deviceSideArray = new HashMap<Contact, Integer>();

        final int INVALID_ID = -1;

        /**
         * The id map is filled once, in list order, from the list passed in.
         */
        public EmergencyContactsListAdapter(Context context, List<Contact> emergencyContacts) {

            super(context, 0, emergencyContacts);
            this.context = context;
            listEmergencyContacts = emergencyContacts;

            for (int i = 0; i < emergencyContacts.size(); ++i) {
                deviceSideArray.put(emergencyContacts.get(i), i);
            }
        }

        @Override
        public long getItemId(int position) {

            // Position 0 and out-of-range positions get INVALID_ID; with 3 contacts in their
            // starting order the ids are -1, 1 and 2.
            if (position < 1 || position >= deviceSideArray.size()) {
                return INVALID_ID;
            }
            Contact item = listEmergencyContacts.get(position);

            return deviceSideArray.get(item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // convertView is not reused; every call inflates a fresh row.
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.emergency_contact_list_item, parent, false);

            llEmergencyContactListItem = (LinearLayout) view.findViewById(R.id.llEmergencyContactListItem);
            tvEmergencyContactListSlNumber = (TextView) view.findViewById(R.id.tvEmergencyContactListSlNumber);
            tvEmergencyContactListContactName = (TextView) view.findViewById(R.id.tvEmergencyContactListContactName);
            tvEmergencyContactListPrimaryAccountHolderLabel = (TextView) view.findViewById(R.id.tvEmergencyContactListPrimaryAccountHolderLabel);

            // Row numbers are 1-based, so position 0 shows "1.".
            tvEmergencyContactListSlNumber.setText(String.valueOf(position + 1) + ".");

            tvEmergencyContactListContactName.setText(listEmergencyContacts.get(position).getFirstName() + " " + listEmergencyContacts.get(position).getLastName());

            // A row whose contact has order 1 shows the label and selects its container; other
            // rows only hide the label.
            if (CONTACTS_ORDER_ONE == listEmergencyContacts.get(position).getOrder()) {
                tvEmergencyContactListPrimaryAccountHolderLabel.setVisibility(View.VISIBLE);
                llEmergencyContactListItem.setSelected(true);
            } else {
                tvEmergencyContactListPrimaryAccountHolderLabel.setVisibility(View.GONE);
            }

            // while reordering, show the hamburger on every row but the first one
            if (isCheckedButton && position != 0) {
                RelativeLayout hamburger = (RelativeLayout) view.findViewById(R.id.hamburgerIcon);
                hamburger.setVisibility(View.VISIBLE);
                TextView rightCaret = (TextView) view.findViewById(R.id.rightCaret);
                rightCaret.setVisibility(View.GONE);
            }

            return view;
        }
    }

    /**
     * Passes every checked-state change of the reorder toggle to clickedMe.
     */
    final CompoundButton.OnCheckedChangeListener rearrangeOnClickListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            clickedMe(buttonView, isChecked);
        }
    };
    /**
     * Read by getView and the long-click handler; it is set in clickedMe, so rows drawn later pick
     * up the current mode.
     */
    private boolean isCheckedButton = false;

    /**
     * The argument shadows the field; the field is updated explicitly in each branch so getView
     * and the long-click handler see the new mode.
     */
    public void clickedMe(CompoundButton buttonView, boolean isCheckedButton) {
        if(lvEmergencyContactsList !=null) {
            if (isCheckedButton) {

                // Only rows currently on screen are changed here; rows drawn later get the handle
                // from getView via isCheckedButton.
                for (int i = 0; i < lvEmergencyContactsList.getChildCount(); ++i) {
                    LinearLayout row = (LinearLayout) lvEmergencyContactsList.getChildAt(i);
                    RelativeLayout hamburger = (RelativeLayout) row.findViewById(R.id.hamburgerIcon);
                    TextView rightcaret = (TextView) row.findViewById(R.id.rightCaret);
                    hamburger.setVisibility(View.VISIBLE);
                    rightcaret.setVisibility(View.GONE);

                    //hide the first one
                    if (i == 0)
                        hamburger.setVisibility(View.GONE);
                }

                // Taps no longer open contact details while reordering; the long-press handler
                // starts the drag instead.
                lvEmergencyContactsList.setOnItemClickListener(null);

                this.isCheckedButton = true;
                lvEmergencyContactsList.setOnItemLongClickListener(mOnItemLongClickListener);
                // During reorder, ACTION_DOWN stops the parent from intercepting the gesture and
                // ACTION_UP allows it again, so the parent does not take over a drag.
                lvEmergencyContactsList.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        int action = event.getAction();

                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                // Disallow ScrollView to intercept touch events.
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                break;

                            case MotionEvent.ACTION_UP:
                                // Allow ScrollView to intercept touch events.
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }

                        // Handle ListView touch events.
                        v.onTouchEvent(event);
                        // The event was already passed to the list above, so returning true marks
                        // it handled.
                        return true;
                    }
                });

            } else {

                for (int i = 0; i < lvEmergencyContactsList.getChildCount(); ++i) {
                    LinearLayout row = (LinearLayout) lvEmergencyContactsList.getChildAt(i);
                    RelativeLayout hamburger = (RelativeLayout) row.findViewById(R.id.hamburgerIcon);
                    TextView rightcaret = (TextView) row.findViewById(R.id.rightCaret);
                    hamburger.setVisibility(View.GONE);
                    rightcaret.setVisibility(View.VISIBLE);

                }

                // Leaving reorder mode restores the row tap handler and removes the drag touch
                // handling.
                lvEmergencyContactsList.setOnItemClickListener(mOnItemClickListener);

                lvEmergencyContactsList.setOnTouchListener(null);
                this.isCheckedButton = false;
                // A null result from the list view means no update is sent.
                ArrayList<Contact> rearranged = lvEmergencyContactsList.modifyCameraOrder();
                if (rearranged != null) {
                    // Orders are renumbered 1, 2, 3... in the new sequence; a list rearranged to
                    // B, A, C gives B=1, A=2, C=3.
                    int order = 1;
                    for (Contact contact : rearranged) {
                        contact.setOrder(order++);
                    }
                    // Any update still running is cancelled so only the latest order is sent.
                    if(updateTask!=null){
                        if(updateTask.getStatus()==AsyncTask.Status.RUNNING){
                            updateTask.cancel(true);
                            updateTask = null;
                        }
                    }
                    updateTask = null;
                    updateTask = new AsyncTaskUpdateEmergencyContact();
                    // The list is passed as the single vararg, which doInBackground reads as
                    // updatedContacts[0].
                    updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rearranged);
                }
            }
        }
    }
    private final AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

            // Dragging starts only in reorder mode and never from the first row; the long press is
            // consumed in every case.
            if (isCheckedButton && position != 0) {
                lvEmergencyContactsList.dragDropList(position);
            }

            return true;
        }
    };
    private class AsyncTaskUpdateEmergencyContact extends AsyncTask<ArrayList<Contact>, Integer, BaseMessageString> {
        private ProgressDialog mProgressDialog = new ProgressDialog(getActivity());

        @SuppressWarnings("unused")
        @Override
        protected BaseMessageString doInBackground(ArrayList<Contact>... updatedContacts) {
            BaseMessageString action = null;
            try {
                // Left null if the REST call throws, which onPostExecute reports as an error.
                action = DLAppData.instance().getRestManager().updateContacts(DLAppData.instance().getGatewayId(), updatedContacts[0]);
            } catch (RestServicesException e) {
                e.printStackTrace();
            }
            return action;
        }

        protected void onPostExecute(BaseMessageString action) {

            if(action != null) {
                // Status "0" means success, and on dual-pane layouts the listener gets the first
                // cached contact; "500.701" does nothing, and any other status or a null response
                // shows the error and reloads.
                if (action.status.equals("0")) {
                    if(getResources().getBoolean(R.bool.is_dual_pane)){
                        if(iContactsListener!=null){
                            iContactsListener.contactListItemClick(DLAppData.instance().getArrayListEmergencyContacts().get(0));
                        }
                    }
                } else if (action.status.equals("500.701")) {

                } else {
                    showUpdateError();
                }
            } else {
                showUpdateError();
            }
        }

        /**
         * Shows the error dialog and reloads the list, so the screen matches the order the server
         * still holds.
         */
        private void showUpdateError() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.user_profile_network_error_dialog_header).setCancelable(false).
                    setMessage(R.string.user_profile_network_error_dialog_message).setPositiveButton(R.string.user_profile_network_error_dialog_confirm, null);
            builder.create().show();
            // The reload starts right away; it does not wait for the dialog to be confirmed.
            RefreshUI();
        }
    }
}

/*
 * Fetches the gateway's user profiles on a background thread each time the fragment resumes or
 * RefreshUI is called, filters them by the signed-in user's master flag and permissions, and shows
 * them in a list with an add-profile button. onActivityCreated looks up the views that onResume
 * and the task's onPostExecute later use, so those lookups must happen before the first fetch. The
 * task stores the filtered list and a count in DLAppData, builds the adapter, and wires row clicks
 * either to the parent fragment (dual pane) or to a separate detail activity. A parent fragment
 * implementing IUserProfilesListener is captured on attach and cleared on detach, and it receives
 * the create-new, item-click and list-loaded callbacks.
 */
package com.att.digitallife.fragments.systemsettings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.UserProfiles.UserProfile;
import com.att.app2.core.api.rest.message.UserProfilesController.MessageUserProfiles;
import com.att.digitallife.activity.userprofile.UserProfileExpandedActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.interfaces.IUserProfilesListener;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class UserProfilesListFragment extends BaseNavigationFragment implements DLAppConstants, View.OnClickListener {

    private final int USER_PROFILES_ORDER_ONE = 1;
    /**
     * Limit on profiles: a content size below it shows the add button with a remaining count, and
     * a size at or above it shows the no-more-profiles text instead.
     */
    private final int MAX_USER_PROFILES = 11;

    private View rootView;
    private ProgressDialog mProgressDialog;
    private IUserProfilesListener iUserProfilesListener;
    private Button btnAddNewProfile;
    private TextView tvNoMoreProfilesAvailable;
    private ListView lvUserProfilesList;
    private TextView tvUserProfilesListContactName;
    private TextView tvProfileListRightArrow;
    private TextView tvUserProfilesListPrimaryAccountHolderLabel;
    private LinearLayout llUserProfilesListItem;
    private CustomToggleButton toggleButtonUserProfilesTouchIDToggle;
    private LinearLayout llUserProfilesListFingerprintControls;
    /**
     * The single fetch task for this fragment; it is replaced on every resume or RefreshUI, and
     * cancelled first if it is still running.
     */
    private AsyncTaskFetchUserProfiles taskFetchUserProfiles;

    public UserProfilesListFragment() {
    }

    public static UserProfilesListFragment newInstance() {
        UserProfilesListFragment fragment = new UserProfilesListFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a parent fragment that implements the interface is kept; when the fragment is
        // hosted directly by an activity the listener stays null and every callback below is
        // skipped.
        if(null != this.getParentFragment() && this.getParentFragment() instanceof IUserProfilesListener) {
            iUserProfilesListener = (IUserProfilesListener) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept because onActivityCreated finds all the list, button and label views
        // through it.
        rootView = inflater.inflate(R.layout.user_profiles_list_view, container, false);
        ForeSee.registerFragmentView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        btnAddNewProfile = (Button)rootView.findViewById(R.id.btnAddNewProfile);
        btnAddNewProfile.setOnClickListener(this);
        tvNoMoreProfilesAvailable = (TextView) rootView.findViewById(R.id.tvNoMoreProfilesAvailable);
        lvUserProfilesList = (ListView) rootView.findViewById(R.id.lvUserProfilesList);
        // The fingerprint container is looked up under its TouchID id; onResume hides it on every
        // resume.
        llUserProfilesListFingerprintControls = (LinearLayout) rootView.findViewById(R.id.llUserProfilesListTouchIDControls);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A still-running fetch is cancelled before the new one starts, so two results cannot both
        // rebuild the list; a cancelled AsyncTask gets onCancelled instead of onPostExecute, so
        // the old result is never drawn.
        if(taskFetchUserProfiles != null && taskFetchUserProfiles.getStatus() == AsyncTask.Status.RUNNING) {
            taskFetchUserProfiles.cancel(true);
        }
        taskFetchUserProfiles = null;
        taskFetchUserProfiles = new AsyncTaskFetchUserProfiles();
        taskFetchUserProfiles.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The fingerprint controls are hidden on every resume, whatever the fetched permissions
        // turn out to be.
        llUserProfilesListFingerprintControls.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a running task is cancelled and dropped here; a finished task's reference is kept,
        // and the next onResume replaces it anyway.
        if(taskFetchUserProfiles != null && taskFetchUserProfiles.getStatus() == AsyncTask.Status.RUNNING) {
            taskFetchUserProfiles.cancel(true);
            taskFetchUserProfiles = null;
            // The dialog is non-cancelable, so it is dismissed here to keep it from staying over
            // the paused screen.
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a task finishing after detach does not call back into a parent that no
        // longer hosts this fragment.
        iUserProfilesListener = null;
    }

    @Override
    public void onClick(View v) {
        // Only the add-profile button registers this fragment as its click listener, so any click
        // here means create a new profile, which the parent handles; without a parent listener
        // nothing happens.
        if(null!=iUserProfilesListener)
            iUserProfilesListener.userProfilesCreateNew();
    }


    /**
     * Performs the same cancel-and-restart as onResume but leaves the fingerprint controls as they
     * are, so callers can reload the list after a profile changes.
     */
    public void RefreshUI()
    {
        if(taskFetchUserProfiles != null && taskFetchUserProfiles.getStatus() == AsyncTask.Status.RUNNING) {
            taskFetchUserProfiles.cancel(true);
        }
        taskFetchUserProfiles = null;
        taskFetchUserProfiles = new AsyncTaskFetchUserProfiles();
        taskFetchUserProfiles.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * onPreExecute creates the dialog without showing it, so this is where it gets shown; a
     * RUNNING status means onPreExecute has already run, so mProgressDialog is set.
     */
    public void checkTask()
    {
        if(taskFetchUserProfiles != null && taskFetchUserProfiles.getStatus() == AsyncTask.Status.RUNNING) {
            mProgressDialog.show();
        }
    }

    /**
     * Loads the profiles through the REST manager off the main thread, then filters them and
     * rebuilds the list and button on the main thread.
     */
    private class AsyncTaskFetchUserProfiles extends AsyncTask<String, Integer, MessageUserProfiles> {
        /**
         * The gateway id is read once, when the task object is created on the main thread, not
         * when the background work starts.
         */
        String gatewayID = DLAppData.instance().getGatewayId();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Utilities.getInstance().hideKeyboard(getActivity());

            // The please-wait message is wrapped in a span that applies the custom typeface across
            // its whole length.
            SpannableString s = new SpannableString(
                    getResources().getString(R.string.please_wait));
            s.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, s.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Any dialog left from an earlier task is dismissed before the field is overwritten,
            // so no old dialog window is left open.
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(s);
            mProgressDialog.setCancelable(false);
        }

        @Override
        protected MessageUserProfiles doInBackground(String... params) {
            MessageUserProfiles userProfilesListObj = null;
            try {
                    // The REST call blocks, which is why it runs in doInBackground rather than on
                    // the main thread.
                    userProfilesListObj = DLAppData.instance().getRestManager().getUserProfiles(gatewayID);
            } catch (RestServicesException e) {
                // On a REST failure the result stays null, and onPostExecute reports a null result
                // with a toast.
                e.printStackTrace();
            }
            return userProfilesListObj;
        }

        @Override
        protected void onPostExecute(MessageUserProfiles messageUserProfiles) {
            // A fragment that is no longer added cannot use getResources or its views, so the
            // result is dropped.
            if (!isAdded()) {
                return;
            }
            if (isCancelled()) {
                return;
            }
            try {
                // mProgressDialog is non-null here because onPreExecute of this same task created
                // it.
                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                if (messageUserProfiles != null ) {
                    final ArrayList<UserProfile> arrayListUserProfiles = messageUserProfiles.getContent();
                    final ArrayList<String> userPermissions = DLAppData.instance().getUserAuthentication().getPermissions();
                    // The nine account-management permissions; a user holding none of them is
                    // limited below to seeing only their own profile.
                    ArrayList<String> accountPermissions = new ArrayList<String>();
                    accountPermissions.add(0, "CREATE_CUSTOM_ACCOUNT");
                    accountPermissions.add(1, "CREATE_FULL_ACCOUNT");
                    accountPermissions.add(2, "CREATE_GUEST_ACCOUNT");
                    accountPermissions.add(3, "DELETE_OTHER_FULL_ACCOUNTS");
                    accountPermissions.add(4, "DELETE_OTHER_CUSTOM_ACCOUNTS");
                    accountPermissions.add(5, "DELETE_OTHER_GUEST_ACCOUNTS");
                    accountPermissions.add(6, "EDIT_OTHER_CUSTOM_ACCOUNTS");
                    accountPermissions.add(7, "EDIT_OTHER_FULL_ACCOUNTS");
                    accountPermissions.add(8, "EDIT_OTHER_GUEST_ACCOUNTS");
                    if(!(arrayListUserProfiles == null  || arrayListUserProfiles.size() == 0 )) {
                        // Non-master users lose the first entry of the list, which is the entry
                        // getView labels as primary account holder for master users.
                        if (DLAppData.instance().getUserAuthentication() != null && !DLAppData.instance().getUserAuthentication().isMaster()) {
                            arrayListUserProfiles.remove(0);
                        }
                        // Example: if the user's permissions hold none of the nine names, disjoint
                        // is true and every profile with a non-empty uuid other than the user's is
                        // removed; a profile with an empty uuid is kept.
                        if (Collections.disjoint(userPermissions, accountPermissions)) {
                            Iterator<UserProfile> iterator = arrayListUserProfiles.iterator();
                            while (iterator.hasNext()) {
                                UserProfile userProfile = iterator.next();
                                // The user's uuid goes through String.valueOf so it can be
                                // compared as a string with each profile's uuid.
                                if (!StringUtils.isEmpty(userProfile.getUuid()) && !userProfile.getUuid().equals(String.valueOf(DLAppData.instance().getUserAuthentication().getUuid())))
                                    iterator.remove();
                            }
                        }
                        // The filtered list is published to DLAppData for the detail screens; the
                        // stored count is taken from messageUserProfiles.content.
                        DLAppData.instance().setArrayListUserProfiles(arrayListUserProfiles);
                        DLAppData.instance().setNumberOfUserProfiles(messageUserProfiles.content.size());
                        FragmentActivity activity = getActivity();
                        // Without an activity no adapter can be built, so the method stops here
                        // after the list and count have been saved.
                        if (activity == null)
                            return;
                        final UserProfilesListAdapter userProfilesListAdapter = new UserProfilesListAdapter(activity, arrayListUserProfiles);
                        lvUserProfilesList.setAdapter(userProfilesListAdapter);

                        //set click event on principle listview items
                        lvUserProfilesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // The clicked profile is stored in DLAppData for the detail screen
                                // to read; the intent started below carries no extras.
                                DLAppData.instance().setUserProfile(arrayListUserProfiles.get(lvUserProfilesList.getPositionForView(view)));
                                //mark the clicked item as selected and restyle the list
                                view.setSelected(true);
                                changeStyleOnItemSelected(position);
                                //call the fragment that shows User Profiles detail, when dual pane is enabled
                                if (getResources().getBoolean(R.bool.is_dual_pane)) {
                                    if (null != iUserProfilesListener) {
                                        DLAppData.instance().setUserProfile(arrayListUserProfiles.get(position));
                                        iUserProfilesListener.userProfilesListItemClick();
                                    }
                                    //else launch the activity that contains User Profiles detail fragment, when dual pane is not enabled
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), UserProfileExpandedActivity.class);
                                    startActivity(intent);
                                }
                            }
                        });

                        // Example: a content size of 4 shows the button with new_profile text + "7
                        // " + remaining text; a size of 11 or more hides the button and shows the
                        // no-more text.
                        if (messageUserProfiles.content.size() < MAX_USER_PROFILES) {
                            btnAddNewProfile.setVisibility(View.VISIBLE);
                            tvNoMoreProfilesAvailable.setVisibility(View.GONE);
                            int number = MAX_USER_PROFILES - Integer.valueOf((messageUserProfiles.content.size()));
                            btnAddNewProfile.setText(getResources().getString(R.string.user_profile_button_new_profile)
                                    +
                                   (String.valueOf(number) + " "
                                            +
                                            getResources().getString(R.string.user_profile_button_new_profile_remaining)));
                        } else {
                            btnAddNewProfile.setVisibility(View.GONE);
                            tvNoMoreProfilesAvailable.setVisibility(View.VISIBLE);
                        }
                        // The parent is notified only after the list and button have been updated.
                        if (null != iUserProfilesListener)
                            iUserProfilesListener.userProfilesListLoadedFromBackendCallback();

                        ArrayList<String> permissions = DLAppData.instance().getUserAuthentication().getPermissions();
                        // All three create permissions are required; if any one is missing, both
                        // the button and the no-more text are hidden, overriding the count-based
                        // choice above.
                        if(!(permissions.contains("CREATE_GUEST_ACCOUNT") && permissions.contains("CREATE_CUSTOM_ACCOUNT") && permissions.contains("CREATE_FULL_ACCOUNT"))) {
                            btnAddNewProfile.setVisibility(View.GONE);
                            tvNoMoreProfilesAvailable.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        // A null or empty content list gets the same network-error toast as a null
                        // response.
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.user_profile_network_error_dialog_header), Toast.LENGTH_SHORT).show();
                        // Error
                    }
                }
                else
                {
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.user_profile_network_error_dialog_header), Toast.LENGTH_SHORT).show();
                    // Error
                }
            } catch (Exception e) {
                //failures while updating the list are ignored
            }
        }
    }

    /**
     * Adapter over the filtered profile list; it colors the row whose position matches
     * selectedItem and marks row 0 as primary holder for master users.
     */
    private class UserProfilesListAdapter extends ArrayAdapter<UserProfile> {

        private final Context context;
        private final List<UserProfile> listUserProfiles;
        /**
         * -1 matches no position, so no row is colored as selected until the first click.
         */
        private int selectedItem = -1;

        UserProfilesListAdapter(Context context, List<UserProfile> listUserProfiles) {
            super(context , 0, listUserProfiles);
            this.context = context;
            this.listUserProfiles = listUserProfiles;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call and convertView is ignored; the row's views
            // are written into the fragment's fields, which therefore hold the views of the last
            // row built.
            View viewExpandedList = getActivity().getLayoutInflater().inflate(
                    R.layout.user_profile_list_item, parent, false);

            llUserProfilesListItem = (LinearLayout) viewExpandedList.findViewById(R.id.llUserProfilesListItem);
            tvUserProfilesListContactName = (TextView) viewExpandedList.findViewById(R.id.tvUserProfilesListContactName);
            tvProfileListRightArrow = (TextView) viewExpandedList.findViewById(R.id.tvProfileListRightArrow);
            tvUserProfilesListPrimaryAccountHolderLabel = (TextView) viewExpandedList.findViewById(R.id.tvUserProfilesListPrimaryAccountHolderLabel);
            // The name and arrow get the selected color only when this position equals
            // selectedItem.
            changeItemViewStyle(position, tvUserProfilesListContactName, tvProfileListRightArrow);

            // The full name is used only when both first and last name are non-blank after
            // trimming; for example, first "Ann" with last " " shows the user name instead.
            if(listUserProfiles.get(position).getFirstName().trim().length()!=0 && listUserProfiles.get(position).getLastName().trim().length()!=0)
            {
                tvUserProfilesListContactName.setText(listUserProfiles.get(position)
                        .getFirstName()
                        + " "
                        + listUserProfiles.get(position).getLastName());
            }
            else
            {
                tvUserProfilesListContactName.setText(listUserProfiles.get(position)
                        .getUserName());
            }

            //for master users the first item is the primary account holder
            if((DLAppData.instance().getUserAuthentication() != null) && (DLAppData.instance().getUserAuthentication().isMaster()) && (position == 0)) {
                tvUserProfilesListPrimaryAccountHolderLabel.setVisibility(View.VISIBLE);
                //special condition for the listview item to keep highlighted colours for the principle user
                llUserProfilesListItem.setSelected(true);
            } else {
                tvUserProfilesListPrimaryAccountHolderLabel.setVisibility(View.GONE);
            }
            return viewExpandedList;
        }

        //set expanded listview item style on selected
        private void changeItemViewStyle(int position, TextView... textViews) {
            // Every text view passed in gets the same color, so the name and arrow of a row always
            // change together.
            if (position == selectedItem) {
                //style item if SELECTED
                for (TextView textView : textViews) {
                    textView.setTextColor(context.getResources().getColor(R.color.colorSelectedItem));
                }
            } else {
                //style item if NOT SELECTED
                for (TextView textView : textViews) {
                    textView.setTextColor(context.getResources().getColor(R.color.colorTextDark));
                }
            }
        }

        /**
         * Only stores the index; the caller must call notifyDataSetChanged for rows to be redrawn,
         * as changeStyleOnItemSelected does.
         */
        public void setSelectedItem(int selectedItem) {
            this.selectedItem = selectedItem;
        }
    }

    /**
     * Marks the given position as selected and refreshes the list.
     */
    private void changeStyleOnItemSelected(final int position){

        // The cast holds because the only adapter ever set on this list is the
        // UserProfilesListAdapter built in onPostExecute.
        final UserProfilesListAdapter userProfilesListAdapter = (UserProfilesListAdapter)lvUserProfilesList.getAdapter();
        userProfilesListAdapter.setSelectedItem(position);
        userProfilesListAdapter.notifyDataSetChanged();
    }
}

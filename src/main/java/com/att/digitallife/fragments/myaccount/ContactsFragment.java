/*
 * Hosts the emergency contacts screen as a list fragment plus an optional detail pane, both as
 * child fragments, and receives the list's callbacks through IContactsListener. onActivityCreated
 * places the list in its container, and opens a new-contact form when a pending deep link path
 * contains "new". A tapped contact is serialized to JSON under "CONTACT_SELECTED". The
 * is_dual_pane resource decides whether it opens EmergencyContactsExpandedActivity or goes to
 * loadExpandedFragment, which creates the detail fragment once and later only refreshes it.
 */
package com.att.digitallife.fragments.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.att.app2.core.api.rest.data.User.Contact;
import com.att.digitallife.activity.emergencycontacts.EmergencyContactsExpandedActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.interfaces.IContactsListener;
import com.foresee.sdk.ForeSee;
import com.google.gson.Gson;

public class ContactsFragment extends BaseNavigationFragment implements IContactsListener, DLAppConstants
{
    ContactsListFragment contactsListFragment;
    ContactsExpandedFragment contactsExpandedFragment;
    /**
     * Reused for each commit; every use begins a fresh transaction first.
     */
    FragmentTransaction transaction;

    public ContactsFragment()
    {
        super();
    }

    //	Views
    private View rootView;
    FrameLayout contactsListFrameLayoutContainer;
    /**
     * Null when the layout has no detail container. contactsListLoadedFromBackendCallback uses
     * that to decide whether to open a detail pane.
     */
    FrameLayout contactsExpandedFrameLayoutContainer;

    /**
     * Both the list and the detail transactions are added to the back stack under this name.
     */
    private final String CONTACTS_BACK_STACK = "CONTACTS_BACK_STACK";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Obtain handles to UI objects
        rootView = inflater.inflate(R.layout.fragment_contacts, container,
                false);
        ForeSee.registerFragmentView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        contactsListFrameLayoutContainer = (FrameLayout) rootView.findViewById(R.id.contactsListFrameLayoutContainer);
        contactsExpandedFrameLayoutContainer = (FrameLayout) rootView.findViewById(R.id.contactsExpandedFrameLayoutContainer);

        contactsListFragment= new ContactsListFragment();

        transaction = getChildFragmentManager().beginTransaction();

        // Show the contacts list in its container
		transaction.replace(R.id.contactsListFrameLayoutContainer, contactsListFragment, "CONTACTS_TAG_USER_LIST");

        // Add this transaction to the back stack
        transaction.addToBackStack(CONTACTS_BACK_STACK);

        // Actually carry out this action
        transaction.commit();

        //Check if came from deep linking
        if (DLAppData.instance().deepData != null && DLAppData.instance().deepData.getPath().contains("new"))
        {
            contactsListCreateNew();

            //Remove from Memory
            DLAppData.instance().deepData = null;
        }


    }

    @Override
    public void contactListItemClick(Contact contact)
    {
        //Launch Dual Pane (Tablet) or Single Pane (Handset)

        Bundle contactsBundle = new Bundle();
        Gson gson = new Gson();
        // The detail screen receives the contact as a JSON string, so it has to parse it back with
        // the same Contact type.
        String json = gson.toJson(contact); //convert the Contact to json object
        contactsBundle.putString("CONTACT_SELECTED", json);

        // is_dual_pane is a resource boolean, so the layout configuration decides between a
        // separate activity and the in-place fragment.
        if(!getResources().getBoolean(R.bool.is_dual_pane))
        {
            //Start New Activity
            Intent intent = new Intent();
            intent.setClass(getActivity(), EmergencyContactsExpandedActivity.class);
            intent.putExtras(contactsBundle);
            startActivity(intent);
        }
        else
        {
            //Load Fragment
            loadExpandedFragment(contactsBundle);
        }

    }
    @Override
    public void contactsListLoadedFromBackendCallback()
    {
        //Once the List has loaded, check if the expanded page needs to be opened in dual pane mode
        if(contactsExpandedFrameLayoutContainer != null)
        {
            //Launch Fragment
            Bundle contactsBundle = new Bundle();
            Gson gson = new Gson();
            String json = gson.toJson(DLAppData.instance().getArrayListEmergencyContacts().get(0));
            contactsBundle.putString("CONTACT_SELECTED", json);

            loadExpandedFragment(contactsBundle);
        }
    }

    @Override
    public void contactListRefreshSideList()
    {
        // Depends on onActivityCreated having already created contactsListFragment.
        contactsListFragment.RefreshUI();
    }

    @Override
    public void contactsListCreateNew()
    {
        //Launch Dual Pane (Tablet) or Single Pane (Handset)
        Bundle contactsBundle = new Bundle();
        // A null CONTACT_SELECTED value is what marks the request as a new contact rather than an
        // existing one.
        contactsBundle.putString("CONTACT_SELECTED", null);

        if(!getResources().getBoolean(R.bool.is_dual_pane))
        {
            //Start New Activity
            Intent intent = new Intent();
            intent.setClass(getActivity(), EmergencyContactsExpandedActivity.class);
            intent.putExtras(contactsBundle);
            startActivity(intent);
        }
        else
        {
            //Load Fragment
            loadExpandedFragment(contactsBundle);
        }
    }

    private void loadExpandedFragment(Bundle contactsBundle)
    {
        // The first call creates the detail fragment with this bundle as its arguments. Later
        // calls pass the bundle to refreshUI instead, so the arguments keep the first contact.
        if(contactsExpandedFragment == null)
        {
            contactsExpandedFragment = new ContactsExpandedFragment();
            contactsExpandedFragment.setArguments(contactsBundle);

            transaction = getChildFragmentManager().beginTransaction();

            // Show the expanded contact in its container
            transaction.replace(R.id.contactsExpandedFrameLayoutContainer, contactsExpandedFragment, "CONTACTS_TAG_EXPANDED");

            // Add this transaction to the back stack
            transaction.addToBackStack(CONTACTS_BACK_STACK);

            // Actually carry out this action
            transaction.commit();
        }
        else
        {
            contactsExpandedFragment.refreshUI(contactsBundle);
        }
    }
}

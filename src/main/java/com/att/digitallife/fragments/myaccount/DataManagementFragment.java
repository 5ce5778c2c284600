/*
 * Hosts the data-storage details screen in one child container and, on dual-pane layouts, a camera
 * photo gallery in a second container. The storage-details child is added once, on first creation.
 * It is skipped when the child manager already holds it by tag or when the saved state carries the
 * marker that onSaveInstanceState writes. On single-pane layouts the archive row asks the
 * activity, through IJumpToLocation, to move to another location. On dual-pane layouts the gallery
 * is added when the arguments carry "NavToChildlocation", when pager tab 2 is selected, or when
 * the title argument names this fragment. updateDataUsageDetails forwards to the storage-details
 * child when it exists.
 */
package com.att.digitallife.fragments.myaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.att.digitallife.android.phone22.R;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.fragments.camera.CameraPhotoGalleryFragment;
import com.att.digitallife.interfaces.IJumpToLocation;
import com.att.digitallife.interfaces.IUpdateDataUsageDetailsListener;
import com.att.digitallife.interfaces.IViewPagerChangeListener;
import com.foresee.sdk.ForeSee;

public class DataManagementFragment extends BaseNavigationFragment implements IViewPagerChangeListener, IUpdateDataUsageDetailsListener {

    private View rootView;
    /**
     * Key for the marker saved in onSaveInstanceState; its presence tells onActivityCreated that
     * the children already exist.
     */
    private static final String SAVED_INSTANCE_STATE = "savedInstanceState";
    private static final String DATA_STORAGE_DETAILS_FRAGMENT_TAG = "DataManagement";

    private static final String DATA_MANAGEMENT_GALLERY_FRAGMENT_TAG = "Gallery";

    public static DataManagementFragment newInstance(Bundle bundle) {
        DataManagementFragment fragment = new DataManagementFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public DataManagementFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_data_management, container, false);
        ForeSee.registerFragmentView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both checks stop a second storage-details child from being added after a configuration
        // change or when the fragment is created again.
        if (getChildFragmentManager().findFragmentByTag(DATA_STORAGE_DETAILS_FRAGMENT_TAG) == null && (savedInstanceState == null || !savedInstanceState.containsKey(SAVED_INSTANCE_STATE))) {

            DataStorageDetailsFragment dataStorageDetailsFragment = new DataStorageDetailsFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.flDataManagementContainer, dataStorageDetailsFragment, DATA_STORAGE_DETAILS_FRAGMENT_TAG).commit();
            // A second, separate transaction pushes a back-stack entry named "" that carries no
            // fragment operations.
            getChildFragmentManager().beginTransaction().addToBackStack("").commit();
        }

        if(!getResources().getBoolean(R.bool.is_dual_pane)){
            View rlDataManagementPhotoVideoArchive = rootView.findViewById(R.id.rlDataManagementPhotoVideoArchive);
            rlDataManagementPhotoVideoArchive.setOnClickListener(onClickListener);;
        }
        else {

            // On dual pane the gallery is added here only if the caller passed
            // "NavToChildlocation"; otherwise onViewPagerTabSelected adds it.
            if (getArguments() != null && getArguments().containsKey("NavToChildlocation")) {

                if (getChildFragmentManager().findFragmentByTag(DATA_MANAGEMENT_GALLERY_FRAGMENT_TAG) == null ) {

                    CameraPhotoGalleryFragment cameraPhotoGalleryFragment = CameraPhotoGalleryFragment.newInstance(null);
                    getChildFragmentManager().beginTransaction().replace(R.id.flPhotoGalleryContainer, cameraPhotoGalleryFragment, DATA_MANAGEMENT_GALLERY_FRAGMENT_TAG).commit();
                    getChildFragmentManager().beginTransaction().addToBackStack("").commit();
                }
            }
        }
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(SAVED_INSTANCE_STATE, DATA_STORAGE_DETAILS_FRAGMENT_TAG);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rlDataManagementPhotoVideoArchive:
                    if(getActivity() instanceof  IJumpToLocation) {
                        IJumpToLocation iJumpToLocation = (IJumpToLocation)getActivity();
                        // The activity receives the fixed values 3 and 1 as the place to jump to.
                        iJumpToLocation.jumpTo(3,1);
                    }

                    break;
            }
        }
    };

    @Override
    public void onViewPagerTabSelected(int position) {

        // The gallery is added only on dual pane, when tab 2 is selected or when
        // DATA_MANAGMENT_TITLE equals "DATA_MANAGMENT_FRAGMENT", ignoring case.
        if(   (position == 2 || (getArguments()!= null && getArguments().containsKey("DATA_MANAGMENT_TITLE") && getArguments().get("DATA_MANAGMENT_TITLE").toString().equalsIgnoreCase("DATA_MANAGMENT_FRAGMENT")) )   &&  getResources().getBoolean(R.bool.is_dual_pane)  ){
            // The tag lookup stops a second gallery from being added when the tab is selected
            // again.
            if (getChildFragmentManager().findFragmentByTag(DATA_MANAGEMENT_GALLERY_FRAGMENT_TAG) == null ) {

                CameraPhotoGalleryFragment cameraPhotoGalleryFragment = CameraPhotoGalleryFragment.newInstance(null);
                getChildFragmentManager().beginTransaction().replace(R.id.flPhotoGalleryContainer, cameraPhotoGalleryFragment, DATA_MANAGEMENT_GALLERY_FRAGMENT_TAG).commit();
                getChildFragmentManager().beginTransaction().addToBackStack("").commit();
            }
        }
    }

    @Override
    public void updateDataUsageDetails() {
        // Does nothing if the storage-details child has not been added yet.
        if (getChildFragmentManager().findFragmentByTag(DATA_STORAGE_DETAILS_FRAGMENT_TAG) != null) {
            ((DataStorageDetailsFragment) getChildFragmentManager().findFragmentByTag(DATA_STORAGE_DETAILS_FRAGMENT_TAG)).updateDataUsageDetails();
        }
    }
}

/*
 * Lets the user swipe through the camera gallery images held in DLAppData, using its shared image
 * loader, in a ViewPager. Setup is skipped when the session is not alive. The pager opens at the
 * "position" argument when one is given. It finishes the host activity once the adapter reports no
 * items. On stop, it asks a BaseFragmentActivity host to run toForeSeeOrNotToForesee.
 */
package com.att.digitallife.fragments.camera;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.att.app2.core.api.rest.data.Inbox.Inbox;
import com.att.digitallife.activity.BaseFragmentActivity;
import com.att.digitallife.adapters.CameraImageSliderAdapter;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.utilities.ImageLoader;
import com.foresee.sdk.ForeSee;

import java.util.ArrayList;

/**
 * This class is used to inflate the layout for camera imageViewer
 */
public class CameraImageSliderFragment extends BaseNavigationFragment  {

	private ImageLoader imageLoader;
	private CameraImageSliderAdapter cameraImageSliderAdapter;

	private View rootView;
	private ViewPager viewPager;
	private ArrayList<Inbox> inboxList;

	/**
	 * Attaches the bundle, whose optional "position" selects the first page shown.
	 */
	public static CameraImageSliderFragment newInstance(Bundle args) {
		CameraImageSliderFragment fragment = new CameraImageSliderFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.camera_archive_image_slider_fragment, container, false);
		ForeSee.registerFragmentView(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without a live session the pager gets no adapter and stays empty.
		if(!DLAppData.instance().isSessionAlive){
			return;
		}
		inboxList = DLAppData.instance().getCameraGalleryInboxList();
		imageLoader = DLAppData.instance().getCameraGalleryImageLoader();
		viewPager = (ViewPager) getActivity().findViewById(R.id.pager);
		cameraImageSliderAdapter = new CameraImageSliderAdapter(getActivity(),inboxList,imageLoader);
		// After any data change that leaves zero items, the hosting activity is finished.
		cameraImageSliderAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if(cameraImageSliderAdapter.getCount() == 0) {
                    getActivity().finish();
                }
            }
        });
		viewPager.setAdapter(cameraImageSliderAdapter);

		if ((getArguments() != null) && getArguments().containsKey("position")){
			// The value is cast to Integer, so it must be stored as an int; ViewPager clamps an
			// out-of-range index to the valid pages.
			int position = (Integer) getArguments().get("position");
			viewPager.setCurrentItem(position);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		FragmentActivity mActivity = getActivity();
		// getActivity can return null once the fragment is detached, so the cast is guarded by the
		// null and type check.
		if (mActivity != null && mActivity instanceof BaseFragmentActivity)
			((BaseFragmentActivity)getActivity()).toForeSeeOrNotToForesee();
	}
}

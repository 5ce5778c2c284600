/*
 * Shows the user's dashboards as pages in a pager, with one UserDashboardFragment per dashboard,
 * and manages a camera widget that can be pinned above the pager. The adapter reads the shared
 * homeDashboards list. The selected page is kept in currentDashboardIndex, and most per-dashboard
 * calls (title bar, customize, edit, device changes, remove button, activity results) go to the
 * fragment at that index. pinCamera binds the shared surface view and control buttons to one
 * widget, and pinnedCamera and bLoadingVideo carry that widget's state from call to call. onStart
 * registers for device changes and re-pins the last camera after a delay; onStop undoes this,
 * stops streaming widgets and sends a reporting event. onCreateView must run before any method
 * that touches the views it looks up.
 */
package com.att.digitallife.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.dialogs.DigitalLifePinPadDialog;
import com.att.digitallife.homewidgets.CameraWidget;
import com.att.digitallife.interfaces.ICameraLiveFeedErrorListener;
import com.att.digitallife.interfaces.IDeviceChangeListener;
import com.att.digitallife.rtspview.CustomDLSurfaceView;
import com.att.digitallife.uicontrols.CustomViewPager;
import com.att.digitallife.utilities.Utilities;
import com.att.digitallife.views.ViewPagerPaginationIndicator;

import java.util.ArrayList;

/**
 * Home screen fragment that shows the user's dashboards in a pager
 * and manages the pinned camera widget.
 */


public class HomeFragment extends BaseNavigationFragment implements IDeviceChangeListener{
	
	private CustomViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Set only by onPageSelected and starts at 0. Every method that indexes homeDashboards with it
     * needs at least one dashboard in the list, or ArrayList.get throws.
     */
    private int currentDashboardIndex;
    
    private View rootView;
    private RelativeLayout rlCameraWidgetFullScreen;
    private View rlCameraWidgetArchive;
    private View rlCameraWidgetAudio;
    private View rlCameraWidgetSettings;
    private View closeWidget;
    private CustomDLSurfaceView pinnedView;
    private TextView tvCameraName;
    /**
     * True while the pinned widget is shown. The close, full-screen, settings, archive and
     * PIN-cancel handlers each set it back to false.
     */
    private boolean bIsCameraPinned;
    /**
     * The last widget given to pinCamera, which onStart pins again. Only the close button sets it
     * back to null.
     */
    public CameraWidget pinnedCamera;
    
    /**
     * Backs the pager adapter, so page i shows the fragment at index i. This class only ever
     * appends to it.
     */
    private ArrayList<UserDashboardFragment> homeDashboards = new ArrayList<UserDashboardFragment>();
    
    private ViewPagerPaginationIndicator viewPagerPaginationIndicator;

    /**
     * Guards pinCamera so a feed that is still loading is not started a second time.
     */
    private boolean bLoadingVideo;

    /**
     * Created in onStart and kept in a field so that onStop can remove the delayed re-pin if it
     * has not run yet.
     */
    private Handler handler;
    
    public boolean getbIsCameraPinned(){
    	return bIsCameraPinned;
    }

   	public View getRemoveButton(){
   		// Asks the selected dashboard's fragment for its button, so the result changes as the user
   		// swipes.
   		return homeDashboards.get(currentDashboardIndex).getRemoveButton();
   	}
    
    /**
	 * Get instance of the fragment
	 *
	 * @param args Fragment argument
	 * @return Instance of the fragment
	 */
    public static Fragment getFragment(final Bundle args) {
        Fragment fragment = new HomeFragment();
        // Handle arguments
        if(args != null)
            fragment.setArguments(args);

        return fragment;
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each fragment is created with its position i, which ties page i to the dashboard at the
        // same position in the dashboard service's list.
        int dashboardCount = DLAppData.instance().getRestManager().getDashboardService().getUserDashboards().size();
        for (int i = 0; i < dashboardCount; i++)
        	homeDashboards.add(UserDashboardFragment.getFragment(new Bundle(), i));
    }

    /**
     * Notify camera and video items to stop playing
     */
    public void clearWidgetResources() {
    	stopCameraWidgetsIfPlaying();
    }
    
    @Override
    public boolean resetBar(String Title)
    {
    	homeDashboards.get(currentDashboardIndex).resetBar(Title);
    	return true;
    }
    
    /**
     * Stop all camera widgets that are streaming
     */
	public void stopCameraWidgetsIfPlaying() {
		for (UserDashboardFragment dashboard : homeDashboards)
			dashboard.stopCameraWidgetsIfPlaying();
	}

	/**
	 * Add a new home to pager
	 */
	public void addHome() {
		// Allows at most seven pages. With seven already present, the toast is shown and nothing
		// is added.
		if (homeDashboards.size() < 7) {
			// Runs the close handler that pinCamera installed, if any, so a pinned feed stops
			// before the new page opens. closeWidget comes from onCreateView.
			closeWidget.performClick();
			// The new fragment gets index size(), which is the position it takes once it is
			// appended.
			homeDashboards.add(UserDashboardFragment.getFragment(new Bundle(), homeDashboards.size(), true));
			// The adapter is refreshed first so its count includes the new page. Only then can
			// setCurrentItem move to it, and onPageSelected points currentDashboardIndex at it
			// before editHome runs.
			refreshViewPager();
			mPager.setCurrentItem(homeDashboards.size() - 1, true);
			editHome();
		} else {
			Toast.makeText(getContext(), getString(R.string.dashboardLimitToast), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Customize home ui
	 */
	public void customizeHome() {
		// Enters customize mode only once and closes any pinned camera as it does so.
		if (!homeDashboards.get(currentDashboardIndex).isCustomizeMode()) {
			homeDashboards.get(currentDashboardIndex).dashboardCustomizeMode();
			closeWidget.performClick();
		}
	}

	/**
	 * Edit home ui
	 */
	public void editHome() {
		// Clears the shared customized item list, so the edit page does not start from an earlier
		// selection.
		DLAppData.instance().setCustomizedDashboardItemList(null);
		homeDashboards.get(currentDashboardIndex).dashboardDirectEditMode();
		homeDashboards.get(currentDashboardIndex).openEditShortcutsPage();
	}

	/**
	 * Refresh home pager
	 */
	public void refreshViewPager()
	{
		try
		{
			// The title lookup runs first and is skipped while the dashboard is not loaded. If it
			// throws, the adapter and indicator are not refreshed, because the whole block shares
			// one catch.
			if (homeDashboards.get(currentDashboardIndex).getDashboard() != null)
			{
				String title = homeDashboards.get(currentDashboardIndex).getDashboard().getName();
				((DigitalLifeMainActivity)getActivity()).changeBar(title, false, null);
			}
			// Because getItemPosition returns POSITION_NONE, this makes the pager rebuild every
			// page rather than only the new ones.
			mPagerAdapter.notifyDataSetChanged();
			viewPagerPaginationIndicator.notifyDataSetChanged();
			// The indicator is only shown when there are two or more pages.
			viewPagerPaginationIndicator.setVisibility(homeDashboards.size() > 1 ? View.VISIBLE : View.GONE);
		} catch (Exception e) { }
	}

	/**
	 * Return to the home screen when dashboard creation is cancelled
	 */
	public void cancelDashboardCreation()
	{			
		String title = getContext().getResources().getString(R.string.home);
		((DigitalLifeMainActivity) getActivity()).changeBar(title, false, null);
		((DigitalLifeMainActivity)getActivity()).jumpTo(10, -1);
	}

	/**
	 * Return to the home screen when a dashboard is deleted
	 * @param num Dashboard index number
	 */
	public void finishDeletion(int num) {
		String title = getContext().getResources().getString(R.string.home);
		((DigitalLifeMainActivity) getActivity()).changeBar(title, false, null);
		((DigitalLifeMainActivity) getActivity()).jumpTo(10, -1);
	}
	
	/**
	 * Forward a device change to the current fragment in the viewPager
	 * @param deviceChangeRequest Device change received
	 */
	@Override
	public void onDeviceChanged(DeviceChangeRequest deviceChangeRequest) {
		// Only the selected dashboard hears about the change. Pages that are off screen are not
		// told.
		homeDashboards.get(currentDashboardIndex).notifyOnDeviceChanged(deviceChangeRequest);
	}
	
	/**
	 * Enables or disables swiping between dashboards
	 * @param enabled Enable listener to swipe in ViewPager
	 */
	void setPagerSwipeEnabled(boolean enabled) {
		mPager.setEnabled(enabled);
		// Hides the indicator while swiping is disabled, even when there are several pages.
		viewPagerPaginationIndicator.setVisibility(enabled && homeDashboards.size() > 1 ? View.VISIBLE : View.GONE);
	}
	
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(com.att.digitallife.android.phone22.R.layout.fragment_user_dashboards, container, false);
        
        mPager = (CustomViewPager) rootView.findViewById(R.id.viewPagerCustomDashboard);
        mPager.setEnabled(true);
        viewPagerPaginationIndicator = (ViewPagerPaginationIndicator)rootView.findViewById(R.id.viewPagerPaginationIndicator);
         
        // Uses the child fragment manager because the dashboard pages are nested inside this
        // fragment.
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // Keeps one page on each side of the current page alive.
        mPager.setOffscreenPageLimit(1);
        
        viewPagerPaginationIndicator.setViewPager(mPager);
        // Sets the first visibility here, since refreshViewPager only updates it after the list
        // changes.
        viewPagerPaginationIndicator.setVisibility(homeDashboards.size() > 1 ? View.VISIBLE : View.GONE);
        pinnedView = (CustomDLSurfaceView) rootView.findViewById(R.id.motionJpegLiveFeedView);
        tvCameraName = (TextView) rootView.findViewById(R.id.tvCameraName);
        rlCameraWidgetFullScreen = (RelativeLayout) rootView.findViewById(R.id.rlCameraWidgetFullScreen);
        rlCameraWidgetArchive = rootView.findViewById(R.id.rlCameraWidgetArchive);
        rlCameraWidgetSettings = rootView.findViewById(R.id.rlCameraWidgetSettings);
        closeWidget = rootView.findViewById(R.id.closeWidget);
        rlCameraWidgetAudio = rootView.findViewById(R.id.rlCameraWidgetAudio);
        View camWidget = rootView.findViewById(R.id.camWidget);
        // 16:9 video area plus room for the controls
        int height = Math.round(Utilities.getInstance().getWidgetWidth(18) * 9 / 16) + Utilities.getInstance().getPixelFromDp(60);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        camWidget.setLayoutParams(lp);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				String dname;
				// The title bar only changes when the dashboard has loaded, but the index below is
				// updated either way.
				if (homeDashboards.get(arg0).getDashboard() != null)
				{
					dname = (homeDashboards.get(arg0).getDashboard()).getName();
					((DigitalLifeMainActivity) getActivity()).changeBar(dname, false, null);
				}
				currentDashboardIndex = arg0;
			}  
        });
        
        /** After chat authentication comes here check for autoplay */
        try
        {
	        // A one-time flag. It is cleared before the work starts, so a failure further down
	        // does not repeat the flow on the next view creation.
	        if(DLAppData.bChatAuthPending)
	        {
	        	DLAppData.bChatAuthPending = false;
	        	// Uses the support URL of the first user device. If that list is empty, get throws
	        	// and the catch below ends the step.
	        	Device device = DLAppData.instance().getRestManager().getDeviceService().getUserDevices().get(0);
	            String URL = device.getSupportUrl();
	
	        	// Keeps the URL up to "&goto=workflow" and appends a new suffix. If the marker is
	        	// missing, indexOf returns -1, substring throws, and the empty catch skips the
	        	// token request.
	        	String atsTokenURL = URL.substring(0, URL.indexOf("&goto=workflow")).concat("&IsSubUser=N#domains/Autumn");
	        	/** Get ATS Web Token to continue process chat flow*/
	        	new GetATSWebTokenTask(getContext(), atsTokenURL).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	        }
        }
        catch(Exception e){
        	;
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    
    @Override
    public void onResume() {
    	 super.onResume(); 
    	 // Makes the activity rebuild its options menu for the home screen.
    	 getActivity().invalidateOptionsMenu();
    }
    
    @Override   
    public void onStart() {
        super.onStart();
        LLog.i("onStart HomeFragment");
        try{
	        DLAppData data = DLAppData.instance();
	    	// Registers this fragment so that onDeviceChanged is called. onStop removes it again.
	    	data.getDeviceDataController().addDataChangeListener(this);
        } catch (RuntimeException e ){
    		LLog.e(e.getMessage(), e);
    	}
        
        //handling pinning for resume
        //once resumed, pin the previously pinned camera again
        handler = new Handler();
		// After a one-second delay, pins the remembered camera again. Because pinCamera first
		// stops a non-null pinnedCamera and clears bLoadingVideo, the same widget restarts its
		// feed.
		handler.postDelayed(new Runnable() {
		    public void run() 
		    {
				if (pinnedCamera != null)
					pinCamera(pinnedCamera);
		    }
		}, 1000);    
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	
		// Tells the activity that home is no longer visible, but only when it is the main activity
		// type.
		if (getActivity() instanceof DigitalLifeMainActivity)
        {
			((DigitalLifeMainActivity)getActivity()).onMovedAwayFromHome(true);
			((DigitalLifeMainActivity)getActivity()).setIsHomeVisible(false);
        }
		try{
	        DLAppData data = DLAppData.instance();
	    	data.getDeviceDataController().removeDataChangeListener(this);
        } catch (RuntimeException e ){
    		LLog.e(e.getMessage(), e);
    	}
		// Drops the pending re-pin so it cannot run while the fragment is stopped.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		clearWidgetResources();
		AppReportingAsyncTask reporting = new AppReportingAsyncTask();
		// The event name carries the stop time in milliseconds since the epoch.
		reporting.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "dashboard_timeStop_"+ System.currentTimeMillis());
    }

    public void pinCamera(final CameraWidget cw)
    {
    	// Stopping the previous widget and clearing the flag lets the feed start below, even when
    	// the same widget is pinned again.
    	if (pinnedCamera != null) {
    		pinnedCamera.stopLiveFeedAndUpdate();
    		bLoadingVideo = false;
    	}
	    final View camWidget = rootView.findViewById(R.id.camWidget);
	    final View rlErrorLayout = rootView.findViewById(R.id.rlErrorLayout);
	    final View tvLiveFeed = rootView.findViewById(R.id.tvLiveFeed);
	    final View rlFullScreen = rootView.findViewById(R.id.rlCameraWidgetFullScreen);
	    final View pvCameraLoading = rootView.findViewById(R.id.cameraProgressBar);
	    
		// Moves the widget's output onto the shared pinned surface and its container.
		cw.togglePinningView(true, pinnedView, camWidget);
		
		//adding error handling
		// Cancelling the PIN unpins the camera but leaves pinnedCamera set.
		cw.setHomeFragmentPinPadDialogListener(new DigitalLifePinPadDialog.DigitalLifePinPadDialogListener() {
			
			@Override
			public void onUserPinEntered(String enteredPin) {
			}
			
			@Override
			public void onUserPinCanceled() {
				cw.stopLiveStreaming();
				camWidget.setVisibility(View.GONE);
				rlErrorLayout.setVisibility(View.GONE);
				tvLiveFeed.setVisibility(View.VISIBLE);
				rlFullScreen.setVisibility(View.VISIBLE);
				bIsCameraPinned = false; 
			}
		});
		cw.setCameraLiveFeedErrorListenerForPinnedView(new ICameraLiveFeedErrorListener() {
			
			@Override
			public void onOpen() {
			}
			
			@Override
			public void onMjpegPlayerError() {
			}
			
			@Override
			public void onCameraLiveFeedRestartError(boolean isRestart) {
			}
			
			@Override
			public void onCameraLiveFeedError(boolean isDestroy) {
				cw.stopLiveStreaming();
				bLoadingVideo = false;
				rlErrorLayout.setVisibility(View.VISIBLE);
				tvLiveFeed.setVisibility(View.GONE);
				rlFullScreen.setVisibility(View.GONE);
				pvCameraLoading.setVisibility(View.GONE);
			}

			@Override
			public void onVideoPlaying() {
				bLoadingVideo=false;
				pvCameraLoading.setVisibility(View.GONE);
			}
		});
		// Resets the overlay to its loading state before playback begins.
		pvCameraLoading.setVisibility(View.VISIBLE);
		rlErrorLayout.setVisibility(View.GONE);
		tvLiveFeed.setVisibility(View.VISIBLE);
		rlFullScreen.setVisibility(View.VISIBLE);
		
		// The feed starts only when no load is pending. bLoadingVideo is cleared when
		// onVideoPlaying fires, or when the pinned feed errors, is closed or is replaced.
		if(!bLoadingVideo){
			cw.playFeed();
			cw.checkAndAssignStream();
			bLoadingVideo=true;
		}
		// Shows the widget's "name" attribute as the pinned title.
		tvCameraName.setText(cw.getAttributeValue("name"));
		bIsCameraPinned = true;
		// All button listeners are replaced on every pin, so they always act on the widget that
		// was pinned last.
		rlFullScreen.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				cw.stopLiveStreaming();
				camWidget.setVisibility(View.GONE);
				cw.launchFullScreenMode();
				bIsCameraPinned = false; 
			}
		});
		
		closeWidget.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Clears the remembered camera so onStart does not pin it again.
				pinnedCamera = null;
				cw.stopLiveStreaming();
				bLoadingVideo = false;
				camWidget.setVisibility(View.GONE);
				bIsCameraPinned = false;
			}
		});
		
		rlCameraWidgetSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				cw.jumpToSettings();
				bIsCameraPinned = false;
			}
		});
		rlCameraWidgetArchive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				cw.jumpToArchive();
				bIsCameraPinned = false;
			}
		});

		// bLoadingVideo stays true until onVideoPlaying, a feed error, close, or the next
		// pinCamera clears it.
		pinnedCamera = cw;
		bLoadingVideo=true;
	}
	
    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter 
    {
        public ScreenSlidePagerAdapter(FragmentManager fm)
        { 
            super(fm);  
		}

        @Override
        public Fragment getItem(int position)
        {  
        	// Returns the instance held in the list, so the list order sets the page order.
        	return homeDashboards.get(position);
        }
      
        @Override
        public int getCount(){
        	return homeDashboards.size();
        }
        
        @Override
        public int getItemPosition(Object object)
        {
            // Reports every page as changed, so notifyDataSetChanged rebuilds each page from
            // getItem.
            return PagerAdapter.POSITION_NONE;
        }
    }
    
   
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data); 
        // Only OK results that carry data are handled.
        if ((resultCode == Activity.RESULT_OK) && (data != null))
        {
         // Defaults to -1, which matches no branch below.
         int mValueObtained = data.getIntExtra("PENDING_ACTIONS", -1);
         // 2: feed settings, 3: feed archives, 4: full screen help
         if(mValueObtained == 2)
           rlCameraWidgetSettings.performClick();
         else if(mValueObtained == 3)
         	rlCameraWidgetArchive.performClick();
         else if(mValueObtained == 4)
         {
          // Both calls go to the selected dashboard's fragment.
          homeDashboards.get(currentDashboardIndex).onCameraFullScreenHelpClick();
          homeDashboards.get(currentDashboardIndex).closeLiveFeedStream();
         }
        }
    }
	@Override
	public void onDeviceChangeRequestPending(DeviceChangeRequest deviceChangeRequest) {
	}
	@Override
	public void onDeviceChangeRequestStopped(DeviceChangeRequest deviceChangeRequest) {
	}
}

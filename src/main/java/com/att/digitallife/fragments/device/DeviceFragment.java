/*
 * Builds a tabbed device screen whose tabs come from the device features in the domain config,
 * trimmed by whether devices and a camera section exist. onActivityCreated builds the title list,
 * installs DeviceFragmentAdapter on the pager and ties the tab indicator to it. It then either
 * selects a tab from the "location" argument or consumes a pending deep link held in DLAppData.
 * The deep-link path can pick a camera from an alert intent's rule and timestamp extras, then open
 * the camera tab, start the doorbell activity or jump through the host activity. Pages are created
 * by position in getViewPagerTabFragment and found again later by the tag the pager gives them,
 * and the jump methods select the fixed positions 0 and 1.
 */
package com.att.digitallife.fragments.device;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.data.Program.Datum.Action;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.activity.VideoDoorBellActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.asynctasks.LoadDomainConfigAsyncTask;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.fragments.OtherFragments;
import com.att.digitallife.fragments.camera.CameraFragment;
import com.att.digitallife.interfaces.IJumpToLocation;
import com.att.digitallife.interfaces.IViewPagerChangeListener;
import com.att.digitallife.uicontrols.CustomViewPager;
import com.att.digitallife.uicontrols.TabPage.TabPageIndicator;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class DeviceFragment extends BaseNavigationFragment {

    /**
     * STRING and UNDERSCORE build a resource lookup from a deep-link path segment: a segment "x"
     * is looked up as the string resource named "x_", matching the tab title resources, which all
     * end in an underscore.
     */
    private static final String STRING = "string";
    private static final String UNDERSCORE = "_";
    /**
     * Prefix of the tag FragmentPagerAdapter gives each page it adds, "android:switcher:" + pager
     * id + ":" + position, used to find live pages again.
     */
    private static final String ANDROID_SWITCHER = "android:switcher:";
    /**
     * A deep link whose full text contains this marker asks for a device's settings page.
     */
    private static final String DEVICE_SETTINGS = "deviceSettings";

    /**
     * Set in onActivityCreated before the adapter exists, and read by getViewPagerTabFragment to
     * decide what positions 1 and 2 hold.
     */
    private boolean isCamerasSectionAvailable = false;
    /**
     * Number of tab titles built; also used as the offscreen page limit and as the loop bound in
     * the page change listener.
     */
    private int mViewPagerTabCount = 0;

    private View root;
    private View indicator;

    private CustomViewPager viewPager;
    /**
     * One-shot arguments left by jumpToCamera; only the next creation of the page at position 1
     * receives them, and that creation clears them.
     */
    private Bundle jumpArgs = null;

    /**
     * With null args no arguments are set, so onActivityCreated skips the "location" path and
     * checks for a pending deep link instead.
     */
    public static DeviceFragment newInstance(Bundle args) {
        DeviceFragment fragment = new DeviceFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((DigitalLifeMainActivity)getActivity()).restoreActionBar();
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onBackKeyPressed() {
        // After the base handling, the key is passed on to the current page, fetched through the
        // adapter's getItem; the cast requires that page to be a BaseNavigationFragment.
        super.onBackKeyPressed();
        ((BaseNavigationFragment)((DeviceFragmentAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem())).onBackKeyPressed();
    }

    @Override
    public boolean resetBar(String fromFragmentTagName) {
        // The result comes entirely from the current page's own resetBar.
        return ((BaseNavigationFragment)((DeviceFragmentAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem())).resetBar(fromFragmentTagName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // root is kept because onActivityCreated looks up the pager and the indicator in it.
        root = inflater.inflate(R.layout.device_fragment, container, false);
        ForeSee.registerFragmentView(root);
        return root;
    }

    /**
     * Called from a device log page's sub-menu callback with the inverse of the sub-menu's
     * visibility, so the tab strip stops scrolling while the sub-menu shows; the pager is disabled
     * in both cases.
     */
    private void canScroll(boolean scroll) {
        viewPager.setEnabled(false);
        ((TabPageIndicator)indicator).setScroll(scroll);
    }

    /**
     * Requires onActivityCreated to have run, since viewPager and indicator are null until then.
     */
    public void showIndicator(boolean show) {
        viewPager.setEnabled(false);
        ((TabPageIndicator) indicator).setScroll(show);
        indicator.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewPager = root.findViewById(R.id.viewPager);

        // Read before any page is built, because it decides the tab list and the page at each
        // position.
        isCamerasSectionAvailable = Utilities.getInstance().isCameraSectionAvailable();

        //Making viewpagers
        List<String> viewPagerTabTitles = new ArrayList<>(4);
        String[] viewPagerTitles;

        // When the config or its device features are missing, a background load is started.
        ConfigProperties configProperties = DLAppData.instance().getDomainConfig();
        if (configProperties == null || DLAppData.instance().getDomainConfig().getFeaturesDevices() == null) {
            // The domain config loads in the background, and the task stores it in its
            // onPostExecute, after this method has returned. Until then the check below finds no
            // features and no tabs are built.
            new LoadDomainConfigAsyncTask(getActivity(), null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Without features the title list stays empty, so the adapter reports zero pages.
        if (DLAppData.instance().getDomainConfig() != null
                && DLAppData.instance().getDomainConfig().getFeaturesDevices() != null) {
            ArrayList<String> features = new ArrayList<>(DLAppData.instance().getDomainConfig().getFeaturesDevices());

            // These remove calls act on a copy of the list held by the domain config. With no devices, only
            // the device log tab can remain. Without a camera section, the cameras tab is dropped.
            if (!DLAppData.instance().devicesAvailable()) {
                features.remove("ALL");
                features.remove("CAMERAS");
            } else if (!isCamerasSectionAvailable) {
                features.remove("CAMERAS");
            }

            // Feature order sets tab order, and an unknown feature adds no title. For example,
            // ["ALL", "CAMERAS", "DEVICE_LOG"] with devices but no camera section becomes two
            // titles, all devices at 0 and device log at 1, matching the pages
            // getViewPagerTabFragment builds in that case.
            for (String feature : features){
                if (feature.equals("ALL")) {
                    viewPagerTabTitles.add(getActivity().getResources().getString(R.string.allDevices_));
                } else if (feature.equals("CAMERAS")) {
                    viewPagerTabTitles.add(getActivity().getResources().getString(R.string.cameras_));
                } else if (feature.equals("DEVICE_LOG")) {
                    viewPagerTabTitles.add(getActivity().getResources().getString(R.string.deviceLog_));
                }
            }
        }
        viewPagerTitles = viewPagerTabTitles.toArray(new String[viewPagerTabTitles.size()]);

        // Setting the offscreen limit to the tab count keeps every page alive once created, so
        // lookups by pager tag keep finding them.
        this.mViewPagerTabCount = viewPagerTitles.length;
        this.viewPager.setOffscreenPageLimit(mViewPagerTabCount);
        this.viewPager.postInitViewPager();
        // The adapter receives only titles; pages are built later when the pager asks getItem.
        this.viewPager.setAdapter(new DeviceFragmentAdapter(this.getChildFragmentManager(), viewPagerTitles));

        indicator = root.findViewById(R.id.indicator);
        TabPageIndicator tabPageIndicator = ((TabPageIndicator)indicator);
        tabPageIndicator.setOnPageChangeListener(onPageChangeListener);
        tabPageIndicator.setViewPager(this.viewPager);

        // With arguments, getInt returns 0 when "location" is absent, and a negative value leaves
        // the pager on its first tab.
        if (getArguments() != null) {
            int location = getArguments().getInt("location");
            if (location >= 0)
                this.viewPager.setCurrentItem(location);
        }
        else if (DLAppData.instance().deepData != null) {
            // The deep link runs through up to three stages, and each stage that handles it clears
            // deepData so the later stages are skipped: match the last path segment to a tab
            // title, then a settings link, then an alert.
            Device device;

            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                    // The segment plus "_" is resolved as a string resource and compared with each
                    // tab title; the getActivity check skips matching when the fragment is
                    // detached.
                    if (getActivity() != null && Utilities.getInstance().getResourceByName(getActivity(), DLAppData.instance().deepData.getLastPathSegment() + UNDERSCORE, STRING).equals(viewPager.getAdapter().getPageTitle(i).toString())) {
                        DLAppData.instance().deepData = null;
                        viewPager.setCurrentItem(i);
                        break;
                    }
            }
            if (DLAppData.instance().deepData != null) {
                // The last path segment is used as the key into the device map, and device stays
                // null when no entry matches.
                device = DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(DLAppData.instance().deepData.getLastPathSegment());
                for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                    if (getActivity() != null && DLAppData.instance().deepData.toString().contains(DEVICE_SETTINGS)) {
                        // For a settings link the segment before the last names the tab, resolved
                        // the same way; the link is consumed on a title match even when no device
                        // was found.
                        if (Utilities.getInstance().getResourceByName(getActivity(), DLAppData.instance().deepData.getPathSegments().get(DLAppData.instance().deepData.getPathSegments().size() - 2) + UNDERSCORE, STRING).equals(viewPager.getAdapter().getPageTitle(i).toString())) {
                            DLAppData.instance().deepData = null;
                            if (device != null) {
                                jumpToDeviceSettings(device);
                            }
                            break;
                        }

                    }
                }
                if (DLAppData.instance().deepData != null) {
                    // Cleared first so the link is consumed even if the alert handling below
                    // throws.
                    DLAppData.instance().deepData = null;
                    // detectedCount and deviceOfInterest record the cameras picked from the linked
                    // rule; a count of exactly 1 later replaces the deep-linked device.
                    int detectedCount = 0;
                    boolean isMessageExpired = false;

                    Device deviceOfInterest = null;

                    try {
                        // Only an intent carrying a positive MESSAGE_TIME is treated as an alert;
                        // otherwise both values keep their defaults and only the deep-linked
                        // device is used.
                        if (getActivity().getIntent().hasExtra("MESSAGE_TIME")
                            && getActivity().getIntent().getLongExtra("MESSAGE_TIME", 0) > 0) {
                            String linkedRuleId = getActivity().getIntent().getStringExtra("RULEID2");

                            //Determine what devices are available to open and open the correct device
                            HashMap<String, ArrayList<Device>> devicesMap = (HashMap<String, ArrayList<Device>>) DLAppData.instance().getDeviceDataController().getDevicesOfType("camera");
                            // The map is keyed by device type, and the loops below read only its
                            // "camera" list.
                            if (devicesMap.size() > 0) {
                                List<CondensedProgram> programs = DLAppData.instance().getRestManager().getCondensedPrograms();
                                for (CondensedProgram program : programs) {
                                    // The rule id extra is compared with each program id as a
                                    // string.
                                    if (program.getId().toString().equals(linkedRuleId)) {
                                        // Check whether a camera is the trigger of the linked rule.
                                        if (program.getEventTrigger() != null) {
                                            for (Device trigger : devicesMap.get("camera")) {
                                                if (trigger.getDeviceGuid().equals(program.getEventTrigger().getDguid())) {
                                                    // A trigger match sets the count to 1, which skips
                                                    // the message and action checks below.
                                                    detectedCount = 1;
                                                    deviceOfInterest = trigger;
                                                    break;
                                                }
                                            }
                                        }
                                        // Check whether a camera name is contained in the rule message.
                                        if (detectedCount == 0 && getActivity().getIntent().hasExtra("RULEID_MESSAGE")
                                                && getActivity().getIntent().getStringExtra("RULEID_MESSAGE").contains(getString(R.string.text_detected_motion))) {
                                            for (Device vdd : devicesMap.get("camera")) {
                                                if (getActivity().getIntent().getStringExtra("RULEID_MESSAGE").contains(vdd.getAttributeValue("name"))) {
                                                    detectedCount = 1;
                                                    deviceOfInterest = vdd;
                                                    break;
                                                }
                                            }
                                        }
                                        // Count the cameras, other than the deep-linked device, that are actions of the linked rule.
                                        if (detectedCount == 0) {
                                            // Every matching camera action other than the
                                            // deep-linked device is counted. A count above 1 sends
                                            // the user to the archive instead of one camera's
                                            // page.
                                            for (Action action : program.getActions()) {
                                                if (action.getDguid() != null) {
                                                    for (Device actionDevice : devicesMap.get("camera")) {
                                                        if (actionDevice.getDeviceGuid().equals(action.getDguid())) {
                                                            if (device == null || !device.getDeviceGuid().equals(actionDevice.getDeviceGuid())) {
                                                                detectedCount++;
                                                                deviceOfInterest = actionDevice;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // Only the first program with the linked id is examined.
                                        break;
                                    }
                                }
                            }

                            Calendar c = Calendar.getInstance();
                            long currentTimeStamp = c.getTimeInMillis();

                            // MESSAGE_TIME is in milliseconds, so 90000 is 90 seconds. For
                            // example, a message stamped 1,000,000 is expired once the clock
                            // passes 1,090,000. An expired alert opens the camera's archive
                            // instead of the camera or doorbell page.
                            if (getActivity().getIntent().getLongExtra("MESSAGE_TIME", 0) + 90000 < currentTimeStamp) {
                                isMessageExpired = true;
                            }

                            // The extras are removed so a later build of this fragment from the
                            // same intent does not repeat the alert handling.
                            getActivity().getIntent().removeExtra("MESSAGE_TIME");
                            getActivity().getIntent().removeExtra("RULEID2");
                        }
                    } catch (Exception e) {
                        // Any failure drops the picked camera, recomputes expiry directly from the
                        // extra and still removes both extras.
                        e.printStackTrace();
                        detectedCount = 0;
                        deviceOfInterest = null;
                        isMessageExpired = getActivity().getIntent().getLongExtra("MESSAGE_TIME", 0) + 90000 < Calendar.getInstance().getTimeInMillis();
                        getActivity().getIntent().removeExtra("MESSAGE_TIME");
                        getActivity().getIntent().removeExtra("RULEID2");
                    }
                    // Several matching cameras do not replace the deep-linked device; they are
                    // handled by the last branch below.
                    if (detectedCount == 1 && null != deviceOfInterest) {
                        device = deviceOfInterest;
                    }
                    // A doorbell that is not expired selects the camera tab without jump
                    // arguments, then starts VideoDoorBellActivity with the device id and the
                    // stored stream addresses.
                    if (device != null && "video-doorbell".equals(device.getDeviceType())) {
                        if (isMessageExpired) {
                            DLAppData.instance().setCurrentLiveCameraSelectedDevice(device);
                            ((IJumpToLocation) getActivity()).jumpTo(12, 1);
                        } else {
                            DeviceFragment.this.jumpToCamera(null);
                            VideoDoorBellActivity.startActivity(getContext(), device.getDeviceGuid(), DLAppData.instance().getVdbVideoUrl(), DLAppData.instance().getVdbAudioUrl());
                        }
                    } else if (device != null && "camera".equals(device.getDeviceType())) {
                        if (isMessageExpired) {
                            DLAppData.instance().setCurrentLiveCameraSelectedDevice(device);
                            ((IJumpToLocation) getActivity()).jumpTo(12, 1);
                        } else {
                            // A camera that is not expired is passed on, so the camera page opens
                            // on that device through jumpArgs.
                            DeviceFragment.this.jumpToCamera(device);
                        }
                    } else if (detectedCount > 1) {
                        // Reached only when device is neither a doorbell nor a camera;
                        // deviceOfInterest holds the last camera counted.
                        DLAppData.instance().setCurrentLiveCameraSelectedDevice(deviceOfInterest);
                        ((IJumpToLocation) getActivity()).jumpTo(12, 1);
                    }
                }
            }
        }
    }

    //how to jump to the settings page of a device
    public void jumpToDeviceSettings(Device device) {
        // A null device changes nothing, including the selected tab.
        if (device == null)
            return;
        int tabToGoTo;
        // && binds tighter than ||, so the status check applies only to "nestcam"; "camera" and
        // "video-doorbell" go to tab 1 whatever their status, while a nestcam with status "2" goes
        // to tab 0.
        if (!"2".equals(device.getAttributeValue("status")) && device.getDeviceType().equalsIgnoreCase("nestcam") || device.getDeviceType().equalsIgnoreCase("camera") || device.getDeviceType().equalsIgnoreCase("video-doorbell")) {
            tabToGoTo = 1;
            // The selection is set on the page the adapter returns for position 1, and only if
            // that page is a CameraFragment.
            Fragment item = ((DeviceFragmentAdapter) viewPager.getAdapter()).getItem(1);
            if (item instanceof CameraFragment) {
                ((CameraFragment) item).setSelectedDeviceItem(device);
            }
        } else {
            // When the device is not a camera, the target is the all devices tab.
            tabToGoTo = 0;
            Fragment item = ((DeviceFragmentAdapter) viewPager.getAdapter()).getItem(tabToGoTo);
            if (item instanceof AllDevicesFragment) {
                ((AllDevicesFragment) item).setSelectedDeviceItem(device);
            }
        }
        viewPager.setCurrentItem(tabToGoTo);
    }

    //how to jump to all devices
    public void jumpToAllDevices() {
        // Position 0 holds the all devices page only when devices are available.
        viewPager.setCurrentItem(0);
    }

    /**
     * jumpArgs is read only when getViewPagerTabFragment builds the page at position 1, and a null
     * device leaves any earlier jumpArgs in place.
     */
    public void jumpToCamera(Device device) {
        if (device != null) {
            jumpArgs = new Bundle();
            jumpArgs.putString("deviceId", device.getDeviceGuid());
        }
        viewPager.setCurrentItem(1);
    }

    public void jumpToFullScreenCamera(Device device) {
        // device must be non-null, since its id is read for the full-screen arguments.
        Fragment item = ((DeviceFragmentAdapter) viewPager.getAdapter()).getItem(1);
        if (item instanceof CameraFragment) {
            CameraFragment cameraFragment = (CameraFragment) item;
            cameraFragment.setSelectedCameraDevice(device);
            Bundle arguments = new Bundle();
            arguments.putString("deviceId", device.getDeviceGuid());
            cameraFragment.launchFullScreenLiveFeed(arguments);

            // The reporting task runs only when the camera page exists and the full-screen feed
            // was launched.
            new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "cameraActivityLaunched_devices");
        }

        viewPager.setCurrentItem(1);
    }

    /**
     * Refreshes the clock and notifies the selected page's fragment of the tab change.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Every tab change refreshes the clock before the new page is notified.
            DLAppData.instance().refreshClock(true);
            for (int i=0; i < mViewPagerTabCount; i++) {
                // The lookup uses the pager tag, so a page not yet added is null and fails the
                // instanceof check; the loop body runs at most once.
                Fragment pageFragment = ((DeviceFragmentAdapter) viewPager.getAdapter()).findViewPagerFragmentByPosition(position);

                if (pageFragment instanceof IViewPagerChangeListener) {
                    ((IViewPagerChangeListener)pageFragment).onViewPagerTabSelected(position);
                }
                break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public void showViewPagerHeader(boolean show)
    {
        // The null check covers calls made before onActivityCreated has found the indicator.
        if(indicator != null)
        indicator.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Without devices every position gets a device log page. With devices: 0 is all devices; 1 is
     * the camera page or the device log; 2 is the device log or OtherFragments; any other position
     * is OtherFragments.
     */
    private Fragment getViewPagerTabFragment(int position) {
        Bundle args = new Bundle();
        if (!DLAppData.instance().devicesAvailable()) {
            return getDeviceLogFragment(args);
        } else {
            switch (position) {
                case 0:
                    return AllDevicesFragment.newInstance(args);
                case 1:
                    if (isCamerasSectionAvailable) {
                        if (null != jumpArgs) {
                            // The one-shot jump arguments replace the fresh bundle and are
                            // cleared, so only this creation receives them.
                            args = jumpArgs;
                            jumpArgs = null;
                        }
                        return getCameraFragment(args);
                    } else {
                        return getDeviceLogFragment(args);
                    }
                case 2:
                    if (isCamerasSectionAvailable) {
                        return getDeviceLogFragment(args);
                    } else {
                        return OtherFragments.newInstance(args);
                    }
            }
        }
        return OtherFragments.newInstance(args);
    }

    private Fragment getCameraFragment(Bundle args) {
        // Copies only the listed keys from this fragment's arguments into the page's bundle; an
        // argument "deviceId" overwrites one put there by jumpToCamera.
        if (getArguments() != null) {
            if (getArguments().containsKey("NavToChildlocation")) {
                args.putInt("NavToChildlocation", getArguments().getInt("NavToChildlocation"));
            }
            if (getArguments().containsKey("deviceId")) {
                args.putString("deviceId", getArguments().getString("deviceId"));
            }
            if (getArguments().containsKey("deviceName")) {
                args.putString("deviceName", getArguments().getString("deviceName"));
            }
            if (getArguments().containsKey("SELECTED_DEVICE_GUID")) {
                args.putString("SELECTED_DEVICE_GUID", getArguments().getString("SELECTED_DEVICE_GUID"));
            }
            if (getArguments().containsKey("itemFilterDate")) {
                args.putString("itemFilterDate", getArguments().getString("itemFilterDate"));
            }
            if (getArguments().containsKey("SHOW_CAMERA")) {
                args.putBoolean("SHOW_CAMERA", getArguments().getBoolean("SHOW_CAMERA"));
            }
        }
        return CameraFragment.newInstance(args);
    }

    private Fragment getDeviceLogFragment(Bundle args) {
        // A "NavToChildlocation" argument is the only value passed down to the device log page.
        if (getArguments() != null && getArguments().containsKey("NavToChildlocation")) {
            args.putInt("NavToChildlocation", getArguments().getInt("NavToChildlocation"));
        }
        DeviceLogFragment dlFragment = DeviceLogFragment.newInstance(args);
        // The callback reaches this fragment through the page's parent fragment, so it works only
        // while the page is attached.
        dlFragment.setOnSubMenu(new DeviceLogFragment.OnSubMenu() {
            @Override
            public void onSubMenu(boolean isSubMenuVisible) {
                ((DeviceFragment)dlFragment.getParentFragment()).canScroll(!isSubMenuVisible);
            }
        });
        return dlFragment;
    }

    /**
     * Pages are identified by position, and their tags follow the pager's scheme, so
     * fragmentTagName finds them after the pager adds them.
     */
    public class DeviceFragmentAdapter extends FragmentPagerAdapter {

        /**
         * The titles fix both the page count and each tab's label.
         */
        final String[] titles;
        private final FragmentManager fragmentManager;


        public DeviceFragmentAdapter(FragmentManager fragmentManager, String... titles) {
            super(fragmentManager);
            this.titles = titles;
            this.fragmentManager = fragmentManager;
        }

        @Override
        public int getCount() {
            return titles == null ? 0 : titles.length;
        }

        /**
         * A new page is built only while the child manager holds no fragments; otherwise the
         * fragment already registered under the pager tag for that position is returned, which is
         * how the back key, resetBar and the jump methods reach live pages.
         */
        @Override
        public Fragment getItem(int position) {
            if(fragmentManager == null) return getViewPagerTabFragment(position);
            List<Fragment> frags = fragmentManager.getFragments();
            if(frags != null) {
                if(frags.size() == 0) {
                    return getViewPagerTabFragment(position);
                }
            }else {
                return getViewPagerTabFragment(position);
            }
            return findViewPagerFragmentByPosition(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position must be below getCount, or the array access throws.
            return titles[position];
        }

        public Fragment findViewPagerFragmentByPosition(int position) {
            // Returns null until the pager has added the page at this position.
            return fragmentManager.findFragmentByTag(fragmentTagName(position));
        }

        private String fragmentTagName(int position) {
            // For example, a pager with id 7 gives position 1 the tag "android:switcher:7:1".
            return ANDROID_SWITCHER + DeviceFragment.this.viewPager.getId() + ":" + position;
        }
    }
}

/*
 * Runs a three-step pager wizard (choose days, set time points and temperatures, then review and
 * save) for building an advanced schedule for the thermostat named by the "deviceId" argument.
 * onStart builds the pager and its adapter. The adapter hands each step fragment this fragment, so
 * steps share the bean set and current bean through its getters and setters, and moves between
 * steps through their next and previous callbacks. Back or bar reset asks for confirmation;
 * confirming pops the back stack and sends a schedule change request.
 */
package com.att.digitallife.fragments.thermostatschedules;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.att.app2.core.api.rest.data.Device.Device;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.fragments.OtherFragments;
import com.att.digitallife.fragments.thermostatschedules.create.CreateAdvancedThermostatScheduleReviewSave;
import com.att.digitallife.fragments.thermostatschedules.create.CreateAdvancedThermostatScheduleSelectDays;
import com.att.digitallife.fragments.thermostatschedules.create.CreateAdvancedThermostatScheduleSetTimeTemperature;
import com.att.digitallife.interfaces.IDeviceChangeListener;
import com.att.digitallife.interfaces.IOnAdvancedThermostatScheduleGoBackClickListener;
import com.att.digitallife.interfaces.IViewPagerChangeListener;
import com.att.digitallife.uicontrols.CustomViewPager;
import com.att.digitallife.uicontrols.TabPage.TabPageIndicator;

import java.util.LinkedHashSet;

public class CreateAdvancedThermostatSchedule extends BaseNavigationFragment implements IDeviceChangeListener {

    protected View rootView;
    /**
     * Self-reference set at the start of onStart, before the adapter is created, so every step
     * fragment built in getItem receives a non-null parent.
     */
    private CreateAdvancedThermostatSchedule instance;
    private CustomViewPager viewPager;

    private TabPageIndicator indicator;

    /**
     * Page positions in the pager; they must match the order of titles in the string array and the
     * count of 3 returned by getCount.
     */
    private static final int SELECT_DAYS = 0;
    private static final int SET_TIMEPOINTS_TEMPERATURE = 1;
    private static final int REVIEW_AND_SAVE = 2;

    private String deviceGuid;
    private Device device;
    private IOnAdvancedThermostatScheduleGoBackClickListener iOnAdvancedThermostatScheduleGoBackClickListener;

    public boolean isCopyingAnotherBean() {
        return isCopyingAnotherBean;
    }

    public void setCopyingAnotherBean(boolean copyingAnotherBean) {
        isCopyingAnotherBean = copyingAnotherBean;
    }

    /**
     * Defaults to false; nothing in this class reads or sets it, so only callers of the setter
     * change it. The same holds for the adding and editing flags below.
     */
    private boolean isCopyingAnotherBean = false;

    public boolean isAddingAnotherBean() {
        return isAddingAnotherBean;
    }

    public void setAddingAnotherBean(boolean addingAnotherBean) {
        isAddingAnotherBean = addingAnotherBean;
    }

    private boolean isAddingAnotherBean = false;

    public boolean isEditingBean() {
        return isEditingBean;
    }

    public void setEditingBean(boolean editingBean) {
        isEditingBean = editingBean;
    }

    private boolean isEditingBean = false;

    public LinkedHashSet<ThermostatDaysTimePointBean> getThermostatDaysTimePointBeanHashSet() {
        return thermostatDaysTimePointBeanHashSet;
    }

    public void setThermostatDaysTimePointBeanHashSet(LinkedHashSet<ThermostatDaysTimePointBean> thermostatDaysTimePointBeanHashSet) {
        this.thermostatDaysTimePointBeanHashSet = thermostatDaysTimePointBeanHashSet;
    }

    /**
     * Insertion-ordered and duplicate-free by the bean's equals/hashCode. onStart replaces it with
     * an empty set the first time the fragment starts with a newly created view.
     */
    private LinkedHashSet<ThermostatDaysTimePointBean> thermostatDaysTimePointBeanHashSet;

    public ThermostatDaysTimePointBean getThermostatDaysTimePointBean() {
        return thermostatDaysTimePointBean;
    }

    public void setThermostatDaysTimePointBean(ThermostatDaysTimePointBean thermostatDaysTimePointBean) {
        this.thermostatDaysTimePointBean = thermostatDaysTimePointBean;
    }

    /**
     * Bean currently being built or edited; it starts null and only the setter assigns it.
     */
    private ThermostatDaysTimePointBean thermostatDaysTimePointBean;

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * The bundle must be non-null, because onStart reads "deviceId" from getArguments() without a
     * null check.
     */
    public static CreateAdvancedThermostatSchedule newInstance(Bundle args) {
        CreateAdvancedThermostatSchedule createAdvancedThermostatSchedule = new CreateAdvancedThermostatSchedule();
        createAdvancedThermostatSchedule.setArguments(args);
        return createAdvancedThermostatSchedule;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.create_thermostat_advanvced_schedule, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        instance = this;
        // Runs on every start, so the device is re-read from the controller's map each time; a
        // missing id leaves the previous device in place, and an unknown id yields null.
        deviceGuid = getArguments().getString("deviceId");
        if(null != deviceGuid){
            device = DLAppData.instance().getDeviceDataController().getDevicesById().get(deviceGuid);
        }

        // Left null if the host does not implement the interface, in which case
        // goBackToDeviceSettings cannot be used.
        if(getActivity() instanceof IOnAdvancedThermostatScheduleGoBackClickListener){
            iOnAdvancedThermostatScheduleGoBackClickListener = (IOnAdvancedThermostatScheduleGoBackClickListener)getActivity();
        }

        // On a restart with the same view the adapter already exists, so the rest is skipped and
        // the bean set and pager state from the earlier start survive.
        if (((CustomViewPager) rootView.findViewById(R.id.viewPager)).getAdapter() != null) {
            return;
        }
        thermostatDaysTimePointBeanHashSet = new LinkedHashSet<>();
        viewPager = (CustomViewPager) rootView.findViewById(R.id.viewPager);
        // With three pages and a limit of 2, no page is ever destroyed, whichever page is current.
        viewPager.setOffscreenPageLimit(2);
        viewPager.postInitViewPager();

        String[] titles = getResources().getStringArray(R.array.createAdvancedThermostatScheduleList);
        viewPager.setAdapter(new CreateAdvancedThermostatScheduleFragmentAdapter(getChildFragmentManager(), titles));

        indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // After refreshing the clock, each of the three pages that implements
                // IViewPagerChangeListener is told the newly selected index.
                DLAppData.instance().refreshClock(true);

                for (int i = 0; i < 3; i++) {
                    // getItem returns existing child fragments by index once any exist, so the
                    // notification reaches the pages already shown rather than fresh copies.
                    Fragment fragment = ((CreateAdvancedThermostatScheduleFragmentAdapter) viewPager.getAdapter()).getItem(i);
                    if (fragment instanceof IViewPagerChangeListener) ((IViewPagerChangeListener) fragment).onViewPagerTabSelected(arg0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        indicator.setViewPager(viewPager);
        // Called with false here and after every step change, so pages are meant to change only
        // through the step callbacks.
        canScroll(false);
    }

    /**
     * Applies the same flag to the pager's enabled state and to the tab indicator's scroll
     * setting.
     */
    private void canScroll(boolean value) {
        viewPager.setEnabled(value);
        indicator.setScroll(value);
    }

    /**
     * Holds the child fragment manager so getItem can return fragments it already contains.
     */
    private class CreateAdvancedThermostatScheduleFragmentAdapter extends FragmentPagerAdapter {
        String[] titles;
        private FragmentManager fragmentManager;
        public CreateAdvancedThermostatScheduleFragmentAdapter(FragmentManager fm, String... titles) {
            super(fm);
            this.titles = titles;
            this.fragmentManager = fm;
        }

        public void setTitles(String... titles) {
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            if(position == SELECT_DAYS){
                // The parenthesised test reduces to a non-empty list, so once any child fragment
                // exists, the fragment at this index is returned. This relies on the child list
                // being ordered by page position and holding at least position + 1 entries;
                // otherwise get throws. The same check is repeated for the other two positions.
                if( fragmentManager != null && fragmentManager.getFragments() != null && (fragmentManager.getFragments() == null || fragmentManager.getFragments().size() != 0)){
                    return fragmentManager.getFragments().get(position);
                }
                // First creation of the days step. Its only callback, next, moves to the time and
                // temperature page.
                CreateAdvancedThermostatScheduleSelectDays createAdvancedThermostatScheduleSelectDays = CreateAdvancedThermostatScheduleSelectDays.newInstance(instance);
                createAdvancedThermostatScheduleSelectDays.setOnNextClick(new CreateAdvancedThermostatScheduleSelectDays.OnNextClick(){
                    @Override
                    public void onNextClick() {
                        viewPager.setCurrentItem(SET_TIMEPOINTS_TEMPERATURE);
                        canScroll(false);
                    }
                });
                return  createAdvancedThermostatScheduleSelectDays;
            } else if(position == SET_TIMEPOINTS_TEMPERATURE){
                if( fragmentManager != null && fragmentManager.getFragments() != null && (fragmentManager.getFragments() == null || fragmentManager.getFragments().size() != 0)){
                    return fragmentManager.getFragments().get(position);
                }
                // The middle step gets both directions: next goes to review, and previous goes
                // back to day selection.
                CreateAdvancedThermostatScheduleSetTimeTemperature createAdvancedThermostatScheduleSetTimeTemperature = CreateAdvancedThermostatScheduleSetTimeTemperature.newInstance(instance);
                createAdvancedThermostatScheduleSetTimeTemperature.setOnNextClick(new CreateAdvancedThermostatScheduleSetTimeTemperature.OnNextClick() {
                    @Override
                    public void onNextClick() {
                        viewPager.setCurrentItem(REVIEW_AND_SAVE);
                        canScroll(false);
                    }
                });

                createAdvancedThermostatScheduleSetTimeTemperature.setOnPreviousClick(new CreateAdvancedThermostatScheduleSetTimeTemperature.OnPreviousClick() {
                    @Override
                    public void onPreviousClick() {
                        viewPager.setCurrentItem(SELECT_DAYS);
                        canScroll(false);
                    }
                });

                return createAdvancedThermostatScheduleSetTimeTemperature;
            } else if (position == REVIEW_AND_SAVE) {

                if( fragmentManager != null && fragmentManager.getFragments() != null && (fragmentManager.getFragments() == null || fragmentManager.getFragments().size() != 0)){
                    return fragmentManager.getFragments().get(position);
                }

                CreateAdvancedThermostatScheduleReviewSave createAdvancedThermostatScheduleReviewSave = CreateAdvancedThermostatScheduleReviewSave.newInstance(instance);

                createAdvancedThermostatScheduleReviewSave.setOnNextClick(new CreateAdvancedThermostatScheduleReviewSave.OnNextClick() {
                    @Override
                    public void onNextClick() {
                        // Next on the review page wraps back to page 0 rather than advancing,
                        // which returns the user to day selection.
                        viewPager.setCurrentItem(SELECT_DAYS);
                        canScroll(false);
                    }
                });

                createAdvancedThermostatScheduleReviewSave.setOnPreviousClick(new CreateAdvancedThermostatScheduleReviewSave.OnPreviousClick() {
                    @Override
                    public void onPreviousClick() {
                        viewPager.setCurrentItem(SET_TIMEPOINTS_TEMPERATURE);
                        canScroll(false);
                    }
                });

                return createAdvancedThermostatScheduleReviewSave;
            }
            // Reached only for positions outside 0 to 2, which the pager never requests while
            // getCount returns 3.
            return OtherFragments.newInstance(new Bundle());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The createAdvancedThermostatScheduleList array must hold at least three titles, or
            // this throws for the later pages.
            return titles[position];
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    private void showCancelConfirmationDialog() {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.dialog_delete_warning, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The dialog is created before its view is set, so the click listeners below can capture
        // and dismiss this instance.
        final AlertDialog alertDialog = builder.create();

        TextView titleBar =(TextView) dialoglayout.findViewById(R.id.tvTitle);
        titleBar.setText(R.string.exit_thermostat_schedule);
        TextView tileInfo =(TextView) dialoglayout.findViewById(R.id.tvInfo);
        tileInfo.setText(getString(R.string.exit_thermostat_schedule_message));

        TextView btnCancel = (TextView)dialoglayout.findViewById(R.id.btnCancel);
        TextView btnDelete = (TextView)dialoglayout.findViewById(R.id.btnDelete);
        // The delete-warning layout is reused with new title and message text; its delete button
        // becomes the confirming "yes".
        btnDelete.setText(getString(R.string.yes));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // Confirming always passes the devices title, so the bar returns to the device
                // list label.
                cancelScheduling(getActivity().getResources().getString(R.string.devices));
            }
        });

        // Zero padding on all sides lets the custom layout fill the dialog.
        alertDialog.setView(dialoglayout, 0, 0, 0, 0);
        alertDialog.show();
    }

    @Override
    public boolean resetBar(String title) {
        // Never resets the bar directly. It always shows the confirmation dialog and returns true.
        showCancelConfirmationDialog();
        return true;
    }
    @Override
    public void onBackKeyPressed() {
        // The superclass handling runs first, then the same confirmation dialog as resetBar is
        // shown.
        super.onBackKeyPressed();
        showCancelConfirmationDialog();
    }

    public void cancelScheduling(String title) {
        FragmentManager fm = getActivity().getSupportFragmentManager();

        // A null title falls back to the devices string. The host must be a
        // DigitalLifeMainActivity, or the cast on the next line throws.
        if(title == null)
            title = getActivity().getResources().getString(R.string.devices);
        ((DigitalLifeMainActivity) getActivity()).changeBar(title, false, null);
        fm.popBackStack();
        // After leaving the wizard, a change request built from these literal values is passed to
        // the device data controller with false as its second argument.
        DeviceChangeRequest request = new DeviceChangeRequest("0", "schedule", "", "");
        DLAppData.instance().getDeviceDataController().updateDeviceData(request,false);
    }

    public void goBackToDeviceSettings(String deviceId) {
        // Depends on onStart having found a host implementing the listener interface; otherwise
        // the field is null and this call throws.
        iOnAdvancedThermostatScheduleGoBackClickListener.onThermostatScheduleGoBackClickListener(deviceId);
    }

    /**
     * All three change callbacks have empty bodies, so device updates have no effect on the
     * wizard.
     */
    @Override
    public void onDeviceChanged(DeviceChangeRequest deviceChangeRequest) {

    }

    @Override
    public void onDeviceChangeRequestPending(DeviceChangeRequest deviceChangeRequest) {

    }

    @Override
    public void onDeviceChangeRequestStopped(DeviceChangeRequest deviceChangeRequest) {

    }
}

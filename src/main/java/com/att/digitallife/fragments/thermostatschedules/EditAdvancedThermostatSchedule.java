/*
 * Hosts a three-page wizard that edits one saved thermostat schedule of one device: pick days, set
 * time points and temperatures, then review and save. On first start it finds the schedule by the
 * "scheduleId" argument in the app's cached schedule groups, turns it into an ordered set of
 * per-day beans and opens on the review page. Each child page is created with this fragment and
 * shares its state through the public getters and setters: the bean set, the current bean, the
 * device, the active schedule ID and the adding, copying and editing flags. Swiping is off, so
 * pages change only through the next and previous callbacks the adapter attaches. Leaving goes
 * through a confirmation dialog that restores the devices bar and pops the back stack.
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
import com.att.app2.core.api.rest.schedule.Action;
import com.att.app2.core.api.rest.schedule.Schedule;
import com.att.app2.core.api.rest.schedule.ScheduleDay;
import com.att.app2.core.api.rest.schedule.ScheduleGroup;
import com.att.app2.core.api.rest.schedule.Time;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.fragments.OtherFragments;
import com.att.digitallife.fragments.thermostatschedules.edit.EditAdvancedThermostatScheduleReviewSave;
import com.att.digitallife.fragments.thermostatschedules.edit.EditAdvancedThermostatScheduleSelectDays;
import com.att.digitallife.fragments.thermostatschedules.edit.EditAdvancedThermostatScheduleSetTimeTemperature;
import com.att.digitallife.interfaces.IDeviceChangeListener;
import com.att.digitallife.interfaces.IOnAdvancedThermostatScheduleGoBackClickListener;
import com.att.digitallife.interfaces.IViewPagerChangeListener;
import com.att.digitallife.uicontrols.CustomViewPager;
import com.att.digitallife.uicontrols.TabPage.TabPageIndicator;
import com.att.digitallife.utilities.TemperatureUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Registers for device change requests, but all three callbacks are empty.
 */
public class EditAdvancedThermostatSchedule extends BaseNavigationFragment implements IDeviceChangeListener {
	protected View rootView;
	
	/**
	 * Pager positions of the three pages, used as indexes by the adapter and the navigation
	 * callbacks; getCount fixes the count at 3.
	 */
	private static final int SELECT_DAYS = 0;
	private static final int SET_TIMEPOINTS_TEMPERATURE = 1;
	private static final int REVIEW_AND_SAVE = 2;
	/**
	 * Prefix of the tag FragmentPagerAdapter gives its pages; fragmentTagName completes it with
	 * the pager ID and the position.
	 */
	private static final String ANDROID_SWITCHER = "android:switcher:";
	private CustomViewPager viewPager;
	private IOnAdvancedThermostatScheduleGoBackClickListener iOnAdvancedThermostatScheduleGoBackClickListener;
	private TabPageIndicator indicator;
	/**
	 * Ordered per-day beans that the pages edit; null until parseSchedule fills it on first start,
	 * and a page may replace it through the setter.
	 */
	private LinkedHashSet<ThermostatDaysTimePointBean> thermostatDaysTimePointBeanHashSet;
	/**
	 * Bean currently being worked on; after parsing it is the bean of the last day in the
	 * schedule.
	 */
	private ThermostatDaysTimePointBean thermostatDaysTimePointBean;
	/**
	 * Reference to this fragment, handed to each child page when the adapter builds it.
	 */
	private EditAdvancedThermostatSchedule instance;
	private Device device;
	private String deviceGuid;
	private String temperaturePref;
	private String scheduleID;
	private Schedule scheduleToEdit;
	/**
	 * Holds scheduleID only when that ID is the device's active schedule, otherwise stays empty.
	 */
	private String activeSchedule = "";
	
	/**
	 * Mode flags for the child pages; in this class only the setters change them.
	 */
	private boolean isAddingAnotherBean = false;
	private boolean isCopyingAnotherBean = false;
	private boolean isEditingBean = false;
	public static EditAdvancedThermostatSchedule newInstance(Bundle bundle) {
		EditAdvancedThermostatSchedule fragment = new EditAdvancedThermostatSchedule();
		fragment.setArguments(bundle);
	    return fragment;
	}
	
	public String getActiveSchedule() {
		return activeSchedule;
	}

	public void setActiveSchedule(String activeSchedule) {
		this.activeSchedule = activeSchedule;
	}

	public boolean isCopyingAnotherBean() {
		return isCopyingAnotherBean;
	}

	public void setCopyingAnotherBean(boolean isCopyingAnotherBean) {
		this.isCopyingAnotherBean = isCopyingAnotherBean;
	}

	public boolean isAddingAnotherBean() {
		return isAddingAnotherBean;
	}

	public void setAddingAnotherBean(boolean isAddingAnotherBean) {
		this.isAddingAnotherBean = isAddingAnotherBean;
	}

	public String getScheduleID() {
		return scheduleID;
	}

	public Schedule getScheduleToEdit() {
		return scheduleToEdit;
	}

	public boolean isEditingBean() {
		return isEditingBean;
	}

	public void setEditingBean(boolean isEditingBean) {
		this.isEditingBean = isEditingBean;
	}

	/**
	 * Returns the LinkedHashSet itself, typed as HashSet, so callers keep its day order and work
	 * on the same set.
	 */
	public HashSet<ThermostatDaysTimePointBean> getThermostatDaysTimePointBeanHashSet() {
		return thermostatDaysTimePointBeanHashSet;
	}

	public void setThermostatDaysTimePointBeanHashSet(LinkedHashSet<ThermostatDaysTimePointBean> thermostatDaysTimePointBeanHashSet) {
		this.thermostatDaysTimePointBeanHashSet = thermostatDaysTimePointBeanHashSet;
	}

	public ThermostatDaysTimePointBean getThermostatDaysTimePointBean() {
		return thermostatDaysTimePointBean;
	}

	public void setThermostatDaysTimePointBean(ThermostatDaysTimePointBean thermostatDaysTimePointBean) {
		this.thermostatDaysTimePointBean = thermostatDaysTimePointBean;
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.create_thermostat_advanvced_schedule, container, false);
		return rootView;
	}

	@Override
	public void onStart() {
		// Runs on every start. The pager is built only for a new view and the bean set is parsed
		// only once, so a restart keeps the pages, the page shown and in-progress bean edits.
		super.onStart();
		
		// Set before the adapter can build pages, because getItem passes it to each new page.
		instance = this;
		Bundle extras = getArguments();
		// A "deviceId" naming a cached device is required, since getCurrentScheduleById reads the
		// device's GUID.
		deviceGuid = extras.getString("deviceId");
		if (null != deviceGuid) {
			device = DLAppData.instance().getDeviceDataController().getDevicesById().get(deviceGuid);
		}
		// The go-back listener is kept only when the host activity implements it, and
		// goBackToDeviceSettings relies on that.
		if (getActivity() instanceof IOnAdvancedThermostatScheduleGoBackClickListener) {
			iOnAdvancedThermostatScheduleGoBackClickListener = (IOnAdvancedThermostatScheduleGoBackClickListener) getActivity();
		}
		// Unit used by parseSchedule to convert schedule temperatures, defaulting to "F" when the
		// user has no preference.
		if (DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null) {
			temperaturePref = DLAppData.instance().getUserAuthentication().getUserTempUnitPreference();
		} else temperaturePref = "F";
		
		viewPager = (CustomViewPager) rootView.findViewById(R.id.viewPager);
		// An adapter already in place means the view outlived a stop; returning here also skips
		// reloading the schedule and resetting the page.
		if (viewPager.getAdapter() != null) {
			return;
		}
    	
        // With three pages, a limit of two on each side keeps every page alive, so page edits
        // persist and the page-selected loop can reach all of them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.postInitViewPager();
        String[] tabs = getResources().getStringArray(R.array.createAdvancedThermostatScheduleList);
        CreateAdvancedThermostatScheduleFragmentAdapter tabAdapter = new CreateAdvancedThermostatScheduleFragmentAdapter(getChildFragmentManager(), tabs);
        viewPager.setAdapter(tabAdapter);
        indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
        // Page changes are heard on the indicator, which forwards them from the pager once
        // setViewPager is called.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				DLAppData.instance().refreshClock(true);
				// Tells every existing page which tab is now shown; for example, moving to review
				// calls each page with 2. Pages not built yet come back null and are skipped.
				for (int i = 0; i < 3; i++) {
					Fragment f = ((CreateAdvancedThermostatScheduleFragmentAdapter) viewPager.getAdapter()).findViewPagerFragmentByPosition(i);
					if (f instanceof IViewPagerChangeListener) {
						((IViewPagerChangeListener) f).onViewPagerTabSelected(arg0);
					}
				}
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
        indicator.setViewPager(viewPager);
        // Swiping stays off for the whole wizard, and every navigation callback turns it off again
        // after changing page.
        canScroll(false);
        
        scheduleID = extras.getString("scheduleId");
        if (thermostatDaysTimePointBeanHashSet == null) {
            // Yields null when no schedule of this device has the ID.
            scheduleToEdit = getCurrentScheduleById(scheduleID); 
            
            // An ID with no match in the cached schedules ends the wizard at once and returns to
            // the devices bar.
            if (scheduleToEdit == null) {
                cancelScheduling(null);
                return;
            }
            // If the view was rebuilt but the fragment kept its set, the set is reused and
            // scheduleToEdit is not reloaded.
            thermostatDaysTimePointBeanHashSet = parseSchedule(scheduleToEdit);
        }
        
        // Editing starts on the review page showing the parsed schedule; its next callback leads
        // back to day selection.
        viewPager.setCurrentItem(REVIEW_AND_SAVE);
	}

	/**
	 * Transforms the schedule retrieved from the server into a set of beans, one per day
	 * @param schedule the schedule to transform
	 * @return the beans in day order
	 */
	private LinkedHashSet<ThermostatDaysTimePointBean> parseSchedule(Schedule schedule) {
		LinkedHashSet<ThermostatDaysTimePointBean> beanSet = new LinkedHashSet<ThermostatDaysTimePointBean>();
		// Compared ignoring case with the device's active schedule ID; a device with no entry
		// gives null, which never matches.
		if (scheduleID.equalsIgnoreCase(DLAppData.instance().getAppScheduleContent().activeSchedules.get(deviceGuid))) {
			activeSchedule = scheduleID;
		}
		ArrayList<ScheduleDay>  daysOfWeek = schedule.getDaysOfWeek();
		
		// map days to ints
		String[] dayNames = getResources().getStringArray(R.array.daysOfWeek);
		// Keys are the lower-cased names from the daysOfWeek resource mapped to their position, so
		// the first name maps to 0; a day name that is not a key gives a null index.
		Map<String, Integer>  daysMap = new HashMap<String, Integer>() ;
		for (int i =0 ; i < dayNames.length; i++) {
			daysMap.put(dayNames[i].toLowerCase(), i);
		}
		
		ScheduleDay day = null;
		// Each server day becomes its own bean with the custom option and one selected day, kept
		// in the server's order.
		for (int i = 0; i < daysOfWeek.size(); i++) {
			day = daysOfWeek.get(i);
			ArrayList<com.att.app2.core.api.rest.schedule.Time> times = day.getPayloads();
			ThermostatDaysTimePointBean bean = new ThermostatDaysTimePointBean();
			bean.setDay(day.getName());
			bean.setOptionSelected(getString(R.string.text_custom));
			Integer dayIndex = daysMap.get(day.getName());
			bean.setDaysSelected(new Integer[]{dayIndex});
			
			ArrayList<TimePointBean> timePointBeans = new ArrayList<TimePointBean>();
			// Each server time becomes one time point, even when it has no devices and so no time
			// or temperatures.
			for (int j = 0; j < times.size(); j++) {
				com.att.app2.core.api.rest.schedule.Time time = times.get(j);
				TimePointBean timePointBean = new TimePointBean();
				ArrayList<com.att.app2.core.api.rest.schedule.Device> deviceList = time.getDevices();
				for (int k = 0; k < deviceList.size(); k++) {
					com.att.app2.core.api.rest.schedule.Device dvc = deviceList.get(k);
					// Set once per device, always to the same value for this time.
					timePointBean.setTime(time.getTime());
					ArrayList<Action> actions = dvc.getActions();
					for (int l = 0; l < actions.size(); l++) {
						Action action = actions.get(l);
						// Actions with oid "1034" give the heat point and any other oid gives the
						// cool point, both converted into temperaturePref. With several devices or
						// actions, the last value of each kind wins.
						if ("1034".equals(action.getOid())) {
							timePointBean.setHeatPoint(TemperatureUtils.convertDlcTempToLocalToStringNoPreferenceString(action.getValue(), temperaturePref));
							
						} else {
							timePointBean.setCoolPoint(TemperatureUtils.convertDlcTempToLocalToStringNoPreferenceString(action.getValue(), temperaturePref));
						}
					}
				}
				timePointBeans.add(timePointBean);
			}
			bean.setTimePointBeanArrayList(timePointBeans);
			// Ends up pointing at the last bean added.
			thermostatDaysTimePointBean = bean;
			// The set's insertion order is what keeps the beans in day order.
			beanSet.add(bean);
		}
		return beanSet;
	}

	/**
	 * Builds or reuses the three pages and wires their buttons to move the pager.
	 */
	private class CreateAdvancedThermostatScheduleFragmentAdapter extends FragmentPagerAdapter {

	    String[] titles;
	    
	    private FragmentManager fm;

	    public CreateAdvancedThermostatScheduleFragmentAdapter(FragmentManager fm, String... titles) {
	        super(fm);
	        this.titles = titles;
	        this.fm = fm;
	    }

	    public void setTitles(String... titles) {
	        this.titles = titles;
	    }

	    @Override
	    public Fragment getItem(int position) {
	    	// A page already held under the pager's tag is returned instead of built. The next and
	    	// previous listeners are attached in instantiateItem, to built and restored pages alike.
	    	if(position == SELECT_DAYS){
	    		if (fm != null 
						&& fm.findFragmentByTag(fragmentTagName(position)) != null) {
					return fm.findFragmentByTag(fragmentTagName(position));
				} else {
        		return EditAdvancedThermostatScheduleSelectDays.newInstance(instance);
				}
        	}
        	else if(position == SET_TIMEPOINTS_TEMPERATURE) {
        		if (fm != null 
						&& fm.findFragmentByTag(fragmentTagName(position)) != null) {
					return fm.findFragmentByTag(fragmentTagName(position));
				} else {
	        		return EditAdvancedThermostatScheduleSetTimeTemperature.newInstance(instance);
				}
        	}
        	else if (position == REVIEW_AND_SAVE) {
        		if (fm != null 
						&& fm.findFragmentByTag(fragmentTagName(position)) != null) {
					return fm.findFragmentByTag(fragmentTagName(position));
				} else {
	        		return EditAdvancedThermostatScheduleReviewSave.newInstance(instance);
				}
        	}
           
            // Reached only for positions outside 0 to 2, which a count of 3 never asks for.
            return OtherFragments.newInstance(new Bundle());
	    }
	    
	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        Object item = super.instantiateItem(container, position);
	        attachPageListeners(item);
	        return item;
	    }

	    private void attachPageListeners(Object item) {
	        // Wires the flow: days go on to time points, and time points go back to days or on to
	        // review. Review goes back to time points or, through its next button, round to day
	        // selection. Each hop turns scrolling off again.
	        if (item instanceof EditAdvancedThermostatScheduleSelectDays) {
	            ((EditAdvancedThermostatScheduleSelectDays) item).setOnNextClick(new EditAdvancedThermostatScheduleSelectDays.OnNextClick() {
	                @Override
	                public void onNextClick() {
	                    viewPager.setCurrentItem(SET_TIMEPOINTS_TEMPERATURE);
	                    canScroll(false);
	                }
	            });
	        } else if (item instanceof EditAdvancedThermostatScheduleSetTimeTemperature) {
	            EditAdvancedThermostatScheduleSetTimeTemperature scheduler = (EditAdvancedThermostatScheduleSetTimeTemperature) item;
	            scheduler.setOnNextClick(new EditAdvancedThermostatScheduleSetTimeTemperature.OnNextClick() {
	                @Override
	                public void onNextClick() {
	                    viewPager.setCurrentItem(REVIEW_AND_SAVE);
	                    canScroll(false);
	                }
	            });
	            scheduler.setOnPreviousClick(new EditAdvancedThermostatScheduleSetTimeTemperature.OnPreviousClick() {
	                @Override
	                public void onPreviousClick() {
	                    viewPager.setCurrentItem(SELECT_DAYS);
	                    canScroll(false);
	                }
	            });
	        } else if (item instanceof EditAdvancedThermostatScheduleReviewSave) {
	            EditAdvancedThermostatScheduleReviewSave reviewSchedule = (EditAdvancedThermostatScheduleReviewSave) item;
	            reviewSchedule.setOnNextClick(new EditAdvancedThermostatScheduleReviewSave.OnNextClick() {
	                @Override
	                public void onNextClick() {
	                    viewPager.setCurrentItem(SELECT_DAYS);
	                    canScroll(false);
	                }
	            });
	            reviewSchedule.setOnPreviousClick(new EditAdvancedThermostatScheduleReviewSave.OnPreviousClick() {
	                @Override
	                public void onPreviousClick() {
	                    viewPager.setCurrentItem(SET_TIMEPOINTS_TEMPERATURE);
	                    canScroll(false);
	                }
	            });
	        }
	    }

	    /**
	     * Returns null for a page the manager does not hold yet.
	     */
	    public Fragment findViewPagerFragmentByPosition(int pagePosition) {
	        return fm.findFragmentByTag(fragmentTagName(pagePosition));
	    }
	    
	    private String fragmentTagName(int position) {
	        // Matches the tag FragmentPagerAdapter gives its pages; for example, pager ID 42 and
	        // position 2 give "android:switcher:42:2".
	        return ANDROID_SWITCHER + viewPager.getId() + ":" + position;

	    }

	    @Override
	    public CharSequence getPageTitle(int position) {
	        // Titles come from the createAdvancedThermostatScheduleList array, which needs at
	        // least three entries.
	        return titles[position];
	    }

	    @Override
	    public int getCount() {
	        return 3;
	    }
	}
	
	/**
	 * Turns pager swiping and indicator scrolling on or off together.
	 */
	private void canScroll(boolean isScrolling) {
		viewPager.setEnabled(isScrolling);
		indicator.setScroll(isScrolling);
	}
	
	@Override
	public void onDeviceChangeRequestPending(DeviceChangeRequest request) {
		
	}

	@Override
	public void onDeviceChangeRequestStopped(DeviceChangeRequest request) {
		
	}

	@Override
	public void onDeviceChanged(DeviceChangeRequest request) {
		
	}
	@Override
	public boolean resetBar(String backTo) {
		showCancelConfirmationDialog();
		return true;
	}
	
	private void showCancelConfirmationDialog() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Reuses the delete warning layout, retitled for leaving the schedule, with its delete
		// button relabelled yes.
		View v = inflater.inflate(R.layout.dialog_delete_warning, null);

		TextView deleteDeviceHeader = (TextView) v.findViewById(R.id.tvTitle);
		deleteDeviceHeader.setText(R.string.exit_thermostat_schedule);

		TextView deleteMessage = (TextView) v.findViewById(R.id.tvInfo);
		deleteMessage.setText(getString(R.string.exit_thermostat_schedule_message));

		TextView btnCancel = (TextView) v.findViewById(R.id.btnCancel);
		TextView btnDelete = (TextView) v.findViewById(R.id.btnDelete);
		btnDelete.setText(getString(R.string.yes));
		
		final AlertDialog alertDialog = builder.create();

		// Cancel only closes the dialog, keeping the wizard and its edits.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Confirming drops unsaved edits and returns to the devices bar.
				cancelScheduling(getActivity().getResources().getString(R.string.devices));
			}
			
		});
		alertDialog.setView(v, 0, 0, 0, 0); 	// Removes all padding in alert
		alertDialog.show();
	}
	
	@Override
	public void onBackKeyPressed() {
		super.onBackKeyPressed();
		showCancelConfirmationDialog();
	}
	
	public void cancelScheduling(String backTo) {
		// A null target falls back to the devices bar, which is the path onStart takes for a
		// missing schedule.
		if (backTo == null) {
			backTo = getActivity().getResources().getString(R.string.devices);
		}
		((DigitalLifeMainActivity) getActivity()).changeBar(backTo, false, null);
		getActivity().getSupportFragmentManager().popBackStack();
	}
	
	public void goBackToDeviceSettings(String deviceId) {
		// Needs the activity to implement the go-back interface, since onStart sets the listener
		// only in that case.
		iOnAdvancedThermostatScheduleGoBackClickListener.onThermostatScheduleGoBackClickListener(deviceId);
	}
	
	private Schedule getCurrentScheduleById(String scheduleId) {
		// Searches the cached schedule groups keyed by device GUID and returns the first schedule
		// whose ID equals scheduleId exactly. Returns null when the group is missing or empty, or
		// when nothing matches.
		ScheduleGroup sg = DLAppData.instance().getAppScheduleContent().scheduleGroups.get(device.getDeviceGuid());
		if (sg != null && sg.schedules != null && sg.schedules.size() > 0) {
			Iterator<Schedule> iterator = sg.schedules.iterator();
			while (iterator.hasNext()) {
				Schedule sched = iterator.next();
				if (scheduleId.equals(sched.getId())) {
					return sched;
				}
			}
		}
		return null;
	}
}

/*
 * Runs the trigger step of the custom program editor. The user picks a manual program, a
 * device-event trigger, or a time trigger (a clock time, sunrise or sunset), and each choice is
 * written straight into DLAppData's shared selectedProgram. Time and event triggers are kept
 * apart: setting one clears the other, and a confirmation dialog appears before an existing one is
 * replaced. After most edits, updatePage decides whether Next is enabled and which tabs the parent
 * should skip, and a parent CustomProgramLanding is asked to refresh its review panel or navigate.
 * Views are bound in onCreateView, so methods that touch them expect it to have run.
 */
package com.att.digitallife.fragments.programs;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.att.app2.core.api.rest.data.Program.Datum.TimeTrigger;
import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.fragments.device.DevicesListFragment;
import com.att.digitallife.uicontrols.TypefaceTimePicker;
import com.att.digitallife.utilities.DefaultItalicTypefaceTextView;
import com.att.digitallife.utilities.FontManager;
import com.att.digitallife.utilities.Utilities;
import com.att.digitallife.views.program.EventClass;
import com.foresee.sdk.ForeSee;

import java.util.HashSet;

import org.apache.commons.lang.StringUtils;

/**
 * Navigation leaves this fragment in two ways: through the callBack1/callBack2 listeners, and
 * through direct calls on the parent fragment when it is a CustomProgramLanding. The device-update
 * handler is empty.
 */
public class CustomProgramTrigger extends BaseProgramFragment implements DevicesListFragment.OnDeviceUpdateListener {
    private static final String string = "string";
    private static final String stringPrefix = "things";
    private static final String space = " ";

    /**
     * setFlippedChild adjusts scrollClasses' bottom margin when index 1 is shown and scrollTimes'
     * when index 2 is shown; index 0 is the page the back key, onResume and showNext return to.
     */
    private ViewFlipper viewFlipper;
    /**
     * Holds one EventClass row per child, added through addEventClass; scrollWindow requires its
     * direct parent to be a ScrollView.
     */
    private LinearLayout actionsLayout;
    /**
     * programOptions and selectManual are shown one at a time: the visible one gets weight 3 and
     * the hidden one weight 0 with GONE, so each switch resets both LayoutParams.
     */
    private LinearLayout programOptions;
    private LinearLayout selectManual;
    private CheckBox timeCheckbox;
    private CheckBox sunriseCheckbox;
    private CheckBox sunsetCheckbox;
    private TypefaceTimePicker startTimeTrigger;
    private static final int bottomBarHeight = 75;
    private DefaultItalicTypefaceTextView description1a;

    private ToggleButton btnType, btnRoom;
    private ScrollView scrollClasses, scrollTimes;

    private TypefaceTimePicker.OnTimeChangedListener timeChangedListener = new TypefaceTimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TypefaceTimePicker view, int hourOfDay, int minute) {
            if (DLAppData.instance().selectedProgram.getTimeTrigger() == null) {
                DLAppData.instance().selectedProgram.setTimeTrigger(new TimeTrigger());
            }
            DLAppData.instance().selectedProgram.getTimeTrigger().setTime(hourOfDay + ":" + minute);
        }
    };

    public static CustomProgramTrigger newInstance(Bundle bundle) {
        CustomProgramTrigger customProgramTrigger = new CustomProgramTrigger();
        return customProgramTrigger;
    }

    @Override
    public void onBackKeyPressed() {
        // Back unwinds in three stages: a flipped sub-page returns to child 0, then an expanded
        // options panel collapses back to the chooser, and only after that is the Previous
        // callback invoked.
        if (viewFlipper.getDisplayedChild() > 0) {
            setFlippedChild(0);
        }
        else if(((LinearLayout.LayoutParams) programOptions.getLayoutParams()).weight > 0){
            programOptions.setLayoutParams(new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 0));

            programOptions.setVisibility(View.GONE);
            selectManual.setLayoutParams(new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 3));
            selectManual.setVisibility(View.VISIBLE);
        }
        else if (callBack2 != null) {
            callBack2.onPreviousClick();
        }
    }

    /**
     * callBack1 is fired by the Next button and callBack2 by the Previous button and by the last
     * back stage; both may be null and are checked before use.
     */
    private OnNextClick callBack1;
    private OnPreviousClick callBack2;

    public void setOnNextClick(OnNextClick callback) {
        this.callBack1 = callback;
    }
    public void setOnPreviousClick(OnPreviousClick callback) {
        this.callBack2 = callback;
    }
    private Button next;
    private Button previous;

    public static interface OnNextClick {
        public void onNextClick();
    }
    public static interface OnPreviousClick {
        public void onPreviousClick();
    }

    public static interface OnSubMenu {
        public void onSubMenu(boolean subMenu);
    }

    public void setOnSubMenu(OnSubMenu callback) {
    }

    private static final String SAVED_INSTANCE_STATE = "savedInstanceState";

    private static final String DEVICES_LIST_FRAGMENT = "DevicesListFragment";
    private static final String DEVICES_ROOM_TYPE_LIST_FRAGMENT = "DeviceRoomTypeListFragment";

    private static final String DEVICES_SORT_ROOM = "deviceRoom";
    private static final String DEVICES_SORT_TYPE = "deviceType";
    private static final String PROGRAMSTEP2a = "programCreation_step2a";
    private static final String PROGRAMSTEP2b = "programCreation_step2b";
    private static final String PROGRAMSTEP2c = "programCreation_step2c";
    private static final String PROGRAMSTEP2d = "programCreation_step2d";
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.custom_program_trigger, container, false);
		ForeSee.registerFragmentView(rootView);

		btnType = (ToggleButton) rootView.findViewById(R.id.btnType);
		btnType.setTypeface(FontManager.getClearViewAttRegularTypeface());
		btnRoom = (ToggleButton) rootView.findViewById(R.id.btnRoom);
		btnRoom.setTypeface(FontManager.getClearViewAttRegularTypeface());
        timeCheckbox = ((CheckBox)rootView.findViewById(R.id.startTimeCheckbox));
        sunriseCheckbox = ((CheckBox)rootView.findViewById(R.id.sunriseCheckbox));
        sunsetCheckbox = ((CheckBox)rootView.findViewById(R.id.sunsetCheckbox));
        actionsLayout = (LinearLayout) rootView.findViewById(R.id.actionClasses);
        description1a = (DefaultItalicTypefaceTextView) rootView.findViewById(R.id.layoutDescription1a);
        programOptions = (LinearLayout)rootView.findViewById(R.id.programOptions);
        selectManual = (LinearLayout)rootView.findViewById(R.id.selectManual);

        RelativeLayout tempView = (RelativeLayout)rootView.findViewById(R.id.sunriseCheckboxHeader);
        // The content description reflects the checkbox state only at creation time; the click
        // handler announces the new state after each toggle.
        tempView.setContentDescription(getString(R.string.sunrise) + " " + (sunriseCheckbox.isChecked() ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));
        tempView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick runs sunriseCheckbox's own OnClickListener, so tapping the header
                // updates the trigger in exactly the same way as tapping the box.
                sunriseCheckbox.performClick();
                sunriseCheckbox.announceForAccessibility(getString(R.string.sunrise) + " " + (sunriseCheckbox.isChecked() ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));
            }
        });
        tempView = (RelativeLayout)rootView.findViewById(R.id.sunsetCheckboxHeader);
        tempView.setContentDescription(getString(R.string.sunset) + " " + (sunsetCheckbox.isChecked() ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));
        tempView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sunsetCheckbox.performClick();
                sunsetCheckbox.announceForAccessibility(getString(R.string.sunset) + " " + (sunsetCheckbox.isChecked() ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));
            }
        });
        viewFlipper = (ViewFlipper)rootView.findViewById(R.id.programTwoFlipper);

        // The sort preference is stored per user under "program_sort" plus the contact id; any
        // value other than "program_sort_type", including a missing one, selects the room button.
        if ("program_sort_type".equals(Utilities.getInstance().readPreferences("program_sort" + DLAppData.instance().getRestManager().getUserService().getUserDetails().getContact().getId(), getActivity()))) {
        	// The checked-change listeners are attached further down, so here the off-then-on
        	// toggle only leaves the button checked and triggers no navigation.
        	btnType.setChecked(false);
        	btnType.setChecked(true);
        } else {
        	btnRoom.setChecked(false);
        	btnRoom.setChecked(true);
        }
        
        startTimeTrigger = (TypefaceTimePicker)rootView.findViewById(R.id.startTimeTrigger);
        startTimeTrigger.setOnTimeChangedListener(new TypefaceTimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TypefaceTimePicker view, final int hourOfDay, final int minute) {
                if (DLAppData.instance().selectedProgram.getTimeTrigger() == null) {
                    DLAppData.instance().selectedProgram.setTimeTrigger(new TimeTrigger());
                }
                // The hour and minute are joined without zero padding, so 7:05 is stored as "7:5";
                // populateInfo splits on the colon to read it back.
                DLAppData.instance().selectedProgram.getTimeTrigger().setTime( startTimeTrigger.getCurrentHour() + ":" + startTimeTrigger.getCurrentMinute());
                // A clock time replaces any device-event trigger, keeping the two trigger kinds
                // exclusive.
                DLAppData.instance().selectedProgram.setEventTrigger(null);
                updatePage();
                doPanelRefresh();
            }
        });

        // Posted so the panel choice is made after the view is attached, using selectedProgram as
        // it stands at that point.
        rootView.post(new Runnable() {
            @Override
            public void run() {
            	// With no trigger, showSelection is true, so programOptions gets weight 0 and GONE
            	// while selectManual gets weight 3 and VISIBLE; with either trigger set the two
            	// are reversed.
            	programOptions.setLayoutParams(new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, showSelection() ? 0 : 3));

            	programOptions.setVisibility(showSelection() ? View.GONE : View.VISIBLE);
            	selectManual.setLayoutParams(new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, showSelection() ? 3 : 0));
            	selectManual.setVisibility(showSelection() ? View.VISIBLE : View.GONE);

				// getActivity() returns null once the fragment is detached; the resulting
				// exception is swallowed and the text stays unchanged.
				try {
					description1a.setText(showSelection() ? getActivity().getString(R.string.willAnyDevice)
							: getActivity().getString(R.string.modifyTrigger));
				} catch (Exception e) {
				}

            }
        });

        // Reacts only when the button becomes checked. Unlike the room listener, it neither
        // unchecks btnRoom nor disables itself.
        btnType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {

					Utilities.getInstance().writePreferences("program_sort" + DLAppData.instance().getRestManager().getUserService().getUserDetails().getContact().getId() , "program_sort_type", getActivity());
					if(getParentFragment() instanceof CustomProgramLanding){
						((CustomProgramLanding)getParentFragment()).goToEvent( DLAppData.instance().selectedProgram!=null? DLAppData.instance().selectedProgram.getEventTrigger():null);
					}
				}
				
			}
		});
        btnRoom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {

					// Records the room sort, unchecks btnType, and disables this button so it
					// can't be toggled off while it is the active sort.
					Utilities.getInstance().writePreferences("program_sort" + DLAppData.instance().getRestManager().getUserService().getUserDetails().getContact().getId(), "program_sort_room", getActivity());
					btnType.setChecked(false);
					btnType.setEnabled(true);
					buttonView.setEnabled(false);
					if (getParentFragment() instanceof CustomProgramLanding) {
						((CustomProgramLanding) getParentFragment()).devicesByRoomView( DLAppData.instance().selectedProgram!=null?  DLAppData.instance().selectedProgram.getEventTrigger():null);
					}
					try {
						description1a.setText(showSelection() ? getActivity().getString(R.string.willAnyDevice)
								: getActivity().getString(R.string.modifyTrigger));
					} catch (Exception e) {
					}
				}
				
			}
		});

		// INVISIBLE keeps the description's space in the layout while no trigger exists; the
		// automatic-trigger button later makes it visible.
		description1a.setVisibility(showSelection()?View.INVISIBLE:View.VISIBLE);

		rootView.findViewById(R.id.autoTrigger).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PROGRAMSTEP2b);

				// Expands the options panel and hides the chooser, the same weight swap used when
				// a trigger already exists.
				programOptions.setLayoutParams(new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.WRAP_CONTENT, 3));
				programOptions.setVisibility(View.VISIBLE);
				selectManual.setLayoutParams(new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
				selectManual.setVisibility(View.GONE);
				description1a.setVisibility(View.VISIBLE);
			}
		});
		rootView.findViewById(R.id.manualTrigger).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PROGRAMSTEP2a);
				// A manual program carries no trigger or active window, so all five fields are
				// cleared before the parent jumps to step 3.
				DLAppData.instance().selectedProgram.setTimeTrigger(null);
				DLAppData.instance().selectedProgram.setEventTrigger(null);
				DLAppData.instance().selectedProgram.setActiveDays(null);
				DLAppData.instance().selectedProgram.setActiveStartTime(null);
				DLAppData.instance().selectedProgram.setActiveEndTime(null);

				if (getParentFragment() instanceof CustomProgramLanding) {
					((CustomProgramLanding) getParentFragment()).goToStep(3);
				}
			}
		});
		rootView.findViewById(R.id.deviceTrigger).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PROGRAMSTEP2c);

				// An existing time trigger must be confirmed away before a device event can be
				// chosen; otherwise the code goes straight to the device list.
				if (DLAppData.instance().selectedProgram.getTimeTrigger() != null ) {

					LayoutInflater inflater = getActivity().getLayoutInflater();
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

					View v2 = inflater.inflate(R.layout.dialog_delete_warning, null);
					((TextView) v2.findViewById(R.id.tvTitle)).setText(R.string.triggersSet);
					((TextView) v2.findViewById(R.id.tvInfo)).setText(R.string.timeAlreadyTrigger);

					final TextView btnCancel = (TextView) v2.findViewById(R.id.btnCancel);
					btnCancel.setText(getString(R.string.cancelSmall));
					final TextView btnDelete = (TextView) v2.findViewById(R.id.btnDelete);
					btnDelete.setText(getString(R.string.Confirm));

					// The dialog is created before the lambdas so they can capture and dismiss it;
					// it gets its custom view with zero padding just before it is shown.
					final AlertDialog alertDialog = builder.create();

					btnCancel.setOnClickListener((v1) -> {
						alertDialog.dismiss();
					});

					btnDelete.setOnClickListener((v1) -> {
						alertDialog.dismiss();
						// Confirming clears the time trigger and the active start and end times,
						// but leaves the active days in place.
						DLAppData.instance().selectedProgram.setTimeTrigger(null);
						DLAppData.instance().selectedProgram.setActiveStartTime(null);
						DLAppData.instance().selectedProgram.setActiveEndTime(null);
						if (getParentFragment() instanceof CustomProgramLanding) {
							((CustomProgramLanding) getParentFragment()).resetTiming();
						}

						// Because the listeners are attached by now, unchecking and then
						// rechecking fires onCheckedChanged with true, which rewrites the
						// preference and opens the device list by type or by room.
						if ("program_sort_type".equals(Utilities.getInstance().readPreferences("program_sort" + DLAppData.instance().getRestManager().getUserService().getUserDetails().getContact().getId(), getActivity()))) {
							btnType.setChecked(false);
							btnType.setChecked(true);
						} else {
							btnRoom.setChecked(false);
							btnRoom.setChecked(true);
						}

						// With the time trigger gone, Next stays disabled unless an event trigger
						// is also set.
						updatePage();
					});

					alertDialog.setView(v2, 0, 0, 0, 0);
					alertDialog.show();

				} else {
					// Same re-fire of the sort button as after confirmation, here with no dialog
					// since no time trigger has to be cleared.
					if ("program_sort_type".equals(Utilities.getInstance().readPreferences("program_sort" + DLAppData.instance().getRestManager().getUserService().getUserDetails().getContact().getId(), getActivity()))) {

						btnType.setChecked(false);
						btnType.setChecked(true);
					} else {
						btnRoom.setChecked(false);
						btnRoom.setChecked(true);
					}
				}
			}
		});
		rootView.findViewById(R.id.timeTrigger).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PROGRAMSTEP2d);

					// An existing device-event trigger must be confirmed away before a time
					// trigger can be set; otherwise the parent opens the time page directly.
					if (DLAppData.instance().selectedProgram.getEventTrigger() != null ) {

						LayoutInflater inflater = getActivity().getLayoutInflater();
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

						View v2 = inflater.inflate(R.layout.dialog_delete_warning, null);
						((TextView) v2.findViewById(R.id.tvTitle)).setText(R.string.triggersSet);
						((TextView) v2.findViewById(R.id.tvInfo)).setText(R.string.timeAlreadyTrigger);

						final TextView btnCancel = (TextView) v2.findViewById(R.id.btnCancel);
						btnCancel.setText(getString(R.string.cancelSmall));
						final TextView btnDelete = (TextView) v2.findViewById(R.id.btnDelete);
						btnDelete.setText(getString(R.string.Confirm));

						final AlertDialog alertDialog = builder.create();

						btnCancel.setOnClickListener((v1) -> {
							alertDialog.dismiss();
						});

						btnDelete.setOnClickListener((v1) -> {
							alertDialog.dismiss();
							// This path clears the active days as well, unlike the confirm path
							// for device triggers.
							DLAppData.instance().selectedProgram.setActiveStartTime(null);
							DLAppData.instance().selectedProgram.setActiveEndTime(null);
							DLAppData.instance().selectedProgram.setActiveDays(null);
							DLAppData.instance().selectedProgram.setEventTrigger(null);
							if (getParentFragment() instanceof CustomProgramLanding) {
								((CustomProgramLanding) getParentFragment()).resetTiming();
							}

								// The Next state and the skipped tabs are recomputed before the
								// parent switches to the time trigger view.
								updatePage();
							if (getParentFragment() instanceof CustomProgramLanding) {
								((CustomProgramLanding) getParentFragment()).goToTimeTrigger(rootView);
							}
						});

						alertDialog.setView(v2, 0, 0, 0, 0);
						alertDialog.show();

					} else {
						if (getParentFragment() instanceof CustomProgramLanding) {
							((CustomProgramLanding) getParentFragment()).goToTimeTrigger(rootView);
						}
					}
			}
		});

        timeCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three checkboxes act as one choice. setChecked does not run the other boxes'
                // click listeners, but unchecking timeCheckbox does fire its checked-change
                // listener, which disables the picker.
                sunriseCheckbox.setChecked(false);
                sunsetCheckbox.setChecked(false);
                // Inside a click listener isChecked already reports the new state, so a box that
                // was just unchecked removes the time trigger entirely.
                if(!timeCheckbox.isChecked()){
                    DLAppData.instance().selectedProgram.setTimeTrigger(null);
                }else{
                    if (DLAppData.instance().selectedProgram.getTimeTrigger() == null) {
                        DLAppData.instance().selectedProgram.setTimeTrigger(new TimeTrigger());
                    }
                    DLAppData.instance().selectedProgram.getTimeTrigger().setTime( startTimeTrigger.getCurrentHour() + ":" + startTimeTrigger.getCurrentMinute());
                    DLAppData.instance().selectedProgram.setEventTrigger(null);
                }
                updatePage();
				if (getParentFragment() instanceof CustomProgramLanding) {
					((CustomProgramLanding) getParentFragment()).populateReviewPanel(rootView);

				}
            }
        });
        sunriseCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeCheckbox.setChecked(false);
                sunsetCheckbox.setChecked(false);
                if(!sunriseCheckbox.isChecked()){
                    DLAppData.instance().selectedProgram.setTimeTrigger(null);
                }else{
                    if (DLAppData.instance().selectedProgram.getTimeTrigger() == null) {
                        DLAppData.instance().selectedProgram.setTimeTrigger(new TimeTrigger());
                    }
                    // Sunrise is stored as the localized sunrise string rather than a clock value;
                    // populateInfo recognises it by case-insensitive comparison and by the missing
                    // colon.
                    DLAppData.instance().selectedProgram.getTimeTrigger().setTime(getResources().getString(R.string.sunrise));
                    DLAppData.instance().selectedProgram.setEventTrigger(null);
                }
                updatePage();
				if (getParentFragment() instanceof CustomProgramLanding) {
					((CustomProgramLanding) getParentFragment()).populateReviewPanel(rootView);

				}
            }
        });
        sunsetCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeCheckbox.setChecked(false);
                sunriseCheckbox.setChecked(false);
                if(!sunsetCheckbox.isChecked()){
                    DLAppData.instance().selectedProgram.setTimeTrigger(null);
                }else{
                    if (DLAppData.instance().selectedProgram.getTimeTrigger() == null) {
                        DLAppData.instance().selectedProgram.setTimeTrigger(new TimeTrigger());
                    }
                    // Same as the sunrise case, storing the localized sunset string in place of a
                    // clock time.
                    DLAppData.instance().selectedProgram.getTimeTrigger().setTime(getResources().getString(R.string.sunset));
                    DLAppData.instance().selectedProgram.setEventTrigger(null);
                }
                updatePage();
				if (getParentFragment() instanceof CustomProgramLanding) {
					((CustomProgramLanding) getParentFragment()).populateReviewPanel(rootView);

				}
            }
        });
        timeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The picker can be edited only while a fixed clock time is selected; the number
                // pickers below are recoloured to match.
                startTimeTrigger.setEnabled(isChecked);
                try {
                    // The hour, minute and AM/PM columns are looked up by platform id names.
                    // getIdentifier returns 0 when a name doesn't exist, findViewById then yields
                    // null, and such columns are skipped.
                    NumberPicker hour = (NumberPicker)startTimeTrigger.findViewById(Resources.getSystem().getIdentifier("hour", "id", "android"));
                    NumberPicker minutes = (NumberPicker)startTimeTrigger.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
                    NumberPicker amPM = (NumberPicker)startTimeTrigger.findViewById(Resources.getSystem().getIdentifier("amPm", "id", "android"));
					if (getParentFragment() instanceof CustomProgramLanding) {

						if (hour != null) {
							((CustomProgramLanding) getParentFragment()).setNumberrPickcerColor(hour, isChecked);
						}
						if (minutes != null) {
							((CustomProgramLanding) getParentFragment()).setNumberrPickcerColor(minutes, isChecked);
						}
						if (amPM != null) {
							((CustomProgramLanding) getParentFragment()).setNumberrPickcerColor(amPM, isChecked);
						}
					}
                }catch(Exception e){}
            }
        });

        next = (Button)rootView.findViewById(R.id.buttonNext);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack1 != null) {
                    callBack1.onNextClick();
                }
            }
        });

        rootView.findViewById(R.id.buttonPrevious).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack2 != null) {
                    callBack2.onPreviousClick();
                }
            }
        });
		scrollClasses = (ScrollView)rootView.findViewById(R.id.scrollClasses);
		scrollTimes = (ScrollView)rootView.findViewById(R.id.scrollTimes);
		// bottomButtons is not declared here; its measured height becomes the bottom margin of
		// both scroll views so their last rows aren't covered.
		bottomButtons = rootView.findViewById(R.id.createProgramBottom);
        return rootView;
	}
    @Override
    public void onStart() {
        super.onStart();
        LLog.d("onStart AllDevicesFragment");
    }

    /**
     * Scrolls by the first row's height times rows, e.g. rows 3 with 80 px rows scrolls 240 px. It
     * is posted so the heights are measured first, and it expects actionsLayout to have at least
     * one child.
     */
    public void scrollWindow(final int rows) {
        actionsLayout.post(new Runnable() {
            @Override
            public void run() {
                ScrollView scrollView = ((ScrollView)actionsLayout.getParent());
                scrollView.smoothScrollBy(0, actionsLayout.getChildAt(0).getHeight() * rows);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume returns to the main page, which also refreshes the parent's review panel
        // through setFlippedChild.
        setFlippedChild(0);
    }

    /**
     * Returns whether either trigger is set; before onCreateView has bound the Next button it
     * changes nothing and returns false.
     */
    private  boolean updatePage() {

        if (next == null) {
            return false;
        }

        boolean enabled = DLAppData.instance().selectedProgram.getEventTrigger()!= null || DLAppData.instance().selectedProgram.getTimeTrigger() != null;
        next.setEnabled(enabled);
		// Stays null when a trigger exists, so no tabs are skipped. With no trigger, tab 2 is
		// skipped, and tab 3 as well when the program name is empty, e.g. no trigger and name ""
		// gives {2, 3}.
		HashSet<Integer> lableIds = null;

		if (!enabled && !StringUtils.isEmpty(DLAppData.instance().selectedProgram.getName()) ) {
			lableIds = new HashSet<Integer>();
			lableIds.add(2);
		} else if (!enabled && StringUtils.isEmpty(DLAppData.instance().selectedProgram.getName())) {
			lableIds = new HashSet<Integer>();
			lableIds.add(2);
			lableIds.add(3);
		}

		if (getParentFragment() instanceof CustomProgramLanding) {
			((CustomProgramLanding)getParentFragment()).ignoreTab(lableIds);
			((CustomProgramLanding)getParentFragment()).canScroll(enabled);
		}

		((LinearLayout.LayoutParams)scrollTimes.getLayoutParams()).setMargins(0,0,0,bottomButtons.getHeight());
		((LinearLayout.LayoutParams)scrollClasses.getLayoutParams()).setMargins(0,0,0,bottomButtons.getHeight());
        return enabled;
    }
    @Override
    public boolean showNext() {
        boolean result = updatePage();
        if (getParentFragment() instanceof CustomProgramLanding) {
		((CustomProgramLanding)getParentFragment()).populateReviewPanel(rootView);
		}
        if(DLAppData.instance().selectedProgram.getEventTrigger()!= null || DLAppData.instance().selectedProgram.getTimeTrigger() != null){
            setFlippedChild(0);
        }
        return result;
    }

	/**
	 * True only while the program has neither an event nor a time trigger; it decides whether the
	 * chooser or the options panel is shown.
	 */
	private boolean showSelection() {
		return DLAppData.instance().selectedProgram.getEventTrigger() == null && DLAppData.instance().selectedProgram.getTimeTrigger() == null;
	}

	/**
	 * Rows are added by outside callers; this fragment only keeps them, counts them and clears
	 * them.
	 */
	public void addEventClass(View row) {
        actionsLayout.addView(row);
    }

    public void removeEventClasses() {
        actionsLayout.removeAllViews();
    }

    public int getEventClassCount() {
        return actionsLayout.getChildCount();
    }

    @Override
    public void onDeviceUpdate(String deviceId) {

    }

    /**
     * Deselects every view inside the EventClass row at the given index; the index must lie within
     * the row count and the child must be an EventClass.
     */
    public void deselectEventRowViews(int positionToExclude) {
        EventClass eventClass = (EventClass)actionsLayout.getChildAt(positionToExclude);
        eventClass.deselectAllViews();
    }



	/**
	 * The review panel refresh for index 0 runs even before the view exists; the flip and the
	 * margin changes wait for rootView.
	 */
	public void setFlippedChild(int index){
		if (index == 0 && getParentFragment() instanceof CustomProgramLanding) {
			((CustomProgramLanding) getParentFragment()).populateReviewPanel(rootView);
		}

		if (rootView != null) {
			viewFlipper.setDisplayedChild(index);

			if (index == 1) {

				((LinearLayout.LayoutParams) scrollClasses.getLayoutParams()).setMargins(0, 0, 0, bottomButtons.getHeight());
			} else if (index == 2) {
				((LinearLayout.LayoutParams) scrollTimes.getLayoutParams()).setMargins(0, 0, 0, bottomButtons.getHeight());
			}
		}
	}
	/**
	 * Restores the checkbox and picker state from the saved time trigger. The picker starts
	 * disabled and is re-enabled only for a clock-style value.
	 */
	public void populateInfo() {
		if(rootView != null) {
			startTimeTrigger.setEnabled(false);
		}

		if (rootView != null && DLAppData.instance().selectedProgram.getTimeTrigger() != null ) {
			String time = DLAppData.instance().selectedProgram.getTimeTrigger().getTime();
			((CheckBox)rootView.findViewById(R.id.startTimeCheckbox)).setChecked(time != null && time.contains(":"));
			((CheckBox)rootView.findViewById(R.id.sunriseCheckbox)).setChecked(time != null && time.equalsIgnoreCase(getActivity().getString(R.string.sunrise)));
			((CheckBox)rootView.findViewById(R.id.sunsetCheckbox)).setChecked(time != null && time.equalsIgnoreCase(getActivity().getString(R.string.sunset)));

			if(time != null && time.contains(":")) {
				startTimeTrigger.setEnabled(true);
				startTimeTrigger.setIs24HourView(true);
				// "18:30" gives hour 18 and minute 30. A side that isn't an integer, as in "7:",
				// makes parseInt throw, and nothing here catches it.
				startTimeTrigger.setCurrentHour(Integer.parseInt(time.substring(0, time.indexOf(":"))));
				startTimeTrigger.setCurrentMinute(Integer.parseInt(time.substring(time.indexOf(":") + 1)));
			}
		}

		if(rootView != null) {
			// This final call decides the 12- or 24-hour display, overriding the
			// setIs24HourView(true) above; the hour value already set stays the same.
			startTimeTrigger.setIs24HourView(DLAppData.instance().isInternational());
		}
	}

	/**
	 * Selects the type sort from code without navigating: btnRoom is released, and btnType is
	 * checked while its listener is detached.
	 */
	public void switchToTypeView() {
		btnRoom.setChecked(false);
		btnRoom.setEnabled(true);

		btnType.setEnabled(false);
		// Removing the listener stops setChecked(true) from rewriting the preference and calling
		// goToEvent; an identical listener is attached afterwards for later user taps.
		btnType.setOnCheckedChangeListener(null);
		btnType.setChecked(true);

		btnType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {

					Utilities.getInstance().writePreferences("program_sort" + DLAppData.instance().getRestManager().getUserService().getUserDetails().getContact().getId(), "program_sort_type", getActivity());
					if (getParentFragment() instanceof CustomProgramLanding) {
						((CustomProgramLanding) getParentFragment()).goToEvent(DLAppData.instance().selectedProgram != null ? DLAppData.instance().selectedProgram.getEventTrigger() : null);
					}
				}

			}

		});
		try {
			// Same description update as in the deferred setup; if the fragment is detached the
			// exception is swallowed.
			description1a.setText(showSelection() ? getActivity().getString(R.string.willAnyDevice) : getActivity().getString(R.string.modifyTrigger));
		} catch (Exception e) {

		}
	}

}

/*
 * Shows one program action for editing: a description of its target, optional level or set-point
 * views, a yes/no toggle with hour and minute pickers for a delay, a save button, and a list of
 * other programs that use the same device. Its state comes from the mValues map and from the
 * shared DLAppData selected program and selectedActionIndex, which the toggle listener reads and
 * the save handler writes. Save either appends a new Action or rewrites the one at
 * selectedActionIndex, then moves the index and replaces the container with CustomProgramLanding.
 * init(HashMap) reloads an already inflated view with other values.
 */
package com.att.digitallife.views.program;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.data.Program.Datum.Action;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.programs.CustomProgramLanding;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.uicontrols.numberpicker.TypefaceNumberPicker;
import com.att.digitallife.utilities.DefaultBoldTypefaceTextView;
import com.att.digitallife.utilities.DefaultCustomTypefaceTextView;
import com.att.digitallife.utilities.DefaultFontIconTypefaceLinearLayout;
import com.att.digitallife.utilities.Utilities;
import com.att.digitallife.views.program.options.BaseActionValue;
import com.att.digitallife.views.program.options.Flash;
import com.att.digitallife.views.program.options.Multilevel;
import com.att.digitallife.views.program.options.SetPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.lang.StringUtils;

/**
 * This view contains an action option
 */
public class ActionOption extends LinearLayout {

	/**
	 * Used for inflation and resources, and on save as the DigitalLifeMainActivity whose fragment
	 * manager swaps the screen; that cast throws if the view was built with any other context.
	 */
	private Context mContext;
	/**
	 * Result of inflate with attachToRoot true, which is this view itself, so hiding it hides the
	 * whole option.
	 */
	private View mRootView;
	private LinearLayout hourMinuteLayout;
	private TypefaceNumberPicker hourPick;
	private TypefaceNumberPicker minutePick;
	private CustomToggleButton doDelay;
	/**
	 * Told of every toggle change with the new state and a height in pixels; when null, nobody is
	 * told.
	 */
	private OnToggleClick callBack;
	private DefaultBoldTypefaceTextView description;
	/**
	 * Option views added to optionsLayout in init(); only the first one's level goes into the
	 * saved action's value.
	 */
	private ArrayList<BaseActionValue> mOptions;
	/**
	 * Describes the action being edited, keyed by the constants below; it starts empty so
	 * constructors without a map still run, with every lookup returning null.
	 */
	private HashMap<String, String> mValues = new HashMap<String, String>();
	private LinearLayout optionsLayout;
	private LinearLayout otherPrograms;
	private Button save;
	private OnSelectedOption optionCallBack;
	private DefaultFontIconTypefaceLinearLayout backPress;

	/**
	 * Keys into mValues. ANY holds the text "true" when the action targets a device type rather
	 * than one device.
	 */
	private static final String label = "label";
	private static final String dguid = "dguid";
	private static final String pguid = "pguid";
	private static final String value = "value";
	private static final String ANY = "useAny";
	private static final String dtype = "dtype";
	private static final String selected = "selected";
	/**
	 * Picker ranges, so the largest delay the pickers can express is 23*3600 + 59*60 = 86340
	 * seconds.
	 */
	private static final int hourDay = 23;
	private static final int minuteDay = 59;
	private static final int zero = 0;

	/**
	 * Invoked at the start of a save click, before the program's action list is changed.
	 */
	public interface OnSelectedOption {
		void onOptionSelected();
	}

	public ActionOption(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ActionOption(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionOption(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

    /**
     * Keeps the option views and value map as given; the map must not be null, since init() reads
     * from it at once.
     */
    public ActionOption(Context context, ArrayList<BaseActionValue> options, HashMap<String, String> values) {
        super(context);
        mContext = context;
		mValues = values;
        mOptions = options;
        init();
    }

	/**
	 * size is the picker's height, or an estimate from its parent when the picker has not been
	 * laid out yet.
	 */
	public interface OnToggleClick {
		void onToggleClick(boolean isOn, int size);
	}

	public void setOnSelectedOption(OnSelectedOption callBack) {
		optionCallBack = callBack;
	}

	public void setOnToggleClick(OnToggleClick callBack) {
		this.callBack = callBack;
	}

	/**
	 * GONE removes the back control from layout, leaving no blank space.
	 */
	public void hideBack(boolean hide) {
		backPress.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	/**
	 * Null when the values carry no pguid entry.
	 */
	public String getPguid() {
		return mValues.get(pguid);
	}
	
	/**
	 * Initialize the view with the given values
	 * 
	 * @param opts the action values
	 */
	public void init(HashMap<String, String> opts) {
		// Replaces the map wholesale; the option views and the other-programs list built by init()
		// are not rebuilt, only the description and the delay state below.
		mValues = opts;
		
		// With the listener detached, the setChecked calls below cannot reach the previous
		// listener or fire callBack; a new listener is attached at the end.
		doDelay.setOnCheckedChangeListener(null);

		// This Action only feeds the description lookup and is never stored.
		Action action = new Action();
		action.setLabel(mValues.get(label));
		action.setDguid(mValues.get(dguid));
		action.setPguid(mValues.get(pguid));
		action.setValue(mValues.get(value));

		String descStr = Utilities.getInstance().getActionDescription(action,
				getContext(), "", false);
		// Drops a leading copy of the R.string.the text followed by a space before the case is
		// adjusted.
		if ((descStr != null) && (descStr.startsWith(getContext().getResources().getString(R.string.the) + " "))) {
			descStr = descStr.substring((getContext().getResources().getString(R.string.the) + " ").length());
		}
		description.setTextColor(getContext().getResources().getColor(R.color.colorPrimary4));
		description.setText(Utilities.getInstance().updateTextCase(descStr));

        // These checks guard the index into the shared action list; when they fail, or the pguid
        // differs, the toggle goes off with both pickers at 0.
        if ((DLAppData.instance().selectedProgram.getActions() != null) &&
                (DLAppData.instance().selectedActionIndex != null) &&
                (DLAppData.instance().selectedProgram.getActions().size() > DLAppData.instance().selectedActionIndex)) {
            // Only pguid decides the match here, whereas the listener and init() also accept a
            // matching dguid.
            if((mValues.get(pguid) != null) &&
                    mValues.get(pguid).equals(DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getPguid())) {
                doDelay.setChecked(true);
                hourMinuteLayout.setVisibility(View.VISIBLE);
                // The delay is in seconds: 5430 gives 5430/3600 = 1 hour and 5430%3600/60 =
                // 1830/60 = 30 minutes, dropping the leftover 30 seconds. Below 3600 the hour is 0
                // and the minutes take the whole delay, e.g. 900 gives 15; a null delay gives 0
                // and 0.
                hourPick.setValue((DLAppData.instance().selectedProgram.getActions() != null) &&
                        (DLAppData.instance().selectedProgram.getActions().size() > DLAppData.instance().selectedActionIndex) &&
                        (DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getPguid().equals(mValues.get(pguid))) &&
                        (DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getDelay() != null) &&
                        (DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getDelay() >= 3600) ?
                        DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getDelay()/3600 : 0);
                minutePick.setValue(((DLAppData.instance().selectedProgram.getActions() != null) &&
                        (DLAppData.instance().selectedProgram.getActions().size() > DLAppData.instance().selectedActionIndex) &&
                        (DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getPguid().equals(mValues.get(pguid))) &&
                        (DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getDelay() != null)) ?
                        (DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getDelay()%3600/60):0);
            } else {
                doDelay.setChecked(false);
                hourMinuteLayout.setVisibility(View.GONE);
                hourPick.setValue(0);
                minutePick.setValue(0);
            }
        } else {
            doDelay.setChecked(false);
            hourMinuteLayout.setVisibility(View.GONE);
            hourPick.setValue(0);
            minutePick.setValue(0);
        }

		// Same handler as the one in init(); it is rebuilt so it reads the new mValues.
		doDelay.setOnCheckedChangeListener(new CustomToggleButton.OnCheckedChangeListener() {

			@Override
			public void onCheckChanged(final View view, boolean on) {
				hourMinuteLayout.setVisibility(on ? View.VISIBLE : View.GONE);
				if (callBack != null) {
					int size = hourMinuteLayout.getHeight();
					// getHeight is 0 while the picker has not been laid out, e.g. right after
					// being GONE; then the parent's child heights are summed and scaled, so
					// children of 100 and 60 pixels give 160*1.5 = 240, and the compound
					// assignment truncates back to int.
					if (size == 0) {
						LinearLayout parent = (LinearLayout) hourMinuteLayout
                                .getParent();
						for (int index = 0; index < parent.getChildCount(); index++) {
							size += parent.getChildAt(index).getHeight();
						}
						// Use the parent's content height, 50 percent larger
						size *= 1.5;
					}
					callBack.onToggleClick(on, size);
				}

                // Turning on restores the saved delay only when the selected action has a positive
                // delay and matches this device by dguid or pguid; otherwise the pickers keep
                // their values. Turning off zeroes them.
                if (on) {
                    if ((DLAppData.instance().selectedProgram.getActions() != null) &&
                            (DLAppData.instance().selectedActionIndex != null) &&
                            (DLAppData.instance().selectedProgram.getActions().size() > DLAppData.instance().selectedActionIndex) &&
                            (DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getDelay() != null) &&
                            (DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getDelay() > 0) &&
                            (((mValues.get(dguid) != null) && (mValues.get(dguid).equals(DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getDguid()))) || ((mValues.get(pguid) != null) && (mValues.get(pguid).equals(DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getPguid()))))) {
                        hourPick.setValue(DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getDelay() >= 3600 ?
                                DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getDelay()/3600 : 0);
                        minutePick.setValue(DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getDelay()%3600/60);
                    }
                } else {
                    hourPick.setValue(0);
                    minutePick.setValue(0);
                }

			}
		});
	}

	/**
	 * Assigns every child view field, so it must run before any other member touches them; mValues
	 * and mOptions must already be set by the constructor.
	 */
	private void init() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With attachToRoot true, the layout's children go into this LinearLayout and the returned
		// view is this object.
		mRootView = layoutInflater.inflate(R.layout.action_option, this, true);

		save = (Button) mRootView.findViewById(R.id.saveOption);
		doDelay = (CustomToggleButton) mRootView.findViewById(R.id.doDelay);
		hourPick = (TypefaceNumberPicker) mRootView.findViewById(R.id.hourPick);
		minutePick = (TypefaceNumberPicker) mRootView
                .findViewById(R.id.minPick);
		description = (DefaultBoldTypefaceTextView) mRootView
                .findViewById(R.id.description);
		hourMinuteLayout = (LinearLayout) mRootView
                .findViewById(R.id.hourMinutePicker);
		optionsLayout = (LinearLayout) mRootView.findViewById(R.id.options);
		otherPrograms = (LinearLayout) mRootView.findViewById(R.id.otherPrograms);

		hourPick.setMaxValue(hourDay);
		hourPick.setMinValue(zero);
		minutePick.setMaxValue(minuteDay);
		minutePick.setMinValue(zero);
		doDelay.setTextOff(Utilities.getInstance().updateTextCase(mContext.getResources().getString(R.string.no)));
		doDelay.setTextOn(Utilities.getInstance().updateTextCase(mContext.getResources().getString(R.string.yes)));
		backPress = (DefaultFontIconTypefaceLinearLayout) mRootView.findViewById(R.id.backPress);
		// Assumes this view sits in a FrameLayout whose first child is the screen to return to; it
		// hides this view and shows that child.
		backPress.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mRootView.setVisibility(View.GONE);
				((FrameLayout) mRootView.getParent()).getChildAt(0).setVisibility(View.VISIBLE);
			}
		});

		// Starts with no delay shown; the real toggle state is decided below, once the listener
		// exists.
		hourPick.setValue(zero);
		minutePick.setValue(zero);
		doDelay.setChecked(false);

		Action action = new Action();
		action.setLabel(mValues.get(label));
		action.setDguid(mValues.get(dguid));
		action.setPguid(mValues.get(pguid));
		action.setValue(mValues.get(value));
		
		// Unlike init(HashMap), the text color is left as the layout sets it.
		String descStr = Utilities.getInstance().getActionDescription(action, getContext(), "", false);
		if ((descStr != null) && (descStr.startsWith(getContext().getResources().getString(R.string.the) + " "))) {
			descStr = descStr.substring((getContext().getResources().getString(R.string.the) + " ").length());
		}
		description.setText(Utilities.getInstance().updateTextCase(descStr));

		doDelay.setOnCheckedChangeListener(new CustomToggleButton.OnCheckedChangeListener() {

            @Override
            public void onCheckChanged(final View view, boolean on) {
                hourMinuteLayout.setVisibility(on ? View.VISIBLE : View.GONE);
                if (callBack != null) {
                    int size = hourMinuteLayout.getHeight();
                    if (size == 0) {
                        LinearLayout parent = (LinearLayout) hourMinuteLayout
                                .getParent();
                        for (int index = 0; index < parent.getChildCount(); index++) {
                            size += parent.getChildAt(index).getHeight();
                        }
                        // Use the parent's content height, 50 percent larger
                        size *= 1.5;
                    }
                    // The height reported here is the same measure the toggle handler in
                    // init(HashMap) computes.
                    callBack.onToggleClick(on, size);
                }

				if (on) {
					if ((DLAppData.instance().selectedProgram.getActions() != null) &&
							(DLAppData.instance().selectedActionIndex != null) &&
							(DLAppData.instance().selectedProgram.getActions().size() > DLAppData.instance().selectedActionIndex) &&
							(DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getDelay() != null) &&
							(DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getDelay() > 0) &&
							(((mValues.get(dguid) != null) && (mValues.get(dguid).equals(DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getDguid()))) || ((mValues.get(pguid) != null) && (mValues.get(pguid).equals(DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getPguid()))))) {
						hourPick.setValue(DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getDelay() >= 3600 ?
								DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getDelay()/3600 : 0);
						minutePick.setValue(DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getDelay()%3600/60);
					}
				} else {
					hourPick.setValue(0);
					minutePick.setValue(0);
				}

            }
		});

		// Checked only when the values carry a non-null "selected" entry, whatever its text, and
		// the selected action has a positive delay and matches this device by dguid or pguid.
		doDelay.setChecked((mValues.get(selected) != null) &&
								(DLAppData.instance().selectedProgram.getActions() != null) &&
								(DLAppData.instance().selectedActionIndex != null) &&
								(DLAppData.instance().selectedProgram.getActions().size() > DLAppData.instance().selectedActionIndex) &&
								(DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getDelay() != null) &&
								(DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getDelay() > 0) &&
								(((mValues.get(dguid) != null) && (mValues.get(dguid).equals(DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getDguid()))) || ((mValues.get(pguid) != null) && (mValues.get(pguid).equals(DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getPguid())))));

        // Order matters: the clock refresh and optionCallBack run first, then the shared action
        // list changes, then the index moves and the landing screen replaces this one.
        save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DLAppData.instance().refreshClock(true);

				if (optionCallBack != null) {
					optionCallBack.onOptionSelected();
				}

                // An index that is null or equal to the list size means a new action is being
                // added, as does a program with no list yet.
                if ((DLAppData.instance().selectedProgram.getActions() == null) || (DLAppData.instance().selectedActionIndex == null) || (DLAppData.instance().selectedActionIndex == DLAppData.instance().selectedProgram.getActions().size())) {
                    Action tmp = new Action();
                    // Seconds from the pickers, e.g. 1 hour 30 minutes gives 3600 + 1800 = 5400;
                    // this branch uses the pickers whatever the toggle state, whereas the edit
                    // branch stores null when the toggle is off.
                    tmp.setDelay(hourPick.getValue()*3600 + minutePick.getValue()*60);
                    tmp.setLabel(mValues.get(label));
                    // pguid takes priority; without it, useAny "true" stores the device type and
                    // anything else stores the single dguid.
                    if (mValues.get(pguid) != null) {
                        tmp.setPguid(mValues.get(pguid));
                    } else {
                        tmp.setPguid(null);
                        if ("true".equals(mValues.get(ANY))) {
                            tmp.setDtype(mValues.get(dtype));
                        } else {
                            tmp.setDguid(mValues.get(dguid));
                        }
                    }
                    // With options present, the first option's level replaces the stored value.
                    if ((mOptions != null) && mOptions.size() > 0) {
                        tmp.setValue(mOptions.get(0).getLevel());
                    } else {
                        tmp.setValue(mValues.get(value));
                    }

                    ArrayList<Action> actionsList = new ArrayList<Action>();
                    // A fresh list is installed only when the program had none; otherwise the
                    // action joins the existing list.
                    if (DLAppData.instance().selectedProgram.getActions() == null) {
                        actionsList.add(tmp);
                        DLAppData.instance().selectedProgram.setActions(actionsList);
                    } else {
                        DLAppData.instance().selectedProgram.getActions().add(tmp);
                    }
                } else if ((DLAppData.instance().selectedActionIndex != null) && (DLAppData.instance().selectedProgram.getActions().size() > 0)) {
                    // Clamps the index into 0..size-1, e.g. 5 with 3 actions becomes 2 and -1
                    // becomes 0, so the get calls below stay in range.
                    if (DLAppData.instance().selectedActionIndex >= DLAppData.instance().selectedProgram.getActions().size()) {
                    	DLAppData.instance().selectedActionIndex = DLAppData.instance().selectedProgram.getActions().size() - 1;
                    }

                    if (DLAppData.instance().selectedActionIndex < 0) {
                    	DLAppData.instance().selectedActionIndex = 0;
                    }

                    // Both targets are cleared first so only one of dguid or dtype survives. dguid
                    // is kept only when useAny is present and not "true"; a missing useAny falls
                    // to dtype.
                    DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).setDguid(null);
                    DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).setDtype(null);
                    if (mValues.containsKey(ANY) && !("true".equals(mValues.get(ANY)))) {
                        DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).setDguid(mValues.get(dguid));
                    } else {
                        DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).setDtype(mValues.get(dtype));
                    }
                    // With the toggle off the delay is stored as null rather than 0.
                    DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).setDelay(doDelay.isChecked() ? hourPick.getValue()*3600 + minutePick.getValue()*60 : null);
                    DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).setPguid(mValues.get(pguid));
                    DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).setLabel(mValues.get(label));
                    // The option level is used only for the Flash, Multilevel and SetPoint kinds
                    // and is turned into text; any other kind keeps the map's value.
                    DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).setValue((mOptions != null && mOptions.size() > 0) &&
                            (mOptions.get(0)instanceof Flash || mOptions.get(0)instanceof Multilevel || mOptions.get(0)instanceof SetPoint) ?
                            mOptions.get(0).getLevel() + "" : mValues.get(value));
                }

				// After saving, the index becomes the list size, one past the last action, so a
				// later save through this screen appends; a null index becomes 1.
				if (DLAppData.instance().selectedActionIndex == null) {
					DLAppData.instance().selectedActionIndex = 1;
				} else {
					DLAppData.instance().selectedActionIndex = DLAppData.instance().selectedProgram.getActions().size();
				}
				
				// The landing fragment receives an "option" flag set to true, and the wait
				// indicator is shown before the transaction is committed.
				Bundle args = new Bundle();
				args.putBoolean("option", true);
				((DigitalLifeMainActivity) mContext).showWait(true);
	            FragmentTransaction ft = ((DigitalLifeMainActivity)mContext).getSupportFragmentManager().beginTransaction();
				new CustomProgramLanding();
				ft.replace(R.id.container, CustomProgramLanding.newInstance(args)).commit();
			
			}
		});

        if (mOptions != null) {
            // Add a view for each option and preset its level from the values
            for (final BaseActionValue option : mOptions) {
                // Multilevel and Flash accept only plain digits, e.g. "75" sets level 75 while
                // "7.5" or "-1" leaves the view's own level.
                if (option instanceof Multilevel) {
                    optionsLayout.addView((Multilevel) option);
                    if ((StringUtils.isNotEmpty(mValues.get(value))) && (StringUtils.isNumeric(mValues.get(value)))) {
                        ((Multilevel) option).setLevel(Integer.valueOf(mValues.get(value)));
                    }
                } else if (option instanceof Flash) {
                    optionsLayout.addView((Flash) option);
                    if ((StringUtils.isNotEmpty(mValues.get(value))) && (StringUtils.isNumeric(mValues.get(value)))) {
                        ((Flash) option).setLevel(Integer.valueOf(mValues.get(value)));
                    }
                } else if (option instanceof SetPoint) {
                    optionsLayout.addView((SetPoint) option);
                    // SetPoint also accepts a decimal point: "72.5" passes because "725" is all
                    // digits, and is parsed as 72.5; an empty or other value sets 0.0. The dguid
                    // and label are passed along with the level.
                    if ((StringUtils.isNotEmpty(mValues.get(value))) && ((StringUtils.isNumeric(mValues.get(value)) || (StringUtils.isNumeric(mValues.get(value).replace(".", ""))))))
                    {
                        ((SetPoint) option).setLevel(mValues.get(dguid), mValues.get(label), Double.valueOf(mValues.get(value)));
                    }
					else {
						((SetPoint) option).setLevel(mValues.get(dguid), mValues.get(label), 0.0);
					}
                }
            }
        }

        // used and names gather other programs that touch this device; the HashSet drops duplicate
        // names and gives no fixed display order.
        boolean used = false;
        HashSet<String> names = new HashSet<String>();
        // Matching is by dguid alone; when the values carry no dguid, equals(null) never matches,
        // so no program is listed.
        for (CondensedProgram someProgram : DLAppData.instance().getRestManager().getProgramService().getCondensedPrograms()) {
            // Ignore self program
            if (someProgram.getId().equals(DLAppData.instance().selectedProgram.getId())) {
                continue;
            }

            // Look at each action
            if (someProgram.getActions() != null) {
                for (Action someAction : someProgram.getActions()) {
                    // The inner break stops at the first matching action, so a program is added at
                    // most once from its actions.
                    if ((someAction.getDguid() != null) && (someAction.getDguid().equals(mValues.get(dguid)))) {
                        names.add("\u2027 " + someProgram.getName());
                        used = true;
                        break;
                    }
                }
            }

            // Until a using action is found, a program whose event trigger is
            // this device also counts and ends the search
            if (!used) {
                if ((someProgram.getEventTrigger() != null) && (someProgram.getEventTrigger().getDguid() != null) && (someProgram.getEventTrigger().getDguid().equals(mValues.get(dguid)))) {
                    names.add("\u2027 " + someProgram.getName());
                    used = true;
                    break;
                }
            }
        }

        // The whole "other" section is hidden when nothing matched; each name gets its own text
        // view in otherPrograms.
        mRootView.findViewById(R.id.other).setVisibility(used ? View.VISIBLE : View.GONE);
        if (used) {
        	for (String prog : names) {
                DefaultCustomTypefaceTextView usedProg = new DefaultCustomTypefaceTextView(mContext);
                usedProg.setText(Utilities.getInstance().updateTextCase(prog));
                otherPrograms.addView(usedProg);
            }
        }

	}

	private ArrayList<BaseActionValue> getOptions() {
    	return mOptions;
    }
}

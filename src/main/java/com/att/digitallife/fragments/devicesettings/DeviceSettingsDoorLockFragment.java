/*
 * Shows and edits a door lock's settings: each onResume rebuilds the user-code rows, auto-lock
 * timeout pickers, backlight toggle, passage-mode toggle and PIN re-lock spinner from the selected
 * device's attributes. The Save button opens a confirmation dialog, and confirming sends device
 * change requests built from the current widget state. The parent fragment, when it implements the
 * listener interfaces, receives the navigation to the code editing screen and the close call after
 * saving. doorLockCodeHashMap is shared between the row builder, the per-row edit buttons and the
 * add-code button. The help label opens a support page in a WebView, using session cookies copied
 * from the REST manager.
 */
package com.att.digitallife.fragments.devicesettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;

import com.att.app2.core.api.rest.data.DataType.DataType;
import com.att.app2.core.api.rest.data.DataType.Integer.IntegerType;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.interfaces.ISettingsListener;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton.OnCheckedChangeListener;
import com.att.digitallife.uicontrols.numberpicker.TypefaceNumberPicker;
import com.att.digitallife.uicontrols.numberpicker.TypefaceNumberPicker.OnValueChangeListener;
import com.att.digitallife.utilities.TypefaceSpan;
import com.foresee.sdk.ForeSee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

/**
 * Also serves as the click, toggle and seconds-picker listener for its own views; the minutes
 * picker and the PIN spinner use their own anonymous listeners.
 */
public class DeviceSettingsDoorLockFragment extends BaseDeviceSettingsExpandedFragment implements DLAppConstants, OnClickListener,
		OnItemSelectedListener, OnCheckedChangeListener, OnValueChangeListener {

	private static final String TAG = "DeviceSettingsDoorLockFragment";
	/**
	 * Bundle keys read by the door code screen; DOOR_LOCK_MAP carries the whole code map so that
	 * screen sees every slot.
	 */
	private static final String IS_DOOR_CODE_EDIT = "IS_DOOR_CODE_EDIT";
	private static final String DOOR_LOCK_MAP = "DOOR_LOCK_MAP";

	/**
	 * Set only when the parent fragment implements ISettingsListener; the row edit buttons and the
	 * add button call it directly, so they need such a parent.
	 */
	private ISettingsListener doorLockCodesListener;
	/**
	 * Used only after a confirmed save to close this screen, and null-checked there.
	 */
	private OnCancelSettingsListener listener;

	private TypefaceNumberPicker pickerMinutes, pickerSeconds;
	private Button btnAddNewDoorLockCode;
	private LinearLayout llDeviceSettingsDoorLockCodeContainer;
	private LinearLayout llDoorLockBackLightSection;
	private LinearLayout llAutoLockSection;
	private CustomToggleButton toggleButtonDoorLockPassageMode;
	/**
	 * Keys are "slotIndex_name" and values are the text before "~" in the slot's attribute;
	 * rebuilt on every onResume.
	 */
	private HashMap<String, String> doorLockCodeHashMap;

	private CustomToggleButton toggleButtonDoorLockSettingsAutoLock;

	private CustomToggleButton toggleButtonDoorLockSettingsBacklight;
	private LinearLayout llAutoLockOptionalSection;

	/**
	 * Keys inside the comma-separated "installer-configuration" attribute, used both to parse it
	 * and to rebuild it on save.
	 */
	private static final String LOCKTIMEOUT = "lockTimeout";
	private static final String STATUSLED = "statusLed";
	private static final String SOUND = "sound";

	/**
	 * Set back to true on every resume so the first delayed accessibility callback, which comes
	 * from the programmatic setSelection, does not announce focus.
	 */
	private boolean initialSpinnerSelection = true;
	/**
	 * Stays null until the spinner reports a selection; save sends it only when non-null and
	 * different from the device's current value.
	 */
	private String newPinRelockTimeValue;
	/**
	 * Sound value parsed from installer-configuration, cleared on each resume; when still null,
	 * save falls back to the auto-lock toggle state.
	 */
	private String soundValue;

	private Activity activity;
	/**
	 * Guards against dismissing the help progress dialog twice when several pages finish loading.
	 */
	private boolean isProgressBarVisible;

	public static DeviceSettingsDoorLockFragment newInstance(Bundle args) {
		DeviceSettingsDoorLockFragment fragment = new DeviceSettingsDoorLockFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Parent callbacks are picked up by type check, so a parent implementing neither leaves both
	 * fields null.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		if (getParentFragment() instanceof ISettingsListener) {
			this.doorLockCodesListener = (ISettingsListener) getParentFragment();
		}

		if (getParentFragment() instanceof OnCancelSettingsListener) {
			this.listener = (OnCancelSettingsListener) getParentFragment();
		}
	}

	/**
	 * Clearing both references stops clicks after detach from reaching a parent that is no longer
	 * attached.
	 */
	@Override
	public void onDetach() {
		super.onDetach();

		this.doorLockCodesListener = null;

		this.listener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView and webView are inherited fields, assigned here before onActivityCreated looks
		// up the remaining views.
		this.rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_device_settings_door_lock, container, false);
		this.webView = (WebView) this.rootView.findViewById(R.id.helpContents);

		ForeSee.registerFragmentView(this.rootView);
		return this.rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Only wires listeners and picker ranges; the values shown come from the device in
		// onResume.
		this.viewFlipper = (ViewFlipper) this.rootView.findViewById(R.id.view_flipper);

		((Button) rootView.findViewById(R.id.btnCancelDeviceSettings)).setOnClickListener(this);

		TextView header = (TextView) rootView.findViewById(R.id.tvDeviceSettingsDoorLockLabelHelp);
		if (DLAppData.instance().isSolutionCenterSupported()) {
			header.setVisibility(View.VISIBLE);
			header.setOnClickListener(this);
		} else {
			// INVISIBLE rather than GONE keeps the label's space in the layout.
			header.setVisibility(View.INVISIBLE);
		}

		((Button) rootView.findViewById(R.id.btnSaveDeviceSettings)).setOnClickListener(this);

		this.llDeviceSettingsDoorLockCodeContainer = (LinearLayout) rootView.findViewById(R.id.llDeviceSettingsDoorLockCodeContainer);

		llAutoLockOptionalSection = (LinearLayout) rootView.findViewById(R.id.llAutoLockOptionalSection);
		llDoorLockBackLightSection = (LinearLayout) rootView.findViewById(R.id.llDoorLockBackLightSection);
		llDoorLockBackLightSection.setOnClickListener(this);
		llAutoLockSection = (LinearLayout) rootView.findViewById(R.id.llAutoLockSection);
		llAutoLockSection.setOnClickListener(this);
		this.btnAddNewDoorLockCode = (Button) rootView.findViewById(R.id.btnAddNewDoorLockCode);
		this.btnAddNewDoorLockCode.setOnClickListener(this);

		this.pickerMinutes = (TypefaceNumberPicker) rootView.findViewById(R.id.pickerMinutes);
		this.pickerMinutes.setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(TypefaceNumberPicker picker, int oldVal, int newVal) {

				// At 3 minutes the seconds range shrinks to index 0, so 3:00 is the largest
				// timeout; at 0 minutes seconds jump to index 1 so 0:00 cannot be chosen.
				if (pickerMinutes.getValue() == 3) {
					pickerSeconds.setMaxValue(0);
				} else {
					if (pickerMinutes.getValue() == 0) {
						pickerSeconds.setCurrent(1);
					} else {
						pickerSeconds.setMinValue(0);
						pickerSeconds.setMaxValue(3);
					}
				}
			}
		});
		this.pickerSeconds = (TypefaceNumberPicker) rootView.findViewById(R.id.pickerSeconds);
		this.pickerSeconds.setOnValueChangedListener(this);
		// Each picker saves its own state instead of being saved by its parent.
		pickerMinutes.setSaveFromParentEnabled(false);
		pickerMinutes.setSaveEnabled(true);
		pickerSeconds.setSaveFromParentEnabled(false);
		pickerSeconds.setSaveEnabled(true);
		this.pickerMinutes.setMinValue(0);
		this.pickerMinutes.setMaxValue(3);

		String[] secondsArray = this.getResources().getStringArray(R.array.door_lock_settings_seconds);
		// Displayed texts come from a resource array; save treats the seconds index as 15-second
		// steps, so indices 0 to 3 give 0 to 45 seconds.
		pickerSeconds.setDisplayedValues(secondsArray);
		this.pickerSeconds.setMinValue(0);
		this.pickerSeconds.setMaxValue(3);
		// Index 1 is the default because minutes also start at 0, and index 0 there would mean a
		// zero timeout.
		this.pickerSeconds.setCurrent(1);

		this.toggleButtonDoorLockSettingsAutoLock = (CustomToggleButton) rootView.findViewById(R.id.toggleButtonDoorLockSettingsAutoLock);
		// Screen readers get the label plus the checked state; the text is refreshed whenever the
		// row is clicked.
		llAutoLockSection
				.setContentDescription(getString(R.string.doorlock_codes_autolock)
						+ " "
						+ (toggleButtonDoorLockSettingsAutoLock.isChecked() ? getString(R.string.accessibility_checked)
								: getString(R.string.accessibility_notChecked)));
		this.toggleButtonDoorLockSettingsAutoLock.setOnCheckedChangeListener(this);
		this.toggleButtonDoorLockSettingsBacklight = (CustomToggleButton) rootView.findViewById(R.id.toggleButtonDoorLockSettingsBacklight);
		llDoorLockBackLightSection
				.setContentDescription(getString(R.string.doorlock_codes_backlight)
						+ " "
						+ (toggleButtonDoorLockSettingsBacklight.isChecked() ? getString(R.string.accessibility_checked)
								: getString(R.string.accessibility_notChecked)));
		this.toggleButtonDoorLockSettingsBacklight.setOnCheckedChangeListener(this);
	}

	/**
	 * Rebuilds everything from the device's current attributes, so changes made on the door code
	 * screen show up on return.
	 */
	@Override
	public void onResume() {
		super.onResume();

		initialSpinnerSelection = true;
		soundValue = null;
		LLog.d(TAG, "onResume");
		doorLockCodeHashMap = new HashMap<>();
		// Reads slots 0 to 6; a value "X~Name" is stored as key "i_Name" with value "X", e.g. slot
		// 2 with "1~Front" gives "2_Front" -> "1", and slots without "~" become "i_DUMMY" -> "0".
		for (int i = 0; i <= 6; i++) {
			String doorLockCode = deviceSelected.getAttributeValue("user-codes." + i + ".0");
			LLog.d(" --------- DOOR LOCK ATTRIBUTE --------- ", doorLockCode);
			if (doorLockCode != null && !doorLockCode.equals("null") && doorLockCode.contains("~")) {
				String codeParts[] = doorLockCode.split("~");
				doorLockCodeHashMap.put(String.valueOf(i) + "_" + codeParts[1], codeParts[0]);
			} else {
				doorLockCodeHashMap.put(String.valueOf(i) + "_" + "DUMMY", "0");
			}
		}

		final LayoutInflater inflater = getActivity().getLayoutInflater();
		Iterator<Entry<String, String>> it;

		// Add Door Lock Code Views
		LinearLayout container = llDeviceSettingsDoorLockCodeContainer;

		it = doorLockCodeHashMap.entrySet().iterator();
		View codeSectionView;
		container.removeAllViews();
		int j = 0;

		while (it.hasNext()) {
			final Entry<String, String> pairs = it.next();
			final Object key = pairs.getKey();
			Object value = pairs.getValue();
			// Rows are built for slots whose value is "1" and always for slot 0; j counts each row
			// built here.
			if ("1".equals(value.toString()) || "0".equals(key.toString().split("_")[0])) {

				codeSectionView = inflater.inflate(R.layout.device_settings_door_lock_code_section, null);
				TextView tvDeviceSettingsDoorCodeName = (TextView) codeSectionView.findViewById(R.id.tvDeviceSettingsDoorLockLabel);
				// Splitting with limit 2 keeps underscores inside the code name.
				tvDeviceSettingsDoorCodeName.setText(key.toString().split("_", 2)[1]);

				Button buttonEdit = (Button) codeSectionView.findViewById(R.id.buttonDeviceSettingsDoorLockEdit);
				// The edit handler hands over the full map together with this row's name and slot
				// index, with the edit flag set.
				buttonEdit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putSerializable(DOOR_LOCK_MAP, doorLockCodeHashMap);
						bundle.putString("SELECTED_CODE_NAME", key.toString().split("_", 2)[1]);
						bundle.putString("SELECTED_CODE_INDEX", key.toString().split("_")[0]);
						bundle.putBoolean(IS_DOOR_CODE_EDIT, true);
						bundle.putString("SELECTED_DEVICE_GUID", deviceSelected.getDeviceGuid());
						doorLockCodesListener.onSettingsItemClick(ISettingsListener.DOOR_LOCK_CODES, bundle);
					}
				});

				// should not be visible at the beginning
				if (!("0".equals(key.toString().split("_")[0]) && "0".equals(value.toString()))) {
					if (key.toString().split("_")[0].equals("0")) {
						buttonEdit.setVisibility(View.GONE);
						container.addView(codeSectionView, 0);
					} else {
						container.addView(codeSectionView);
					}
				}
				j++;
			}

		}

		// Adjust "Add another code" button state according to return data
		if (j == 7) {
			this.btnAddNewDoorLockCode.setVisibility(View.GONE);
		} else {
			this.btnAddNewDoorLockCode.setVisibility(View.VISIBLE);
			this.btnAddNewDoorLockCode.setText(this.getResources().getString(R.string.doorlock_codes_add_more) + " (Up to " + (7 - j) + " more)");

		}

		// Adjust Toggle Switches
		String installerConfString = this.deviceSelected.getAttributeValue("installer-configuration");
		// A present installer-configuration shows the auto-lock rows; the backlight row stays
		// hidden unless a statusLed entry is found below.
		if (installerConfString != null && !installerConfString.equals("null")) {

			llAutoLockOptionalSection.setVisibility(View.VISIBLE);
			llDoorLockBackLightSection.setVisibility(View.GONE);
			llAutoLockSection.setVisibility(View.VISIBLE);
			String[] installerConfArray = installerConfString.split(",");
			String lockTimeoutString = null;
			String statusLedString = null;
			String soundString = null;
			if (installerConfArray != null && installerConfArray.length > 0) {
				for (int i = 0; i < installerConfArray.length; i++) {
					// Entries are matched by substring, and each entry goes to the first key it
					// contains.
					if (installerConfArray[i].contains(LOCKTIMEOUT)) {
						lockTimeoutString = installerConfArray[i];
					} else if (installerConfArray[i].contains(STATUSLED)) {
						statusLedString = installerConfArray[i];
						llDoorLockBackLightSection.setVisibility(View.VISIBLE);
					} else if (installerConfArray[i].contains(SOUND)) {
						soundString = installerConfArray[i];
					}
				}
			}

			// Each toggle is checked only when its entry's text after "=" is exactly "on"; a
			// missing entry leaves it unchecked.
			toggleButtonDoorLockSettingsBacklight.setChecked(null != statusLedString && statusLedString.split("=")[1].equals("on") ? true : false);

			// This sound-based state is overwritten just below by the timeout-based state whenever
			// no exception occurs.
			toggleButtonDoorLockSettingsAutoLock.setChecked(null != soundString && soundString.split("=")[1].equals("on") ? true : false);
			soundValue = null != soundString ? soundString.split("=")[1] : null;

			// A missing lockTimeout leaves -1, treated as disabled; a non-numeric value is caught
			// and logged, keeping the toggles as set above.
			try {
				int timeout = -1;
				if (null != lockTimeoutString) {
					timeout = Integer.parseInt(lockTimeoutString.split("=")[1]);
				}
				if (timeout == -1) {
					// disabled state - hide section for seconds
					toggleButtonDoorLockSettingsAutoLock.setChecked(false);
					llAutoLockOptionalSection.setVisibility(View.GONE);
				} else {
					// enabled state - open sections for seconds
					toggleButtonDoorLockSettingsAutoLock.setChecked(true);
					llAutoLockOptionalSection.setVisibility(View.VISIBLE);

					// Seconds are rounded down to 15-second steps, e.g. 90 gives minutes 1 and
					// seconds 30 / 15 = 2, i.e. 1:30.
					int minutes = timeout / 60;
					int seconds = timeout % 60;
					seconds = seconds / 15;
					// Timeouts from 240 to 299 give minutes 4, and the seconds index is then
					// forced to 0.
					if (minutes == 4) {
						seconds = 0;
					}
					pickerMinutes.setValue(minutes);
					pickerSeconds.setValue(seconds);

					// disable seconds if at max minutes
					if (pickerMinutes.getValue() == 3) {
						pickerSeconds.setMinValue(0);
						pickerSeconds.setMaxValue(0);
						pickerSeconds.setCurrent(0);
					} else {
						pickerSeconds.setMinValue(0);
						pickerSeconds.setMaxValue(3);
					}
				}
			} catch (Exception e) {
				LLog.i("DeviceSettingsDoorLockFragment", e.toString());
			}

		} else {

			llAutoLockOptionalSection.setVisibility(View.GONE);
			llDoorLockBackLightSection.setVisibility(View.GONE);
			llAutoLockSection.setVisibility(View.GONE);

		}
		// Passage Mode display and setting
		String passageModeString = this.deviceSelected.getAttributeValue("passage-mode");
		View layoutPassageMode = this.rootView.findViewById(R.id.layoutPassageMode);
		// Only a device reporting passage-mode shows the row; its value is compared with the "on"
		// string resource ignoring case.
		if (passageModeString != null && !passageModeString.equals("null")) {
			// Set the label
			TextView tvPassageModeLabel = (TextView) layoutPassageMode.findViewById(R.id.tvDeviceSettingsDoorLockPassageModeLabel);
			tvPassageModeLabel.setText(R.string.doorlock_passage_mode_label);

			// Set the toggle switch
			this.toggleButtonDoorLockPassageMode = (CustomToggleButton) layoutPassageMode.findViewById(R.id.toggleButtonDoorLockPassageMode);
			this.toggleButtonDoorLockPassageMode.setOnCheckedChangeListener(this);
			if (passageModeString.equalsIgnoreCase(this.getResources().getString(R.string.on))) {
				toggleButtonDoorLockPassageMode.setChecked(true);
			} else {
				toggleButtonDoorLockPassageMode.setChecked(false);
			}

		} else {
			// Override default behavior without support for passage mode
			layoutPassageMode.setVisibility(View.GONE);
		}

		// Change PIN Re-Lock Time Delay display and setting
		DataType dataType = this.deviceSelected.getDeviceAttributeDataType("pin-relock-time");
		String pinRelockTimeString = this.deviceSelected.getAttributeValue("pin-relock-time");
		View layoutPinRelockTimeDelay = this.rootView.findViewById(R.id.layoutPinRelockTimeDelay);
		// The attribute's data type drives the spinner, so only devices that describe
		// pin-relock-time get the row.
		if (dataType != null && !dataType.equals("null")) {
			// Set the label
			TextView pinRelockTimeDelayLabel = (TextView) layoutPinRelockTimeDelay
					.findViewById(R.id.tvDeviceSettingsDoorLockPinRelockTimeDelayLabel);
			pinRelockTimeDelayLabel.setText(R.string.doorlock_pin_relock_time_delay_label);

			// Set up the spinner
			final Spinner spinnerDoorLockPinRelockTimeDelay = (Spinner) layoutPinRelockTimeDelay
					.findViewById(R.id.spinnerDoorLockPinRelockTimeDelay);

			// Generate the values
			final List<String> spinnerList = new ArrayList<>();
			// The data type is cast to IntegerType and its bounds give one option per second, e.g.
			// min 5 and max 10 give "5 sec" to "10 sec".
			int min = Integer.valueOf(((IntegerType) dataType).getMin());
			int max = Integer.valueOf(((IntegerType) dataType).getMax());
			// Set the range based off of the min and max values
			for (int i = min; i <= max; i++) {
				spinnerList.add(i + " sec");
			}

			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, spinnerList);
			spinnerDoorLockPinRelockTimeDelay.setAdapter(spinnerAdapter);

			// Set the current position
			int spinnerPosition = Integer.valueOf(pinRelockTimeString) - min;
			spinnerDoorLockPinRelockTimeDelay.setSelection(spinnerPosition);

			// Handle the change event
			spinnerDoorLockPinRelockTimeDelay.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// intentionally not checking to see if the value has
					// changed here because
					// the check is done in the positive button press
					// listener.

					newPinRelockTimeValue = String.valueOf(position + min);

					// With accessibility on, focus is announced on the spinner 400 ms later,
					// except for the first selection after resume.
					AccessibilityManager accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
					if (accessibilityManager.isEnabled()) {
						try {
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (spinnerDoorLockPinRelockTimeDelay != null && !initialSpinnerSelection) {
										((Spinner) view.getParent()).setFocusable(true);
										((Spinner) view.getParent()).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
									}
									initialSpinnerSelection = false;
								}
							}, 400);
						} catch (Exception e) {
						}
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					// Don't perform any action here
				}
			});

		} else {
			layoutPinRelockTimeDelay.setVisibility(View.GONE);
		}

	}

	/**
	 * Keeps the passage toggle in line with the value the server reports; any value other than the
	 * "off" string resource checks it.
	 */
	@Override
	public void onDeviceChanged(DeviceChangeRequest changeRequest) {
		super.onDeviceChanged(changeRequest);

		// Update toggle switch state to match what the server updates to
		if (changeRequest.getLabel().contains("passage-mode") && changeRequest.getNewValue() != null) {
			if (changeRequest.getNewValue().equals(this.getResources().getString(R.string.off))) {
				this.toggleButtonDoorLockPassageMode.setChecked(false);
			} else {
				this.toggleButtonDoorLockPassageMode.setChecked(true);
			}
		}

	}

	/**
	 * Both handlers only defer to the base class.
	 */
	@Override
	public void onDeviceChangeRequestPending(DeviceChangeRequest changeRequest) {
		super.onDeviceChangeRequestPending(changeRequest);
	}

	@Override
	public void onDeviceChangeRequestStopped(DeviceChangeRequest changeRequest) {
		super.onDeviceChangeRequestStopped(changeRequest);
	}

	/**
	 * Dispatches on the clicked view's id; ids not handled here go to the base class.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnAddNewDoorLockCode) {

			// Open the first free code slot
			Iterator<Entry<String, String>> it = doorLockCodeHashMap.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, String> pairs = it.next();
				Object key = pairs.getKey();
				Object value = pairs.getValue();
				if (!"1".equals(value.toString()) && !"0".equals(key.toString().split("_")[0])) {
					Bundle bundle = new Bundle();
					bundle.putSerializable(DOOR_LOCK_MAP, doorLockCodeHashMap);
					bundle.putString("SELECTED_CODE_NAME", "");
					bundle.putString("SELECTED_CODE_INDEX", key.toString().split("_")[0]);
					bundle.putBoolean(IS_DOOR_CODE_EDIT, false);
					bundle.putString("SELECTED_DEVICE_GUID", deviceSelected.getDeviceGuid());
					doorLockCodesListener.onSettingsItemClick(ISettingsListener.DOOR_LOCK_CODES, bundle);
					break;
				}
			}

		} else if (view.getId() == R.id.btnSaveDeviceSettings) {
			// The confirmation reuses the delete-warning layout, so btnDelete acts as the confirm
			// button.
			final LayoutInflater inflater = getActivity().getLayoutInflater();
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			final View dialogView = inflater.inflate(R.layout.dialog_delete_warning, null);
			((TextView) dialogView.findViewById(R.id.tvTitle)).setText(R.string.doorlock_codes_save_dialog_header);
			((TextView) dialogView.findViewById(R.id.tvInfo)).setText(R.string.doorlock_codes_save_dialog_header_message);

			TextView btnCancel = (TextView) dialogView.findViewById(R.id.btnCancel);
			btnCancel.setText(getString(R.string.doorlock_codes_save_dialog_cancel));

			TextView btnDelete = (TextView) dialogView.findViewById(R.id.btnDelete);
			btnDelete.setText(getString(R.string.doorlock_codes_save_dialog_confirm));

			final AlertDialog saveDialog = builder.create();

			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					saveDialog.dismiss();
				}
			});

			btnDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					saveDialog.dismiss();

					// Timeout is minutes * 60 + seconds index * 15, e.g. 1 minute and index 2
					// gives 90; a disabled auto-lock sends -1, which onResume reads back as
					// disabled.
					int timeout;
					String toggleSwitchAutoLockEndPoint;
					if (toggleButtonDoorLockSettingsAutoLock.isChecked()) {
						toggleSwitchAutoLockEndPoint = "on";
						timeout = pickerMinutes.getValue() * 60 + pickerSeconds.getValue() * 15;
					} else {
						toggleSwitchAutoLockEndPoint = "off";
						timeout = -1;
					}
					String toggleSwitchBacklightEndPoint;
					if (toggleButtonDoorLockSettingsBacklight.isChecked()) {
						toggleSwitchBacklightEndPoint = "on";
					} else {
						toggleSwitchBacklightEndPoint = "off";
					}

					// The name change is sent only when the base class's validation accepts it;
					// the request's return code is only logged.
					if (isNameValidated(etDeviceSettingsName.getText().toString())) {
						DeviceChangeRequest changeRequest = new DeviceChangeRequest(deviceSelected.getDeviceGuid(), "name", etDeviceSettingsName
								.getText().toString(), deviceSelected.getAttributeValue("name"));
						if (DLAppData.instance().getDeviceDataController().requestChange(changeRequest, DLAppData.instance().getDeviceChangeRequestTimeout()) == 0) {
							LLog.d(TAG, "dcr returns 0");
						} else
							LLog.d(TAG, "dcr returns !0");
					}

					// Location change if applicable
					if (deviceSelected.getAttributeValue("location") != null
							&& ((deviceSelected.getAttributeValue("location").length() > 6
									&& floorCodeNew != null
									&& !"".equalsIgnoreCase(floorCodeNew)
									&& !floorCodeNew.isEmpty() && !deviceSelected.getAttributeValue("location").substring(0, 7)
									.equals(floorCodeNew + roomCodeNew)) || (deviceSelected.getAttributeValue("location").length() < 7
									&& floorCodeNew != null
									&& !"".equalsIgnoreCase(floorCodeNew) && !floorCodeNew.isEmpty()))) {
						DeviceChangeRequest changeRequest = new DeviceChangeRequest(deviceSelected.getDeviceGuid(), "location", floorCodeNew
								+ roomCodeNew + "100");
						DLAppData.instance().getDeviceDataController().requestChange(changeRequest, DLAppData.instance().getDeviceChangeRequestTimeout());
					}

					// Save the new pin relock time if applicable
					if (null != deviceSelected.getDeviceAttributeDataType("pin-relock-time")
							&& !deviceSelected.getDeviceAttributeDataType("pin-relock-time").equals("null") && null != newPinRelockTimeValue
							&& !newPinRelockTimeValue.equalsIgnoreCase(deviceSelected.getAttributeValue("pin-relock-time"))) {
						sendChange("pin-relock-time", newPinRelockTimeValue);
					}

					// This is always sent, even when nothing changed, and it rewrites
					// wrongCodeLimit and wrongCodeShutdownTime to fixed values. For example:
					// "lockTimeout=90,wrongCodeLimit=5,wrongCodeShutdownTime=60,statusLed=on,sound=on".
					// The sound value is the one read from the device, or the auto-lock toggle
					// state when none was read.
					sendChange("installer-configuration", LOCKTIMEOUT + "=" + timeout + "," + "wrongCodeLimit=5,wrongCodeShutdownTime=60" + ","
							+ STATUSLED + "=" + toggleSwitchBacklightEndPoint + "," + SOUND + "=" + (soundValue != null ? soundValue : toggleSwitchAutoLockEndPoint));

					// Passage Mode (if applicable)
					if (null != toggleButtonDoorLockPassageMode) {
						if (toggleButtonDoorLockPassageMode.isChecked()) {
							sendChange("passage-mode", "on");
						} else {
							sendChange("passage-mode", "off");
						}
					}

					((DigitalLifeMainActivity) getActivity()).changeBar(getActivity().getResources().getString(R.string.devices), false, null);

					if (listener != null) {
						listener.onCancelClick();
					}
				}
			});
			saveDialog.setView(dialogView, 0, 0, 0, 0);

			saveDialog.show();

		} else if (view.getId() == R.id.tvDeviceSettingsDoorLockLabelHelp) {
			// Setup the webview
			this.webView.setVisibility(View.VISIBLE);
			// JavaScript is enabled for the support page; the progress dialog cannot be cancelled
			// and stays until a page finishes loading.
			WebSettings webSettings = this.webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setTextSize(TextSize.NORMAL);
			this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

			// Show a progress dialog while the page loads
			final ProgressDialog progressBar = new ProgressDialog(getActivity());
			SpannableString s = new SpannableString(getActivity().getString(R.string.please_wait));
			s.setSpan(new TypefaceSpan(getActivity(), this.getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, s.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			progressBar.setMessage(s);
			progressBar.setCancelable(false);
			progressBar.show();
			isProgressBarVisible = true;

			// Back goes through the WebView's history first and returns to flipper child 0 when no
			// history is left.
			this.webView.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						WebView webview = (WebView) v;

						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							if (webview.canGoBack()) {
								webview.goBack();
							} else {
								viewFlipper.setDisplayedChild(0);
							}
							return true;
						}
					}

					return false;
				}
			});

			this.webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					LLog.i("", "Processing webview url click...");
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					LLog.i("", "Finished loading URL: " + url);
					try {
						viewFlipper.setDisplayedChild(2);
						webView.setVisibility(View.VISIBLE);
						if (progressBar.isShowing() && isProgressBarVisible) {
							progressBar.dismiss();
							isProgressBarVisible = false;
						}

						if (url.contains("/msupport") || url.contains("commonLogin")) {
							viewFlipper.setDisplayedChild(0);
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					LayoutInflater inflater = getActivity().getLayoutInflater();
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					final View dialogView = inflater.inflate(R.layout.dialog_general_confirmation, null);
					((TextView) dialogView.findViewById(R.id.tvConfirmationDialogTitle)).setText(R.string.camera_daterange_error_title);
					((TextView) dialogView.findViewById(R.id.tvConfirmationDialogInfo)).setText(description);
					TextView btnOk = (TextView) dialogView.findViewById(R.id.btnConfirmationDialogOK);
					final AlertDialog dialog = builder.create();
					btnOk.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
					dialog.setView(dialogView, 0, 0, 0, 0);
					dialog.show();
				}// End onReceivedError
			});
			// The page is on the same host as the REST API, so setCookies must run before loadUrl
			// for the session to carry over.
			String url = "https://" + DLAppData.instance().getRestManager().getHost() + "/support/home-automation-and-devices/door-locks/user-pin-codes.html";
			HashMap<String, String> headers = new HashMap<>();
			headers.put("Referer", "https://portal.example");
			setCookies();
			this.webView.loadUrl(url, headers);

		} else if (view.getId() == R.id.llAutoLockSection) {
			// Clicking the whole row toggles the switch and rebuilds its accessibility text from
			// the new state.
			toggleButtonDoorLockSettingsAutoLock.performClick();
			llAutoLockSection
					.setContentDescription(
							getString(R.string.doorlock_codes_autolock)
									+ " "
									+ (toggleButtonDoorLockSettingsAutoLock.isChecked() ? getString(R.string.accessibility_checked)
											: getString(R.string.accessibility_notChecked)));
		} else if (view.getId() == R.id.llDoorLockBackLightSection) {
			toggleButtonDoorLockSettingsBacklight.performClick();
			llDoorLockBackLightSection
					.setContentDescription(
							getString(R.string.doorlock_codes_backlight)
									+ " "
									+ (toggleButtonDoorLockSettingsBacklight.isChecked() ? getString(R.string.accessibility_checked)
											: getString(R.string.accessibility_notChecked)));
		} else {
			// Any other id is handled by the base class.
			super.onClick(view);
		}

	}

	/**
	 * Only the auto-lock toggle has an effect here, showing or hiding the timeout pickers; its
	 * value is read again at save time.
	 */
	@Override
	public void onCheckChanged(View view, boolean isChecked) {
		if (view.getId() == R.id.toggleButtonDoorLockSettingsAutoLock) {
			if (isChecked) {
				this.llAutoLockOptionalSection.setVisibility(View.VISIBLE);
			} else {
				this.llAutoLockOptionalSection.setVisibility(View.GONE);
			}
		} else if (view.getId() != R.id.toggleButtonDoorLockSettingsBacklight) {
			view.getId();
		}

	}

	/**
	 * Empty because the PIN spinner uses its own anonymous listener.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Seconds-picker listener: moving seconds to index 0 while minutes are 0 pushes it back to
	 * index 1, so a zero timeout cannot be set.
	 */
	@Override
	public void onValueChange(TypefaceNumberPicker picker, int oldVal, int newVal) {

		if (newVal == 0) {
			if (pickerMinutes.getValue() == 0) {
				pickerSeconds.setValue(1);
			}
		}
	}

	/**
	 * Splits the REST manager's cookie string on ";" and sets each piece for the API host, syncing
	 * after each one.
	 */
	void setCookies() {
		CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this.webView.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		String[] cookies = DLAppData.instance().getRestManager().getCookiesString().split(";");
		for (String cookie : cookies) {
			cookieManager.setCookie(DLAppData.instance().getRestManager().getHost(), cookie);
			cookieSyncMngr.sync();
		}
	}
}

package com.att.digitallife.utilities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Alert.Alert;
import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.Device.DeviceConfig.DeviceConfig;
import com.att.app2.core.api.rest.data.DyamicDescriptor.RuleAction;
import com.att.app2.core.api.rest.data.DyamicDescriptor.RuleEvent;
import com.att.app2.core.api.rest.data.GeoFence.GeoFenceAlertObject;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.data.Program.Datum.Action;
import com.att.app2.core.api.rest.data.Program.Datum.EventTrigger;
import com.att.app2.core.api.rest.data.Program.Datum.Notification;
import com.att.app2.core.api.rest.data.Push.PushPreference;
import com.att.app2.core.api.rest.data.User.ContactInfo;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.asynctasks.PostPushFilterAsyncTask;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.interfaces.IPostExecuteListener;
import com.att.digitallife.uicontrols.TypefaceTimePicker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.maps.model.LatLng;

import org.apache.commons.lang.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * App-wide helpers: the app's preferences (and the AES-encrypted remember-me token kept in them),
 * input validation, text and time formatting, checks on devices, cameras, alerts and the account,
 * program descriptions, push registration, keyboard, accessibility and list sizing.
 */
public class Utilities {

	private static final String PREFERENCES = "DigitalLifePreferences";
	/** readPreferences returns this for a key never written; callers test for it. */
	private static final String NOT_SET = "value";
	private static final String GOOGLE_KEY = "googleKey";
	private static final String APP_UPDATED = "app_updated";
	private static final String SYSTEM_DEVICE = "0";
	private static final String STATUS = "status";
	private static final String NAME = "name";
	private static final String PUSH = "PUSH";
	private static final String VIDEO = "video/mp4";
	private static final String AES_MODE = "AES/CBC/PKCS5Padding";
	/** Characters a device name may not contain. */
	private static final String NAME_FORBIDDEN = "!`~@#$%&*()\",.:[]{}|\\/<>";
	/** Dashboard widget heights are given in steps of this many dp. */
	private static final int WIDGET_HEIGHT_STEP_DP = 20;
	/** Widgets of these size types take a whole row on a two-column dashboard. */
	private static final int[] WIDE_WIDGETS = {4, 12, 13, 15, 18, 20};

	/** Alert types and labels, and the text that explains each. */
	private static final String[] ALERT_TYPES = {"opened", "motion-detected", "glass-breakage-detected", "TAMPER",
			"co-alarm", "smoke-alarm", "police", "fire", "medical", "LOW_BATTERY", "REPLACE_BATTERY",
			"BATTERY_DISCONNECTED", "AC_POWER_LOST", "pin-tamper", "Low_Storage", "OFFLINE", "LOW_BANDWIDTH"};
	private static final int[] ALERT_TEXTS = {R.string.opened, R.string.text_detected_motion,
			R.string.text_detected_glass_break, R.string.text_tamper, R.string.text_detected_co,
			R.string.text_detected_smoke, R.string.text_police_called, R.string.text_fire_called,
			R.string.text_emergency_called, R.string.text_low_battery, R.string.text_replace_battery,
			R.string.text_battery_disconnected, R.string.text_lost_ac_power, R.string.text_pin_tamper,
			R.string.text_low_storage_10, R.string.text_gone_offline, R.string.cameraLowBandWidthDescription};

	private static Utilities instance;

	private Utilities() {
	}

	public static synchronized Utilities getInstance() {
		if (instance == null) {
			instance = new Utilities();
		}
		return instance;
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/** The stored text, or "value" when the key was never written. */
	public String readPreferences(String key, Context context) {
		return preferences(context).getString(key, NOT_SET);
	}

	public void writePreferences(String key, String value, Context context) {
		preferences(context).edit().putString(key, value).apply();
	}

	/** 0 when the key was never written. */
	public int readIntPreferences(String key, Context context) {
		return preferences(context).getInt(key, 0);
	}

	public void writeIntPreferences(String key, int value, Context context) {
		preferences(context).edit().putInt(key, value).apply();
	}

	public long readLongPreferences(String key, Context context) {
		return preferences(context).getLong(key, 0L);
	}

	public void writeLongPreferences(String key, long value, Context context) {
		preferences(context).edit().putLong(key, value).apply();
	}

	/** A modifiable copy (a HashSet) of the stored set; empty when never written. */
	public Set<String> readStringSetPreferences(String key, Context context) {
		return new HashSet<String>(preferences(context).getStringSet(key, new HashSet<String>()));
	}

	public void writeStringSetPreferences(String key, Set<String> value, Context context) {
		preferences(context).edit().putStringSet(key, value).apply();
	}

	/**
	 * The push id of this phone: "0" while a registration is running, "-1" when there is none,
	 * empty before the first registration.
	 */
	public static String readGoogleKey() {
		return preferences(DigitalLifeApplication.getAppContext()).getString(GOOGLE_KEY, "");
	}

	public static void setGoogleKeyFile(String key) {
		preferences(DigitalLifeApplication.getAppContext()).edit().putString(GOOGLE_KEY, key).apply();
	}

	public boolean isRememberMeChecked(Context context) {
		return "Yes".equalsIgnoreCase(readPreferences("remember_me", context));
	}

	public boolean isTouchIDChecked(Context context) {
		return "Yes".equalsIgnoreCase(readPreferences("finger_print_use", context));
	}

	/**
	 * Stores the running version as "app_version". When it differs from the stored one after an
	 * earlier run, the run is marked as the first after an update.
	 */
	public void isApplicationUpdated(Context context) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// the own package is always installed
		}
		String stored = readPreferences("app_version", context);
		if (!String.valueOf(version).equals(stored)) {
			writePreferences(APP_UPDATED, NOT_SET.equals(stored) ? "No" : "Yes", context);
			writePreferences("app_version", String.valueOf(version), context);
		}
	}

	/** True after isApplicationUpdated saw a new version replace an older one. */
	public boolean isApplicationUpdateStatus(Context context) {
		return "Yes".equals(readPreferences(APP_UPDATED, context));
	}

	/** Program suggestions are new to the user while none has been shown yet. */
	public boolean isSuggestionNewFeature(Context context) {
		return readLongPreferences("programSuggestionLastDate", context) == 0;
	}

	/** Base64 of a random IV followed by the AES ciphertext; empty when it cannot be made. */
	public String encryptionAES(String plain, Context context) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(AES_MODE);
			cipher.init(Cipher.ENCRYPT_MODE, tokenKey(context), new IvParameterSpec(iv));
			byte[] sealed = cipher.doFinal(plain.getBytes("UTF-8"));
			byte[] out = new byte[iv.length + sealed.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(sealed, 0, out, iv.length, sealed.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/** Text that is not a token made by encryptionAES ("value", "") comes back unchanged. */
	public String decryptionAES(String encrypted, Context context) {
		try {
			byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(AES_MODE);
			cipher.init(Cipher.DECRYPT_MODE, tokenKey(context), new IvParameterSpec(in, 0, 16));
			return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
		} catch (Exception e) {
			return encrypted;
		}
	}

	/** The key is bound to this app on this device. */
	private SecretKeySpec tokenKey(Context context) throws Exception {
		String seed = context.getPackageName() + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		return new SecretKeySpec(hash, 0, 16, "AES");
	}

	public boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	public boolean isValidEmailFormat(String email) {
		return isValidEmail(email);
	}

	/** False when the name holds a character of NAME_FORBIDDEN. */
	public boolean isValidDeviceName(String name) {
		for (int i = 0; i < name.length(); i++) {
			if (NAME_FORBIDDEN.indexOf(name.charAt(i)) >= 0) {
				return false;
			}
		}
		return true;
	}

	/** False when another device already has this name, ignoring case. */
	public boolean isNameUnique(Device device, String name) {
		for (Device other : DLAppData.instance().getRestManager().getDeviceService().getUserDevices()) {
			if (!other.getDeviceGuid().equals(device.getDeviceGuid()) && name.trim().equalsIgnoreCase(other.getAttributeValue(NAME))) {
				return false;
			}
		}
		return true;
	}

	/** True when the length of value lies outside min..max, i.e. the field must be flagged. */
	public boolean isNumberValueInRange(String value, int min, int max) {
		return value.length() < min || value.length() > max;
	}

	/** True when text holds anything but letters, digits and spaces. */
	public boolean doesStringContainsSpecialCharacter(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != ' ') {
				return true;
			}
		}
		return false;
	}

	/**
	 * Lays the digits of phone into format, where '9' stands for a digit and '?' marks the optional
	 * rest (as CustomPhoneNoFormattingTextWatcher reads the template). Unused digits are dropped.
	 */
	public String phoneNumberMask(String format, String phone) {
		if (phone == null) {
			return "";
		}
		String digits = phone.replaceAll("\\D", "");
		StringBuilder out = new StringBuilder();
		int d = 0;
		for (int i = 0; i < format.length() && d < digits.length(); i++) {
			char f = format.charAt(i);
			if (f != '?') {
				out.append(f == '9' ? digits.charAt(d++) : f);
			}
		}
		return out.toString();
	}

	/** Sentence case: the first letter upper case, the rest as it is. */
	public static String updateTextCase(String text) {
		if (text == null || text.length() == 0) {
			return text;
		}
		return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
	}

	/** An event label as words: "motion-detected" becomes "motion detected". */
	public String textToDisplay(String label) {
		return label == null ? "" : label.replace('-', ' ').replace('_', ' ');
	}

	/**
	 * The name of a device type: its category name (DLAppData.deviceCategorisesMap), else the
	 * type as words.
	 */
	public String getDisplayName(String deviceType) {
		String category = DLAppData.instance().deviceCategorisesMap().get(deviceType);
		if (category != null) {
			return category;
		}
		return textToDisplay(deviceType);
	}

	/** The text explaining an alert type or event label; unknown ones come back unchanged. */
	public String getDetailedMessageForAlert(String alertType) {
		for (int i = 0; i < ALERT_TYPES.length; i++) {
			if (ALERT_TYPES[i].equalsIgnoreCase(alertType)) {
				return DigitalLifeApplication.getAppContext().getString(ALERT_TEXTS[i]);
			}
		}
		return alertType;
	}

	/** The resource of that name and type as text, or "" when there is none. */
	public String getResourceByName(Context context, String name, String type) {
		int id = context.getResources().getIdentifier(name, type, context.getPackageName());
		return id == 0 ? "" : context.getString(id);
	}

	/** Megabytes as gigabytes (1000 MB each) with at most one decimal: 1500 gives "1.5". */
	public static String convertMBToGB(long megabytes) {
		return new DecimalFormat("0.#").format(megabytes / 1000d);
	}

	/** Makes the first match of link in message clickable and shows the message in view. */
	public static void createLink(TextView view, String message, String link, ClickableSpan span) {
		SpannableString text = new SpannableString(message);
		int start = link == null ? -1 : message.indexOf(link);
		if (start >= 0) {
			text.setSpan(span, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		view.setText(text);
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/** Formats epoch milliseconds with the pattern; a null zone uses the device zone. */
	public String convertEpochToString(Long epoch, String format, String zone) {
		SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
		if (zone != null) {
			formatter.setTimeZone(TimeZone.getTimeZone(zone));
		}
		return formatter.format(new Date(epoch));
	}

	public String convertEpochToString(Long epoch, String format) {
		return convertEpochToString(epoch, format, null);
	}

	/** The day of the epoch ("Monday, March 02, 2020"), with the time of day when withTime. */
	public String convertEpochToString(Long epoch, boolean withTime, String zone) {
		return convertEpochToString(epoch, withTime ? "EEEE, MMMM dd, yyyy hh:mm a" : "EEEE, MMMM dd, yyyy", zone);
	}

	public Calendar convertEpochToCal(Long epoch, String zone) {
		Calendar calendar = Calendar.getInstance(zone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(zone));
		calendar.setTimeInMillis(epoch);
		return calendar;
	}

	/** True when the epoch falls on today's date in the zone. */
	public boolean isDateToday(Long epoch, String zone) {
		Calendar day = convertEpochToCal(epoch, zone);
		Calendar now = convertEpochToCal(System.currentTimeMillis(), zone);
		return day.get(Calendar.YEAR) == now.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
	}

	/** "19:05" becomes "7:05 PM"; text that is not "H:mm" comes back unchanged. */
	public String convertTimeToAmPmFormat(String time) {
		try {
			Date parsed = new SimpleDateFormat("H:mm", Locale.US).parse(time);
			return new SimpleDateFormat("h:mm a", Locale.US).format(parsed);
		} catch (Exception e) {
			return time;
		}
	}

	/** The picker's time in its own style: "19:05" in 24-hour view, else "7:05PM". */
	public String pickerToString(TypefaceTimePicker picker) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
		calendar.set(Calendar.MINUTE, picker.getCurrentMinute());
		return new SimpleDateFormat(picker.is24HourView() ? "HH:mm" : "h:mma", Locale.US).format(calendar.getTime());
	}

	/** Time left until end as "H:MM:SS"; "0:00:00" once it has passed. */
	public static String getCountdownText(Context context, Date end) {
		long seconds = Math.max(0, (end.getTime() - System.currentTimeMillis()) / 1000);
		return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	public int getPixelFromDp(int dp) {
		return Math.round(dp * DigitalLifeApplication.getAppContext().getResources().getDisplayMetrics().density);
	}

	public int getScreenWidth() {
		return DigitalLifeApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Width of a dashboard widget of the size type, as UserDashboardFragment.getWidgetWidth gives it:
	 * one of the dashboard's columns, or two and the margin between them for a wide type. Margins are 5 dp.
	 */
	public int getWidgetWidth(int sizeType) {
		int columns = DigitalLifeApplication.getAppContext().getResources().getInteger(R.integer.dashBoard_noOfColumns);
		int total = getScreenWidth() - (columns + 2) * getPixelFromDp(5);
		for (int wide : WIDE_WIDGETS) {
			if (wide == sizeType) {
				return total / (columns / 2) + getPixelFromDp(5);
			}
		}
		return total / columns;
	}

	/**
	 * Layout of a dashboard widget of the size type: its width from getWidgetWidth, a height of
	 * sizeType steps of 20 dp for the grid's tiles (8 = a small tile to 18 = a large camera), and the
	 * types below 8 and the banners (20: program suggestions, text-to-push, alarm) as high as their content.
	 */
	public LinearLayout.LayoutParams getLayoutParams(int sizeType) {
		int height = sizeType < 8 || sizeType == 20 ? ViewGroup.LayoutParams.WRAP_CONTENT : getPixelFromDp(sizeType * WIDGET_HEIGHT_STEP_DP);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getWidgetWidth(sizeType), height);
		int margin = getPixelFromDp(5);
		params.setMargins(margin, margin, 0, 0);
		return params;
	}

	/** Sets the list as high as all its rows (expanded children included), for lists in a scroll view. */
	public void setListViewHeight(ListView list) {
		ListAdapter adapter = list.getAdapter();
		if (adapter == null) {
			return;
		}
		// Rows are measured at the width the list gets: its own, or before its first layout that of the nearest view holding it that has one.
		View sized = list;
		while (sized.getWidth() == 0 && sized.getParent() instanceof View) {
			sized = (View) sized.getParent();
		}
		int widthSpec = View.MeasureSpec.makeMeasureSpec(sized.getWidth(), sized.getWidth() > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			row.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += row.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = list.getLayoutParams();
		params.height = height + list.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		list.setLayoutParams(params);
		list.requestLayout();
	}

	public void setExpandableListHeight(ExpandableListView list) {
		setListViewHeight(list);
	}

	public void hideKeyboard(Activity activity) {
		if (activity == null) {
			return;
		}
		View focused = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(focused.getWindowToken(), 0);
	}

	/** Shows the keyboard for view after delayMillis, once announcements have been read. */
	public static void toggleSoftKeyboard(final Activity activity, final View view, int delayMillis) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (activity != null) {
					((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
							.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}, delayMillis);
	}

	/** True while a screen reader (touch exploration) is on. */
	public static boolean isInAccessibilityMode(Context context) {
		AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
	}

	/** With a screen reader on, moves its focus to the dialog title so the dialog is read first. */
	public void focusAlertDialog(TextView title, Context context) {
		if (title != null && isInAccessibilityMode(context)) {
			title.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
			title.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
		}
	}

	private NetworkInfo activeNetwork() {
		ConnectivityManager manager = (ConnectivityManager) DigitalLifeApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	public boolean isNetworkAvailable() {
		NetworkInfo network = activeNetwork();
		return network != null && network.isConnected();
	}

	private boolean isOnWifi() {
		NetworkInfo network = activeNetwork();
		return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Whether a camera stream should take the direct (home network) path rather than the relay:
	 * only while the phone is on Wi-Fi. url is the stream the caller means, if it has one.
	 */
	public boolean isCameraLiveFeedDirectURL(String url) {
		return isOnWifi();
	}

	/** Wi-Fi signal level 0 (none or not on Wi-Fi) to 4 (excellent). */
	public int getWifiStrength() {
		if (!isOnWifi()) {
			return 0;
		}
		try {
			WifiManager wifi = (WifiManager) DigitalLifeApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Hardware address of the named interface as "AA:BB:..", else (as on current Android) the
	 * address Android reports for the phone's Wi-Fi, or "" when there is none.
	 */
	public static String getMACAddress(String interfaceName) {
		try {
			for (Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces(); all != null && all.hasMoreElements(); ) {
				NetworkInterface network = all.nextElement();
				byte[] mac = network.getHardwareAddress();
				if (network.getName().equalsIgnoreCase(interfaceName) && mac != null) {
					StringBuilder text = new StringBuilder();
					for (byte b : mac) {
						text.append(text.length() > 0 ? ":" : "").append(String.format("%02X", b));
					}
					return text.toString();
				}
			}
		} catch (Exception e) {
			// no interfaces to read
		}
		WifiManager wifi = (WifiManager) DigitalLifeApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String address = wifi == null || wifi.getConnectionInfo() == null ? null : wifi.getConnectionInfo().getMacAddress();
		return address == null ? "" : address;
	}

	public static boolean isLocationEnabled(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	/** Asks Play services whether high-accuracy location is on; callback gets the answer. */
	public void displayLocationSettingsRequest(Activity activity, final ResultCallback<LocationSettingsResult> callback) {
		final GoogleApiClient client = new GoogleApiClient.Builder(activity).addApi(LocationServices.API).build();
		client.connect();
		LocationRequest request = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		LocationSettingsRequest settings = new LocationSettingsRequest.Builder().addLocationRequest(request).setAlwaysShow(true).build();
		LocationServices.SettingsApi.checkLocationSettings(client, settings).setResultCallback(new ResultCallback<LocationSettingsResult>() {
			@Override
			public void onResult(LocationSettingsResult result) {
				try {
					callback.onResult(result);
				} finally {
					client.disconnect();
				}
			}
		});
	}

	/** The coordinates of a postal address, or null when it cannot be found. */
	public LatLng getLocationFromAddress(String address) {
		try {
			List<Address> found = new Geocoder(DigitalLifeApplication.getAppContext()).getFromLocationName(address, 1);
			if (found != null && !found.isEmpty()) {
				return new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude());
			}
		} catch (IOException e) {
			// no geocoder service
		}
		return null;
	}

	/**
	 * A new place ("zos-place") device for the gateway's home, to be created on the server. Its
	 * place definition is "address|latitude|longitude", as InitializeHomeGeofenceData reads it.
	 */
	public Device createLocationDevice(String gatewayId, String name, String address, LatLng latLng) {
		Device place = new Device();
		place.setDeviceType("zos-place");
		ArrayList<Attribute> attributes = new ArrayList<Attribute>();
		attributes.add(attribute(NAME, name));
		attributes.add(attribute("placedefinition", address + "|" + latLng.latitude + "|" + latLng.longitude));
		place.setAttributes(attributes);
		return place;
	}

	private Attribute attribute(String label, String value) {
		Attribute attribute = new Attribute();
		attribute.setLabel(label);
		attribute.setValue(value);
		return attribute;
	}

	public Device getDeviceFromGUID(String guid) {
		return DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(guid);
	}

	/** The device's name, or "" for an unknown device. */
	public String getDeviceNameFromGUID(String guid) {
		Device device = getDeviceFromGUID(guid);
		String name = device == null ? null : device.getAttributeValue(NAME);
		return name == null ? "" : name;
	}

	public boolean isDeviceDisplayable(String guid) {
		Device device = getDeviceFromGUID(guid);
		return device != null && device.isDisplayable();
	}

	public boolean isPanTiltCamera(Device device) {
		return device != null && device.getAttributes() != null && device.getAttribute("pantilt") != null;
	}

	/** The latest copy of the device from the device list, or the device itself. */
	private Device latest(Device device) {
		Device current = getDeviceFromGUID(device.getDeviceGuid());
		return current != null && current.getAttributes() != null ? current : device;
	}

	/** Status "1" (unknown) or "2" (offline). */
	public boolean isSelectedCameraOffline(Device device) {
		String status = latest(device).getAttributeValue(STATUS);
		return "1".equals(status) || "2".equals(status);
	}

	public boolean isSelectedCameraInPrivacyMode(Device device) {
		return "on".equals(latest(device).getAttributeValue("privacy"));
	}

	/** Whether the account has cameras, video doorbells or Nest cams. */
	public boolean isCameraSectionAvailable() {
		DLAppData data = DLAppData.instance();
		return !data.getDevicesofType("camera").isEmpty() || !data.getDevicesofType("video-doorbell").isEmpty()
				|| !data.getDevicesofType("nestcam").isEmpty();
	}

	/** Whether the alerts the app has loaded (at sign-in or since) hold an alert of the type with that urgency. */
	public boolean doesAccountHaveAlerts(String type, boolean urgent) {
		if (DLAppData.instance().getRestManager().getAlerts() == null || DLAppData.instance().getRestManager().getAlerts().getAlerts() == null) {
			return false;
		}
		for (ArrayList<Alert> alerts : DLAppData.instance().getRestManager().getAlerts().getAlerts().values()) {
			for (Alert alert : alerts) {
				if (type.equalsIgnoreCase(alert.getType()) && alert.isUrgent() == urgent) {
					return true;
				}
			}
		}
		return false;
	}

	/** The home connection is too slow for video: the alert list holds a LOW_BANDWIDTH alert. */
	public boolean isDeviceLowBandwidth() {
		return doesAccountHaveAlerts("LOW_BANDWIDTH", false) || doesAccountHaveAlerts("LOW_BANDWIDTH", true);
	}

	/**
	 * A value of the system device "0": the new value of the change r when it carries that
	 * label, or with r null the value in the device list.
	 */
	private String systemValue(DeviceChangeRequest r, String label) {
		if (r != null) {
			return label.equals(r.getLabel()) ? r.getNewValue() : null;
		}
		Device system = DLAppData.instance().getRestManager() == null ? null : getDeviceFromGUID(SYSTEM_DEVICE);
		return system == null || system.getAttributes() == null ? null : system.getAttributeValue(label);
	}

	/** The controller is offline: status "2" on the system device. */
	public boolean isDLCOffline(DeviceChangeRequest r) {
		return "2".equals(systemValue(r, STATUS));
	}

	/** The account is active unless the system device reports account-status "suspended". */
	public boolean isAcccountActive(DeviceChangeRequest r) {
		return !"suspended".equalsIgnoreCase(systemValue(r, "account-status"));
	}

	/** Device support URLs are absolute; a path alone is completed with the service host. */
	public String getCompleteSupportUrl(String url) {
		if (StringUtils.isEmpty(url)) {
			return null;
		}
		if (url.startsWith("/") && DLAppData.instance().getSelectedLoginCredential() != null) {
			return "https://" + DLAppData.instance().getSelectedLoginCredential().getHostDomainName() + url;
		}
		return url;
	}

	/** Folder for downloaded clips and snapshots; cleanTemporaryFiles empties it. */
	private File mediaFolder() {
		Context context = DigitalLifeApplication.getAppContext();
		File base = context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir();
		File folder = new File(base, "media");
		folder.mkdirs();
		return folder;
	}

	/** Where the inbox item of the media type is kept: "<id>.mp4" for clips, "<id>.jpg" else. */
	public String getDownloadFileLocation(String mediaType, String inboxId) {
		return new File(mediaFolder(), inboxId + (VIDEO.equals(mediaType) ? ".mp4" : ".jpg")).getPath();
	}

	public void cleanTemporaryFiles() {
		File[] files = mediaFolder().listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/** Writes the bitmap as JPEG; false for a null bitmap or a failed write. */
	public boolean writeBitmapToExternal(Bitmap bitmap, File file) {
		if (bitmap == null) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	/** A Base64 image as a bitmap, or null when it cannot be decoded. */
	public Bitmap convertEncodedStringToBitmap(String encoded) {
		try {
			byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			return null;
		}
	}

	/** Opens the app of the package, or its store page when it is not installed. */
	public static void openApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Registers the phone with the push host in the background; "true" also registers it with the
	 * server by sending the push preference (with "false" the caller sends it itself).
	 */
	public void registerDeviceInBackground(String register) {
		if (Boolean.parseBoolean(register)) {
			new PostPushFilterAsyncTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					DLAppData.instance().getRestManager().getPushPreference());
			return;
		}
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					DLAppData.instance().registrationId = com.google.android.gms.gcm.GoogleCloudMessaging
							.getInstance(DigitalLifeApplication.getAppContext()).register("YOUR_GCM_SENDER_ID");
				} catch (IOException e) {
					// the sending task registers again
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Registers the phone for push, then makes its person device on the server (keyed by the push
	 * id) and reloads the device list; listener gets the push registration's "0" or "-1" (callers
	 * look the person device up themselves).
	 */
	public void registerLocationDeviceInBackground(final IPostExecuteListener listener) {
		new PostPushFilterAsyncTask(new IPostExecuteListener() {
			@Override
			public void OnPostExecute(final String result) {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						if ("0".equals(result)) {
							PushPreference pushPreference = DLAppData.instance().getRestManager().getPushPreference();
							pushPreference.setPn_id(Integer.valueOf(readGoogleKey()));
							try {
								DLAppData.instance().getRestManager().createLocatableObject(DLAppData.instance().getGatewayId(), pushPreference);
								DLAppData.instance().getRestManager().getDevicesAll(DLAppData.instance().getGatewayId());
							} catch (RestServicesException e) {
								e.printStackTrace();
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void nothing) {
						listener.OnPostExecute(result);
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				DLAppData.instance().getRestManager().getPushPreference());
	}

	/** The program contact registered for push under that id. */
	private ContactInfo pushContact(String pushId) {
		ArrayList<ContactInfo> contacts = DLAppData.instance().getRestManager().getProgramContacts();
		if (contacts != null) {
			for (ContactInfo contact : contacts) {
				if (PUSH.equalsIgnoreCase(contact.getType()) && String.valueOf(contact.getId()).equals(pushId)) {
					return contact;
				}
			}
		}
		return null;
	}

	/** The name of the phone behind a push address, or "" when it is unknown. */
	public String lookUpPushId(String pushId) {
		ContactInfo contact = pushContact(pushId);
		return contact == null || contact.getValue() == null ? "" : contact.getValue();
	}

	/** A push address is active while a phone is registered under it. */
	public boolean isPushActive(String pushId) {
		return pushContact(pushId) != null;
	}

	/** Whether the user has let the app's notification listener read notifications. */
	public boolean isNotificationServiceRunning() {
		Context context = DigitalLifeApplication.getAppContext();
		String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
		return listeners != null && listeners.contains(context.getPackageName());
	}

	/**
	 * Shows the BADGE count on the launcher: the launcher entry "pushN" (N capped at 10) is
	 * enabled and the others disabled; with no count the plain LoginActivity entry is. The
	 * enabled one is stored as LastEnabled.
	 */
	public void displayBadge(Context context) {
		int count = readIntPreferences("BADGE", context);
		String login = "com.att.digitallife.activity.loginmodule.LoginActivity";
		String shown = count > 0 ? "com.att.digitallife.activity.push" + Math.min(count, 10) : login;
		PackageManager manager = context.getPackageManager();
		for (int i = 0; i <= 10; i++) {
			String name = i == 0 ? login : "com.att.digitallife.activity.push" + i;
			try {
				manager.setComponentEnabledSetting(new ComponentName(context.getPackageName(), name),
						name.equals(shown) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						PackageManager.DONT_KILL_APP);
			} catch (Exception e) {
				// an entry missing from the manifest stays as it is
			}
		}
		writePreferences("LastEnabled", shown, context);
	}

	/** Lets the notification show the whole message when expanded. */
	public void writeMessage(NotificationCompat.Builder builder, String message) {
		builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
	}

	private DeviceConfig getConfig(String deviceType) {
		if (deviceType == null || DLAppData.instance().getRestManager() == null) {
			return null;
		}
		HashMap<String, DeviceConfig> configs = DLAppData.instance().getRestManager().getDeviceService().getDeviceConfig();
		return configs == null ? null : configs.get(deviceType);
	}

	private String typeOf(String dguid, String dtype) {
		if (dtype != null) {
			return dtype;
		}
		Device device = getDeviceFromGUID(dguid);
		return device == null ? null : device.getDeviceType();
	}

	/** "the Front Door" for one device, "all door locks" for every device of a type. */
	private String subject(Context context, String dguid, String dtype) {
		if (dtype != null) {
			return context.getString(R.string.all) + " " + getDisplayName(dtype);
		}
		return context.getString(R.string.the) + " " + getDeviceNameFromGUID(dguid);
	}

	private String programName(String id) {
		for (CondensedProgram program : DLAppData.instance().getRestManager().getCondensedPrograms()) {
			if (String.valueOf(program.getId()).equals(id)) {
				return program.getName().substring(program.getName().lastIndexOf("_") + 1);
			}
		}
		return id;
	}

	/**
	 * An action as "the Hall Light turn on" (or "all lights turn on" for a device type), with the
	 * words of the matching rule action of the device configuration. With actionOnly, just the
	 * action words, capitalized. An action on a program (pguid only) names the program. prefix goes
	 * in front.
	 */
	public String getActionDescription(Action action, Context context, String prefix, boolean actionOnly) {
		String words = null;
		DeviceConfig config = getConfig(typeOf(action.getDguid(), action.getDtype()));
		if (config != null && config.getRuleActions() != null) {
			for (RuleAction rule : config.getRuleActions()) {
				if (StringUtils.equals(rule.getActionLabel(), action.getLabel())
						&& (rule.getActionValue() == null || rule.getActionValue().equalsIgnoreCase(action.getValue()))) {
					words = rule.getUiLabel();
					break;
				}
			}
		}
		if (words == null) {
			words = (textToDisplay(action.getLabel()) + " " + StringUtils.defaultString(action.getValue())).trim();
		}
		if (actionOnly) {
			return prefix + StringUtils.capitalize(words);
		}
		String target = action.getDguid() == null && action.getDtype() == null && action.getPguid() != null
				? context.getString(R.string.the) + " " + programName(action.getPguid())
				: subject(context, action.getDguid(), action.getDtype());
		return prefix + target + " " + words;
	}

	/**
	 * An event trigger as "When the Front Door opened", with the words of the matching rule event
	 * of the device configuration and any comparison ("is above 30"). eventOnly leaves out
	 * "When" and the device.
	 */
	public String getProgramEvent(Context context, EventTrigger trigger, boolean eventOnly) {
		String words = null;
		DeviceConfig config = getConfig(typeOf(trigger.getDguid(), trigger.getDtype()));
		if (config != null && config.getRuleEvents() != null) {
			for (RuleEvent rule : config.getRuleEvents()) {
				if (StringUtils.equals(rule.getEventLabel(), trigger.getEventLabel())
						&& (rule.getCompanionValue() == null || rule.getCompanionValue().equalsIgnoreCase(trigger.getCompanionValue()))) {
					words = rule.getUiLabel();
					break;
				}
			}
		}
		if (words == null) {
			words = textToDisplay(trigger.getEventLabel());
		}
		if (trigger.getComparison() != null) {
			words += " " + context.getString(R.string.is) + " " + trigger.getComparison() + " " + StringUtils.defaultString(trigger.getCompanionValue());
		}
		if (eventOnly) {
			return words;
		}
		return context.getString(R.string.When) + " " + subject(context, trigger.getDguid(), trigger.getDtype()) + " " + words;
	}

	/** The trigger of the program: its time, else its event. */
	public String getProgramEvent(Context context, CondensedProgram program) {
		if (program.getTimeTrigger() != null) {
			return getProgramEventTimeNoDays(context, program);
		}
		return program.getEventTrigger() == null ? "" : getProgramEvent(context, program.getEventTrigger(), false);
	}

	/** "At 7:05 PM" (or "At Sunset") for the program's time trigger, without its days. */
	public String getProgramEventTimeNoDays(Context context, CondensedProgram program) {
		String time = program.getTimeTrigger().getTime();
		if (time == null) {
			return "";
		}
		return context.getString(R.string.utilities_at_time, time.contains(":") ? convertTimeToAmPmFormat(time) : StringUtils.capitalize(time));
	}

	/**
	 * A program in one sentence: its trigger (a time trigger only when withTime), its actions
	 * and whom it notifies.
	 */
	public String description(Context context, CondensedProgram program, boolean withTime) {
		StringBuilder text = new StringBuilder();
		if (program.getTimeTrigger() != null) {
			if (withTime) {
				text.append(getProgramEventTimeNoDays(context, program));
			}
		} else if (program.getEventTrigger() != null) {
			text.append(getProgramEvent(context, program.getEventTrigger(), false));
		}
		List<String> parts = new ArrayList<String>();
		if (program.getActions() != null) {
			for (Action action : program.getActions()) {
				parts.add(getActionDescription(action, context, "", false));
			}
		}
		if (program.getNotifications() != null && !program.getNotifications().isEmpty()) {
			List<String> addresses = new ArrayList<String>();
			for (Notification notification : program.getNotifications()) {
				addresses.add(PUSH.equalsIgnoreCase(notification.getType()) ? lookUpPushId(notification.getAddress()) : notification.getAddress());
			}
			parts.add(context.getString(R.string.notify) + " " + StringUtils.join(addresses, ", "));
		}
		for (int i = 0; i < parts.size(); i++) {
			if (text.length() > 0) {
				text.append(i > 0 && i == parts.size() - 1 ? " " + context.getString(R.string.and) + " " : ", ");
			}
			text.append(parts.get(i));
		}
		return text.toString();
	}

	public ArrayList<CondensedProgram> sortSuggestions(ArrayList<CondensedProgram> suggestions) {
		return sortSuggestions(suggestions, null, null, null);
	}

	/**
	 * Fills suggestions (a new list when null) with copies of the suggested programs still worth
	 * offering, in suggestion-number order: not stale, and not yet saved unless the saved one
	 * needs notifications and does not notify this phone yet. Each also goes into one of the
	 * lists given: arrivals at a place into enters, departures into exits, the rest into others.
	 */
	public ArrayList<CondensedProgram> sortSuggestions(ArrayList<CondensedProgram> suggestions, ArrayList<CondensedProgram> others,
			ArrayList<CondensedProgram> exits, ArrayList<CondensedProgram> enters) {
		if (suggestions == null) {
			suggestions = new ArrayList<CondensedProgram>();
		}
		suggestions.clear();
		String pushId = readGoogleKey();
		if (DLAppData.instance().getRestManager() != null) {
			for (CondensedProgram program : new ArrayList<CondensedProgram>(DLAppData.instance().getRestManager().getSuggestedPrograms())) {
				boolean saved = program.getId() != null && program.getId() != 0;
				if (!program.isStale() && (!saved || program.getRequiredNotification() && !notifies(program, pushId))) {
					suggestions.add(program.clone());
				}
			}
		}
		Collections.sort(suggestions, new Comparator<CondensedProgram>() {
			@Override
			public int compare(CondensedProgram a, CondensedProgram b) {
				return Math.abs(a.determineSuggested()) - Math.abs(b.determineSuggested());
			}
		});
		for (CondensedProgram program : suggestions) {
			String label = program.getEventTrigger() == null ? null : program.getEventTrigger().getEventLabel();
			ArrayList<CondensedProgram> group = GeoFenceAlertObject.CURRENT_PLACE.equals(label) ? enters
					: GeoFenceAlertObject.PRIOR_PLACE.equals(label) ? exits : others;
			if (group != null) {
				group.add(program);
			}
		}
		return suggestions;
	}

	private boolean notifies(CondensedProgram program, String address) {
		if (program.getNotifications() != null) {
			for (Notification notification : program.getNotifications()) {
				if (address.equals(notification.getAddress())) {
					return true;
				}
			}
		}
		return false;
	}
}

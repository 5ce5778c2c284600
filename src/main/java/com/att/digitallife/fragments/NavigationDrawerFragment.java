/*
 * Builds and runs the app's side navigation drawer: it binds menu rows that live in the host
 * activity's layout, hides sections by user role, gateway monitoring type and the domain config's
 * featuresMain list, and shows the alarm state and badges. Taps on main rows are passed to the
 * host through NavigationDrawerCallbacks, alarm rows open the arming overlay, and emergency rows
 * lead to a confirmation dialog that posts an emergency report in the background. onAttach stores
 * the host as the callback, onActivityCreated reads the first gateway and calls initUi, and the
 * host must call setUp to wire the DrawerLayout and ActionBarDrawerToggle. Between onResume and
 * onPause the fragment listens to the shared alarm manager, whose updateAlarmState callbacks
 * repaint the status on the main thread; most data comes from the DLAppData singleton.
 */
package com.att.digitallife.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Alert.AlertsMap;
import com.att.app2.core.api.rest.data.Device.SelfConnectDevice;
import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.app2.core.api.rest.message.BaseMessageLong;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.ArmingOverlayActivity;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.api.DataManager;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.asynctasks.LoadDomainConfigAsyncTask;
import com.att.digitallife.controllers.DLAlarmManager;
import com.att.digitallife.interfaces.AsyncTaskListener;
import com.att.digitallife.utilities.AlarmBean;
import com.att.digitallife.utilities.DefaultCustomTypefaceTextView;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("deprecation")
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener, DLAlarmManager.AlarmManagerMessagesListener, DLAppConstants, AsyncTaskListener {
    /**
     * Sends one emergency report off the main thread for the first gateway in the user details.
     * The call-agent string arrives as params[0]. A RestServicesException is logged and yields a
     * null result, and onPostExecute turns that into an error toast.
     */
    private class EmergencyAsyncTask extends AsyncTask<String, Integer, BaseMessageLong> {

        @Override
        protected BaseMessageLong doInBackground(String... params) {
            DataManager restManager = DLAppData.instance().getRestManager();

            BaseMessageLong response = null;
            try {
                // params[0] is the call agent chosen in showEmergencyConfirmationAlert, for
                // example "POLICE", "FIRE" or "MEDICAL". Only gateway index 0 is ever reported on.
                response = restManager.setReportEmergency(DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0).getId(), params[0]);
            } catch (RestServicesException e) {
                LLog.e("Could not send emergency call", e);
            }

            return response;
        }

        @Override
        protected void onPostExecute(BaseMessageLong baseMessage)
        {
            // A null response means the request threw. A response whose status is null or "0"
            // counts as success and shows nothing. Any other status, for example "1", gets the
            // same network-error toast as the null case.
            if (baseMessage == null) {
                Toast.makeText(getContext(), getString(R.string.user_profile_network_error_dialog_header), Toast.LENGTH_LONG).show();
            } else {
                if (baseMessage.status != null && !"0".equals(baseMessage.status)) {
					/*If an error occurred, tell the user via toast.*/
                    Toast.makeText(getContext(), getString(R.string.user_profile_network_error_dialog_header), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * The host activity must implement this, because onAttach casts the activity to it. Main-row
     * taps pass a fixed number as both position and section, with an empty item string.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position, String item, Object o);

        void requestAlertCountUpdate();
    }

    /**
     * These keys are matched exactly (String.equals) against the domain config's featuresMain list
     * in initUi. ALARM, unlike the others, is searched for as a case-sensitive substring of the
     * system-status text.
     */
    private static final String EMERGENCY_CAPS = "EMERGENCY";
    private static final String LEGAL_CAPS = "LEGAL";
    private static final String DEVICES_CAPS = "DEVICES";
    private static final String PROGRAMS_CAPS = "PROGRAMS";
    private static final String CAMERAS = "CAMERAS";
    private static final String SYSTEM_SETTINGS_CAPS = "SYSTEM_SETTINGS";
    private static final String MY_ACCOUNT_CAPS = "MY_ACCOUNT";
    private static final String ALARM_CAPS = "ALARM";
    private static final String MORE_CAPS = "MORE";
    private static final String CONTACT_US = "CONTACT_US";
    private static final String SOLUTION_CENTER_CAPS = "SOLUTION_CENTER";
    private static final String SELF_CONNECT_PORTAL_CAPS = "SELF_CONNECT_PORTAL";
    private static final String FEEDBACK_CAPS = "FEEDBACK";
    private static final String DEVICE_DISCOVERY = "DEVICE_DISCOVERY";
    private static final String ALARM = "Alarm";

    /**
     * The learned-drawer preference is stored as the string "true" the first time the drawer
     * opens. The selected-position key saves mCurrentSelectedPosition across re-creation.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Created in onActivityCreated and shared by the about dialog and the three test-mode dialogs.
     * Each create() call returns a new dialog, so reuse is fine, but any dialog shown before
     * onActivityCreated finds it null.
     */
    AlertDialog.Builder builder;
    private TextView myAccountDueAlert;
    private TextView deviceAlertBadge;
    private TextView otherServicesBadge;
    private TextView tvAlarmSubtabStayText1;
    private TextView tvAlarmSubtabStayText2;
    private TextView tvAlarmSubtabAwayText1;
    private TextView tvAlarmSubtabAwayText2;
    private TextView tvAlarmSubtabInstantText1;
    private TextView tvAlarmSubtabInstantText2;
    private TextView tvAlarmSubtabDisarmhomeText1;
    private TextView tvAlramSubtabDisarmhomeText2;
    private TextView tvMenuLabel;
    private View v1Arm;
    private View v2Arm;
    private View v3Arm;
    private View v4Arm;
    private View ccpaInfo;
    private TextView ccpaText;
    /*Each drawer navigation item and the sub items*/
    private TextView tvAlarmStateBold;
    private TextView tvAlarmStateType;
    private TextView ivAlarmTabIcon;
    private TextView ivArmCaret;
    private TextView ivErCaret;
    private TextView ivMoreCaret;
    private TextView tvTestMode;
    private DLAlarmManager alarmManager;
    private Gateway gateway;
    private FrameLayout awayTab;
    private FrameLayout stayTab;
    private FrameLayout instantTab;
    private FrameLayout disarmTab;
    private FrameLayout selfConnectTab;
    private FrameLayout camerasTab;
    private FrameLayout contactUsTab;
    private FrameLayout alertsTab;
    private FrameLayout flMenuHeader;
    private TextView closeHamburger;

    private String selectedItem;
    private LinearLayout armOptions;
    private LinearLayout emergencyOptions;
    private LinearLayout llLegalOptions;

    LayoutInflater inflater;

    /**
     * Set from outside this class. Here it is only cleared, on every options-item tap that reaches
     * past the menu-disabled check.
     */
    public boolean viaNavBar;

    /**
     * When false, an options-item tap resets the bar of the current BaseNavigationFragment instead
     * of opening or closing the drawer.
     */
    private boolean menuEnabled = true;

    /**
     * Title of the last options item handled while the menu was enabled. It is handed to resetBar
     * when the menu is disabled. It stays null when the item has no title.
     */
    private String backTitle;

    private LoadDomainConfigAsyncTask domainTask;

    private TextView subHeader = null;

    /*Handles show/hide (open/close) for the navigation drawer.*/
    private ActionBarDrawerToggle mDrawerToggle;

    /*The drawer layout, which is a container for both the content (main) and navigation (side) frames.*/
    private DrawerLayout mDrawerLayout;

    /*The frame container for the navigation drawer.*/
    private View mFragmentContainerView;

    /*Keeps track of whether or not the user has manually opened the navigation drawer.*/
    private boolean mUserLearnedDrawer;

    /**
     * Only ever set by selectItem and by restoration in onCreate. onSaveInstanceState stores it
     * under STATE_SELECTED_POSITION.
     */
    private int mCurrentSelectedPosition = 0;
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Looks up every row in the activity's view tree rather than in this fragment's own view, so
     * the activity layout must already hold the drawer views. It sets the baseline visibility from
     * role, then applies the feature list and then the gateway type, in that order; later steps
     * can only hide rows. It runs from onActivityCreated, from updateOtherServicesTab when views
     * are unbound, and from the AsyncTaskListener onPostExecute.
     */
    private void initUi() {
        FrameLayout homeTab = (FrameLayout) getActivity().findViewById(R.id.home_tab);

        alertsTab = (FrameLayout) getActivity().findViewById(R.id.alerts_tab);
        FrameLayout activitiesTab = (FrameLayout) getActivity().findViewById(R.id.activities_tab);
        FrameLayout devicesTab = (FrameLayout) getActivity().findViewById(R.id.devices_tab);
        FrameLayout programsTab = (FrameLayout) getActivity().findViewById(R.id.programs_tab);
        FrameLayout myAccountTab = (FrameLayout) getActivity().findViewById(R.id.my_account_tab);
        FrameLayout systemSettingTab = (FrameLayout) getActivity().findViewById(R.id.system_setting_tab);
        selfConnectTab = (FrameLayout) getActivity().findViewById(R.id.self_connect_tab);
        contactUsTab = (FrameLayout) getActivity().findViewById(R.id.contact_us_tab);
        camerasTab = (FrameLayout) getActivity().findViewById(R.id.cameras_tab);
        // The camera check sets the first visibility. The featuresMain filter below can still hide
        // the tab, but it never shows it again.
        camerasTab.setVisibility(Utilities.getInstance().isCameraSectionAvailable() ? View.VISIBLE : View.GONE);

        FrameLayout solutionCenterTab = (FrameLayout) getActivity().findViewById(R.id.solution_center_tab);
        FrameLayout signOutTab = (FrameLayout) getActivity().findViewById(R.id.sign_out_tab);
        FrameLayout feedbackTab = (FrameLayout) getActivity().findViewById(R.id.feedback_tab);
        FrameLayout legalTab = (FrameLayout) getActivity().findViewById(R.id.legalTab);
        FrameLayout moreFromAttTab = (FrameLayout) getActivity().findViewById(R.id.flMoreFromAtt);
        FrameLayout alarmTab = (FrameLayout) getActivity().findViewById(R.id.alarm_tab);
        FrameLayout emergencyTab = (FrameLayout) getActivity().findViewById(R.id.emergency_tab);

        /*Alarm System Sub Tab*/
        awayTab = (FrameLayout) getActivity().findViewById(R.id.arm_away);
        stayTab = (FrameLayout) getActivity().findViewById(R.id.arm_stay);
        instantTab = (FrameLayout) getActivity().findViewById(R.id.arm_instant);
        disarmTab = (FrameLayout) getActivity().findViewById(R.id.disarm_home);

        /*Emergency Report sub Tab*/
        FrameLayout policeTab = (FrameLayout) getActivity().findViewById(R.id.er_police);
        FrameLayout fireTab = (FrameLayout) getActivity().findViewById(R.id.er_fire);
        FrameLayout auxTab = (FrameLayout) getActivity().findViewById(R.id.er_aux);

        /*Header sub Tab*/
        flMenuHeader = (FrameLayout) getActivity().findViewById(R.id.flMenuHeader);

        /*CCPA Info sub Tab*/
        ccpaInfo = getActivity().findViewById(R.id.ccpaInfo);
        ccpaText = (TextView) getActivity().findViewById(R.id.ccpaText);

        /*The view that shows the number of alerts*/
        tvAlertCount = (TextView) getActivity().findViewById(R.id.alert_tab_count);

        /*The view that show whether there are any devices on alert*/
        deviceAlertBadge = (TextView) getActivity().findViewById(R.id.deviceAlertBadge);

        /*The view that show whether there are any alerts for the subscribed Self Connectable Devices*/
        otherServicesBadge = (TextView) getActivity().findViewById(R.id.otherServicesBadge);

        /*If a bill is due/overdue an icon will show up to show the alert*/
        myAccountDueAlert = (TextView) getActivity().findViewById(R.id.myAccountDueAlert);

        /*System Status*/
        tvAlarmStateBold = (TextView) getActivity().findViewById(R.id.alarm_tab_text1);
        tvAlarmStateType = (TextView) getActivity().findViewById(R.id.alarm_tab_text2);
        tvTestMode = (TextView) getActivity().findViewById(R.id.tvTestMode);

      /*Sub Alarm section Status*/
        tvAlarmSubtabStayText1 = (TextView) getActivity().findViewById(R.id.alarm_subtab_stay_text1);
        tvAlarmSubtabStayText2 = (TextView) getActivity().findViewById(R.id.alarm_subtab_stay_text2);
        tvAlarmSubtabAwayText1 = (TextView) getActivity().findViewById(R.id.alarm_subtab_away_text1);
        tvAlarmSubtabAwayText2 = (TextView) getActivity().findViewById(R.id.alarm_subtab_away_text2);
        tvAlarmSubtabInstantText1 = (TextView) getActivity().findViewById(R.id.alarm_subtab_instant_text1);
        tvAlarmSubtabInstantText2 = (TextView) getActivity().findViewById(R.id.alarm_subtab_instant_text2);
        tvAlarmSubtabDisarmhomeText1 = (TextView) getActivity().findViewById(R.id.alarm_subtab_disarmhome_text1);
        tvAlramSubtabDisarmhomeText2 = (TextView) getActivity().findViewById(R.id.alarm_subtab_disarmhome_text2);

        closeHamburger = (TextView) getActivity().findViewById(R.id.closeHamburger);
        // hideDrawer does nothing until setUp has supplied mDrawerLayout, so the close button has
        // no effect before that.
        closeHamburger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDrawer();
            }
        });

        tvMenuLabel = (TextView) getActivity().findViewById(R.id.tvMenuLabel);

        /*Caret indicators for dropdown sections*/
        ivArmCaret = (TextView) getActivity().findViewById(R.id.arm_tab_caret);
        ivErCaret = (TextView) getActivity().findViewById(R.id.er_tab_caret);
        ivMoreCaret = (TextView) getActivity().findViewById(R.id.more_tab_caret);

        /*default Alarm Icon*/
        ivAlarmTabIcon = (TextView) getActivity().findViewById(R.id.alarm_tab_img);

        /*Container that holds the sub-tabs*/
        armOptions = (LinearLayout) getActivity().findViewById(R.id.arm_options);
        emergencyOptions = (LinearLayout) getActivity().findViewById(R.id.er_options);
        llLegalOptions = (LinearLayout) getActivity().findViewById(R.id.llLegalOptions);

        View reportEmergencySeparator = getActivity().findViewById(R.id.reportEmergencySeparator);

        /*Separator so we don't show the bottom separator at the bottom of the section*/
        v2Arm = getActivity().findViewById(R.id.v2_arm);
        v3Arm = getActivity().findViewById(R.id.v3_arm);

        // Every row shares this fragment as its listener. onClick tells them apart by view id.
        alarmTab.setOnClickListener(this);
        emergencyTab.setOnClickListener(this);

        /*Setup listeners for the main tabs*/
        homeTab.setOnClickListener(this);
        alertsTab.setOnClickListener(this);
        activitiesTab.setOnClickListener(this);
        devicesTab.setOnClickListener(this);
        programsTab.setOnClickListener(this);
        myAccountTab.setOnClickListener(this);
        systemSettingTab.setOnClickListener(this);
        selfConnectTab.setOnClickListener(this);
        contactUsTab.setOnClickListener(this);
        camerasTab.setOnClickListener(this);
        solutionCenterTab.setOnClickListener(this);
        signOutTab.setOnClickListener(this);

        /*Setup listeners for the sub-menu items*/
        awayTab.setOnClickListener(this);
        stayTab.setOnClickListener(this);
        instantTab.setOnClickListener(this);
        disarmTab.setOnClickListener(this);
        policeTab.setOnClickListener(this);
        fireTab.setOnClickListener(this);
        auxTab.setOnClickListener(this);
        armOptions.setOnClickListener(this);
        emergencyOptions.setOnClickListener(this);
        legalTab.setOnClickListener(this);
        moreFromAttTab.setOnClickListener(this);
        feedbackTab.setOnClickListener(this);

        /*Alerts and activities tabs are always hidden*/
        alertsTab.setVisibility(View.GONE);

        activitiesTab.setVisibility(View.GONE);

        // Programs visibility starts from the app-data flag. The featuresMain filter below may
        // still hide it.
        programsTab.setVisibility(DLAppData.instance().showProgramsMenu() ? View.VISIBLE : View.GONE);

        // Paints the alarm status and the past-due icon before any visibility rules run. It needs
        // the status TextViews and myAccountDueAlert that were bound just above.
        updateDrawerData();

        updateDeviceALertBadge();

        //my account and self connect tabs are invisible for sub-users
        if(DLAppData.instance().getUserAuthentication()!=null && !DLAppData.instance().getUserAuthentication().isMaster()){
            myAccountTab.setVisibility(View.GONE);
        }
        selfConnectTab.setVisibility(DLAppData.instance().getUserAuthentication()!=null && DLAppData.instance().getUserAuthentication().isMaster() && DLAppData.instance().getUserAuthentication().getPermissions().contains(DEVICE_DISCOVERY) ? View.VISIBLE : View.GONE);

        //removing tabs that dont need to be shown from view according to FeaturesMain
        ConfigProperties configProperties = DLAppData.instance().getDomainConfig();
        // With no domain config, none of the feature filtering, the gateway-type emergency rule or
        // the dynamic legal rows run. Only the role and flag rules above apply.
        if (configProperties != null) {
            ArrayList<String> featuresMain = configProperties.getFeaturesMain();
            // Every section that feature filtering is able to hide. Rows not in this list, such as
            // Home and Sign Out, are never hidden by featuresMain.
            ArrayList<String> hiddenFeatures = new ArrayList<>(Arrays.asList(
										             CAMERAS,
										             DEVICES_CAPS,
										             PROGRAMS_CAPS,
										             SYSTEM_SETTINGS_CAPS,
										             MY_ACCOUNT_CAPS,
										             ALARM_CAPS,
										             EMERGENCY_CAPS,
										             MORE_CAPS,
										             CONTACT_US,
										             SOLUTION_CENTER_CAPS,
										             SELF_CONNECT_PORTAL_CAPS,
										             LEGAL_CAPS,
										             FEEDBACK_CAPS));
            // What is left in hiddenFeatures is every known section that featuresMain does not name,
            // and each leftover hides its tab below. For example, if featuresMain is [DEVICES,
            // ALARM], then CAMERAS, PROGRAMS, LEGAL and the rest stay in the list and are hidden,
            // while Devices and Alarm keep their earlier visibility. Matching uses String.equals,
            // so case must agree exactly.
            if (featuresMain != null) {
                // A null featuresMain removes nothing, so every section in the list above is
                // hidden. An empty list has the same effect.
                hiddenFeatures.removeAll(featuresMain);
            }
            if(hiddenFeatures.contains(DEVICES_CAPS))
                devicesTab.setVisibility(View.GONE);
            if(hiddenFeatures.contains(PROGRAMS_CAPS))
                programsTab.setVisibility(View.GONE);
            if(hiddenFeatures.contains(CAMERAS))
                camerasTab.setVisibility(View.GONE);
            if(hiddenFeatures.contains(CONTACT_US))
                contactUsTab.setVisibility(View.GONE);
            if(hiddenFeatures.contains(MY_ACCOUNT_CAPS))
                myAccountTab.setVisibility(View.GONE);
			if(hiddenFeatures.contains(SYSTEM_SETTINGS_CAPS))
                systemSettingTab.setVisibility(View.GONE);
            // For Alarm, Legal and Emergency, both the header row and its expandable container are
            // hidden, so an open container cannot be left showing under a hidden header.
            if(hiddenFeatures.contains(ALARM_CAPS)) {
                alarmTab.setVisibility(View.GONE);
                armOptions.setVisibility(View.GONE);
            }
            if(hiddenFeatures.contains(MORE_CAPS))
                moreFromAttTab.setVisibility(View.GONE);
            if(hiddenFeatures.contains(SOLUTION_CENTER_CAPS))
                solutionCenterTab.setVisibility(View.GONE);
            if(hiddenFeatures.contains(SELF_CONNECT_PORTAL_CAPS))
                selfConnectTab.setVisibility(View.GONE);
            if(hiddenFeatures.contains(LEGAL_CAPS)) {
                llLegalOptions.setVisibility(View.GONE);
                legalTab.setVisibility(View.GONE);
            }
            if(hiddenFeatures.contains(EMERGENCY_CAPS)) {
                emergencyTab.setVisibility(View.GONE);
                emergencyOptions.setVisibility(View.GONE);
                reportEmergencySeparator.setVisibility(View.GONE);
            }
            if(hiddenFeatures.contains(FEEDBACK_CAPS)){
                feedbackTab.setVisibility(View.GONE);
            }

            //hide Emergency if service type is self
            if(gateway == null || !gateway.getMonitoringType().equalsIgnoreCase("P")){
                emergencyTab.setVisibility(View.GONE);
                emergencyOptions.setVisibility(View.GONE);
                reportEmergencySeparator.setVisibility(View.GONE);
            }

            // Legal sub-rows are built only when LEGAL is named explicitly. Each LegalData entry
            // becomes one inflated row, appended to llLegalOptions.
            if (featuresMain != null && featuresMain.contains(LEGAL_CAPS)) {
                ArrayList<ConfigProperties.LegalData> legalList = configProperties.getLegalList();
                final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                for (final ConfigProperties.LegalData legalData : legalList) {
                    ArrayList<String> appList = legalData.getArrayListApp();
                    if (appList == null ||
                            appList.contains("android".toUpperCase())) {
                        View dynamicOptionView = layoutInflater.inflate(R.layout.legal_dynamic_options, null);
                        TextView tvLegalSubMenu = (TextView) dynamicOptionView.findViewById(R.id.tvLegalSubMenu);
                        tvLegalSubMenu.setText(legalData.getName());
                        tvLegalSubMenu.setContentDescription(tvLegalSubMenu.getText()+" " + getString(R.string.accessibility_Button));
                        // A non-empty link closes the drawer and replaces the main container with
                        // OtherFragments, passing the link as "url" and the name as
                        // "fragmentname". An empty or null link opens the about dialog instead.
                        dynamicOptionView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (StringUtils.isNotEmpty(legalData.getLink())) {
                                    if(mDrawerLayout != null) {
                                        mDrawerLayout.closeDrawer(GravityCompat.START);
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", legalData.getLink());
                                    bundle.putString("fragmentname", legalData.getName());
                                    fragmentManager.beginTransaction().replace(R.id.container, OtherFragments.newInstance(bundle)).commit();
                                }
                                else {
                                    showAboutDialog();
                                }
                            }
                        });
                        llLegalOptions.addView(dynamicOptionView);
                    }
                }
                // Hides the separator on the last legal row so the section does not end with a
                // divider line.
                View v = llLegalOptions.getChildAt(llLegalOptions.getChildCount() - 1);
                v.findViewById(R.id.separator1).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs each time the drawer opens. It shows the privacy-rights row when ccpaEnable is "true"
     * (ignoring case). Otherwise, when a state list exists, the row shows only if the gateway
     * installation address contains one of those states. The row is hidden when there is no CCPA
     * data or no states.
     */
    private void checkAndShowCCPALink() {
        final ConfigProperties configProperties = DLAppData.instance().getDomainConfig();
        if (configProperties != null && configProperties.getCcpaData() != null) {
            ccpaText.setText(configProperties.getCcpaData().getCcpaMenuItemName());
            if ("true".equalsIgnoreCase(configProperties.getCcpaData().getCcpaEnable())) {
                ccpaInfo.setVisibility(View.VISIBLE);
            } else if (configProperties.getCcpaData().getCcpaStates().size() > 0) {
                ccpaInfo.setVisibility(View.VISIBLE);
                // The address text is split on commas, with surrounding whitespace dropped. For
                // example, "a , b,TX" gives a, b and TX, so a state list holding "TX" matches
                // exactly.
                List<String> gatewayStateList = Arrays.asList(DLAppData.instance().getGatewayInstallationAddress().toString().split("\\s*,\\s*")) ;
                // Each state that does not match sets GONE, and the first match sets VISIBLE and
                // stops the loop. The final result is therefore visible exactly when any
                // configured state is among the address parts.
                for (String configState : configProperties.getCcpaData().getCcpaStates()) {
                    if (gatewayStateList.contains(configState)) {
                        ccpaInfo.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        ccpaInfo.setVisibility(View.GONE);
                    }
                }
            } else {
                ccpaInfo.setVisibility(View.GONE);
            }
            ccpaInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts GetATSWebTokenTask on the thread pool with the configured CCPA link,
                    // reading configProperties as it was captured when the drawer opened.
                    new GetATSWebTokenTask(getActivity(), configProperties.getCcpaData().getCcpaLink()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        } else {
            ccpaInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Only acts when an accessibility service is enabled. After 500 ms it makes the header
     * focusable, moves focus to it and then swaps its content description for the blank label
     * string. The delay lets the dialog.show() that each caller runs just before it take effect
     * first.
     */
    private void focusDialogHeader(final TextView header) {
        AccessibilityManager am = (AccessibilityManager) getContext()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am.isEnabled()) {
            // A Handler created this way is bound to the calling thread's looper. Here that is the
            // main thread, so the delayed runnable touches views on the thread that owns them.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (header != null) {
                        header.setFocusable(true);
                        header.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS,
                                null);
                        header.setContentDescription(getString(R.string.activity_label_blank_for_cato));
                    }
                }
            }, 500);
        }
    }
    /**
     * On dual-pane layouts it closes the drawer first. It then inflates the about view with the
     * inflater field set in onActivityCreated, writes the version line plus an optional key line
     * and the HTML footer, and shows the view in a dialog built from the shared builder.
     */
    private void showAboutDialog(){
        String versionString = "";
        if(getActivity() != null && getActivity().getResources().getBoolean(R.bool.is_dual_pane) && mDrawerLayout != null){
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }

        final View alertDialogView = inflater.inflate(R.layout.aboutview, null);
        DefaultCustomTypefaceTextView tvAppVersion = (DefaultCustomTypefaceTextView) alertDialogView
                .findViewById(R.id.textViewAppVersion);
        DefaultCustomTypefaceTextView tvFooter = (DefaultCustomTypefaceTextView) alertDialogView.findViewById(R.id.textViewFooter);
        try
        {
            versionString = "4.1908.13";
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }

        Utilities.getInstance();
		String googleKey="";
        // A readGoogleKey result of "-1" adds nothing. Any other value is appended on its own line
        // under the version.
        if(!"-1".equals(Utilities.readGoogleKey())){
            Utilities.getInstance();
            googleKey = "\n" + Utilities.readGoogleKey();
        }

        tvAppVersion.setText(getResources().getString(R.string.version)
                + " " + versionString +googleKey);
        tvFooter.setText(Html.fromHtml(getString(R.string.intellectual_property)));

        // The footer is clickable only for non-international users. The tap opens the URL resource
        // in an external browser.
        if (!DLAppData.instance().isInternational())
        {
            tvFooter.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(getResources().getString(R.string.INTELLECTUAL_PROPERTY_URL)));
                    startActivity(browserIntent);

                }
            });
        }
        final AlertDialog dialog = builder.create();
        // Zero padding on setView lets the inflated about layout fill the dialog.
        dialog.setView(alertDialogView, 0, 0, 0, 0);
        dialog.show();
        AccessibilityManager am = (AccessibilityManager) getContext()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Same delayed accessibility focus as focusDialogHeader, but it targets the version text
        // and keeps that text's own content description.
        if (am.isEnabled()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TextView header = (TextView) alertDialogView.findViewById(R.id.textViewAppVersion);
                    if (header != null) {
                        header.setFocusable(true);
                        header.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS,
                                null);
                    }
                }
            }, 500);
        }
    }

    /**
     * If its views are unbound, it runs initUi first. When the Self Connect row is visible and any
     * self-connect device has a count above zero, it rebuilds the drawer toggle with the alert
     * icon and shows the badge. It stops at the first such device and never hides the badge.
     */
    public void updateOtherServicesTab() {

        if (selfConnectTab == null || otherServicesBadge == null) {
            initUi();
        }

        if (DLAppData.instance().getSelfConnectDevices() != null && selfConnectTab.getVisibility() == View.VISIBLE) {
            for (SelfConnectDevice selfConnectDevicesList : DLAppData.instance().getSelfConnectDevices()) {
                if (selfConnectDevicesList.getCount() > 0) {
                    //Show Alerts
                    setUp(R.id.navigation_drawer, (DrawerLayout) getActivity().findViewById(R.id.drawer_layout), 1);
                    otherServicesBadge.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    /**
     * Shows the device badge only when device alerts exist and their count is above zero.
     * deviceAlertBadge must already be bound by initUi.
     */
    public void updateDeviceALertBadge() {
        if (DLAppData.instance().getDeviceAlerts() != null && DLAppData.instance().getDeviceAlerts().getCount() > 0) {
            deviceAlertBadge.setVisibility(View.VISIBLE);
        } else {
            deviceAlertBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Repaints the alarm status, then the past-due icon. The icon shows only when billing details
     * exist and the total past due is above zero; for example, 0 or no billing data hides it.
     */
    private void updateDrawerData() {
        updateUiSecuritySystemStatus();

        if (DLAppData.instance().getBillingDetails() != null) {
            if (DLAppData.instance().getBillingDetails().getTotalAmountPastDue() > 0) {
                myAccountDueAlert.setVisibility(View.VISIBLE);
            } else {
                myAccountDueAlert.setVisibility(View.GONE);
            }
        } else {
            myAccountDueAlert.setVisibility(View.GONE);
        }

    }

    /**
     * For example, 3 shows the text "3". Zero or a negative count hides the view and leaves its
     * old text in place.
     */
    public void setShowCounters(int count) {
        if (count > 0) {
            tvAlertCount.setVisibility(View.VISIBLE);
            tvAlertCount.setText(Integer.toString(count));
        } else  {
            tvAlertCount.setVisibility(View.GONE);
        }
    }

    /**
     * Main rows call selectItem with fixed numbers 1 to 13, each used as both position and
     * section, and the host decides what each means. Alarm sub-rows record the operation, run
     * armFunctionality and then open the arming overlay. Emergency sub-rows either show a
     * test-mode notice or start the emergency confirmation flow. The remaining headers toggle
     * their sections or open a browser.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.home_tab) {
            selectItem(1, "", 1);
        } else if (v.getId() == R.id.alerts_tab) {
            selectItem(2, "", 2);
        } else if (v.getId() == R.id.activities_tab) {
            selectItem(3, "", 3);
        } else if (v.getId() == R.id.devices_tab) {
            selectItem(4, "", 4);
        } else if (v.getId() == R.id.programs_tab) {
            selectItem(5, "", 5);
        } else if (v.getId() == R.id.my_account_tab) {
            selectItem(6, "", 6);
        } else if (v.getId() == R.id.system_setting_tab) {
            selectItem(7, "", 7);
        } else if (v.getId() == R.id.self_connect_tab) {
            selectItem(8, "", 8);
        } else if (v.getId() == R.id.solution_center_tab) {
            selectItem(9, "", 9);
        } else if (v.getId() == R.id.feedback_tab) {
            selectItem(10, "", 10);
        } else if (v.getId() == R.id.sign_out_tab) {
            selectItem(11, "", 11);
        } else if (v.getId() == R.id.contact_us_tab) {
            selectItem(12, "", 12);
        } else if (v.getId() == R.id.cameras_tab) {
            selectItem(13, "", 13);
        }
        /*SYSTEM STATUS TAB ACTIONS*/

        //If I select AWAY option from alarm menu drawer
        else if (v.getId() == R.id.arm_away) {
            DLAppData.instance().setOperation("Away");
            // The did-I-arm flags are set only when the HomeFragment is currently visible, and
            // only for Away and Stay. Instant and disarm never touch them.
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("HomeFragment");
            if (fragment != null && fragment.isVisible()) {
                DLAppData.instance().didIArmUsingThisDevice = true;
                DLAppData.instance().didIArmUsingArmingPage = false;
            }
            armFunctionality(getString(R.string.securitySystem), getString(R.string.away));
            toggleList(1);
        }
        //If I select STAY option from alarm menu drawer
        else if (v.getId() == R.id.arm_stay) {
            DLAppData.instance().setOperation("Stay");
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("HomeFragment");
            if (fragment != null && fragment.isVisible()) {
                DLAppData.instance().didIArmUsingThisDevice = true;
                DLAppData.instance().didIArmUsingArmingPage = false;
            }
            armFunctionality(getString(R.string.securitySystem), getString(R.string.stay));
            toggleList(1);
        }
        //If I select INSTANT option from alarm menu drawer
        else if (v.getId() == R.id.arm_instant) {
            DLAppData.instance().setOperation("Instant");
            armFunctionality(getString(R.string.securitySystem), getString(R.string.instant));
            toggleList(1);
        }
        //If I select DISARM option from alarm menu drawer
        else if (v.getId() == R.id.disarm_home) {
            // "Home" is the one operation value that updateUiSecuritySystemStatus checks. Together
            // with the command-ack flag, it shows a disarming state until the status text contains
            // "Home".
            DLAppData.instance().setOperation("Home");
            armFunctionality(getString(R.string.securitySystem), getString(R.string.home));
            toggleList(1);

        }
            /* REPORT EMERGENCY TAB ACTIONS */
        else if (v.getId() == R.id.er_police) {
            // In test mode, police, fire and aux each show only an OK notice, registered with
            // DLAppData. No confirmation dialog appears and no report is sent.
            if(DLAppData.instance().isDLCInTestMode()) {
                final View alertDialogView = inflater.inflate(R.layout.dialog_general_confirmation, null);
                ((TextView) alertDialogView.findViewById(R.id.tvConfirmationDialogTitle)).setText(R.string.system_dlc_test_mode_header);
                ((TextView) alertDialogView.findViewById(R.id.tvConfirmationDialogInfo)).setText(R.string.system_dlc_test_mode_message);
                TextView tvOk = (TextView) alertDialogView.findViewById(R.id.btnConfirmationDialogOK);
                final AlertDialog dialog = builder.create();
                tvOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setView(alertDialogView, 0, 0, 0, 0);
                DLAppData.instance().registerDialog(dialog);
                dialog.show();
                focusDialogHeader((TextView) alertDialogView.findViewById(R.id.tvConfirmationDialogTitle));
            }else{
                armFunctionality(getString(R.string.reportEmergency), getString(R.string.police));
                toggleList(2);
            }
        }
        else if (v.getId() == R.id.er_fire) {
            if(DLAppData.instance().isDLCInTestMode()) {
                final View alertDialogView = inflater.inflate(R.layout.dialog_general_confirmation, null);
                ((TextView) alertDialogView.findViewById(R.id.tvConfirmationDialogTitle)).setText(R.string.system_dlc_test_mode_header);
                ((TextView) alertDialogView.findViewById(R.id.tvConfirmationDialogInfo)).setText(R.string.system_dlc_test_mode_message);
                TextView tvOk = (TextView) alertDialogView.findViewById(R.id.btnConfirmationDialogOK);
                final AlertDialog dialog = builder.create();
                tvOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setView(alertDialogView, 0, 0, 0, 0);
                DLAppData.instance().registerDialog(dialog);
                dialog.show();
                focusDialogHeader((TextView) alertDialogView.findViewById(R.id.tvConfirmationDialogTitle));
            }else{
                armFunctionality(getString(R.string.reportEmergency), getString(R.string.fire));
                toggleList(2);
            }
        }
        else if (v.getId() == R.id.er_aux) {
            if(DLAppData.instance().isDLCInTestMode()) {
                final View alertDialogView = inflater.inflate(R.layout.dialog_general_confirmation, null);
                ((TextView) alertDialogView.findViewById(R.id.tvConfirmationDialogTitle)).setText(R.string.system_dlc_test_mode_header);
                ((TextView) alertDialogView.findViewById(R.id.tvConfirmationDialogInfo)).setText(R.string.system_dlc_test_mode_message);
                TextView tvOk = (TextView) alertDialogView.findViewById(R.id.btnConfirmationDialogOK);
                final AlertDialog dialog = builder.create();
                tvOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setView(alertDialogView, 0, 0, 0, 0);
                DLAppData.instance().registerDialog(dialog);
                dialog.show();
                focusDialogHeader((TextView) alertDialogView.findViewById(R.id.tvConfirmationDialogTitle));
            }else{
                armFunctionality(getString(R.string.reportEmergency), getString(R.string.aux));
                toggleList(2);}

        } else if (v.getId() == R.id.alarm_tab) {
            toggleList(1);
        } else if (v.getId() == R.id.emergency_tab) {
            toggleList(2);
        } else if (v.getId() == R.id.legalTab) {
            toggleList(3);
        }else if(v.getId() == R.id.flMoreFromAtt){

            // Opens an external web page in the browser; the drawer is not closed first.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.shop.example/shopmobile/globalnav/more.html?referer=digitalLifeApp"));
            startActivity(browserIntent);
        }
    }

    /*1: alarm overlay, 2: emergency options, 3: legal options*/
    private void toggleList(int tab) {
        // Case 1 closes the drawer before starting ArmingOverlayActivity.
        // overridePendingTransition is called right after startActivity so the slide animations
        // apply to that transition.
        switch (tab) {
            case 1:
                hideDrawer();
                Intent i = new Intent(getActivity(), ArmingOverlayActivity.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_from_bottom,R.anim.slide_up);
                break;
            case 2:
                // Each section toggles between two states. When open, its caret points up on the
                // highlight background; when closed, it points down on a transparent background.
                // The caret always mirrors the container's visibility.
                if (emergencyOptions.getVisibility() == View.VISIBLE) {
                    emergencyOptions.setVisibility(View.GONE);
                    ivErCaret.setText(getString(R.string.caretDown_unicode));
                    ivErCaret.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.transparent));
                } else {
                    emergencyOptions.setVisibility(View.VISIBLE);
                    ivErCaret.setText(getString(R.string.caretUp_unicode));
                    ivErCaret.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.colorNavigationCaretOptionsBackground));
                }
                break;
            case 3:
                if (llLegalOptions.getVisibility() == View.VISIBLE) {
                    llLegalOptions.setVisibility(View.GONE);
                    ivMoreCaret.setText(getString(R.string.caretDown_unicode));
                    ivMoreCaret.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.transparent));
                } else {
                    llLegalOptions.setVisibility(View.VISIBLE);
                    ivMoreCaret.setText(getString(R.string.caretUp_unicode));
                    ivMoreCaret.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.colorNavigationCaretOptionsBackground));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Called when the drawer closes, so the drawer always reopens with every section collapsed and
     * its carets pointing down.
     */
    private void collapseDropDowns() {
        if (armOptions.getVisibility() == View.VISIBLE) {
            armOptions.setVisibility(View.GONE);
            ivArmCaret.setText(getString(R.string.caretDown_unicode));
            ivArmCaret.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.transparent));
        }
        if (emergencyOptions.getVisibility() == View.VISIBLE) {
            emergencyOptions.setVisibility(View.GONE);
            ivErCaret.setText(getString(R.string.caretDown_unicode));
            ivErCaret.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.transparent));
        }
        if (llLegalOptions.getVisibility() == View.VISIBLE) {
            llLegalOptions.setVisibility(View.GONE);
            ivMoreCaret.setText(getString(R.string.caretDown_unicode));
            ivMoreCaret.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.transparent));
        }
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them after
     * process or configuration changes.
     */
    public NavigationDrawerFragment() {
    }

    /**
     * Reads the learned-drawer preference and restores the saved position. On a fresh create it
     * calls selectItem with position 0, a null item (selectedItem is never assigned here) and
     * section 1, which is the same section number the Home row sends. onAttach has already run, so
     * the callback is set, while mDrawerLayout is still null and no drawer is closed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUserLearnedDrawer = "true".equalsIgnoreCase(Utilities.getInstance().readPreferences(
                PREF_USER_LEARNED_DRAWER, DigitalLifeApplication.getAppContext()));
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState
                    .getInt(STATE_SELECTED_POSITION);
        }

        if (savedInstanceState == null) {
            selectItem(mCurrentSelectedPosition, selectedItem, 1);
        }
    }

    /**
     * Does nothing until setUp has created the toggle.
     */
    public void setDrawerIndicatorVisible(boolean visible) {
        if (mDrawerToggle != null) {
            mDrawerToggle.setDrawerIndicatorEnabled(visible);
        }
    }

    public void setCloseIconAsUp() {
        if (mDrawerToggle != null) {
            // Replaces the toggle's up indicator with the close icon, using the activity theme.
            // Like the method above, it does nothing before setUp.
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.close_icon, getActivity().getTheme());
            mDrawerToggle.setHomeAsUpIndicator(drawable);
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // setHasOptionsMenu(true) is what lets onOptionsItemSelected receive the home-button taps
        // the toggle needs. The inflater and builder set next are used by every dialog in this
        // class.
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        inflater = getActivity().getLayoutInflater();
        builder = new AlertDialog.Builder(getActivity());

        // The alarm manager is fetched before the gateway lookup, so onResume and onPause can use
        // it even when the lookup below returns early.
        alarmManager = DLAppData.instance().getAlarmManager();
        alarmManager.initEserviceListener();
        try {
            // Any failure, such as no user details or an empty gateway list, returns before
            // initUi. The drawer rows then stay unbound until updateOtherServicesTab or the
            // AsyncTaskListener onPostExecute runs initUi.
            gateway = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
        } catch (Exception e){
            return;
        }
        initUi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated straight into the container with attachToRoot set to true. The
        // returned view is registered with the ForeSee SDK before being handed back.
        View mainView = inflater.inflate(
                R.layout.navigation_drawer_fragment, container, true);
        ForeSee.registerFragmentView(mainView);
        return mainView;
    }



    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied the drawer layout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     * @param alertUnreadCount when greater than zero the alert drawer icon is used
     */

    public void setUp(int fragmentId,DrawerLayout drawerLayout,int alertUnreadCount) {
        // mFragmentContainerView is the drawer panel that selectItem closes and isDrawerOpen
        // checks. The transparent scrim leaves the main content undimmed while the drawer is open.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerLayout.setScrimColor(getResources().getColor(android.R.color.transparent));

        // Uses the platform action bar, so the host must have one; it is dereferenced here without
        // a check.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // For example, an alertUnreadCount of 0 keeps ic_drawer_tab, while 1 or more selects
        // ic_drawer_alert as the drawer icon.
        int icTabTheme=R.drawable.ic_drawer_tab;
        if(alertUnreadCount>0){
            icTabTheme=R.drawable.ic_drawer_alert;
        }
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), /* host Activity */
                mDrawerLayout, /* DrawerLayout object */
                icTabTheme, /* nav drawer icon to replace 'Up' caret */
                R.string.navigation_drawer_open, /* "open drawer" description */
                R.string.navigation_drawer_close /* "close drawer" description */
        ) {
            @Override
            public void onDrawerStateChanged(int i) {
                super.onDrawerStateChanged(i);
            }

            // The isAdded guard skips the view and resource work when the close event arrives
            // while the fragment is not attached to its activity.
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                if (!isAdded()) {
                    return;
                }
                tvMenuLabel.setContentDescription(getString(R.string.accessibility_label_blank_for_cato));
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                collapseDropDowns();
            }

            // The CCPA row and the drawer data are refreshed before the isAdded check. The first
            // open writes the learned flag to preferences once. With accessibility on, it moves
            // focus to the menu header. It then refreshes the options menu, the solution-center
            // badge and the self-connect badge.
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                checkAndShowCCPALink();
                updateDrawerData();
                if (!isAdded()) {
                    return;
                }

                if (!mUserLearnedDrawer) {

                    mUserLearnedDrawer = true;
                    Utilities.getInstance().writePreferences(PREF_USER_LEARNED_DRAWER, "true", DigitalLifeApplication.getAppContext());
                }
                AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (am.isEnabled()) {
                    // The timer ticks about every 400 ms over 800 ms. The value counter makes only
                    // the first tick move accessibility focus to the header. onFinish then
                    // reapplies the menu label's content description.
                    new CountDownTimer(800, 400) {
                        private int value = 0;
                        public void onTick(long millisUntilFinished) {
                            value++;
                            if (value == 1 ) {
                                flMenuHeader.setFocusable(true);
                                flMenuHeader.setFocusableInTouchMode(true);
                                tvMenuLabel.setContentDescription(getString(R.string.menu));
                                flMenuHeader.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                            }
                        }

                        public void onFinish() {
                            tvMenuLabel.setContentDescription(getString(R.string.menu));
                        }
                    }.start();
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()

                AlertsMap alertsMap = DLAppData.instance().getRestManager().getAlerts();
                TextView tvAlertCount=(TextView)drawerView.findViewById(R.id.solutionCenterBadgeCount);
                // The badge is hidden for a count of 0, but its text is still set to "0".
                // getCount() returns a boxed number here, which toString turns into the badge
                // text.
                tvAlertCount.setVisibility(alertsMap.getCount() > 0 ? View.VISIBLE  : View.GONE);
                tvAlertCount.setText(alertsMap.getCount().toString());
                if (DLAppData.instance().getSelfConnectDevices() != null) {
                    // The loop does not break, so the badge ends up showing the count of the last
                    // device whose count is above zero. For example, counts 2, 0 and 5 give "5".
                    // It is never hidden here.
                    for (final SelfConnectDevice selfConnectDevicesList : DLAppData.instance().getSelfConnectDevices()) {
                        if (selfConnectDevicesList.getCount() > 0) {
                            otherServicesBadge.setVisibility(View.VISIBLE);
                            otherServicesBadge.setText(Integer.toString(selfConnectDevicesList.getCount()));
                        }
                    }

                }
            }

            public void onDrawerSlide(View view, float v) {
                super.onDrawerSlide(view, v);

                try
                {
                    // Looks up setShowHideAnimationEnabled by reflection on the action bar's
                    // runtime class and turns it off, so the hide and show calls below happen
                    // without animation. getDeclaredMethod only finds methods declared on that
                    // exact class, and any failure is swallowed, leaving the default animation in
                    // place.
                    Method setter = getActionBar().getClass().getDeclaredMethod("setShowHideAnimationEnabled", new Class[]{Boolean.TYPE});
                    setter.invoke(getActionBar(), new Object[] { Boolean.valueOf(false) });
                }
                catch (Exception localException) {}

                final float fv = v;

                // Posted so it runs after the current slide callback. A slide offset above 0.1
                // hides a showing action bar and asks the main activity for padding. Below 0.1 it
                // shows the bar again and removes the padding. Exactly 0.1 changes nothing. The
                // host must be DigitalLifeMainActivity for the cast to succeed.
                mDrawerLayout.post(new Runnable() {
                    public void run() {

                        if (fv > 0.1 && getActionBar().isShowing()) {
                            getActionBar().hide();
                            ((DigitalLifeMainActivity) getActivity()).addActionbarPadding(true);
                        } else if (fv < 0.1 && !getActionBar().isShowing()) {
                            getActionBar().show();
                            ((DigitalLifeMainActivity) getActivity()).addActionbarPadding(false);
                        }
                    }
                });
            }
        };

        mDrawerLayout.setAnimationCacheEnabled(true);
        mDrawerLayout.setDrawingCacheEnabled(true);
        // syncState is posted to the layout's queue, so the indicator is matched to the drawer's
        // open or closed state after the current work finishes rather than during setUp.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // This replaces any earlier drawer listener. A repeat call to setUp, as
        // updateOtherServicesTab makes, therefore swaps in the new toggle and its icon.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    public void hideDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }
    public DrawerLayout getmDrawerLayout(){

        return this.mDrawerLayout;
    }

    /**
     * The section object must be an Integer, otherwise the cast throws. The method records the
     * position, closes the drawer panel if setUp has run, and forwards the call to the host. After
     * onDetach the callback is null and the selection goes no further.
     */
    private void selectItem(int position, String item, Object o) {
        int section = ((Integer) o).intValue();

        mCurrentSelectedPosition = position;
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position, item, section);

        }
    }

    @Override
    public void onAttach(Activity activity) {
        // A host that does not implement NavigationDrawerCallbacks fails here with a
        // ClassCastException, so the problem shows up at attach time instead of on the first tap.
        super.onAttach(activity);
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    "Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the selected position is saved. Drawer sections and badges are rebuilt from
        // DLAppData after re-creation.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Expects setUp to have created the toggle before any configuration change reaches the
        // fragment.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    /**
     * No items are added. The options callback is still used through setHasOptionsMenu, so the
     * toggle gets home-button taps.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Do not show actions in this menu.
        return;
    }


    /**
     * The security-system branch runs only when isPinSet is non-null. If it is false, the host's
     * pin-not-set dialog is shown and nothing is sent. Otherwise the option label chooses the
     * processAlarm command and reporting events; for example, Instant sends both
     * "armed-hamburget-menu" and "pmArm". Labels are compared with getString results, so callers
     * must pass the same localized strings. Emergency options build an AlarmBean and ask for
     * confirmation.
     */
    private void armFunctionality(String subTab, String opt) {
        if(subTab.equals(getString(R.string.securitySystem)) && DLAppData.instance().isPinSet() != null) {
            if(!DLAppData.instance().isPinSet()) {
                ((DigitalLifeMainActivity) getActivity()).showPinNotSetDialog(true);
                return;
            }

            // STAY OPTION SELECTED
            if(opt.equals(getString(R.string.stay))) {
                alarmManager.processAlarm("Stay", "");
                new AppReportingAsyncTask()
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "armed-hamburget-menu");
            }
            // AWAY OPTION SELECTED
            if(opt.equals(getString(R.string.away))) {
                alarmManager.processAlarm("Away", "");
                new AppReportingAsyncTask()
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "armed-hamburget-menu");
            }
            // INSTANT OPTION SELECTED
            if(opt.equals(getString(R.string.instant))) {
                alarmManager.processAlarm("Instant", "");
                new AppReportingAsyncTask()
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "armed-hamburget-menu");
                new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"pmArm");
            }
            // DISARM OPTION SELECTED
            if(opt.equals(getString(R.string.home))) {
                alarmManager.processAlarm("Home", "");
                new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"pmDisarm");
            }
        }
        if(subTab.equals(getString(R.string.reportEmergency))) {
            if(opt.equals(getString(R.string.police))) {
                // capitalize of "police" gives "Police", so the bean holds "Police", "police" and
                // the call agent "POLICE". The call agent is what the report task later sends.
                triggerSystemAlarm(new AlarmBean(StringUtils.capitalize("POLICE".toLowerCase()), "POLICE".toLowerCase(), "POLICE"));
            }
            if(opt.equals(getString(R.string.fire))) {
                triggerSystemAlarm(new AlarmBean("Fire Department", "FIRE".toLowerCase(), "FIRE"));
            }
            if(opt.equals(getString(R.string.aux))) {
                triggerSystemAlarm(new AlarmBean("Ambulance", "health", "MEDICAL"));
            }
        }
    }

    void triggerSystemAlarm(final AlarmBean item) {

        // The drawer is closed before the confirmation dialog opens, so the dialog is not shown
        // over the open menu.
        hideDrawer();
        showEmergencyConfirmationAlert(item);
    }

    @SuppressWarnings("unchecked")
    private void showEmergencyConfirmationAlert(final AlarmBean item) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_delete_warning, null);

        TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.emergencyServices);

        TextView tvInfo = (TextView) v.findViewById(R.id.tvInfo);
        if(item.getCallAgent().equals("FIRE")) {
            tvInfo.setText(getString(R.string.emergencyInfoFire));
        } else if(item.getCallAgent().equals("POLICE")) {
            tvInfo.setText(getString(R.string.emergencyInfoPolice));
        } else if(item.getCallAgent().equals("MEDICAL")) {
            tvInfo.setText(getString(R.string.emergencyInfoMedical));
        }

        TextView tvCancel = (TextView) v.findViewById(R.id.btnCancel);
        tvCancel.setText(R.string.text_cancel);

        TextView tvSet = (TextView) v.findViewById(R.id.btnDelete);
        tvSet.setText(R.string.yes);

        final AlertDialog dialog = b.create();

        tvCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        tvSet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NavigationDrawerFragment.EmergencyAsyncTask emergencyTask = new NavigationDrawerFragment.EmergencyAsyncTask();
                emergencyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.getCallAgent());
                dialog.dismiss();
            }
        });

        dialog.setView(v, 0, 0, 0, 0);
        dialog.show();
        focusDialogHeader((TextView) v.findViewById(R.id.tvTitle));
    }


    @SuppressWarnings("unchecked")
    private void updateUiSecuritySystemStatus() {

        String status = null;
        try {
            status = DLAppData.instance().getDeviceDataController().getAlarmManagerDevice().getAttributeValue("system-status");

        } catch (Exception e) {

            return;
        }

        if (status == null)
            return;

        if (gateway != null && gateway.getMonitoringType().equalsIgnoreCase("P")) {
            tvAlarmSubtabStayText1.setText(R.string.armed);
            tvAlarmSubtabStayText2.setText(R.string.nav_stay);
            tvAlarmSubtabAwayText1.setText(R.string.armed);
            tvAlarmSubtabAwayText2.setText(R.string.nav_away);
            tvAlarmSubtabInstantText1.setText(R.string.armed);
            tvAlarmSubtabInstantText2.setText(R.string.nav_instant);
            tvAlarmSubtabDisarmhomeText1.setText(R.string.disarmed);
            tvAlramSubtabDisarmhomeText2.setText(R.string.nav_home);
        } else {
            tvAlarmSubtabStayText1.setText(R.string.self_armed);
            tvAlarmSubtabStayText2.setText(R.string.self_nav_stay);
            tvAlarmSubtabAwayText1.setText(R.string.self_armed);
            tvAlarmSubtabAwayText2.setText(R.string.self_nav_away);
            tvAlarmSubtabInstantText1.setText(R.string.self_armed);
            tvAlarmSubtabInstantText2.setText(R.string.self_nav_instant);
            tvAlarmSubtabDisarmhomeText1.setText(R.string.self_disarmed);
            tvAlramSubtabDisarmhomeText2.setText(R.string.self_nav_home);
        }

        // Each content description is built from the text just set plus the button suffix, so
        // these lines must stay after the label choice above.
        tvAlarmSubtabStayText2.setContentDescription(tvAlarmSubtabStayText2.getText()+" " + getString(R.string.accessibility_Button));
        tvAlarmSubtabAwayText2.setContentDescription(tvAlarmSubtabAwayText2.getText()+" " + getString(R.string.accessibility_Button));
        tvAlarmSubtabInstantText2.setContentDescription(tvAlarmSubtabInstantText2.getText()+" " + getString(R.string.accessibility_Button));
        tvAlramSubtabDisarmhomeText2.setContentDescription(tvAlramSubtabDisarmhomeText2.getText()+" " + getString(R.string.accessibility_Button));

        // Two fresh animations are made on each call. One scales the width from 0 to 1 every
        // second and restarts. The other fades alpha from 1 to 0 over 500 ms and reverses, giving
        // a blink. Both repeat until clearAnimation is called.
        Animation myAnimationToLeft = new ScaleAnimation(0f, 1f, 1f, 1f);
        myAnimationToLeft.setDuration(1000);
        myAnimationToLeft.setRepeatMode(Animation.RESTART);
        myAnimationToLeft.setRepeatCount(Animation.INFINITE);

        Animation myAnimationAlpha = new AlphaAnimation(1.0f, 0.0f);
        myAnimationAlpha.setDuration(500);
        myAnimationAlpha.setRepeatMode(Animation.REVERSE);
        myAnimationAlpha.setRepeatCount(Animation.INFINITE);

        // Arming in progress (exit delay or bypass)
        if (status.contains("Home ExitDelay") || (status.contains("Home Bypass"))) {
            ivAlarmTabIcon.setText(getResources().getString(R.string.unlocked_unicode));
            if (gateway != null && gateway.getMonitoringType().equalsIgnoreCase("P")) {
                tvAlarmStateBold.setText(R.string.arming);
            } else {
                tvAlarmStateBold.setText(R.string.self_arming);
            }
            stayTab.setVisibility(View.GONE);
            awayTab.setVisibility(View.GONE);
            instantTab.setVisibility(View.GONE);
            ivArmCaret.setVisibility(View.GONE);
            // A status exactly equal to "Home Bypass" shows ":" with the blink. Any other match,
            // such as a status containing "Home ExitDelay" or "Home Bypass" with more text, shows
            // "....." with the growing animation.
            tvAlarmStateType.setText("Home Bypass".equals(status) ? ":" : ".....");
            tvAlarmStateType.startAnimation("Home Bypass".equals(status) ? myAnimationAlpha : myAnimationToLeft);
        } else {
            // Disarm command sent but not yet reflected in the status
            if (!status.contains("Home") && ("Home".equals(DLAppData.instance().getOperation()) && DLAppData.instance().getCmdAckListener())) {
                ivAlarmTabIcon.setText(getResources().getString(R.string.locked_unicode));
                if (gateway != null && gateway.getMonitoringType().equalsIgnoreCase("P")) {
                    tvAlarmStateBold.setText(R.string.disarming);
                } else {
                    tvAlarmStateBold.setText(R.string.self_disarming);
                }
                ivArmCaret.setVisibility(View.GONE);
                tvAlarmStateType.setText(".....");
                tvAlarmStateType.startAnimation(myAnimationToLeft);
                disarmTab.setVisibility(View.GONE);
                stayTab.setVisibility(View.GONE);
                awayTab.setVisibility(View.GONE);
                instantTab.setVisibility(View.GONE);
                v2Arm.setVisibility(View.GONE);
                v3Arm.setVisibility(View.GONE);
            } else if (status.contains("Home") && !status.contains(ALARM)) {
                disarmTab.setVisibility(View.GONE);
                stayTab.setVisibility(View.VISIBLE);
                awayTab.setVisibility(View.VISIBLE);
                instantTab.setVisibility(View.VISIBLE);
                tvAlarmStateType.clearAnimation();
                ivArmCaret.setVisibility(View.VISIBLE);

                if (gateway != null && gateway.getMonitoringType().equalsIgnoreCase("P")) {
                    tvAlarmStateBold.setText(getString(R.string.disarmed).toUpperCase() + ": ");
                    tvAlarmStateType.setText(R.string.home_off);
                    tvAlarmStateType.setContentDescription(tvAlarmStateType.getText()+" " + getString(R.string.accessibility_Button));
                } else {
                    tvAlarmStateBold.setText(getString(R.string.self_disarmed).toUpperCase());
                    tvAlarmStateType.setText(R.string.self_home_off);
                    tvAlarmStateType.setContentDescription(tvAlarmStateType.getText()+" " + getString(R.string.accessibility_Button));
                }
                ivAlarmTabIcon.setText(getResources().getString(R.string.unlocked_unicode));
            } else {
                // The remaining statuses are armed or in alarm, so only the disarm row is offered.
                // If the status names none of Alarm, Stay, Away or Instant, the type text and icon
                // keep whatever an earlier call set.
                disarmTab.setVisibility(View.VISIBLE);
                stayTab.setVisibility(View.GONE);
                awayTab.setVisibility(View.GONE);
                instantTab.setVisibility(View.GONE);
                v2Arm.setVisibility(View.GONE);
                v3Arm.setVisibility(View.GONE);
                tvAlarmStateType.clearAnimation();
                ivArmCaret.setVisibility(View.VISIBLE);

                if (gateway != null && gateway.getMonitoringType().equalsIgnoreCase("P")) {
                    // "Alarm" is matched case-sensitively as a substring. It takes precedence over
                    // Stay, Away or Instant in the same status and clears the type text.
                    if (status.contains(ALARM)) {
                        tvAlarmStateBold.setText(getResources().getString(R.string.alarm));
                        tvAlarmStateType.setText("");
                    } else {
                        tvAlarmStateBold.setText(getString(R.string.armed) + ": ");
                        if (status.contains("Stay")) {
                            tvAlarmStateType.setText(R.string.stay);
                            tvAlarmStateType.setContentDescription(tvAlarmStateType.getText()+" " + getString(R.string.accessibility_Button));
                            ivAlarmTabIcon.setText(getResources().getString(R.string.armStay_unicode));
                        } else if (status.contains("Away")) {
                            tvAlarmStateType.setText(R.string.away);
                            tvAlarmStateType.setContentDescription(tvAlarmStateType.getText()+" " + getString(R.string.accessibility_Button));
                            ivAlarmTabIcon.setText(getResources().getString(R.string.armAway_unicode));
                        } else if (status.contains("Instant")) {
                            tvAlarmStateType.setText(R.string.instant);
                            tvAlarmStateType.setContentDescription(tvAlarmStateType.getText()+" " + getString(R.string.accessibility_Button));
                            ivAlarmTabIcon.setText(getResources().getString(R.string.armInstant_unicode));
                        }
                    }
                } else {
                    if (status.contains(ALARM)) {
                        tvAlarmStateBold.setText(getResources().getString(R.string.alarm));
                        tvAlarmStateType.setText("");
                    } else {
                        tvAlarmStateBold.setText(getString(R.string.self_armed));
                        if (status.contains("Stay")) {
                            tvAlarmStateType.setText(R.string.self_stay);
                            tvAlarmStateType.setContentDescription(tvAlarmStateType.getText()+" " + getString(R.string.accessibility_Button));
                            ivAlarmTabIcon.setText(getResources().getString(R.string.armStay_unicode));
                        } else if (status.contains("Away")) {
                            tvAlarmStateType.setText(R.string.self_away);
                            tvAlarmStateType.setContentDescription(tvAlarmStateType.getText()+" " + getString(R.string.accessibility_Button));
                            ivAlarmTabIcon.setText(getResources().getString(R.string.armAway_unicode));
                        } else if (status.contains("Instant")) {
                            tvAlarmStateType.setText(R.string.self_instant);
                            tvAlarmStateType.setContentDescription(tvAlarmStateType.getText()+" " + getString(R.string.accessibility_Button));
                            ivAlarmTabIcon.setText(getResources().getString(R.string.armInstant_unicode));
                        }
                    }
                }
            }
        }

        if(DLAppData.instance().isDLCInTestMode()){
            tvTestMode.setVisibility(View.VISIBLE);
        }else {
            tvTestMode.setVisibility(View.GONE);
        }
    }

    public void setMenuEnable(boolean menuEnabled) {
        // Takes effect on the next options-item tap; see onOptionsItemSelected.
        this.menuEnabled = menuEnabled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the menu is disabled and the container holds a BaseNavigationFragment, the tap is
        // consumed to reset that fragment's bar with the saved back title. With any other
        // fragment, handling falls through as if the menu were enabled.
        if (!menuEnabled) {
            Fragment fragmentTest = getFragmentManager().findFragmentById(R.id.container);
            if (fragmentTest instanceof BaseNavigationFragment) {
                BaseNavigationFragment fragment = (BaseNavigationFragment) fragmentTest;
                fragment.resetBar(backTitle);
                return true;
            }

        }
        // Objects.toString with a null default keeps a title-less item as null rather than the
        // string "null".
        backTitle = java.util.Objects.toString(item.getTitle(), null);

        if (viaNavBar)
            viaNavBar = false;

        // The toggle consumes the home-button tap and opens or closes the drawer. Other items go
        // to the default handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private ActionBar getActionBar() {
        // The platform action bar of the host, which is also the bar setUp configures and
        // onDrawerSlide hides and shows.
        return getActivity().getActionBar();
    }

    @Override
    public void onPostExecute(Object o) {
        // Rebuilds the drawer when an AsyncTaskListener task completes. This is also how rows get
        // bound when onActivityCreated returned early. The other listener callbacks do nothing.
        initUi();
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public void onProgressUpdate(int i) {

    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void updateAlarmState() {

        // Returns while initUi has not yet bound the rows. Posting through a view runs the repaint
        // on the main thread, whatever thread the alarm manager calls from.
        if (alertsTab == null) {
            return;
        }
        alertsTab.post(new Runnable() {
            @Override
            public void run() {
                updateUiSecuritySystemStatus();
            }
        });
    }

    @Override
    public void onPause(){
        super.onPause();
        // The listener is removed on pause and added back on resume, so alarm updates only repaint
        // the drawer while the fragment is resumed.
        alarmManager.removeListener(this);
    }


    @Override
    public void onResume(){
        super.onResume();
        alarmManager.addListener(this);

    }

    /**
     * Bound in initUi to the alert-count view and written by setShowCounters. The local of the
     * same name in onDrawerOpened is a different view, the solution-center badge.
     */
    public TextView tvAlertCount;
}

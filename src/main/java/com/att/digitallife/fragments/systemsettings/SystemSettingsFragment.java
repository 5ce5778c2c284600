/*
 * Builds a tabbed system-settings screen. onCreateView turns the domain config's system-settings
 * feature list into localized tab titles, and the pager adapter maps each title back to a child
 * fragment. onActivityCreated then picks the starting tab from the "location" argument. For a
 * master user with no cached billing address, it also starts a background fetch whose completion
 * refreshes the user-profiles page and hides the progress dialog. Back presses and bar resets are
 * forwarded to the fragment at the current page, and the static doNotShowGlobalPref and argument
 * fields carry state from this fragment into its adapter.
 */
package com.att.digitallife.fragments.systemsettings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.att.app2.core.api.rest.message.UserProfilesController.MessageBillingAddress;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.GetBillingAddressAsyncTask;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.fragments.OtherFragments;
import com.att.digitallife.uicontrols.CustomViewPager;
import com.att.digitallife.uicontrols.TabPage.TabPageIndicator;
import com.att.digitallife.utilities.BiometricUtils;
import com.att.digitallife.utilities.TypefaceSpan;
import com.foresee.sdk.ForeSee;

import java.util.ArrayList;
import java.util.List;

public class SystemSettingsFragment extends BaseNavigationFragment implements DLAppConstants{

    /**
     * Prefix of the tag FragmentPagerAdapter gives each page fragment ("android:switcher:" + pager
     * id + ":" + position), used to look up pages already attached to the manager.
     */
    private static final String ANDROID_SWITCHER = "android:switcher:";
    /**
     * Static, so its value outlives any one instance; written in onCreateView and read by the
     * adapter's getItem to pick the branch without a global-preferences page.
     */
    private static boolean doNotShowGlobalPref = false;
    private final String TAG = this.getClass().getSimpleName();
    private SystemSettingsFragmentAdapter fragmentAdapter;
    private ProgressDialog mProgressDialog;
    private CustomViewPager viewPagerSystemSettings;
    private OnFragmentInteractionListener mListener;
    private GetBillingAddressTask billingAddressTask;
    /**
     * Static copy of the latest non-null arguments, read by the adapter when building the
     * user-profiles page and cleared when an instance is created without arguments.
     */
    private static Bundle argument;

    /**
     * A null bundle leaves the arguments unset, so onActivityCreated selects no tab and clears the
     * static argument.
     */
    public static SystemSettingsFragment newInstance(Bundle bundle) {
        SystemSettingsFragment fragment = new SystemSettingsFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onBackKeyPressed() {
        // After the base handling, the press goes to the current page's fragment; the cast
        // requires every page to be a BaseNavigationFragment.
        super.onBackKeyPressed();
        ((BaseNavigationFragment) ((SystemSettingsFragmentAdapter) viewPagerSystemSettings.getAdapter()).getItem
                (viewPagerSystemSettings.getCurrentItem())).onBackKeyPressed();
    }

    /**
     * A dialog that exists but is hidden is simply shown again, without rebuilding its message.
     * Otherwise the dialog is created if needed, given a non-cancelable styled message and shown.
     * A dialog that is already showing also takes the second path and gets its message set again.
     */
    public void showProgress() {

        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
            return;
        } else if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
        }

        SpannableString spannableMessage = new SpannableString(getResources().getString(R.string.please_wait));
        // The span runs from 0 to the full length, so the whole message uses the font named by the
        // resource string.
        spannableMessage.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, spannableMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mProgressDialog.setMessage(spannableMessage);
        mProgressDialog.setCancelable(false);

        // Posting the show to the UI thread lets this be called from a background callback such as
        // the page listener or the billing task.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.show();
            }
        });
        return;
    }

    /**
     * Only the RUNNING state counts; a PENDING or FINISHED task, or none at all, gives false.
     */
    public boolean isAnyBlockTaskRunning() {
        boolean result = false;
        if (billingAddressTask != null && billingAddressTask.getStatus() == AsyncTask.Status.RUNNING)
            result = true;
        return result;
    }

    public void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // hide keeps the dialog instance so the next showProgress can reuse it; onStop is
            // where it is dismissed.
            mProgressDialog.hide();
        }
    }

    @Override
    public boolean resetBar(String backStackTitle) {
        // Same delegation as onBackKeyPressed: the current page decides whether the bar is reset.
        return ((BaseNavigationFragment) ((SystemSettingsFragmentAdapter) viewPagerSystemSettings.getAdapter()).getItem
                (viewPagerSystemSettings.getCurrentItem())).resetBar(backStackTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.system_settings_fragment, container, false);
        ForeSee.registerFragmentView(view);
        try{
            // Global preferences are hidden only for the "DL" domain when the signed-in user is
            // not master. A missing user authentication in this lookup is treated as not master.
            doNotShowGlobalPref = DLAppData.instance().getDomainConfig() != null && "DL".equalsIgnoreCase(DLAppData.instance().getDomainConfig().getDomain()) &&
                    !DLAppData.instance().getUserAuthentication().isMaster();
        }catch (NullPointerException e){
            doNotShowGlobalPref = true;
        }

        viewPagerSystemSettings = (CustomViewPager) view.findViewById(R.id.viewPagerSystemSettings);

        // GPS state is queried but not used; failures are ignored
        try{
            LocationManager manager = (LocationManager) getActivity().getSystemService( Context.LOCATION_SERVICE );
            manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
        }catch (Exception e){

        }

        TabPageIndicator tabPageIndicator = (TabPageIndicator) view.findViewById(R.id.tabPageIndicatorSystemSettings);
        // The capacity of 4 is only an initial size; the list grows if more features map to tabs.
        List<String> list = new ArrayList<String>(4);

        if (DLAppData.instance().getDomainConfig() != null && DLAppData.instance().getDomainConfig().getFeaturesSystemSettings() != null) {
            ArrayList<String> features = DLAppData.instance().getDomainConfig().getFeaturesSystemSettings();
            // Dropping the feature here, before the loop, means no global-preferences title is
            // produced for users who must not see it.
            if (doNotShowGlobalPref)
            features.remove("GLOBAL_PREFERENCES");

            // count advances for every feature name, including ones that add no tab. For features
            // [OVERVIEW, SETTINGS, PUSH_NOTIFICATIONS] on a device with no fingerprint, no
            // GEOFENCE and no push capability, count is 3 but only one tab exists.
            int count = 0;
            for (String name : features) {
                if ("OVERVIEW".equals(name)) {
                    list.add(getActivity().getResources().getString(R.string.systemsettings_page_subtitle_overview));
                } else if ("SETTINGS".equals(name)) {
                    // The Settings tab is shown when a fingerprint sensor is available or the misc
                    // features include GEOFENCE; otherwise it is left out.
                    if (BiometricUtils.isFingerprintAvailable(getActivity()) || (DLAppData.instance().getDomainConfig() != null && DLAppData.instance().getDomainConfig().getFeaturesMisc().contains("GEOFENCE")) )
                        list.add(getActivity().getResources().getString(R.string.systemsettings_page_subtitle_settings));
                } else if (name.equals("GLOBAL_PREFERENCES")) {
                    list.add(getActivity().getResources().getString(R.string.systemsettings_page_subtitle_globalpreferences));
                } else if (name.equals("USER_PROFILES")) {
                    list.add(getActivity().getResources().getString(R.string.systemsettings_page_subtitle_userprofiles));
                } else if (name.equals("PUSH_NOTIFICATIONS")) {
                    // The push tab also needs the first gateway's PE capability to be above zero.
                    // With no signed-in user or no gateways, the tab is left out.
                    if (DLAppData.instance().getDomainConfig().getFeaturesSystemSettings().contains("PUSH_NOTIFICATIONS") && DLAppData.instance().getUserAuthentication() != null && !DLAppData.instance().getUserAuthentication().getGateways().isEmpty() && DLAppData.instance().getUserAuthentication().getGateways().get(0).getCapabilities().getPE().intValue() > 0)
                        list.add(getActivity().getResources().getString(R.string.systemsettings_page_subtitle_pushNotifications));
                }
                count++;
            }
            viewPagerSystemSettings.setOffscreenPageLimit(count);
        }
        // Title order follows the feature list order, and the adapter chooses each page's fragment
        // by its title text, so this order fixes the page positions.
        String[] titles = new String[list.size()];
        titles = list.toArray(titles);

        viewPagerSystemSettings.postInitViewPager();
        // The child fragment manager makes this fragment own the pages; the adapter also uses it
        // to find previously attached pages by tag.
        fragmentAdapter = new SystemSettingsFragmentAdapter(getContext(), getChildFragmentManager(), titles);
        viewPagerSystemSettings.setAdapter(fragmentAdapter);
        tabPageIndicator.setViewPager(viewPagerSystemSettings);
        tabPageIndicator.setOnPageChangeListener(pageChangeListener);
        return view;
    }

    /**
     * Only page selection does work; scroll events are ignored.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // getItem is called for each check, so a selected page that is not a
            // SystemSettingChild is left alone. Selecting the user-profiles page while the billing
            // fetch is running shows the progress dialog, which the task hides when it completes.
            if (fragmentAdapter != null && fragmentAdapter.getItem(position) != null && fragmentAdapter.getItem(position) instanceof SystemSettingChild) {
                ((SystemSettingChild) fragmentAdapter.getItem(position)).RefreshUI();
                if (fragmentAdapter.getItem(position) instanceof UserProfilesFragment && isAnyBlockTaskRunning()) {
                    showProgress();
                }
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling on stop keeps the task's completion step from touching this fragment's pager
        // once it is no longer visible.
        if (billingAddressTask != null && billingAddressTask.getStatus() == AsyncTask.Status.RUNNING) {
            billingAddressTask.cancel(true);
        }
        // dismiss, unlike the hide used elsewhere, removes the dialog's window; showProgress
        // reuses the same instance afterwards.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Location codes map to tabs by title: 0 overview, 1 global preferences, 2 user profiles,
        // 3 push notifications. Bundle.getInt returns 0 for a missing key, so arguments without
        // "location" select the overview tab. If no page has the wanted title (for example, global
        // preferences hidden), the pager keeps its current page.
        if (getArguments() != null) {
            // Saved statically so the adapter's getUserProfileFragment can read
            // "NavToChildlocation" from it.
            argument = getArguments();
            if (getArguments().getInt("location") >= 0) {
                if (getArguments().getInt("location") == 2) {
                    // fragmentAdapter was built in onCreateView, which runs before this callback,
                    // so it is set here.
                    int count = fragmentAdapter.getCount();
                    for (int i = 0; i < count; i++) {
                        if (fragmentAdapter.getPageTitle(i).toString().equals(getActivity().getResources().getString(R.string.systemsettings_page_subtitle_userprofiles))) {
                            viewPagerSystemSettings.setCurrentItem(i);
                            break;
                        }
                    }
                } else if (getArguments().getInt("location") == 1) {
                    int count = fragmentAdapter.getCount();
                    for (int i = 0; i < count; i++) {
                        if (fragmentAdapter.getPageTitle(i).toString().equals(getActivity().getResources().getString(R.string.systemsettings_page_subtitle_globalpreferences))) {
                            viewPagerSystemSettings.setCurrentItem(i);
                            break;
                        }
                    }
                } else if (getArguments().getInt("location") == 0) {
                    int count = fragmentAdapter.getCount();
                    for (int i = 0; i < count; i++) {
                        if (fragmentAdapter.getPageTitle(i).toString().equals(getActivity().getResources().getString(R.string.systemsettings_page_subtitle_overview))) {
                            viewPagerSystemSettings.setCurrentItem(i);
                            break;
                        }
                    }
                } else if (getArguments().getInt("location") == 3) {
                    int count = fragmentAdapter.getCount();
                    for (int i = 0; i < count; i++) {
                        if (fragmentAdapter.getPageTitle(i).toString().equals(getActivity().getResources().getString(R.string.systemsettings_page_subtitle_pushNotifications))) {
                            viewPagerSystemSettings.setCurrentItem(i);
                            break;
                        }
                    }
                }
            }
        } else {
            // Arguments from an earlier instance are dropped so they do not steer this one's
            // user-profiles page.
            if (argument != null)
                argument = null;
        }

        // The fetch is started only for a master user when no billing address is cached yet.
        if( DLAppData.instance().getUserAuthentication() != null && DLAppData.instance().getUserAuthentication().isMaster() && DLAppData.instance().getBillingAddress() == null  ) {
            // A previous task is cancelled first, so this fragment tracks at most one fetch.
            if(billingAddressTask != null) {
                billingAddressTask.cancel(true);
                billingAddressTask = null;
            }

            // THREAD_POOL_EXECUTOR lets the fetch run alongside other AsyncTasks instead of
            // waiting on the default serial executor.
            billingAddressTask = (GetBillingAddressTask) new GetBillingAddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled; it goes to the first SettingsFragment page, and other
        // codes are ignored.
        if (requestCode == 1) {
            int count = viewPagerSystemSettings.getAdapter().getCount();
            for (int i = 0; i < count; i++) {
                if (((SystemSettingsFragmentAdapter) viewPagerSystemSettings.getAdapter()).getItem(i) instanceof SettingsFragment) {
                    ((SystemSettingsFragmentAdapter) viewPagerSystemSettings.getAdapter()).getItem(i).onActivityResult(requestCode, resultCode, data);
                    break;
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Page count and page types both come from the titles array; each title string selects which
     * fragment a position holds.
     */
    public class SystemSettingsFragmentAdapter extends FragmentPagerAdapter  {
        final String[] titles;
        private Context mContext;
        private final FragmentManager fragmentManager;

        public SystemSettingsFragmentAdapter(Context context, FragmentManager manager, String... titles) {
            super(manager);
            this.titles = titles;
            this.fragmentManager = manager;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            // A null titles array is treated as zero pages.
            return titles != null ? titles.length : 0;
        }

        /**
         * Adds "NavToChildlocation" from the static argument, when present, to the bundle given to
         * the new user-profiles page.
         */
        private Fragment getUserProfileFragment(Bundle bundle) {
            if (argument != null && argument.containsKey("NavToChildlocation")) {
                bundle.putInt("NavToChildlocation", argument.getInt("NavToChildlocation"));
            }
            return UserProfilesFragment.newInstance(bundle);
        }

        @Override
        public Fragment getItem(int position) {

            // The bundle stays empty except when it is passed on to the user-profiles page.
            Bundle bundle = new Bundle();
            String title = titles[position];
            // New fragments are created only while the manager holds none; otherwise reuse the tagged ones
            boolean undefined = (fragmentManager != null ? fragmentManager.getFragments() : null) == null ||
                    (fragmentManager.getFragments() != null ? fragmentManager.getFragments().size() : 0) == 0;

            // The two branches differ only in the global-preferences case; when it is hidden, that
            // title falls through to OtherFragments.
            if (!doNotShowGlobalPref) {
                if (mContext.getString(R.string.systemsettings_page_subtitle_overview).equals(title)) {
                    return undefined ? OverviewFragment.newInstance() : findViewPagerFragmentByPosition(position);
                } else if (mContext.getString(R.string.systemsettings_page_subtitle_settings).equals(title)) {
                    return undefined ? SettingsFragment.newInstance() : findViewPagerFragmentByPosition(position);
                } else if (mContext.getString(R.string.systemsettings_page_subtitle_globalpreferences).equals(title)) {
                    return undefined ? GlobalPreferencesFragment.newInstance() : findViewPagerFragmentByPosition(position);
                } else if (mContext.getString(R.string.systemsettings_page_subtitle_userprofiles).equals(title)) {
                    return undefined ? getUserProfileFragment(bundle) : findViewPagerFragmentByPosition(position);
                } else if (mContext.getString(R.string.systemsettings_page_subtitle_pushNotifications).equals(title)) {
                    return undefined ? PushNotificationFragment.newInstance() : findViewPagerFragmentByPosition(position);
                }else{
                    // Titles that match no known page get an OtherFragments instance, built even
                    // when existing pages could be reused.
                    return OtherFragments.newInstance(bundle);
                }
            } else {
                if (mContext.getString(R.string.systemsettings_page_subtitle_overview).equals(title)) {
                    return undefined ? OverviewFragment.newInstance() : findViewPagerFragmentByPosition(position);
                } else if (mContext.getString(R.string.systemsettings_page_subtitle_settings).equals(title)) {
                    return undefined ? SettingsFragment.newInstance() : findViewPagerFragmentByPosition(position);
                } else if (mContext.getString(R.string.systemsettings_page_subtitle_userprofiles).equals(title)) {
                    return undefined ? getUserProfileFragment(bundle) : findViewPagerFragmentByPosition(position);
                } else if (mContext.getString(R.string.systemsettings_page_subtitle_pushNotifications).equals(title)) {
                    return undefined ? PushNotificationFragment.newInstance() : findViewPagerFragmentByPosition(position);
                }else{
                    return OtherFragments.newInstance(bundle);
                }
            }
        }

        /**
         * Returns null when the manager holds no fragment with the tag for this position.
         */
        public Fragment findViewPagerFragmentByPosition(int viewPagerIndex) {
            return fragmentManager.findFragmentByTag(fragmentTagName(viewPagerIndex));
        }

        private String fragmentTagName(int viewPagerIndex) {
            // With a pager id of 7 and index 2 the tag is "android:switcher:7:2".
            return ANDROID_SWITCHER + viewPagerSystemSettings.getId() + ":" + viewPagerIndex;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No bounds check: position must be below getCount().
            return titles[position];
        }
    }

    /**
     * On completion it refreshes the expanded view of the first user-profiles page, then hides the
     * progress dialog.
     */
    private class GetBillingAddressTask extends GetBillingAddressAsyncTask {
        @Override
        protected void  onPostExecute(final MessageBillingAddress result) {
            super.onPostExecute(result);
            // A cancelled task leaves the page and dialog untouched.
            if( isCancelled() ) {
                return;
            }
            // Any exception during the refresh, such as a missing expanded fragment, is swallowed
            // so hideProgress still runs.
            try {
                int itemCount = viewPagerSystemSettings.getAdapter().getCount();
                for( int i = 0; i < itemCount; i++ ) {
                    if ( ((SystemSettingsFragmentAdapter) viewPagerSystemSettings.getAdapter()).getItem(i) instanceof UserProfilesFragment) {
                        ((UserProfilesFragment)((SystemSettingsFragmentAdapter) viewPagerSystemSettings.getAdapter()).getItem(i)).userProfilesExpandedFragment.refreshUI();
                        break;
                    }
                }
            } catch(Exception ex) {

            }
            hideProgress();
        }
    }

    /**
     * Performs the same refresh-and-hide steps as GetBillingAddressTask.
     */
    private class GetBillingLocationTask extends GetBillingAddressAsyncTask {
        @Override
        protected void onPostExecute(final MessageBillingAddress result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }
            try {
                int itemCount = viewPagerSystemSettings.getAdapter().getCount();
                for (int i = 0; i < itemCount; i++) {
                    if (((SystemSettingsFragmentAdapter) viewPagerSystemSettings.getAdapter()).getItem(i) instanceof UserProfilesFragment) {
                        ((UserProfilesFragment) ((SystemSettingsFragmentAdapter) viewPagerSystemSettings.getAdapter()).getItem(i)).userProfilesExpandedFragment.refreshUI();
                        break;
                    }
                }
            } catch (Exception ex) {

            }
            hideProgress();
        }
    }

    /**
     * Single callback taking a Uri.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Builds the My Account screen: a tab indicator over a view pager whose tabs come from the domain
 * config's feature list. That list is filtered by camera-section availability, master-user status
 * and dual-pane layout, then mapped to localized titles. The inner adapter turns each title back
 * into a page through getViewPagerTabFragment, and later finds pages in the child fragment manager
 * by their "android:switcher:" tag. Selecting a page notifies each created page that implements
 * the tab listener and shows or hides the billing and documents headers. onActivityCreated depends
 * on onCreateView having built the pager, since it picks the starting tab from the "location"
 * argument or a pending deep link.
 */
package com.att.digitallife.fragments.myaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.fragments.OtherFragments;
import com.att.digitallife.interfaces.IViewPagerChangeListener;
import com.att.digitallife.uicontrols.CustomViewPager;
import com.att.digitallife.uicontrols.TabPage.TabPageIndicator;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.util.ArrayList;
import java.util.List;

public class MyAccountFragment extends BaseNavigationFragment {
	private View rootView;
	private TabPageIndicator tabPageIndicatorMyAccount;
	private CustomViewPager viewPagerMyAccounts;
	/**
	 * The adapter hands out these same instances for the billing and documents titles, so the page
	 * listeners can call them directly.
	 */
	public BillingAndPaymentFragment billingAndPaymentFragment = new BillingAndPaymentFragment();
	public DocumentsFragment documentsFragment = new DocumentsFragment();
	/**
	 * Set in onCreateView; it decides both whether the data-management tab stays and which
	 * fragment that tab gets.
	 */
	private boolean isDataManagementSectionAvailable = false;
	private static final String ANDROID_SWITCHER = "android:switcher:";
	private static final String STRING = "string";
	/**
	 * Number of tabs built in onCreateView; the selection listener checks this many tag positions.
	 */
	private int mViewPagerTabCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_my_account, container, false);
		ForeSee.registerFragmentView(rootView);
		tabPageIndicatorMyAccount = (TabPageIndicator) rootView.findViewById(R.id.tabPageIndicatorMyAccount);
		viewPagerMyAccounts = (CustomViewPager) rootView.findViewById(R.id.viewPagerMyAccounts);

		isDataManagementSectionAvailable = Utilities.getInstance().isCameraSectionAvailable();

		List<String> list = new ArrayList<>(5);

		if (DLAppData.instance().getDomainConfig() != null && DLAppData.instance().getDomainConfig().getFeaturesMyAccount() != null) {
			// Removals below act on the list object that getFeaturesMyAccount returns, and each
			// remove deletes only the first matching entry.
			ArrayList<String> tabsList = DLAppData.instance().getDomainConfig().getFeaturesMyAccount();

			if (!isDataManagementSectionAvailable) {
				tabsList.remove("DATA_MANAGEMENT");
			}

			if (!DLAppData.instance().getUserAuthentication().isMaster()) {
				tabsList.remove("PERMITS");
				tabsList.remove("DOCUMENTS");
			}

			// On a single-pane layout documents is dropped even for a master user; removing an
			// entry that is already gone does nothing. Example: config [BILLING, CONTACTS,
			// DOCUMENTS], master user, phone layout gives the tabs billing and contacts.
			if (!getResources().getBoolean(R.bool.is_dual_pane)) {
				tabsList.remove("DOCUMENTS");
			}

			// Feature names other than these five are skipped, so titles keep config order; with
			// no config the list stays empty and the pager gets zero tabs.
			for (String tab : tabsList) {
				if (tab.equals("BILLING")) {
					list.add(getActivity().getResources().getString(R.string.myaccount_page_subtitle_billing_payment));
				} else if (tab.equals("CONTACTS")) {
					list.add(getActivity().getResources().getString(R.string.myaccount_page_subtitle_contacts));
				} else if (tab.equals("DATA_MANAGEMENT")) {
					list.add(getActivity().getResources().getString(R.string.myaccount_page_subtitle_data_management));
				} else if (tab.equals("PERMITS")) {
					list.add(getActivity().getResources().getString(R.string.myaccount_page_subtitle_permits));
				} else if (tab.equals("DOCUMENTS")) {
					list.add(getActivity().getResources().getString(R.string.myaccount_page_subtitle_documents));
				}
			}
		}

		// Setup the view pager and all of the tab pages
		String[] viewPagerTitles = {};
		viewPagerTitles = list.toArray(new String[list.size()]);
		mViewPagerTabCount = viewPagerTitles.length;
		// The limit equals the tab count, so pages stay created once built and remain findable by
		// tag for the listeners below.
		viewPagerMyAccounts.setOffscreenPageLimit(mViewPagerTabCount);
		viewPagerMyAccounts.postInitViewPager();
		viewPagerMyAccounts.setAdapter(new MyAccountFragmentAdapter(getChildFragmentManager() , viewPagerTitles));
		tabPageIndicatorMyAccount.setViewPager(viewPagerMyAccounts);

		tabPageIndicatorMyAccount.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageSelected(int position) {
				// Every created page is told the new position, not only the selected one; a page
				// never added returns null from the tag lookup and fails the instanceof test.
				for (int tabIndex = 0; tabIndex < mViewPagerTabCount; tabIndex++) {
					Fragment viewPagerFragment = ((MyAccountFragmentAdapter) viewPagerMyAccounts.getAdapter()).findViewPagerFragmentByPosition(tabIndex);
					if (viewPagerFragment instanceof IViewPagerChangeListener) {
						((IViewPagerChangeListener) viewPagerFragment).onViewPagerTabSelected(position);
					}
				}
				// The billing header is hidden whenever another tab is selected; the null check
				// covers a billing view that has not been inflated yet.
				Fragment fragmentInPosition = ((MyAccountFragmentAdapter) viewPagerMyAccounts.getAdapter()).findViewPagerFragmentByPosition(position);
				if (fragmentInPosition instanceof BillingAndPaymentFragment) {
					billingAndPaymentFragment.pageReselected();
				} else {
					if (billingAndPaymentFragment.llBillingPaymentHeader != null) {
						billingAndPaymentFragment.llBillingPaymentHeader.setVisibility(View.GONE);
					}
				}

				// Documents gets the same handling without a null check; an exception from a
				// header that does not exist yet is caught and ignored.
				try {
					if (fragmentInPosition instanceof DocumentsFragment) {
						documentsFragment.pageReselected();
					} else {
						documentsFragment.llDocumentsHeader.setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}

				// Once the child manager holds fragments, getItem resolves through the tag lookup,
				// so onPage reaches the page already shown rather than a new instance.
				if (((MyAccountFragmentAdapter) viewPagerMyAccounts.getAdapter()).getItem(position) instanceof MyAccountFragmentBase) {
					((MyAccountFragmentBase) ((MyAccountFragmentAdapter) viewPagerMyAccounts.getAdapter()).getItem(position)).onPage();
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});

		tabPageIndicatorMyAccount.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
			@Override
			public void onTabReselected(int position) {
				// Reselecting the billing tab refreshes that page again; reselecting any other tab
				// does nothing.
				if (((MyAccountFragmentAdapter) viewPagerMyAccounts.getAdapter()).getItem(position) instanceof BillingAndPaymentFragment) {
					((BillingAndPaymentFragment) ((MyAccountFragmentAdapter) viewPagerMyAccounts.getAdapter()).getItem(position)).pageReselected();
				}
			}
		});


		return rootView;
	}

	/**
	 * Declared as an inner class so fragmentTagName can read the pager's view id.
	 */
	public class MyAccountFragmentAdapter extends FragmentPagerAdapter {
		String[] titles;
		private FragmentManager fragmentManager;

		public MyAccountFragmentAdapter(FragmentManager fragmentManager, String... titles) {
			super(fragmentManager);
			this.titles = titles;
			this.fragmentManager = fragmentManager;
		}

		public void setTitles(String... titles){
			this.titles = titles;
		}

		@Override
		public int getCount() {
			return (titles != null) ? titles.length : 0;
		}

		// Initializes fragments for the view pager. Once the fragment manager holds fragments, looks up the one for the position; else creates new.
		@Override
		public Fragment getItem(int position) {

			// The tag lookup returns null for a position whose page was never added under its tag.
			if (fragmentManager != null && fragmentManager.getFragments() != null && (fragmentManager.getFragments() == null || fragmentManager.getFragments().size() != 0)) {
				return findViewPagerFragmentByPosition(position);
			}
			return getViewPagerTabFragment(titles[position]);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		public Fragment findViewPagerFragmentByPosition(int position){
			return fragmentManager.findFragmentByTag(fragmentTagName(position));
		}


		//this creates a tag for the fragment inside the viewpager for the selected id and position.
		private String fragmentTagName(int position){
			// Example: pager id 42 and position 1 give "android:switcher:42:1", the tag
			// FragmentPagerAdapter assigns by default when item ids equal positions.
			return ANDROID_SWITCHER+viewPagerMyAccounts.getId()+":"+ position;
		}
	}

	/**
	 * Titles are matched case-insensitively against the strings onCreateView used. Billing and
	 * documents return the shared fields, the other tabs get new instances, and an unmatched title
	 * gets an OtherFragments page with empty args.
	 */
	public Fragment getViewPagerTabFragment(String title) {
		Fragment fragment;
		Bundle args = new Bundle();
		if (title.equalsIgnoreCase(getActivity().getResources().getString(R.string.myaccount_page_subtitle_billing_payment))) {
			fragment = billingAndPaymentFragment;
		} else if (title.equalsIgnoreCase(getActivity().getResources().getString(R.string.myaccount_page_subtitle_contacts))) {
			fragment = new ContactsFragment();
		} else if (title.equalsIgnoreCase(getActivity().getResources().getString(R.string.myaccount_page_subtitle_data_management))) {
			if (isDataManagementSectionAvailable != true) {
				fragment = OtherFragments.newInstance(args);
			} else {
				fragment = getDataManagementFragment(args);
			}
		} else if (title.equalsIgnoreCase(getActivity().getResources().getString(R.string.myaccount_page_subtitle_permits))) {
			fragment = new PermitsFragment();
		} else if (title.equalsIgnoreCase(getActivity().getResources().getString(R.string.myaccount_page_subtitle_documents))) {
			fragment = documentsFragment;
		} else {
			fragment = OtherFragments.newInstance(args);
		}
		return fragment;
	}

	@Override
	public void onResume() {
		// The cast requires the host activity to be a DigitalLifeMainActivity.
		super.onResume();
		((DigitalLifeMainActivity) getActivity()).restoreActionBar();
	}

	private Fragment getDataManagementFragment(Bundle args) {
		// Passes a NavToChildlocation value given to this fragment on to the data-management page.
		if (getArguments() != null && getArguments().containsKey("NavToChildlocation")) {
			args.putInt("NavToChildlocation",  getArguments().getInt("NavToChildlocation"));
		}
		Fragment fragment;
		args.putString("DATA_MANAGMENT_TITLE", "DATA_MANAGMENT_FRAGMENT");
		fragment = DataManagementFragment.newInstance(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getArguments() != null) {
			int location =  getArguments().getInt("location");
			// getInt returns 0 for a missing key, so arguments without "location" select the first
			// tab, while a negative value leaves the pager unchanged. When arguments exist, the
			// deep link is never checked.
			if(location >= 0 ) {
				viewPagerMyAccounts.setCurrentItem(getArguments().getInt("location"));
			}
		}
		else if ((DLAppData.instance().deepData != null) && (DLAppData.instance().deepData.getHost().contains("myAccount"))) {
			for (int i = 0; i < viewPagerMyAccounts.getAdapter().getCount(); i++) {
				// A tab matches if the deep link path contains its title, ignoring case, or if the
				// string resource named by the last path segment equals the title exactly.
				if ((DLAppData.instance().deepData.getPath().toLowerCase().contains(viewPagerMyAccounts.getAdapter().getPageTitle(i).toString().toLowerCase()))
						|| (((Utilities.getInstance().getResourceByName(getActivity() , DLAppData.instance().deepData.getLastPathSegment(),STRING ))).equals(viewPagerMyAccounts.getAdapter().getPageTitle(i).toString()))) {
					viewPagerMyAccounts.setCurrentItem(i);
					// Keep the deep link for the child page to handle
					if((DLAppData.instance().deepData.getPath().toLowerCase().contains("new")) || (DLAppData.instance().deepData.getPath().contains("PDF"))) {
						// Returning keeps deepData set for the child page to act on, and any later
						// tabs are not checked.
						return;
					}
				}
			}
			// Reached when no matching tab kept the link, so the deep link is cleared even if no
			// tab matched.
			DLAppData.instance().deepData = null;
		}
	}
}

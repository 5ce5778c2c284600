/*
 * Runs a four-step wizard for the program held in selectedProgram: a pager shows one child
 * fragment per step, with a tab indicator above it. CannedFragmentAdapter builds the step
 * fragments and gives each one the program. Each time a page is selected, a reporting task is sent
 * that page's tag, and steps 1 to 3 have init() called on them. The back key is passed on to the
 * step on screen. resetBar asks the user to confirm cancelling, and confirming swaps the
 * activity's container to SelectCannedCategory.
 */
package com.att.digitallife.fragments.programs;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.fragments.OtherFragments;
import com.att.digitallife.interfaces.IDeviceChangeListener;
import com.att.digitallife.uicontrols.CustomViewPager;
import com.att.digitallife.uicontrols.TabPage.TabPageIndicator;
import com.foresee.sdk.ForeSee;

import java.util.HashSet;

public class CreateCannedProgram extends BaseNavigationFragment implements IDeviceChangeListener {

	/**
	 * Read once in onCreateView when the adapter is built, so it must be set before the view is
	 * created; setting it later does not reach the step fragments.
	 */
	private CondensedProgram selectedProgram;

	/**
	 * Page titles; the adapter's page count is this array's length.
	 */
	private String[] titles;

	/**
	 * onCreateView overwrites this with the inflated layout, and onActivityCreated searches
	 * whatever view is stored here.
	 */
	public void setRootView(View rootView) {
        this.rootView = rootView;
    }

	public CondensedProgram getSelectedProgram() {
		return selectedProgram;
	}
	public void setSelectedProgram(CondensedProgram selectedProgram) {
		this.selectedProgram = selectedProgram;
	}
	private CustomViewPager viewPager;

	/**
	 * Event names sent to AppReportingAsyncTask when pages 0 to 3 are selected.
	 */
	private final String PROGRAMCANNEDDEVICE = "programCannedDeviceSelection";
	private final String PROGRAMCANNEDCONTACT = "programCannedContactSelection";
	private final String PROGRAMCANNEDTIME = "programCannedTimeSelection";
	private final String PROGRAMCANNEDREVIEW = "programCannedReviewSelection";

	private CannedFragmentAdapter cannedFragmentAdapter;

    /**
     * indicator is only set in onCreateView, so calling this earlier dereferences a null field.
     */
    public void ignoreTab(HashSet<Integer> tabId){
		indicator.setIgnoreTab(tabId);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private TabPageIndicator indicator;
	private View rootView;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.create_canned_program, container, false);
		ForeSee.registerFragmentView(rootView);
		
		viewPager = (CustomViewPager) rootView.findViewById(R.id.viewPager);
		// With four pages, a limit of 3 keeps every other page within range of whichever page is
		// current.
		viewPager.setOffscreenPageLimit(3);
		viewPager.postInitViewPager();
		
		// Default step titles; their four entries give the pager four pages.
		titles =  new String[] {
				getActivity().getResources().getString(R.string.cannedStep1),
				getActivity().getResources().getString(R.string.cannedStep2),
				getActivity().getResources().getString(R.string.cannedStep3),
				getActivity().getResources().getString(R.string.cannedStep4)};
		// Uses the child fragment manager, so the adapter's tag lookups search this fragment's own
		// children.
		cannedFragmentAdapter = new CannedFragmentAdapter(getChildFragmentManager(), selectedProgram, titles);
		viewPager.setAdapter(cannedFragmentAdapter);

		indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
		// This listener drives the per-page reporting and init() calls.
		indicator.setOnPageChangeListener(pageChangeListener);

		// Tabs 1, 2 and 3 are handed to the indicator as ignored, leaving tab 0 out of the set.
		HashSet<Integer> ignoreTabs = new HashSet<Integer>();
		ignoreTabs.add(Integer.valueOf(1));
		ignoreTabs.add(Integer.valueOf(2));
		ignoreTabs.add(Integer.valueOf(3));
		ignoreTab(ignoreTabs);
		
		return rootView;
	}

	/**
	 * Reuses the delete-warning layout with cancel texts; either button dismisses the dialog, and
	 * only the confirm button goes on to cancelCannedProgram.
	 */
	private void showCancelConfirmationDialog() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View dialog = inflater.inflate(R.layout.dialog_delete_warning, null);
		TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.cancel_program);
		TextView tvInfo = (TextView) dialog.findViewById(R.id.tvInfo);
		tvInfo.setText(getString(R.string.optionWarning));
		final TextView tvCancel = (TextView) dialog.findViewById(R.id.btnCancel);
		tvCancel.setText(R.string.generic_cancel_dialog_cancel);
		final TextView tvDelete = (TextView) dialog.findViewById(R.id.btnDelete);
		tvDelete.setText(R.string.generic_cancel_dialog_confirm);

		// The dialog is created before the listeners so they can capture it as a final local.
		final AlertDialog dialog1 = builder.create();
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.dismiss();
			}
		});
		tvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.dismiss();
				cancelCannedProgram(getString(R.string.createProgram));
			}
		});

		// Zero spacing makes the custom view fill the dialog.
		dialog1.setView(dialog, 0, 0, 0, 0);
		dialog1.show();
	}

	/**
	 * Replaces the activity's container with a new SelectCannedCategory, then retitles the bar;
	 * the cast requires the host to be DigitalLifeMainActivity.
	 */
	public void cancelCannedProgram(String title) {
		FragmentTransaction ft;
		Fragment selectCannedCategory = new SelectCannedCategory();
		ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.container, selectCannedCategory).commit();

		((DigitalLifeMainActivity) getActivity()).changeBar(title,
				true, R.string.close_unicode);
	}

	 /**
	  * After the base handling, asks the adapter for the current position's fragment and forwards
	  * the key to it; that fragment must be a BaseNavigationFragment or the cast fails.
	  */
	 @Override
	 public void onBackKeyPressed() {
	 	super.onBackKeyPressed();
		 ((BaseNavigationFragment)((CannedFragmentAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem())).onBackKeyPressed();
	 }

	 /**
	  * Ignores currentTitle and always shows the confirmation dialog, returning true.
	  */
	 @Override
	        public boolean resetBar( String currentTitle) {
				 showCancelConfirmationDialog();
	        	return true;
	        }

	 /**
	  * Only page selection is handled; scroll callbacks are left empty.
	  */
	 private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		 @Override
		 public void onPageScrolled(int i, float v, int i2) {

		 }

		 @Override
		 public void onPageSelected(int i) {
			 // Page 0 only sends its reporting event; pages 1 to 3 also call init() on their step
			 // fragment, and the instanceof checks skip a null result or a fragment of another
			 // type.
			 if (i == 0) {
				 AppReportingAsyncTask appReportingAsyncTask = new AppReportingAsyncTask();
				appReportingAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PROGRAMCANNEDDEVICE);
			 } else if (i == 1) {
				 AppReportingAsyncTask appReportingAsyncTask = new AppReportingAsyncTask();
				appReportingAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PROGRAMCANNEDCONTACT);

				if(cannedFragmentAdapter != null && cannedFragmentAdapter.getItem(i) != null && cannedFragmentAdapter.getItem(i) instanceof CannedChooseContact)
				{
					((CannedChooseContact)cannedFragmentAdapter.getItem(i)).init();
				}
			 } else if (i == 2) {
				 AppReportingAsyncTask appReportingAsyncTask = new AppReportingAsyncTask();
				appReportingAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PROGRAMCANNEDTIME);

				if(cannedFragmentAdapter != null && cannedFragmentAdapter.getItem(i) != null && cannedFragmentAdapter.getItem(i) instanceof CannedChooseTime)
				{
					((CannedChooseTime)cannedFragmentAdapter.getItem(i)).init();
				}
			 } else if (i == 3) {
				 AppReportingAsyncTask appReportingAsyncTask = new AppReportingAsyncTask();
				appReportingAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PROGRAMCANNEDREVIEW);
				if(cannedFragmentAdapter != null && cannedFragmentAdapter.getItem(i) != null && cannedFragmentAdapter.getItem(i) instanceof CannedChooseReview)
                {
                    ((CannedChooseReview)cannedFragmentAdapter.getItem(i)).init();
                }
			 }
		 }

		 @Override
		 public void onPageScrollStateChanged(int i) {

		 }
	 };

	/**
	 * Runs only when arguments exist: it picks a title set by whether the layout has a
	 * tabletPortrait view, using whatRn without it and whatRun with it, then clears the bundle's
	 * contents.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null) {
			if (rootView.findViewById(R.id.tabletPortrait) == null) {
				titles = new String[]{
						getActivity().getResources().getString(R.string.whatRn),
						getActivity().getResources().getString(R.string.whatTrigger),
						getActivity().getResources().getString(R.string.whatTiming),
						getActivity().getResources().getString(R.string.whatReview)};
			} else {
				titles = new String[]{
						getActivity().getResources().getString(R.string.whatRun),
						getActivity().getResources().getString(R.string.whatTrigger),
						getActivity().getResources().getString(R.string.whatTiming),
						getActivity().getResources().getString(R.string.whatReview)};
			}

			((CannedFragmentAdapter) viewPager.getAdapter()).setTitles(titles);
			// Both the pager and the indicator are notified so the tab strip redraws with the new
			// titles.
			viewPager.getAdapter().notifyDataSetChanged();
			indicator.notifyDataSetChanged();
			getArguments().clear();
		}
	}

	/**
	 * Viewpager adapter class to add fragments
	 */
	public class CannedFragmentAdapter extends FragmentPagerAdapter {
		/**
		 * Prefix of the tag FragmentPagerAdapter gives fragments it adds, so fragmentTagName
		 * rebuilds that tag; for a pager with id N, position 2 becomes "android:switcher:N:2".
		 */
		private static final String ANDROID_SWITCHER = "android:switcher:";
		/**
		 * Shadows the outer titles field; setTitles changes only this copy.
		 */
		String[] titles;
		private FragmentManager fragmentManager;
		private CondensedProgram selectedCanned;

        public CannedFragmentAdapter(final FragmentManager fragmentManager, final CondensedProgram selectedCanned, String... titles) {
			super(fragmentManager);
			this.titles = titles;
			this.fragmentManager = fragmentManager;
			this.selectedCanned = selectedCanned;
		}

        public void setTitles(String... titles) {
            this.titles = titles;
        }

		@Override
		public int getCount() {
			// Null titles give zero pages instead of failing.
			return null != titles ? titles.length : 0;
		}

		private String fragmentTagName(int position) {
			return ANDROID_SWITCHER + CreateCannedProgram.this.viewPager.getId() + ":" + position;
		}

		public Fragment findViewPagerFragmentByPosition(int position) {
			return fragmentManager.findFragmentByTag(fragmentTagName(position));
		}

		/**
		 * Each of positions 0 to 3 applies the same rule. If the manager is null or holds no
		 * fragments, a new step fragment is built and given selectedCanned. Otherwise the fragment
		 * is looked up by its pager tag. Once any child fragment exists, every position goes to
		 * the lookup, which returns whatever the manager holds under that tag.
		 */
		@Override
		public Fragment getItem(int position) {
			Bundle args = new Bundle();
			if(position == 0) {
				if(fragmentManager == null || fragmentManager.getFragments() == null || (fragmentManager.getFragments() != null
						&& fragmentManager.getFragments().size() == 0)) {
					CannedChooseDevice chooseDevice = new CannedChooseDevice();
					chooseDevice.setSelectedProgram(this.selectedCanned);
					return chooseDevice;
				}
				else {
					return findViewPagerFragmentByPosition(position);
				}
			} else if(position == 1) {			//Choose who to be notified
				if(fragmentManager == null || fragmentManager.getFragments() == null || (fragmentManager.getFragments() != null
						&& fragmentManager.getFragments().size() == 0)) {
					CannedChooseContact createCannedGroupFragment = new CannedChooseContact();
					createCannedGroupFragment.setSelectedProgram(this.selectedCanned);
					return createCannedGroupFragment;
				}
				else {
					return findViewPagerFragmentByPosition(position);
				}
			} else if (position == 2) {			//When (date/time)
				if(fragmentManager == null || fragmentManager.getFragments() == null || (fragmentManager.getFragments() != null
						&& fragmentManager.getFragments().size() == 0)) {
					CannedChooseTime cannedChooseTime = new CannedChooseTime();
					cannedChooseTime.setSelectedProgram(this.selectedCanned);
					return cannedChooseTime;
				}
				else {
					return findViewPagerFragmentByPosition(position);
				}
			} else if(position == 3) {
				if(fragmentManager == null || fragmentManager.getFragments() == null || (fragmentManager.getFragments() != null
						&& fragmentManager.getFragments().size() == 0)) {
					CannedChooseReview cannedChooseReview = new CannedChooseReview();
					cannedChooseReview.setSelectedProgram(this.selectedCanned);
					return cannedChooseReview;
				}
				else {
					return findViewPagerFragmentByPosition(position);
				}
			}
			// Positions outside 0 to 3 get an OtherFragments page with an empty Bundle; with four
			// titles the pager never asks for one.
			return OtherFragments.newInstance(args);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Indexes the array directly, so position must be below titles.length.
			return titles[position];
		}
    }

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * The three device-change callbacks have empty bodies; this class takes no action on them.
	 */
	@Override
	public void onDeviceChangeRequestPending(DeviceChangeRequest request) {

	}

	@Override
	public void onDeviceChangeRequestStopped(DeviceChangeRequest request) {

	}

	@Override
	public void onDeviceChanged(DeviceChangeRequest request) {
        
	}
}

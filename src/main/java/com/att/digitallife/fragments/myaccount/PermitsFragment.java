/*
 * Shows and edits one permit record inside a view-pager tab: the permit number, issue and
 * expiration dates, and read-only jurisdiction, type and renewal details; it can also open a
 * related PDF. The record lives in the shared DLAppData cache. GetPermitsAsyncTask fills that
 * cache from the REST manager, updateUI copies its first entry into the views, and
 * SetPermitsAsyncTask posts the edited entry and then refetches. Dates travel as M/d/yy strings,
 * and the two date pickers, their checkboxes and the collapsed text fields are kept in step by
 * listeners and the set...DatePickerValues helpers. View fields are bound only in init, which only
 * updateUI calls, so they stay null until the tab first shows cached or fetched data.
 */
package com.att.digitallife.fragments.myaccount;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.data.permits.Permits;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.permitscontroller.PermitsData;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.interfaces.IViewPagerChangeListener;
import com.att.digitallife.uicontrols.datepicker.TypefaceDatePicker;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * The fragment is its own click listener, so one onClick dispatches every button and expand arrow
 * by view id, and it receives tab selection through IViewPagerChangeListener.
 */
public class PermitsFragment extends BaseNavigationFragment implements DLAppConstants, View.OnClickListener, IViewPagerChangeListener {
    /**
     * Sentinel shown in place of any missing value; the code also compares date text against it,
     * case-insensitively, to tell "no date" from a real date.
     */
    private static final String NONE = "None";
    private LinearLayout error_issue_date_layout, error_expiration_date_layout;
    private TextView etExpirationDate;
    private TextView etIssueDate;
    private TextView tvRenewalFee;
    private TextView tvRenewalTerm;
    private TextView tvPermitType;
    private TextView tvEndingTimePicker, tvStartingTimePicker;
    private TextView tvJurisdiction;
    private TextView tvErrorIssueDate, tvErrorExpirationDate, tvPermitError;
    private EditText etPermitNumber;
    private View rootView;
    private TextView expandableIcon;
    private TextView expandableIcon2;
    private CheckBox startDateCheckbox, endDateCheckbox;
    private TypefaceDatePicker datePickerStart, datePickerEnd;
    private LinearLayout llStartDatePicker, llEndDatePicker;
    /**
     * Kept so onDestroy can cancel an unfinished fetch; the save and PDF tasks are not stored.
     */
    private GetPermitsAsyncTask getPermitsAsyncTask = null;
    /**
     * Used only by the end-date listener to compare the two picker dates. Each set() call keeps
     * the time of day from when the field was created.
     */
    private Calendar startDateCalender = Calendar.getInstance(), endDateCalender = Calendar.getInstance();
    /**
     * One dialog shared by all three tasks. Each onPreExecute creates it only when it is null, and
     * each onPostExecute dismisses it and nulls it. When tasks overlap, whichever finishes first
     * closes it.
     */
    private ProgressDialog progressBar;
    /**
     * Pattern for the long date in the picker headers. init replaces it with the domain config's
     * long format when that config is present.
     */
    private String UI_DATE_FORMAT = "MMMM dd, yyyy";
    private ConfigProperties domainConfigData = null;

    /**
     * Registered on the start picker by datePickerStart.init in setIssueDatePickerValues, so it
     * fires only after that method has run. It rebuilds the header and the collapsed M/d/yy text
     * from the picker.
     */
    private TypefaceDatePicker.OnDateChangedListener onStartDateChangedListener = new TypefaceDatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(TypefaceDatePicker view, int year, int monthOfYear, int dayOfMonth) {

            if (startDateCheckbox.isChecked()) {
                String formattedDate = getFormattedDateString(year, monthOfYear, dayOfMonth, UI_DATE_FORMAT);
                tvStartingTimePicker.setText(String.format(getString(R.string.camera_time_starting_at), formattedDate));
                tvStartingTimePicker.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                // Month is zero-based in the picker, hence +1. substring(2, 4) keeps the last two
                // digits of a four-digit year, so 5 January 2024 becomes "1/5/24".
                etIssueDate.setText(String.valueOf(view.getMonth() + 1) + "/"
                        + String.valueOf(view.getDayOfMonth()) + "/"
                        + String.valueOf(view.getYear()).substring(2, 4));
            } else {
                // With the box unchecked, any picker movement still leaves the displayed date as
                // None.
                tvStartingTimePicker.setText(String.format(getString(R.string.camera_time_starting_at), NONE));
                etIssueDate.setText(NONE);
            }
        }
    };

    /**
     * Registered on the end picker by setExpiryDatePickerValues. It also validates the order of
     * the two dates each time the end date moves.
     */
    private TypefaceDatePicker.OnDateChangedListener onEndDateChangedListener = new TypefaceDatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(TypefaceDatePicker view, int year, int monthOfYear, int dayOfMonth) {


            if (endDateCheckbox.isChecked()) {
                getFormattedDateString(year, monthOfYear, dayOfMonth, UI_DATE_FORMAT);

                tvEndingTimePicker.setText(String.format(getString(R.string.camera_time_ending_at), getFormattedDateString(year, monthOfYear, dayOfMonth, UI_DATE_FORMAT)));
                tvEndingTimePicker.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                endDateCalender.set(year, monthOfYear, dayOfMonth);
                // Reads the start picker's current value as well, so the comparison uses both
                // on-screen dates rather than the saved ones.
                startDateCalender.set(datePickerStart.getYear(), datePickerStart.getMonth(), datePickerStart.getDayOfMonth());

                // A positive difference means the start date falls after the end date. The error
                // is then shown, and the collapsed expiration text keeps its previous value.
                if (startDateCalender.getTimeInMillis() - endDateCalender.getTimeInMillis() > 0) {
                    error_expiration_date_layout.setVisibility(View.VISIBLE);
                    tvErrorExpirationDate.setVisibility(View.VISIBLE);
                    requestFocusForActiveErrorView(tvErrorExpirationDate);
                } else {
                    error_expiration_date_layout.setVisibility(View.GONE);
                    tvErrorExpirationDate.setVisibility(View.GONE);
                    etExpirationDate.setText(String.valueOf(view.getMonth() + 1) + "/"
                            + String.valueOf(view.getDayOfMonth()) + "/"
                            + String.valueOf(view.getYear()).substring(2, 4));
                }

            } else {
                tvEndingTimePicker.setText(String.format(getString(R.string.camera_time_ending_at), NONE));
                etExpirationDate.setText(NONE);
            }
        }
    };

    /**
     * Shared by both checkboxes and told apart by id. Checking a box reloads that picker from the
     * cached permit; unchecking it shows None for that date.
     */
    private CompoundButton.OnCheckedChangeListener startEndChangeListener = new CompoundButton.OnCheckedChangeListener() {


        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (compoundButton.getId() == R.id.startDateCheckbox || compoundButton.getId() == R.id.endDateCheckbox) {
                if (isChecked) {
                    if (compoundButton.getId() == R.id.startDateCheckbox) {
                        // setIssueDatePickerValues calls setChecked(true) on a box that is already
                        // checked, so this does not fire the listener again.
                        setIssueDatePickerValues();
                    } else if (compoundButton.getId() == R.id.endDateCheckbox) {
                        setExpiryDatePickerValues();
                    }
                } else {
                    if (compoundButton.getId() == R.id.startDateCheckbox) {
                        // The box is already unchecked here, so this call changes nothing and
                        // raises no further callback.
                        startDateCheckbox.setChecked(false);
                        tvStartingTimePicker.setText(String.format(getString(R.string.camera_time_starting_at), NONE));
                        etIssueDate.setText(NONE);
                    } else if (compoundButton.getId() == R.id.endDateCheckbox) {
                        endDateCheckbox.setChecked(false);
                        tvEndingTimePicker.setText(String.format(getString(R.string.camera_time_ending_at), NONE));
                        etExpirationDate.setText(NONE);
                    }

                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Only inflates the layout; the views are looked up later in init, once data is shown.
        rootView = inflater.inflate(R.layout.permits_layout, container, false);
        // Registers the root view with the ForeSee SDK.
        ForeSee.registerFragmentView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A pending deep link whose path contains "PDF" opens the document as soon as the fragment
        // starts. Clearing deepData afterwards keeps it from reopening on every later onStart.
        if (DLAppData.instance().deepData != null && DLAppData.instance().deepData.getPath().contains("PDF")) {
            showPDFData();
            DLAppData.instance().deepData = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissing here and nulling the field lets the next task create a fresh dialog against
        // the current activity.
        if (progressBar != null && progressBar.isShowing()) {
            progressBar.dismiss();
            progressBar = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the fetch task is cancelled. cancel(true) also makes its onPostExecute skip,
        // because that method checks isCancelled.
        if (getPermitsAsyncTask != null && getPermitsAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            getPermitsAsyncTask.cancel(true);
            getPermitsAsyncTask = null;
        }
    }

    /**
     * Runs on every updateUI. Click and checkbox listeners are therefore set again each time,
     * replacing the earlier ones on the same views.
     */
    private void init() {
        etPermitNumber = (EditText) rootView.findViewById(R.id.permit_number);
        etPermitNumber.setOnClickListener(this);
        etIssueDate = (TextView) rootView.findViewById(R.id.permit_issue_date);
        etIssueDate.setOnClickListener(this);
        etExpirationDate = (TextView) rootView.findViewById(R.id.permit_expiration_date);
        etExpirationDate.setOnClickListener(this);
        tvJurisdiction = (TextView) rootView.findViewById(R.id.permit_jurisdiction);
        tvPermitType = (TextView) rootView.findViewById(R.id.permit_type);
        tvRenewalFee = (TextView) rootView.findViewById(R.id.permit_renewable_fee);
        tvRenewalTerm = (TextView) rootView.findViewById(R.id.permit_renewable_term);
        ((TextView) rootView.findViewById(R.id.permits_view_doc)).setOnClickListener(this);
        tvErrorIssueDate = (TextView) rootView.findViewById(R.id.error_issue_date);
        tvErrorExpirationDate = (TextView) rootView.findViewById(R.id.error_expiration_date);
        tvEndingTimePicker = (TextView) rootView.findViewById(R.id.tvEndingTimePicker);
        tvStartingTimePicker = (TextView) rootView.findViewById(R.id.tvStartingTimePicker);
        tvPermitError = (TextView) rootView.findViewById(R.id.permit_error);
        ((Button) rootView.findViewById(R.id.permits_cancel)).setOnClickListener(this);
        ((Button) rootView.findViewById(R.id.permits_save)).setOnClickListener(this);
        expandableIcon = (TextView) rootView.findViewById(R.id.expandableIcon);
        expandableIcon.setOnClickListener(this);
        expandableIcon2 = (TextView) rootView.findViewById(R.id.expandableIcon2);
        expandableIcon2.setOnClickListener(this);
        startDateCheckbox = (CheckBox) rootView.findViewById(R.id.startDateCheckbox);
        startDateCheckbox.setOnCheckedChangeListener(startEndChangeListener);
        endDateCheckbox = (CheckBox) rootView.findViewById(R.id.endDateCheckbox);
        endDateCheckbox.setOnCheckedChangeListener(startEndChangeListener);
        datePickerStart = (TypefaceDatePicker) rootView.findViewById(R.id.datePickerStart);
        datePickerEnd = (TypefaceDatePicker) rootView.findViewById(R.id.datePickerEnd);
        llStartDatePicker = (LinearLayout) rootView.findViewById(R.id.datePickerStartLayout);
        llEndDatePicker = (LinearLayout) rootView.findViewById(R.id.datePickerEndLayout);
        error_issue_date_layout = (LinearLayout) rootView.findViewById(R.id.error_issue_date_layout);
        error_expiration_date_layout = (LinearLayout) rootView.findViewById(R.id.error_expiration_date_layout);

        if (domainConfigData != null) {
            // The override happens here, so headers formatted before the first init use the
            // default "MMMM dd, yyyy".
            UI_DATE_FORMAT = domainConfigData.getLongDateFormat();
        }
    }

    @Override
    public void onClick(View v) {

        // Cancel discards edits by collapsing the pickers and reloading from the server. It does
        // not restore values locally.
        if (v.getId() == R.id.permits_cancel) {
            removeEdit();
        } else if (v.getId() == R.id.permits_save) {
            saveData();
        } else if (v.getId() == R.id.permits_view_doc) {
            //show PDF API
            if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Without storage permission this tap only asks for it, with request code 0,
                // through the main activity. The PDF opens here only when the permission was
                // already granted.
                ActivityCompat.requestPermissions(DigitalLifeMainActivity.mainActivity,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        0);
            } else {
                showPDFData();
            }
        } else if (v.getId() == R.id.expandableIcon) {
            // Collapsing shows the M/d/yy text again in a disabled state. Expanding hides it,
            // shows the picker and reloads the picker from the cached permit, so picker moves made
            // before collapsing are replaced.
            if (llStartDatePicker.getVisibility() == View.VISIBLE) {
                etIssueDate.setEnabled(false);
                etIssueDate.setVisibility(View.VISIBLE);
                llStartDatePicker.setVisibility(View.GONE);
                expandableIcon.setText(R.string.caretDown_unicode);
                expandableIcon.setTextColor(getResources().getColor(R.color.colorTextDark));
            } else {
                etIssueDate.setEnabled(true);
                etIssueDate.setVisibility(View.GONE);
                llStartDatePicker.setVisibility(View.VISIBLE);
                // When the start box was unchecked, this method's setChecked(true) fires
                // startEndChangeListener, which runs it once more. The nested call finds the box
                // already checked, so it goes no deeper.
                setIssueDatePickerValues();
                expandableIcon.setText(R.string.caretUp_unicode);
                expandableIcon.setTextColor(getResources().getColor(R.color.colorExpandedViewArrowUp));
            }
        } else if (v.getId() == R.id.expandableIcon2) {
            if (llEndDatePicker.getVisibility() == View.VISIBLE) {
                etExpirationDate.setEnabled(false);
                etExpirationDate.setVisibility(View.VISIBLE);
                llEndDatePicker.setVisibility(View.GONE);
                expandableIcon2.setText(R.string.caretDown_unicode);
                expandableIcon2.setTextColor(getResources().getColor(R.color.colorTextDark));
            } else {
                etExpirationDate.setEnabled(true);
                etExpirationDate.setVisibility(View.GONE);
                llEndDatePicker.setVisibility(View.VISIBLE);
                setExpiryDatePickerValues();
                expandableIcon2.setText(R.string.caretUp_unicode);
                expandableIcon2.setTextColor(getResources().getColor(R.color.colorExpandedViewArrowUp));
            }
            // Toggling the expiration section in either direction clears a stale date-order error.
            if (error_expiration_date_layout.getVisibility() == View.VISIBLE) {
                error_expiration_date_layout.setVisibility(View.GONE);
                tvErrorExpirationDate.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Leaves edit mode by collapsing both pickers and hiding the number and date-order errors. It
     * then refetches, so the fields show server values again.
     */
    private void removeEdit() {
        makeViewsEditable(false);
        if (tvPermitError.getVisibility() == View.VISIBLE) {
            tvPermitError.setVisibility(View.GONE);
        }
        if (error_expiration_date_layout.getVisibility() == View.VISIBLE) {
            error_expiration_date_layout.setVisibility(View.GONE);
            tvErrorExpirationDate.setVisibility(View.GONE);
        }
        getPermitsData();
    }

    /**
     * With editable set to false, the disabled text fields show and the pickers hide; true does
     * the reverse. The arrow colours are left unchanged here, and both arrows are reset to point
     * down.
     */
    private void makeViewsEditable(boolean editable) {
        etExpirationDate.setEnabled(editable);
        etIssueDate.setEnabled(editable);
        etExpirationDate.setVisibility(editable ? View.GONE : View.VISIBLE);
        etIssueDate.setVisibility(editable ? View.GONE : View.VISIBLE);
        llEndDatePicker.setVisibility(editable ? View.VISIBLE : View.GONE);
        llStartDatePicker.setVisibility(editable ? View.VISIBLE : View.GONE);
        expandableIcon.setText(R.string.caretDown_unicode);
        expandableIcon2.setText(R.string.caretDown_unicode);
    }

    /**
     * Validation happens in order: number empty or longer than 16 after trimming, then special
     * characters, then date order. Only the first failure is reported, and the save task starts
     * only when all three pass.
     */
    private void saveData() {
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // Unless both boxes are checked, the two calendars keep their creation times. startDate is
        // created first, so diff is zero or negative and the date check passes.
        if (startDateCheckbox.isChecked() && endDateCheckbox.isChecked()) {
            startDate.set(datePickerStart.getYear(), datePickerStart.getMonth(), datePickerStart.getDayOfMonth());
            endDate.set(datePickerEnd.getYear(), datePickerEnd.getMonth(), datePickerEnd.getDayOfMonth());
        }

        long diff = startDate.getTimeInMillis() - endDate.getTimeInMillis();
        if (tvPermitError.getVisibility() == View.VISIBLE) {
            tvPermitError.setVisibility(View.GONE);
        }
        if (error_issue_date_layout.getVisibility() == View.VISIBLE) {
            error_issue_date_layout.setVisibility(View.GONE);
            tvErrorIssueDate.setVisibility(View.GONE);
        }
        if (error_expiration_date_layout.getVisibility() == View.VISIBLE) {
            error_expiration_date_layout.setVisibility(View.GONE);
            tvErrorExpirationDate.setVisibility(View.GONE);
        }

        // Examples: "  " trims to length 0 and "12345678901234567" has 17 characters; both show
        // the number error.
        if (etPermitNumber.getText().toString().trim().length() == 0 || etPermitNumber.getText().toString().trim().length() > 16) {
            tvPermitError.setText(R.string.permit_number_error);
            tvPermitError.setVisibility(View.VISIBLE);
            requestFocusForActiveErrorView(tvPermitError);
        } else {
            // The untrimmed text is checked here, so any spaces around the number reach this test.
            if (Utilities.getInstance().doesStringContainsSpecialCharacter(etPermitNumber.getText().toString())) {
                tvPermitError.setText(R.string.permit_number_contain_special_character);
                tvPermitError.setVisibility(View.VISIBLE);
                requestFocusForActiveErrorView(tvPermitError);
            } else {
                if (diff > 0) {

                    error_expiration_date_layout.setVisibility(View.VISIBLE);
                    tvErrorExpirationDate.setVisibility(View.VISIBLE);
                    requestFocusForActiveErrorView(tvErrorExpirationDate);
                } else {
                    setPermitsData();
                }
            }
        }
    }

    /**
     * Handles only the first visible view passed in; the outer break stops the loop after it. Only
     * the permit-number and expiration-date errors have behaviour, and any other id is ignored.
     */
    private void requestFocusForActiveErrorView(View... views) {
        for (View view : views) {
            if (view.getVisibility() == View.VISIBLE) {
                switch (view.getId()) {

                    case R.id.permit_error:
                        // Besides announcing the error, it moves input and accessibility focus to
                        // the number field and toggles the soft keyboard, passing 5000 to the
                        // helper.
                        tvPermitError.announceForAccessibility(getString(R.string.permit_number_error));
                        etPermitNumber.requestFocus();
                        etPermitNumber.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                        Utilities.toggleSoftKeyboard(getActivity(), etPermitNumber, 5000);
                        break;
                    case R.id.error_expiration_date:
                        tvErrorExpirationDate.announceForAccessibility(getString(R.string.camera_daterange_error_message));
                        break;
                }
                break;
            }
        }
    }


    /**
     * Called from both the view-document tap and the deep link in onStart. A new task is used each
     * time because an AsyncTask instance can run only once.
     */
    private void showPDFData() {
        GetPermitsPDFAsyncTask permitsPDFAsyncTask = new GetPermitsPDFAsyncTask();
        permitsPDFAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onViewPagerTabSelected(int selectedPosition) {
        // Reacts only when the pager reports position 3. A cached record is shown without a
        // network call, and a fresh fetch happens only when the cache is empty.
        if (selectedPosition == 3) {
            if (DLAppData.instance().getPermitsData() == null) {
                getPermitsData();
            } else {
                updateUI();
            }
        }
    }

    /**
     * Replaces the stored reference on each call. Only the most recent fetch can then be cancelled
     * in onDestroy.
     */
    private void getPermitsData() {
        getPermitsAsyncTask = new GetPermitsAsyncTask();
        getPermitsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setPermitsData() {
        SetPermitsAsyncTask setPermitsAsyncTask = new SetPermitsAsyncTask();
        setPermitsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fills every field from the first cached permit, writing None for missing values or an empty
     * list. A cache that is null leaves the views untouched after binding.
     */
    private void updateUI() {
        init();
        if (DLAppData.instance().getPermitsData() != null) {
            etPermitNumber.setText(DLAppData.instance().getPermitsData().size() > 0 && DLAppData.instance().getPermitsData().get(0).getPermitNumber() != null ? DLAppData.instance().getPermitsData().get(0).getPermitNumber() : NONE);
            etExpirationDate.setText(DLAppData.instance().getPermitsData().size() > 0 && DLAppData.instance().getPermitsData().get(0)
                    .getExpDate() != null ? DLAppData.instance().getPermitsData().get(0).getExpDate() : NONE);
            etIssueDate.setText(DLAppData.instance().getPermitsData().size() > 0 && DLAppData.instance().getPermitsData().get(0)
                    .getStartDate() != null ? DLAppData.instance().getPermitsData().get(0).getStartDate() : NONE);
            tvJurisdiction.setText(DLAppData.instance().getPermitsData().size() > 0 && DLAppData.instance().getPermitsData().get(0).getAgencyName() != null ? DLAppData.instance().getPermitsData()
                    .get(0).getAgencyName() : NONE);
            tvPermitType.setText(DLAppData.instance().getPermitsData().size() > 0 && DLAppData.instance().getPermitsData().get(0).getPermitType() != null ? DLAppData.instance().getPermitsData()
                    .get(0).getPermitType() : NONE);
            // The renewal fee is shown with a leading "$" added to the stored string.
            tvRenewalFee.setText(DLAppData.instance().getPermitsData().size() > 0 && DLAppData.instance().getPermitsData().get(0).getRenewalFee() != null ? "$" + DLAppData.instance()
                    .getPermitsData().get(0).getRenewalFee() : NONE);
            tvRenewalTerm.setText(DLAppData.instance().getPermitsData().size() > 0 && DLAppData.instance().getPermitsData().get(0).getRenewalTerm() != null ? DLAppData.instance().getPermitsData()
                    .get(0).getRenewalTerm() : NONE);

            // Checking the boxes runs startEndChangeListener, which loads each picker from the
            // same cached dates. A box is never unchecked here, so a previously checked box stays
            // checked even if the date is now missing.
            if (DLAppData.instance().getPermitsData().size() > 0 && DLAppData.instance().getPermitsData().get(0).getStartDate() != null) {
                startDateCheckbox.setChecked(true);
            }

            if (DLAppData.instance().getPermitsData().size() > 0 && DLAppData.instance().getPermitsData().get(0).getExpDate() != null) {
                endDateCheckbox.setChecked(true);
            }


        }
    }


    /**
     * Loads the start picker from the cached start date, which must be M/d/yy with a two-digit
     * year. Without a usable date it falls back to today. In both cases it attaches the start
     * listener and checks the box.
     */
    private void setIssueDatePickerValues() {
        String strStartDate;
        if (DLAppData.instance().getPermitsData() != null && DLAppData.instance().getPermitsData().size() > 0) {
            strStartDate = DLAppData.instance().getPermitsData().get(0).getStartDate();
        } else {
            strStartDate = NONE;
        }
        Calendar startTime = Calendar.getInstance();

        if (strStartDate != null && !strStartDate.isEmpty() && !strStartDate.equalsIgnoreCase(NONE)) {
            etIssueDate.setText(strStartDate);
            // Worked example for "3/7/24": the text after the last slash, "24", becomes year 2024;
            // the text before the first slash, "3", becomes month index 2; the middle part gives
            // day 7. A four-digit year would become "202024".
            datePickerStart.init(Integer.parseInt("20" + strStartDate.substring(strStartDate.lastIndexOf("/") + 1, strStartDate.length())), Integer.parseInt(strStartDate.substring(0, strStartDate.indexOf("/")))
                    - 1, Integer.parseInt(strStartDate.substring(strStartDate.indexOf("/") + 1, strStartDate.lastIndexOf("/"))), onStartDateChangedListener);

            String formattedDate = getFormattedDateString(Integer.parseInt("20" + strStartDate.substring(strStartDate.lastIndexOf("/") + 1, strStartDate.length())),
                    Integer.parseInt(strStartDate.substring(0, strStartDate.indexOf("/"))) - 1, Integer.parseInt(strStartDate.substring(strStartDate.indexOf("/") + 1, strStartDate.lastIndexOf("/"))), UI_DATE_FORMAT);
            tvStartingTimePicker.setText(String.format(getString(R.string.camera_time_starting_at), formattedDate));
            startDateCheckbox.setChecked(true);
        } else {
            etIssueDate.setText(NONE);
            // The picker opens on today's date while the header and text still say None. They
            // change only when the user moves the picker, through onStartDateChangedListener.
            datePickerStart.init(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DATE), onStartDateChangedListener);
            tvStartingTimePicker.setText(String.format(getString(R.string.camera_time_starting_at), NONE));
            startDateCheckbox.setChecked(true);
        }

    }

    /**
     * Mirrors setIssueDatePickerValues for the expiration date and end picker, with the same
     * M/d/yy parsing and today fallback. Unlike the end-date listener, it does not check the date
     * order.
     */
    private void setExpiryDatePickerValues() {
        String strEndDate;
        if (DLAppData.instance().getPermitsData() != null && DLAppData.instance().getPermitsData().size() > 0) {
            strEndDate = DLAppData.instance().getPermitsData().get(0).getExpDate();
        } else {
            strEndDate = NONE;
        }
        Calendar endTime = Calendar.getInstance();

        if (strEndDate != null && !strEndDate.isEmpty() && !strEndDate.equalsIgnoreCase(NONE)) {
            etExpirationDate.setText(strEndDate);
            datePickerEnd.init(Integer.parseInt("20" + strEndDate.substring(strEndDate.lastIndexOf("/") +
                    1, strEndDate.length())), Integer.parseInt(strEndDate.substring(0, strEndDate.indexOf("/"))) - 1,
                    Integer.parseInt(strEndDate.substring(strEndDate.indexOf("/") + 1, strEndDate.lastIndexOf("/"))), onEndDateChangedListener);

            String formattedDate = getFormattedDateString(Integer.parseInt("20" + strEndDate.substring(strEndDate.lastIndexOf("/") + 1, strEndDate.length())),
                    Integer.parseInt(strEndDate.substring(0, strEndDate.indexOf("/"))) - 1, Integer.parseInt(strEndDate.substring(strEndDate.indexOf("/") + 1, strEndDate.lastIndexOf("/"))), UI_DATE_FORMAT);
            tvEndingTimePicker.setText(String.format(getString(R.string.camera_time_ending_at), formattedDate));
            endDateCheckbox.setChecked(true);
        } else {
            etExpirationDate.setText(NONE);
            datePickerEnd.init(endTime.get(Calendar.YEAR), endTime.get(Calendar.MONTH), endTime.get(Calendar.DATE), onEndDateChangedListener);
            tvEndingTimePicker.setText(String.format(getString(R.string.camera_time_ending_at), NONE));
            endDateCheckbox.setChecked(true);
        }
    }

    /**
     * The month is zero-based as in Calendar. Locale.US fixes the month names, so (2024, 2, 7,
     * "MMMM dd, yyyy") gives "March 07, 2024". A new SimpleDateFormat is built on each call, so no
     * formatter is shared.
     */
    public String getFormattedDateString(int year, int month, int dayofmonth, String datePattern) {
        Locale locale = Locale.US;
        SimpleDateFormat sdf = new SimpleDateFormat(datePattern, locale);
        GregorianCalendar gcWeather = new GregorianCalendar(year, month, dayofmonth);
        Date dt = new Date(gcWeather.getTimeInMillis());
        return sdf.format(dt);
    }

    /**
     * Downloads a PDF through the REST manager and hands it to an external viewer. The String
     * parameters are not used.
     */
    private class GetPermitsPDFAsyncTask extends AsyncTask<String, Void, File> {

        @Override
        protected File doInBackground(String... params) {
            if (isCancelled()) {
                return null;
            }
            File instructionsPDF = null;
            try {
                // Any exception is printed and turned into a null result, which onPostExecute
                // reports with the generic system-down toast.
                instructionsPDF = DLAppData.instance().getRestManager().GetInstructionPDF();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return instructionsPDF;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Reuses a dialog already showing from another task instead of stacking a second one.
            if (progressBar == null) {
                progressBar = new ProgressDialog(getActivity());
                SpannableString ss = new SpannableString(getResources().getString(R.string.please_wait));
                ss.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                progressBar.setMessage(ss);
                progressBar.show();
            }
        }

        @Override
        protected void onPostExecute(File instructionsPDF) {
            // The dialog is dismissed before the isAdded check, so it closes even when the
            // fragment has been detached.
            if (progressBar != null && progressBar.isShowing()) {
                progressBar.dismiss();
                progressBar = null;
            }
            // once the user has left the screen there is no context left to open the document with
            if (!isAdded()) {
                return;
            }
            if (instructionsPDF != null) {

                // A FileProvider content URI, together with the read-grant flag below, lets the
                // external viewer open the downloaded file without direct file access.
                Uri path = FileProvider.getUriForFile(getContext(), "com.att.digitallife.android.phone22.provider", instructionsPDF);

                try {
                    Intent objIntent = new Intent(Intent.ACTION_VIEW);
                    objIntent.setDataAndType(path, "application/pdf");
                    objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(objIntent);
                } catch (ActivityNotFoundException e) {
                    SpannableString ss = new SpannableString(getResources().getString(R.string.require_pdf_reader));
                    ss.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Toast.makeText(getActivity(), ss, Toast.LENGTH_LONG).show();
                }
            } else {
                SpannableString ss = new SpannableString(getResources().getString(R.string.generic_system_down_issue));
                ss.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(getActivity(), ss, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches the permit list for the current gateway. On success it replaces the cached list and
     * redraws the form.
     */
    private class GetPermitsAsyncTask extends AsyncTask<Void, Void, PermitsData> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar == null) {
                SpannableString ss = new SpannableString(getResources().getString(R.string.please_wait));
                ss.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                progressBar = new ProgressDialog(getActivity());
                progressBar.setMessage(ss);
                progressBar.show();
            }
        }

        @Override
        protected PermitsData doInBackground(Void... voids) {
            if (isCancelled()) {
                return null;
            }
            PermitsData permitsData = null;
            try {
                // A RestServicesException is printed and yields null, which onPostExecute only
                // logs; the user gets no message for a failed load.
                permitsData = DLAppData.instance().getRestManager().getPermitsData(DLAppData.instance().getGatewayId());
            } catch (RestServicesException e) {
                e.printStackTrace();
            }
            return permitsData;
        }

        @Override
        protected void onPostExecute(PermitsData data) {
            if (progressBar != null && progressBar.isShowing()) {
                progressBar.dismiss();
                progressBar = null;
            }
            // The dialog is closed first so that a cancelled fetch does not leave it on screen.
            if (isCancelled()) {
                return;
            }
            // Status "0" is the only success value; any other status, or no response, leaves the
            // cache and views unchanged.
            if (data != null && "0".equals(data.status)) {
                DLAppData.instance().setPermitsData(data.getContent());
                updateUI();
            } else {
                if (data != null) {

                    LLog.d("Failed fetching Permits data   - Status Code  : " + data.status);
                } else {

                    LLog.d("Permits is null ");
                }
            }
        }
    }

    /**
     * Builds the permit to post from the form on the UI thread in onPreExecute, posts it in the
     * background, and reloads on success.
     */
    private class SetPermitsAsyncTask extends AsyncTask<Void, Void, BaseMessageString> {
        ArrayList<Permits> permits = new ArrayList<>();
        /**
         * Assigned in onPreExecute, before doInBackground reads it, so the widgets are read only
         * on the main thread.
         */
        Permits permit = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (DLAppData.instance().getPermitsData() != null && DLAppData.instance().getPermitsData().size() > 0) {
                // Edits the first cached permit in place when one exists, so fields this form does
                // not edit keep their fetched values in the request.
                permit = DLAppData.instance().getPermitsData().get(0);
            } else {
                permit = new Permits();
            }
            if (progressBar == null) {
                SpannableString ss = new SpannableString(getResources().getString(R.string.please_wait));
                ss.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                progressBar = new ProgressDialog(getActivity());
                progressBar.setMessage(ss);
                progressBar.show();
            }

            permit.setPermitNumber(etPermitNumber.getText().toString());
            if (startDateCheckbox.isChecked() && !etIssueDate.getText().toString().equalsIgnoreCase(NONE)) {
                // The start date is rebuilt from the picker only when the shown text differs from
                // the stored value. For example, picker 7 March 2024 against stored "3/1/24" gives
                // "3/7/24"; an unchanged date keeps the stored string as is.
                if (!etIssueDate.getText().toString().equalsIgnoreCase(permit.getStartDate())) {
                    permit.setStartDate(String.valueOf(datePickerStart.getMonth() + 1) + "/"
                        + String.valueOf(datePickerStart.getDayOfMonth()) + "/"
                        + String.valueOf(datePickerStart.getYear()).substring(2, 4));
                }
            } else {
                // An unchecked box or None text sends an empty string, which clears the date
                // rather than leaving it out.
                permit.setStartDate("");
            }
            if (endDateCheckbox.isChecked() && !etExpirationDate.getText().toString().equalsIgnoreCase(NONE)) {
                if (!etExpirationDate.getText().toString().equalsIgnoreCase(permit.getExpDate())) {
                    permit.setExpDate(String.valueOf(datePickerEnd.getMonth() + 1) + "/"
                        + String.valueOf(datePickerEnd.getDayOfMonth()) + "/"
                        + String.valueOf(datePickerEnd.getYear()).substring(2, 4));
                }
            } else {
                permit.setExpDate("");
            }

            permits.add(permit);
        }

        @Override
        protected BaseMessageString doInBackground(Void... voids) {
            if (isCancelled()) {
                return null;
            }
            BaseMessageString baseMessageString = null;
            try {
                // Only the single permit object is posted; the permits list is used only in the
                // success check.
                baseMessageString = DLAppData.instance().getRestManager().postPermitsData(DLAppData.instance().getGatewayId(), permit);
            } catch (RestServicesException e) {
                e.printStackTrace();
            }
            return baseMessageString;
        }

        @Override
        protected void onPostExecute(BaseMessageString baseMessageString) {
            if (progressBar != null && progressBar.isShowing()) {
                progressBar.dismiss();
                progressBar = null;
            }
            if (isCancelled()) {
                return;
            }

            if (baseMessageString != null && "0".equals(baseMessageString.status) && permits.size() > 0) {
                // On success both a fetch and removeEdit run; removeEdit starts another fetch, so
                // the record is requested twice.
                if (isAdded()) { // once the user has left, there is no form left to reload
                    getPermitsData();
                    removeEdit();
                }

            } else {
                if (baseMessageString != null) {
                    LLog.d("Failed fetching Permits data   - Status Code  : " + baseMessageString.status);
                } else {
                    LLog.d("Permits is null ");
                }
                // Uses the application context, so this toast works even when the fragment is no
                // longer attached.
                Toast.makeText(DigitalLifeApplication.getAppContext(), R.string.permit_save_error, Toast.LENGTH_SHORT).show();
            }

        }
    }

}

/*
 * Collects free-text feedback in a dialog and posts it to the backend for the user's first
 * gateway, tagged with a category string. onCreate sizes the window from the hosting Activity's
 * screen metrics and wires two pairs of cancel/submit buttons; useBarStyle picks which pair is
 * visible. It also keeps a live count of characters left out of 2000. Submitting non-empty text
 * starts a background send, dismisses the dialog at once, and later shows a toast with the
 * outcome. showTitleText, changeDescription and useBarStyle use views found in onCreate, so they
 * must run after the dialog is created.
 */
package com.att.digitallife.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.utilities.DefaultCustomTypefaceTextView;
import com.att.digitallife.utilities.Utilities;

public class FeedbackForm extends Dialog implements View.OnClickListener {

	/**
	 * Kept for the Activity cast in displayIntialize and for the result toasts, which can appear
	 * after the dialog is dismissed.
	 */
	private Context context;
	private Boolean dual;
	/**
	 * Character budget shown in lblCount. This class only counts down from it; nothing here cuts
	 * the text.
	 */
	final int MAX_COUNT = 2000;
	private static final int fontSize = 18;
	/**
	 * Report name passed to AppReportingAsyncTask when btnCancel1 is pressed.
	 */
	private final String NOTHANKSFEEDBACK = "noThanksFeedback";
	private LinearLayout saveCancel;
	private LinearLayout bottomButtons;
	private LinearLayout titleSequence;
	private DefaultCustomTypefaceTextView textView;
	private Button btnCancel, btnSubmit, btnCancel1, btnSubmit1;
	private EditText feedbackEditText;
	private DefaultCustomTypefaceTextView lblCount;
	private int deviceHeight, deviceWidth;
	/**
	 * Category sent with each submission. changeTag replaces it, and the background task reads it
	 * when the task runs.
	 */
	private String tag="DEVICES";

    /**
     * context must be an Activity, because displayIntialize casts it to read the screen size.
     */
    public FeedbackForm(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback_form);
		// is_dual_pane is read from resources, so its value follows the device configuration.
		dual = context.getResources().getBoolean(R.bool.is_dual_pane);
		displayIntialize();
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		// Dual-pane layouts fill the screen. Others take 80% of the width and 60% of the height,
		// e.g. 1080x1920 pixels gives 864x1152.
		if (dual) {
			lp.width = (int) (deviceWidth * 1.0);
			lp.height = (int) (deviceHeight * 1.0);
		} else {
			lp.width = (int) (deviceWidth * 0.8);
			lp.height = (int) (deviceHeight * 0.6);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Passing the same value as flag and mask turns on FLAG_WATCH_OUTSIDE_TOUCH and leaves the
		// other window flags as they are.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		
		feedbackEditText = (EditText) findViewById(R.id.feedbackEditText);
		Typeface tf = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK));
		feedbackEditText.setTypeface(tf);
		feedbackEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnCancel1 = (Button) findViewById(R.id.btnCancel1);
		btnSubmit1 = (Button) findViewById(R.id.btnSubmit1);
		saveCancel = (LinearLayout) findViewById(R.id.saveCancel);
		bottomButtons = (LinearLayout) findViewById(R.id.bottomButtons);
		lblCount = (DefaultCustomTypefaceTextView) findViewById(R.id.lblCount);
		btnCancel.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		btnCancel1.setOnClickListener(this);
		btnSubmit1.setOnClickListener(this);
		titleSequence = (LinearLayout) findViewById(R.id.titleSequence);
		textView = (DefaultCustomTypefaceTextView) findViewById(R.id.textView1);
		feedbackEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Remaining characters: 1990 typed gives "10". The colour resets on every change
				// and switches to colorTextDark once the count reaches zero or below.
				int count = MAX_COUNT - s.length();
				lblCount.setText(Integer.toString(count));
				lblCount.setTextColor(getContext()
						.getResources().getColor(
								R.color.colorTextFeedbackFormCount));

				if (count <= 0) {
					lblCount.setTextColor(getContext().getResources()
							.getColor(R.color.colorTextDark));
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}
	
	/**
	 * Does not call the Dialog implementation, so Dialog's own touch handling never runs.
	 * Returning false leaves every event unconsumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    event.getAction();
		return false;
	}

	public void changeTag(String name) {
		tag = name;
	}

	/**
	 * Reads the full display size in pixels through the Activity's window manager; onCreate needs
	 * these values before it sizes the window.
	 */
	private void displayIntialize() {

		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		deviceHeight = displayMetrics.heightPixels;
		deviceWidth = displayMetrics.widthPixels;

	}

	/**
	 * Assumes the first child of titleSequence is a LinearLayout whose second child is a TextView;
	 * any other layout shape fails the casts.
	 */
	public void showTitleText(String text) {
		titleSequence.setVisibility(View.VISIBLE);
		View titleView = titleSequence.getChildAt(0);
		LinearLayout titleLayout = (LinearLayout) titleView;

		TextView titleTextView = (TextView) titleLayout
				.getChildAt(1);
		titleTextView.setText(text);
	}

	public void changeDescription(String msg) {
		textView.setText(msg);
	}

	/**
	 * true shows bottomButtons and hides saveCancel; false does the reverse.
	 */
	public void useBarStyle(boolean button) {
		if (button) {
			saveCancel.setVisibility(View.GONE);
			bottomButtons.setVisibility(View.VISIBLE);
		} else {
			saveCancel.setVisibility(View.VISIBLE);
			bottomButtons.setVisibility(View.GONE);
		}
	}


	@Override
	public void onClick(View v) {
		// Either cancel button calls refreshClock(true). Only btnCancel1 also sends the
		// noThanksFeedback report and writes 2000 to times_logged_on.
		if (v.getId() == R.id.btnCancel || v.getId() == R.id.btnCancel1) {
			DLAppData.instance().refreshClock(true);
			if (v.getId() == R.id.btnCancel1) {
				new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, NOTHANKSFEEDBACK);	
				Utilities.getInstance().writeIntPreferences("times_logged_on", 2000, getContext());
			}
			dismiss();
		} else if (v.getId() == R.id.btnSubmit
				|| v.getId() == R.id.btnSubmit1) {
			// btnSubmit1 writes the preference before the text check, so it is stored even when
			// nothing is sent.
			if (v.getId() == R.id.btnSubmit1) {
				Utilities.getInstance().writeIntPreferences("times_logged_on", 2000, getContext());
			}
			final String feedbackText = feedbackEditText.getText().toString();
			// Empty text sends nothing and leaves the dialog open.
			if (feedbackText.length() > 0) {
				DLAppData.instance().refreshClock(false);

				new AsyncTask<String, Void, BaseMessageString>() {
					@Override
					protected BaseMessageString doInBackground(String... params) {
						BaseMessageString response = null;

						// Uses the first gateway of the authenticated user. A
						// RestServicesException is printed and the task returns null.
						try {
							response = DLAppData.instance().getRestManager()
									.sendFeedBackCustomFilter(
											DLAppData
													.instance()
													.getUserAuthentication()
													.getGateways().get(0)
													.getId(), params[0], tag);
						} catch (RestServicesException e) {
							e.printStackTrace();
						}

						return response;
					}

					@Override
					protected void onPostExecute(BaseMessageString result) {
						super.onPostExecute(result);
						// Success means a non-null response whose status is "0". Anything else,
						// including a call that threw, shows feedback_error.
						if (result == null
								|| !("0".equals(result.status))) {
							Toast.makeText(context,
									getContext().getString(R.string.feedback_error),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context,
									getContext().getString(R.string.feedback_posted),
									Toast.LENGTH_SHORT).show();
						}

					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						feedbackText);

				// The dialog closes right after the task starts, so the outcome is reported only
				// through the toast.
				dismiss();
			}
		}
	}

}

/*
 * Shows a four-digit PIN pad and reports the result through DigitalLifePinPadDialogListener. Digit
 * buttons (PinPadButton views) append to pinInputText and fill the four display fields in order.
 * The fourth digit hands the PIN to the listener and dismisses the dialog. Clear removes the last
 * digit and blanks the displays past it. A cancel, either from the cancel button or from the
 * platform such as the back key, calls onUserPinCanceled. The constructor's error flag controls
 * both the visible error row and what accessibility services announce when the window opens.
 */
package com.att.digitallife.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.att.digitallife.android.phone22.R;
import com.att.digitallife.utilities.DefaultFontIconTypefaceLinearLayout;

import org.apache.commons.lang.StringUtils;

public class DigitalLifePinPadDialog extends AlertDialog implements View.OnClickListener {

	/**
	 * Length the entered PIN must have before the listener gets it; it also equals the number of
	 * display fields onClick fills.
	 */
	private final static int VALID_LENGTH = 4;
	/**
	 * Digits typed so far. Its length picks the display field for the next digit, so this string
	 * and the four fields must change together.
	 */
	private String pinInputText = "";
	private DigitalLifePinPadDialogListener digitalLifePinPadDialogListener;
	/**
	 * Set only by the constructor. When true, the error row shows on create and
	 * dispatchPopulateAccessibilityEvent changes the announcement.
	 */
	private boolean isPinError;
	private String message;
	private EditText pinInputText1;
	private EditText pinInputText2;
	private EditText pinInputText3;
	private EditText pinInputText4;
	private DefaultFontIconTypefaceLinearLayout errorMsg;


	public DigitalLifePinPadDialog(Context context) {
		this(context, false, null);
	}
	
	public DigitalLifePinPadDialog(Context context, boolean isPinError, String message) {
		super(context);
		this.isPinError = isPinError;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pin_pad_layout);

		setButtonListeners();

		// This listener covers cancels made by the platform, such as the back key. dismiss() does
		// not fire it, so the cancel button calls the listener itself.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (digitalLifePinPadDialogListener != null) {
					digitalLifePinPadDialogListener.onUserPinCanceled();
				}

			}
		});

		pinInputText1 = (EditText) findViewById(R.id.display1);
		pinInputText2 = (EditText) findViewById(R.id.display2);
		pinInputText3 = (EditText) findViewById(R.id.display3);
		pinInputText4 = (EditText) findViewById(R.id.display4);
		errorMsg = (DefaultFontIconTypefaceLinearLayout) findViewById(R.id.pinErrorLayout);
		// The error row starts hidden. It is shown for an error-flagged dialog, or when a finished
		// entry fails the length check.
		errorMsg.setVisibility(View.GONE);
		if (isPinError)
			showErrorMsg();

		// Added for accessibility
		AccessibilityManager accManager = (AccessibilityManager) getContext().getSystemService(
				Context.ACCESSIBILITY_SERVICE);
		// When an accessibility service is running, focus moves to the enter_pin label half a
		// second after creation.
		if (accManager.isEnabled()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					TextView tv = (TextView) findViewById(R.id.enter_pin);
					if (tv != null) {
						tv.setFocusable(true);
						tv.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
					}
				}
			}, 500);
		}
	}

	private void setButtonListeners() {

		// Clear and cancel share this listener with the ten digits; onClick tells them apart by
		// view type and id.
		int[] buttonIds = new int[] { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
				R.id.button6, R.id.button7, R.id.button8, R.id.button9, R.id.clear, R.id.cancel };

		for (final int id : buttonIds) {
			findViewById(id).setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Digit buttons are recognized by type rather than id, so any PinPadButton in the layout
		// adds its number.
		if (v instanceof PinPadButton) {
			PinPadButton pinPadButton = (PinPadButton) v;

			// The current length picks the field: with "12" typed, length 2 puts the next digit in
			// pinInputText3. Each field announces its digit followed by the accessibility_selected
			// string.
			switch (pinInputText.length()) {
				case 0:
					pinInputText1.setText(pinPadButton.getNumber());
					pinInputText1.announceForAccessibility(pinInputText1.getText()
							+ getContext().getResources().getString(R.string.accessibility_selected));
					this.pinInputText += pinPadButton.getNumber();
					break;
				case 1:
					pinInputText2.setText(pinPadButton.getNumber());
					pinInputText2.announceForAccessibility(pinInputText2.getText()
							+ getContext().getResources().getString(R.string.accessibility_selected));
					this.pinInputText += pinPadButton.getNumber();
					break;
				case 2:
					pinInputText3.setText(pinPadButton.getNumber());
					pinInputText3.announceForAccessibility(pinInputText3.getText()
							+ getContext().getResources().getString(R.string.accessibility_selected));
					this.pinInputText += pinPadButton.getNumber();
					break;
				case 3:
					pinInputText4.setText(pinPadButton.getNumber());
					pinInputText4.announceForAccessibility(pinInputText4.getText()
							+ getContext().getResources().getString(R.string.accessibility_selected));
					this.pinInputText += pinPadButton.getNumber();

					// After the fourth digit the PIN is normally four characters long. If
					// getNumber returned an empty or longer string, the length differs: the error
					// row shows and the dialog stays open with the entry as it is.
					if (digitalLifePinPadDialogListener != null) {
						String pin = getPin();
						if (pin.length() == VALID_LENGTH) {
							digitalLifePinPadDialogListener.onUserPinEntered(pin);
						} else {
							showErrorMsg();
							return;
						}

					}
					// Reached with or without a listener. Without one, the entry is not passed
					// anywhere before the dialog closes.
					this.dismiss();
					break;
				// Once four digits are held, further digit presses are ignored.
				default:
					break;
			}
		} else if (R.id.cancel == id) {
			// The dialog is dismissed first, then the listener is told. onCancel does not run on a
			// dismiss, so the listener hears exactly one call.
			this.dismiss();
			if (digitalLifePinPadDialogListener != null)
				digitalLifePinPadDialogListener.onUserPinCanceled();
		} else if (R.id.clear == id) {
			String currentPin = getPin();
			// Clear on an empty entry does nothing. Example: "123" becomes "12", and the switch on
			// length 2 blanks display3 and display4.
			if (StringUtils.isNotEmpty(currentPin)) {
				CharSequence newPin = currentPin.subSequence(0, currentPin.length() - 1);
				this.pinInputText = newPin.toString();

				// Falls through: clears every display from the new length onward
				switch (this.pinInputText.length()) {
					case 0:
						pinInputText1.setText("");
					case 1:
						pinInputText2.setText("");
					case 2:
						pinInputText3.setText("");
					case 3:
						pinInputText4.setText("");
						break;
				}
			}
		}

	}

	/**
	 * Returns the live entry, which is partial between presses, e.g. "12" after two digits.
	 */
	public String getPin() {
		return this.pinInputText;
	}

	public void setDigitalLifePinPadDialogListener(DigitalLifePinPadDialogListener digitalLifePinPadDialogListener) {
		this.digitalLifePinPadDialogListener = digitalLifePinPadDialogListener;
	}

	private void showErrorMsg() {
		errorMsg.setVisibility(View.VISIBLE);
	}

	public interface DigitalLifePinPadDialogListener {
		void onUserPinEntered(String userPin);

		void onUserPinCanceled();
	}

	/**
	 * When the window opens, the announced text becomes the pinPadWrong string for an
	 * error-flagged dialog, or else the accessibility_label_blank_for_cato string. Returning true
	 * skips the default population for that event; other event types go to the superclass.
	 */
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
			if (isPinError)
				event.getText().add(getContext().getString(R.string.pinPadWrong));
			else
				event.getText().add(getContext().getResources().getString(R.string.accessibility_label_blank_for_cato));
			if (isPinError){
				// For an error-flagged dialog, accessibility focus also moves to the
				// llPinErrorLayout view.
				View errorView = findViewById(R.id.llPinErrorLayout);
				errorView.performAccessibilityAction(
						AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
			}
			return true;
		} else {
			return super.dispatchPopulateAccessibilityEvent(event);
		}
	}
}

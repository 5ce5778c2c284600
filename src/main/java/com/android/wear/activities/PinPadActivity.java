/*
 * Collects a four-digit PIN from ten digit buttons and shows each entered digit in one of four
 * fields. The digits typed so far are kept as a string, and its length picks which field the next
 * digit fills or which fields a clear empties. The fourth digit ends entry: the PIN goes back to
 * the caller in a result intent and the activity finishes. The base-class callbacks are all left
 * empty.
 */
package com.android.wear.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.wear.pojo.AlertDataMap;
import com.android.wear.pojo.CameraSnapshotDataMap;
import com.android.wear.pojo.DeviceChangeRequestDataMap;
import com.att.digitallife.android.phone22.R;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class PinPadActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Holds 0 to 4 digits; its length is the index of the next display field to fill.
     */
    private String pinInputText = "";
    private EditText display1, display2, display3, display4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_pad);

        display1 = (EditText) findViewById(R.id.display1);
        display2 = (EditText) findViewById(R.id.display2);
        display3 = (EditText) findViewById(R.id.display3);
        display4 = (EditText) findViewById(R.id.display4);

        setButtonListeners();

    }

    /**
     * The clear control shares the listener with the digits; onClick tells it apart by view id.
     */
    private void setButtonListeners() {

        findViewById(R.id.button0).setOnClickListener(this);
        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
        findViewById(R.id.button3).setOnClickListener(this);
        findViewById(R.id.button4).setOnClickListener(this);
        findViewById(R.id.button5).setOnClickListener(this);
        findViewById(R.id.button6).setOnClickListener(this);
        findViewById(R.id.button7).setOnClickListener(this);
        findViewById(R.id.button8).setOnClickListener(this);
        findViewById(R.id.button9).setOnClickListener(this);
        findViewById(R.id.tvClear).setOnClickListener(this);

    }


    /**
     * These empty overrides leave the PIN pad unaffected by alerts, snapshots, device changes or
     * program results.
     */
    @Override
    protected void refreshDisplayOnALertsReceived(ArrayList<AlertDataMap> alarmsArrayList) {

    }

    @Override
    protected void refreshDisplayOnSnapshotReceived(CameraSnapshotDataMap cameraSnapshotDataMap, boolean isSuccess) {

    }

    @Override
    protected void refreshDisplayOnDCRReceived(DeviceChangeRequestDataMap dcrDataMap) {

    }

    @Override
    protected void showPinPadorBypassList(boolean showPinPad, String actionType) {

    }

    @Override
    protected void refreshDisplayOnProgramActionReceived(boolean isSuccess) {

    }

    @Override
    protected void updateAmbientDisplay() {

    }

    @Override
    protected void onGoogleApiConnect() {

    }

    /**
     * Returns the digits entered so far, never null, since the field starts as an empty string.
     */
    public String getPin() {
        return pinInputText;
    }

    @Override
    public void onClick(View v) {
        String pin=getPin();
        if (v.getId() == R.id.tvClear) {
            // Clear on an empty PIN does nothing. Otherwise the last digit is dropped and every
            // field from the new length onward is blanked, e.g. "123" becomes "12" and clears
            // display3 and display4.
            if(StringUtils.isNotEmpty(pin)) {
                pinInputText = pin.subSequence(0, pin.length() - 1).toString();
                switch (pinInputText.length()) {
                    case 3:
                        display4.setText("");
                        break;
                    case 2:
                        display3.setText("");
                        display4.setText("");
                        break;
                    case 1:
                        display2.setText("");
                        display3.setText("");
                        display4.setText("");
                        break;
                    case 0:
                        display1.setText("");
                        display2.setText("");
                        display3.setText("");
                        display4.setText("");
                        break;
                }
            }
        } else {
            // Any other registered view is treated as a digit button, and its text becomes the
            // digit.
            TextView button = (TextView) v;
            switch (pinInputText.length()) {
                // The fourth digit completes the PIN, e.g. "123" plus "4" puts "1234" in the "pin"
                // extra, sets the result code to RESULT_CANCELED and closes the screen.
                case 3:
                    display4.setText(button.getText());
                    pinInputText = pinInputText + button.getText();
                    Intent i=new Intent();
                    i.putExtra("pin",getPin());
                    setResult(RESULT_CANCELED,i);
                    this.finish();
                    break;
                case 2:
                    display3.setText(button.getText());
                    pinInputText = pinInputText + button.getText();
                    break;
                case 1:
                    display2.setText(button.getText());
                    pinInputText = pinInputText + button.getText();
                    break;
                case 0:
                    display1.setText(button.getText());
                    pinInputText = pinInputText + button.getText();
                    break;
            }
        }
    }
}

/*
 * Lets the user pick a temperature set point with a whole-degree picker and, for decimal
 * attributes, a tenths picker. setLevel finds the device's first integer or double attribute whose
 * label contains the given text and narrows the degree range to that attribute's limits in the
 * user's unit. It then fills the pickers from the stored value, or from a random degree in range
 * when that value is not positive. getLevel turns the pickers back into the device's format and
 * reads the tenths only when their layout is not gone. The unit is "C" when the user's preference
 * equals c in any case, otherwise "F".
 */
package com.att.digitallife.views.program.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.att.app2.core.api.rest.data.DataType.Double.DoubleType;
import com.att.app2.core.api.rest.data.DataType.Integer.IntegerType;
import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.uicontrols.numberpicker.TypefaceNumberPicker;
import com.att.digitallife.utilities.TemperatureUtils;

import java.util.Random;

public class SetPoint extends LinearLayout implements BaseActionValue {
    private static final int circle = 30;
    private static final String setpoint = "setpoint";
	/**
	 * These are the default degree bounds. setLevel replaces them with the attribute's converted
	 * limits, and randInt draws from them.
	 */
	private int max = 99;
	private int min = 40;
    private SeekBar seekBar;
    private TypefaceNumberPicker degreePick, decimalPick;
	private View mRootView;
	/**
	 * Its visibility records whether the value has tenths, and getLevel decides on that.
	 */
	private View decimalPickLayout;
    private Context mContext;

	public SetPoint(Context context) {
		super(context);
		this.mContext = context;
		init(min); // use min for default value
	}

	public SetPoint(Context context, int progress) {
		super(context);
		this.mContext = context;
		init(progress);
	}

	public SetPoint(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.mContext = context;
		init(min); // use min for default value
	}

	public SetPoint(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		this.mContext = context;
		init(min); // use min for default value
	}

	/**
	 * Returns a whole number from min to max inclusive, so (40, 99) draws from 60 possible values.
	 */
	public static int randInt(int min, int max) {

	    // NOTE: Usually this should be a field rather than a method
	    // variable so that it is not re-seeded every call.
	    Random rand = new Random();

	    // nextInt is normally exclusive of the top value,
	    // so add 1 to make it inclusive
	    int randomNum = rand.nextInt((max - min) + 1) + min;

	    return randomNum;
	}

	public void setLevel(String deviceId, String attributeLabel, double setPointTemperature) {
		// The degree picker is made visible before the device lookup.
		mRootView.findViewById(R.id.degreePicker).setVisibility(View.VISIBLE);
		Device device = DLAppData.instance().getDeviceDataController().getDevicesById().get(deviceId);
		Attribute targetTemperature = null;
		// Scans attributes in order, and the first one whose label contains attributeLabel and
		// whose type is integer or double wins and ends the loop. A label match with any other
		// type is skipped.
		for (Attribute attribute :  device.getAttributes()) {
			if (attribute.getLabel().contains(attributeLabel)) {
				if (attribute.getDataType() instanceof IntegerType ||
						attribute.getDataType() instanceof DoubleType) {
					targetTemperature = attribute;
					// try to set the min, max of digital life
					try {
						// Both limits come from the attribute's type and are converted to whole
						// degrees in the user's unit. If any step throws, the error is logged and
						// whatever was set before the failure is kept.
						if (targetTemperature.getDataType() instanceof IntegerType) {
							max = TemperatureUtils.convertDlcTempToLocalToInt(((IntegerType)targetTemperature.getDataType()).getMax(),
									(DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null &&
											"C".equalsIgnoreCase(DLAppData.instance().getUserAuthentication().getUserTempUnitPreference()))?"C":"F");
							min = TemperatureUtils.convertDlcTempToLocalToInt(((IntegerType)targetTemperature.getDataType()).getMin(), 
									(DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null &&
											"C".equalsIgnoreCase(DLAppData.instance().getUserAuthentication().getUserTempUnitPreference()))?"C":"F");
							degreePick.setMaxValue(max);
							degreePick.setMinValue(min);
						} else if (targetTemperature.getDataType() instanceof DoubleType) {
							max = TemperatureUtils.convertDlcTempToLocalToInt(((DoubleType)targetTemperature.getDataType()).getMax(),
									(DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null &&
											"C".equalsIgnoreCase(DLAppData.instance().getUserAuthentication().getUserTempUnitPreference()))?"C":"F");
							min = TemperatureUtils.convertDlcTempToLocalToInt(((DoubleType)targetTemperature.getDataType()).getMin(),
									(DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null &&
											"C".equalsIgnoreCase(DLAppData.instance().getUserAuthentication().getUserTempUnitPreference()))?"C":"F");
							degreePick.setMaxValue(max);
							degreePick.setMinValue(min);
						}
					} catch (Exception e) {
						LLog.d("error Min Max Temp", "error setting min max temp");
					}
					break;
				}
			}
		}
		// Integer attributes get a whole degree only, and the tenths layout stays as inflated. A
		// set point of zero or below is replaced by a random degree within min..max.
		if (targetTemperature != null && targetTemperature.getDataType() instanceof IntegerType) {
			degreePick.setValue(setPointTemperature>0?TemperatureUtils.convertDlcTempToLocalToInt(""+setPointTemperature, 
									(DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null 
											&& DLAppData.instance().getUserAuthentication().getUserTempUnitPreference().equalsIgnoreCase("c") )
											?"C":"F"):randInt(min, max));
		} else if (targetTemperature != null){
			// Showing the tenths layout also makes getLevel read both pickers.
			decimalPickLayout.setVisibility(View.VISIBLE);
			// At the top degree the tenths are forced to 0 and disabled, so with max 90, picking
			// 90 yields 90.0 and never more.
			degreePick.setOnValueChangedListener(new TypefaceNumberPicker.OnValueChangeListener(){
	
	            @Override
	            public void onValueChange(TypefaceNumberPicker picker, int oldVal, int newVal) {
	            	if (newVal == picker.getMaxValue()) {
	            		decimalPick.setValue(0);
	            		decimalPick.setEnabled(false);
	            	} else {
	            		decimalPick.setEnabled(true);
	            	}
	            }
	        });
			
			// The stored value is converted to a fractional degree in the user's unit. A random
			// whole degree is used when it is not positive, which leaves zero tenths.
			double temp = Double.valueOf(setPointTemperature>0?TemperatureUtils.convertDlcTempToFloat(""+setPointTemperature, 
										(DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null 
										&& DLAppData.instance().getUserAuthentication().getUserTempUnitPreference().equalsIgnoreCase("c") )
										?"C":"F"):randInt(min, max));
			// The cast drops the fraction, so 72.5 shows 72 here and the tenths are set below.
			degreePick.setValue((int)temp);
			// Tenths run from 0 to 9.
			decimalPick.setMaxValue(9);
			decimalPick.setMinValue(0);
			
			try {// here trying to get the decimal value
				// Takes only the first digit after the point in the value's text: 72.5 gives 5,
				// and 72.25 gives 2. Any failure leaves the tenths picker unchanged.
				String tempDecString = Float.toString((float) temp);
				decimalPick.setValue(Integer.parseInt(tempDecString.substring(tempDecString.indexOf(".")+1, tempDecString.indexOf(".")+2)));
			} catch (Exception e) {
				
			}
		}
	}

    /**
     * When the tenths layout is gone, only the whole degree is sent. Otherwise the two pickers are
     * joined as text, so 72 and 5 give "72.5", before conversion to the device's format.
     */
    public String getLevel() {
    	if (decimalPickLayout.getVisibility() == View.GONE) {
	        return TemperatureUtils.getTempInDLCFormat(degreePick.getValue(), 
		        		(DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null 
		        		&& "C".equalsIgnoreCase(DLAppData.instance().getUserAuthentication().getUserTempUnitPreference()) )
		        		?"C":"F") + "";
    	} else {
    		return TemperatureUtils.getTempInDLCFormatFloat(String.valueOf(degreePick.getValue()) + "." + decimalPick.getValue(), 
	        		(DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null 
	        		&& "C".equalsIgnoreCase(DLAppData.instance().getUserAuthentication().getUserTempUnitPreference()) )
	        		?"C":"F") + "";
    	}
	}

	/**
	 * Only looks up the views and sets the starting degree. No picker range is set here; setLevel
	 * sets it when it finds a numeric attribute.
	 */
	private void init(int progress) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.action_option_temp, this, true);
		degreePick = (TypefaceNumberPicker) mRootView.findViewById(R.id.degreePick);
		decimalPick = (TypefaceNumberPicker) mRootView.findViewById(R.id.decimalPick);
		decimalPickLayout = mRootView.findViewById(R.id.decimalPickLayout);
		degreePick.setValue(progress);
    }

}

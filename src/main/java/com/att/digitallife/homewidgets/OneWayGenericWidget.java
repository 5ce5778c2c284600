/*
 * Shows a one-way (display only) device as a dashboard card with its name, type, icon, a state
 * line and an optional temperature value. initializeComponents caches the views and the online
 * background, then calls updateUI. updateUI picks online or offline styling from the status
 * attribute. Online devices take their state text from the configured default-state attribute, and
 * the monitoring status can then replace that text. Both refreshUI overloads repost updateUI onto
 * the name view's message queue.
 */
package com.att.digitallife.homewidgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.DeviceConfig.DeviceConfig;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.utilities.TemperatureUtils;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class OneWayGenericWidget extends BaseOneWayHomeWidgetLayout {

    /**
     * The device icon is a TextView, so the icon is set as text from a string resource rather than
     * as an image.
     */
    private TextView ivDeviceImage, tvDeviceName, tvDeviceState, tvDeviceStateValue;
    private TextView tvDeviceType;
    private Drawable onlineBackground;

    public OneWayGenericWidget(Context context) {
        super(context);
    }

    public OneWayGenericWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initializeComponents() {
        tvDeviceName = (TextView) findViewById(R.id.tvDeviceName);
        tvDeviceState = (TextView) findViewById(R.id.tvDeviceState);
        tvDeviceStateValue = (TextView) findViewById(R.id.tvDeviceStateValue);

        ivDeviceImage = (TextView) findViewById(R.id.deviceIcon);
        tvDeviceType = (TextView) findViewById(R.id.tvDeviceType);
        // The layout's own background is kept so it can be restored after the offline background
        // has replaced it.
        onlineBackground = findViewById(R.id.llWidgetOneWayParent).getBackground();
        updateUI();
    }

    private void updateUI() {
        if (device != null) {
            tvDeviceName.setText(getAttributeValue("name"));
            // Falls back to the "NOT_FOUND" entry when the device type has no icon. The Integer is
            // unboxed into setText(int), which treats it as a string resource id.
            Integer icon = DLAppData.instance().getDashboardOneWayIconsMap().get(device.getDeviceType());
            if (icon == null) {
                icon = DLAppData.instance().getDashboardOneWayIconsMap().get("NOT_FOUND");
            }
            if (icon != null) {
                ivDeviceImage.setText(icon);
            }
            // A status of "0" is treated as online; any other value, including a missing one,
            // takes the offline branch.
            if ("0".equals(getAttributeValue("status"))) {
                tvDeviceState.setText("");

                HashMap<String, DeviceConfig> config = DLAppData.instance().getRestManager().getDeviceService().getDeviceConfig();
                if (config != null && config.get(device.getDeviceType()) != null) {
                    if (config.get(device.getDeviceType()).getDefaultState() != null && config.get(device.getDeviceType()).getDefaultState().size() > 0) {
                        // Only the first default-state label is used. Every attribute with that
                        // label sets the state text, so the last match wins, and a "temperature"
                        // attribute fills the separate value view.
                        String defaultState = config.get(device.getDeviceType()).getDefaultState().get(0);
                        for (Attribute attribute : device.getAttributes()) {
                            if (attribute != null && defaultState.equalsIgnoreCase(attribute.getLabel())) {
                                tvDeviceState.setVisibility(View.VISIBLE);
                                tvDeviceState.setText(StringUtils.capitalize(attribute.getValue()));
                            } else if (attribute != null && "temperature".equalsIgnoreCase(attribute.getLabel())) {
                                tvDeviceStateValue.setVisibility(View.VISIBLE);
                                String temperaturePreference = DLAppData.instance().getUserAuthentication().getUserTempUnitPreference();
                                // A missing preference, the literal string "null", or an empty
                                // string all fall back to "F" before conversion.
                                if (temperaturePreference == null || "null".equalsIgnoreCase(temperaturePreference) || "".equalsIgnoreCase(temperaturePreference)) {
                                    temperaturePreference = "F";
                                }
                                String temperatureString = TemperatureUtils.convertDlcTempToLocalToInt(attribute.getValue(), temperaturePreference) + getResources().getString(R.string.degree_symbol);
                                tvDeviceStateValue.setText(temperatureString);
                            }
                        }
                    } else {
                        tvDeviceState.setVisibility(View.VISIBLE);
                        tvDeviceState.setText(getContext().getText(R.string.onlineTxt));
                    }
                }

                //Monitoring status of the device
                String monitoringStatus;
                // CO and smoke sensors always count as monitored; other devices use the stored
                // monitoring status for their guid.
                if ("co-sensor".equalsIgnoreCase(device.getDeviceType()) || "smoke-sensor".equalsIgnoreCase(device.getDeviceType())) {
                    monitoringStatus = "MONITORED";
                } else {
                    monitoringStatus = DLAppData.instance().getDeviceMonitoringStatus(device.getDeviceGuid());
                }
                // A recognised monitoring status replaces any state text set above; any other
                // status keeps it.
                if (monitoringStatus != null && ("MONITORED".equalsIgnoreCase(monitoringStatus) || "BYPASSED".equalsIgnoreCase(monitoringStatus))) {
                    if ("BYPASSED".equalsIgnoreCase(monitoringStatus)) {
                        tvDeviceState.setVisibility(View.VISIBLE);
                        tvDeviceState.setText(getContext().getString(R.string.bypassed));
                    } else {
                        tvDeviceState.setVisibility(View.VISIBLE);
                        tvDeviceState.setText(getContext().getString(R.string.monitored));
                    }
                } else if (monitoringStatus != null && "UNVERIFIED".equalsIgnoreCase(monitoringStatus)) {
                    tvDeviceState.setVisibility(View.VISIBLE);
                    tvDeviceState.setText(getContext().getString(R.string.unmonitored));
                }
                // The saved background is reapplied here because an earlier offline pass may have
                // replaced it.
                findViewById(R.id.llWidgetOneWayParent).setBackgroundDrawable(onlineBackground);
                styleMe(true);
            } else {
                findViewById(R.id.llWidgetOneWayParent).setBackgroundResource(R.drawable.layerlist_one_way_widget_offline_background);
                tvDeviceState.setVisibility(View.VISIBLE);
                tvDeviceState.setText(getContext().getText(R.string.offlineTxt));
                styleMe(false);
            }
            // Hyphens become spaces and only the first letter is capitalized, so "smoke-sensor"
            // shows as "Smoke sensor".
            tvDeviceType.setText(StringUtils.capitalize(device.getDeviceType().replace("-", " ")));
        }
    }

    private void styleMe(boolean isOnline) {
        if (isOnline) {
            tvDeviceState.setTextColor(getResources().getColor(R.color.one_way_widget_text_color));
            tvDeviceName.setTextColor(getResources().getColor(R.color.one_way_widget_text_color));
            tvDeviceStateValue.setTextColor(getResources().getColor(R.color.one_way_widget_text_color));
            ivDeviceImage.setTextColor(getResources().getColor(R.color.one_way_widget_text_color));
            tvDeviceType.setTextColor(getResources().getColor(R.color.one_way_widget_text_color));
        } else {
            tvDeviceState.setTextColor(getResources().getColor(R.color.colorTextDark));
            tvDeviceName.setTextColor(getResources().getColor(R.color.colorTextDark));
            tvDeviceStateValue.setTextColor(getResources().getColor(R.color.colorTextDark));
            ivDeviceImage.setTextColor(getResources().getColor(R.color.colorTextDark));
            tvDeviceType.setTextColor(getResources().getColor(R.color.colorTextDark));
        }
    }

    @Override
    public void refreshUI() {
        super.refreshUI();
        if (tvDeviceName != null) {
            tvDeviceName.post(new Runnable() {
                @Override
                public void run() {
                    updateUI();
                }
            });
        }
    }

    @Override
    public void refreshUI(DeviceChangeRequest cr) {
        super.refreshUI(cr);
        if (tvDeviceName != null) {
            tvDeviceName.post(new Runnable() {
                @Override
                public void run() {
                    updateUI();
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_oneway_generic_device;
    }

}

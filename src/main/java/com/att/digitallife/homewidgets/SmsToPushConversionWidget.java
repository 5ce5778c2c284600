/*
 * Home-screen card that offers to move notifications from SMS to push. The begin button opens the
 * SmsToPushSteps activity. The exit area sets a flag in DLAppData and asks the hosting context to
 * jump to another location.
 */
package com.att.digitallife.homewidgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.att.digitallife.activity.SmsToPushSteps;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.interfaces.IJumpToLocation;

public class SmsToPushConversionWidget extends BaseOneWayHomeWidgetLayout
        implements View.OnClickListener {
    /**
     * Holds the constructor's context; onClick itself uses the inherited context field.
     */
    private Context mContext;
    private View btnBeginUpdate;
    private View ftvExitLayout;

    public SmsToPushConversionWidget(Context context) {
        super(context);
        mContext = context;
    }

    public SmsToPushConversionWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void initializeComponents() {
        btnBeginUpdate = findViewById(R.id.btnBeginUpdate);
        ftvExitLayout = findViewById(R.id.ftvExitLayout);
        btnBeginUpdate.setOnClickListener(this);
        ftvExitLayout.setOnClickListener(this);
    }

    @Override
    public void refreshUI() {
        super.refreshUI();
    }

    @Override
    public void clearResources() {
        super.clearResources();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBeginUpdate) {
            Intent intent = new Intent(context, SmsToPushSteps.class);
            context.startActivity(intent);
        } else if (v.getId() == R.id.ftvExitLayout) {
            // The flag is set before jumping away. The cast requires the widget's context to
            // implement IJumpToLocation, otherwise it throws ClassCastException.
            DLAppData.instance().forceHideStpWidget = true;
            ((IJumpToLocation)context).jumpTo(10, -99);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_sms_push_conversion;
    }
}

/*
 * Shows a shortcut tile whose label is the target of its NavigationShortcutData and whose arrow
 * jumps to another place in the app. The hosting context must implement IJumpToLocation. onClick
 * compares the target with a fixed set of localized strings and passes a pair of numbers to
 * jumpTo. getNavData returns the data only when it is a NavigationShortcutData, so both the label
 * setup and the click handling do nothing for other data.
 */
package com.att.digitallife.homewidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.app2.core.api.rest.data.Dashboard.NavigationShortcutData;
import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.interfaces.IJumpToLocation;

public class NavigationShortcutWidget extends BaseHomeWidgetLayout implements View.OnClickListener {

    private TextView     tvJumpText;
    private ImageView    imArrow;

    public NavigationShortcutWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationShortcutWidget(Context context) {
        super(context);
    }

    @Override
    protected void initializeBaseComponents() {
        // Only the arrow listens for clicks; the label is for display only.
        tvJumpText = (TextView) findViewById(R.id.jump_text);
        imArrow = (ImageView) findViewById(R.id.arrow);
        imArrow.setOnClickListener(this);
        // With no shortcut data, the label keeps the text from the layout.
        if (null!=getNavData()) {
            tvJumpText.setText(getNavData().getTarget());
        }
    }

    @Override
    public void onClick(View button) {
        // onClick does nothing unless data is a NavigationShortcutData; its target must be non-null.
        NavigationShortcutData navData = getNavData();
        if (null == navData) {
            return;
        }
        String title = navData.getTarget();
        if (context instanceof IJumpToLocation) {
            // Matching is exact and case-sensitive against strings resolved for the current
            // locale. The first match wins, and a target equal to none of them leads to no jump.
            if (title.equals(context.getString(R.string.devices))) {
                ((IJumpToLocation) context).jumpTo(0, -99);
            } else if (title.equals(context.getString(R.string.camera_string))){
                ((IJumpToLocation) context).jumpTo(0, 1);
            } else if (title.equals(context.getString(R.string.deviceLog))){
                ((IJumpToLocation) context).jumpTo(0, 2);
            } else if (title.equals(context.getString(R.string.deviceSettings))){
                ((IJumpToLocation) context).jumpTo(0, 3);
            }else if (title.equals(context.getString(R.string.permitsAndDocuments))){
                ((IJumpToLocation) context).jumpTo(5, -99);
            } else if (title.equals(context.getString(R.string.dataManagement))){
                ((IJumpToLocation) context).jumpTo(5, -99);
            }else if (title.equals(context.getString(R.string.contacts))){
                ((IJumpToLocation) context).jumpTo(5, -99);
            }else if (title.equals(context.getString(R.string.billingAndPayment))){
                ((IJumpToLocation) context).jumpTo(5, -99);
            }else if (title.equals(context.getString(R.string.alertArchive))){
                ((IJumpToLocation) context).jumpTo(5, -99);
            }else if (title.equals(context.getString(R.string.alertSetupSummary))){
                ((IJumpToLocation) context).jumpTo(5, -99);
            }else if (title.equals(context.getString(R.string.alertChains))){
                ((IJumpToLocation) context).jumpTo(5, -99);
            }else if (title.equals(context.getString(R.string.currentAlerts))){
                ((IJumpToLocation) context).jumpTo(5, -99);
            }else if (title.equals(context.getString(R.string.createEditPlaces))){
                ((IJumpToLocation) context).jumpTo(5, -99);
            }else if (title.equals(context.getString(R.string.createEditDeviceAlerts))){
                ((IJumpToLocation) context).jumpTo(5, -99);
            }else if (title.equals(context.getString(R.string.systemsettings_page_subtitle_userprofiles))){
                ((IJumpToLocation) context).jumpTo(5, -99);
            }else if (title.equals(context.getString(R.string.preferences))){
                ((IJumpToLocation) context).jumpTo(5, -99);
            }
        } else {
            // A host without IJumpToLocation only gets an info log, and no jump happens.
            LLog.i("Type Error","must implement IJumpToLocation on holder activity");
        }

    }

    /**
     * Returns null for null data and for data of any other type; the instanceof test handles both
     * cases.
     */
    private NavigationShortcutData getNavData() {
        if (this.data instanceof NavigationShortcutData) {
            return (NavigationShortcutData) this.data;
        } else {
            return null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.navigation_shortcut;
    }
}

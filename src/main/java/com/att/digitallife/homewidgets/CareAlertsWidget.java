/*
 * Dashboard widget that summarizes care alerts from a CareData payload. It shows the urgent and
 * non-urgent counts with a total message, and its arrow opens the alerts screen. When the total is
 * zero or less, the widget hides itself.
 */
package com.att.digitallife.homewidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.att.app2.core.api.rest.data.Dashboard.CareData;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.fragments.OtherFragments;

import org.apache.commons.lang.StringUtils;

public class CareAlertsWidget extends BaseOneWayHomeWidgetLayout {

	private TextView tvUrgentCount;
	private TextView tvCriticalCount;
	private View line;
	private ImageView ivArrow;
	private TextView tvMainMessage;

	public CareAlertsWidget(Context context) {
		super(context);
	}

	public CareAlertsWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Runs from setItem's post, so data already holds the item's payload. Without CareData the
	 * message stays empty and the other views stay as inflated.
	 */
	@Override
	protected void initializeComponents() {

		tvMainMessage = (TextView) findViewById(R.id.tv_total_alerts);
		tvUrgentCount = (TextView) findViewById(R.id.tv_urgent_alerts);
		tvCriticalCount = (TextView) findViewById(R.id.tv_critical_alerts);
		ivArrow = (ImageView) findViewById(R.id.arrow);
		// The context must be a FragmentActivity. The click titles the action bar with the alerts
		// string and replaces the container's fragment with OtherFragments.
		ivArrow.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				((FragmentActivity) context).getActionBar().setTitle(context.getString(R.string.alerts));
				((FragmentActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.container, new OtherFragments()).commit();
			}
		});
		line = findViewById(R.id.line);
		// Cleared first so an empty or missing payload shows no stale text.
		tvMainMessage.setText("");
		if (getCareData() != null) {
			int totalAlerts = getCareData().getUrgent()+getCareData().getNonUrgent();
			// With urgent 2 and non-urgent 0, the widget shows "2", hides the non-urgent count and
			// the divider, and builds the message with a total of 2.
			if ((totalAlerts) > 0) {
				// The divider stays visible only when both counts are positive, because either
				// else-branch hides it.
				line.setVisibility(View.VISIBLE);
				if ((getCareData().getUrgent()) > 0) {
					tvUrgentCount.setVisibility(View.VISIBLE);
					tvUrgentCount.setText(getCareData().getUrgent()+"");
				} else {
					tvUrgentCount.setVisibility(View.GONE);
					line.setVisibility(View.GONE);
				}
				if ((getCareData().getNonUrgent()) > 0) {
					tvCriticalCount.setVisibility(View.VISIBLE);
					tvCriticalCount.setText(getCareData().getNonUrgent()+"");
				} else {
					tvCriticalCount.setVisibility(View.GONE);
					line.setVisibility(View.GONE);
				}
				tvMainMessage.setText(context.getString(R.string.you_have) + " " +
						totalAlerts + " " + StringUtils.lowerCase(context.getString(R.string.alerts)));
			} else {
				// Hides the whole widget, not just its content.
				setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns null whenever data is not CareData, including when it is null.
	 */
	private CareData getCareData() {
		CareData careData = null;
		if (data instanceof CareData) {
			careData = (CareData)data;
		}
		return careData;
	}

	protected int getLayoutId() {
		return R.layout.widget_care_alert;
	}

}

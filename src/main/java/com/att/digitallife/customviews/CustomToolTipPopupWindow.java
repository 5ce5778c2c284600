/*
 * Shows a focusable tooltip popup, inflated from a layout resource, just below an anchor view and
 * dims the window behind it. The constructor makes one PopupWindow, and every showToolTip call
 * reuses it, so isTooltipShown and dismissTooltip act on the tooltip shown last. A button with the
 * btnOkGotIt id in the inflated layout dismisses the tooltip. The three-argument overload also
 * wires a caller-chosen view to dismiss it.
 */
package com.att.digitallife.customviews;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.att.digitallife.android.phone22.R;
import com.att.digitallife.utilities.Utilities;

public class CustomToolTipPopupWindow {
    
    private Context context;
    private LayoutInflater inflater;
    /**
     * A single window is reused; each showToolTip replaces its content view.
     */
    private PopupWindow tooltipWindow;
    
    public CustomToolTipPopupWindow(Context context) {
        this.context = context;
        tooltipWindow = new PopupWindow(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void showToolTip(View relativeView, int layoutResourceId) {
        View tooltipView = inflater.inflate(layoutResourceId, null);
        int[] xY = new int[2];
        // Fills xY with the anchor's top-left corner in screen coordinates, which anchorRect below
        // is built from.
        relativeView.getLocationOnScreen(xY);
        tooltipWindow.setContentView(tooltipView);
        tooltipWindow.setWidth(LayoutParams.WRAP_CONTENT);
        tooltipWindow.setHeight(LayoutParams.WRAP_CONTENT);
        tooltipWindow.setFocusable(true);

        final Rect anchorRect = new Rect(xY[0], xY[1], xY[0] + relativeView.getWidth(), xY[1] + relativeView.getHeight());

        tooltipWindow.setBackgroundDrawable(new BitmapDrawable());

        int measuredWidth = tooltipView.getMeasuredWidth();

        // x is the anchor's left edge plus the tooltip's measured width, minus the value of
        // getPixelFromDp(315). For example, with a left edge of 900, a width of 200 and 630
        // returned for 315, x is 470.
        int x = anchorRect.left + measuredWidth - Utilities.getInstance().getPixelFromDp(315);

        // The tooltip's top edge sits on the anchor's bottom edge.
        int y = anchorRect.bottom;
        tooltipWindow.showAtLocation(relativeView, Gravity.NO_GRAVITY, x, y);
        // Any exception while finding or updating the popup's window view is swallowed; the
        // tooltip then stays shown but without the dim.
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            View view;
            // On API levels above 22 the view that carries the popup's window layout params is the
            // grandparent of the content view; on 22 and below it is the direct parent.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                view = (View) tooltipWindow.getContentView().getParent().getParent();
            } else {
                view = (View) tooltipWindow.getContentView().getParent();
            }
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            // Assigning replaces any flags the popup window had with FLAG_DIM_BEHIND alone; 0.5
            // darkens what is behind by half.
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.5f;
            wm.updateViewLayout(view, params);
        } catch (Exception exception) {
        }
        Button btnOkGotIt = (Button) tooltipView.findViewById(R.id.btnOkGotIt);

        // The button is optional; layouts without it get no built-in dismiss control.
        if (btnOkGotIt != null) {
            btnOkGotIt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissTooltip();
                }
            });
        }

    }
    
    /**
     * The view with dismissOnClickViewResId must exist in the inflated layout. Otherwise
     * findViewById returns null and setting the listener throws a NullPointerException.
     */
    public void showToolTip(View relativeView, int layoutResourceId, int dismissOnClickViewResId) {
        showToolTip(relativeView, layoutResourceId);

        tooltipWindow.getContentView().findViewById(dismissOnClickViewResId).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissTooltip();
            }
        });
    }
    
    public boolean isTooltipShown() {
        if (tooltipWindow != null && tooltipWindow.isShowing()) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Does nothing when no tooltip is showing, so repeated calls are harmless.
     */
    public void dismissTooltip() {
        if (tooltipWindow != null && tooltipWindow.isShowing()) {
            tooltipWindow.dismiss();
        }
    }

}

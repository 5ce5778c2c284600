package com.att.digitallife.views;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * Create a toast, which is positioned relative to the view that was clicked.
 */
public class CustomToolTip {
    /**
     * A toast's height cannot be measured before it is shown, so this estimate in dips is scaled
     * by density: 48 dips at density 2.0 is 96 px.
     */
    private static final int ESTIMATED_TOAST_HEIGHT_DIPS = 48;

    /**
     * Set up a click listener on the given view that shows its content description.
     */
    public static void setup(final View view) {
       // This overload reacts to a plain click, not a long click.
       view.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               showCheatSheet(v, v.getContentDescription());
           }
       });
    }

    /**
     * Set up a long click listener on the given view.
     *
     * @param stringResource string resource id for the text message.
     */
    public static void setup(final View view, final int stringResource) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
                return showCheatSheet(v, v.getContext().getString(stringResource));
            }
        });
    }

    /**
     * Set up a long click listener on the given view.
     *
     * @param text Content description
     */
    public static void setup(final View view, final CharSequence text) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
                return showCheatSheet(v, text);
            }
        });
    }

    /**
     * Remove the cheat sheet long click listener from the given view.
     */
    public static void remove(View view) {
        view.setOnLongClickListener(null);
    }

    /**
     * Show a toast, which is positioned relative to the given view.
     */
    private static boolean showCheatSheet(View view, CharSequence text) {
        // Null or empty text shows nothing and returns false, so the long click is not consumed.
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        //get the position of where to place the toast. This is done using the current position of the view
        //and the estimated height of the toast
        int[] screenPos = new int[2];
        Rect displayFrame = new Rect();
        view.getLocationOnScreen(screenPos);
        view.getWindowVisibleDisplayFrame(displayFrame);

        Context context = view.getContext();
        int width = view.getWidth();
        int height = view.getHeight();
        // This is the horizontal centre of the view on screen. The x offset is
        // measured from the screen centre: a view at x 100 with width 80 on a 1080 px screen gives
        // 140 - 540 = -400.
        int midx = screenPos[0] + width / 2;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int estimatedToastHeight = (int)(ESTIMATED_TOAST_HEIGHT_DIPS *
                                         context.getResources().getDisplayMetrics().density);
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // The toast goes below when the view's top is closer to the screen top than one toast
        // height. Y offsets are taken from displayFrame.top, so the status bar is not counted.
        boolean showBelow = screenPos[1] < estimatedToastHeight;
        if (showBelow) {
            //show below if top of view is less than the height of the toast
            toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, midx - screenWidth / 2,
                             (screenPos[1] - displayFrame.top) + height);
        } else {
            //show above
            toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, midx - screenWidth / 2,
                            (screenPos[1] - displayFrame.top) - estimatedToastHeight);
        }

        toast.show();
        return true;
    }
}

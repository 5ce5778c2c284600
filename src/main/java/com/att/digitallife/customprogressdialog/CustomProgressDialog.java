/*
 * A full-screen progress dialog that, unless the configured domain matches the one checked in
 * onCreate, spins an outer circle image and steps two indicator images through a repeating
 * three-state cycle. onCreate picks the layout and posts the first message. Each message handled
 * by updateViews sets the indicator visibility and posts the next message, so the cycle keeps
 * itself going every 300 ms. onStop breaks the chain by removing any pending messages. On the
 * no-animation path the handler stays null, and onStop checks for that.
 */
package com.att.digitallife.customprogressdialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;

public class CustomProgressDialog extends ProgressDialog {
    
    /**
     * Kept so onCreate can load the rotation animation from resources.
     */
    private Context context;
    private Animation rotationAnimation;
    /**
     * Created only on the animated path in onCreate; it stays null otherwise.
     */
    private Handler handler;
    private ImageView ivCustomProgressDialogIndicator1;
    private ImageView ivCustomProgressDialogIndicator2;
    
    /**
     * Delay in milliseconds between cycle steps, so one full pass through the three states takes
     * 900 ms.
     */
    private static final int TIME_INTERVAL = 300;
    
    /**
     * Message codes carried in Message.what: EMPTY hides both indicators, INDICATOR1 shows the
     * first, INDICATOR2 shows both.
     */
    private static final int MESSAGE_EMPTY = 0;
    private static final int MESSAGE_INDICATOR1 = 1;
    private static final int MESSAGE_INDICATOR2 = 2;

    public CustomProgressDialog(final Context context, final int theme) {
        super(context, theme);
        this.context = context;
    }
    
    public CustomProgressDialog(Context context) {
        super(context);
        this.context = context;
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // TEF UK will not have blade animation
        // so hide the animation
        if (DLAppData.instance().getDomainConfig() != null && DLAppData.instance().getDomainConfig().getDomain().equalsIgnoreCase("TEFUK")) {
            this.setContentView(R.layout.custom_progress_dialog_no_animation);
            // Both branches stretch the window to fill the screen after setting the content view.
            this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            this.setContentView(R.layout.custom_progress_dialog);
            this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            ivCustomProgressDialogIndicator1 = (ImageView) this.findViewById(R.id.ivCustomProgressDialogIndicator1);
            ivCustomProgressDialogIndicator2 = (ImageView) this.findViewById(R.id.ivCustomProgressDialogIndicator2);
            rotationAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_custom_progress_bar_rotate);
            // Bound to the main looper so updateViews always changes the indicator views on the
            // main thread.
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    updateViews(msg);
                }
            };
            // The cycle starts with MESSAGE_EMPTY, hiding both indicators.
            handler.sendEmptyMessageDelayed(MESSAGE_EMPTY, TIME_INTERVAL);

            ImageView ivOuterCircle = (ImageView) this.findViewById(R.id.ivOuterCircle);
            // The rotation runs from the animation resource on its own; the handler cycle does not
            // drive it.
            ivOuterCircle.startAnimation(rotationAnimation);
        }
        
    }
    
    /**
     * Each case posts the message for the next state, giving EMPTY, INDICATOR1, INDICATOR2, then
     * EMPTY again. Starting from the first post: at 300 ms both are hidden, at 600 ms the first
     * shows, at 900 ms both show, and at 1200 ms both are hidden again.
     */
    private void updateViews(Message msg) {
        switch(msg.what) {
            case MESSAGE_INDICATOR1:
                ivCustomProgressDialogIndicator1.setVisibility(View.VISIBLE);
                ivCustomProgressDialogIndicator2.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(MESSAGE_INDICATOR2, TIME_INTERVAL);
                break;
            case MESSAGE_INDICATOR2:
                ivCustomProgressDialogIndicator1.setVisibility(View.VISIBLE);
                ivCustomProgressDialogIndicator2.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(MESSAGE_EMPTY, TIME_INTERVAL);
                break;
            // Any unexpected what value falls into the reset state, so the cycle restarts instead
            // of stopping.
            case MESSAGE_EMPTY:
            default:
                ivCustomProgressDialogIndicator1.setVisibility(View.GONE);
                ivCustomProgressDialogIndicator2.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(MESSAGE_INDICATOR1, TIME_INTERVAL);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        // Null when the no-animation layout was used, because the handler is only created in the
        // animated branch.
        if (handler != null) {
            // Removing all three codes ends the self-posting chain; a message left in the queue
            // would still fire and post the next one after the dialog has stopped.
            if (handler.hasMessages(MESSAGE_EMPTY)) {
                handler.removeMessages(MESSAGE_EMPTY);
            }
            if (handler.hasMessages(MESSAGE_INDICATOR1)) {
                handler.removeMessages(MESSAGE_INDICATOR1);
            }
            if (handler.hasMessages(MESSAGE_INDICATOR2)) {
                handler.removeMessages(MESSAGE_INDICATOR2);                
            }
        }
    }        
}

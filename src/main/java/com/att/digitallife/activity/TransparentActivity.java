/*
 * Full-screen translucent activity that hosts timeout alerts and logout handling for
 * ISystemTimeoutMessage callbacks. onResume logs out when DLAppData reports a dead session.
 * Otherwise it registers itself with the shared handler and, if a catch time is pending, closes
 * the app or shows the alert, depending on elapsed time. The alert lives in DLAppData.alertDialog,
 * so tryFinish and showTimeoutAlert can see whether one is already up. thisTimeOut and finished
 * together keep the activity open while its own alert shows and let the Wait button finish it
 * afterwards.
 */
package com.att.digitallife.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.loginmodule.LoginActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.fragments.HomeFragment;
import com.att.digitallife.interfaces.ISystemTimeoutMessage;
import com.att.digitallife.rtspview.LifeVideo;
import com.att.digitallife.utilities.Utilities;

import java.util.GregorianCalendar;

public class TransparentActivity extends FragmentActivity implements ISystemTimeoutMessage {
    /**
     * Set true once this activity shows an alert; nothing in this class resets it.
     */
    private boolean thisTimeOut;
    /**
     * Records that tryFinish was called, so the Wait button knows to finish the activity after
     * dismissing the alert.
     */
    private boolean finished;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transparent_view);
        getWindow().setBackgroundDrawableResource(R.color.colorTransparent_Opacity60);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);


    }
    /**
     * Finishes now unless this activity's own alert is showing; in that case finished stays true
     * and the Wait button finishes later.
     */
    public void tryFinish ()
    {
        finished = true;
        if(!(thisTimeOut && (DLAppData.instance().alertDialog !=null && DLAppData.instance().alertDialog.isShowing())))
            finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        LLog.i (" TransparentActivity  ", "onResume");
        // A dead session logs out first. The steps below are skipped after doLogoutCleanup returns.
        if(!DLAppData.instance().isSessionAlive){
             // With false, a remembered user's process exits, and other users are sent to the
             // login target.
             doLogoutCleanup(false);
             return;
        }
        // Registers this activity on the shared handler so later timeout messages are delivered
        // here.
        DLAppData.instance().singleHandler.mActivity = this;
        if ((DLAppData.catchTime>0))  // a set catch time means a timeout alert was pending while the activity was away
        {
            LLog.d("Timeout onREsume","unusual situation where Activity back in view");
            // Elapsed milliseconds since the catch time, e.g. 150000 closes the app, while 60000,
            // or exactly 145000, shows the alert.
            long dif = (new GregorianCalendar().getTimeInMillis() - DLAppData.catchTime);
            if (dif> 145000L)
                DLAppData.instance().closeApp();

            else {
                LLog.d("Timeout onREsume","show timeout alert");
                showTimeoutAlert();
            }
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void showTimeoutAlert()
    {
        LLog.d("timeout Starting alert message  TransparentActivity");
        // Skips everything when any shared alert is already showing, so two timeout alerts never
        // stack.
        if (!(DLAppData.instance().alertDialog !=null && DLAppData.instance().alertDialog.isShowing()))
        {
            thisTimeOut = true;
            LLog.d("timeout Starting alert message 2 TransaparentActivity");
            // The final timer starts before the dialog is built, so it runs even if showing the
            // dialog later fails.
            DLAppData.instance().startFinalTimer(null);
            LLog.d("Showtimeout","timeout");
            LayoutInflater inflater = getLayoutInflater();
            final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));

            final View alertDialogView = inflater.inflate(R.layout.dialog_delete_warning, null);
            TextView tvTitle = alertDialogView.findViewById(R.id.tvTitle);
            // A positive catch time picks the error and e-service-down texts; otherwise the plain
            // timeout title and pending message are used.
            tvTitle.setText(Utilities.getInstance().updateTextCase(getResources().getString(DLAppData.catchTime>0?R.string.feedback_error:R.string.timeout_title)));
            TextView tvInfo = alertDialogView.findViewById(R.id.tvInfo);
            tvInfo.setText(Utilities.getInstance().updateTextCase(getResources().getString(DLAppData.catchTime>0?R.string.api_fail_while_eservice_down:R.string.timeout_pending)));

            // The delete-warning layout is reused: its cancel view becomes Close and its delete
            // view becomes Wait.
            final TextView btnLogout = alertDialogView.findViewById(R.id.btnCancel);
            btnLogout.setText(Utilities.getInstance().updateTextCase(getResources().getString(R.string.closeUpperCase)));
            final TextView btnStay = alertDialogView.findViewById(R.id.btnDelete);
            btnStay.setText(Utilities.getInstance().updateTextCase(getResources().getString(R.string.wait)));

            // Created and registered with DLAppData before show, so DLAppData can close it along
            // with other dialogs.
            DLAppData.instance().alertDialog = builder.create();
            DLAppData.instance().registerDialog(DLAppData.instance().alertDialog);
            btnLogout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    DLAppData.instance().alertDialog.dismiss();
                    // Close always ends the app, whether or not tryFinish was called.
                    DLAppData.instance().closeApp();

                }
            });
            btnStay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        DLAppData.instance().alertDialog.dismiss();

                        // Wait only finishes the activity if tryFinish already asked for it,
                        // clearing the catch time and refreshing the clock first; otherwise the
                        // activity stays open.
                        if(finished) {
                            DLAppData.catchTime = 0L;
                            DLAppData.instance().refreshClock(true);
                            finish();
                    }
                }
            });

            try {
                DLAppData.instance().alertDialog.setView(alertDialogView, 0, 0, 0, 0);
                DLAppData.instance().alertDialog.setCanceledOnTouchOutside(false);
                DLAppData.instance().alertDialog.setCancelable(false);
                DLAppData.instance().alertDialog.show();
                final AccessibilityManager am = (AccessibilityManager) TransparentActivity.this.getSystemService(Context.ACCESSIBILITY_SERVICE);
                // With accessibility enabled, after 500 ms the title takes accessibility focus and
                // gets a replacement content description.
                if (am.isEnabled()) {

                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            final TextView mTvTitle = (TextView) alertDialogView.findViewById(R.id.tvTitle);
                            if (mTvTitle != null) {
                                mTvTitle.setFocusable(true);
                                mTvTitle.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
                                mTvTitle.setContentDescription(TransparentActivity.this.getString(R.string.activity_label_blank_for_cato));
                            }
                        }
                    }, 500L);
                }

            }catch (Exception e)
            {
                // This can happen if home button is hit and the screen is blanked off
            }
        }
    }

    @Override
    public void showStartFlow() {
        
    }
    @Override
    public void onBackPressed() {
        //Dont allow back button in Transparentscreen
    }
    /*
         * Common function used for either full logout or when alert is encountered during processing
         */
    @Override
    public void doLogoutCleanup(boolean full){
        LLog.d("doLogoutCleanup transparent");

        //Release resources within widgets and video players.
        if (DLAppData.instance().chargeTimeout != null && DLAppData.instance().chargeTimeout != 0) {
            LifeVideo.dischargeAllPlayers();
            runOnUiThread(DLAppData.instance().new LogoutCleanup());
        }

        // Remember-me is read before normalizeInstance resets shared state.
        boolean isRemembered = Utilities.getInstance().isRememberMeChecked(DigitalLifeApplication.getAppContext());
        DLAppData.instance().isLogOff = true;
        DLAppData.instance().isSessionAlive = false;
        DLAppData.instance().normalizeInstance();
        //must be removed to clear icons from widget before logging back in.
        Fragment dFragment = getSupportFragmentManager().findFragmentById(R.id.container);    //need to cast this to a HomeFragment first
        if (dFragment instanceof HomeFragment) {
            ((HomeFragment)dFragment).clearWidgetResources();
        }

        if(full && isRemembered){
            int badgeCount  = Utilities.getInstance().readIntPreferences("BADGE",TransparentActivity.this);
            Intent loginIntent;
            if (badgeCount == 0)
                loginIntent = new Intent(this, LoginActivity.class);
            else {
                loginIntent = new Intent();
                String packageName = getPackageName();
                int maxNumberOfBadges = 10;   //Max Number of Notification Icons supported
                // Caps the badge count at 10, e.g. 4 targets push4 and 25 targets push10.
                int nBadge = (badgeCount >= maxNumberOfBadges ) ? maxNumberOfBadges : badgeCount;
                loginIntent.setComponent(new ComponentName(packageName, "com.att.digitallife.activity.push" + nBadge));
            }
            startActivity(loginIntent);
            finish();
        }else if(!full && isRemembered){
            finish();
            // Ends the whole process right after requesting finish, so no login screen is shown.
            System.exit(0);
        }
        else{
            int badgeCount  = Utilities.getInstance().readIntPreferences("BADGE",TransparentActivity.this);
            Intent loginIntent;
            if (badgeCount == 0)
                loginIntent = new Intent(this, LoginActivity.class);
            else {
                loginIntent = new Intent();
                String packageName = getPackageName();
                int maxNumberOfBadges = 10;                //Max Number of Notification Icons supported
                // Same cap as the full-logout branch, e.g. 10 or more targets push10.
                int nBadge = (badgeCount >= maxNumberOfBadges ) ? maxNumberOfBadges : badgeCount;
                loginIntent.setComponent(new ComponentName(packageName, "com.att.digitallife.activity.push" + nBadge));
            }
            startActivity(loginIntent);
            finish();
        }
    }
}

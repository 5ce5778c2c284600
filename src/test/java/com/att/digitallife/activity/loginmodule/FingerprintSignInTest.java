/*
 * Walks through turning on fingerprint sign-in after a remembered sign-in, and then signing in
 * with it. The biometric shadow is set to report that authentication is possible, so the app
 * offers fingerprint sign-in. tapInDialog waits for each dialog that follows the sign-in and taps
 * its button. After sign-out, the test taps the fingerprint link, calls the activity's success
 * callback itself and checks that the main activity starts.
 */
package com.att.digitallife.activity.loginmodule;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.CheckBox;
import com.att.digitallife.AppSession;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.utilities.Utilities;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Fingerprint opt-in after the first sign-in, then a sign-in with the fingerprint. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintSignInTest {

    /** Taps the view in the dialog shown last, once a dialog holding it is shown (five seconds at most). */
    static void tapInDialog(int id) throws Exception {
        Dialog d = null;
        // Polls up to 100 times at 50 ms, about five seconds, and stops as soon as the newest
        // dialog is showing and holds the view.
        for (int i = 0; i < 100 && (d == null || !d.isShowing() || d.findViewById(id) == null); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            d = ShadowDialog.getLatestDialog();
        }
        // If the loop ran out, d is null or lacks the view, and this call throws.
        d.findViewById(id).performClick();
        // Runs the work the click posted before the next step looks at the screen.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void optInThenSignInWithFingerprint() throws Exception {
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        AppSession.backend();
        LoginActivity login = (LoginActivity) AppSession.signInScreen();
        ((CheckBox) login.findViewById(R.id.cbRememberMe)).setChecked(true);
        Activity main = AppSession.open(AppSession.nextStarted(AppSession.signIn(login, "master", "Master#2024")));
        // These dialogs come in order after the first sign-in; each tap waits for its own dialog.
        tapInDialog(R.id.btnConfirmationDialogOK); // what's new
        tapInDialog(R.id.btnCancel); // no notifications
        tapInDialog(R.id.btnTouchIDEnable);
        // Enabling fingerprint stores "Yes" under finger_print_use.
        assertEquals("Yes", Utilities.getInstance().readPreferences("finger_print_use", main));
        tapInDialog(R.id.btnTouchIDConfirmation);
        main.findViewById(R.id.sign_out_tab).performClick();
        login = (LoginActivity) AppSession.open(AppSession.nextStarted(main));
        // After sign-out, the sign-in screen shows the fingerprint link.
        assertEquals(View.VISIBLE, login.findViewById(R.id.tvFingerprint).getVisibility());
        login.findViewById(R.id.tvFingerprint).performClick();
        // The activity's success callback is called directly after the tap.
        login.onAuthenticated();
        main = AppSession.open(AppSession.nextStarted(login));
        assertEquals(DigitalLifeMainActivity.class, main.getClass());
        main.findViewById(R.id.sign_out_tab).performClick();
    }
}

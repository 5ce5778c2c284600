/*
 * Drives the screens that change a user profile: user id, password, alarm PIN, passcode, duress
 * PIN, security questions, permissions and billing address. Each test signs in as master through
 * SettingsScreens, opens a profile from the list and taps the row that starts the change screen.
 * Wrong input is tried first and must show the screen's own validation text. Valid input must
 * finish the screen, and the change is then checked on the server, either by signing in with
 * client or by reading the profile or value through the REST manager. Server data changed by a
 * test is set back through REST before the test ends, in finally where the test uses one.
 */
package com.att.digitallife.activity.userprofile;

import static com.att.digitallife.fragments.systemsettings.SettingsScreens.client;
import static com.att.digitallife.fragments.systemsettings.SettingsScreens.press;
import static com.att.digitallife.fragments.systemsettings.SettingsScreens.profile;
import static com.att.digitallife.fragments.systemsettings.SettingsScreens.tap;
import static com.att.digitallife.fragments.systemsettings.SettingsScreens.type;
import static com.att.digitallife.fragments.systemsettings.SettingsScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.att.app2.core.api.rest.RestServicesManager;
import com.att.app2.core.api.rest.data.UserProfiles.BillingAddress;
import com.att.app2.core.api.rest.data.UserProfiles.ChangeSecurityQuestions;
import com.att.app2.core.api.rest.data.UserProfiles.Handle.ChangeHandle;
import com.att.app2.core.api.rest.data.UserProfiles.Pin.AlarmPin;
import com.att.app2.core.api.rest.data.UserProfiles.SecurityQuestion;
import com.att.app2.core.api.rest.data.UserProfiles.UserProfile;
import com.att.digitallife.AppSession;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.api.DataManager;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.systemsettings.SettingsScreens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens that change a profile's user id, password, PINs, questions, permissions, billing address. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileChangeScreensTest {

    /**
     * True only when the view is visible and its text equals the given string resource; hidden or
     * differing text gives false.
     */
    private static boolean shows(Activity a, int id, int text) {
        TextView v = a.findViewById(id);
        return v.isShown() && v.getText().toString().equals(a.getString(text));
    }

    /** Signs in as master and opens the user profiles. */
    private static ListView profiles() throws Exception {
        return SettingsScreens.profiles("master", "Master#2024");
    }

    @Test
    public void aCustomProfilesPasswordAndPermissionsChange() throws Exception {
        ListView list = profiles();
        DataManager rest = DLAppData.instance().getRestManager();
        String gw = DLAppData.instance().getGatewayId();
        // A throwaway custom profile is created through REST, so the test never changes an
        // existing user's password or rights.
        UserProfile temp = new UserProfile("CUSTOM");
        temp.setUserType("CUSTOM");
        temp.setUserName("tiatemp");
        temp.setPassword("Temp#2024");
        temp.setFirstName("Tia");
        temp.setLastName("Temp");
        temp.setEmail("tia@example.com");
        rest.createUserProfile(gw, temp);
        try {
            // The profile list is reopened from the main activity so that it includes the profile
            // just created.
            Activity tia = profile(SettingsScreens.profiles((DigitalLifeMainActivity) list.getContext()), "tiatemp");
            Activity password = tap(tia, R.id.llUserProfileChangePassword);
            type(password, R.id.etNewPassword, "Temp#2025");
            type(password, R.id.etReEnterNewPassword, "Temp#2026");
            password.findViewById(R.id.btnChangePasswordSave).performClick();
            // Different new and repeated passwords are refused on the screen, before anything is
            // sent.
            assertTrue(shows(password, R.id.tvReEnterNewPasswordValidationError, R.string.user_profile_password_mismatch));
            type(password, R.id.etReEnterNewPassword, "Temp#2025");
            password.findViewById(R.id.btnChangePasswordSave).performClick();
            assertTrue(until(password::isFinishing));
            // client signs in with the given pair; null for the old password and an object for the
            // new one show that the change reached the server.
            assertNull(client("tiatemp", "Temp#2024"));
            assertNotNull(client("tiatemp", "Temp#2025"));

            Activity permissions = tap(tia, R.id.llUserProfilesPermissions);
            assertEquals("Custom Access", ((Spinner) permissions.findViewById(R.id.spinnerPermissionLevels)).getSelectedItem());
            // Turns on the add and delete programs right for the profile.
            press(permissions, R.id.llAddDeletePrograms);
            permissions.findViewById(R.id.btnSavePermissions).performClick();
            assertTrue(until(permissions::isFinishing));
            assertTrue(SettingsScreens.serverProfile("tiatemp").getIsAddRemovePrograms());

            Activity again = tap(tia, R.id.llUserProfilesPermissions);
            press(again, R.id.llEditAccounts);
            // While this thread holds the backend's monitor, the save request cannot be answered,
            // so both Back presses happen before any reply arrives.
            synchronized (AppSession.backend()) { // the server answers only once the user has left
                again.findViewById(R.id.btnSavePermissions).performClick();
                ShadowDialog.getLatestDialog().onBackPressed(); // the first Back closes the wait dialog
                again.onBackPressed();
            }
            // Once the reply comes after the screen was left, a success toast still appears and
            // the right is saved.
            assertTrue(AppSession.settled());
            assertEquals(again.getString(R.string.user_profile_change_permission_success), ShadowToast.getTextOfLatestToast());
            assertTrue(SettingsScreens.serverProfile("tiatemp").getIsEditAccounts());
        } finally {
            // The profile is deleted by the uuid read from the server, whether or not the test
            // passed.
            rest.deleteUserProfile(gw, SettingsScreens.serverProfile("tiatemp").getUuid());
        }
    }

    @Test
    public void alarmPinPasscodeAndDuressPinChange() throws Exception {
        ListView list = profiles();
        Activity sam = profile(list, "guest");
        Activity pin = tap(sam, R.id.llChangeSecurityPin);
        type(pin, R.id.etEnter4DigitPIN, "8642");
        type(pin, R.id.etReEnter4DigitPIN, "8640");
        pin.findViewById(R.id.btnChangeAlarmPinSave).performClick();
        // Different PINs are refused with the mismatch text.
        assertTrue(shows(pin, R.id.tvReEnter4DigitPINValidationError, R.string.user_profile_change_security_pin_validation_pin_mismatch_error));
        type(pin, R.id.etReEnter4DigitPIN, "8642");
        pin.findViewById(R.id.btnChangeAlarmPinSave).performClick();
        assertTrue(until(pin::isFinishing));
        RestServicesManager guest = client("guest", "Guest#2024");
        String gw = DLAppData.instance().getGatewayId();
        // Signed in as guest, the server accepts the new PIN with status "0".
        assertEquals("0", guest.getUserService().authenticatePin(gw, "8642").status);

        Activity pat = profile(list, "master");
        Activity passcode = tap(pat, R.id.llChangeAlarmPasscode);
        type(passcode, R.id.etEnterOldPasscode, "1357");
        // Old and new passcode are the same, so the passcode is saved without being changed.
        type(passcode, R.id.etNewPasscode, "1357");
        passcode.findViewById(R.id.btnChangeAlarmPasscodeSave).performClick();
        assertTrue(until(passcode::isFinishing));

        // The remove button stays invisible while no duress PIN is set.
        assertTrue(until(() -> pat.findViewById(R.id.btnRemoveDuressPin).getVisibility() == View.INVISIBLE));
        Activity duress = tap(pat, R.id.llUserProfilesDuressPin);
        type(duress, R.id.etEnter4DigitDuressPIN, "9753");
        type(duress, R.id.etReEnter4DigitDuressPIN, "9753");
        duress.findViewById(R.id.btnChangeDuressPinSave).performClick();
        // Saving a duress PIN asks for confirmation first.
        SettingsScreens.confirm(R.id.btnConfirmationDialogOK);
        assertTrue(until(duress::isFinishing));
        DataManager rest = DLAppData.instance().getRestManager();
        // The server then reports a duress PIN set for user 1001.
        assertEquals("true", rest.checkIsUserDuressPINSet(gw, "1001").content);

        Activity again = profile(list, "master");
        assertTrue(until(() -> again.findViewById(R.id.btnRemoveDuressPin).isShown()));
        again.findViewById(R.id.btnRemoveDuressPin).performClick();
        // Removing it needs the delete confirmation, after which the button hides and the server
        // reports "false".
        SettingsScreens.confirm(R.id.btnDelete);
        assertTrue(until(() -> again.findViewById(R.id.btnRemoveDuressPin).getVisibility() == View.INVISIBLE));
        assertEquals("false", rest.checkIsUserDuressPINSet(gw, "1001").content);

        // Sets user 1002's alarm PIN back to 5678 through REST.
        AlarmPin back = new AlarmPin();
        back.setNewPin("5678");
        back.setConfirmNewPin("5678");
        rest.changeAlarmPin(gw, "1002", back);
    }

    @Test
    public void theOwnersUserIdChanges() throws Exception {
        try {
            Activity userId = tap(profile(profiles(), "master"), R.id.llUserProfileChangeUserId);
            // The id already in use is rejected by the availability check.
            type(userId, R.id.etCHUIDEnterUserId, "master");
            userId.findViewById(R.id.btnCHUIDCheckAvailability).performClick();
            assertTrue(until(() -> shows(userId, R.id.tvNewUserIdValidationError, R.string.user_profile_uid_validation_error)));
            type(userId, R.id.etCHUIDEnterUserId, "patowner");
            // A new id with a wrong current password is refused with the invalid-password text.
            type(userId, R.id.etCHUIDEnterPassword, "Wrong#2024");
            userId.findViewById(R.id.btnChangeUserIdSave).performClick();
            assertTrue(until(() -> shows(userId, R.id.tvCHUIDEnterPasswordValidationError, R.string.user_profile_invalid_password)));
            type(userId, R.id.etCHUIDEnterPassword, "Master#2024");
            userId.findViewById(R.id.btnChangeUserIdSave).performClick();
            assertTrue(until(userId::isFinishing));
            // Signing in with the new id and the same password proves the change.
            assertNotNull(client("patowner", "Master#2024"));
        } finally {
            // The old id is restored through REST even if a check failed, and the last line checks
            // that sign-in with it works again.
            ChangeHandle back = new ChangeHandle();
            back.setNewHandle("master");
            back.setCurrentPassword("Master#2024");
            DLAppData.instance().getRestManager().changeUserHandle(DLAppData.instance().getGatewayId(), "1001", back);
        }
        assertNotNull(client("master", "Master#2024"));
    }

    private static SecurityQuestion question(String question, String answer) {
        SecurityQuestion q = new SecurityQuestion();
        q.setQuestion(question);
        q.setAnswer(answer);
        return q;
    }

    @Test
    public void securityQuestionsAndBillingAddressChange() throws Exception {
        Activity pat = profile(profiles(), "master");
        Activity questions = tap(pat, R.id.llChangeSecurityQuestion);
        Spinner first = questions.findViewById(R.id.spinnerCHSQQuestionsList1);
        // The list of questions loads after the screen opens; the test waits for its two entries
        // before choosing one.
        assertTrue(until(() -> first.getAdapter() != null && first.getAdapter().getCount() == 2));
        first.setSelection(1);
        type(questions, R.id.etCHSQAnswer1, "Car");
        questions.findViewById(R.id.btnChangeSecurityQuestionSave).performClick();
        // "Car" is refused as too short, while "Beetle" passes below; answer 3 is checked on its
        // own, so "Red" fails until it is replaced with "Blue sky".
        assertTrue(shows(questions, R.id.tvCHSQAnswer1ValidationError, R.string.user_profile_change_security_question_validation_error_short_answer));
        type(questions, R.id.etCHSQAnswer1, "Beetle");
        type(questions, R.id.etCHSQAnswer2, "Springfield");
        type(questions, R.id.etCHSQAnswer3, "Red");
        questions.findViewById(R.id.btnChangeSecurityQuestionSave).performClick();
        assertTrue(shows(questions, R.id.tvCHSQAnswer3ValidationError, R.string.user_profile_change_security_question_validation_error_short_answer));
        type(questions, R.id.etCHSQAnswer3, "Blue sky");
        questions.findViewById(R.id.btnChangeSecurityQuestionSave).performClick();
        assertTrue(until(questions::isFinishing));
        // The server's first question is now the one picked at index 1.
        assertEquals("What was your first car?", SettingsScreens.serverProfile("master").getUserSelectedSecurityQuestion().getSecurityQuestion1().getQuestion());
        // The three seeded questions and answers are written back through REST.
        ChangeSecurityQuestions seed = new ChangeSecurityQuestions();
        seed.setSecurityQuestionAnswer1(question("What was the name of your first pet?", "Rex"));
        seed.setSecurityQuestionAnswer2(question("In what city were you born?", "Springfield"));
        seed.setSecurityQuestionAnswer3(question("What is your favorite color?", "Blue"));
        DLAppData.instance().getRestManager().changeSecurityQuestions(DLAppData.instance().getGatewayId(), "1001", seed);

        Activity billing = tap(pat, R.id.llUserProfileChangeBillingAddress);
        assertEquals("Dallas", ((TextView) billing.findViewById(R.id.etChangeBillingAddressCityValue)).getText().toString());
        // A three-digit ZIP is refused with a validation message.
        type(billing, R.id.etChangeBillingAddressZipValue, "752");
        billing.findViewById(R.id.btnChangeBillingAddressSave).performClick();
        assertTrue(billing.findViewById(R.id.tvChangeBillingAddressZipValidation).isShown());
        type(billing, R.id.etChangeBillingAddressZipValue, "75202");
        type(billing, R.id.etChangeBillingAddressCityValue, "Plano");
        billing.findViewById(R.id.btnChangeBillingAddressSave).performClick();
        assertTrue(until(billing::isFinishing));
        DataManager rest = DLAppData.instance().getRestManager();
        BillingAddress saved = rest.getBillingAddress(DLAppData.instance().getGatewayId()).getContent();
        assertEquals("Plano", saved.getCity());
        // The phone number is shown formatted, but the server keeps only digits.
        assertEquals("2145550199", saved.getHomePhone()); // shown formatted, kept as digits
        // City and ZIP go back to their seeded values.
        saved.setCity("Dallas");
        saved.setZip("75201");
        rest.postBillingAddress(DLAppData.instance().getGatewayId(), saved);
    }

    @Test
    public void aTypedPasswordStaysWhenTheScreenIsMadeAnew() throws Exception {
        Activity pat = profile(profiles(), "master");
        press(pat, R.id.llUserProfileChangePassword);
        // Building the screen from the intent that the tap started gives it the same extras as the
        // running app.
        ActivityController<UserProfileChangePasswordActivity> password = Robolectric.buildActivity(
                UserProfileChangePasswordActivity.class, AppSession.nextStarted(pat)).setup();
        type(password.get(), R.id.etNewPassword, "Temp#2025");
        // the system makes the screen anew, e.g. after a settings change
        password.recreate();
        // Text typed before the screen was made anew is still in the field afterwards.
        assertEquals("Temp#2025", ((TextView) password.get().findViewById(R.id.etNewPassword)).getText().toString());
    }
}

/*
 * Robolectric tests drive the user-profile screens of the system settings through SettingsScreens
 * and AppSession: listing and renaming a profile, creating a guest with a PIN and deleting it,
 * saving a passcode or PIN while the user leaves, and making an alarm PIN for a user who has none.
 * Most tests open the list with SettingsScreens.profiles, reach a profile screen, type into
 * fields, tap save and then read the stored record back with SettingsScreens.serverProfile. The
 * leave-while-saving cases hold the lock on AppSession.backend() so that the server's answer comes
 * late. Tests put back what they change: the edited name is restored and created users are
 * deleted.
 */
package com.att.digitallife.fragments.systemsettings;

import static com.att.digitallife.fragments.systemsettings.SettingsScreens.type;
import static com.att.digitallife.fragments.systemsettings.SettingsScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.att.app2.core.api.rest.RestServicesManager;
import com.att.app2.core.api.rest.data.UserProfiles.UserProfile;
import com.att.app2.core.api.rest.service.UserProfilesService;
import com.att.digitallife.AppSession;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user profiles list, editing, creating and deleting a profile. */
@RunWith(RobolectricTestRunner.class)
public class UserProfilesTest {

    /** Opens the screen from the profile, types the code twice, saves and leaves with Back before the server answers. */
    private static void leaveWhileSaving(Activity profile, int row, int[] ids, String code, int success) throws Exception {
        // ids holds the two entry fields and then the save button, in that order, and the same
        // code goes into both fields; row is the item tapped on the profile screen to open the
        // passcode or PIN screen.
        Activity screen = SettingsScreens.tap(profile, row);
        type(screen, ids[0], code);
        type(screen, ids[1], code);
        // The click, the closing of the dialog and Back all run while the lock is held, so the
        // save completes only after the screen that asked for it is already finishing.
        synchronized (AppSession.backend()) { // the server answers only once the user has left
            screen.findViewById(ids[2]).performClick();
            ShadowDialog.getLatestDialog().onBackPressed(); // the first Back closes the wait dialog
            // The second Back leaves the passcode or PIN screen itself.
            screen.onBackPressed();
        }
        // After the lock is released, AppSession.settled() must report true before the toast is
        // read.
        assertTrue(AppSession.settled());
        // The success toast must still appear even though the screen that started the save has
        // gone.
        assertEquals(screen.getString(success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theListShowsTheServersProfilesAndAnEditedNameIsSaved() throws Exception {
        ListView list = SettingsScreens.profiles("master", "Master#2024");
        assertEquals("Pat Owner", ((TextView) list.getChildAt(0).findViewById(R.id.tvUserProfilesListContactName)).getText().toString());
        Activity sam = SettingsScreens.profile(list, "guest");
        assertEquals("guest", ((TextView) sam.findViewById(R.id.etUserProfileGuestNickName)).getText().toString());
        // A first name of a single space must be refused: save shows the first-name validation
        // message and the screen stays open.
        type(sam, R.id.tvFirstName, " ");
        sam.findViewById(R.id.btnSaveUserProfile).performClick();
        assertTrue(sam.findViewById(R.id.tvUserProfileFirstNameValidation).isShown());
        type(sam, R.id.tvFirstName, "Samuel");
        sam.findViewById(R.id.btnSaveUserProfile).performClick();
        // until polls because the screen finishes only after the server has accepted the save.
        assertTrue(until(sam::isFinishing));
        UserProfile saved = SettingsScreens.serverProfile("guest");
        assertEquals("Samuel", saved.getFirstName());
        assertTrue(saved.getIsEnhancedSecurity()); // untouched settings stay as they were
        // Puts the first name back to Sam directly through the REST manager, so later runs start
        // from the same record.
        saved.setFirstName("Sam");
        DLAppData.instance().getRestManager().updateUserProfile(DLAppData.instance().getGatewayId(), saved);
    }

    @Test
    public void aNewGuestNeedsAPinAndIsCreatedThenDeleted() throws Exception {
        ListView list = SettingsScreens.profiles("master", "Master#2024");
        Activity options = SettingsScreens.tap((Activity) list.getContext(), R.id.btnAddNewProfile);
        Activity guest = SettingsScreens.tap(options, R.id.rlCreateGuestAccess);
        type(guest, R.id.tvFirstName, "Kim");
        type(guest, R.id.tvLastName, "Sitter");
        type(guest, R.id.etUserProfilesEmail, "kim@example.com");
        type(guest, R.id.etUserProfileGuestNickName, "kim.sitter");
        // The first save has no PIN and the nickname "kim.sitter", so both the PIN and the
        // nickname validation messages must show.
        guest.findViewById(R.id.btnSaveUserProfile).performClick();
        assertTrue(guest.findViewById(R.id.tvUserProfilePinValidation).isShown());
        assertTrue(guest.findViewById(R.id.tvUserProfileGuestNickNameValidation).isShown());
        // The same nickname without the dot is then accepted.
        type(guest, R.id.etUserProfileGuestNickName, "kimsitter");
        // The PIN is set on its own screen, which finishes right after its save, so no polling is
        // needed on it.
        Activity pin = SettingsScreens.tap(guest, R.id.llChangeSecurityPin);
        type(pin, R.id.etEnter4DigitPIN, "4321");
        type(pin, R.id.etReEnter4DigitPIN, "4321");
        pin.findViewById(R.id.btnChangeAlarmPinSave).performClick();
        assertTrue(pin.isFinishing());
        guest.findViewById(R.id.btnSaveUserProfile).performClick();
        assertTrue(until(guest::isFinishing));
        // The server must list the new user as GUEST with an alarm PIN.
        UserProfile kim = SettingsScreens.serverProfile("kimsitter");
        assertEquals("GUEST", kim.getUserType());
        assertTrue(kim.isHasAlarmPin());

        // The list is opened again from the same main activity so the new profile is listed.
        list = SettingsScreens.profiles((DigitalLifeMainActivity) list.getContext());
        Activity shown = SettingsScreens.profile(list, "kimsitter");
        shown.findViewById(R.id.btnDeleteUserProfile).performClick();
        SettingsScreens.confirm(R.id.btnDelete);
        assertTrue(until(shown::isFinishing));
        // serverProfile returns null once the profile is gone on the server.
        assertEquals(null, SettingsScreens.serverProfile("kimsitter"));
    }

    @Test
    public void aPasscodeOrPinSavedWhileTheUserLeavesIsReported() throws Exception {
        ListView list = SettingsScreens.profiles("master", "Master#2024");
        // On the master profile the old and the new passcode are both typed as 1357.
        leaveWhileSaving(SettingsScreens.profile(list, "master"), R.id.llChangeAlarmPasscode,
                new int[] {R.id.etEnterOldPasscode, R.id.etNewPasscode, R.id.btnChangeAlarmPasscodeSave}, "1357",
                R.string.user_profile_change_alarm_passcode_success);
        // On the guest profile the PIN is entered and re-entered as 5678.
        leaveWhileSaving(SettingsScreens.profile(list, "guest"), R.id.llChangeSecurityPin,
                new int[] {R.id.etEnter4DigitPIN, R.id.etReEnter4DigitPIN, R.id.btnChangeAlarmPinSave}, "5678",
                R.string.user_profile_change_seq_pin_success);
    }

    @Test
    public void aUserWithoutAnAlarmPinIsTakenToMakeOne() throws Exception {
        // The result of AppSession.backend() is unused here; it is called before a REST client is
        // built.
        AppSession.backend();
        // A separate REST client signed in as master creates and later deletes the temporary user
        // outside the app's own session.
        RestServicesManager rest = SettingsScreens.client("master", "Master#2024");
        UserProfilesService master = rest.getUserProfilesService();
        String gw = rest.getUserService().getUserDetails().getGateways().get(0).getId();
        UserProfile lee = new UserProfile("CUSTOM");
        lee.setUserType("CUSTOM");
        lee.setUserName("leetemp");
        lee.setPassword("Temp#2024");
        lee.setFirstName("Lee");
        lee.setLastName("Temp");
        lee.setEmail("lee@example.com");
        // The profile is turned into JSON, given an empty permissions array and read back, so the
        // create request carries that field.
        JsonObject sent = new Gson().toJsonTree(lee).getAsJsonObject();
        sent.add("permissions", new JsonArray()); // as the server lists for each user
        // The returned content is the new user's uuid, used by the PIN check and by the cleanup.
        String uuid = master.createUserProfile(gw, new Gson().fromJson(sent, UserProfile.class)).content;
        // The finally block deletes the temporary user even when an assertion fails.
        try {
            Activity main = AppSession.signIn("leetemp", "Temp#2024");
            // Waits until the app is connected and isPinSet is known, not null, before the alarm
            // tab is used.
            assertTrue(until(() -> DLAppData.instance().getEServiceConnectedState() && DLAppData.instance().isPinSet() != null));
            main.findViewById(R.id.alarm_tab).performClick();
            AppSession.open(AppSession.nextStarted(main)).findViewById(R.id.llArmAway).performClick();
            SettingsScreens.confirm(R.id.btnDelete); // Create alarm PIN
            // The PIN screen is the next activity started from main.
            Activity pin = AppSession.open(AppSession.nextStarted(main));
            type(pin, R.id.etEnter4DigitPIN, "2468");
            type(pin, R.id.etReEnter4DigitPIN, "2468");
            pin.findViewById(R.id.btnChangeAlarmPinSave).performClick();
            assertTrue(until(pin::isFinishing));
            // The master client confirms through getAlarmPin that the new user now has a PIN.
            assertTrue(master.getAlarmPin(gw, uuid).content);
        } finally {
            master.deleteUserProfile(gw, uuid);
        }
    }

    @Test
    public void leavingWhileTheListLoadsLeavesNoWaitDialog() throws Exception {
        // setup() takes the main activity, started with the signed-in intent, up to resumed.
        ActivityController<DigitalLifeMainActivity> main = Robolectric.buildActivity(DigitalLifeMainActivity.class, AppSession.signedIn("master", "Master#2024")).setup();
        SettingsScreens.profiles(main.get());
        ViewPager pager = main.get().findViewById(R.id.viewPagerSystemSettings);
        // The profiles page's index is kept so the pager can come back to it.
        int profiles = pager.getCurrentItem();
        main.pause().stop();
        main.restart().resume(); // back in the app: the list loads anew
        // Moves to another page first, 1 when the profiles page is 0 and 0 otherwise, so the next
        // call really changes the page.
        pager.setCurrentItem(profiles == 0 ? 1 : 0);
        pager.setCurrentItem(profiles); // the wait dialog shows while the list loads
        main.pause().stop(); // left again before the list has loaded
        main.restart().resume();
        // settled must report true, which this test takes to mean no wait dialog is left.
        assertTrue(AppSession.settled());
    }
}

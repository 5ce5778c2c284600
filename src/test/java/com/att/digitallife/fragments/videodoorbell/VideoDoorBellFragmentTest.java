/*
 * Drives the doorbell screen under Robolectric against the app's stub backend. Each doorbell test
 * opens the screen through answer(), which signs in, replays the activity start that
 * VideoDoorBellActivity.startActivity records and waits for live video. Every screen opened is
 * kept in a shared list so that the @After step can tear it down, including when one test opens
 * two screens that compete for the talk channel. Talk, picker and settings work finish on
 * background threads, so assertions poll with CameraScreens.until and a time limit. The settings
 * test puts the doorbell's tune and approach flag back in finally, so later tests start from those
 * values.
 */
package com.att.digitallife.fragments.videodoorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.codecs.CodecChannels;
import com.att.app2.core.codecs.CodecFactory;
import com.att.digitallife.AppSession;
import com.att.digitallife.activity.VideoDoorBellActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.fragments.camera.CameraScreens;
import com.att.digitallife.fragments.device.DeviceScreens;
import com.att.digitallife.stubserver.StubServer;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The doorbell's live view, talking through it, and a paired device switched from it; its chime and approach settings. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VideoDoorBellFragmentTest {

    /**
     * Filled only by answer(). JUnit makes a new instance for each test method, so this list holds
     * only the current test's screens.
     */
    private final List<ActivityController<VideoDoorBellActivity>> screens = new ArrayList<>();

    /** Leaves the doorbell screens, which hangs up their talk channel. */
    @After
    public void close() {
        // Screens are closed in the order they were opened.
        for (ActivityController<VideoDoorBellActivity> c : screens) {
            // The controller drives the lifecycle one step at a time, so pause must come before
            // stop and stop before destroy.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void answerShowsTheVisitorAndTheUsersVoiceReachesTheDoorbell() throws Exception {
        // answer() returns only once video plays, so the talk tap below acts on a live session.
        Activity vdb = answer();
        StubServer doorbell = AppSession.backend();
        // Set up before the tap that opens talk, because the loudness check measures what the
        // screen sends once talk is open.
        CameraScreens.toneMicrophone();
        vdb.findViewById(R.id.talkLayout).performClick();
        // Polls for up to 8000 ms until the audio the backend recorded for VD-1 decodes to a peak
        // above 4000. No audio gives null, which loudness turns into a peak of 0, so the check
        // keeps failing.
        assertTrue(CameraScreens.until(() -> loudness(doorbell.heard("VD-1")) > 4000, 8000));
        assertEquals(vdb.getString(R.string.micOn_unicode), text(vdb, R.id.talkIconImageView));
        // talking turns listening on; a tap on listen mutes the visitor again
        assertEquals(vdb.getString(R.string.speakOn_unicode), text(vdb, R.id.speakIconImageView));
        // Turns listening off while talk stays on; only the speaker icon changes.
        vdb.findViewById(R.id.speakLayout).performClick();
        assertEquals(vdb.getString(R.string.speakOff_unicode), text(vdb, R.id.speakIconImageView));
        // A second tap on talk closes it, and the mic icon returns to off.
        vdb.findViewById(R.id.talkLayout).performClick();
        assertEquals(vdb.getString(R.string.micOff_unicode), text(vdb, R.id.talkIconImageView));
    }

    @Test
    public void talkingWhileTheDoorbellIsAnsweredElsewhereIsRefused() throws Exception {
        VideoDoorBellActivity first = answer();
        // The first screen must finish its own background try and hold the channel before the
        // second screen answers.
        assertTrue(CameraScreens.until(() -> triedTalk(first), 5000)); // it holds the talk channel
        VideoDoorBellActivity second = answer();
        // a moment later, as a person would, the second phone taps talk: once its background try of the channel has ended
        assertTrue(CameraScreens.until(() -> triedTalk(second), 5000));
        // This tap comes only after the second screen's background try has ended, so the refusal
        // comes from this tap.
        second.findViewById(R.id.talkLayout).performClick();
        // The refusal shows as a dialog fragment tagged MessageDialog; the poll allows 8000 ms for
        // the backend round trip.
        assertTrue(CameraScreens.until(() -> second.getSupportFragmentManager().findFragmentByTag("MessageDialog") != null, 8000));
        Dialog shown = ((DialogFragment) second.getSupportFragmentManager().findFragmentByTag("MessageDialog")).getDialog();
        assertEquals(second.getString(R.string.doorbell_answered_desc), ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        // After the refusal the mic icon stays off.
        assertEquals(second.getString(R.string.micOff_unicode), text(second, R.id.talkIconImageView));
    }

    @Test
    public void aLightPairedWithTheDoorbellIsSwitchedFromIt() throws Exception {
        VideoDoorBellActivity vdb = answer();
        // Tapping the empty left device slot opens the picker dialog.
        vdb.findViewById(R.id.lhsDeviceLayout).performClick();
        assertTrue(CameraScreens.until(() -> vdb.getSupportFragmentManager().findFragmentByTag("VideoDoorBellDevicePicker") != null, 3000));
        Dialog picker = ((DialogFragment) vdb.getSupportFragmentManager().findFragmentByTag("VideoDoorBellDevicePicker")).getDialog();
        ListView devices = picker.findViewById(R.id.deviceListView);
        // The loop finds the adapter position of the device whose name attribute is Porch Light.
        int porch = 0;
        while (!"Porch Light".equals(((Device) devices.getAdapter().getItem(porch)).getAttributeValue("name"))) {
            porch++;
        }
        // The same index is passed as both position and id.
        devices.performItemClick(null, porch, porch);
        picker.findViewById(R.id.saveBtn).performClick();
        // Once saved, the slot shows the picked device's name.
        assertTrue(CameraScreens.until(() -> "Porch Light".equals(text(vdb, R.id.lhsDeviceNameTextView)), 3000));
        // Reads LT-2's switch through a separate client. A value of "on" makes the expected value
        // "off"; any other value makes it "on".
        String before = CameraScreens.server("LT-2", "switch");
        String after = "on".equals(before) ? "off" : "on";
        vdb.findViewById(R.id.lhsDeviceLayout).performClick();
        // The first tap must flip the switch at the backend.
        assertTrue(CameraScreens.until(() -> after.equals(CameraScreens.server("LT-2", "switch")), 5000));
        vdb.findViewById(R.id.lhsDeviceLayout).performClick();
        // The second tap must return it to its first value, which also leaves LT-2 as the test
        // found it.
        assertTrue(CameraScreens.until(() -> before.equals(CameraScreens.server("LT-2", "switch")), 5000));
    }

    @Test
    public void theStoredChimeAndApproachDetectionAreChangedFromTheirPages() throws Exception {
        Activity main = AppSession.signIn("master", "Master#2024");
        try {
            DeviceScreens.settings(main, "Entry", "Front Doorbell");
            main.findViewById(R.id.chimeSettingsLayout).performClick();
            // Rows are read by child index. Index 1 is checked as tune2, and clicking index 3 is
            // expected to store tune4, so index n maps to tune(n+1).
            ListView chimes = (ListView) DeviceScreens.layout(main.findViewById(R.id.chimeListView));
            assertTrue(((CheckBox) chimes.getChildAt(1).findViewById(R.id.selectableImageView)).isChecked()); // the doorbell's tune2
            chimes.performItemClick(chimes.getChildAt(3), 3, 3);
            main.findViewById(R.id.btnDoneDeviceSettingChimeDone).performClick();
            main.findViewById(R.id.answerSettingsLayout).performClick();
            CustomToggleButton approach = main.findViewById(R.id.proximityToggle);
            // The toggle must be visible and already on, matching the stored "yes".
            assertTrue(approach.isShown() && approach.isChecked());
            approach.performClick();
            main.findViewById(R.id.btnDoneAnswerSettingBellDone).performClick();
            // Nothing reaches the backend until settings are saved and then confirmed.
            main.findViewById(R.id.btnSaveDeviceSettings).performClick();
            DeviceScreens.confirm();
            // Both values are polled together, for up to 5000 ms.
            assertTrue(CameraScreens.until(() -> "tune4".equals(DeviceScreens.value("VD-1", "vdb-tune"))
                && "no".equals(DeviceScreens.value("VD-1", "enable-vdb-approach-detection")), 5000));
        } finally {
            // Runs whether or not the assertions failed, putting back the values the test first
            // checked.
            AppSession.backend().report("VD-1", "vdb-tune", "tune2");
            AppSession.backend().report("VD-1", "enable-vdb-approach-detection", "yes");
        }
    }

    /** Signs in and answers the doorbell as its notification does; returns the doorbell screen once the visitor shows. */
    private VideoDoorBellActivity answer() throws Exception {
        Activity main = AppSession.signIn("master", "Master#2024");
        // Records the start intent on the main screen's shadow instead of launching the activity.
        VideoDoorBellActivity.startActivity(main, "VD-1", null, null);
        // setup() runs create, start and resume on the activity built from that recorded intent.
        ActivityController<VideoDoorBellActivity> c = Robolectric.buildActivity(VideoDoorBellActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup();
        screens.add(c);
        VideoDoorBellActivity vdb = c.get();
        // Waits up to 8000 ms for the video view to play.
        assertTrue(CameraScreens.until(() -> CameraScreens.playing(vdb, R.id.videoView), 8000));
        return vdb;
    }

    /** Whether the screen has tried the talk channel that it opens in the background once the visitor shows. */
    private static boolean triedTalk(VideoDoorBellActivity vdb) {
        // Reads the private fields audioPoster and silentTrying by reflection, so renaming either
        // field breaks this check.
        Fragment f = vdb.getSupportFragmentManager().findFragmentByTag("VideoDoorBellFragment");
        // Returns true only when the fragment exists, audioPoster is set and silentTrying is
        // false.
        return f != null && ReflectionHelpers.getField(f, "audioPoster") != null && !(Boolean) ReflectionHelpers.getField(f, "silentTrying");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the largest absolute sample of the audio, or 0 for null or empty input.
     */
    private static double loudness(byte[] mulaw) {
        double peak = 0;
        // Decodes the mu-law bytes with the doorbell's narrowband codec at 8000 Hz.
        for (short s : mulaw == null ? new short[0] : CodecFactory.getCodec(CodecChannels.VideoDoorBellNBAudio).decode(mulaw, 8000, mulaw.length)) {
            peak = Math.max(peak, Math.abs(s));
        }
        return peak;
    }

}

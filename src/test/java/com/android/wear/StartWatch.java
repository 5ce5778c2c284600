package com.android.wear;

import android.content.Intent;

import com.android.wear.activities.LoginActivity;
import com.android.wear.application.DigitalLifeWearApplication;
import com.att.digitallife.start.StartPhone;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the watch program under Robolectric as the host would (its own Application,
 * then its first screen, LoginActivity) on a round watch screen, renders that screen to a PNG and
 * prints its visible text. Run with
 * {@code mvn -q test-compile exec:java@watch}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, application = DigitalLifeWearApplication.class, qualifiers = "w227dp-h227dp-round-watch-xhdpi")
public class StartWatch {

    @Test
    public void start() throws Exception {
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent launch = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), LoginActivity.class);
        StartPhone.show(Robolectric.buildActivity(LoginActivity.class, launch).setup().get(),
                System.getProperty("render.out", "target/watch.png"));
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartWatch.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

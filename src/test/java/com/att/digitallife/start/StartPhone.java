package com.att.digitallife.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.att.digitallife.AppSession;
import com.att.digitallife.homewidgets.Dash;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test: starts the stand-in backend and the phone program under Robolectric as the host would
 * (the manifest's Application, then the launcher activity), renders the sign-in screen to a PNG and
 * prints its visible text, then signs in as the seeded user (-Duser, -Dpassword) and does the same
 * with the screen that follows. Run with {@code mvn -q test-compile exec:java@phone}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
public class StartPhone {

    @Test
    public void start() throws Exception {
        AppSession.backend();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        launch.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("launcher: " + found.get(0).activityInfo.name);
        String png = System.getProperty("render.out", "target/phone.png");
        Activity login = AppSession.open(launch);
        show(login, png);
        // the licence shows once the domain config is in; a user accepts it before signing in
        if (AppSession.await(100, () -> AppSession.licence() != null)) {
            System.out.println("licence shown:");
            printText(AppSession.licence().getWindow().getDecorView());
            AppSession.licence().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            System.out.println("licence accepted");
        }
        Intent next = AppSession.nextStarted(AppSession.signIn(login,
                System.getProperty("user", "master"), System.getProperty("password", "Master#2024")));
        System.out.println("after sign-in: " + (next == null ? "no new screen" : next.getComponent().getClassName()));
        if (next != null) {
            Activity main = AppSession.open(next);
            Dash.idle(600); // past the home page's scroll to the top, half a second after it is made
            show(main, png.replace(".png", "-next.png"));
        }
    }

    /** Draws the activity's window to a PNG and prints the text that a person sees on it. */
    public static void show(Activity activity, String png) throws Exception {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 720, h = root.getHeight() > 0 ? root.getHeight() : 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(png);
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen " + activity.getClass().getName() + " drawn to " + out.getAbsolutePath());
        printText(root);
    }

    private static void printText(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  | " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartPhone.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

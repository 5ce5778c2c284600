package com.att.digitallife.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.att.digitallife.android.phone22.R;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.fragments.camera.CameraLiveFeedFullScreenFragment;

/**
 * Full-screen host for a single camera live feed. It publishes the camera's id through
 * BaseFragmentActivity.setCamGuid only while the activity is started.
 */
public class CameraFullScreenActivity extends BaseFragmentActivity {

    private static final String CAMERA_LIVE_FEED_FRAGMENT_TAG = "LiveFeed";
    private Bundle args;

    @Override
    protected void onStart() {
        super.onStart();
        // args is set in onCreate, which always runs before onStart. It is null when the intent
        // has no "deviceId" bundle.
        if (args != null && args.containsKey("deviceId")) {
            BaseFragmentActivity.setCamGuid(args.getString("deviceId"));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the id with an empty string rather than null whenever the activity leaves the
        // screen.
        BaseFragmentActivity.setCamGuid("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Determine if we are a tablet or a phone. If we are a tablet, force the full screen fragment to be in landscape mode.
        if (getResources().getBoolean(R.bool.is_dual_pane)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else { // We are a phone. Use the orientation passed in the intent.
            int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;  // Default is landscape
            if (getIntent().hasExtra("OrientationType")) {
                // Any value other than reverse landscape ends up as plain landscape.
                orientation = getIntent().getIntExtra("OrientationType", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        setContentView(R.layout.camera_full_screen_activity);
        // Add fragment and get args.
        FragmentManager fm = getSupportFragmentManager();
        // The bundle is stored under the key "deviceId" and is itself expected to contain
        // "deviceId".
        args = getIntent().getBundleExtra("deviceId");
        fm.beginTransaction().replace(R.id.container, CameraLiveFeedFullScreenFragment.newInstance(args), CAMERA_LIVE_FEED_FRAGMENT_TAG).commit();

    }

    @Override
    public void onBackPressed() {
        // super runs first, and only then is the fragment told about the back press.
        super.onBackPressed();
        Fragment frag = getSupportFragmentManager().findFragmentByTag(CAMERA_LIVE_FEED_FRAGMENT_TAG);
        if (frag instanceof BaseNavigationFragment) {
            ((BaseNavigationFragment) frag).onBackKeyPressed();
        }
    }
}

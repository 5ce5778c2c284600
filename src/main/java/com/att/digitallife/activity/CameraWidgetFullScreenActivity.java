/*
 * Shows the full-screen camera fragment with controls. When started from the main activity, it
 * also closes itself once the device is turned upright. The bundle-extra flag decides whether an
 * accelerometer listener is registered. On a switch to portrait, that listener first calls the
 * fragment's back handler, then finishes the activity. onDestroy unregisters the listener, using
 * the two fields set only when it was registered.
 */
package com.att.digitallife.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.att.digitallife.android.phone22.R;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.fragments.camera.CameraWidgetFullScreenWithControlsFragment;

public class CameraWidgetFullScreenActivity extends BaseFragmentActivity {

    private static final String CAMERA_LIVE_FEED_FRAGMENT_TAG = "LiveFeed";
    /**
     * Intent extra holding a bundle; only its IS_FROM_MAIN_ACTIVITY flag is read, and that flag
     * turns on the close-on-portrait behaviour.
     */
    public static final String CAMERA_LIVE_FEED_BUNDLE_EXTRA = "CAMERA_LIVE_FEED_BUNDLE_EXTRA";
    public static final String IS_FROM_MAIN_ACTIVITY = "IS_FROM_MAIN_ACTIVITY";

    /**
     * Both stay null unless the sensor listener was registered, which is why onDestroy checks them
     * before unregistering.
     */
    private SensorManager mSensorManager;
    private SensorEventListener mSensorListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.camera_full_screen_activity);
        // Add fragment and get args.
        FragmentManager fm = getSupportFragmentManager();
        // The fragment always gets an empty bundle; nothing from the intent is passed to it.
        Bundle args = new Bundle();
        // commitAllowingStateLoss lets the transaction go through even if state has already been
        // saved.
        fm.beginTransaction().replace(R.id.container, CameraWidgetFullScreenWithControlsFragment.newInstance(args), CAMERA_LIVE_FEED_FRAGMENT_TAG).commitAllowingStateLoss();
        if (getIntent().hasExtra(CAMERA_LIVE_FEED_BUNDLE_EXTRA)) {
            Bundle cameraLiveFeedBundle = getIntent().getBundleExtra(CAMERA_LIVE_FEED_BUNDLE_EXTRA);
            // The flag defaults to false, so a bundle without it leaves the sensor off.
            if (cameraLiveFeedBundle.getBoolean(IS_FROM_MAIN_ACTIVITY, false)) {
                SensorManager sensorManager = ((SensorManager) getSystemService(Context.SENSOR_SERVICE));
                mSensorManager = sensorManager;
                mSensorListener = new SensorEventListener() {
                    // -1 means no reading yet, 1 landscape and 0 portrait; logging and closing
                    // happen only when the value changes.
                    int orientation = -1;

                    @Override
                    public void onSensorChanged(SensorEvent event) {
                        // values[1] is acceleration along the device's y axis in m/s². Gravity is
                        // about 9.8, so a magnitude under 6.5 means the device is not held
                        // upright. For example, y = 2.0 counts as landscape and y = 9.5 as
                        // portrait.
                        if (event.values[1] < 6.5 && event.values[1] > -6.5) {
                            if (orientation != 1) {
                                Log.d("Sensor", "Landscape");
                            }
                            orientation = 1;
                        } else {
                            if (orientation != 0) {
                                Log.d("Sensor", "Portrait");
                                // The fragment runs its back handling before the activity
                                // finishes, just as it does for a real back press.
                                Fragment frag = getSupportFragmentManager().findFragmentByTag(CAMERA_LIVE_FEED_FRAGMENT_TAG);
                                if (frag instanceof BaseNavigationFragment) {
                                    ((BaseNavigationFragment) frag).onBackKeyPressed();
                                }
                                // Because orientation is then set to 0, later portrait readings do
                                // not call finish again. Since it starts at -1, a first reading
                                // that is already portrait closes the activity at once.
                                finish();
                            }
                            orientation = 0;
                        }
                    }

                    @Override
                    public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    }
                };
                // SENSOR_DELAY_GAME asks for a fast update rate, so the turn to portrait is
                // noticed quickly.
                sensorManager.registerListener(mSensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mSensorManager != null && mSensorListener != null) {
            mSensorManager.unregisterListener(mSensorListener);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the tagged fragment is told through
        // onBackKeyPressed.
        super.onBackPressed();
        Fragment frag = getSupportFragmentManager().findFragmentByTag(CAMERA_LIVE_FEED_FRAGMENT_TAG);
        if (frag instanceof BaseNavigationFragment) {
            ((BaseNavigationFragment) frag).onBackKeyPressed();
        }
    }
}

/*
 * Hosts the camera image slider: it inflates a title-less layout and places a
 * CameraImageSliderFragment in its container, passing on the Bundle found under the "position"
 * intent extra.
 */
package com.att.digitallife.activity.cameragallery;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.att.digitallife.activity.BaseFragmentActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.fragments.camera.CameraImageSliderFragment;

public class CameraGalleryImageSliderActivity extends BaseFragmentActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform rejects it, so this
		// order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_archive_image_slider_activity);

		FragmentManager fm = this.getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.camera_photo_image_container);

		// After recreation the FragmentManager has already restored the slider fragment, so a new
		// one is added only on first creation; otherwise the restored fragment would be replaced.
		if (fragment == null)
		{
			fm.beginTransaction().replace(R.id.camera_photo_image_container, CameraImageSliderFragment.newInstance(getIntent().getBundleExtra("position")))
					.commit();
		}

	}

}

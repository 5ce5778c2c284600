package com.att.digitallife.utilities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.biometric.BiometricManager;
import androidx.core.app.ActivityCompat;

public class BiometricUtils
{
	/**
	 * Method is checking for the availability of the biometric hardware.
	 *
	 * @return Returns true unless the biometric hardware is unavailable
	 */
	public static boolean isHardwareSupported(Context context)
	{
		// Only BIOMETRIC_ERROR_HW_UNAVAILABLE gives false. Every other result, including no
		// hardware, counts as supported.
		BiometricManager manager = BiometricManager.from(context);
		return (manager.canAuthenticate() != BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE);
	}

	public static boolean isFingerprintAvailable(Context context)
	{
		BiometricManager manager = BiometricManager.from(context);
		// canAuthenticate is queried twice. Any result other than no hardware or none enrolled
		// counts as available.
		return (manager.canAuthenticate() != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE && manager.canAuthenticate() != BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
	}

	/**
	 * Check whether the USE_BIOMETRIC permission has been granted (API 28 and up).
	 *
	 * @return bool value to indicate whether or not permission has been granted.
	 */
	public static boolean isPermissionGranted(Context context)
	{
		// Always false below API 28, where USE_BIOMETRIC does not exist. The version test
		// short-circuits the permission check.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) && (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_BIOMETRIC) == PackageManager.PERMISSION_GRANTED);
	}

}

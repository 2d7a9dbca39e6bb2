/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (a device
 * service, not rebuilt here): the services are taken as present, so the check reports SUCCESS.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/** A plain dialog naming the status; null for SUCCESS, as there is no error to show. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		if (errorCode == ConnectionResult.SUCCESS)
			return null;
		// requestCode is ignored; the library's dialog starts its resolution with that request
		// code.
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services unavailable (status " + errorCode + ")")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}

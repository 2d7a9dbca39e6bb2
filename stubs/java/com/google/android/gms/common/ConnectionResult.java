/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (a device
 * service, not rebuilt here): only the status code the app compares against.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}
}

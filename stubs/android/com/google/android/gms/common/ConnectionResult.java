// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common.ConnectionResult):
// only named as the parameter of GoogleApiClient.OnConnectionFailedListener.onConnectionFailed.
package com.google.android.gms.common;

public class ConnectionResult {
}

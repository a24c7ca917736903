// Stand-in for Google Play services location: the settings check passed.
package com.google.android.gms.location;

public class LocationSettingsResponse {
}

// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which is served only for
// AndroidX fragments and draws with a native renderer; this app uses support-library activities.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

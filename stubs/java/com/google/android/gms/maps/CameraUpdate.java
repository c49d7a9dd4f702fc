/*
 * Stand-in for play-services-maps' CameraUpdate (an AAR that can't be had here): how a camera
 * moves from where it stands.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public interface CameraUpdate {
    CameraPosition apply(CameraPosition current);
}

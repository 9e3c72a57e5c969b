/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps SDK, which needs
 * the Google Play services app and Google's servers that no machine here has). Written from its
 * callers (Locations, OfferMap), only the members they call: the image of a marker (null for the
 * default pin, with its hue).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** The image to draw, or null for the default pin. */
    public Bitmap bitmapOrNull() {
        return bitmap;
    }

    /** The hue of the default pin. */
    public float hue() {
        return hue;
    }
}

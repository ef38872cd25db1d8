// Stand-in for Google Maps' BitmapDescriptor (play-services-maps; see GoogleMap): a marker image, from
// a bitmap or a drawable resource.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private final Bitmap m_bitmap;
    private final int m_resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        m_bitmap = bitmap;
        m_resourceId = resourceId;
    }

    /** The image; null for the default pin, or when the resource is not a bitmap. */
    public Bitmap getBitmap(Context context) {
        return m_bitmap != null || m_resourceId == 0 ? m_bitmap : BitmapFactory.decodeResource(context.getResources(), m_resourceId);
    }
}

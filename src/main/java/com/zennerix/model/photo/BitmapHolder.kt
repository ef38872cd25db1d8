/*
 * Mutable container for one optional Bitmap reference that callers can read or replace.
 */
package com.zennerix.model.photo

import android.graphics.Bitmap

class BitmapHolder {
    var bitmap: Bitmap? = null
}

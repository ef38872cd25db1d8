/*
 * Extension helpers for uniform scaling of Android Size and Rect values. Fitting a rect reuses the
 * size fit and then places the result with Gravity, while pivot scaling works on its own.
 */
package com.zennerix.util.common

import android.graphics.Point
import android.graphics.Rect
import android.util.Size
import android.view.Gravity

fun Size.aspectFitInSize(fitInSize: Size) : Size {
    // The smaller ratio makes both sides fit; e.g. 400x200 into 100x100 gives min(0.25, 0.5) =
    // 0.25, so the result is 100x50.
    val aspectRatio = minOf(
        fitInSize.width.toDouble() / width,
        fitInSize.height.toDouble() / height
    )
    // toInt truncates, so a side can come out one pixel under the target.
    return Size((width * aspectRatio).toInt(), (height * aspectRatio).toInt())
}

fun Rect.aspectFitInRect(fitInRect: Rect, gravity: Int) : Rect {
    val fitInRectSize = Size(fitInRect.width(), fitInRect.height())
    val newSize = Size(width(), height()).aspectFitInSize(fitInRectSize)
    val newRect = Rect()
    // Positions a rect of newSize inside fitInRect according to gravity, with zero offsets, and
    // writes the bounds into newRect.
    Gravity.apply(gravity, newSize.width, newSize.height, fitInRect, 0, 0, newRect)
    return newRect
}


fun Rect.scaledRect(scaleValue: Float, pivot: Point) : Rect {
    // Each edge becomes its offset from the pivot as a fraction of the size; scaling the size and
    // adding the pivot back moves the edges. E.g. left 0, right 100, pivot x 50, scale 2: ltr =
    // -0.5, rtr = 0.5, w = 200, giving left -50 and right 150.
    val ltr = (left - pivot.x).toFloat() / width()
    val ttr = (top - pivot.y).toFloat() / height()
    val rtr = (right - pivot.x).toFloat() / width()
    val btr = (bottom - pivot.y).toFloat() / height()

    val w = width() * scaleValue
    val h = height() * scaleValue

    val x = pivot.x
    val y = pivot.y

    val xl = Math.round(ltr * w)
    val yl = Math.round(ttr * h)
    val xr = Math.round(rtr * w)
    val yr = Math.round(btr * h)

    return Rect(x + xl, y + yl, x + xr, y + yr)
}

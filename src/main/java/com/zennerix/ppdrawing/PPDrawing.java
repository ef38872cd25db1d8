/*
 * Static entry points that put a drawing view into a caller-supplied RelativeLayout. The main
 * entry gives the view the parent layout and the listener, adds it to the layout, and only then
 * passes it the bitmap to edit. The test entry adds a bare test view with no listener or image.
 */
package com.zennerix.ppdrawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.zennerix.ppdrawing.view.PPDrawingImageView;
import com.zennerix.ppdrawing.view.PPTestDrawView;

public class PPDrawing {

    public interface PPDrawingListener {
        void onDrawingViewClosed();
        void onDrawingApproved(Bitmap modifiedImage);
    }

    public static void initiateDrawingViewInsideLayout(Context context, RelativeLayout parentLayout, Bitmap modifiableImage, PPDrawingListener listener) {
        PPDrawingImageView drawView = new PPDrawingImageView(context);
        drawView.setParentLayout(parentLayout);
        drawView.setListener(listener);
        parentLayout.addView(drawView);
        drawView.setBitmap(modifiableImage);
    }

    public static void initiateTestDrawingViewInsideLayout(Context context, RelativeLayout parentLayout) {
        PPTestDrawView drawView = new PPTestDrawView(context);
        parentLayout.addView(drawView);
    }
}

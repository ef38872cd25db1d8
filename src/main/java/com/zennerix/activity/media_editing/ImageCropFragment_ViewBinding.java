/*
 * Binds an ImageCropFragment to its layout. The constructor finds the three required views and
 * stores them in the fragment's fields. It then attaches debounced click listeners that call
 * onBackButtonClicked and onCropButtonClicked. unbind reverses this by nulling the fields and
 * detaching the listeners, and it may be called only once per binding.
 */
package com.zennerix.activity.media_editing;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.LoadingImageView;

public class ImageCropFragment_ViewBinding implements Unbinder {
    private ImageCropFragment target;

    /**
     * The clicked views are kept so that unbind can remove their listeners.
     */
    private View view7f090097;

    private View view7f090172;

    /**
     * @param target Target class for view binding.
     * @param source Source on which the view lookups will be performed.
     */
    public ImageCropFragment_ViewBinding(final ImageCropFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when an id is missing or its view has another type. The
        // string names the field in that error.
        target.m_photoLoadingView = Utils.findRequiredViewAsType(source, R.id.crop_photo, "field 'm_photoLoadingView'", LoadingImageView.class);
        target.m_photoImageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'm_photoImageView'", ImageView.class);
        target.m_cropOverlayLayout = Utils.findRequiredViewAsType(source, R.id.crop_overlay_layout, "field 'm_cropOverlayLayout'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackButtonClicked'");
        view7f090097 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackButtonClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.crop_button, "method 'onCropButtonClicked'");
        view7f090172 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCropButtonClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ImageCropFragment target = this.target;
        // target doubles as the unbound marker: it is cleared first, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m_photoLoadingView = null;
        target.m_photoImageView = null;
        target.m_cropOverlayLayout = null;

        view7f090097.setOnClickListener(null);
        view7f090097 = null;
        view7f090172.setOnClickListener(null);
        view7f090172 = null;
    }
}

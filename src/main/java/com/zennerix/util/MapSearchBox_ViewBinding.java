/*
 * Connects a MapSearchBox to its layout. The constructor looks up the search field and the
 * my-location icon in the given source view, stores the field on the target, and routes icon taps
 * to onMyLocationClicked. unbind reverses this once, clearing the field, the click listener and
 * both references.
 */
package com.zennerix.util;

import android.view.View;
import android.widget.AutoCompleteTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class MapSearchBox_ViewBinding implements Unbinder {

    private MapSearchBox target;
    private View myLocationIconView;

    public MapSearchBox_ViewBinding(final MapSearchBox target, View source) {
        this.target = target;

        // Fails with an exception if the view is missing or has another type; the quoted text
        // names the field in that error.
        target.m_search = Utils.findRequiredViewAsType(source, R.id.select_location_search, "field 'm_search'", AutoCompleteTextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.map_box_my_location_icon, "method 'onMyLocationClicked'");
        myLocationIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMyLocationClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        final MapSearchBox target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m_search = null;

        myLocationIconView.setOnClickListener(null);
        myLocationIconView = null;
    }
}

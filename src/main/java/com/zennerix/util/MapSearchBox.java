/*
 * Drives a map's place search box. ButterKnife binds the autocomplete field from the fragment's
 * view. A picked suggestion is resolved to coordinates through W3WUtil or a RestAPI place-details
 * request, then the camera animates there at zoom 13 and MapListener is told. Pressing Done jumps
 * to coordinates parsed from the typed text, and the my-location button centers on the fragment's
 * last location. Callers should call onStop so that a pending place-details request is cancelled.
 */
package com.zennerix.util;

import android.content.Context;
import android.location.Location;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.activity.createevent.PlacesAutoCompleteAdapter;
import com.zennerix.restapi.GoogleMapsResponses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.common.W3WUtil;
import com.what3words.javawrapper.response.ConvertToCoordinates;

public class MapSearchBox {
    private static final String TAG = "MapSearchBox";

    public interface MapListener {
        void onSearchTextUpdated();
        void onClickMapSearchResult(final LatLng position);
        void onMapCentered(final LatLng position);
    }

    private final PPFragment m_fragment;
    private PlacesAutoCompleteAdapter m_autoCompleteAdapter;
    private final GoogleMap m_googleMap;
    private final MapListener m_mapListener;
    private GetPlaceDetailsCallback m_getPlaceDetailsCallback;

    private W3WPlaceCallback m_w3wPlaceCallback;

    @BindView(R.id.select_location_search)
    AutoCompleteTextView m_search;

    public MapSearchBox(final PPFragment fragment, final GoogleMap googleMap, final MapListener mapListener) {
        m_fragment = fragment;
        m_googleMap = googleMap;
        m_mapListener = mapListener;

        // Without a view nothing is bound, so m_search and the adapter stay null; methods that
        // touch them, such as setText, assume the view existed.
        if (fragment.getView() == null) {
            return;
        }

        ButterKnife.bind(this, fragment.getView());

        m_autoCompleteAdapter = new PlacesAutoCompleteAdapter(fragment.getActivity());
        m_search.setAdapter(m_autoCompleteAdapter);
        m_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                InputMethodManager imm = (InputMethodManager)
                        m_fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Without the input service the whole selection is ignored, not just the keyboard
                // hiding.
                if (imm == null) {
                    return;
                }
                imm.hideSoftInputFromWindow(m_search.getWindowToken(), 0);
                final String selectedPlaceId = m_autoCompleteAdapter.getPlaceId(position);

                // W3W strings are checked first. An empty id that is not a W3W string does
                // nothing.
                if (W3WUtil.sharedInstance().isW3WSearchString(selectedPlaceId)) {
                    m_w3wPlaceCallback = new W3WPlaceCallback();
                    W3WUtil.sharedInstance().placeFromWhat3Words(selectedPlaceId, m_w3wPlaceCallback);
                } else if (!TextUtils.isEmpty(selectedPlaceId)) {
                    // Stored so that onStop can cancel it. A newer pick overwrites the field, so
                    // only the latest request can be cancelled.
                    m_getPlaceDetailsCallback = new GetPlaceDetailsCallback(
                        m_fragment.getActivity(), selectedPlaceId);
                    RestAPI.getPlaceDetails(selectedPlaceId, m_getPlaceDetailsCallback);
                }
            }
        });
        m_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent event) {
                // Only the Done action is consumed; for other actions false is returned, so the
                // view handles them itself.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    onSearchDoneTapped(textView.getText().toString());
                    return true;
                }
                return false;
            }
        });
        m_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit, including those made through setText.
                if (m_mapListener != null) {
                    m_mapListener.onSearchTextUpdated();
                }
            }
        });
    }

    public void onStop() {
        if (m_getPlaceDetailsCallback != null) {
            m_getPlaceDetailsCallback.cancel();
        }
    }

    public void hideKeyboard() {
        FragmentActivity activity = m_fragment.getActivity();
        if (activity != null) {
            ViewUtil.hideKeypad(activity, m_search);
        }
    }

    /**
     * Moves the cursor after the last character and closes the suggestion list. text must not be
     * null, because its length is read.
     */
    public void setText(final String text) {
        m_search.setText(text);
        m_search.setSelection(text.length());
        m_search.dismissDropDown();
    }

    private void onSearchDoneTapped(final String searchString) {
        // Text that does not parse as coordinates leaves the camera where it is, but the keypad is
        // hidden either way. Unlike a picked suggestion, this keeps the zoom and does not notify
        // MapListener.
        LatLng position = FormattingUtil.extractGPSCoordsFromString(searchString);
        if (position != null) {
            CameraUpdate center =
                    CameraUpdateFactory.newLatLng(position);
            m_googleMap.animateCamera(center);
        }

        FragmentActivity activity = m_fragment != null ? m_fragment.getActivity() : null;
        if (activity != null) {
            ViewUtil.hideKeypad(activity, m_search);
        }
     }

    @OnClick(R.id.mapnav_mylocation)
    public void onMyLocationClicked(View view) {
        m_fragment.getLastLocation(new GetLocationCallback() {
             @Override
             public void onLocationRetrieved(Location location) {
                 // A null location returns early and leaves the map and listener untouched;
                 // retrieval failures are ignored as well.
                 LatLng position = location != null ? new LatLng(location.getLatitude(), location.getLongitude()) : null;
                 if (position == null) {
                     return;
                 }

                 CameraUpdate center = CameraUpdateFactory.newLatLng(position);
                 m_googleMap.animateCamera(center);

                 if (m_mapListener != null) {
                     m_mapListener.onMapCentered(position);
                 }
             }

             @Override
             public void onLocationRetrieveFailed() {
             }
         });
    }

    private class W3WPlaceCallback extends W3WUtil.W3WResultCallback<ConvertToCoordinates> {
        @Override
        public void onComplete(ConvertToCoordinates result, String error) {
            // An empty error means success. Coordinates can still be missing, in which case the
            // result is only logged.
            if (TextUtils.isEmpty(error)) {
                if (result.getCoordinates() == null) {
                    Log.e(TAG, "ERROR: Got w3w place but coordinates are null");
                    return;
                }

                LatLng position = new LatLng(result.getCoordinates().getLat(), result.getCoordinates().getLng());

                CameraUpdate center =
                        CameraUpdateFactory.newLatLngZoom(position, 13.0f);
                m_googleMap.animateCamera(center);

                if (m_mapListener != null) {
                    m_mapListener.onClickMapSearchResult(position);
                }
            } else {
                Log.e(TAG, "ERROR: Could not get w3w words coordinate: " + error);
            }
        }
    }

    /**
     * Keeps the place id so that a failed lookup can mark that prediction as bad in the adapter.
     */
    private class GetPlaceDetailsCallback extends RetrofitCallback<GoogleMapsResponses.PlaceDetailsResponse> {
        private String m_placeId;

        public GetPlaceDetailsCallback(Context context, String selectedPlaceId) {
            super(context);
            m_placeId = selectedPlaceId;
        }

        @Override
        protected void success(GoogleMapsResponses.PlaceDetailsResponse object) {
            // Any status other than OK, including null, marks the prediction bad, clears and
            // refocuses the box and shows a toast instead of moving the map.
            if (object.status == null || !object.status.equals("OK")) {
                m_autoCompleteAdapter.addBadPrediction(m_placeId);
                m_search.setText("");
                m_search.requestFocus();
                ToastUtil.show(m_context, "Place not found. Please try again.");
                return;
            }

            // Once the status is OK, result.geometry.location is read without null checks.
            GoogleMapsResponses.Location googleLoc = object.result.geometry.location;
            LatLng result = new LatLng(googleLoc.latitude, googleLoc.longitude);

            CameraUpdate center =
                    CameraUpdateFactory.newLatLngZoom(result, 13.0f);
            m_googleMap.animateCamera(center);

            if (m_mapListener != null) {
                m_mapListener.onClickMapSearchResult(result);
            }
        }
    }
}

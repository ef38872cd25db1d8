/*
 * Shows nearby places in a list, with each row giving a place's name and its vicinity.
 */
package com.zennerix.activity.createevent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zennerix.R;
import com.zennerix.restapi.GoogleMapsResponses;

public class SelectLocationAdapter extends ArrayAdapter<GoogleMapsResponses.NearbyPlace> {
  public SelectLocationAdapter(Context context) {
    super(context, R.layout.select_location_row, R.id.select_location_name);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row;
    if (convertView == null) {
      // A new row is inflated by ArrayAdapter from select_location_row, while a recycled row is
      // only refilled, so both text views are set on every call.
      row = super.getView(position, null, parent);
    }
    else {
      row = convertView;
    }

    GoogleMapsResponses.NearbyPlace place = getItem(position);

    ((TextView)row.findViewById(R.id.select_location_name)).setText(place.name);
    ((TextView)row.findViewById(R.id.select_location_location)).setText(place.vicinity);

    return row;
  }
}

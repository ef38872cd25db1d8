/*
 * Supplies location suggestions to an autocomplete field from two sources. Text that W3WUtil
 * recognises as a what3words search goes to its autosuggest call, and any other text goes to the
 * Google Places autocomplete request in RestAPI. The filter runs on a worker thread and blocks
 * until the chosen request finishes, then publishResults swaps the shared m_resultList on the UI
 * thread. Row text and place ids are read from that list, and ids passed to addBadPrediction are
 * dropped from later Google results.
 */
package com.zennerix.activity.createevent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.zennerix.R;
import com.zennerix.restapi.GoogleMapsResponses;
import com.zennerix.restapi.GoogleMapsResponses.Prediction;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.common.W3WUtil;
import com.what3words.javawrapper.response.Autosuggest;
import com.what3words.javawrapper.response.Suggestion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
  /**
   * Holds Prediction and Suggestion objects side by side; it stays null until a filter pass
   * returns values, and getCount reports 0 until then.
   */
  private List<Object> m_resultList;
  /**
   * Place ids excluded from Google results; entries are only ever added.
   */
  private Set<String> m_badPredictions = new HashSet<>();
  private Filter m_filter;

  public PlacesAutoCompleteAdapter(final Context context) {
    super(context, R.layout.row_autocomplete_places, R.id.autocomplete_place_name);
    m_filter = new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();

        // A null constraint returns an empty FilterResults with count 0 and no values.
        if (constraint != null) {
          if (W3WUtil.sharedInstance().isW3WSearchString(constraint.toString())) {
            List<Object> resultList = (List)resultsForW3WString(constraint.toString());
            filterResults.values = resultList;
            filterResults.count = resultList.size();
          }
          else {
            AutoCompleteCallback autoCompleteCallback = new AutoCompleteCallback(context);
            RestAPI.getPlaceAutoComplete(constraint.toString(), autoCompleteCallback);
            // waitForCompletion blocks this worker thread until the callback reports; on any
            // result other than Success the FilterResults stay empty.
            if (autoCompleteCallback.waitForCompletion() == RetrofitCallback.Result.Success) {
              List<Object> resultList = (List)autoCompleteCallback.getPredictions();
              if (resultList != null) {
                List<Object> filtered = new ArrayList<>(resultList.size());
                // Drops predictions whose place_id was passed to addBadPrediction; for example,
                // three predictions with one bad id give count 2.
                for (Prediction p : (List<Prediction>)(List)resultList) {
                  if (!m_badPredictions.contains(p.place_id)) {
                    filtered.add(p);
                  }
                }
                resultList = filtered;
                filterResults.values = resultList;
                filterResults.count = resultList.size();
              }
              else {
                filterResults.count = 0;
                filterResults.values = null;
              }
            }
          }
        }

        return filterResults;
      }

      private List<Suggestion> resultsForW3WString(final String w3wString) {
        final List<Suggestion> results = new ArrayList<>();
        // The single permit is taken before the request starts, so only the callback's release can
        // make a permit available again.
        Semaphore resultsSemaphore = new Semaphore(1, true);
        try {
          resultsSemaphore.acquire();
        }
        catch (InterruptedException ie) { }
        W3WUtil.sharedInstance().autoSuggestFromWhat3Words(w3wString, new W3WUtil.W3WResultCallback<Autosuggest>() {
          @Override
          public void onComplete(Autosuggest result, String error) {
            if (result != null) {
              results.addAll(result.getSuggestions());
            }
            resultsSemaphore.release();
          }
        });

        // Polls every 10 ms until onComplete has released the permit; when result is null the
        // returned list is empty.
        while (resultsSemaphore.availablePermits() == 0) {
          try {
            Thread.sleep(10);
          }
          catch (InterruptedException ie) { }
        }

        return results;
      }

      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
        // When values are null the previous list is kept, but notifyDataSetInvalidated still marks
        // the current data as invalid.
        if (results != null && results.values != null) {
          m_resultList = (List<Object>)results.values;
        }
        if (results != null && results.count > 0) {
          notifyDataSetChanged();
        }
        else {
          notifyDataSetInvalidated();
        }
      }
    };
  }

  @Override
  public int getCount() {
    return m_resultList == null ? 0 : m_resultList.size();
  }

  @Override
  public Filter getFilter() {
    return m_filter;
  }

  @Override
  public String getItem(int index) {
    // Predictions show their description, and what3words suggestions get a /// prefix, so the
    // words one.two.three become ///one.two.three.
    Object result = m_resultList.get(index);
    if (result instanceof Prediction) {
      return ((Prediction)result).description;
    }
    else if (result instanceof Suggestion) {
      return "///" + ((Suggestion)result).getWords();
    }
    else {
      return "";
    }
  }

  public Object getItemObject(int index) {
    return m_resultList.get(index);
  }

  /**
   * For a what3words suggestion, the prefixed words also serve as its id, matching the text
   * getItem shows.
   */
  public String getPlaceId(int index) {
    Object result = m_resultList.get(index);
    if (result instanceof Prediction) {
      return ((Prediction)result).place_id;
    }
    else if (result instanceof Suggestion) {
      return "///" + ((Suggestion)result).getWords();
    }
    else {
      return "";
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row;
    if (convertView == null) {
      // Only a new row is inflated by ArrayAdapter; a recycled row is reused, and both layouts'
      // visibility is set below so it can switch type.
      row = super.getView(position, null, parent);
    }
    else {
      row = convertView;
    }

    Object resultObject = getItemObject(position);
    if (resultObject instanceof Prediction) {
      String placeAndLocation = getItem(position);
      String place;
      String location;
      // Splits at the first ", ": "Cafe, Main St, City" gives place "Cafe" and location "Main St,
      // City". "Cafe, " gives an empty location because 4 + 2 is not below the length 6. With no
      // comma, the whole text goes to place.
      int endOfPlaceIndex = placeAndLocation.indexOf(", ");
      if (endOfPlaceIndex != -1) {
        place = placeAndLocation.substring(0, endOfPlaceIndex);
      }
      else {
        place = placeAndLocation;
      }
      if (endOfPlaceIndex != -1 && endOfPlaceIndex + 2 < placeAndLocation.length()) {
        location = placeAndLocation.substring(endOfPlaceIndex + 2);
      }
      else {
        location = "";
      }

      ((TextView)row.findViewById(R.id.autocomplete_place_name)).setText(place);
      ((TextView)row.findViewById(R.id.autocomplete_place_location)).setText(location);

      row.findViewById(R.id.google_map_location_layout).setVisibility(View.VISIBLE);
      row.findViewById(R.id.w3w_location_layout).setVisibility(View.GONE);
    }
    else {
      String placeAndLocation = getItem(position);
      String place = placeAndLocation;
      row.findViewById(R.id.google_map_location_layout).setVisibility(View.GONE);
      row.findViewById(R.id.w3w_location_layout).setVisibility(View.VISIBLE);

      ((TextView)row.findViewById(R.id.w3w_place_name)).setText(place);
    }

    return row;
  }

  public void addBadPrediction(String placeId) {
    m_badPredictions.add(placeId);
  }

  /**
   * Keeps the prediction list on success so that performFiltering can read it after
   * waitForCompletion returns.
   */
  private static class AutoCompleteCallback extends RetrofitCallback<GoogleMapsResponses.AutoCompleteResponse> {
    private List<Prediction> m_predictions;

    public AutoCompleteCallback(Context context) {
      super(context);
    }

    @Override
    protected void success(GoogleMapsResponses.AutoCompleteResponse result) {
      m_predictions = result.predictions;
    }

    public List<Prediction> getPredictions() {
      return m_predictions;
    }
  }
}

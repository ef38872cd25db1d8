/*
 * Describes a dated geofilter image with class labels and a map of URLs, identified by its id.
 */
package com.zennerix.model.geofilter;

import com.google.gson.annotations.SerializedName;
import com.zennerix.restapi.Responses;

import java.util.Date;
import java.util.Map;

public class GeofilterPicture implements Responses.Identifiable {
    public String id;
    public String name;
    /**
     * Mapped from the JSON key "class", which cannot be a Java field name.
     */
    @SerializedName("class")
    public String geofilterClass;
    @SerializedName("sub_class") public String geofilterSubClass;
    public Map<String, String> url;
    @SerializedName("date_start") public Date startDate;
    @SerializedName("date_end")
    public Date endDate;

    @Override
    public String getId() {
        return id;
    }

    /**
     * Matches only an id exactly equal to the given identifier.
     */
    @Override
    public boolean includesIdentifier(final String identifier) {
        return getId().equals(identifier);
    }
}

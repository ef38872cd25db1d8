// Stand-in for Google+'s Person (play-services-plus, not served): the profile the app reads.
package com.google.android.gms.plus.model.people;

public interface Person {
    String getDisplayName();

    String getUrl();
}

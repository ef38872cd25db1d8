/*
 * Lets an adapter supply an Android Filter for searching its items.
 */
package com.zennerix.adapter;

import android.widget.Filter;

public interface SearchableAdapter
{
    Filter getFilter();
}

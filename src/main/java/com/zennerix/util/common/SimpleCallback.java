/*
 * Callback reporting a success flag and an optional untyped result.
 */
package com.zennerix.util.common;

import androidx.annotation.Nullable;

public interface SimpleCallback {
    void onComplete(final boolean success, @Nullable Object result);
}

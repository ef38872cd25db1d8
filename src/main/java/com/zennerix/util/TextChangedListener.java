/*
 * Adapts TextWatcher to a single abstract callback: afterTextChanged hands over the finished text
 * as a String, while the other two TextWatcher methods are left empty.
 */
package com.zennerix.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher that reports only the new text, once per change.
 */
public abstract class TextChangedListener implements TextWatcher {

    public abstract void onTextChanged(String newText);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        onTextChanged(s.toString());
    }
}

/*
 * Callback asking its implementer to hide the soft keyboard.
 */
package com.zennerix.view.common;

public interface HideKeyboardListener {
	void hideKeyboard();
}

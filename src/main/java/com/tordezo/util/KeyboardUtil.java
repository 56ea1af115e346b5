/*
 * Hides the soft keyboard for the window holding the given view. It does nothing when the context
 * or view is null, or when the input method is not active.
 */
package com.tordezo.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

	public static void hideSoftInput(Context context, View view) {
		if (context == null || view == null) {
			return;
		}
		InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (im != null) {
			if (im.isActive()) {
				im.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
			}
		}
	}
}

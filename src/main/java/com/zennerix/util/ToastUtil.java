package com.zennerix.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts, shown from any thread: the toast is always made on the main thread.
 */
public class ToastUtil {

    public static void show(final Context context, final String text) {
        ThreadUtil.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(Context context, String format, Object... args) {
        show(context, String.format(format, args));
    }
}

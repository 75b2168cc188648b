/*
 * Shows short or long toasts centered on screen with a custom layout, taking either a string
 * resource id or a plain string. Every public method goes through show, which inflates the layout,
 * puts the text in its text view and displays a new Toast on each call.
 */
package com.taltevo.android.manager;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.taltevo.android.R;

public class ToastManager {

    private static void show(Context context, CharSequence text, int duration) {
        // Inflated without a parent, so the layout's root view is used as the toast view as it is.
        View toastView = LayoutInflater.from(context).inflate(
                R.layout.toast, null);
        TextView textView = (TextView) toastView.findViewById(R.id.toast_text);
        textView.setText(text);
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(toastView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToastShort(Context context, @StringRes int resId) {
        // getText keeps any styling defined in the resource string.
        show(context, context.getResources().getText(resId), Toast.LENGTH_SHORT);
    }

    public static void showToastShort(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(Context context, @StringRes int resId) {
        show(context, context.getResources().getText(resId), Toast.LENGTH_LONG);
    }

    public static void showToastLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    /**
     * The toast overloads are shorthand for the short-duration versions.
     */
    public static void toast(Context context, @StringRes int resId) {
        showToastShort(context, resId);
    }

    public static void toast(Context context, String text) {
        showToastShort(context, text);
    }
}

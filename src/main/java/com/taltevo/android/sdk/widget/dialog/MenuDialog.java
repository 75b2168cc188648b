/*
 * Wraps an AlertDialog item list. Set the title, listener and menu, then call show, which builds a
 * new AlertDialog from the menu's titles each time. A tap passes the row index and its
 * MenuDialogItem to the listener.
 */
package com.taltevo.android.sdk.widget.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.util.List;

/**
 * A titled list of options. It can be kept and shown again with a new menu each time.
 */
public class MenuDialog {

    public interface OnMenuClickListener {
        void OnMenuClick(int position, MenuDialogItem menuItem);
    }

    private final Activity mActivity;
    private String mTitle;
    private List<MenuDialogItem> mMenu;
    private OnMenuClickListener mListener;

    public MenuDialog(Activity activity) {
        mActivity = activity;
    }

    public void setTitleString(String title) {
        mTitle = title;
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        mListener = listener;
    }

    public void setMenu(List<MenuDialogItem> menu) {
        mMenu = menu;
    }

    public void show() {
        // Captured in a local so a tap maps to the menu that was shown, even if setMenu swaps the
        // list later; setMenu must be called before show.
        final List<MenuDialogItem> menu = mMenu;
        String[] titles = new String[menu.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = menu.get(i).title;
        }
        new AlertDialog.Builder(mActivity)
                .setTitle(mTitle)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is read at tap time, so it must be set by then.
                        mListener.OnMenuClick(which, menu.get(which));
                    }
                })
                .show();
    }
}

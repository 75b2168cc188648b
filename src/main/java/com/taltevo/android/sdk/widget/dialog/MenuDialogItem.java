package com.taltevo.android.sdk.widget.dialog;

/**
 * One entry of a MenuDialog: the option's id, its title and the object it acts on.
 */
public class MenuDialogItem {

    public int id;
    public String title;
    public Object object;

    public MenuDialogItem(int id, String title, Object object) {
        this.id = id;
        this.title = title;
        this.object = object;
    }
}

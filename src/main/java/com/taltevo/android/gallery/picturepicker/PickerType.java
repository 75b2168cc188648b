package com.taltevo.android.gallery.picturepicker;

/**
 * Where PicturePickerWithoutCrop takes the picture from.
 */
public enum PickerType {
    CAMERA,
    ALBUM
}

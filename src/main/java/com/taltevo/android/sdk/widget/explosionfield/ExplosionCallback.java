package com.taltevo.android.sdk.widget.explosionfield;

public interface ExplosionCallback {

    /** The explosion has ended and the view is back in place. */
    void onExplosionEnd();
}

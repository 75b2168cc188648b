package com.taltevo.android.volley;

public enum AuthorizationState {
    IDLE(1), SUCCESS(2), INVALID(3), KICK_OFF(4), EXIT(5);

    public final int code;

    AuthorizationState(int code) {
        this.code = code;
    }

    /** Null for an unknown code, e.g. 0 when the broadcast carries no state. */
    public static AuthorizationState fromCode(int code) {
        for (AuthorizationState state : values()) {
            if (state.code == code) {
                return state;
            }
        }
        return null;
    }
}

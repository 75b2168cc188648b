package com.taltevo.android.modual.activity;

/**
 * How far an activity list reaches: the current scene's community, or its whole city.
 */
public enum ActivityScope {
    COMMUNITY(0), CITY(1);

    private final int code;

    ActivityScope(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Null for an unknown code. */
    public static ActivityScope fromCode(int code) {
        for (ActivityScope scope : values()) {
            if (scope.code == code) {
                return scope;
            }
        }
        return null;
    }
}

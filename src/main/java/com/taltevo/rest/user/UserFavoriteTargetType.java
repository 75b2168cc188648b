/*
 * Names the kinds of favorite target by string code; only activity is defined.
 */
package com.taltevo.rest.user;

public enum UserFavoriteTargetType {
    ACTIVITY("activity");

    private final String code;

    private UserFavoriteTargetType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

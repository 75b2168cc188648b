/*
 * Maps the wire strings for a scene's type, such as "family" or "enterprise_noauth", to constants.
 */
package com.taltevo.rest.ui.user;

public enum SceneType {
    DEFAULT("default"),
    PARK_TOURIST("park_tourist"),
    FAMILY("family"),
    PM_ADMIN("pm_admin"),
    ENTERPRISE("enterprise"),
    ENTERPRISE_NOAUTH("enterprise_noauth");

    private final String code;

    private SceneType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Uses an exact, case-sensitive match over the six constants: "pm_admin" gives PM_ADMIN, while
     * "Family", an unknown string or null gives null.
     */
    public static SceneType fromCode(String code) {
        if (code == null) {
            return null;
        }
        for (SceneType value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}

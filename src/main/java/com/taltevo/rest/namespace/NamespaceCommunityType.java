/*
 * Maps the wire strings for a namespace's community type (residential, commercial or mixed) to
 * constants.
 */
package com.taltevo.rest.namespace;

public enum NamespaceCommunityType {
    COMMUNITY_RESIDENTIAL("community_residential"),
    COMMUNITY_COMMERCIAL("community_commercial"),
    COMMUNITY_MIX("community_mix");

    private final String code;

    private NamespaceCommunityType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Uses an exact, case-sensitive match: "community_mix" gives COMMUNITY_MIX, while
     * "COMMUNITY_MIX" or null gives null.
     */
    public static NamespaceCommunityType fromCode(String code) {
        if (code == null) {
            return null;
        }
        for (NamespaceCommunityType value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}

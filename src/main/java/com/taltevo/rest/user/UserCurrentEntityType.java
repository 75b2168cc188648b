/*
 * Maps three kinds of current entity to lowercase string codes and back again, with fromCode
 * scanning the values in declaration order.
 */
package com.taltevo.rest.user;

public enum UserCurrentEntityType {
    FAMILY("family"),
    ENTERPRISE("enterprise"),
    ORGANIZATION("organization");

    private final String code;

    private UserCurrentEntityType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Matches the code exactly and case-sensitively, so "Family" or a null code both give null
     * rather than an exception.
     */
    public static UserCurrentEntityType fromCode(String code) {
        for (UserCurrentEntityType value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}

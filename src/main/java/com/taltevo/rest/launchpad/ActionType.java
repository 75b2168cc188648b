/*
 * Byte codes for launchpad action kinds; FAMILY_DETAILS, with code 0, is the only constant.
 */
package com.taltevo.rest.launchpad;

public enum ActionType {
    FAMILY_DETAILS((byte) 0);

    private final byte code;

    private ActionType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}

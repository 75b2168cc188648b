/*
 * Byte codes for contact kinds; MOBILE, with code 0, is the only constant.
 */
package com.taltevo.rest.techpark.company;

public enum ContactType {
    MOBILE((byte) 0);

    private final byte code;

    private ContactType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}

/*
 * Byte codes for the official flag; YES, with code 1, is the only constant.
 */
package com.taltevo.rest.organization;

public enum OfficialFlag {
    YES((byte) 1);

    private final byte code;

    private OfficialFlag(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}

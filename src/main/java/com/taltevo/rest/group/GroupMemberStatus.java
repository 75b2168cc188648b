/*
 * Byte codes for a user's standing in a group, from 0 (INACTIVE) to 3 (ACTIVE); SceneDTO's status
 * holds these codes.
 */
package com.taltevo.rest.group;

public enum GroupMemberStatus {
    INACTIVE((byte) 0),
    WAITING_FOR_APPROVAL((byte) 1),
    WAITING_FOR_ACCEPTANCE((byte) 2),
    ACTIVE((byte) 3);

    private final byte code;

    private GroupMemberStatus(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Scans the four constants in order: fromCode(2) gives WAITING_FOR_ACCEPTANCE, while null or
     * an unmatched code such as 7 gives null.
     */
    public static GroupMemberStatus fromCode(Byte code) {
        if (code == null) {
            return null;
        }
        for (GroupMemberStatus value : values()) {
            if (value.code == code.byteValue()) {
                return value;
            }
        }
        return null;
    }
}

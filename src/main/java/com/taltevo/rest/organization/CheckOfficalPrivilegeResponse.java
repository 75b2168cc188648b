/*
 * Holds officialFlag, a Byte whose one named value is OfficialFlag.YES (1).
 */
package com.taltevo.rest.organization;

public class CheckOfficalPrivilegeResponse {

    private Byte officialFlag;

    public Byte getOfficialFlag() {
        return officialFlag;
    }
}

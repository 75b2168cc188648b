/*
 * A region's name paired with its region code, a string like the one LogonCommand carries.
 */
package com.taltevo.rest.region;

public class RegionCodeDTO {

    private String name;
    private String regionCode;

    public String getName() {
        return name;
    }

    public String getRegionCode() {
        return regionCode;
    }
}

package com.taltevo.rest.region;

public class RegionCodeDTO {

    private String regionCode;

    public String getRegionCode() {
        return regionCode;
    }
}

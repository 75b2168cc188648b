/*
 * Command naming a unit to claim: a community id, building and apartment names, and a historyId.
 * The fields have setters only, and no getter reads them back here.
 */
package com.taltevo.rest.address;

public class ClaimAddressCommand {

    private Long communityId;
    private String buildingName;
    private String apartmentName;
    private Long historyId;

    public void setCommunityId(Long communityId) {
        this.communityId = communityId;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public void setApartmentName(String apartmentName) {
        this.apartmentName = apartmentName;
    }

    public void setHistoryId(Long historyId) {
        this.historyId = historyId;
    }
}

/*
 * A family record: the ids of the family, its community and its address, the address text,
 * building and apartment names, an avatar URI and a membership status code. addressId is a
 * primitive long, so it reads 0 when unset, while the boxed fields read null.
 */
package com.taltevo.rest.family;

public class FamilyDTO {

    private Long id;
    private Long communityId;
    private long addressId;
    private String address;
    private String buildingName;
    private String apartmentName;
    private String avatarUri;
    private Byte membershipStatus;

    public Long getId() {
        return id;
    }

    public Long getCommunityId() {
        return communityId;
    }

    public long getAddressId() {
        return addressId;
    }

    public String getAddress() {
        return address;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public String getApartmentName() {
        return apartmentName;
    }

    public String getAvatarUri() {
        return avatarUri;
    }

    public Byte getMembershipStatus() {
        return membershipStatus;
    }
}

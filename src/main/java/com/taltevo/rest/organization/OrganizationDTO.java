/*
 * An organization record: id, name, community name, address text and a memberStatus Byte code. All
 * fields are boxed, so each one may be null.
 */
package com.taltevo.rest.organization;

public class OrganizationDTO {

    private Long id;
    private String name;
    private String communityName;
    private String address;
    private Byte memberStatus;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCommunityName() {
        return communityName;
    }

    public String getAddress() {
        return address;
    }

    public Byte getMemberStatus() {
        return memberStatus;
    }
}

/*
 * Command for a new service address: a region, the address text and one contact, given as a
 * contact type code, a contact token and a name. ContactType supplies Byte codes, such as MOBILE
 * (0), of the kind contactType takes.
 */
package com.taltevo.rest.address;

public class CreateServiceAddressCommand {

    private Long regionId;
    private String address;
    private Byte contactType;
    private String contactToken;
    private String contactName;

    public void setRegionId(Long regionId) {
        this.regionId = regionId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setContactType(Byte contactType) {
        this.contactType = contactType;
    }

    public void setContactToken(String contactToken) {
        this.contactToken = contactToken;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }
}

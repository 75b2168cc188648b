/*
 * An enterprise record: id, name, its community's name, a list of AddressDTO and a contactStatus
 * code. Every field is boxed or a reference, so each one may be null.
 */
package com.taltevo.rest.enterprise;

import com.taltevo.rest.address.AddressDTO;
import java.util.List;

public class EnterpriseDTO {

    private Long id;
    private String name;
    private String communityName;
    private List<AddressDTO> address;
    private Byte contactStatus;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCommunityName() {
        return communityName;
    }

    public List<AddressDTO> getAddress() {
        return address;
    }

    public Byte getContactStatus() {
        return contactStatus;
    }
}

/*
 * Address entry that holds only the address text; EnterpriseDTO keeps a list of these.
 */
package com.taltevo.rest.address;

public class AddressDTO {

    private String address;

    public String getAddress() {
        return address;
    }
}

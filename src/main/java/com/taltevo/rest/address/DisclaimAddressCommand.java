/*
 * Command carrying the id of the address to disclaim.
 */
package com.taltevo.rest.address;

public class DisclaimAddressCommand {

    private Long addressId;

    public void setAddressId(Long addressId) {
        this.addressId = addressId;
    }
}

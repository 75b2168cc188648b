/*
 * Describes one service alliance entry for reading: name, description, address, contact number,
 * service link, discount text, button title, an optional map position and a list of attachments.
 */
package com.taltevo.rest.yellowPage;

import java.util.List;

public class ServiceAllianceDTO {

    private String name;
    private String description;
    private String address;
    private String contactMobile;
    private String serviceUrl;
    private String discountDesc;
    private String buttonTitle;
    /**
     * Latitude and longitude are boxed Doubles, so either can be null when unset, and a caller
     * must check before unboxing to a primitive double.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Null unless filled from outside, like the other fields; there is no initializer or setter.
     */
    private List<ServiceAllianceAttachmentDTO> attachments;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAddress() {
        return address;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public String getDiscountDesc() {
        return discountDesc;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public List<ServiceAllianceAttachmentDTO> getAttachments() {
        return attachments;
    }
}

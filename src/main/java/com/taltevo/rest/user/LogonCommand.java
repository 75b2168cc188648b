/*
 * Command for a password sign-in: the user identifier, the password, the device identifier, the
 * namespace id and a region code. The fields have setters only, so nothing here reads the password
 * back out.
 */
package com.taltevo.rest.user;

public class LogonCommand {

    private String userIdentifier;
    private String password;
    private String deviceIdentifier;
    private Integer namespaceId;
    private String regionCode;

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }
}

/*
 * Command that signs in with a login token within a namespace, without a password.
 */
package com.taltevo.rest.user;

public class LogonByTokenCommand {

    private String loginToken;
    private Integer namespaceId;

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }
}

package com.taltevo.rest.user;

public class UserInfo {

    private String accountName;
    private String identifierToken;

    public String getAccountName() {
        return accountName;
    }

    /** The phone number the user signs in with. */
    public String getIdentifierToken() {
        return identifierToken;
    }
}

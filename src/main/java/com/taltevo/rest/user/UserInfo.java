package com.taltevo.rest.user;

public class UserInfo {

    private String accountName;

    public String getAccountName() {
        return accountName;
    }
}

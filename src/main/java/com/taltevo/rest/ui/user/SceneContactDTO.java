package com.taltevo.rest.ui.user;

/**
 * A contact of a scene: a neighbour of a family or a colleague of an enterprise. contactToken is
 * the phone number (colleagues only); initial is the index letter of the name.
 */
public class SceneContactDTO {

    private Long userId;
    private String contactName;
    private String contactToken;
    private String initial;

    public Long getUserId() {
        return userId;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactToken() {
        return contactToken;
    }

    public String getInitial() {
        return initial;
    }
}

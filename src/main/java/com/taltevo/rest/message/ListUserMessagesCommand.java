package com.taltevo.rest.message;

/** The signed-in user's messages of an app, newer than the anchor (a message id). */
public class ListUserMessagesCommand {
    private Long appId;
    private Long anchor;

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public void setAnchor(Long anchor) {
        this.anchor = anchor;
    }
}

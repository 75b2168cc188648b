/*
 * Same shape as the official-activities command, but for nearby activities: a scene token, tag and
 * scope, plus pageAnchor, the only field with a getter, which a pager advances between pages.
 */
package com.taltevo.rest.ui.user;

public class ListNearbyActivitiesBySceneCommand {

    private String sceneToken;
    private Long pageAnchor;
    private String tag;
    private Byte scope;

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }

    public Long getPageAnchor() {
        return pageAnchor;
    }

    public void setPageAnchor(Long pageAnchor) {
        this.pageAnchor = pageAnchor;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setScope(Byte scope) {
        this.scope = scope;
    }
}

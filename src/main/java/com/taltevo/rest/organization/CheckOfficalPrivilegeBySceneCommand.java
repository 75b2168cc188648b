/*
 * Command carrying the scene token whose official privilege is checked.
 */
package com.taltevo.rest.organization;

public class CheckOfficalPrivilegeBySceneCommand {

    private String sceneToken;

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }
}

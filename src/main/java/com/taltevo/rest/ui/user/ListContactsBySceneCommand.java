/*
 * Command carrying the scene token whose contacts are listed.
 */
package com.taltevo.rest.ui.user;

public class ListContactsBySceneCommand {

    private String sceneToken;

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }
}

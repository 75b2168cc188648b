/*
 * Reply whose typed body is a plain list of SceneContactDTO for the requested scene.
 */
package com.taltevo.rest.ui.user;

import com.taltevo.rest.RestResponseBase;

import java.util.List;

public class ListContactsBySceneRestResponse extends RestResponseBase {
    private List<SceneContactDTO> response;

    public List<SceneContactDTO> getResponse() {
        return response;
    }
}

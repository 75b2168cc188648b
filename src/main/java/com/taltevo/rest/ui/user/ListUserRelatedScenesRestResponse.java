/*
 * Reply whose typed body is a plain list of scenes as SceneDTO.
 */
package com.taltevo.rest.ui.user;

import com.taltevo.rest.RestResponseBase;

import java.util.List;

public class ListUserRelatedScenesRestResponse extends RestResponseBase {

    private List<SceneDTO> response;

    public List<SceneDTO> getResponse() {
        return response;
    }
}

/*
 * Reply whose typed body is a single UserEntitiesDTO.
 */
package com.taltevo.rest.user;

import com.taltevo.rest.RestResponseBase;

public class ListUserEntitiesRestResponse extends RestResponseBase {

    private UserEntitiesDTO response;

    public UserEntitiesDTO getResponse() {
        return response;
    }
}

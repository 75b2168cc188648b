/*
 * Reply whose typed body is a plain list of MessageDTO.
 */
package com.taltevo.rest.message;

import com.taltevo.rest.RestResponseBase;

import java.util.List;

public class ListUserMessagesRestResponse extends RestResponseBase {
    private List<MessageDTO> response;

    public List<MessageDTO> getResponse() {
        return response;
    }
}

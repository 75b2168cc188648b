/*
 * Reply body that holds a list of GroupDTO.
 */
package com.taltevo.rest.group;

import java.util.List;

public class ListGroupCommandResponse {

    private List<GroupDTO> groups;

    public List<GroupDTO> getGroups() {
        return groups;
    }
}

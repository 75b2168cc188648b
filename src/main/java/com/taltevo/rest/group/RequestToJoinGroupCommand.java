/*
 * Command carrying the id of the group the user asks to join.
 */
package com.taltevo.rest.group;

public class RequestToJoinGroupCommand {

    private Long groupId;

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}

/*
 * Command inviting a user to become a group's admin, sent with free invitation text.
 */
package com.taltevo.rest.group;

public class InviteToBeAdminCommand {

    private Long groupId;
    private Long userId;
    private String invitationText;

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setInvitationText(String invitationText) {
        this.invitationText = invitationText;
    }
}

package com.taltevo.rest.common;

import com.google.gson.Gson;

/**
 * Action data of a family's QR code; toString() gives its JSON.
 */
public class FamilyDetailActionData {

    private Long familyId;
    private Long inviterId;

    public void setFamilyId(Long familyId) {
        this.familyId = familyId;
    }

    public void setInviterId(Long inviterId) {
        this.inviterId = inviterId;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

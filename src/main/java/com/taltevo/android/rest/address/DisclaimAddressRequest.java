/*
 * Posts the disclaim to /address/disclaimAddress; the family to drop comes from setFamilyDTO and
 * leaves EntityCache in onComplete under the family type code.
 */
package com.taltevo.android.rest.address;

import android.content.Context;

import com.taltevo.android.cache.EntityCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.address.DisclaimAddressCommand;
import com.taltevo.rest.family.FamilyDTO;
import com.taltevo.rest.user.UserCurrentEntityType;

/**
 * Gives up a claimed address; the family it carries is dropped from the cache once the server
 * agrees.
 */
public class DisclaimAddressRequest extends RestRequestBase {

    private FamilyDTO mFamilyDTO;

    public DisclaimAddressRequest(Context context, DisclaimAddressCommand cmd) {
        super(context, cmd);
        setApi("/address/disclaimAddress");
    }

    /**
     * Precondition: call this before the reply arrives, since onComplete reads the id from this
     * field and a null here throws NullPointerException.
     */
    public void setFamilyDTO(FamilyDTO familyDTO) {
        mFamilyDTO = familyDTO;
    }

    @Override
    protected void onComplete(RestResponseBase response) {
        EntityCache.delete(mContext, UserCurrentEntityType.FAMILY.getCode(), mFamilyDTO.getId());
    }
}

/*
 * Posts to /user/listUserEntities and, in onComplete, converts the reply's families, enterprises
 * and organizations with Entity.toEntity. Each kind is then written through EntityCache.updateAll
 * under its UserCurrentEntityType code. The three lists are built fully before any cache write
 * starts, so a failure while converting leaves the cache as it was.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.cache.EntityCache;
import com.taltevo.android.entity.Entity;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.enterprise.EnterpriseDTO;
import com.taltevo.rest.family.FamilyDTO;
import com.taltevo.rest.organization.OrganizationDTO;
import com.taltevo.rest.user.ListUserEntitiesCommand;
import com.taltevo.rest.user.ListUserEntitiesRestResponse;
import com.taltevo.rest.user.UserCurrentEntityType;
import com.taltevo.rest.user.UserEntitiesDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's families, enterprises and organizations; each kind replaces its rows in
 * EntityCache.
 */
public class ListUserEntitiesRequest extends RestRequestBase {

    public ListUserEntitiesRequest(Context context, ListUserEntitiesCommand cmd) {
        super(context, cmd);
        setApi("/user/listUserEntities");
        setResponseClazz(ListUserEntitiesRestResponse.class);
    }

    @Override
    protected void onComplete(RestResponseBase response) {
        // The reply object and its three lists are read without null checks, so the server must
        // send all three, empty or not.
        UserEntitiesDTO dto = ((ListUserEntitiesRestResponse) response).getResponse();
        List<Entity> families = new ArrayList<>();
        for (FamilyDTO family : dto.getFamilies()) {
            families.add(Entity.toEntity(family));
        }
        List<Entity> enterprises = new ArrayList<>();
        for (EnterpriseDTO enterprise : dto.getEnterprises()) {
            enterprises.add(Entity.toEntity(enterprise));
        }
        List<Entity> organizations = new ArrayList<>();
        for (OrganizationDTO organization : dto.getOrganizations()) {
            organizations.add(Entity.toEntity(organization));
        }
        // Each call covers one type code; a kind returned empty still goes through updateAll with
        // an empty list, so that kind's rows are replaced by none.
        EntityCache.updateAll(mContext, UserCurrentEntityType.FAMILY.getCode(), families);
        EntityCache.updateAll(mContext, UserCurrentEntityType.ENTERPRISE.getCode(), enterprises);
        EntityCache.updateAll(mContext, UserCurrentEntityType.ORGANIZATION.getCode(), organizations);
    }
}

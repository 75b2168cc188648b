package com.taltevo.android.plugin.accesscontrol.rest;

import android.content.Context;

import com.taltevo.android.plugin.accesscontrol.model.KeyItem;
import com.taltevo.android.plugin.accesscontrol.model.UserKey;
import com.taltevo.android.plugin.accesscontrol.utils.CacheDoorKey;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.aclink.AesUserKeyDTO;
import com.taltevo.rest.aclink.ListAesUserKeyByUserResponse;
import com.taltevo.rest.aclink.ListAesUserKeyRestResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's door keys; a reply replaces the keys stored by CacheDoorKey.
 */
public class ListAesUserKeyRequest extends RestRequestBase {

    public ListAesUserKeyRequest(Context context) {
        super(context, new Object());
        setApi("/aclink/listAesUserKey");
        setResponseClazz(ListAesUserKeyRestResponse.class);
    }

    @Override
    protected void onComplete(RestResponseBase response) {
        ListAesUserKeyByUserResponse keys = ((ListAesUserKeyRestResponse) response).getResponse();
        if (keys == null || keys.getAesUserKeys() == null) {
            return;
        }
        List<AesUserKeyDTO> dtos = keys.getAesUserKeys();
        ArrayList<KeyItem> keyItems = new ArrayList<>();
        for (AesUserKeyDTO dto : dtos) {
            if (dto.getHardwareId() != null && dto.getSecret() != null) {
                KeyItem keyItem = new KeyItem();
                keyItem.setMacAddress(dto.getHardwareId());
                keyItem.setKey(dto.getSecret());
                keyItem.setKeyType(dto.getKeyType() == null ? 0 : dto.getKeyType());
                keyItem.setEndTimeMills(dto.getExpireTimeMs() == null ? 0 : dto.getExpireTimeMs());
                keyItems.add(keyItem);
            }
        }
        UserKey userKey = new UserKey();
        userKey.setKeyItems(keyItems);
        userKey.setUserId(dtos.size() > 0 ? dtos.get(0).getUserId() : 0);
        CacheDoorKey.cacheDoorkey(mContext, userKey);
    }
}

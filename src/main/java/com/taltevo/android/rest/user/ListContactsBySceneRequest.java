/*
 * Posts the scene command to /ui/user/listContactsByScene and, in onComplete, turns each
 * SceneContactDTO into a Contact and hands the whole list to ContactCache under this request's api
 * key.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.cache.ContactCache;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.ui.user.ListContactsBySceneCommand;
import com.taltevo.rest.ui.user.ListContactsBySceneRestResponse;
import com.taltevo.rest.ui.user.SceneContactDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts of a scene (neighbours or colleagues); they replace the rows of ContactCache under
 * the request's api key.
 */
public class ListContactsBySceneRequest extends RestRequestBase {

    public ListContactsBySceneRequest(Context context, ListContactsBySceneCommand cmd) {
        super(context, cmd);
        setApi("/ui/user/listContactsByScene");
        setResponseClazz(ListContactsBySceneRestResponse.class);
    }

    @Override
    protected void onComplete(RestResponseBase response) {
        List<SceneContactDTO> dtos = ((ListContactsBySceneRestResponse) response).getResponse();
        List<Contact> contacts = new ArrayList<>();
        // A null response list still reaches updateAll as an empty list, so the rows under the key
        // are replaced by none.
        if (dtos != null) {
            for (SceneContactDTO dto : dtos) {
                // A contact without a user id gets 0, since unboxing a null Long would throw.
                contacts.add(new Contact(dto.getUserId() == null ? 0 : dto.getUserId(), dto.getContactName(),
                        dto.getContactToken(), dto.getInitial()));
            }
        }
        ContactCache.updateAll(mContext, getApiKey(), contacts);
    }
}

/*
 * Shows a dialog with the cached account's name and identifier, and a list of the user's related
 * scenes fetched from the server. The constructor fills the header, wires the list and starts the
 * request. onRestComplete refills two index-aligned lists, the SceneDTOs and their names in the
 * adapter, so a tapped row maps back to its scene. Tapping stores that scene as current, closes
 * the dialog and notifies the app.
 */
package com.taltevo.android.sdk.widget.dialog;

import android.app.Activity;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.rest.user.ListUserRelatedScenesRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.ui.user.ListUserRelatedScenesRestResponse;
import com.taltevo.rest.ui.user.SceneDTO;
import com.taltevo.rest.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user and the user's scenes; picking a scene makes it the current one and tells
 * the app that its context changed.
 */
public class AccountDashBoardDialog extends AppCompatDialog implements RestCallback {

    /**
     * Parallel to mAdapter's rows: index i here is the scene whose name is shown in row i.
     */
    private final List<SceneDTO> mScenes = new ArrayList<>();
    private final ArrayAdapter<String> mAdapter;

    public AccountDashBoardDialog(Activity activity) {
        super(activity);
        setTitle(R.string.account_dashboard_title);
        setContentView(R.layout.dialog_account_dashboard);

        // With no cached user, the header views keep whatever the layout gives them.
        UserInfo user = UserCacheSupport.get(activity);
        if (user != null) {
            ((TextView) findViewById(R.id.tv_account_name)).setText(user.getAccountName());
            ((TextView) findViewById(R.id.tv_account_phone)).setText(user.getIdentifierToken());
        }

        mAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.list_scenes);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The scene is saved before onContextChanged runs, so getCurrentScene already
                // returns it by then.
                SceneHelper.setCurrentScene(getContext(), mScenes.get(position));
                dismiss();
                TaltevoApp.onContextChanged();
            }
        });

        // The list stays empty until the reply arrives; this dialog is its own callback.
        ListUserRelatedScenesRequest request = new ListUserRelatedScenesRequest(activity);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), activity);
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        List<SceneDTO> scenes = ((ListUserRelatedScenesRestResponse) response).getResponse();
        // Both lists are cleared together and refilled in the same loop to keep their indices
        // aligned; a null reply leaves the list empty.
        mScenes.clear();
        mAdapter.clear();
        if (scenes != null) {
            for (SceneDTO scene : scenes) {
                mScenes.add(scene);
                mAdapter.add(scene.getName());
            }
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        // On error the list simply stays empty.
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
    }
}

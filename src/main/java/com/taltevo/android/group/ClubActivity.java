/*
 * Lists the groups of the current namespace and community. The list is filtered by keywords and a
 * private flag taken from a JSON payload that actionActivity passes as the "data" extra. onCreate
 * parses that payload into groupsActionData, uses it to seed the category filter, and calls
 * listGroupsByNamespaceId. onRestComplete then replaces the list adapter with the returned groups.
 * The filter menu opens a category chooser, and its result goes through setFilter to resetFilter,
 * which fetches again. Tapping a row opens the creator or the member info screen, and the
 * new-group text opens creation after an access check.
 */
package com.taltevo.android.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.group.adapter.GroupAdapter;
import com.taltevo.android.group.fragment.CreatePublicGroupFragment;
import com.taltevo.android.group.fragment.PublicGroupInfoForCreatorFragment;
import com.taltevo.android.group.fragment.PublicGroupInfoFragment;
import com.taltevo.android.modual.category.CategoryChoosenFragment;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.group.ListGroupsByNamespaceIdRequest;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.common.GroupByNamespaceIdActionData;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.ListGroupsByNamespaceIdCommand;
import com.taltevo.rest.group.ListGroupsByNamespaceIdRestResponse;

import java.util.List;

public class ClubActivity extends BaseFragmentActivity implements RestCallback, AdapterView.OnItemClickListener, View.OnClickListener {

    //选中的分类
    private Long mCheckedCategoryId;
    //过滤条件
    private String mCheckedCategoryName;

    /**
     * Rebuilt from scratch on every successful fetch, so each new result fully replaces the rows
     * shown.
     */
    GroupAdapter adapter;
    private ListView listView;
    private TextView tvNew;

    private GroupHandler groupHandler;
    /**
     * Parsed launch payload; its private flag is sent with every request, while its category id
     * and keywords only seed the initial filter.
     */
    private GroupByNamespaceIdActionData groupsActionData;

    private static final int REQUEST_CODE_FILTER = 1;

    /**
     * The json string is expected to be a serialized GroupByNamespaceIdActionData, parsed in
     * onCreate.
     */
    public static void actionActivity(Context context, String json){
        Intent intent = new Intent(context,ClubActivity.class);
        intent.putExtra("data",json);
        context.startActivity(intent);
    }

    /**
     * Same as the other overload, but also passes a title under "key_actionbar_title".
     */
    public static void actionActivity(Context context, String actionbarTitle, String json){
        Intent intent = new Intent(context,ClubActivity.class);
        intent.putExtra("data",json);
        intent.putExtra("key_actionbar_title",actionbarTitle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club);

        if (getSupportActionBar() != null) {
            // An empty or null title falls back to the default string resource.
            if(Utils.isNullString(mActionBarTitle)){
                getSupportActionBar().setTitle(R.string.title_enterprise_public_group);
            }else {
                getSupportActionBar().setTitle(mActionBarTitle);
            }
        }
        listView = (ListView)findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        tvNew = (TextView)findViewById(R.id.tv_new_public_group);

        Intent intent = getIntent();
        String json = intent.getStringExtra("data");
        groupsActionData = GsonHelper.fromJson(json, GroupByNamespaceIdActionData.class);
        // The payload's category id and keywords become the starting filter state that later
        // filter results overwrite.
        mCheckedCategoryId = groupsActionData.getCategoryId();
        mCheckedCategoryName = groupsActionData.getKeywords();

        prepare();
        listView.setOnItemClickListener(this);
        tvNew.setOnClickListener(this);
        listGroupsByNamespaceId();
    }

    private void prepare() {
        // The adapter gets this handler for group actions, but its done callback does nothing
        // here, so completions produce no screen update.
        groupHandler = new GroupHandler(this) {

            @Override
            public void done(Object data, int index) {

            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter_category, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.menu_filter:
                // Opens the category chooser preselected with the current category id; the choice
                // comes back in onActivityResult under REQUEST_CODE_FILTER.
                Intent intent = CategoryChoosenFragment.buildIntent(this, 1, 0L, mCheckedCategoryId, true);
                startActivityForResult(intent, REQUEST_CODE_FILTER);
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    private void listGroupsByNamespaceId(){
        ListGroupsByNamespaceIdCommand cmd = new ListGroupsByNamespaceIdCommand();
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        cmd.setCommunityId(EntityHelper.getCurrentCommunityId());
        // The filter reaches the server only as keywords taken from the category name; the
        // category id is not part of the command.
        cmd.setKeywords(mCheckedCategoryName);
        cmd.setPrivateFlag(groupsActionData.getPrivateFlag());
        ListGroupsByNamespaceIdRequest request = new ListGroupsByNamespaceIdRequest(this,cmd);
        request.setRestCallback(this);
        // Because this activity is the request's callback, the response arrives in onRestComplete
        // below.
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        ListGroupsByNamespaceIdRestResponse rsp = (ListGroupsByNamespaceIdRestResponse) response;
        // Casts without a type check, since this activity only sends ListGroupsByNamespaceId
        // requests.
        List<GroupDTO> groups = rsp.getResponse().getGroups();
        adapter = new GroupAdapter(this,groupHandler,groups);
        listView.setAdapter(adapter);
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int i, String s) {
        // On error the list is left as it was.
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows come from GroupAdapter and are read back as GroupDTO.
        GroupDTO groupDTO = (GroupDTO) parent.getItemAtPosition(position);
        // The group's creator gets the creator info screen; everyone else gets the ordinary group
        // info screen.
        if(groupDTO.getCreatorUid() == LocalPreferences.getUid(this)){
            PublicGroupInfoForCreatorFragment.actionActivity(this,groupDTO.getId());
        }else{
            PublicGroupInfoFragment.action(this,groupDTO.getId());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_new_public_group:
                // Creation opens only when AccessController.verify allows the SERVICE access for
                // this user.
                if (AccessController.verify(this, Access.SERVICE)) {
                    CreatePublicGroupFragment.actionActivity(this);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_FILTER:
                if (data == null) {
                    return;
                }
                // getLongExtra yields 0 when the key is absent, so after a filter result the id
                // holds a number rather than null.
                mCheckedCategoryId = data.getLongExtra("key_category_id", 0L);
                mCheckedCategoryName = data.getStringExtra("key_category_name");
                setFilter();
                break;
            default:
                break;
        }
    }


    private void setFilter() {
        if (mCheckedCategoryId == null) {
            resetFilter(mCheckedCategoryName, mCheckedCategoryId);
        } else if (mCheckedCategoryName.equals(getString(R.string.topic_send_target_all))) {
            resetFilter("", null);
        } else {
            resetFilter(mCheckedCategoryName, mCheckedCategoryId);
        }
    }

    /**
     * Stores the new filter, then refetches, so the list always reflects the latest values passed
     * here.
     */
    public void resetFilter(String categoryName, Long categoryId) {

        mCheckedCategoryName = categoryName;
        mCheckedCategoryId = categoryId;

        listGroupsByNamespaceId();
    }

    /**
     * Clears both filter fields to null, so the next request carries null keywords, and then
     * refetches.
     */
    public void reset() {
        mCheckedCategoryName = null;
        mCheckedCategoryId = null;

        listGroupsByNamespaceId();
    }
}

/*
 * Shows the user's organisation addresses and family addresses in two lists, and sends each row
 * action to the matching screen or REST request. The family list is fed by a CursorLoader over
 * cached family entities. The organisation list is rebuilt by hand from cached organisation and
 * enterprise entities in show() and then initData(). Row actions arrive from the two adapters
 * through AddressHandler and OrgAddressHandler, which prepare() must create before initViews()
 * hands them to the adapters. Finished requests come back to onRestComplete, keyed by the REST_
 * ids, where the entity cache is edited and the screen refreshed; cache changes seen by the
 * ChangeNotifier redraw both sections and restart the loader.
 */
package com.taltevo.android.modual.address.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.cache.EntityCache;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.enterprise.EnterpriseCertificateApplicationActivity;
import com.taltevo.android.enterprise.fragment.EnterpriseDetailFragment2;
import com.taltevo.android.entity.Entity;
import com.taltevo.android.family.FamilyMemberFragment;
import com.taltevo.android.manager.SharedPreferenceManager;
import com.taltevo.android.modual.address.AddressEditorActivity;
import com.taltevo.android.modual.address.adapter.AddressAdapter;
import com.taltevo.android.modual.address.adapter.OrgAddressAdapter;
import com.taltevo.android.modual.address.model.OrganizationEntity;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.address.ClaimAddressRequest;
import com.taltevo.android.rest.address.DeleteHistoryByIdRequest;
import com.taltevo.android.rest.address.DisclaimAddressRequest;
import com.taltevo.android.rest.contact.LeaveEnterpriseRequest;
import com.taltevo.android.sdk.widget.dialog.MenuDialog;
import com.taltevo.android.sdk.widget.dialog.MenuDialogItem;
import com.taltevo.android.services.DataSync;
import com.taltevo.android.support.qrcode.QRCodePreviewActivity;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.address.ClaimAddressCommand;
import com.taltevo.rest.address.ClaimAddressV2RestResponse;
import com.taltevo.rest.address.DisclaimAddressCommand;
import com.taltevo.rest.common.FamilyDetailActionData;
import com.taltevo.rest.enterprise.LeaveEnterpriseCommand;
import com.taltevo.rest.family.DeleteHistoryByIdCommand;
import com.taltevo.rest.family.FamilyDTO;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.launchpad.ActionType;
import com.taltevo.rest.namespace.NamespaceCommunityType;
import com.taltevo.rest.user.UserCurrentEntityType;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own REST callback, loader callback, long-click listener, cache observer and
 * click listener, so this one instance receives every event of the screen.
 */
public class AllAddressFragment extends BaseFragment implements RestCallback, LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemLongClickListener, ChangeNotifier.ContentListener, View.OnClickListener {
    private static final String TAG = AllAddressFragment.class.getSimpleName();
    /**
     * Ids set on each outgoing request and read back in onRestComplete to tell which call
     * finished. REST_ID_REVERIFY and REST_LEAVE_ENTERPRISE both send a leave request but differ in
     * what happens after it succeeds.
     */
    private static final int REST_ADDRESS_DELETE = 1;
    private static final int REST_DELETE_HISTORY_BY_ID = 2;
    private static final int REST_RECLAIM_ADDRESS = 3;
    private static final int REST_LEAVE_ENTERPRISE = 4;
    private static final int REST_ID_REVERIFY = 5;

    /**
     * Action codes passed from the adapters to the handlers and also used as menu item ids. Only
     * DELETE, REPORT, VERIFY, MODIFIED, QR, MEMBERS, LEAVE_COMPANY and REVERTIFY have branches in
     * this class.
     */
    public static final int OPTION_DELETE = 1;
    public static final int OPTION_DETAIL = 2;
    public static final int OPTION_REPORT = 3;
    public static final int OPTION_VERIFY = 4;
    public static final int OPTION_MODIFIED = 5;
    public static final int OPTION_QR = 6;
    public static final int OPTION_MEMBERS = 7;
    public static final int OPTION_LEAVE_COMPANY = 8;
    public static final int OPTION_REVERTIFY = 9;

    /**
     * Receives family-row actions from AddressAdapter; the implementation is built in prepare().
     */
    public interface AddressHandler{
        public void onAddressOption(FamilyDTO item, int option);
    }

    /**
     * Receives organisation-row actions from OrgAddressAdapter; the implementation is built in
     * prepare().
     */
    public interface OrgAddressHandler{
        public void onOrgAddressOption(OrganizationEntity item, int option);
    }

    public static void actionActivity(Context context) {
        FragmentLaunch.launch(context, AllAddressFragment.class);
    }

    private LinearLayout mLayoutOrgEmpty;
    private LinearLayout mLayoutAddressEmpty;

    private TextView mTvActionAddOrg;
    private TextView mTvActionAddAddress;

    private ListView mListView;
    private AddressAdapter mAdapter;
    /**
     * Loader id for the family cursor. It lives apart from the REST ids, so sharing the value 1
     * with REST_ADDRESS_DELETE does not clash.
     */
    private static final int LOADER_ALL_ADDRESS = 1;
    private AddressHandler mAddressHandler;

    private ChangeNotifier mObserver;

    /**
     * Family being reclaimed, saved by handleReclaimAddress so that onRestComplete can drop its
     * old cache entry once the claim returns.
     */
    private FamilyDTO originalFamilyDTO = new FamilyDTO();
    private MenuDialog mMenuDialog;
    private OrgAddressAdapter mOrgAdapter;
    private ListView mOrgListView;
    private OrgAddressHandler mOrgAddressHandler;
    /**
     * Rows shown by OrgAddressAdapter, rebuilt in initData from orgEntities; show() fills
     * orgEntities with organisation entities followed by enterprise entities.
     */
    private List<OrganizationEntity> orgItems = new ArrayList<>();
    private List<Entity> orgEntities = new ArrayList<>();

    private RelativeLayout orgAddressView;
    private RelativeLayout familyAddressView;

    /**
     * Community type code. It defaults to mixed, is replaced in prepare() by the stored
     * preference, and decides in show() which sections are visible.
     */
    private String mNamespaceCommunityType = NamespaceCommunityType.COMMUNITY_MIX.getCode();


    public AllAddressFragment() {
        super();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_addresses, container, false);
    }
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On the main screen the toolbar lies over the tabs (activity_main): the list starts below it.
        if (getActivity() instanceof MainActivity) {
            view.setPadding(0, DensityUtils.getActionBarHeight(getActivity()), 0, 0);
        }

        // Must run first: initViews gives the handlers to the adapters, and show() reads the
        // community type loaded here. If the order were swapped, the adapters would receive null
        // handlers.
        prepare();

        initViews();
        initListener();
        // Needs mOrgAdapter from initViews and the orgEntities that show() filled there.
        initData();

        // Asks the sync service to refresh the user's entities. When that changes the entity
        // cache, onContentDirty redraws the screen.
        DataSync.startService(getActivity(), DataSync.TYPE_USER_ENTITIES);
    }


    private void initViews() {
        setTitle(R.string.menu_family_info);

        orgAddressView = (RelativeLayout) findViewById(R.id.org_address);
        familyAddressView = (RelativeLayout) findViewById(R.id.family_address);

        mLayoutOrgEmpty = (LinearLayout)findViewById(R.id.layout_org_empty);
        mLayoutAddressEmpty = (LinearLayout)findViewById(R.id.layout_address_empty);

        mTvActionAddOrg = (TextView) findViewById(R.id.txt_action_add_org);
        mTvActionAddAddress = (TextView) findViewById(R.id.txt_action_add_address);
        // Runs once the section and empty-state views above are found, and fills orgEntities
        // before initData converts them.
        show();

        mOrgListView = (ListView) findViewById(R.id.list_org_addr);
        mOrgAdapter = new OrgAddressAdapter(getActivity(), mOrgAddressHandler, orgItems);
        mOrgListView.setAdapter(mOrgAdapter);

        // 屏蔽 Row 获取焦点
        mOrgListView.setFocusable(false);
        mOrgListView.setFocusableInTouchMode(false);

        mListView = (ListView) findViewById(R.id.list_family_addr);
        mAdapter = new AddressAdapter(getActivity(), mAddressHandler);
        mListView.setAdapter(mAdapter);

        // 屏蔽 Row 获取焦点
        mListView.setFocusable(false);
        mListView.setFocusableInTouchMode(false);
        // Starts the family-address loader; its cursor reaches the adapter in onLoadFinished.
        getLoaderManager().initLoader(LOADER_ALL_ADDRESS, null, this);
    }

    private void show(){
        // The family entities are used here only to decide the empty state; the family rows
        // themselves come from the loader cursor.
        List<Entity> familyEntities= EntityCache.getByEntityType(getActivity(), UserCurrentEntityType.FAMILY.getCode());
        orgEntities.clear();
        orgEntities.addAll(EntityCache.getByEntityType(getActivity(), UserCurrentEntityType.ORGANIZATION.getCode()));
        orgEntities.addAll(EntityCache.getByEntityType(getActivity(), UserCurrentEntityType.ENTERPRISE.getCode()));

        //显示公司列表
        orgAddressView.setVisibility(View.VISIBLE);
        if (orgEntities.size() == 0) {
            mLayoutOrgEmpty.setVisibility(View.VISIBLE);
            mTvActionAddOrg.setVisibility(View.VISIBLE);
        }else {
            mTvActionAddOrg.setVisibility(View.GONE);
            mLayoutOrgEmpty.setVisibility(View.GONE);
        }

        //显示小区列表
        familyAddressView.setVisibility(View.VISIBLE);
        // A null family list and an empty family list both show the empty layout.
        if (familyEntities == null) {
            mLayoutAddressEmpty.setVisibility(View.VISIBLE);
        }else {
            if (familyEntities.size() == 0) {
                mLayoutAddressEmpty.setVisibility(View.VISIBLE);
            }else {
                mLayoutAddressEmpty.setVisibility(View.GONE);
            }
        }

        //判断小区类型显示
        NamespaceCommunityType namespaceCommunityType = NamespaceCommunityType.fromCode(mNamespaceCommunityType);
        if (namespaceCommunityType == null) {
            return;
        }
        switch (namespaceCommunityType){
            case COMMUNITY_COMMERCIAL:
                familyAddressView.setVisibility(View.GONE);
                break;
            case COMMUNITY_RESIDENTIAL:
                if (orgEntities.size() == 0) {
                    orgAddressView.setVisibility(View.GONE);
                }
                break;
            case COMMUNITY_MIX:
                orgAddressView.setVisibility(View.VISIBLE);
                familyAddressView.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initListener() {
        mTvActionAddOrg.setOnClickListener(this);
        mTvActionAddAddress.setOnClickListener(this);
        mListView.setOnItemLongClickListener(this);

        // Organisation rows react to a short click and open the detail screen; family rows react
        // to a long click and open the menu.
        mOrgListView.setOnItemClickListener(mOnOrgAddressItemClickListener);

        findViewById(R.id.btn_action_add_org).setOnClickListener(this);
        findViewById(R.id.btn_action_add_address).setOnClickListener(this);

        // Watches the entity cache URI; the registration is undone in onDestroyView.
        mObserver = new ChangeNotifier(getActivity(), CacheProvider.CacheUri.ENTITY, this).register();
    }
    private void initData() {

        orgItems.clear();
        // orgEntities starts as an empty list, so with no entities the loop is skipped. The
        // adapter is still notified, so stale rows disappear.
        if (orgEntities != null && orgEntities.size()>0) {
            for (Entity item : orgEntities) {
                OrganizationEntity organizationEntity = OrganizationEntity.wrap(item.getId(), item.getEntityType(), item.getEntityJson());
                orgItems.add(organizationEntity);
            }
        }
        mOrgAdapter.notifyDataSetChanged();
    }

    /**
     * show() must come before initData because initData converts the orgEntities that show() has
     * just refilled.
     */
    private void updateUI(){
        show();
        initData();
    }

    @Override
    public void onClick(View v) {
        // The button and the text variant of each add action share one branch.
        switch (v.getId()) {
            case R.id.btn_action_add_org:
            case R.id.txt_action_add_org:
            {
                EnterpriseCertificateApplicationActivity.actionActivity(getActivity());
            }
            break;
            case R.id.txt_action_add_address:
            case R.id.btn_action_add_address:
            {
                AddressEditorActivity.claim(getActivity());
            }
            break;
        }
    }

    @Override
    public void onDestroyView() {
        if (mAdapter != null) {
            // Detaches the cursor when the view goes away without closing it: the loader owns it
            // and hands it again to the next view.
            mAdapter.swapCursor(null);
        }

        // Unregistering stops onContentDirty from firing after the view is gone.
        if (mObserver != null) {
            mObserver.unregister();
        }

        super.onDestroyView();
    }

    private void prepare() {
        mAddressHandler = new AddressHandler() {
            @Override
            public void onAddressOption(FamilyDTO item, int opt) {
                if (item == null) {
                    return;
                }
                // The family history id, used for the VERIFY screen.
                long id = item.getId();

                switch (opt) {
                    case AllAddressFragment.OPTION_MODIFIED://修改地址
                    {
                        AddressEditorActivity.modify(getActivity(), item);
                    }
                    break;

                    case AllAddressFragment.OPTION_DELETE://删除地址
                    {
                        handleDelAddress(item);
                    }
                    break;
                    case AllAddressFragment.OPTION_REPORT://认领投诉
                    {
                        // For an inactive membership, the address is claimed again; on success
                        // onRestComplete opens the complaint page. Otherwise the complaint page
                        // opens at once with the current address id.
                        if (GroupMemberStatus.INACTIVE == GroupMemberStatus.fromCode(item.getMembershipStatus())) {
                            handleReclaimAddress(item);
                        } else {
                            long addressId = item.getAddressId();
                            AddressComplaintFragment.action(getActivity(), addressId);
                        }
                    }
                    break;
                    case AllAddressFragment.OPTION_VERIFY://提交档案
                    {
                        AddressIdentifyAccFragment.action(getActivity(), id);
                    }
                    break;
                    case AllAddressFragment.OPTION_MEMBERS://家人成员
                    {
                        FamilyMemberFragment.actionActivity(getActivity(), item.getId());
                    }
                    break;
                    case AllAddressFragment.OPTION_QR:
                    {
                        FamilyDetailActionData data = new FamilyDetailActionData();
                        data.setFamilyId(item.getId());
                        data.setInviterId(LocalPreferences.getUid(getActivity()));
                        // The QR preview receives the address and avatar together with
                        // family-details action data built from the family id and the current
                        // user's id as inviter.
                        QRCodePreviewActivity.action(getActivity(), item.getAddress(), item.getAvatarUri(), "", null, ActionType.FAMILY_DETAILS.getCode(), data.toString());
                    }
                    break;
                    default:
                        // Any other code, for example OPTION_DETAIL, throws, so the adapter must
                        // only send the codes handled above.
                        throw new IllegalArgumentException(getActivity().getString(R.string.type_unsupported) + item);
                }
            }
        };

        mOrgAddressHandler = new OrgAddressHandler() {
            @Override
            public void onOrgAddressOption(final OrganizationEntity item, int opt) {
                // Any other option code is ignored without error.
                switch (opt) {
                    case AllAddressFragment.OPTION_LEAVE_COMPANY://退出公司
                        handleLeaveEnterprise(item.getEntityId(), item.getEntityType());
                        break;
                    case AllAddressFragment.OPTION_REVERTIFY://重新认证
                        // Re-verifying sends the same leave request as leaving the company, but
                        // under REST_ID_REVERIFY, so onRestComplete then opens the certificate
                        // application.
                        leave(item.getEntityId(), item.getEntityType(), REST_ID_REVERIFY);
                        break;
                }
            }
        };

        // Read once each time the view is created; mixed is used when nothing is stored.
        mNamespaceCommunityType = SharedPreferenceManager.getString(getActivity(), "key_namespace_community_type", NamespaceCommunityType.COMMUNITY_MIX.getCode());

    }

    private void handleDelAddress(final FamilyDTO family) {
        // Deletion runs only after the user confirms; the cancel button does nothing.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getActivity().getString(R.string.dialog_title_hint))
                .setMessage(getActivity().getString(R.string.address_delete_confirm, family.getAddress()))
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing.
                    }
                })
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete(family);
                    }
                })
                .create();
        dialog.show();
    }

    private void handleReclaimAddress(FamilyDTO originalFamilyDTO) {
        // Saved before the request goes out, so the completion handler knows which old family
        // record to remove.
        this.originalFamilyDTO = originalFamilyDTO;
        ClaimAddressCommand cmd = new ClaimAddressCommand();
        cmd.setCommunityId(originalFamilyDTO.getCommunityId());
        cmd.setBuildingName(originalFamilyDTO.getBuildingName());
        cmd.setApartmentName(originalFamilyDTO.getApartmentName());
        // The history id links the claim to the former family record; the community, building and
        // apartment are copied from that record.
        cmd.setHistoryId(originalFamilyDTO.getId());
        ClaimAddressRequest request = new ClaimAddressRequest(getActivity(), cmd);
        request.setId(REST_RECLAIM_ADDRESS);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private void showOperationMenu(final FamilyDTO family) {
        if (family == null) {
            return;
        }
        // Records with id 0 get no menu.
        if(family.getId() == 0){
            return;
        }

        List<MenuDialogItem> menuList = new ArrayList<MenuDialogItem>();
        menuList.add(new MenuDialogItem(AllAddressFragment.OPTION_DELETE, getString(R.string.dialog_addr_delete), family));

        // The dialog is built once and reused. Its listener reads the family from the menu item's
        // object rather than from the captured parameter, so a later long press acts on the row
        // just pressed, not on the first one.
        if (mMenuDialog == null) {
            mMenuDialog = new MenuDialog(getActivity());
            mMenuDialog.setTitleString(getString(R.string.dialog_more));
            mMenuDialog.setOnMenuClickListener(new MenuDialog.OnMenuClickListener() {
                @Override
                public void OnMenuClick(int position, MenuDialogItem menuItem) {
                    FamilyDTO family = (FamilyDTO) menuItem.object;
                    switch (menuItem.id) {
                        case AllAddressFragment.OPTION_DELETE://删除地址
                        {
                            handleDelAddress(family);
                        }
                        break;
                        default:
                            throw new IllegalArgumentException(
                                    getActivity().getString(R.string.type_unsupported) + menuItem);
                    }
                }
            });
        }
        mMenuDialog.setMenu(menuList);
        mMenuDialog.show();
    }

    private void handleLeaveEnterprise(final long entityId, final String entityType) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_title_hint)
                .setMessage(R.string.dialog_enterprise_exit_confirm)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        leave(entityId, entityType, REST_LEAVE_ENTERPRISE);
                    }
                })
                .create();

        dialog.show();
    }

    private void delete(FamilyDTO historyFamily) {
        // For an inactive membership, the history record is deleted by its id. Otherwise the
        // address is disclaimed by its address id, with the family attached to the request. Both
        // requests reach the default branch of onRestComplete.
        if (GroupMemberStatus.INACTIVE == GroupMemberStatus.fromCode(historyFamily.getMembershipStatus())) {
            DeleteHistoryByIdCommand cmd = new DeleteHistoryByIdCommand();
            cmd.setHistoryId(historyFamily.getId());
            DeleteHistoryByIdRequest request = new DeleteHistoryByIdRequest(getActivity(), cmd);
            request.setId(REST_DELETE_HISTORY_BY_ID);
            request.setRestCallback(this);
            executeRequest(request.call());
        } else {
            DisclaimAddressCommand cmd = new DisclaimAddressCommand();
            cmd.setAddressId(historyFamily.getAddressId());
            DisclaimAddressRequest request = new DisclaimAddressRequest(getActivity(), cmd);
            request.setFamilyDTO(historyFamily);
            request.setId(REST_ADDRESS_DELETE);
            request.setRestCallback(this);
            executeRequest(request.call());
        }
    }

    private void leave(final long entityId, String entityType, int requestId) {
        LeaveEnterpriseCommand cmd = new LeaveEnterpriseCommand();
        cmd.setEnterpriseId(entityId);
        // The entity type travels with the request so that onRestComplete can delete the matching
        // cache entry.
        LeaveEnterpriseRequest request = new LeaveEnterpriseRequest(getActivity(), cmd, entityType);
        request.setId(requestId);
        request.setRestCallback(this);
        executeRequest(request.call());

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns true even when there is no item, so the long press is consumed either way.
        if (mListView.getItemAtPosition(position) == null) {
            return true;
        }
        FamilyDTO family = (FamilyDTO) mListView.getItemAtPosition(position);

        showOperationMenu(family);

        return true;
    }


    public Loader<Cursor> getLoader(){
        // Matches only rows whose entity_type equals the family code; no selection arguments or
        // sort order are passed.
        String selection = "entity_type = '" + UserCurrentEntityType.FAMILY.getCode() + "'";
        return new CursorLoader(getActivity(), CacheProvider.CacheUri.ENTITY,
                EntityCache.PROJECTION, selection, null, null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return getLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each new cursor from the loader replaces the adapter's previous one.
        mAdapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        mAdapter.changeCursor(null);
    }

    private AdapterView.OnItemClickListener mOnOrgAddressItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
            // Rows without an item are ignored, and a null entity id is passed on as 0.
            if(mOrgListView.getItemAtPosition(position) == null){
                return;
            }
            OrganizationEntity item = (OrganizationEntity) mOrgListView.getItemAtPosition(position);
            EnterpriseDetailFragment2.actionActivity(getActivity(), item.getEntityId() == null?0:item.getEntityId(), item.getEntityType());
        }
    };


    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Dispatches on the id the request was given when it was sent.
        switch (request.getId()) {
            case REST_LEAVE_ENTERPRISE:

                LeaveEnterpriseRequest enterpriseRequest = (LeaveEnterpriseRequest)request;
                // Removes the organisation that was left from the cache, then redraws both
                // sections.
                EntityCache.delete(getContext(), enterpriseRequest.getEntityType(),
                        enterpriseRequest.getEnterpriseId());

                updateUI();

                break;

            case REST_ID_REVERIFY:
                LeaveEnterpriseRequest enterpriseRequest2 = (LeaveEnterpriseRequest)request;
                EntityCache.delete(getContext(), enterpriseRequest2.getEntityType(),
                        enterpriseRequest2.getEnterpriseId());
                updateUI();
                // Opens the certificate application after the old entry is gone, so the user can
                // apply again.
                EnterpriseCertificateApplicationActivity.actionActivity(getActivity());
                break;

            case REST_RECLAIM_ADDRESS:
				// The old family entry is removed before the response is checked, so even a null
				// response leaves it deleted.
				if (null != originalFamilyDTO && null != originalFamilyDTO.getId()) {
                    // 先删除原来的家庭记忆
                    EntityCache.delete(getActivity(), UserCurrentEntityType.FAMILY.getCode(), this.originalFamilyDTO.getId());
				}

				if (null == response) {
					return true;
				}
                // Only a V2 claim response is stored in the cache as an entity, and only then does
                // the complaint page open with the new address id.
                if (response instanceof ClaimAddressV2RestResponse) {

                    Entity entity = Entity.toEntity(((ClaimAddressV2RestResponse)response).getResponse());
                    EntityCache.update(getActivity(), entity);

					long addressId = ((ClaimAddressV2RestResponse)response).getResponse().getAddressId();

					// 认领成功后立即进入投诉页面
					AddressComplaintFragment.action(getActivity(), addressId);
				}

                break;
            // The two delete requests end up here, so this method does nothing further for them.
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String message) {
        // Takes no action on any error and returns false for every request.
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            // The progress indicator shows while a request runs and is hidden when it reaches DONE
            // or QUIT.
            case RUNNING: {
                showProgress();
                break;
            }
            case DONE:
            case QUIT: {
                hideProgress();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onContentDirty(Uri uri) {
        // Ignored once the fragment is detached, since updateUI and getLoaderManager need an
        // attached activity.
        if (!isAdded()) {
            return;
        }

        // Only changes to the entity URI trigger a refresh.
        if (!uri.equals(CacheProvider.CacheUri.ENTITY)) {
            return;
        }

        updateUI();

        // Restarting re-runs the family query so the list shows the changed rows; updateUI covers
        // only the organisation list and the empty states.
        getLoaderManager().restartLoader(LOADER_ALL_ADDRESS, null, this);
    }
}

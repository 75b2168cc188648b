/*
 * Shows one enterprise or organization membership taken from the local entity cache and lets the
 * user leave it or apply again. actionActivity packs the id and entity type into a Bundle for
 * FragmentLaunch. onViewCreated binds the views, then parseArguments reads those values back from
 * the host activity's intent extras, and updateUI parses the cached JSON, fills the views and sets
 * memberStatus. The options menu reads memberStatus to offer exit or certify; both send a leave
 * request, and the request id tells onRestComplete whether to open the certificate application
 * screen or just finish.
 */
package com.taltevo.android.enterprise.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.cache.EntityCache;
import com.taltevo.android.enterprise.EnterpriseInfoActivity;
import com.taltevo.android.entity.Entity;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.rest.contact.LeaveEnterpriseRequest;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.address.AddressDTO;
import com.taltevo.rest.enterprise.EnterpriseDTO;
import com.taltevo.rest.enterprise.LeaveEnterpriseCommand;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.organization.OrganizationDTO;
import com.taltevo.rest.user.UserCurrentEntityType;

import java.util.List;

public class EnterpriseDetailFragment2 extends BaseFragment implements RestCallback {
    private final static String KEY_ENTERPRISE_ID = "key_enterprise_id";
    private final static String KEY_ENTITY_TYPE = "key_entity_type";

    /**
     * Request ids stored on the LeaveEnterpriseRequest so that the shared callback in
     * onRestComplete can tell which action finished; both ids send the same leave command.
     */
    private final static int REST_ID_REVERIFY = 1;
    private final static int REST_ID_QUIT = 2;

    private TextView tvStatus;
    private TextView tvCommunity;
    private TextView tvName;
    private TextView tvAddr;
    private View layoutCommunity;
    private View dividerCommunity;

    private String entityType;
    private long enterpriseId;

    /**
     * Stays null until updateUI parses a cached entity and sets a status; while null, no menu item
     * is added and the status text shows abnormal.
     */
    private GroupMemberStatus memberStatus;

    public EnterpriseDetailFragment2() {
        super();
    }

    /**
     * parseArguments reads these keys from the host activity's intent extras rather than from
     * getArguments(), so the keys used here must match those reads.
     */
    public static void actionActivity(Context context, long enterpriseId, String entityType) {
        Bundle args = new Bundle();
        args.putLong(KEY_ENTERPRISE_ID, enterpriseId);
        args.putString(KEY_ENTITY_TYPE, entityType);
        FragmentLaunch.launch(context, EnterpriseDetailFragment2.class.getName(), args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enterprise_detail, container, false);
        setTitle(R.string.title_enterprise_info);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        layoutCommunity = findViewById(R.id.layout_community);
        dividerCommunity = findViewById(R.id.divider_1);

        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvCommunity = (TextView) findViewById(R.id.tv_community);
        tvName = (TextView) findViewById(R.id.tv_company);
        tvAddr = (TextView) findViewById(R.id.tv_addr);

        // parseArguments must come first, because updateUI looks up the cache with enterpriseId
        // and entityType, which are still 0 and null before it runs.
        parseArguments();
        updateUI();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // With no known status the menu stays empty, so no action is offered that
        // onOptionsItemSelected would ignore anyway.
        if(null == memberStatus)
            return;

        inflater.inflate(R.menu.menu_enterprise_certify, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_option_enterprise_certify);
        // ACTIVE members are offered exit, and pending or inactive members are offered certify
        // again; any other status keeps the title given in the menu resource.
        switch (memberStatus){
            case ACTIVE:
                menuItem.setTitle(R.string.menu_enterprise_exit);
                break;
            case WAITING_FOR_ACCEPTANCE:
            case WAITING_FOR_APPROVAL:
            case INACTIVE:
                menuItem.setTitle(R.string.menu_enterprise_certify);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is consumed even when memberStatus is null or falls to default, in which case
        // no request is sent.
        if(R.id.menu_option_enterprise_certify == item.getItemId()) {
            if(null != memberStatus) {
                switch (memberStatus){
                    case ACTIVE:
                        // Leaving an active membership needs confirmation first; only the positive
                        // button sends the request.
                        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getString(R.string.dialog_title_hint))
                                .setMessage(getActivity().getString(R.string.dialog_enterprise_exit_confirm))
                                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Nothing to do; the dialog just closes
                                    }
                                })
                                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        leave(REST_ID_QUIT);
                                    }
                                })
                                .create();
                        dialog.show();
                        break;
                    case WAITING_FOR_ACCEPTANCE:
                    case WAITING_FOR_APPROVAL:
                    case INACTIVE:
                        // Pending or inactive memberships are left without confirmation; for
                        // REST_ID_REVERIFY, onRestComplete then opens the certificate application
                        // screen.
                        leave(REST_ID_REVERIFY);
                        break;
                    default:
                        break;
                }
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void parseArguments() {
        // Reads the host activity's intent extras, not fragment arguments; with no extras,
        // enterpriseId stays 0 and entityType stays null.
        Bundle args = getActivity().getIntent().getExtras();

        if(null == args)
            return;

        // Missing keys fall back to the current entity context id and the ENTERPRISE type code.
        enterpriseId = args.getLong(KEY_ENTERPRISE_ID, EntityHelper.getEntityContextId());
        entityType = args.getString(KEY_ENTITY_TYPE, UserCurrentEntityType.ENTERPRISE.getCode());
    }

    private void leave(int id) {
        LeaveEnterpriseCommand cmd = new LeaveEnterpriseCommand();
        cmd.setEnterpriseId(enterpriseId);
        // The entity type goes along with the command, and the id tags the request so the shared
        // callbacks can tell which flow finished.
        LeaveEnterpriseRequest request = new LeaveEnterpriseRequest(getActivity(), cmd, this.entityType);
        request.setId(id);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private void updateUI() {
        // Every early return below leaves the views as inflated and memberStatus unchanged, so no
        // menu item appears when the cache holds nothing usable.
        Entity entity = EntityCache.get(getActivity(), entityType, enterpriseId);

        if(null == entity)
            return;

        String communityName;
        String companyName;
        String addr;

        String entityJson = entity.getEntityJson();

        if(Utils.isNullString(entityJson))
            return;

        // The JSON is parsed with the DTO class that matches the type. Enterprises carry a list of
        // addresses, joined by getAddress, and take their status from contactStatus. Organizations
        // carry a single address string and use memberStatus. Any other type returns before a view
        // is touched.
        switch (UserCurrentEntityType.fromCode(entityType)){
            case ENTERPRISE:
                EnterpriseDTO enterpriseDTO = GsonHelper.fromJson(entityJson, EnterpriseDTO.class);

                if(null == enterpriseDTO)
                    return;

                communityName = enterpriseDTO.getCommunityName();
                companyName = enterpriseDTO.getName();
                addr = getAddress(enterpriseDTO.getAddress());
                this.memberStatus = GroupMemberStatus.fromCode(enterpriseDTO.getContactStatus());

                break;

            case ORGANIZATION:
                OrganizationDTO organizationDTO = GsonHelper.fromJson(entityJson, OrganizationDTO.class);

                if(null == organizationDTO)
                    return;

                communityName = organizationDTO.getCommunityName();
                companyName = organizationDTO.getName();
                addr = organizationDTO.getAddress();
                this.memberStatus = GroupMemberStatus.fromCode(organizationDTO.getMemberStatus());

                break;
            default:
                return;
        }

        tvCommunity.setText(communityName);
        tvName.setText(companyName);
        tvAddr.setText(addr);

        // ACTIVE shows passed and the two waiting states show waiting; INACTIVE, any other status
        // or null shows abnormal.
        if(null != memberStatus){
            switch (memberStatus){
                case ACTIVE:
                    tvStatus.setText(R.string.enterprise_status_passed);
                    break;
                case WAITING_FOR_ACCEPTANCE:
                case WAITING_FOR_APPROVAL:
                    tvStatus.setText(R.string.enterprise_status_waiting);
                    break;
                default:
                    tvStatus.setText(R.string.enterprise_status_abnormal);
                    break;
            }
        } else {
            tvStatus.setText(R.string.enterprise_status_abnormal);
        }
    }

    /**
     * Joins address strings with newlines, skipping null entries and entries whose address is
     * null. For example, [A, null, entry with null address, B] gives "A\nB". A null or empty list
     * gives "".
     */
    private String getAddress(List<AddressDTO> dtoList) {
        if(null == dtoList || 0 == dtoList.size())
            return "";

        StringBuilder builder = new StringBuilder();

        for(int i = 0; i < dtoList.size(); i++){
            if(null == dtoList.get(i))
                continue;

            if(null == dtoList.get(i).getAddress())
                continue;

            // A newline goes before every address but the first one taken.
            if(builder.length() > 0) {
                builder.append("\n");
            }
            builder.append(dtoList.get(i).getAddress());
        }

        return builder.toString();
    }

    @Override
    public boolean onRestError(RestRequestBase request, int error, String message) {
        // Reports the error as not handled here; the fragment takes no action of its own on
        // failure.
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // RUNNING shows the progress indicator and QUIT or DONE hides it; other states leave it as
        // it is.
        switch (state){
            case RUNNING:
                showProgress();
                break;
            case QUIT:
            case DONE:
                hideProgress();
                break;
            default:
                break;
        }
    }

    /**
     * Runs for both request ids. The cached entity is removed first and an EnterpriseInfoActivity
     * host is told that contacts changed; then the request id picks the next screen. Returns true.
     */
    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // 删除缓存数据，等待用户请求
        EntityCache.delete(getContext(), entityType, enterpriseId);

        // 退出成功，刷新通讯录
        if(getActivity() instanceof EnterpriseInfoActivity){
            ((EnterpriseInfoActivity) getActivity()).onEnterpriseContactsStatusChanged();
        }

        switch (request.getId()) {
            // Reverify opens the certificate application and closes this screen, while quit only
            // closes it.
            case REST_ID_REVERIFY:
                EnterpriseCertificateApplicationCreateFragment.actionActivity(getActivity());
                getActivity().finish();
                break;
            case REST_ID_QUIT:
                getActivity().finish();
                break;
        }

        return true;
    }
}

/*
 * Shows the user's organization entries from a list held by reference. Each entry shows its name,
 * address and certification status, plus one option button. The button's label and the option code
 * sent to OrgAddressHandler both depend on whether the member status is ACTIVE.
 */
package com.taltevo.android.modual.address.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.modual.address.fragment.AllAddressFragment;
import com.taltevo.android.modual.address.model.OrganizationEntity;
import com.taltevo.rest.group.GroupMemberStatus;

import java.util.List;

/**
 * The user's enterprises and organizations. An active member may leave; any other status may
 * certify again (which leaves first), as on the enterprise detail screen.
 */
public class OrgAddressAdapter extends BaseAdapter {

    private final Context mContext;
    private final AllAddressFragment.OrgAddressHandler mHandler;
    private final List<OrganizationEntity> mItems;

    public OrgAddressAdapter(Context context, AllAddressFragment.OrgAddressHandler handler, List<OrganizationEntity> items) {
        mContext = context;
        mHandler = handler;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id; entries carry no id of their own here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused when given. Every field and the click listener are set again, so a
        // reused view never keeps the previous item's data.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.list_item_org_address, parent, false);
        final OrganizationEntity item = mItems.get(position);
        GroupMemberStatus status = GroupMemberStatus.fromCode(item.getMemberStatus());
        // Only ACTIVE counts as active; a null status from an unknown code falls through to the
        // certify option.
        final boolean active = status == GroupMemberStatus.ACTIVE;

        ((TextView) view.findViewById(R.id.tv_name)).setText(item.getOrgName());
        ((TextView) view.findViewById(R.id.tv_address)).setText(item.getAddress());
        ((TextView) view.findViewById(R.id.tv_status)).setText(getStatusText(status));
        TextView tvOption = (TextView) view.findViewById(R.id.tv_option);
        tvOption.setText(active ? R.string.menu_enterprise_exit : R.string.menu_enterprise_certify);
        tvOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Active members send OPTION_LEAVE_COMPANY and everyone else sends
                // OPTION_REVERTIFY. item and active are captured anew on each getView call.
                mHandler.onOrgAddressOption(item, active ? AllAddressFragment.OPTION_LEAVE_COMPANY
                        : AllAddressFragment.OPTION_REVERTIFY);
            }
        });
        return view;
    }

    /**
     * ACTIVE gives enterprise_status_passed and either waiting status gives
     * enterprise_status_waiting; null or any other status gives enterprise_status_abnormal.
     */
    private static int getStatusText(GroupMemberStatus status) {
        if (status == null) {
            return R.string.enterprise_status_abnormal;
        }
        switch (status) {
            case ACTIVE:
                return R.string.enterprise_status_passed;
            case WAITING_FOR_APPROVAL:
            case WAITING_FOR_ACCEPTANCE:
                return R.string.enterprise_status_waiting;
            default:
                return R.string.enterprise_status_abnormal;
        }
    }
}

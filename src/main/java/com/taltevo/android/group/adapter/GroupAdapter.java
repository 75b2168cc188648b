/*
 * Adapts a list of group DTOs to rows built from list_item_group, and reuses rows it is handed
 * back. The list is held by reference as passed. A join tap calls the handler's subscribe with
 * that row's group.
 */
package com.taltevo.android.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.group.GroupHandler;
import com.taltevo.rest.group.GroupDTO;

import java.util.List;

/**
 * One row per group: its name, description and member count, and a button to ask to join it.
 */
public class GroupAdapter extends BaseAdapter {

    private final Context mContext;
    private final GroupHandler mHandler;
    private final List<GroupDTO> mGroups;

    public GroupAdapter(Context context, GroupHandler handler, List<GroupDTO> groups) {
        mContext = context;
        mHandler = handler;
        mGroups = groups;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of throwing; the list only calls getItem and getView
        // for positions below this count.
        return mGroups == null ? 0 : mGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids do not stay with a group when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.list_item_group, parent, false);
        final GroupDTO group = mGroups.get(position);
        // A missing member count is shown as 0.
        int memberCount = group.getMemberCount() == null ? 0 : group.getMemberCount();

        ((TextView) view.findViewById(R.id.tv_name)).setText(group.getName());
        ((TextView) view.findViewById(R.id.tv_description)).setText(group.getDescription());
        ((TextView) view.findViewById(R.id.tv_member_count)).setText(mContext.getString(R.string.group_member_count, memberCount));
        // The listener is set again on every bind, because a reused row would otherwise keep the
        // listener of the group it showed before.
        view.findViewById(R.id.btn_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.subscribe(group);
            }
        });
        return view;
    }
}

/*
 * Adapts a list of services to a RecyclerView with one extra footer position after the rows. Item
 * positions index the list directly, and the footer's position equals the list's size. The
 * footer's loading view hides once setStopLoadingMore(true) is called or while the list is empty.
 */
package com.taltevo.android.vendor.modual.servicealliance.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.rest.yellowPage.ServiceAllianceDTO;

import java.util.List;

/**
 * One row per service (its name and address) and a footer row after them that shows loading
 * while more rows are coming. The list is the caller's own, so rows it adds show on the next refresh.
 */
public class ServiceAllianceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_FOOTER = 1;

    private final List<ServiceAllianceDTO> mDtos;
    /**
     * False until the caller sets it; it affects only the footer.
     */
    private boolean mStopLoadingMore;

    public ServiceAllianceListAdapter(List<ServiceAllianceDTO> dtos) {
        mDtos = dtos;
    }

    public boolean isStopLoadingMore() {
        return mStopLoadingMore;
    }

    public void setStopLoadingMore(boolean stopLoadingMore) {
        mStopLoadingMore = stopLoadingMore;
        // The whole list is rebound because rebinding is what updates the footer's loading view,
        // and the footer's position moves with the list size.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Always one more than the list, so an empty list still has the footer at position 0.
        return mDtos.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With three services, positions 0 to 2 are items and position 3 is the footer.
        return position == mDtos.size() ? VIEW_TYPE_FOOTER : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_FOOTER) {
            return new FooterHolder(inflater.inflate(R.layout.recycler_load_more, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.list_item_service_alliance, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holder class is checked rather than position; the two agree because onCreateViewHolder
        // gives the footer view type its own holder class.
        if (holder instanceof FooterHolder) {
            // no loading under an empty list
            ((FooterHolder) holder).loadingView.setVisibility(mStopLoadingMore || mDtos.isEmpty() ? View.GONE : View.VISIBLE);
            return;
        }
        // position is below the list size here, since only the footer sits at the size.
        ServiceAllianceDTO dto = mDtos.get(position);
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.tvName.setText(dto.getName());
        itemHolder.tvAddress.setText(dto.getAddress());
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvAddress;

        ItemHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        final View loadingView;

        FooterHolder(View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.loading_view);
        }
    }
}

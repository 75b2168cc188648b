/*
 * Binds a cursor of cached activities to a RecyclerView, followed by one footer row whose loading
 * view shows until setStopLoadingMore(true) is called. Positions 0 to count-1 are items, each read
 * by moving the cursor and building an ActivityDTO through ActivityCache.build. The last position
 * is always the footer, so a null or empty cursor still shows it. Each item holder keeps the DTO
 * it was bound to and passes it, with its adapter position, to the favourite, cancel and
 * long-press listeners, all of which are optional.
 */
package com.taltevo.android.vendor.main.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.cache.ActivityCache;
import com.taltevo.rest.activity.ActivityDTO;

/**
 * The activity rows of an ActivityCache cursor plus one trailing row, whose loading view hides once
 * setStopLoadingMore(true) is called; so the count is never below 1. A row offers favourite or
 * cancel by its favourite state; a long press reports the activity.
 */
public class NeighbourAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private final Activity mActivity;
    private Cursor mCursor;
    private boolean mStopLoadingMore;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnFavClickListenr mOnFavClickListenr;
    private OnCancelClickListenr mOnCancelClickListenr;

    public NeighbourAdapter2(Activity activity, Cursor cursor) {
        mActivity = activity;
        mCursor = cursor;
    }

    /** The old cursor is not closed: its loader owns it. */
    public void swapCursor(Cursor cursor) {
        // Swapping in the same cursor is skipped to avoid a full rebind. Any other cursor,
        // including null, refreshes every row.
        if (cursor == mCursor) {
            return;
        }
        mCursor = cursor;
        notifyDataSetChanged();
    }

    public void setStopLoadingMore(boolean stopLoadingMore) {
        // A full refresh rebinds the footer, so its loading view picks up the new flag.
        mStopLoadingMore = stopLoadingMore;
        notifyDataSetChanged();
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public void setOnFavClickListenr(OnFavClickListenr listener) {
        mOnFavClickListenr = listener;
    }

    public void setOnCancelClickListenr(OnCancelClickListenr listener) {
        mOnCancelClickListenr = listener;
    }

    @Override
    public int getItemCount() {
        // The count is the cursor's rows plus one for the footer: 5 rows give 6 items, and a null
        // cursor gives 1.
        return (mCursor == null ? 0 : mCursor.getCount()) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer. With 6 items, position 5 is TYPE_FOOTER and
        // positions 0 to 4 are items.
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(inflater.inflate(R.layout.recycler_load_more, parent, false));
        }
        return new ItemViewHolder(inflater.inflate(R.layout.recycler_item_activity, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class picks the branch, matching the view type that onCreateViewHolder
        // chose.
        if (holder instanceof ItemViewHolder) {
            // Item positions equal cursor rows because the footer comes after them. The cursor is
            // moved first so that build reads the right row.
            mCursor.moveToPosition(position);
            ((ItemViewHolder) holder).bindData(ActivityCache.build(mCursor));
        } else {
            ((FooterViewHolder) holder).loadingView.setVisibility(mStopLoadingMore ? View.GONE : View.VISIBLE);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final TextView tvSubject;
        private final View btnFav;
        private final View btnCancelFav;
        private ActivityDTO activityDTO;

        ItemViewHolder(View itemView) {
            super(itemView);
            tvSubject = (TextView) itemView.findViewById(R.id.tv_subject);
            btnFav = itemView.findViewById(R.id.btn_fav);
            btnCancelFav = itemView.findViewById(R.id.btn_cancel_fav);
            btnFav.setOnClickListener(this);
            btnCancelFav.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        void bindData(ActivityDTO dto) {
            activityDTO = dto;
            tvSubject.setText(dto.getSubject());
            // A null flag counts as not favourite. Only the value 1 shows the cancel button; any
            // other value shows the favourite button.
            boolean favorite = dto.getFavoriteFlag() != null && dto.getFavoriteFlag() == 1;
            btnFav.setVisibility(favorite ? View.GONE : View.VISIBLE);
            btnCancelFav.setVisibility(favorite ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (v == btnFav && mOnFavClickListenr != null) {
                // getAdapterPosition gives the row's current position, which can be
                // RecyclerView.NO_POSITION while a layout is pending.
                mOnFavClickListenr.onFavClickListenr(getAdapterPosition(), activityDTO);
            } else if (v == btnCancelFav && mOnCancelClickListenr != null) {
                mOnCancelClickListenr.onCancelClickListenr(getAdapterPosition(), activityDTO);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false when no listener is set lets the long press go on to the view's
            // default handling; returning true consumes it.
            if (mOnItemLongClickListener == null) {
                return false;
            }
            mOnItemLongClickListener.onItemLongClick(getAdapterPosition(), activityDTO);
            return true;
        }
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        private final View loadingView;

        FooterViewHolder(View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.loading_view);
        }
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position, ActivityDTO dto);
    }

    public interface OnFavClickListenr {
        void onFavClickListenr(int position, ActivityDTO dto);
    }

    public interface OnCancelClickListenr {
        void onCancelClickListenr(int position, ActivityDTO dto);
    }
}

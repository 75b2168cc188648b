/*
 * Feeds a RecyclerView with one tag row per TagDTO, followed by a single footer row that holds a
 * loading indicator. getItemCount and getItemViewType together reserve the last position for the
 * footer, and onCreateViewHolder and onBindViewHolder switch on that type. Callers set
 * isStopLoadingMore to hide the indicator. A registered listener receives taps on a tag's text.
 */
package com.taltevo.android.vendor.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.rest.hotTag.TagDTO;

import java.util.List;

public class ActivityTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private List<TagDTO> tagDTOs;
    private boolean isStopLoadingMore;
    private OnItemClickListener mOnItemClickListener;

    public ActivityTagAdapter(List<TagDTO> tagDTOs) {
        this.tagDTOs = tagDTOs;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case TYPE_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_tag, parent, false);
                holder = new ViewHolder(view);
                break;
            case TYPE_FOOTER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_load_more, parent, false);
                holder = new FooterViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).bindData(tagDTOs.get(position));
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).setVisibility(isStopLoadingMore ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer: with three tags the count is four, so position 3
        // is TYPE_FOOTER and positions 0 to 2 are tag items.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows at all, while an empty list still gives one row, which is the
        // footer alone.
        return tagDTOs != null ? tagDTOs.size() + 1 : 0;
    }

    public void setStopLoadingMore(boolean isStopLoadingMore) {
        this.isStopLoadingMore = isStopLoadingMore;
        // A full refresh rebinds the footer so its loading view picks up the new visibility.
        notifyDataSetChanged();
    }

    public boolean isStopLoadingMore() {
        return isStopLoadingMore;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, TagDTO tagDTO);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvTag;
        /**
         * Kept from the last bind so that a click reports the tag shown in this row, which may be
         * null.
         */
        private TagDTO tagDTO;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTag = (TextView) itemView.findViewById(R.id.tv_tag);
            // Only the tag text is clickable, not the rest of the item view.
            tvTag.setOnClickListener(this);
        }

        public void bindData(TagDTO tagDTO) {
            this.tagDTO = tagDTO;
            if (tagDTO == null) {
                tvTag.setText("");
            } else {
                tvTag.setText(tagDTO.getName());
            }
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener == null) {
                return;
            }
            // getAdapterPosition gives the row's current position, which RecyclerView reports as
            // NO_POSITION while it cannot be determined.
            mOnItemClickListener.onItemClick(getAdapterPosition(), tagDTO);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private View loadingView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.loading_view);
        }

        public void setVisibility(int visibility) {
            loadingView.setVisibility(visibility);
        }
    }
}

/*
 * Lists forum posts as comment rows, each with avatar, nickname, formatted time and content, and
 * appends a footer row whose hint opens ActivityCommentActivity with the last post as JSON. Rows
 * whose creator uid matches the uid stored in LocalPreferences show a delete control. Tapping it
 * reads the post from the view's tag and sends a DeleteTopicRequest through RequestManager, with
 * this adapter registered as the request's RestCallback. The callback methods do nothing beyond
 * returning false, so posts stays as it was after a delete.
 */
package com.taltevo.android.vendor.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.forum.DeleteTopicRequest;
import com.taltevo.android.tools.CircleImageView;
import com.taltevo.android.tools.TimeUtils;
import com.taltevo.android.vendor.main.ActivityCommentActivity;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.forum.DeleteTopicCommand;
import com.taltevo.rest.forum.PostDTO;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RestCallback {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private List<PostDTO> posts;

    public CommentAdapter(List<PostDTO> posts) {
        this.posts = posts;
    }

    @Override
    public int getItemViewType(int position) {
        // With two posts getItemCount is 3, so position 2 is the footer and positions 0 and 1 are
        // comment rows.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case TYPE_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_comment, parent, false);
                holder = new CommentAdapter.ViewHolder(view);
                break;
            case TYPE_FOOTER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_comment_footer, parent, false);
                holder = new CommentAdapter.FooterViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CommentAdapter.ViewHolder) {
            PostDTO dto = posts.get(position);
            RequestManager.applyPortrait(((ViewHolder)holder).mImgCircleAvatar, R.drawable.default_avatar_person, dto.getCreatorAvatarUrl());
            ((ViewHolder)holder).mTvName.setText(dto.getCreatorNickName());
            ((ViewHolder)holder).mTvTime.setText(TimeUtils.format4Post(dto.getCreateTime()));
            ((ViewHolder)holder).mTvContent.setText(dto.getContent());
            // The delete control appears only on the viewer's own posts. The post is stored as the
            // view's tag because the holder's click handler has no other reference to it.
            if (dto.getCreatorUid() == LocalPreferences.getUid(((ViewHolder)holder).mTvDeleteContent.getContext())) {
                ((ViewHolder)holder).mTvDeleteContent.setVisibility(View.VISIBLE);
                ((ViewHolder)holder).mTvDeleteContent.setTag(dto);
            } else {
                ((ViewHolder)holder).mTvDeleteContent.setVisibility(View.GONE);
            }
        } else if (holder instanceof CommentAdapter.FooterViewHolder) {
            ((FooterViewHolder)holder).mTvCommentHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The footer sits one past the last post, so position-1 is the last post: with
                    // two posts, the footer at 2 sends posts.get(1).
                    ActivityCommentActivity.actionActivity(v.getContext(), GsonHelper.toJson(posts.get(position-1)));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // An empty list shows nothing, not even the footer. This also keeps position-1 in the
        // footer click from ever reaching index -1.
        return posts.size()==0 ? 0 : posts.size()+1;
    }
    
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        CircleImageView mImgCircleAvatar;
        TextView mTvName;
        TextView mTvTime;
        TextView mTvContent;
        TextView mTvDeleteContent;

        public ViewHolder(View itemView) {
            super(itemView);
            mImgCircleAvatar = (CircleImageView) itemView.findViewById(R.id.img_circle_avatar);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mTvTime = (TextView) itemView.findViewById(R.id.tv_time);
            mTvContent = (TextView) itemView.findViewById(R.id.tv_content);
            mTvDeleteContent = (TextView) itemView.findViewById(R.id.tv_delete_content);
            mTvDeleteContent.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag holds this row's PostDTO, set in onBindViewHolder, and it is set only on
            // rows where the control is visible.
            PostDTO postDTO = (PostDTO) v.getTag();
            deleteTopic(v.getContext(), postDTO.getForumId(), postDTO.getId());
        }
    }
    
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView mTvCommentHint;

        public FooterViewHolder(View itemView) {
            super(itemView);
            mTvCommentHint = (TextView) itemView.findViewById(R.id.tv_comment_hint);
        }
    }

    /**
     * Builds the delete command from the post's forum id and its own id, then queues the request
     * with this adapter receiving its result callbacks.
     */
    private void deleteTopic(Context context, Long forumId, Long topicId) {
        DeleteTopicCommand cmd = new DeleteTopicCommand();
        cmd.setForumId(forumId);
        cmd.setTopicId(topicId);

        DeleteTopicRequest request = new DeleteTopicRequest(context, cmd);
        request.setRestCallback(this);
        RequestManager.addRequest(request.call(), this);
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String msg) {
        return false;
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {

    }
}

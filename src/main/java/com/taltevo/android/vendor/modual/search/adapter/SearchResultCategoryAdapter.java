/*
 * Feeds a list view with search results of mixed kinds, kept in the order of the given list, and
 * lays out the rows so that rows sharing a search type read as one group. getView inflates or
 * reuses a row, and getHolder caches that row's views in its tag. The Holder then binds one item,
 * comparing its search type with the rows above and below to decide whether to show a group header
 * and a closing "more" bar. Titles and bodies arrive with <em> markup, which keywordHighlight
 * strips and turns into colored spans, and bindFootView fills the footer from a JSON footnote
 * chosen by content type. The keyword given to setmKeyword is read only when a "more" bar is
 * tapped.
 */
package com.taltevo.android.vendor.modual.search.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.search.SearchDetailsListActivity;
import com.taltevo.android.vendor.modual.search.model.ActivityFoot;
import com.taltevo.android.vendor.modual.search.model.NewsFoot;
import com.taltevo.android.vendor.modual.search.model.PollFoot;
import com.taltevo.android.vendor.modual.search.model.TopicFoot;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.ui.user.ContentBriefDTO;

import java.util.List;

/**
 * 全部列表下的item适配
 */

public class SearchResultCategoryAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, and bindView indexes it at position minus one and plus one to
     * compare neighbouring rows.
     */
    private List<ContentBriefDTO> mData;
    /**
     * Read inside the "more" bar listener at click time, so a later setmKeyword call also reaches
     * rows already bound; null until set.
     */
    private String mKeyword;


    public SearchResultCategoryAdapter(Context context, List<ContentBriefDTO> data){
        super();
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    public void setmKeyword(String mKeyword) {
        this.mKeyword = mKeyword;
    }

    @Override
    public int getCount() {
        // Zero rows when no list was given; bindView uses this count to tell whether a row is the
        // last one.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position when there is no list; otherwise an out-of-range
        // position throws from List.get.
        return mData == null ? null : mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the position rather than the item when
        // the data changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row arrives as view; a fresh one is inflated without attaching it, because
        // the list view attaches rows itself.
        View conertView = view;
        if (conertView == null){
            conertView = mInflater.inflate(R.layout.list_item_search_result,viewGroup,false);
        }
        ContentBriefDTO dto = (ContentBriefDTO) getItem(i);
        Holder holder = getHolder(conertView);
        holder.bindView(i,dto);
        return conertView;
    }

    public Holder getHolder(View view){
        // The tag keeps the Holder of a recycled row, so the findViewById lookups run once per
        // inflated row.
        Holder holder = (Holder) view.getTag();
        if (holder == null){
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * Keeps the child views of one row and rebinds them to whichever item the row shows now; for a
     * non-null item the header, bar, title, body, image and footer are all set again.
     */
    private class Holder{
        TextView tvTitle;
        TextView tvContent;
        TextView tvCategory;
        LinearLayout layoutMore;
        NetworkImageView img;
        ImageView leftImg;
        TextView tvLocation;
        ImageView rightImg;
        TextView tvTime;

        public Holder(View itemView) {
            tvCategory = (TextView) itemView.findViewById(R.id.tv_category);
            layoutMore = (LinearLayout) itemView.findViewById(R.id.layout_more);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            tvLocation = (TextView) itemView.findViewById(R.id.tv_location);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            leftImg = (ImageView) itemView.findViewById(R.id.img_left);
            rightImg = (ImageView) itemView.findViewById(R.id.img_right);
            img = (NetworkImageView) itemView.findViewById(R.id.img);
        }

        /**
         * A null item returns at once and leaves the row as its earlier binding left it. For types
         * A, A, B: row 0 shows the header and hides the bar, row 1 hides the header and shows the
         * bar, and row 2 shows both.
         */
        public void bindView(int position,final ContentBriefDTO dto){
            if (dto == null) return;
            // The first row always shows its category header.
            if (position == 0){
                tvCategory.setVisibility(View.VISIBLE);
            }else if (position > 0){
                // prevDto is the row above. The header is shown only when the search type changes
                // from that row.
                ContentBriefDTO prevDto = mData.get(position - 1);
                if (prevDto == null){
                    tvCategory.setVisibility(View.GONE);
                }else if (prevDto.getSearchTypeId() != dto.getSearchTypeId()){
                    tvCategory.setVisibility(View.VISIBLE);
                }else {
                    tvCategory.setVisibility(View.GONE);
                }
            }
            // nextDto is the row below. The "more" bar closes a group, so it shows when the next
            // row has a different type or when this is the last row.
            if (position+1 < getCount()){
                ContentBriefDTO nextDto = mData.get(position + 1);
                if (nextDto == null){
                    layoutMore.setVisibility(View.GONE);
                }else if (nextDto.getSearchTypeId() != dto.getSearchTypeId()){
                    layoutMore.setVisibility(View.VISIBLE);
                }else{
                    layoutMore.setVisibility(View.GONE);
                }
            }else {
                layoutMore.setVisibility(View.VISIBLE);
            }
            // Subject and content go through keywordHighlight so that matched words keep their
            // color; a null value clears the text a recycled row still holds.
            if (dto.getSubject() != null) {
                SpannableStringBuilder style = keywordHighlight(dto.getSubject());
                tvTitle.setText(style, TextView.BufferType.SPANNABLE);
            }else{
                tvTitle.setText("");
            }
            if (dto.getContent() != null) {
                SpannableStringBuilder style = keywordHighlight(dto.getContent());
                tvContent.setText(style,TextView.BufferType.SPANNABLE);
            }else{
                tvContent.setText("");
            }
            // Clearing the drawable stops a recycled row from keeping the previous item's picture
            // when this item has no URL.
            if (dto.getPostUrl() != null) {
                RequestManager.applyPortrait(img, dto.getPostUrl());
            }else{
                img.setImageDrawable(null);
            }
            bindFootView(leftImg, tvLocation, rightImg, tvTime, dto);
            tvCategory.setText(dto.getSearchTypeName() == null ? " ":dto.getSearchTypeName());
            // A new listener replaces the one from the row's earlier item, so the bar opens the
            // details list for this item's content type with the current keyword.
            layoutMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchDetailsListActivity.actionActivity(mContext,mKeyword,dto.getContentType());
                }
            });
        }
    }

    /**
     * Fills the two footer slots from the item's footnote JSON, which GsonHelper parses into the
     * model that matches contentType. A missing JSON leaves the footer blank.
     */
    private void bindFootView(ImageView leftImg, TextView footLeft, ImageView rightImg, TextView footRight, ContentBriefDTO dto) {
        if (dto == null) return;
        // A recycled row starts with an empty footer, so nothing of the row bound before stays.
        leftImg.setVisibility(View.GONE);
        rightImg.setVisibility(View.GONE);
        footLeft.setText("");
        footRight.setText("");
        String footJson = dto.getFootnoteJson();
        if (footJson == null) return;
        String type = dto.getContentType();
        // contentType must not be null once footJson is present, because a Java switch on a null
        // String throws NullPointerException. Types other than these four leave the footer empty.
        switch (type){
            case "activity":
                leftImg.setVisibility(View.VISIBLE);
                rightImg.setVisibility(View.VISIBLE);
                leftImg.setImageResource(R.drawable.ic_locate);
                rightImg.setImageResource(R.drawable.ic_time);
                ActivityFoot activityFoot = GsonHelper.fromJson(footJson, ActivityFoot.class);
                // When parsing yields null, the icons set just above stay visible over blank text;
                // the same holds for poll and topic.
                if (activityFoot == null) return;
                footLeft.setText(activityFoot.getLocation() == null ? " " : activityFoot.getLocation());
                footRight.setText(activityFoot.getStartTime() == null ? " " :activityFoot.getStartTime());
                break;
            // Poll and topic footers use the same layout: author icon with the creator's nickname,
            // and time icon with the creation time.
            case "poll":
                leftImg.setVisibility(View.VISIBLE);
                rightImg.setVisibility(View.VISIBLE);
                leftImg.setImageResource(R.drawable.ic_author);
                rightImg.setImageResource(R.drawable.ic_time);
                PollFoot pollFoot = GsonHelper.fromJson(footJson, PollFoot.class);
                if (pollFoot == null) return;
                footLeft.setText(pollFoot.getCreatorNickName() == null ? " " : pollFoot.getCreatorNickName());
                footRight.setText(pollFoot.getCreateTime() == null ? " " : pollFoot.getCreateTime());
                break;
            case "topic":
                leftImg.setVisibility(View.VISIBLE);
                rightImg.setVisibility(View.VISIBLE);
                leftImg.setImageResource(R.drawable.ic_author);
                rightImg.setImageResource(R.drawable.ic_time);
                TopicFoot topicFoot = GsonHelper.fromJson(footJson, TopicFoot.class);
                if (topicFoot == null) return;
                footLeft.setText(topicFoot.getCreatorNickName() == null ? " " : topicFoot.getCreatorNickName());
                footRight.setText(topicFoot.getCreateTime() == null ? " " : topicFoot.getCreateTime());
                break;
            case "news":
                // News footers show text only, with no icons.
                leftImg.setVisibility(View.GONE);
                rightImg.setVisibility(View.GONE);
                NewsFoot newsFoot = GsonHelper.fromJson(footJson, NewsFoot.class);
                if (newsFoot == null) return;
                // Author and source share the left slot, separated by five spaces: author "A" and
                // source "S" give "A     S", and a missing author leaves just "S".
                footLeft.setText((newsFoot.getAuthor() == null ? "" : newsFoot.getAuthor() + "     ") + (newsFoot.getSourceDesc() == null ? "" : newsFoot.getSourceDesc()));
                footRight.setText(newsFoot.getCreateTime() == null ? " " : newsFoot.getCreateTime());
                break;
        }
    }

    /**
     * 显示文字高亮
     */
    private SpannableStringBuilder keywordHighlight(String content){

        // Strips every <em> and </em> tag and marks each run that was wrapped in them with a
        // clickable span and a color span. When Utils.isNullString(content) is true, no builder is
        // made and null is returned.
        SpannableStringBuilder style = null;
        if (!Utils.isNullString(content)){
            int times = 0;
            int fromIndex = 0;
            String startStr = "<em>";
            String endStr = "</em>";
            int startIndex = 0;
            int endIndex = 0;
            String text = content.
                    replace(startStr, "").
                    replace(endStr, "");
            style=new SpannableStringBuilder(text);//处理搜索结果文字高亮
            // tag positions come from the marked-up string, shifted back by the tags already removed
            while (startIndex >= 0){
                // Each pair already removed took away nine characters, hence times * 9. For
                // "a<em>b</em>c<em>d</em>" the text is "abcd". Pass one finds <em> at 1 and </em>
                // at 6, giving the span 1 to 2 ("b"). Pass two finds them at 12 and 17, minus 9,
                // giving 3 to 4 ("d").
                startIndex = content.indexOf(startStr,fromIndex) - times * (startStr.length() + endStr.length());
                endIndex = content.indexOf(endStr,fromIndex) - startStr.length() - times * (startStr.length() + endStr.length());
                // Once no <em> is left, both indexOf calls return -1; with times 2 that gives
                // start -19 and end -23, so this check ends the loop.
                if (startIndex > endIndex) break;

                if (content.indexOf(startStr,fromIndex) < 0) break;
                // The search resumes just past the closing tag used in this pass, so each pair is
                // handled once.
                fromIndex = content.indexOf(endStr,fromIndex) + endStr.length();

                // onClick does nothing, and updateDrawState only turns off the underline that a
                // ClickableSpan draws by default.
                style.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);//去除下划线
                    }
                }, startIndex, endIndex, 0);

                //颜色高亮
                style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.sdk_color_020)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Counts the pairs consumed; the next pass uses this count to shift its offsets
                // into the stripped text.
                times += 1;
            }

        }

        return style;
    }


}

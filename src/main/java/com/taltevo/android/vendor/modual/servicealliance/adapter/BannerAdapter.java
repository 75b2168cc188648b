/*
 * A ViewPager adapter that makes one ImageView page per attachment, adds it to the pager when
 * asked and removes it when the pager lets it go; only the list's size is read, not the
 * attachments.
 */
package com.taltevo.android.vendor.modual.servicealliance.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taltevo.android.R;
import com.taltevo.rest.yellowPage.ServiceAllianceAttachmentDTO;

import java.util.List;

/**
 * One page per attachment image. The app has no image loader, so each page shows a placeholder.
 */
public class BannerAdapter extends PagerAdapter {

    private final List<ServiceAllianceAttachmentDTO> mAttachments;

    public BannerAdapter(List<ServiceAllianceAttachmentDTO> attachments) {
        mAttachments = attachments;
    }

    @Override
    public int getCount() {
        // The list is held, not copied, so a change to it must be followed by notifyDataSetChanged
        // before the pager sees the new count.
        return mAttachments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so a page matches only its own
        // view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.service_alliance_banner_default);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

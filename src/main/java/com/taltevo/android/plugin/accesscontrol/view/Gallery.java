/*
 * Shows a list of items as a horizontally paged gallery in which the current page is drawn at full
 * size and its neighbours are shrunk, with a row of dots marking the selected item. setData copies
 * the list, builds the dots and installs an adapter that reuses or inflates page views and hands
 * each page's child views to a DisplayContentListener to fill. While the pager scrolls, the
 * page-change listener scales pages by the scroll offset; on selection it records the index and
 * widens the matching dot. The adapter's liveViews map, keyed by pager position, is what the
 * scaling code and getCurView both read.
 */
package com.taltevo.android.plugin.accesscontrol.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.tools.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 画廊控件
 */
public class Gallery extends RelativeLayout{

	/**
	 * Data index of the last selected page, set in onPageSelected; it stays 0 until the first
	 * selection event.
	 */
	private int curSelectIndex;
	/**
	 * Scale for pages that are not current; setPrimaryItem restores 1.0 for the current page and
	 * updateAnimation interpolates between the two.
	 */
	private float GALLEY_SCALE_RATE = 0.9f;
	/**
	 * Keeps two pages on each side of the current one attached, so those neighbours stay in
	 * liveViews and can be scaled while partly visible.
	 */
	private static int OFFSCREEN_PAGE_LIMIT = 2;
	private int galleryPaddingLeft = 40;
	private int galleryPaddingRight = 40;
	private int galleryPaddingTop = 40;
	private int galleryPaddingBottom = 40;
	private int galleryCenterMargin = 10;
	private OnOffViewPager viewPager;
	private LinearLayout mLinearGroup;
	private Context mContext;
	private boolean mShowChoosenFloor;
	private ArrayList mDataList;

	public Gallery(Context context) {
		this(context, null, 0);
	}

	public Gallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 初始化view
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public Gallery(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Gallery);
		// Attributes are read by index in R.styleable.Gallery: 0 is the scale rate, 5 the uniform
		// padding, 1 to 4 top, bottom, left and right, and 6 the gap between pages.
		GALLEY_SCALE_RATE = a.getFloat(0, GALLEY_SCALE_RATE);
		// A positive uniform padding overrides all four sides; otherwise each side keeps its
		// default of 40 px unless its own attribute is set.
		int padding = a.getDimensionPixelSize(5, 0);
		if(padding > 0){
			galleryPaddingLeft = padding;
			galleryPaddingRight = padding;
			galleryPaddingTop = padding;
			galleryPaddingBottom = padding;
		}else{
			galleryPaddingLeft = a.getDimensionPixelSize(3, galleryPaddingLeft);
			galleryPaddingRight = a.getDimensionPixelSize(4, galleryPaddingRight);
			galleryPaddingTop = a.getDimensionPixelSize(1, galleryPaddingTop);
			galleryPaddingBottom = a.getDimensionPixelSize(2, galleryPaddingBottom);
		}
		galleryCenterMargin = a.getDimensionPixelSize(6, galleryCenterMargin);
		a.recycle();

		LayoutInflater.from(context).inflate(R.layout.gallery_layout, this, true);
		viewPager = (OnOffViewPager) findViewById(R.id.view_pager);
		mLinearGroup= (LinearLayout) findViewById(R.id.linear_group);
		ViewGroup.MarginLayoutParams lp=(ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
		// The padding values become margins of the pager rather than padding of this layout;
		// showChoosenFloor later replaces these params and so drops the top and bottom margins.
		lp.setMargins(galleryPaddingLeft, galleryPaddingTop, galleryPaddingRight, galleryPaddingBottom);
		viewPager.setPageMargin(galleryCenterMargin);
		viewPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
		// Touches that reach this layout, such as in the margins around the pager, are forwarded
		// so swipes starting there still turn pages.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return viewPager.dispatchTouchEvent(event);
			}
		});
		viewPager.addOnPageChangeListener(new PageChangeListener());
	}

	/**
	 * Does nothing before setData; afterwards notifyDataSetChanged makes getItemPosition report
	 * the pages as changed, so the pager re-creates them and the listener fills them again.
	 */
	public void refresh(){
		if(mGalleryPagerAdapter == null){
			return;
		}
		mGalleryPagerAdapter.notifyDataSetChanged();
	}

	private GalleryPagerAdapter<Object> mGalleryPagerAdapter;

	/**
	 * 设置是否显示楼层选择，并调整画廊高度
	 */
	public void showChoosenFloor(boolean isShow){
		mShowChoosenFloor = isShow;
		// Uses fixed 60 dp side margins and a height of 330 dp, or 370 dp with the floor row;
		// pages already built keep their old floor-row visibility until re-created, since only
		// instantiateItem reads the flag.
		int margin1 = DensityUtils.dip2px(mContext, 60);
		int tmepHeight = DensityUtils.dip2px(mContext, 330);
		if(mShowChoosenFloor){
			tmepHeight = DensityUtils.dip2px(mContext, 370);
		}
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,tmepHeight);
		lps.leftMargin = margin1;
		lps.rightMargin = margin1;
		viewPager.setLayoutParams(lps);
	}

	/**
	 * view pager adapter
	 */
	class GalleryPagerAdapter<T> extends PagerAdapter {
		private final Context mContext;
		private final int layoutResId;
		private final List<T> data;
		/**
		 * Attached page views keyed by pager position; filled in instantiateItem and cleared in
		 * destroyItem.
		 */
		private final SparseArray<View> liveViews;
		private Stack<View> viewStack;//回收的view，见destroyItem()方法
		/**
		 * How many more getItemPosition calls should answer POSITION_NONE after a data change.
		 */
		private int mChildCount = 0;

		public GalleryPagerAdapter(Context mContext, int layoutResId, List<T> data) {
			this.mContext = mContext;
			this.layoutResId = layoutResId;
			// The list is copied, so later changes to the caller's list reach the pages only
			// through set() or a new setData.
			this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
			liveViews = new SparseArray<View>();
			viewStack = new Stack<View>();
		}

		@Override
		public void notifyDataSetChanged() {
			// Counting pages first lets getItemPosition force a rebuild: the pager asks once per
			// attached page and each call uses up one count, so with 3 items up to 3 calls return
			// POSITION_NONE before the default answer resumes.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			if (mChildCount > 0) {
				mChildCount --;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detached views go on the stack so instantiateItem can refill them instead of
			// inflating new ones.
			container.removeView((View)object);
			viewStack.push((View)object);
			liveViews.remove(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;

			try {
				// Takes a recycled view when one exists; otherwise view stays null and a fresh
				// page is inflated below.
				view = (viewStack == null ? view : (viewStack.empty() ? view : viewStack.pop()));
			}catch (Exception e){
			}

			if (view != null) {
			} else {
				view = LayoutInflater.from(mContext).inflate(R.layout.item_page_qr, null);
				view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			container.addView(view, 0);
			//view初始时都要压缩显示
			VersionDiffUtils.scaleY(view, GALLEY_SCALE_RATE);
			VersionDiffUtils.scaleX(view, GALLEY_SCALE_RATE);
			// Registered before filling so updateAnimation and getCurView can find the page by its
			// pager position.
			liveViews.put( position ,view);
			ImageView imageView = (ImageView)view.findViewById(R.id.qr_iv);
			TextView titleView = (TextView)view.findViewById(R.id.title_tv);
			TextView explainView = (TextView)view.findViewById(R.id.tv_explain);
			LinearLayout selectFloorLayout = (LinearLayout)view.findViewById(R.id.layout_select_floor);
			TextView floorView = (TextView)view.findViewById(R.id.tv_floor);

			if(mShowChoosenFloor){
				selectFloorLayout.setVisibility(View.VISIBLE);
			}else{
				selectFloorLayout.setVisibility(View.GONE);
			}
			// Without a listener the page is added with its layout's default content.
			if(displayContentListener == null){
				return view;
			}else{
				// The position is taken modulo the data size, which for a position below the count
				// is the position itself, e.g. 2 of 5 gives 2.
				displayContentListener.displayContent(position % data.size(), imageView,titleView,explainView,selectFloorLayout,floorView);
			}
			return view;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			//当前选中的view 以原尺寸显示
			VersionDiffUtils.scaleY(liveViews.get(position), 1.0f);
			VersionDiffUtils.scaleX(liveViews.get(position), 1.0f);
			super.setPrimaryItem(container, position, object);
		}

		/**
		 * 根据位置获取view
		 * @param position
		 * @return
		 */
		public View getLiveView(int position){
			// Returns null when no page is alive, and also when the given position is not
			// currently attached.
			if(liveViews == null || liveViews.size() <= 0){
				return null;
			}
			return liveViews.get(position);
		}

		public void set(int position, T item) {
			// Replaces the item in the adapter's own copy, then rebuilds every attached page
			// through notifyDataSetChanged.
			data.set(position, item);
			notifyDataSetChanged();
		}

	}

	/**
	 * 设置数据
	 * @param dataList 数据列表
	 */
	public void setData(ArrayList dataList) {
		// A null or empty list hides the whole gallery and leaves any earlier adapter in place.
		if (null == dataList || dataList.size() <= 0) {
			setVisibility(GONE);
			return;
		}
		setVisibility(VISIBLE);
		// Copied like the adapter's list, so the pages, the dots and onPageSelected keep one count.
		mDataList=new ArrayList(dataList);
		mLinearGroup.removeAllViews();
		int len=dataList.size();
		// Dots are built only for two or more items; the first starts selected at 50 px wide, the
		// rest at 30 px, each with a 20 px left margin.
		if(len>1){
			for(int i=0;i<len;i++){
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(30, 30);
				params.leftMargin=20;
				ImageView img=new ImageView(mContext);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if(i==0){
					params.width=50;
					img.setLayoutParams(params);
					img.setBackgroundResource(R.drawable.dot_select);
				}else{
					params.width=30;
					img.setLayoutParams(params);
					img.setBackgroundResource(R.drawable.dot_normal);
				}
				mLinearGroup.addView(img);
			}
		}
		mGalleryPagerAdapter = new GalleryPagerAdapter<Object>(mContext,R.layout.item_page_qr,dataList);
		viewPager.setAdapter(mGalleryPagerAdapter);
	}


	public int getCurSelectIndex() {
		return curSelectIndex;
	}

	/**
	 * 根据位置索引 获取对应的view
	 * @param itemIndex item位置索引
	 * @return 对应的view
	 */
	public View getCurView(int itemIndex){
		// itemIndex is a pager position; the result is null before setData, for an empty adapter,
		// or when that page is not attached.
		return null == mGalleryPagerAdapter ? null :(mGalleryPagerAdapter.getCount() > 0 ? mGalleryPagerAdapter.getLiveView(itemIndex) : null);
	}

	/**
	 * view的缩放显示
	 * @param position
	 * @param positionOffset
	 */
	public void updateAnimation(int position, float positionOffset) {
		//滑动前半段缩放当前页，后半段缩放下一页
		if(positionOffset < 0.5){
			// With scale 0.9 and offset 0.25 the current page gets 0.9 + (0.25 / 0.5) * 0.1 =
			// 0.95, shrinking linearly from 1.0 at offset 0 to 0.9 at 0.5.
			VersionDiffUtils.scaleY(mGalleryPagerAdapter.getLiveView(position), GALLEY_SCALE_RATE + ((0.5f - positionOffset) / 0.5f) * (1.0f - GALLEY_SCALE_RATE));
			VersionDiffUtils.scaleX(mGalleryPagerAdapter.getLiveView(position), GALLEY_SCALE_RATE + ((0.5f - positionOffset) / 0.5f) * (1.0f - GALLEY_SCALE_RATE));
		}else{
			// Past halfway the next page grows instead: offset 0.75 gives 0.9 + (0.25 / 0.5) * 0.1
			// = 0.95, reaching 1.0 as the offset nears 1.
			VersionDiffUtils.scaleY(mGalleryPagerAdapter.getLiveView(position + 1), GALLEY_SCALE_RATE + ((positionOffset - 0.5f) / 0.5f) * (1.0f - GALLEY_SCALE_RATE));
			VersionDiffUtils.scaleX(mGalleryPagerAdapter.getLiveView(position + 1), GALLEY_SCALE_RATE + ((positionOffset - 0.5f) / 0.5f) * (1.0f - GALLEY_SCALE_RATE));
		}
	}

	/**
	 * gallery滑动监听
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Called repeatedly during a drag with the left page's position and an offset in [0,
			// 1), the range updateAnimation expects.
			updateAnimation(position,positionOffset);
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			// The dot row has one child per item, so the data index also picks the matching dot.
			int index=position%mDataList.size();
			curSelectIndex=index;
			ImageView img=(ImageView) mLinearGroup.getChildAt(index);
			LinearLayout.LayoutParams p= (LinearLayout.LayoutParams) img.getLayoutParams();
			p.width=50;
			img.setLayoutParams(p);
			img.setBackgroundResource(R.drawable.dot_select);
			// Every other dot is reset to the narrow unselected style, leaving exactly one wide
			// dot after each selection.
			for(int i=0;i<mDataList.size();i++){
				if(index==i){
					continue;
				}else{
					ImageView img2=(ImageView) mLinearGroup.getChildAt(i);
					LinearLayout.LayoutParams p2= (LinearLayout.LayoutParams) img2.getLayoutParams();
					p2.width=30;
					img2.setLayoutParams(p2);
					img2.setBackgroundResource(R.drawable.dot_normal);
				}
			}
		}
	}

	/**
	 * Read only in instantiateItem, so setting it after pages exist affects only pages created
	 * later.
	 */
	private DisplayContentListener displayContentListener;

	public void setDisplayContentListener(DisplayContentListener listener){
		displayContentListener = listener;
	}

	/**
	 * Called on every page creation, including rebuilds after refresh or set, so implementations
	 * should set every view they use, because recycled pages keep their earlier content.
	 */
	public interface DisplayContentListener{
		//position：当前位置，views：二维码图片、标题、说明、楼层选择布局、楼层文字
		void displayContent(int position,View... views);
	}
}

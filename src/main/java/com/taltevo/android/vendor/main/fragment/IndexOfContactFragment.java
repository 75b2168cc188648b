/*
 * Shows the contact list for the current scene, with a header of entry rows, an empty-state hint
 * and a search box whose results appear in a separate frame over the list. Once the view exists,
 * the fragment reads contacts from the local cache on a background task, posts them to the main
 * thread, and sends a request for the same scene token. A change notifier on the contact cache URI
 * triggers a new cache read whenever that data changes. The scene type decides the header rows,
 * the list's contact view type and which empty view is shown. A regained connection, seen only
 * between resume and pause, or a context change starts the load again.
 */
package com.taltevo.android.vendor.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.cache.ContactCache;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.contacts.enterprisecontact.HotlinesFragment;
import com.taltevo.android.contacts.neighbors.ApartmentListFragment;
import com.taltevo.android.contacts.widget.ContactViewType;
import com.taltevo.android.contacts.widget.ContactWidget;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.enterprise.EnterpriseCertificateApplicationActivity;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.group.fragment.PrivateGroupListFragment;
import com.taltevo.android.group.fragment.PublicGroupListActivity;
import com.taltevo.android.rest.user.ListContactsBySceneRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.CleanableEditText;
import com.taltevo.android.tools.ListViewUtils;
import com.taltevo.android.tools.NetHelper;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.user.profile.UserInfoActivity;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.ui.user.ListContactsBySceneCommand;
import com.taltevo.rest.ui.user.SceneType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录
 */
public class IndexOfContactFragment extends BaseFragment implements View.OnClickListener, TaltevoApp.OnContextChangedListener,
		RestCallback, ChangeNotifier.ContentListener{

	private static final String TAG = IndexOfContactFragment.class.getName();

	private ContactWidget mContactWidget;
	private View mEmptyHintHeaderLayout;
	private View mView;
	private ChangeNotifier mNotifier;

	private TextView mTvListTitle;
	private TextView mTvMemberCount;
	private TextView mTvEmptyHint;
	private TextView mNeighborListBlankHint;
	/**
	 * Zero means the blank hint still has to be measured; the pre-draw listener sets it once and
	 * onContextChanged resets it to zero so the next layout measures it again.
	 */
	private int mNeighborListBlankHintHeight;
	private View mSearchBar;
	private CleanableEditText mEtSearch;
	private TextView mTvSearchHint;
	private int mSearchBarHeight;
	private TextView mTvApply;

	private FrameLayout mFrameContactList;
	FrameLayout mFrameSearchResult;
	private View mHeader;

	LinearLayout mLayoutSearchHint;

	ContactWidget mSearchResultContactWidget;

	/**
	 * Loaded from the application context when the fragment object is built, so they exist before
	 * any view does; the controllers below delay each child by half the animation's duration.
	 */
	private Animation mAnimFadeIn = AnimationUtils.loadAnimation(TaltevoApp.getContext(), R.anim.fade_in);
	private Animation mAnimFadeOut = AnimationUtils.loadAnimation(TaltevoApp.getContext(), R.anim.fade_out);
	LayoutAnimationController mAnimControllerFadeIn = new LayoutAnimationController(mAnimFadeIn, 0.5f);
	LayoutAnimationController mAnimControllerFadeOut = new LayoutAnimationController(mAnimFadeOut, 0.5f);

    /**
     * Bound to the looper of the thread that builds the fragment; updateUI's background task posts
     * cache results through it.
     */
    Handler mHandler = new Handler();
    /**
     * Holds the latest non-empty search keyword; a search callback compares its own keyword
     * against this and drops stale results.
     */
    String mKeyword = "";

	/**
	 * Set by onRestError for resident scenes so that a later updateContactWidget keeps the error
	 * text in the blank hint; onContextChanged clears it.
	 */
	private boolean mLoadContactError = false;

	public static IndexOfContactFragment newInstance() {
		return new IndexOfContactFragment();
	}
	
	/**
	 * Opens this fragment in its own screen through FragmentLaunch, passing the title in the
	 * arguments under the key shown.
	 */
	public static void actionActivity(Context context, String title){
	    Bundle args = new Bundle();
	    args.putString("key_actionbar_title", title);
	    FragmentLaunch.launch(context, IndexOfContactFragment.class.getName(), args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept because initBlankHintHeight measures it and registers its pre-draw
        // listener on it.
        mView = inflater.inflate(R.layout.fragment_index_contact, container, false);
		return mView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        // Registers this fragment, which implements the context-change listener, with the
        // application.
        TaltevoApp.bindContext(this);
		// Views come first because initData's cache read and notifier callbacks write into widgets
		// created in initViews.
		initViews();
        initData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The listener is attached only while resumed, so a reconnect during pause triggers no
		// reload.
		TaltevoApp.getNetHelper().addWeakListener(mNetStateListener);
		// Each resume adds another pre-draw listener; it measures only while the stored height is
		// zero.
		initBlankHintHeight();
	}
	
	@Override
	public void onPause() {
		TaltevoApp.getNetHelper().removeWeakListener(mNetStateListener);
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		// Stops cache-change callbacks so updateUI is no longer called after the view is gone.
		if(null != mNotifier) {
			mNotifier.unregister();
		}
		
		super.onDestroyView();
	}

	private void initViews() {
		if(!Utils.isNullString(mActionBarTitle)) {
            setTitle(mActionBarTitle);
        }

		// Inflated without a parent because the contact widget adds it as a list header below.
		mHeader = LayoutInflater.from(getActivity()).inflate(R.layout.list_header_contacts, null);
		mTvListTitle = (TextView) mHeader.findViewById(R.id.tv_count_title);
		mTvMemberCount = (TextView) mHeader.findViewById(R.id.tv_member_count);
		mNeighborListBlankHint = (TextView) mHeader.findViewById(R.id.tv_hint_neighbor);
		mEmptyHintHeaderLayout = mHeader.findViewById(R.id.layout_empty);
		mTvEmptyHint = (TextView) mEmptyHintHeaderLayout.findViewById(R.id.tv_hint);
		mTvApply = (TextView) mEmptyHintHeaderLayout.findViewById(R.id.tv_certification);
		mEmptyHintHeaderLayout.setVisibility(View.GONE);
		// Both widgets start as the neighbor type; updateViewByScene may switch the main list to
		// the enterprise type.
		ContactViewType neighborType = ContactViewType.NEIGHBOR;

		mSearchBar = findViewById(R.id.search_bar);
		mEtSearch = (CleanableEditText) findViewById(R.id.txt_search);
		mEtSearch.setHint(R.string.enterprise_contact_search);

		mFrameSearchResult = (FrameLayout) findViewById(R.id.frame_search_result);
        // The result widget has no index bar; its view goes in at index 0, beneath any children
        // the layout already gives this frame.
        mSearchResultContactWidget = new ContactWidget(getActivity(), neighborType);
        mSearchResultContactWidget.setIndexBarVisibility(false);
        mSearchResultContactWidget.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.activity_bg));
        mFrameSearchResult.addView(mSearchResultContactWidget.getView(), 0);
        mLayoutSearchHint = (LinearLayout) findViewById(R.id.layout_search_hint);
        mTvSearchHint = (TextView) findViewById(R.id.tv_blank_hint);
        mTvSearchHint.setText(R.string.blank_contact_user);
        mTvSearchHint.setGravity(Gravity.CENTER);

		mFrameContactList = (FrameLayout) findViewById(R.id.frame_contact_list);
		mContactWidget = new ContactWidget(getActivity(), neighborType);
		mContactWidget.setSectionHeaderEnable(false);
		mContactWidget.setIndexBarVisibility(true);
		mContactWidget.addHeader(mHeader);
		mFrameContactList.addView(mContactWidget.getView());
		
		// The scene is applied before the first, empty data set, so updateContactWidget shows the
		// empty view that matches the scene, with a count of 0.
		updateViewByScene();
		updateContactWidget(new HashMap<String, List<Contact>>());

		initListener();
	}
	
	/**
	 * An unknown scene code gives null, and any scene not listed here, leaving the header and list
	 * type as they were.
	 */
	private void updateViewByScene() {
		SceneType sceneType = SceneType.fromCode(SceneHelper.getSceneType());
		if(null != sceneType) {
			switch(sceneType) {
			case FAMILY:
			case DEFAULT:
				uiForResident();
				break;
			case PARK_TOURIST:
			case PM_ADMIN:
			case ENTERPRISE:
            case ENTERPRISE_NOAUTH:
				uiForEnterprise();
				break;
			}
		}
	}
	
	private void uiForResident() {
		mTvListTitle.setText(R.string.contacts_neighbor_list);
		setHotLineAndApartmentEnable(true);
		mNeighborListBlankHint.setVisibility(View.VISIBLE);
		mContactWidget.setContactType(ContactViewType.NEIGHBOR);
	}
	
	private void uiForEnterprise() {
		mTvListTitle.setText(R.string.contacts_colleague);
		setHotLineAndApartmentEnable(false);
		mNeighborListBlankHint.setVisibility(View.GONE);
		mContactWidget.setContactType(ContactViewType.ENTERPRISECONTACT_WITH_CALL);
	}
	
	/**
	 * The hotline and apartment rows and their dividers are shown or hidden together; other header
	 * rows are not touched.
	 */
	private void setHotLineAndApartmentEnable(boolean flag) {
		if(flag) {
			mHeader.findViewById(R.id.layout_hotline).setVisibility(View.VISIBLE);
			mHeader.findViewById(R.id.divider_hotline).setVisibility(View.VISIBLE);
			
			mHeader.findViewById(R.id.layout_apartment).setVisibility(View.VISIBLE);
			mHeader.findViewById(R.id.divider_forum).setVisibility(View.VISIBLE);
		} else {
			mHeader.findViewById(R.id.layout_hotline).setVisibility(View.GONE);
			mHeader.findViewById(R.id.divider_hotline).setVisibility(View.GONE);
			
			mHeader.findViewById(R.id.layout_apartment).setVisibility(View.GONE);
			mHeader.findViewById(R.id.divider_forum).setVisibility(View.GONE);
		}
	}

	/**
	 * 设置空白区的高度
	 */
	private void initBlankHintHeight() {
		// On the first pre-draw with no stored height, the blank hint's height becomes the root
		// height minus the search bar and navigator heights; for example 1800 − 120 − 300 = 1380.
		// A later pass, once the height is stored, removes the listener. Returning true lets the
		// frame draw.
		mView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if(mNeighborListBlankHintHeight == 0){
					RelativeLayout.LayoutParams layoutParams;
					int windowHeight = mView.getMeasuredHeight();
					View navigatorView = mHeader.findViewById(R.id.layout_navigator);
					// A spec of 0 means an unspecified size, so each view reports its natural
					// height.
					navigatorView.measure(0, 0);
					int navigatorHeight = navigatorView.getMeasuredHeight();
					mSearchBar.measure(0,0);
					mSearchBarHeight = mSearchBar.getMeasuredHeight();
					mNeighborListBlankHintHeight = windowHeight - mSearchBarHeight - navigatorHeight;
					layoutParams = (RelativeLayout.LayoutParams)mNeighborListBlankHint.getLayoutParams();
					layoutParams.height = mNeighborListBlankHintHeight;
					mNeighborListBlankHint.setLayoutParams(layoutParams);
					// The empty-state layout gets the same params object, so both hints fill the
					// same height.
					mEmptyHintHeaderLayout.setLayoutParams(layoutParams);
				}else{
					mView.getViewTreeObserver().removeOnPreDrawListener(this);
				}
				return true;
			}
		});
	}
	
	private void initListener() {
		mHeader.findViewById(R.id.layout_hotline).setOnClickListener(this);
		mHeader.findViewById(R.id.layout_nc).setOnClickListener(this);
		mHeader.findViewById(R.id.layout_forum).setOnClickListener(this);
		mHeader.findViewById(R.id.layout_apartment).setOnClickListener(this);
		mHeader.findViewById(R.id.tv_certification).setOnClickListener(this);
		mNeighborListBlankHint.setOnClickListener(this);
		mContactWidget.setOnItemListener(mOnItemListener);
		mSearchResultContactWidget.setOnItemListener(mOnItemListener);
		mEtSearch.addTextChangedListener(mSearchTextWatcher);
		mFrameSearchResult.setOnClickListener(this);
		mLayoutSearchHint.setOnClickListener(this);
	}
	
	/**
	 * Runs when the view is created and again on every reconnect.
	 */
	private void initData() {
        generateApiKey();
		updateUI();
		// A reload on reconnect replaces the notifier, so the old one stops first.
		if(null != mNotifier) {
			mNotifier.unregister();
		}
        // The notifier watches the contact cache URI and calls onContentDirty, which reloads the
        // list from the cache.
        mNotifier = new ChangeNotifier(getActivity(), new Uri[]{CacheProvider.CacheUri.CONTACT}, this).register();
		// Results come through the RestCallback methods below; a list refresh from this request
		// comes through the cache-change path.
		listContactsByScene();
	}
	
	private boolean accessVerify() {
		return AccessController.verify(getActivity(), Access.SERVICE);
	}
	
	/**
	 * Skips the work when the fragment is detached or its activity is finishing, because both the
	 * task and the posted updates need the activity.
	 */
	private void updateUI() {
	    if(!isAdded()) {
	        return;
	    }
		if (!getActivity().isFinishing()) {
			ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getActivity()) {

				// This field initializer runs when the task object is built, so membership is read
				// on the calling thread before the background work starts.
				final boolean isMemberActive = EntityHelper.isCurrentMemberActive();

				@Override
				protected Object doInBackground(Object reference, Object... params) {
					if(isMemberActive) {
                        // Locking on the fragment makes overlapping reloads, such as a cache
                        // change and a reconnect, read the cache one at a time.
                        synchronized (IndexOfContactFragment.this) {
                            // The reference given to the task is cast to Context; the key comes
                            // from generateApiKey, so the read matches the current scene token.
                            final Map<String, List<Contact>> dataMap = ContactCache.getDataMap((Context) reference, generateApiKey());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again because the fragment can detach between the
                                    // post and this run.
                                    if(!isAdded()) {
                                        return;
                                    }
                                    updateContactWidget(dataMap);
                                }
                            });
                        }
					} else {
                        // An inactive member gets an empty map, so the list clears and the scene's
                        // empty view is chosen.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(!isAdded()) {
                                    return;
                                }
                                updateContactWidget(new HashMap<String, List<Contact>>());
                            }
                        });
					}
					return null;
				}
			});
		}
	}
	
	/**
	 * A null map is replaced by an empty one; the count line shows the widget's count, for example
	 * 12 contacts fill 12 into the total_count text, and then the scene picks the empty view.
	 */
	final void updateContactWidget(Map<String, List<Contact>> dataMap) {
		if(null != dataMap) {
			mContactWidget.setData(dataMap);
		} else {
		    Map<String, List<Contact>> map = new HashMap<>();
			mContactWidget.setData(map);
		}

        mTvMemberCount.setText(getString(R.string.total_count, mContactWidget.getCount()));

		SceneType sceneType = SceneType.fromCode(SceneHelper.getSceneType());
		if(null == sceneType) {
            return;
        }
		switch (sceneType) {
		case FAMILY:
		case DEFAULT:
			// After a load error the resident path leaves the blank hint alone so the error text
			// stays visible.
			if(mLoadContactError)
				break;
			showResidentEmptyView();
			break;
		case PARK_TOURIST:
		case PM_ADMIN:
		case ENTERPRISE:
            case ENTERPRISE_NOAUTH:
			showEnterpriseEmptyView();
			break;
		}
	}
	
	/**
	 * With no contacts the blank hint shows with its text cleared, sized by initBlankHintHeight;
	 * with any contact it is hidden.
	 */
	private void showResidentEmptyView() {
		mEmptyHintHeaderLayout.setVisibility(View.GONE);
		if(0 == mContactWidget.getCount()) {
			mNeighborListBlankHint.setVisibility(View.VISIBLE);
			mNeighborListBlankHint.setText("");
		} else {
			mNeighborListBlankHint.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A null member status is treated like INACTIVE: the hint and the certification button are
	 * shown. ACTIVE hides the hint, and the waiting states show the hint without the button.
	 */
	private void showEnterpriseEmptyView() {
		mNeighborListBlankHint.setVisibility(View.GONE);
		GroupMemberStatus memberStatus = EntityHelper.getGroupMemberStatus();
		if(memberStatus != null) {
			switch(memberStatus) {
			case ACTIVE:
				mEmptyHintHeaderLayout.setVisibility(View.GONE);
				break;
			case INACTIVE:
				mEmptyHintHeaderLayout.setVisibility(View.VISIBLE);
				mTvApply.setVisibility(View.VISIBLE);
				mTvEmptyHint.setText(R.string.enterprise_contacts_hint_verify);
				break;
			case WAITING_FOR_ACCEPTANCE:
			case WAITING_FOR_APPROVAL:
				mEmptyHintHeaderLayout.setVisibility(View.VISIBLE);
				mTvEmptyHint.setText(R.string.enterprise_verify_hint_waiting);
				mTvApply.setVisibility(View.GONE);
				break;
			}
		}else {
			mEmptyHintHeaderLayout.setVisibility(View.VISIBLE);
			mTvApply.setVisibility(View.VISIBLE);
			mTvEmptyHint.setText(R.string.enterprise_contacts_hint_verify);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_certification:
			EnterpriseCertificateApplicationActivity.actionActivity(getActivity(), EntityHelper.getEntityContextId(), 
					EntityHelper.getEntityType());
			break;
		case R.id.layout_hotline:
			HotlinesFragment.actionActivity(getActivity());
			break;
		case R.id.layout_nc:
			PrivateGroupListFragment.actionActivity(getActivity(), 1);
			break;
		case R.id.layout_forum:
			PublicGroupListActivity.actionActivity(getActivity());
			break;
		case R.id.layout_apartment:
			// The apartment list opens only when AccessController grants service access.
			if(accessVerify()) {
				ApartmentListFragment.actionActivity(getActivity());
			}
			break;
		}
	}

	/**
	 * Builds the same command that listContactsByScene sends, for the current scene token, and
	 * returns the key that request reports; cache reads and searches use it.
	 */
	final String generateApiKey() {
        ListContactsBySceneCommand cmd = new ListContactsBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        ListContactsBySceneRequest request = new ListContactsBySceneRequest(getActivity(), cmd);
        return request.getApiKey();
    }

	private void listContactsByScene() {
		final ListContactsBySceneCommand cmd = new ListContactsBySceneCommand();
		cmd.setSceneToken(SceneHelper.getToken());

		ListContactsBySceneRequest request = new ListContactsBySceneRequest(this.getActivity(), cmd);
		request.setRestCallback(this);
		this.executeRequest(request.call());
	}

	@Override
	public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
		return true;
	}

	@Override
	public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
		SceneType sceneType = SceneType.fromCode(SceneHelper.getSceneType());
		if (null == sceneType) {
            return false;
        }
		switch (sceneType) {
		case FAMILY:
		case DEFAULT:
			switch (errorCode) {
			case 506:
			case 10002:
				mLoadContactError = true;
				mNeighborListBlankHint.setVisibility(View.VISIBLE);
				mNeighborListBlankHint.setText(errorDescription);
				return true;
			}
			break;
		default:
            return false;
		}

		return false;
	}

	@Override
	public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {
		switch (restState) {
		case RUNNING:
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only a change to available starts a reload; losing the connection is ignored.
	 */
	private NetHelper.NetStateListener mNetStateListener = new NetHelper.NetStateListener() {
		
		@Override
		public void onStateChange(boolean isAvailable) {
			if(!isAvailable) {
				return;
			}
			
			initData();
		}
	};

	@Override
	public void onContextChanged() {
		if (!isAdded()) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ListViewUtils.smoothScrollListViewToTop(mContactWidget.getListView());
				
				mNeighborListBlankHintHeight = 0;
				mLoadContactError = false;
				
				initBlankHintHeight();
				updateViewByScene();
				updateUI();
				listContactsByScene();

				// Clearing the text runs the watcher, which calls search with an empty keyword and
				// fades out a visible result frame.
				mEtSearch.setText("");
			}
		});
	}
	
	private ContactWidget.OnItemListener mOnItemListener = new ContactWidget.OnItemListener() {
		@Override
		public void onItemClick(int position, long id, Contact item) {
			// A null item or an id of 0 opens nothing; any other id opens that user's profile.
			if(null == item) {
				return;
			}

			long userId = item.getId();
			if(0 == userId) {
				return;
			}

			UserInfoActivity.actionActivity(getActivity(), userId);
		}

		@Override
		public void onItemLongClick(int position, long id, Contact item) {

		}

		@Override
		public void onItemCheck(int position, Contact item, boolean checked) {

		}
	};
	
	private TextWatcher mSearchTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			// At this point the field still holds the text from before the edit, so the frame is
			// hidden only when the edit starts from an empty box, for example typing the first
			// letter.
			if(null == s) {
				mFrameSearchResult.setVisibility(View.GONE);
				return;
			}
			
			String keyword = mEtSearch.getText().toString();
			if(keyword.length() != 0) {
				return;
			}
			
			mFrameSearchResult.setVisibility(View.GONE);
		}

		@Override
		public void afterTextChanged(Editable s) {
			// A null Editable counts as an empty keyword, which hides the results.
			String keyword = "";
			if(null != s) {
				keyword = s.toString();
			}
			search(keyword);
		}
	};

	@Override
	public void onContentDirty(Uri uri) {
        updateUI();
	}

	private void search(final String keyword) {
		// An empty keyword fades out the result frame, but only if it is currently visible.
		if(Utils.isNullString(keyword)) {
			if(mFrameSearchResult.getVisibility() != View.VISIBLE) {
				return;
			}

			mFrameSearchResult.setLayoutAnimation(mAnimControllerFadeOut);
			mFrameSearchResult.setVisibility(View.GONE);
		} else {
            // Records the keyword before the search starts, so a slower earlier search is dropped
            // when it returns.
            synchronized (mKeyword) {
                mKeyword = keyword;
            }

			// Taken now: the screen may be left before the search ends.
			final Activity activity = getActivity();
			new Thread() {
				@Override
				public void run() {
					super.run();
					// Runs off the main thread; a null result shows nothing. If "ab" returns after
					// "abc" was typed, its keyword no longer matches and the check below drops it.
					final List<Contact> result = ContactCache.searchContact(activity, generateApiKey(), keyword);
                    if(null == result) {
					    return;
                    }
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
                            // Ignore results of an outdated keyword
                            if(!keyword.equals(mKeyword)) {
                                return;
                            }
							// The frame fades in only when it was hidden, so later keystrokes do
							// not restart the animation.
							if(mFrameSearchResult.getVisibility() == View.GONE) {
								mFrameSearchResult.setLayoutAnimation(mAnimControllerFadeIn);
								mFrameSearchResult.setVisibility(View.VISIBLE);
							}

							mSearchResultContactWidget.setData(result);
							// With no results the widget hides and the no-result hint fades in
							// unless it is already showing; with results the widget shows and a
							// visible hint fades out. The early returns avoid restarting an
							// animation on a view that is already in the target state.
							if(0 == mSearchResultContactWidget.getCount()){
                                mSearchResultContactWidget.hide();
									if(mLayoutSearchHint.getVisibility() != View.GONE){
										return;
									}
									mLayoutSearchHint.setLayoutAnimation(mAnimControllerFadeIn);
									mLayoutSearchHint.setVisibility(View.VISIBLE);
							}else{
                                mSearchResultContactWidget.show();
									if(mLayoutSearchHint.getVisibility() != View.VISIBLE){
										return;
									}
									mLayoutSearchHint.setLayoutAnimation(mAnimControllerFadeOut);
									mLayoutSearchHint.setVisibility(View.GONE);
							}
						}
					});
				}
			}.start();
		}
	}
}

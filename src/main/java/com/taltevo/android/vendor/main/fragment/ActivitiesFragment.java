/*
 * Shows a scrolling list of nearby activities for one scope, community by default or city. The
 * list is read from a local cache through a cursor loader, while REST requests refill that cache
 * page by page. A list request sends the current page anchor, its reply stores the next anchor,
 * and stopping on the last row while an anchor is set requests the next page. Changes to the
 * activity cache URI restart the loader, whose cursor goes into the adapter, and the scene view
 * picks loading, empty, failed or success from the adapter's item count, where one item or fewer
 * counts as no rows. Favourite and unfavourite replies, pull to refresh, retry, a context change
 * and a tap on the current tab all reload from the first page.
 */
package com.taltevo.android.vendor.main.fragment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.cache.ActivityCache;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.modual.activity.ActivityScope;
import com.taltevo.android.rest.activity.AddUserFavoriteRequest;
import com.taltevo.android.rest.user.CancelFavoriteRequest;
import com.taltevo.android.rest.user.ListNearbyActivitiesBySceneRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.floatingactionbutton.FloatingActionButton;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.vendor.main.ActivityDetailActivity;
import com.taltevo.android.vendor.main.AddActivityActivity;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.main.adapter.MainFragmentPagerAdapter;
import com.taltevo.android.vendor.main.adapter.NeighbourAdapter2;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.activity.ListActivitiesResponse;
import com.taltevo.rest.ui.user.ListNearbyActivitiesBySceneCommand;
import com.taltevo.rest.ui.user.ListNearbyActivitiesBySceneRestResponse;
import com.taltevo.rest.user.AddUserFavoriteCommand;
import com.taltevo.rest.user.CancelUserFavoriteCommand;
import com.taltevo.rest.user.UserFavoriteTargetType;

public class ActivitiesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        RestCallback, View.OnClickListener, ChangeNotifier.ContentListener, LoaderManager.LoaderCallbacks<Cursor>
        , NeighbourAdapter2.OnItemLongClickListener, NeighbourAdapter2.OnFavClickListenr
        , NeighbourAdapter2.OnCancelClickListenr, TaltevoApp.OnContextChangedListener
        , UiSceneView.OnUiSceneRetryListener, MainFragment.OnCurrentPageListener {

    /**
     * Request ids let the shared callbacks below tell list, favourite and unfavourite replies
     * apart, so each must stay distinct.
     */
    private static final int LIST_NEAR_BY_ACTIVITIES_BY_SCENE_REQUEST_ID = 999;
    private static final int USE_FAV_REQUEST_ID = 1000;
    private static final int CANCEL_FAV_REQUEST_ID = 1001;

    /**
     * Argument key for mIndex. actionActivity stores false under it, and a missing value reads as
     * true.
     */
    private static final String KEY_INDEX = "key_index";
    public static final String KEY_SCOPE = "key_scope";
    private ActivityScope scope = ActivityScope.COMMUNITY;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    public FloatingActionButton mFab;
    NeighbourAdapter2 mAdapter;
    UiSceneView mUiSceneView;
    private FrameLayout mFrameRoot;
    /**
     * True unless the arguments say otherwise, and only then does onCreateView pad the view below
     * the action bar and status bar.
     */
    public boolean mIndex = true;
    private ChangeNotifier mChangeNotifier;
    /**
     * Anchor for the next list request. Null asks for the first page, and after a reply null means
     * there is no further page.
     */
    private Long mPageAnchor;
    LinearLayoutManager mLinearLayoutManager;
    /**
     * Last visible adapter position, written on every scroll and read when scrolling stops.
     */
    int lastVisibleItem;

    /**
     * Opens this fragment on its own through FragmentLaunch with the given title and scope code.
     * Because the index flag is false, no top padding is added. The title key must match the
     * literal read in parseArguments.
     */
    public static void actionActivity(Context context, String actionbarTitle, int scope) {

        Bundle args = new Bundle();
        args.putString("key_actionbar_title", actionbarTitle);
        args.putInt(KEY_SCOPE, scope);
        args.putBoolean(KEY_INDEX, false);
        FragmentLaunch.launch(context, ActivitiesFragment.class.getName(), args);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_activity, container, false);

        //当该fragment单独添加到activity里面的时候
        parseArguments();
        // Arguments are parsed first because mIndex defaults to true and would otherwise always
        // pad the view. The padding is added on API 19 and later only: for an action bar of 56 px
        // and a status bar of 24 px, the top padding is 80 px.
        if(mIndex){
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                view.setPadding(0, DensityUtils.getActionBarHeight(getActivity()) + DensityUtils.getStatusBarHeight(getActivity()), 0, 0);
            }
        }
        setTitle(mActionBarTitle);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TaltevoApp.bindContext(this);
        // Views must exist before listeners attach to them. The adapter, loader and cache observer
        // from initData are in place before the first request, which asks for the first page
        // because mPageAnchor is still null.
        initViews();
        initListeners();
        initData();

        loadDataFromRemote();
    }

    @Override
    public void onDestroyView() {
        // Undoes the register call in initData so the notifier stops calling onContentDirty once
        // the view is gone.
        if (null != mChangeNotifier) {
            mChangeNotifier.unregister();
        }
        super.onDestroyView();
    }

    @Override
    public void onUiSceneRetry() {
        loadFirstPageFromRemote();

    }

    @Override
    public void onCurrentPageClick() {
        // Counts as at the top only when position 0 is the first visible item, its view is laid
        // out and its Y is exactly 0. A row scrolled up by even one pixel makes it false.
        boolean isAlreadyTop = false;
        if(mLinearLayoutManager == null) {
            isAlreadyTop = false;
        } else if(mLinearLayoutManager.findFirstVisibleItemPosition() != 0) {
            isAlreadyTop = false;
        } else if (null == mLinearLayoutManager.findViewByPosition(0)){
            isAlreadyTop = false;
        } else if(mLinearLayoutManager.findViewByPosition(0).getY() != 0){
            isAlreadyTop = false;
        } else {
            isAlreadyTop = true;
        }

        // At the top, a tap refreshes from the first page unless the loading scene is showing.
        // Otherwise the list scrolls back to position 0 when it has children.
        if (isAlreadyTop) {
            if (mUiSceneView.getCurrentUiScene() != UiSceneView.UiScene.LOADING) {
                mSwipeRefreshLayout.setRefreshing(true);
                loadFirstPageFromRemote();
            }
        } else {
            if (mLinearLayoutManager.getChildCount() > 0) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                // Adding an activity needs auth, and the click ends here when verify fails. The
                // new screen gets this fragment's scope code.
                if(!AccessController.verify(getActivity(), Access.AUTH)) {
                    return;
                }
                AddActivityActivity.actionActivity(getContext(), scope.getCode(), false);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {

        switch (request.getId()) {
            case LIST_NEAR_BY_ACTIVITIES_BY_SCENE_REQUEST_ID:
                mSwipeRefreshLayout.setRefreshing(false);

                // An empty first page clears the cursor and switches to the empty scene. Results
                // that are not empty reach the list through the cache and the loader, not from
                // this response.
                if (((ListNearbyActivitiesBySceneRequest) request).isEmpty()) {
                    //无数据，直接设置空，只保留头部空数据的头部。
                    mAdapter.swapCursor(null);
                    emptyCheck();
                }
                // The reply's anchor asks for the next page; there is none after the last page.
                ListActivitiesResponse page = ((ListNearbyActivitiesBySceneRestResponse) response).getResponse();
                mPageAnchor = page == null ? null : page.getNextPageAnchor();
                mAdapter.setStopLoadingMore(mPageAnchor == null);
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                break;

            case USE_FAV_REQUEST_ID:

                // initLoader with id 0 reuses the loader made in initData, and resetting the
                // anchor makes the reload start from the first page.
                getLoaderManager().initLoader(0, null, this);
                mPageAnchor = null;
                loadDataFromRemote();
                break;
            case CANCEL_FAV_REQUEST_ID:

                // Same reload as after adding a favourite.
                getLoaderManager().initLoader(0, null, this);
                mPageAnchor = null;
                loadDataFromRemote();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorMessage) {
        mSwipeRefreshLayout.setRefreshing(false);

        // When at most one item is shown, the failed scene is set and true is returned. With rows
        // on screen they stay, and false is returned.
        boolean showError = true;
        if (mAdapter.getItemCount() <= 1) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
        } else {
            showError = false;
        }

        return showError;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

        // Only list requests are handled here; state changes of the favourite requests fall
        // through and do nothing.
        switch (request.getId()) {
            case LIST_NEAR_BY_ACTIVITIES_BY_SCENE_REQUEST_ID:
                switch (state) {
                    case RUNNING:
                        break;
                    case DONE:
                        mSwipeRefreshLayout.setRefreshing(false);
                        break;
                    case QUIT:

                        // A quit request gives the failed scene when there are no rows and the
                        // success scene when rows remain, and it stops the refresh spinner either
                        // way.
                        if (mAdapter.getItemCount() <= 1) {
                            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                        } else {
                            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void onContentDirty(Uri uri) {
        // Only the activity cache URI matters here, and the comparison is by reference.
        if (uri != CacheProvider.CacheUri.ACTIVITY) {
            return;
        }

        if (!isAdded()) { //Fragment未添加时不重启Loader
            return;
        }

        // Restarting discards the old query and calls onCreateLoader again, so the selection key
        // is computed anew.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The selection filters cached rows by the api key of the list request for this scope, so
        // the list shows only rows cached for that request. The key leaves the page anchor out, so
        // the rows of every page loaded so far match it.
        String selection = "api_key = '" + generateApiKey(scope.getCode()) + "'";
        return new CursorLoader(getContext(), CacheProvider.CacheUri.ACTIVITY, ActivityCache.PROJECTION
                , selection, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // From the first finished load onward, the empty or failed scene waits 100 ms instead of
        // the 0 ms set in initViews.
        mAdapter.swapCursor(data);
        mUiSceneView.setEmptyOrFailedShowDelayMillis(100);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the cursor when the loader resets so the adapter no longer holds one the loader
        // may close.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onRefresh() {

        loadFirstPageFromRemote();

    }

    @Override
    public void onContextChanged() {

        loadFirstPageFromRemote();
    }

    @Override
    public void onItemLongClick(int position, ActivityDTO activityDTO) {

        // A long click opens the detail screen, passing the item serialized to JSON.
        ActivityDetailActivity.actionActivity(getContext(), GsonHelper.toJson(activityDTO));
    }

    @Override
    public void onCancelClickListenr(int position, ActivityDTO dto) {

        // Unfavouriting sends only the post id and the activity target type, and its reply reloads
        // the first page.
        cancelUserFavorite(getContext(), dto.getPostId(), UserFavoriteTargetType.ACTIVITY.getCode());
    }

    @Override
    public void onFavClickListenr(int position, ActivityDTO dto) {
        userFavorite(getContext(), dto);
    }

    /**
     * Without arguments the defaults stay: index true, community scope and the title already set.
     * With arguments, each missing value falls back on its own: index to true, scope to the
     * current one, title to the activities tab string.
     */
    private void parseArguments() {
        if(getArguments() == null){
            return;
        }
        this.mIndex = getArguments().getBoolean(KEY_INDEX, true);
        this.scope = ActivityScope.fromCode(getArguments().getInt(KEY_SCOPE, scope.getCode()));
        this.mActionBarTitle = getArguments().getString("key_actionbar_title", getResources().getString(R.string.main_tab_activities));
    }

    private void initViews() {
        mFrameRoot = (FrameLayout) findViewById(R.id.frame_root);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);

        // The scene view wraps the refresh layout, and its own view is added last to the root
        // frame, so it draws above earlier children.
        mUiSceneView = new UiSceneView(getActivity(), mSwipeRefreshLayout);
        mUiSceneView.setFailedMsg(R.string.activity_shots_loading_failed); //默认loading失败的文案，可修改
        mUiSceneView.setEmptyMsg(R.string.nearby_activity_empty_hint); //默认空白的文案，可修改
        // Zero delay until the first load finishes, after which onLoadFinished raises it to 100
        // ms.
        mUiSceneView.setEmptyOrFailedShowDelayMillis(0);
        mFrameRoot.addView(mUiSceneView.getView());

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        mFab = (FloatingActionButton) findViewById(R.id.fab);
        // The button starts hidden without animation and appears with animation 300 ms later,
        // unless the activity is gone or finishing by then. The slide animations are set after
        // that first show, for later show and hide calls.
        mFab.hide(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity() == null){
                    return;
                }
                if(getActivity().isFinishing()){
                    return;
                }
                mFab.show(true);
                mFab.setShowAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.show_from_bottom));
                mFab.setHideAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.hide_to_bottom));
            }
        }, 300);


    }

    private void initListeners() {
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    //最后一个可见项的位置加一
                    int lastVisibleCount = lastVisibleItem + 1;

                    // Loads more once scrolling stops on the last adapter position. For example, a
                    // header plus 20 rows gives a count of 21, and a last visible position of 20
                    // gives 20 + 1 = 21, which triggers the load, unless the last page is shown.
                    if (lastVisibleCount == mAdapter.getItemCount() && mPageAnchor != null) {
                        loadDataFromRemote();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 获取最后一个可见view的位置
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
            }
        });

        mFab.setOnClickListener(this);

        mUiSceneView.setOnRetryListener(this);

        //为了“点击当前页面时，滚至顶部”
        if (getActivity() instanceof MainActivity){
            // Only inside MainActivity does the fragment register for taps on its tab, at the
            // pager position looked up from this class name.
            MainFragment mainFragment = ((MainActivity) getActivity()).getMainFragment();
            mainFragment.registOnCurrentPageListener(MainFragmentPagerAdapter.getSectionPosition(ActivitiesFragment.class.getName()), this);
        }
    }

    private void initData() {
        // The adapter starts with no cursor, and rows arrive from the loader. Loader id 0 is the
        // one that every init and restart call in this class uses.
        mAdapter = new NeighbourAdapter2(getActivity(), null);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemLongClickListener(this);
        mAdapter.setOnFavClickListenr(this);
        mAdapter.setOnCancelClickListenr(this);

        mAdapter.registerAdapterDataObserver(mAdapterDataObserver);

        getLoaderManager().initLoader(0, null, this);
        // The notifier watches the activity cache URI and calls onContentDirty. It is unregistered
        // in onDestroyView.
        mChangeNotifier = new ChangeNotifier(getActivity(), new Uri[]{CacheProvider.CacheUri.ACTIVITY}, this).register();
    }

    final void loadDataFromRemote() {
        // Only the community and city scopes send a request, and any other scope loads nothing.
        // The request uses the current mPageAnchor, so callers set it first.
        switch (scope){
            case COMMUNITY:
                listNearbyActivitiesBySceneRequest(ActivityScope.COMMUNITY.getCode());
                break;
            case CITY:
                listNearbyActivitiesBySceneRequest(ActivityScope.CITY.getCode());
                break;
            default:
                break;
        }

    }

    private void loadFirstPageFromRemote() {
        // Clearing the anchor makes the next request ask for page one.
        mPageAnchor = null;
        loadDataFromRemote();
    }

    private void listNearbyActivitiesBySceneRequest(int scope) {

        // The int parameter shadows the scope field and is narrowed to a byte for the command. The
        // tag is left null, and the anchor comes from mPageAnchor.
        ListNearbyActivitiesBySceneCommand cmd = new ListNearbyActivitiesBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setPageAnchor(mPageAnchor);
        cmd.setTag(null);
        cmd.setScope((byte)scope);

        ListNearbyActivitiesBySceneRequest request = new ListNearbyActivitiesBySceneRequest(getActivity(), cmd);
        request.setId(LIST_NEAR_BY_ACTIVITIES_BY_SCENE_REQUEST_ID);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private String generateApiKey(int scope){
        // Builds the same command the list request sends, with the same token, anchor, tag and
        // scope, but never runs it. Only its api key is read, so the cache filter matches the rows
        // that request stored.
        ListNearbyActivitiesBySceneCommand cmd = new ListNearbyActivitiesBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setPageAnchor(mPageAnchor);
        cmd.setTag(null);
        cmd.setScope((byte)scope);

        ListNearbyActivitiesBySceneRequest request = new ListNearbyActivitiesBySceneRequest(getActivity(), cmd);
        return request.getApiKey();
    }

    /**
     * 获取接口数据 发起收藏
     *
     */
    private void userFavorite(Context context, ActivityDTO dto) {
        // The item itself goes with the request, along with its post id and the activity target
        // type. The reply arrives under USE_FAV_REQUEST_ID and reloads page one.
        AddUserFavoriteCommand cmd = new AddUserFavoriteCommand();
        cmd.setTargetId(dto.getPostId());
        cmd.setTargetType(UserFavoriteTargetType.ACTIVITY.getCode());
        AddUserFavoriteRequest request = new AddUserFavoriteRequest(context, cmd, dto);
        request.setId(USE_FAV_REQUEST_ID);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    /**
     * 获取接口数据 取消收藏
     *
     */
    private void cancelUserFavorite(Context context, Long targetId, String targetType) {
        CancelUserFavoriteCommand cmd = new CancelUserFavoriteCommand();
        cmd.setTargetId(targetId);
        cmd.setTargetType(targetType);
        // No item is passed here, unlike the favourite request.
        CancelFavoriteRequest request = new CancelFavoriteRequest(context, cmd, null);
        request.setId(CANCEL_FAV_REQUEST_ID);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private void emptyCheck() {
        // Skipped when the fragment is detached.
        if (!isAdded()) {
            return;
        }

        // A count of 0 or 1 gives the empty scene, and 2 or more gives the success scene.
        if (mAdapter.getItemCount() <= 1) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        } else {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        }
    }

    //数据集更新时
    private RecyclerView.AdapterDataObserver mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
        // Reacts only to whole-data changes. It switches to success when at least two items are
        // present and never sets the empty scene, which emptyCheck handles.
        @Override
        public void onChanged() {
            super.onChanged();
            if (!isAdded()) {
                return;
            }
            if (mAdapter.getItemCount() > 1) {
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
            }
        }
    };
}

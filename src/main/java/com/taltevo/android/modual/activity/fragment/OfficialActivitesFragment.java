/*
 * Shows a pull-to-refresh, paged list of official activities for the current scene, and lets
 * signed-in users add or remove favourites. Rows are not drawn from the list response itself: a
 * CursorLoader queries the activity cache for rows under the list request's api key, and a
 * ChangeNotifier restarts that loader whenever the cache URI is marked dirty. mPageAnchor is the
 * shared paging state: null asks for the first page, a reply's anchor asks for the next, and
 * refresh, retry and favourite changes reset it. Each list reply or list error is followed by an
 * official-privilege check, which shows or hides the add button after a 300 ms delay.
 */
package com.taltevo.android.modual.activity.fragment;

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
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.cache.ActivityCache;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.modual.activity.ActivityScope;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.activity.AddUserFavoriteRequest;
import com.taltevo.android.rest.activity.ListOfficialActivitiesBySceneRequest;
import com.taltevo.android.rest.org.CheckOfficalPrivilegeBySceneRequest;
import com.taltevo.android.rest.user.CancelFavoriteRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.floatingactionbutton.FloatingActionButton;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.vendor.main.ActivityDetailActivity;
import com.taltevo.android.vendor.main.AddActivityActivity;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.main.adapter.MainFragmentPagerAdapter;
import com.taltevo.android.vendor.main.adapter.NeighbourAdapter2;
import com.taltevo.android.vendor.main.fragment.MainFragment;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.activity.ListActivitiesResponse;
import com.taltevo.rest.organization.CheckOfficalPrivilegeBySceneCommand;
import com.taltevo.rest.organization.CheckOfficalPrivilegeBySceneRestResponse;
import com.taltevo.rest.organization.CheckOfficalPrivilegeResponse;
import com.taltevo.rest.organization.OfficialFlag;
import com.taltevo.rest.ui.activity.ListOfficialActivitiesBySceneCommand;
import com.taltevo.rest.ui.activity.ListOfficialActivitiesBySceneRestResponse;
import com.taltevo.rest.user.AddUserFavoriteCommand;
import com.taltevo.rest.user.CancelUserFavoriteCommand;
import com.taltevo.rest.user.UserFavoriteTargetType;

public class OfficialActivitesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener ,
        RestCallback, View.OnClickListener,ChangeNotifier.ContentListener,LoaderManager.LoaderCallbacks,NeighbourAdapter2.OnItemLongClickListener,
        NeighbourAdapter2.OnFavClickListenr, NeighbourAdapter2.OnCancelClickListenr ,UiSceneView.OnUiSceneRetryListener, MainFragment.OnCurrentPageListener {
    /**
     * Nothing in this class reassigns scope, so the list request, the cache query's api key and
     * loadDataFromRemote all use the community code.
     */
    private ActivityScope scope = ActivityScope.COMMUNITY;
    /**
     * These ids are set on each request and are the only thing onRestComplete, onRestError and
     * onRestStateChanged switch on to tell replies apart.
     */
    private static final int REST_ID_ACCESS_CHECK = 1002;
    private static final String KEY_INDEX = "key_index";
    /**
     * Defaults to true and stays true when no arguments are given; actionActivity passes false,
     * and onCreateView adds top padding only while it is true.
     */
    public boolean mIndex = true;
    private static final int REST_ID_LIST_OFFICIAL_ACTIVITIES = 999;//请求的id
    private static final int USE_FAV_REQUEST_ID = 1000;//收藏活动返回
    private static final int CANCEL_FAV_REQUEST_ID = 1001;//取消收藏活动返回
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    NeighbourAdapter2 mAdapter;
    private ChangeNotifier mChangeNotifier;
    /**
     * Null means the next list request fetches the first page. It is set from each list reply and
     * cleared by refresh, retry and favourite changes, and generateApiKey also reads it.
     */
    private Long mPageAnchor;
    private FrameLayout mFrameRoot;
    UiSceneView mUiSceneView;
    public FloatingActionButton mFab;
    LinearLayoutManager mLinearLayoutManager;
    /**
     * Fires on every adapter data change. Throughout this class a count of 1 or less counts as
     * empty, so only a count above 1 switches the scene view to the success state.
     */
    private RecyclerView.AdapterDataObserver mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (!isAdded()) {
                return;
            }

            if(mAdapter.getItemCount() > 1){
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
            }
        }
    };

    /**
     * Opens this fragment as a standalone screen with the given title. KEY_INDEX false means it
     * skips the extra top padding added for the tab host.
     */
    public static void actionActivity(Context context, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("key_actionbar_title", title);
        bundle.putBoolean(KEY_INDEX, false);
        FragmentLaunch.launch(context, OfficialActivitesFragment.class.getName(), bundle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_official_activities, container, false);

        // Arguments must be read before the padding check, because mIndex decides it.
        parseArguments();

        if (mIndex && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later the content is pushed below the action bar plus the status bar,
            // so it is not drawn under them.
            view.setPadding(0, DensityUtils.getActionBarHeight(getActivity()) + DensityUtils.getStatusBarHeight(getActivity()), 0, 0);
        }

        setTitle(mActionBarTitle);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order matters: initListeners uses the views from initViews, initData attaches the
        // adapter and loader to them, and the first remote request needs all of these in place to
        // handle its reply.
        initViews();
        initListeners();
        initData();
        loadDataFromRemote();
    }

    @Override
    public void onDestroyView() {
        if (null != mChangeNotifier) {
            // Unregistering stops cache changes from restarting the loader once the view is gone.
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
        // The list counts as at the top only when position 0 is the first visible item and its
        // view sits at y 0; each other branch leaves it false.
        boolean alreadyTop = false;
        if (null == mLinearLayoutManager) {
            alreadyTop = false;
        } else if (mLinearLayoutManager.findFirstVisibleItemPosition() != 0) {
            alreadyTop = false;
        } else if (mLinearLayoutManager.findViewByPosition(0) == null) {
            alreadyTop = false;
        }else if (mLinearLayoutManager.findViewByPosition(0).getY() != 0) {
            alreadyTop = false;
        } else {
            alreadyTop = true;
        }

        if (alreadyTop) {
            // At the top, a tap refreshes the first page unless the scene view is already loading;
            // otherwise the list scrolls back to position 0.
            if (mUiSceneView.getCurrentUiScene() == UiSceneView.UiScene.LOADING) {
                return;
            } else {
                mSwipeRefreshLayout.setRefreshing(true);
                loadFirstPageFromRemote();
            }
        } else {
            // With no child views laid out there is nothing to scroll.
            if (mLinearLayoutManager.getChildCount() <= 0) {
                return;
            }

            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Written in onScrolled and read in onScrollStateChanged, so the load-more check uses the last
     * position seen while scrolling.
     */
    int lastVisibleItem;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fab:
                // Only a verified authenticated user gets the add-activity screen; it is opened
                // with the city scope code.
                if(AccessController.verify(getActivity(), Access.AUTH)) {
                    AddActivityActivity.actionActivity(getContext(), ActivityScope.CITY.getCode(), true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()){
            case REST_ID_LIST_OFFICIAL_ACTIVITIES:
                mSwipeRefreshLayout.setRefreshing(false);
                // An empty first page clears the cursor so stale cached rows are not shown.
                // emptyCheck then picks the EMPTY state.
                if (((ListOfficialActivitiesBySceneRequest)request).isEmpty()) {
                    mAdapter.swapCursor(null);
                    emptyCheck();
                }
                // The reply's anchor asks for the next page. Loading more stops whenever no page
                // anchor is held.
                ListActivitiesResponse page = ((ListOfficialActivitiesBySceneRestResponse) response).getResponse();
                mPageAnchor = null == page ? null : page.getNextPageAnchor();
                mAdapter.setStopLoadingMore(null == mPageAnchor);
                // Success is set even for an empty page; emptyCheck has already run for that case
                // and this call overrides its state.
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                // The privilege check follows every list reply, so the add button state is
                // refreshed along with the list.
                accessCheck();
                break;
            case USE_FAV_REQUEST_ID:
                // initLoader reuses the existing loader with id 0 if there is one. The anchor is
                // then cleared so the list reloads from the first page with the new favourite
                // state.
                getLoaderManager().initLoader(0, null, this);
                mPageAnchor = null;
                loadDataFromRemote();
                break;
            case CANCEL_FAV_REQUEST_ID:
                getLoaderManager().initLoader(0, null, this);
                mPageAnchor = null;
                loadDataFromRemote();
                break;
            case REST_ID_ACCESS_CHECK:
                // Only an official flag equal to YES shows the button and breaks out. A null
                // response, a null flag or any other flag falls through the empty branches to the
                // hide code below.
                CheckOfficalPrivilegeResponse checkOfficalPrivilegeResponse = ((CheckOfficalPrivilegeBySceneRestResponse)response).getResponse();
                if(checkOfficalPrivilegeResponse == null){
                }else if(checkOfficalPrivilegeResponse.getOfficialFlag() == null){
                }else if(OfficialFlag.YES.getCode() == checkOfficalPrivilegeResponse.getOfficialFlag()){
                    // The button change is delayed 300 ms on the main thread. By then the fragment
                    // may have lost its activity, hence the checks inside run().
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            if (getActivity().isFinishing()) {
                                //当前activity非活动状态，则不执行
                                return;
                            }
                            //有官方权限，绿色加号可显示
                            mFab.show(true);
                            mFab.setShowAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.show_from_bottom));
                        }
                    }, 300);
                    break;
                }
                //无官方权限隐藏绿色加号
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        if (getActivity().isFinishing()) {
                            //当前activity非活动状态，则不执行
                            return;
                        }
                        mFab.hide(false);
                    }
                }, 300);
                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        // The refresh spinner is stopped for an error on any request id.
        mSwipeRefreshLayout.setRefreshing(false);
        switch (request.getId()){
            case REST_ID_LIST_OFFICIAL_ACTIVITIES:
                // The privilege check still runs after a failed list request, so the add button is
                // updated even without fresh rows.
                accessCheck();
                // With no cached rows the EMPTY state and its message are shown and true is
                // returned. Every other error leaves the current rows and returns false.
                if(mAdapter.getItemCount() <= 1){//没有缓存数据的时候，显示空状态
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                    mUiSceneView.setEmptyMsg("\u6682\u65e0\u6d3b\u52a8");
                    return true;
                }else{
                    break;
                }
            default:
                break;
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (request.getId()){
            case REST_ID_LIST_OFFICIAL_ACTIVITIES:
                switch (state) {
                    case DONE:
                        // DONE only stops the spinner; the scene state is handled in
                        // onRestComplete.
                        mSwipeRefreshLayout.setRefreshing(false);
                        break;
                    case QUIT:
                        // On QUIT the failed state is shown only when nothing is listed, so rows
                        // already cached stay visible.
                        if(mAdapter.getItemCount() <= 1){
                            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                        }else{
                            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                        break;
                    case RUNNING:
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onContentDirty(Uri uri) {
        // Only changes to the activity cache URI re-query the list. The isAdded guard keeps
        // getLoaderManager from being called on a detached fragment.
        if(uri == CacheProvider.CacheUri.ACTIVITY){
            if(!isAdded()){
                return;
            }
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Cache rows are filtered by the api key of a list request for the same scene token, scope
        // and current mPageAnchor, built by generateApiKey.
        String where = "api_key = '" + generateApiKey(scope.getCode()) + "'";
        return new CursorLoader(getContext(), CacheProvider.CacheUri.ACTIVITY, ActivityCache.PROJECTION, where, null, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks are declared without a type, so the data is cast to Cursor and handed to
        // the typed overload.
        onLoadFinished(loader,(Cursor)data);
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
        // Once a cursor has arrived, empty or failed states wait 100 ms before showing; initViews
        // had set this delay to 0.
        mUiSceneView.setEmptyOrFailedShowDelayMillis(100);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // The loader's cursor is about to be closed, so the adapter drops its reference to it.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onRefresh() {
        loadFirstPageFromRemote();
    }

    @Override
    public void onItemLongClick(int pos, ActivityDTO model) {
        // The model is passed to the detail screen as a JSON string.
        ActivityDetailActivity.actionActivity(getContext(), GsonHelper.toJson(model));
    }

    @Override
    public void onCancelClickListenr(int pos, ActivityDTO model) {
        if(AccessController.verify(getActivity(), Access.AUTH)) {
            // Only a verified authenticated user can cancel. The model's post id is sent with the
            // activity target type.
            cancelUserFavorite(getContext(), model.getPostId(), UserFavoriteTargetType.ACTIVITY.getCode());
        }
    }

    @Override
    public void onFavClickListenr(int pos, ActivityDTO model) {
        if(AccessController.verify(getActivity(), Access.AUTH)) {
            userFavorite(getContext(), model);
        }
    }

    private void parseArguments() {
        if(getArguments() == null){
            // Without arguments mIndex keeps its default of true and the title keeps its current
            // value.
            return;
        }
        mIndex = getArguments().getBoolean(KEY_INDEX, true);
        // When the bundle has no title, the activities tab string is used.
        mActionBarTitle = getArguments().getString("key_actionbar_title",getResources().getString(R.string.main_tab_activities));
    }

    private void initViews() {
        mFrameRoot = (FrameLayout) findViewById(R.id.frame_root);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);
        // The scene view wraps the swipe layout and is added to the root frame, so it can show
        // loading, empty and failed states in place of the list.
        mUiSceneView = new UiSceneView(getActivity(), mSwipeRefreshLayout);
        mUiSceneView.setFailedMsg(R.string.activity_shots_loading_failed);
        mUiSceneView.setEmptyMsg(R.string.nearby_activity_empty_hint);
        // A delay of 0 lets empty or failed states show at once before the first cursor arrives.
        mUiSceneView.setEmptyOrFailedShowDelayMillis(0);
        mFrameRoot.addView(mUiSceneView.getView());
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mFab = (FloatingActionButton) findViewById(R.id.fab);
        // The add button starts hidden; only an official flag of YES from the privilege check
        // shows it.
        mFab.hide(false);
    }

    private void initListeners() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loading more is triggered when scrolling stops on the last adapter position, while
                // a next page is known. For example, with 11 items, last visible 10 gives 10 + 1 == 11.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount()
                        && null != mPageAnchor) {
                    // mPageAnchor already holds the next page's anchor, so this request continues
                    // the list instead of restarting it.
                    loadDataFromRemote();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
            }
        });
        mFab.setOnClickListener(this);
        mUiSceneView.setOnRetryListener(this);
        // Registration happens only inside MainActivity, at the pager position this class's name
        // maps to, so the main fragment can call onCurrentPageClick.
        if (getActivity() instanceof MainActivity) {
            MainFragment mainFragment = ((MainActivity)getActivity()).getMainFragment();
            mainFragment.registOnCurrentPageListener(MainFragmentPagerAdapter.getSectionPosition(
                    OfficialActivitesFragment.class.getName()), this);
        }
    }

    private void initData() {

        // The adapter starts with no cursor; the loader supplies one in onLoadFinished.
        mAdapter = new NeighbourAdapter2(getActivity(), null);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemLongClickListener(this);
        mAdapter.setOnFavClickListenr(this);
        mAdapter.setOnCancelClickListenr(this);
        mAdapter.registerAdapterDataObserver(mAdapterDataObserver);
        // Loader id 0 is the one used by every initLoader and restartLoader call in this class.
        getLoaderManager().initLoader(0, null, this);

        // Cache changes under the activity URI call back onContentDirty, which restarts the
        // loader.
        mChangeNotifier = new ChangeNotifier(getActivity(), new Uri[]{
                CacheProvider.CacheUri.ACTIVITY
        },this).register();
    }


    final void loadDataFromRemote() {
        // Each branch sends that scope's code; any other scope value sends no request.
        switch (scope){
            case COMMUNITY:
                ListOfficialActivities(ActivityScope.COMMUNITY.getCode());
                break;
            case CITY:
                ListOfficialActivities(ActivityScope.CITY.getCode());
                break;
        }
    }



    //官方权限检查
    private void accessCheck() {
        // Signed-out users get no privilege check, so the add button keeps its current state.
        if(!LocalPreferences.isLoggedIn(getActivity())){
            return;
        }
        CheckOfficalPrivilegeBySceneCommand command = new CheckOfficalPrivilegeBySceneCommand();
        command.setSceneToken(SceneHelper.getToken());
        CheckOfficalPrivilegeBySceneRequest request = new CheckOfficalPrivilegeBySceneRequest(getActivity(), command);
        request.setId(REST_ID_ACCESS_CHECK);
        request.setRestCallback(this);
        executeRequest(request.call());
    }



    /**
     * mPageAnchor is read here, so callers set or clear it before calling: null fetches the first
     * page.
     */
    private void ListOfficialActivities(int scope) {
        ListOfficialActivitiesBySceneCommand cmd = new ListOfficialActivitiesBySceneCommand();

        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setPageAnchor(mPageAnchor);
        cmd.setTag(null);
        cmd.setScope((byte) scope);
        ListOfficialActivitiesBySceneRequest request = new ListOfficialActivitiesBySceneRequest(getActivity(), cmd);
        request.setId(REST_ID_LIST_OFFICIAL_ACTIVITIES);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    /**
     * Builds the same command as ListOfficialActivities, field by field, but never sends it. It
     * only reads the api key, so the cache query matches rows for the same scene, scope and
     * anchor.
     */
    private String generateApiKey(int scope) {
        ListOfficialActivitiesBySceneCommand cmd = new ListOfficialActivitiesBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setPageAnchor(mPageAnchor);
        cmd.setTag(null);
        cmd.setScope((byte) scope);
        ListOfficialActivitiesBySceneRequest request = new ListOfficialActivitiesBySceneRequest(getActivity(), cmd);
        return request.getApiKey();
    }


    private void userFavorite(Context context, ActivityDTO dto) {
        AddUserFavoriteCommand cmd = new AddUserFavoriteCommand();
        cmd.setTargetId(dto.getPostId());
        cmd.setTargetType(UserFavoriteTargetType.ACTIVITY.getCode());

        // The whole model goes to the request along with the command.
        AddUserFavoriteRequest request = new AddUserFavoriteRequest(context, cmd, dto);
        request.setId(USE_FAV_REQUEST_ID);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private void cancelUserFavorite(Context context, Long targetId, String targetType) {
        CancelUserFavoriteCommand cmd = new CancelUserFavoriteCommand();
        cmd.setTargetId(targetId);
        cmd.setTargetType(targetType);

        // Unlike the add request, no model is passed here.
        CancelFavoriteRequest cancelFavoriteRequest = new CancelFavoriteRequest(context, cmd, null);
        cancelFavoriteRequest.setId(CANCEL_FAV_REQUEST_ID);
        cancelFavoriteRequest.setRestCallback(this);
        executeRequest(cancelFavoriteRequest.call());
    }

    /**
     * 刷新，重新拉取第一页数据时候用
     */
    private void loadFirstPageFromRemote() {
        // Clearing the anchor first makes the next request ask for the first page.
        mPageAnchor = null;
        loadDataFromRemote();
    }

    private void emptyCheck() {
        // The guard stops the scene view from being updated after the fragment is detached.
        if (!isAdded())
            return;
        // A count of 1 or less counts as empty, the same rule used by the adapter observer and the
        // error handlers.
        if(mAdapter.getItemCount() <= 1){
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        }else{
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        }
    }

}

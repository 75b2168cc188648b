/*
 * Shows a paged list of service alliance enterprises for the current community, filtered by the
 * parent id, category id and type passed in the fragment arguments. The first load is lazy: it
 * runs once the view exists and the tab is visible, whether visibility is reported through
 * setUserVisibleHint or is already set by onActivityCreated. A refresh clears the page anchor and,
 * after a 3000 ms delay, asks for the first page, while scrolling to the last adapter row asks for
 * the next page with the stored anchor. Results arrive through the RestCallback methods, which
 * fill the dtos list the adapter holds, end paging when no anchor comes back, and switch between
 * the empty hint and the retry hint.
 */
package com.taltevo.android.vendor.modual.servicealliance.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.vendor.modual.resourcereservation.adpter.OnRecyclerItemClickListener;
import com.taltevo.android.vendor.modual.servicealliance.ServiceAllianceDetailActivity;
import com.taltevo.android.vendor.modual.servicealliance.adapter.ServiceAllianceListAdapter;
import com.taltevo.android.vendor.modual.servicealliance.rest.ListServiceAllianceEnterpriseRequest;
import com.taltevo.android.vendor.widget.decorator.DividerItemDecoration;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.yellowPage.GetServiceAllianceEnterpriseListCommand;
import com.taltevo.rest.yellowPage.ListServiceAllianceEnterpriseRestResponse;
import com.taltevo.rest.yellowPage.ServiceAllianceDTO;
import com.taltevo.rest.yellowPage.ServiceAllianceListResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class ServiceAllianceTabFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RestCallback {
    private static final String TAG = ServiceAllianceTabFragment.class.getSimpleName();


    /**
     * The adapter is built around this same list, and responses clear and append to it in place
     * rather than replacing it.
     */
    List<ServiceAllianceDTO> dtos = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    ServiceAllianceListAdapter mAdapter;
    private TextView mTvHint;
    private LinearLayout mEmptyContainer;
    /**
     * A null anchor means the next request asks for the first page; otherwise it holds the anchor
     * returned by the last response.
     */
    private Long mPageAnchor;

    public static final String KEY_PARENT_ID="key_parent_id";//父id
    public static final String KEY_CATEGORY_ID="key_category_id";//大类id
    public static final String KEY_TYPE="key_type";

    private long parentId;
    private long categoryId;
    /**
     * Sent with every list request and also handed to the detail activity on item click.
     */
    long type;
    private View view;

    /**
     * parseArguments reads this bundle in onCreate without a null check, so callers must supply
     * one; any missing key reads as 0 through getLong's default.
     */
    public static Fragment newInstance(Bundle args) {
        ServiceAllianceTabFragment fragment = new ServiceAllianceTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseArguments();
    }


    /**
     * Set in onCreateView; setUserVisibleHint can fire before the views exist, and in that case
     * the load waits for onActivityCreated.
     */
    private boolean isCreateView;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!isVisibleToUser) {
            return;
        }

        if(!isCreateView) {
            return;
        }

        lazyLoad();
    }

    /**
     * Makes the automatic first load happen once per fragment instance; later loads come from
     * pull-to-refresh, scrolling or the retry hint.
     */
    private boolean isLoadData;
    private void lazyLoad() {
        if (isLoadData) {
            return;
        }

        loadData();
        isLoadData = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached in a field, so on repeated onCreateView calls the same
        // hierarchy, adapter and listeners are returned instead of being built again.
        if (null == view) {
            view = inflater.inflate(R.layout.activity_service_alliance_list, container, false);
            initView(view);
            initListener();
        }
        isCreateView = true;

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Covers the tab that is already visible when its views are created, since
        // setUserVisibleHint skipped loading before isCreateView was set.
        if(!getUserVisibleHint()) {
            return ;
        }

        lazyLoad();
    }

    private void parseArguments() {
        Bundle bundle = getArguments();
        parentId = bundle.getLong(ServiceAllianceTabFragment.KEY_PARENT_ID);
        categoryId = bundle.getLong(ServiceAllianceTabFragment.KEY_CATEGORY_ID);

        type = bundle.getLong(ServiceAllianceTabFragment.KEY_TYPE);
    }

    private void initView(View view) {
        mSwipeRefreshLayout=(SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.sdk_color_theme);
        mRecyclerView= (RecyclerView) view.findViewById(R.id.recycler_view);
        // Kept in a field because onScrolled reads its last visible position.
        mLinearLayoutManager=new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The transparent divider only adds a gap of the medium spacing dimension between rows.
        DividerItemDecoration itemDecoration=new DividerItemDecoration(getContext(),LinearLayoutManager.VERTICAL,new ColorDrawable(Color.TRANSPARENT));
        itemDecoration.setHeight(getResources().getDimensionPixelSize(R.dimen.sdk_spacing_medium));
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setHasFixedSize(true);
        mAdapter=new ServiceAllianceListAdapter(dtos);
        mRecyclerView.setAdapter(mAdapter);

        mEmptyContainer = (LinearLayout) view.findViewById(R.id.layout_empty);
        mTvHint = (TextView) view.findViewById(R.id.tv_hint);
    }

    private void initListener() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
         mRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(mRecyclerView) {
             @Override
             public void onItemClick(RecyclerView.ViewHolder vh) {
                 // The layout position indexes dtos; the loading row after them opens nothing.
                 int position=vh.getLayoutPosition();
                 if (position >= dtos.size()) return;
                 ServiceAllianceDTO dto=dtos.get(position);
                 // The selected item is passed to the detail screen as a JSON string along with
                 // the type.
                 String json= GsonHelper.toJson(dto);
                 ServiceAllianceDetailActivity.actionActivity(getContext(),json,type);
             }

             @Override
             public void onItemLongClick(RecyclerView.ViewHolder vh) {

             }
         });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging triggers when scrolling stops with the final adapter row in view; if the
                // adapter reports 11 rows, the last visible position must be 10, since 10 + 1 ==
                // 11.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount()) {
                    // This flag is set from the last response and is true once no next-page anchor
                    // came back.
                    if(mAdapter.isStopLoadingMore())
                        return;
                    getServiceAllianceEnterpriseList();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded on every scroll so the idle check above has the latest position.
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();//这个方法返回的是显示的最后一个的item的位置
            }
        });
    }

    private void loadData() {
        // Posting to the refresh layout runs the spinner and the refresh on the UI thread after
        // the current call returns.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
    }

    LinearLayoutManager mLinearLayoutManager;
    int lastVisibleItem;
    /**
     * Scopes the query to the current community with owner type "community"; the anchor is sent
     * only when a previous page returned one, and this fragment receives the callbacks.
     */
    final void getServiceAllianceEnterpriseList(){
        GetServiceAllianceEnterpriseListCommand cmd=new GetServiceAllianceEnterpriseListCommand();
        cmd.setOwnerId(EntityHelper.getCurrentCommunityId());
        cmd.setOwnerType("community");
        cmd.setParentId(parentId);
        cmd.setCategoryId(categoryId);
        cmd.setType(type);
        if(mPageAnchor!=null)
            cmd.setNextPageAnchor(mPageAnchor);
        ListServiceAllianceEnterpriseRequest request=new ListServiceAllianceEnterpriseRequest(getContext(),cmd);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public void onRefresh() {
       // Both the swipe gesture and loadData land here; the anchor is cleared when the delayed
       // task runs, so the request fetches the first page.
       mSwipeRefreshLayout.postDelayed(new Runnable() {
           @Override
           public void run() {
               mPageAnchor=null;
               getServiceAllianceEnterpriseList();
           }
       },3000);
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        ListServiceAllianceEnterpriseRestResponse restResponse= (ListServiceAllianceEnterpriseRestResponse) response;
        ServiceAllianceListResponse dto=restResponse.getResponse();
        GetServiceAllianceEnterpriseListCommand cmd= (GetServiceAllianceEnterpriseListCommand) request.getCommand();
        // The anchor on the sent command tells first page from later page: null means a refresh,
        // so old rows are dropped before new ones are added.
        if(cmd.getNextPageAnchor()==null){
            dtos.clear();
        }
        if(dto!=null){
            // The response's anchor feeds the next scroll request, and a null anchor stops further
            // loading through setStopLoadingMore.
            mPageAnchor=dto.getNextPageAnchor();
            if (CollectionUtils.isNotEmpty(dto.getDtos())) {
                dtos.addAll(dto.getDtos());
            }
            mAdapter.setStopLoadingMore(mPageAnchor==null);
        }
        // An adapter count of 1 is treated as having no rows, the same threshold the error and
        // quit paths use; once rows are shown the empty container gives way to them.
        if(cmd.getNextPageAnchor()==null&&mAdapter.getItemCount()==1){
            mEmptyContainer.setVisibility(View.VISIBLE);
            mTvHint.setText("暂无数据~");
        }else if(mAdapter.getItemCount()>1){
            mEmptyContainer.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        // Returns true only when no rows are shown and the failure hint was set; tapping that hint
        // reruns loadData, which starts a fresh first-page refresh.
        boolean isLoadFailed = false;
        if(mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // Uses the same threshold as the success path: more than one adapter row means data is
        // already on screen, so the failure is left silent.
        if (mAdapter.getItemCount() > 1) {
            isLoadFailed = false;
        }else {
            isLoadFailed = true;
            mTvHint.setText(R.string.activity_shots_loading_failed);
            mTvHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceAllianceTabFragment.this.loadData();
                }
            });
        }
        return isLoadFailed;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // DONE and QUIT both stop the spinner; QUIT also shows the retry hint when there are no
        // rows, and any other state is ignored.
        switch (state) {
            case DONE:
                if(mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                break;
            case QUIT:
                if(mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                if (mAdapter.getItemCount() <= 1) {
                    mTvHint.setText(R.string.activity_shots_loading_failed);
                    mTvHint.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ServiceAllianceTabFragment.this.loadData();
                        }
                    });
                }
                break;
        }
    }
}

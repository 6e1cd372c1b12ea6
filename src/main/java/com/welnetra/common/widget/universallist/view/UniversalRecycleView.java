/*
 * A RecyclerView that pages through a list fetched with ControlApi from a ListConfig, and that
 * acts as its own response callback. loadData stores the config, adapter and layout manager, then
 * either requests page 1 or shows the data already in the adapter. Reaching the bottom while
 * scrolling calls loadMore, which advances PAGE and requests again. Each response goes through
 * handleResult, which replaces or appends adapter rows, or switches to an EmptyStateAdapter when
 * page 1 is empty or fails. isCanLoad is false while a request is pending and blocks scroll
 * paging, loadMore and the pull wrapper. Nothing is requested until loadData has run.
 */
package com.welnetra.common.widget.universallist.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ValueCallback;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.net.NetResultType;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.RequestListeners.ResponseCallback;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.adapter.EmptyStateAdapter;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class UniversalRecycleView extends RecyclerView implements ResponseCallback {

    /**
     * When several data keys are configured, each row gets this key holding the data key it came
     * from, so adapters can tell row kinds apart.
     */
    public static final String TAG_TYPE = "TAG_TYPE";
    private Context context;
    private ListConfig requestParam;
    private FootView footView;

    private EmptyStateAdapter emptyAdapter;
    /**
     * Becomes non-null once the empty state has been shown, and is never reset. After that,
     * loadData no longer applies the data layout manager straight away.
     */
    private LinearLayoutManager emptManager;
    private int page;
    /**
     * 1-based request page. loadRefresh resets it to 1, loadMore increments it, and a failed later
     * page decrements it again.
     */
    private int PAGE = 1;
    private RecyclerView.LayoutManager layoutManager;
    private ValueCallback<Integer> valueCallBack;
    private RecyclerAdapter<Map<String, Object>> adapter;
    /**
     * Footer state. STATE_LOADDING and STATE_NOMORE both stop scroll paging. A page-1 success
     * resets it to STATE_NONE.
     */
    private FootView.ScrollStatus scrollStatus = FootView.ScrollStatus.STATE_NONE;
    /**
     * When true, the caller's callbacks come before this view in the array passed to ControlApi.
     * When false, this view comes first.
     */
    private boolean mIsFirstDeal = true;
    /**
     * When false and custom callbacks exist, this view is left out of the callback array, so
     * responses are not applied to the list. With no custom callbacks, this view is always passed.
     */
    private boolean isAutoDeal = true;
    /**
     * When true, successful responses still switch adapters and footer states but leave the rows
     * to the caller.
     */
    private boolean isCustomData = false;
    private boolean isShowErrorPage = true;
    private boolean isDelScroll=true;
    /**
     * False from getData until onDateReturn.
     */
    boolean isCanLoad=true;

    public UniversalRecycleView(Context context) {
        super(context);
        init(context);
    }


    public UniversalRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UniversalRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void isAutoDeal(boolean isAutoDeal) {
        this.isAutoDeal = isAutoDeal;
    }

    public void setISFirstDeal(boolean isFirstDeal){
        mIsFirstDeal = isFirstDeal;
    }

    public void isCustomData(boolean isCustomData) {
        this.isCustomData = isCustomData;
    }

    public void setIsShowErrorPage(boolean isShow) {
        this.isShowErrorPage = isShow;
    }

    public boolean getCanLoad(){return isCanLoad;}

    public void setDelScroll(boolean delScroll) {
        isDelScroll = delScroll;
    }

    private void init(Context context) {
        this.context = context;
        footView = new FootView(context);
        emptyAdapter = new EmptyStateAdapter(context);

        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Turning this off disables automatic paging while leaving onScrolled forwarding
                // in place.
                if(isDelScroll) {
                    UniversalRecycleView.this.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                UniversalRecycleView.this.onScrolled(recyclerView, dx, dy);
            }


        });

    }

    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

    }

    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // adapter and requestParam are set together in loadData, so a non-null adapter means
        // requestParam is present.
        if (adapter == null || adapter.getItemCount() == 0 || !requestParam.isLoadMoreEnabled()) {
            return;
        }

        if (scrollStatus == FootView.ScrollStatus.STATE_LOADDING || scrollStatus == FootView.ScrollStatus.STATE_NOMORE||!isCanLoad) {
            return;
        }

        // canScrollVertically(1) is false when the list cannot move further down, meaning the end
        // is visible.
        boolean isBottom = !recyclerView.canScrollVertically(1);
        // Skipping SETTLING means a fling does not trigger a load until it goes idle. A drag or
        // idle state at the bottom does.
        if (isCanLoad&&isBottom && scrollStatus == FootView.ScrollStatus.STATE_NONE&&newState!=RecyclerView.SCROLL_STATE_SETTLING) {
            scrollStatus = FootView.ScrollStatus.STATE_LOADDING;
            footView.setState(scrollStatus);
            loadMore();
        }
    }

    public void setPullToRefreshCompleteListener(ValueCallback<Integer> valueCallBack) {
        this.valueCallBack = valueCallBack;
    }

    public void addItemDecoration(GridSpacingItemDecoration decoration) {
        super.addItemDecoration(decoration);

    }

    public void changeData(ListConfig request) {
        changeData(request, true);
    }

    /**
     * 改变数据列表
     */
    public void changeData(ListConfig requestParam, boolean autoRefresh) {
        // Reuses the stored adapter and layout manager. Before any loadData the adapter is null
        // and the check below throws.
        loadData(requestParam, adapter, layoutManager, autoRefresh);
    }

    public void loadData(ListConfig requestParam, RecyclerAdapter adapter, RecyclerView.LayoutManager layoutManager) {
        loadData(requestParam, adapter, layoutManager, true);
    }

    public void loadData(ListConfig requestParam, RecyclerAdapter<Map<String, Object>> adapter) {
        loadData(requestParam, adapter, true);
    }

    public void loadData(ListConfig requestParam, final RecyclerAdapter<Map<String, Object>> adapter, boolean autoRefresh) {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        loadData(requestParam, adapter, mLayoutManager, autoRefresh);
    }

    /**
     * 重置请求列表参数
     */
    public void loadData(ListConfig requestParam, final RecyclerAdapter<Map<String, Object>> adapter, RecyclerView.LayoutManager layoutManager, boolean autoRefresh) {
        // A null requestParam throws from the isInvalid call itself, before the explicit check
        // runs.
        if (requestParam.isInvalid() || adapter == null)
            throw new NullPointerException("requestParam or adapter can not be null.");
        this.requestParam = requestParam;
        this.adapter = adapter;
        this.layoutManager = layoutManager;
        // When the empty view's manager exists, the data layout manager is applied only when data
        // is actually shown.
        if (emptManager == null)
            setLayoutManager(layoutManager);
        adapter.setFootView(footView);
        adapter.setLoadMoreEnabled(requestParam.isLoadMoreEnabled());

        // Without autoRefresh, page 1 shows the adapter's existing rows, or the empty state if
        // there are none and an empty type is set. At a later page nothing changes.
        if (autoRefresh) loadRefresh();
        else {
            if (PAGE == 1) {
                if (adapter.getData().size() <= 0 && requestParam.getEmptyType() != null) {
                    setEmptyAdapter(requestParam.getEmptyType());
                    return;
                }
                scrollStatus = FootView.ScrollStatus.STATE_NONE;
                setLayoutManager(layoutManager);
                setAdapter(adapter);

            }
        }
    }

    /**
     * 按当前页码重新请求数据
     */
    public void reloadPage() {
        // Repeats the request for the current PAGE unchanged.
        getData(true);
    }

    /**
     * 刷新数据
     */
    public void loadRefresh() {
        PAGE = 1;
        getData(true);
    }

    /**
     * 读取更多
     */
    public void loadMore() {
        // Prevents advancing the page while a request is pending. For example, while page 2 is in
        // flight a second call does nothing.
        if(isCanLoad) {
            PAGE++;
            getData(true);
        }
    }

    private void getData(boolean checkNet) {
        if (requestParam == null)
            return;
        isCanLoad=false;
        Map<String, Object> paramMap = requestParam.getParamMap();
        // 如果使用分页key
        if (!TextUtils.isEmpty(requestParam.getPageKey())) {
            // The page travels as a string under the configured page key. Without a key the
            // request carries no page.
            paramMap.put(requestParam.getPageKey(), String.valueOf(PAGE));
        }
        // The log prefers the page number stored by the last success.
        Logger.error("请求页码="+(TextUtils.isEmpty(requestParam.getPageNum()) ? String.valueOf(PAGE) : requestParam.getPageNum()));
        if (requestParam.getCallbacks() != null && requestParam.getCallbacks().length > 0) {
            // The array has one slot more than the custom callbacks. With two custom callbacks it
            // becomes [c0, c1, this] when first-deal is set and [this, c0, c1] otherwise. If
            // isAutoDeal is false, this view's slot stays null.
            ResponseCallback[] result = new ResponseCallback[requestParam.getCallbacks().length + 1];
            if (mIsFirstDeal) {//优先处理
                System.arraycopy(requestParam.getCallbacks(), 0, result, 0, requestParam.getCallbacks().length);
                if (isAutoDeal)
                    result[requestParam.getCallbacks().length] = this;
            } else {
                if (isAutoDeal)
                    result[0] = this;//优先处理
                System.arraycopy(requestParam.getCallbacks(), 0, result, 1, requestParam.getCallbacks().length);//自定义
            }
            ControlApi.getInstance().getWithCache(requestParam.getHost(), requestParam.getPath(), paramMap, requestParam.getCacheKeys(), requestParam.isCacheEnabled(),
                    checkNet || requestParam.isForceNet(), false, result);
        } else {
            ControlApi.getInstance().getWithCache(requestParam.getHost(), requestParam.getPath(), paramMap, requestParam.getCacheKeys(), requestParam.isCacheEnabled(),
                    checkNet || requestParam.isForceNet(), false, this);
        }
    }


    @Override
    public void onDateReturn(ApiResponse response) {
        // Re-enabled before dispatch, so failures and empty results still unblock later pulls and
        // scrolls.
        isCanLoad=true;
        ControlApi.getInstance().dispatchResult(response, resultCode -> handleResult(response, resultCode));
        // Only page-1 responses notify the pull wrapper to close its header.
        if (PAGE == 1 && valueCallBack != null) {
            valueCallBack.onReceiveValue(0);
        }
        if (footView != null) {
            // Shows whatever footer state handleResult settled on.
            footView.setState(scrollStatus);
        }
    }

    private void handleResult(ApiResponse response, ResultCode resultCode) {
        switch (resultCode) {
            case SUCCESS:
                onSuccess(response);
                break;
            case FAIL:
                if (PAGE == 1) {
                    // A page-1 failure with a working connection and no rows shows the configured
                    // empty type and stops paging. The same failure with rows shows
                    // LIST_DATA_FAIL, and a failed connection shows NO_NETWORK.
                    if (response.getNetResultType() == NetResultType.NET_CONNECT_SUCCESS) {
                        List<Map<String, Object>> list = getMap(response);
                        if (list.size() == 0) {
                            setEmptyAdapter(requestParam.getEmptyType());
                            scrollStatus = FootView.ScrollStatus.STATE_NOMORE;
                        } else {
                            setEmptyAdapter(EmptyLayout.EmptyType.LIST_DATA_FAIL);
                        }
                    } else {
                        setEmptyAdapter(EmptyLayout.EmptyType.NO_NETWORK);
                    }

                } else {
                    // A failed later page resets the footer so scrolling can retry. A reply with
                    // no rows marks the end instead.
                    scrollStatus = FootView.ScrollStatus.STATE_NONE;
                    if (response.getNetResultType() == NetResultType.NET_CONNECT_SUCCESS) {
                        List<Map<String, Object>> list = getMap(response);
                        if (list.size() == 0) {
                            scrollStatus = FootView.ScrollStatus.STATE_NOMORE;
                        }
                    }
                    ToastUtils.showError(resultCode.getMessage());
                }
                // Undoes loadMore's increment so the next attempt asks for the same page. For
                // example, if page 3 fails PAGE returns to 2, and the next loadMore requests 3
                // again.
                if (PAGE > 1)
                    PAGE--;
                break;
            case FAIL_HAS_CACHE:
                // Shows the error, then applies the cached response as if it had succeeded.
                ToastUtils.showError(resultCode.getMessage());
                onSuccess(response);
                break;
        }
    }

    /**
     * 请求成功
     */
    private void onSuccess(ApiResponse response) {
        // Records the page that succeeded, which getData's log reads back.
        requestParam.setPageNum(String.valueOf(PAGE));
        List<Map<String, Object>> list = getMap(response);
        if (PAGE == 1) {
            // An empty first page with no empty type set falls through and shows the data adapter
            // with no rows.
            if (list.size() <= 0 && requestParam.getEmptyType() != null) {
                setEmptyAdapter(requestParam.getEmptyType());
                return;
            }
            scrollStatus = FootView.ScrollStatus.STATE_NONE;
            // Re-applying the manager and adapter switches back from the empty view if it was
            // shown earlier.
            setLayoutManager(layoutManager);
            setAdapter(adapter);
            if (!isCustomData) {
                adapter.setData(list);
            }

        } else {
            // An empty later page marks the end, and the footer then blocks further loads.
            scrollStatus = (list.size() == 0 ? FootView.ScrollStatus.STATE_NOMORE : FootView.ScrollStatus.STATE_NONE);
            if (!isCustomData) {
                adapter.addData(list);
            }
        }
    }

    public ListConfig getParams() {
        return requestParam;
    }

    /**
     * 从response中获取列表数据
     */
    public List<Map<String, Object>> getMap(ApiResponse response) {

        // Rows are merged in data-key order. For each key, the top-level list under that key is
        // used. If that list is empty, the list under the same key inside a top-level object is
        // used. For example, keys a and b give a's rows followed by b's, each tagged with its key.
        // A single key adds no tag.
        List<Map<String, Object>> mDataList = new ArrayList<>();
        // 返回的Key
        for (CharSequence keys : requestParam.getDataKeys()) {

            ArrayList<Map<String, Object>> list = MapUtils.getList(response.getResultMap(), keys.toString());

            if (list.size() > 0) {
                // 模拟返回：[{  "view_type":"1",...
                if (requestParam.getDataKeys().length > 1) {
                    for (Map<String, Object> mapTemp : list) {
                        mapTemp.put(TAG_TYPE, keys);
                    }
                }
                mDataList.addAll(list);
            } else {
                // 模拟返回：{ "view_type": [
                // { "height": 160, "view_type": 0 }, { "height": 160, "view_type": 0}],
                Map<String, Object> map = MapUtils.getMap(response.getResultMap(), keys.toString());
                if (map.size() > 0) {
                    ArrayList<Map<String, Object>> mapList = MapUtils.getList(map, keys.toString());
                    if (mapList.size() > 0) {
                        if (requestParam.getDataKeys().length > 1) {
                            for (Map<String, Object> mapTemp : mapList) {
                                mapTemp.put(TAG_TYPE, keys);
                            }
                        }
                        mDataList.addAll(mapList);
                    }
                }
            }
        }
        return mDataList;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        // Returns the request page PAGE, not the page field written by setPage.
        return PAGE;
    }

    public void setAdapter() {
        // Re-shows the stored data adapter with a fresh footer state, for example after the empty
        // state.
        scrollStatus = FootView.ScrollStatus.STATE_NONE;
        setLayoutManager(layoutManager);
        setAdapter(adapter);
    }

    public void setEmptyAdapter(EmptyLayout.EmptyType type) {
        emptyAdapter.setLoadMoreEnabled(false);
        Map<String, Object> map = new Hashtable<>();
        // A null type falls back to NO_LIST_DATA. The adapter reads the type from its single row
        // under "Type".
        map.put("Type", type == null ? EmptyLayout.EmptyType.NO_LIST_DATA : type);
        List<Map<String, Object>> emptyList = new ArrayList<>();
        // With error pages turned off, the empty adapter gets no rows and the list appears blank.
        if (isShowErrorPage)
            emptyList.add(map);
        emptyAdapter.setData(emptyList);
        // Creating this manager also changes how later loadData calls apply layout managers.
        emptManager = new LinearLayoutManager(context);
        emptManager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(emptManager);
        setAdapter(emptyAdapter);
        // Empties the data adapter so old rows do not reappear when it is shown again.
        adapter.clearData();
    }
}

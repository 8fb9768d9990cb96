/*
 * Shows a shop's goods as two linked lists: categories, and one flat goods list built from all
 * categories. initData reads shopId and goodId from arguments, initWidget wires both
 * RecyclerViews, and loadGoosList fetches categories, flattens their goods, records in titlePois
 * the flat row where each category starts, and decides the open state passed to the adapter.
 * Clicking a category scrolls the goods list, scrolling the goods list highlights the category,
 * and isClickCategory keeps a click's own scroll from overriding the highlight. CreateOrderEvent
 * updates a good's count while the fragment is registered on EventBus.
 */
package com.obnobex.restaurant.andr.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.TimeUtils;
import com.eowise.recyclerview.stickyheaders.OnHeaderClickListener;
import com.handmark.pulltorefresh.library.divider.ItemDecorations;
import com.evrinex.base.BaseFragment;
import com.evrinex.base.util.BaseExtensionKt;
import com.evrinex.plugin.request.rx.BaseSubscriber;
import com.obnobex.restaurant.andr.R;
import com.obnobex.restaurant.andr.adapter.store.PersonAdapter;
import com.obnobex.restaurant.andr.adapter.store.RecycleGoodsCategoryListAdapter;
import com.obnobex.restaurant.andr.bean.CategoryListBean;
import com.obnobex.restaurant.andr.bean.StoreDetailBean;
import com.obnobex.restaurant.andr.event.CreateOrderEvent;
import com.obnobex.restaurant.andr.param.ReqParamsGetGoodByShopId;
import com.obnobex.restaurant.andr.request.GoodsInfoInterface;
import com.obnobex.restaurant.andr.utils.ExtensionKt;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoodsFragment extends BaseFragment implements OnHeaderClickListener {
    private RecyclerView mGoodsCateGoryList;//商品类型列表
    private RecyclerView recyclerView;//商品列表
    private RecycleGoodsCategoryListAdapter mGoodsCategoryListAdapter;
    private List<CategoryListBean> goodsCategoryEntities = new ArrayList<>();
    private List<CategoryListBean.GoodsListBean> goodsItemEntities = new ArrayList<>();
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Flat row index where each category's goods begin, one entry per category in the same order
     * as goodsCategoryEntities, and never decreasing.
     */
    private List<Integer> titlePois = new ArrayList<>();
    private int lastTitlePoi;
    /**
     * Stays 0 when arguments lack it; loadGoosList sends it unless it is -1.
     */
    private int goodId = 0;
    private int shopId;
    private TextView tv_data_empty;
    private LinearLayout ll_data_layout;

    /**
     * Set by a category click and cleared by the next onScrolled, so the scroll the click causes
     * does not re-pick the highlighted category.
     */
    private boolean isClickCategory = false;
    private PersonAdapter personAdapter;

    /**
     * Set on the first non-empty response and never reset; onComplete reads it.
     */
    private boolean isHasData = false;

    @Override
    public void initData() {
        super.initData();

        Bundle bundle = getArguments();
        if (bundle != null) {
            shopId = bundle.getInt("shopId", 0);
            goodId = bundle.getInt("goodId", 0);
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mGoodsCateGoryList = rootView.findViewById(R.id.goods_category_list);
        recyclerView = rootView.findViewById(R.id.goods_recycleView);
        tv_data_empty = rootView.findViewById(R.id.tv_data_empty);
        ll_data_layout = rootView.findViewById(R.id.ll_data_layout);

        mGoodsCategoryListAdapter = new RecycleGoodsCategoryListAdapter(goodsCategoryEntities, getActivity());
        mGoodsCateGoryList.setLayoutManager(new LinearLayoutManager(cxt));
        mGoodsCateGoryList.setAdapter(mGoodsCategoryListAdapter);

        mGoodsCategoryListAdapter.setOnItemClickListener(new RecycleGoodsCategoryListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Visible row count minus two; with rows 10 to 18 on screen this gives 7.
                int count = mLinearLayoutManager.findLastVisibleItemPosition() - mLinearLayoutManager.findFirstVisibleItemPosition() - 1;

                int pos;//返回应该跳到content列表对应item的下标位置
                if (position == 0) {//点击第一个类型
                    pos = 0;
                } else {//最后点击的页面不够一屏幕
                    // A category with fewer goods than count is scrolled to its first row
                    // directly. Otherwise the target is count rows past the start: start 20, count
                    // 7 gives 27, because scrollToPosition only brings the row into view and a
                    // downward scroll leaves it at the bottom edge, aiming the category's first
                    // row near the top.
                    if (count > goodsCategoryEntities.get(position).getGoods().size()) {
                        pos = titlePois.get(position);
                    } else {
                        pos = count + titlePois.get(position);
                    }
                }

                recyclerView.scrollToPosition(pos);
                isClickCategory = true;
                mGoodsCategoryListAdapter.setCheckPosition(position);
            }
        });


        // Assigned after the click listener above is set; that listener reads it only when a click
        // happens, by which point this has run.
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.addItemDecoration(ItemDecorations.vertical(cxt)
                .type(0, R.drawable.recycler_item_divider)
                .create());

        //列表数据加载
        personAdapter = new PersonAdapter(getActivity(), goodsItemEntities);
        personAdapter.setmActivity(getActivity());
        recyclerView.setAdapter(personAdapter);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // titlePois never decreases, so the last category whose start is at or above the
                // first visible row wins: with [0, 5, 12] and first row 7, categories 0 and 1
                // match and 1 stays checked.
                for (int i = 0; i < titlePois.size(); i++) {
                    if (!isClickCategory && mLinearLayoutManager.findFirstVisibleItemPosition() >= titlePois.get(i)) {
                        mGoodsCategoryListAdapter.setCheckPosition(i);
                    }
                }
                isClickCategory = false;
            }
        });


    }

    /**
     * Needs initWidget to have run, since it fills the adapters and views made there;
     * storeDetailBean only supplies the open state and hours.
     */
    public void loadGoosList(final StoreDetailBean storeDetailBean) {
        ReqParamsGetGoodByShopId params = new ReqParamsGetGoodByShopId();
        params.setId(shopId);
        if(goodId != -1){
            params.setGood_id(goodId);
        }

        GoodsInfoInterface.INSTANCE.getGoodByShopId(cxt, params, new BaseSubscriber<List<CategoryListBean>>(cxt, true) {
            @Override
            protected void _onNext(List<CategoryListBean> datas) {
                if (datas != null && datas.size() > 0) {
                    isHasData = true;
                    tv_data_empty.setVisibility(View.GONE);
                    ll_data_layout.setVisibility(View.VISIBLE);
                    // 数据加入分类数据集合
                    goodsCategoryEntities.clear();
                    goodsItemEntities.clear();
                    titlePois.clear();

                    goodsCategoryEntities.addAll(datas);
                    // count is the running flat row. Each good's id is overwritten with its
                    // 1-based flat position: categories of 2 and 3 goods give titlePois [0, 2] and
                    // ids 1 to 5.
                    int count = 0;
                    for (CategoryListBean goodsCategory : goodsCategoryEntities) {
                        goodsItemEntities.addAll(goodsCategory.getGoods());
                        boolean isFirst = true;
                        for (CategoryListBean.GoodsListBean goods : goodsCategory.getGoods()) {
                            if (isFirst) {//每个title下的第一个条目下标
                                titlePois.add(count);
                                isFirst = false;
                            }
                            count++;
                            goods.setId(count);
                        }
                        // A category without goods points at the next row, so titlePois keeps
                        // one entry per category.
                        if (isFirst) {
                            titlePois.add(count);
                        }
                    }
                    personAdapter.setDataList(goodsItemEntities);

                    // is_open of 1 is passed on as it is. Otherwise inside the opening hours
                    // (isWithinHours) sets 0, outside sets 1.
                    if (storeDetailBean.is_open() == 1) {
                        personAdapter.setIsOpen(storeDetailBean.is_open());
                    } else {
                        // The current time as "HH:mm" is checked against the store's start and end
                        // times.
                        String nowTime = TimeUtils.date2String(TimeUtils.getNowDate(), ExtensionKt.getDateFormat("HH:mm"));
                        if (ExtensionKt.isWithinHours(nowTime, storeDetailBean.getStart_time(), storeDetailBean.getEnd_time())) {
                            personAdapter.setIsOpen(0);
                        } else {
                            personAdapter.setIsOpen(1);
                        }
                    }

                    mGoodsCategoryListAdapter.notifyDataSetChanged();
                    personAdapter.notifyDataSetChanged();
                } else {
                    // A null or empty response shows the empty view; earlier data in the lists is
                    // left as it was.
                    BaseExtensionKt.showToast(cxt, cxt.getString(R.string.list_data_empty));
                    tv_data_empty.setVisibility(View.VISIBLE);
                    ll_data_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Shows the empty view when no non-empty response has arrived during this
                // fragment's life, since isHasData never goes back to false.
                if(!isHasData){
                    BaseExtensionKt.showToast(cxt, cxt.getString(R.string.list_data_empty));
                    tv_data_empty.setVisibility(View.VISIBLE);
                    ll_data_layout.setVisibility(View.GONE);
                }
            }

            @Override
            protected void _onError(String errCode, String errMsg) {
                super._onError(errCode, errMsg);
                BaseExtensionKt.showToast(cxt, errMsg);
            }
        });
    }

    @Override
    public void onHeaderClick(View headerView, long headerId) {
        TextView tvGoodsItemTitle = headerView.findViewById(R.id.tvGoodsItemTitle);
        Toast.makeText(getActivity(), "Click on " + tvGoodsItemTitle.getText(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public int initRootViewResource() {
        return R.layout.fragment_goods;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CreateOrderEvent createOrderEvent) {

        if (createOrderEvent != null) {
            // Passes the good id and count change to the adapter, then redraws the whole goods
            // list.
            personAdapter.changeDataList(createOrderEvent.getGood_id(), createOrderEvent.getChangeCount());
            personAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate to onDestroy, so events arrive even while the fragment's view
        // does not exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

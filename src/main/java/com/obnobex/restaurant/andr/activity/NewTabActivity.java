/*
 * Shows one store: a collapsing header with its name, logo, score, sales and distance, a two-tab
 * pager with a goods fragment and a store fragment, and a cart bar at the bottom. initData reads
 * the shop and goods ids from the intent, and setViewPager, run from initWidget, puts them in the
 * fragments' arguments, so initData has to run before initWidget. loadData posts the store detail
 * request; its answer fills the header, may rename the second tab and is handed to both fragments.
 * Cart updates arrive as EventBus events that toggle the cart bar and keep the selected goods,
 * which the checkout button, or a successful login started from it, sends to CreateOrderActivity.
 * setAnim flies a view toward the cart on a temporary overlay laid over the window.
 */
package com.obnobex.restaurant.andr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.jointem.baidu_lbs.util.BdDistance;
import com.evrinex.base.BaseActivity;
import com.evrinex.base.util.BaseExtensionKt;
import com.evrinex.plugin.request.rx.BaseSubscriber;
import com.obnobex.restaurant.andr.R;
import com.obnobex.restaurant.andr.RestaurantApplication;
import com.obnobex.restaurant.andr.adapter.store.TabFragmentAdapter;
import com.obnobex.restaurant.andr.bean.CategoryListBean;
import com.obnobex.restaurant.andr.bean.StoreDetailBean;
import com.obnobex.restaurant.andr.event.CreateOrderEvent;
import com.obnobex.restaurant.andr.event.EventConstant;
import com.obnobex.restaurant.andr.event.MessageEvent;
import com.obnobex.restaurant.andr.fragment.GoodsFragment;
import com.obnobex.restaurant.andr.fragment.StoreFragment;
import com.obnobex.restaurant.andr.param.ReqParamsGetStoreDetail;
import com.obnobex.restaurant.andr.request.GoodsInfoInterface;
import com.obnobex.restaurant.andr.utils.AnimationUtil;
import com.obnobex.restaurant.andr.utils.ComConstants;
import com.obnobex.restaurant.andr.utils.ExtensionKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewTabActivity extends BaseActivity {
    private TabLayout slidingTabLayout;
    private ViewPager viewPager;
    /**
     * Handed to the adapter in setViewPager; position 0 is the goods tab and position 1 the store
     * tab.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Replaced in loadStoreDetail, followed by notifyDataSetChanged on the adapter built from
     * these lists, to rename the second tab.
     */
    private List<String> mTitles = new ArrayList<>();
    private GoodsFragment goodsFragment;
    private StoreFragment storeFragment;
    private ImageView img_back;
    private TabFragmentAdapter adapter;

    /**
     * 0 when the intent has no "shopId" extra; sent as the id of the store detail request and
     * passed to both fragments.
     */
    private int shopId;
    /**
     * Null until the store detail answer arrives; checkout and the login result read its distance,
     * and the store tab refills from it.
     */
    public StoreDetailBean mStoreDetailBean;
    private TextView tv_store_name,tv_store_star,tv_store_sales_volume,tv_store_distance;
    private ImageView imvShopImg;


    //购物车
    private RelativeLayout shopCartMain;
    private LinearLayout ll_shop_cart_root_view;
    private TextView shopCartNum;
    private ImageView image;
    private TextView goTOCheckOut;
    private LinearLayout ll_total_fee;
    private TextView totalPrice;
    private TextView noShop;

    /**
     * Set only when both the store coordinates and the user's located city exist; otherwise the
     * header shows the unknown text.
     */
    private double distance = 0.0;
    /**
     * 0 when the intent has no "goodId" extra; passed on to both fragments in their arguments.
     */
    private int goodId = 0;

    /**
     * Replaced by the goods of each MessageEvent that carries a non-empty list, and cast to
     * ArrayList when put in an intent, so the list the event supplies must be an ArrayList of
     * Parcelable items.
     */
    private List<CategoryListBean.GoodsListBean> selectedGoods = new ArrayList<>();


    /**
     * Null until the store detail answer arrives; sent to CreateOrderActivity with the order.
     */
    private String shopName;


    @Override
    public void setRootView() {
        // The layout must contain every id looked up in initWidget, or findViewById returns null
        // and the later calls fail.
        setContentView(R.layout.activity_new_tab);
    }

    @Override
    public void initData() {
        super.initData();

        Intent intent = getIntent();
        // Both ids fall back to 0 when the launching intent lacks them.
        shopId = intent.getIntExtra("shopId", 0);
        goodId = intent.getIntExtra("goodId", 0);
    }

    @Override
    public void initWidget() {
        //设置折叠效果
        setCollapsing();

        // The tab layout and pager are bound before setViewPager, which links them.
        slidingTabLayout=findViewById(R.id.tab_layout);
        viewPager=findViewById(R.id.vp);

        ll_shop_cart_root_view = findViewById(R.id.ll_shop_cart_root_view);

        //闪烁的购物车
        shopCartMain = findViewById(R.id.rlshopcart_cart_main);
        // This id comes from the base library's R class, not from the app's.
        image = findViewById(com.evrinex.base.R.id.image);
        shopCartNum = findViewById(R.id.rlshopcart_cart_number);
        goTOCheckOut = findViewById(R.id.goTOChectOut);
        ll_total_fee = findViewById(R.id.ll_total_fee);
        totalPrice = findViewById(R.id.total_price);
        noShop = findViewById(R.id.no_shop);

        tv_store_name = findViewById(R.id.tv_store_name);
        img_back = findViewById(R.id.img_back);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imvShopImg = findViewById(R.id.imvShopImg);
        tv_store_star = findViewById(R.id.tv_store_star);
        tv_store_sales_volume = findViewById(R.id.tv_store_sales_volume);
        tv_store_distance = findViewById(R.id.tv_store_distance);

        goTOCheckOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getUserInfo falls back to the database when nothing is cached, so a login saved
                // earlier still counts here.
                if (RestaurantApplication.getUserInfo() != null) {
                    Intent  intent = new Intent(context, CreateOrderActivity.class);
                    // The same list object is sent; the cast needs it to be an ArrayList at
                    // runtime.
                    intent.putParcelableArrayListExtra("beanList", (ArrayList<? extends Parcelable>) selectedGoods);
                    intent.putExtra("shopId", shopId);
                    intent.putExtra("shopName", shopName);
                    intent.putExtra("distance",mStoreDetailBean.getDistance());
                    startActivity(intent);
                } else {
                    //跳转到登录界面
                    activity.startActivityForResult(new Intent(context, LoginActivity.class), ComConstants.REQUEST_CODE_LOGIN);
                    // The login screen is started for a result; onActivityResult continues to
                    // order creation when it returns RESULT_OK.
                    BaseExtensionKt.showToast(NewTabActivity.this, getString(R.string.prompt_login));
                }
            }
        });

        // Needs shopId and goodId from initData, because setViewPager copies them into the
        // fragments' arguments.
        setViewPager();

    }

    private void setViewPager() {
        goodsFragment = new GoodsFragment();
        storeFragment = new StoreFragment();
        // One Bundle is shared by both fragments, so they receive the same shopId and goodId.
        Bundle bundle = new Bundle();
        bundle.putInt("shopId", shopId);
        bundle.putInt("goodId",goodId);
        goodsFragment.setArguments(bundle);
        storeFragment.setArguments(bundle);

        // The order fixes the positions: 0 is goods and 1 is store, matching the titles below and
        // the switch in onPageSelected.
        mFragments.add(goodsFragment);
        mFragments.add(storeFragment);

        mTitles.add(getString(R.string.store_tab_1));
        mTitles.add(getString(R.string.store_tab_2));


        adapter = new TabFragmentAdapter(getSupportFragmentManager(), mFragments, mTitles);
        viewPager.setAdapter(adapter);
        // The tabs take their titles from the adapter, which is why changing mTitles and notifying
        // the adapter renames them.
        slidingTabLayout.setupWithViewPager(viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position){
                    case 0:
                        // Slides the cart bar back in on the goods tab. The distance is the cart
                        // button's measured height plus 3dp; for example, a 150px height on a
                        // screen where 3dp is 9px gives 159px.
                        ll_shop_cart_root_view.startAnimation(AnimationUtil.createInAnimation(NewTabActivity.this,shopCartMain.getMeasuredHeight()+ConvertUtils.dp2px(3)));
                        break;
                    case 1:
                        // Slides the cart bar out of view on the store tab, using the same
                        // distance as the slide-in so the two moves match.
                        ll_shop_cart_root_view.startAnimation(AnimationUtil.createOutAnimation(NewTabActivity.this,shopCartMain.getMeasuredHeight()+ConvertUtils.dp2px(3)));
                        // Null before the detail answer arrives; in that case the fragment is
                        // filled later, from loadStoreDetail.
                        if(mStoreDetailBean!=null){
                            storeFragment.fillData(mStoreDetailBean);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void loadData() {
        super.loadData();
        // sent once the pager is laid out and holds both fragments, which the answer fills
        viewPager.post(this::loadStoreDetail);
    }

    private void loadStoreDetail() {
        ReqParamsGetStoreDetail reqParamsGetStoreDetail = new ReqParamsGetStoreDetail();
        // Uses the shop id read from the intent, which is 0 when none was given.
        reqParamsGetStoreDetail.setId(shopId);
        GoodsInfoInterface.INSTANCE.storeDetail(this, reqParamsGetStoreDetail, new BaseSubscriber<StoreDetailBean>(context) {
            @Override
            protected void _onNext(StoreDetailBean storeDetailBean) {
                // Stored even when null, so a null answer also clears an earlier bean.
                mStoreDetailBean = storeDetailBean;
                // A null answer leaves the header, the tab titles and both fragments as they were.
                if (mStoreDetailBean!=null) {
                    tv_store_name.setText(mStoreDetailBean.getName());
                    shopName = mStoreDetailBean.getName();
                    ExtensionKt.loadImage(imvShopImg, mStoreDetailBean.getLogo(), R.mipmap.img_def_goods_detail);
                    tv_store_star.setText(String.valueOf(ExtensionKt.handleScore(mStoreDetailBean.getScore())));
                    // The sales count is put into a localized format string from resources.
                    tv_store_sales_volume.setText(String.format(context.getString(R.string.home_item_sales_volume), mStoreDetailBean.getSales_num()));

                        //处理距离
                        //先判断是否有地址信息
                        if (StringUtils.isTrimEmpty(mStoreDetailBean.getLongitude()) || StringUtils.isTrimEmpty(mStoreDetailBean.getLatitude())) {
                            // Blank coordinates are caught here, before parsing, so parseDouble
                            // never receives blank text.
                            tv_store_distance.setText(context.getString(R.string.unknown));
                        } else {
                            //用户是否开启定位
                            if (RestaurantApplication.locateCity != null) {
                                // Both points are passed longitude first, then latitude. The
                                // store's coordinates are strings and are parsed here, so
                                // non-numeric text would throw NumberFormatException.
                                distance = BdDistance.getInstance().getDistance(RestaurantApplication.locateCity.getLongitude(), RestaurantApplication.locateCity.getLatitude(), Double.parseDouble(mStoreDetailBean.getLongitude()), Double.parseDouble(mStoreDetailBean.getLatitude()));
                                // transUnit turns the raw distance into the text shown in the
                                // header.
                                tv_store_distance.setText(BdDistance.getInstance().transUnit(distance));
                            } else {
                                tv_store_distance.setText(context.getString(R.string.unknown));
                            }
                        }

                        // An is_open value of 1 always switches the second title to store_tab_3,
                        // whatever the current time.
                        if (mStoreDetailBean.is_open() == 1) {
                            //is_open为1时切换标签标题
                            mTitles.clear();
                            mTitles.add(getString(R.string.store_tab_1));
                            mTitles.add(getString(R.string.store_tab_3));
                            // Makes the tab layout, which watches this adapter, read the new
                            // titles.
                            adapter.notifyDataSetChanged();
                        } else {
                            //处理不在营业时间
                            String nowTime = TimeUtils.date2String(TimeUtils.getNowDate(),ExtensionKt.getDateFormat("HH:mm"));
                            // Otherwise the current time as "HH:mm" is compared with the store's
                            // hours; only outside them is the second title switched. Inside them
                            // it stays store_tab_2.
                            if (!ExtensionKt.isWithinHours(nowTime, mStoreDetailBean.getStart_time(), mStoreDetailBean.getEnd_time())) {
                                mTitles.clear();
                                mTitles.add(getString(R.string.store_tab_1));
                                mTitles.add(getString(R.string.store_tab_3));
                                adapter.notifyDataSetChanged();
                            }
                        }

                    // Both fragments get the bean after the header is filled; the store fragment
                    // is filled again whenever its tab is selected.
                    storeFragment.fillData(storeDetailBean);
                    goodsFragment.loadGoosList(storeDetailBean);
                }

            }

            @Override
            protected void _onError(String code, String message) {
                super._onError(code, message);
                // The base class handles the error first, then the server's message is shown as a
                // toast.
                BaseExtensionKt.showToast(context, message);
            }
        });
    }

    /**
     * 设置折叠效果,取消状态栏渐变色
     */
    private void setCollapsing() {
        // A transparent status bar scrim stops the collapsing header from tinting the status bar
        // as it collapses.
        CollapsingToolbarLayout clp = findViewById(R.id.collapsing);
        clp.setStatusBarScrimColor(getResources().getColor(R.color.transparent));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        //注册事件
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread, so the views can be changed here directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event != null) {
            // A count above 0 shows the count, the total and the checkout button with the filled
            // cart icon; 0 or less hides them and shows the empty-cart text and icon.
            if (event.getNum() > 0) {
                shopCartNum.setText(String.valueOf(event.getNum()));
                shopCartNum.setVisibility(View.VISIBLE);
                totalPrice.setVisibility(View.VISIBLE);
                noShop.setVisibility(View.GONE);
                ll_total_fee.setVisibility(View.VISIBLE);
                goTOCheckOut.setVisibility(View.VISIBLE);
                image.setBackground(ContextCompat.getDrawable(this, R.mipmap.icon_cart));
                shopCartMain.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_shop_cart_circle));
            } else {
                shopCartNum.setVisibility(View.GONE);
                totalPrice.setVisibility(View.GONE);
                noShop.setVisibility(View.VISIBLE);
                ll_total_fee.setVisibility(View.GONE);
                goTOCheckOut.setVisibility(View.GONE);
                image.setBackground(ContextCompat.getDrawable(this, R.mipmap.icon_cart_white));
                shopCartMain.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_shop_cart_null_circle));
            }
            // A null or empty goods list leaves selectedGoods unchanged.
            if (event.getGoods() != null && event.getGoods().size() > 0) {
                selectedGoods = event.getGoods();
            }
            // Locale.US keeps a dot as the decimal mark: a price of 12.5 becomes "12.50" before it
            // goes into the currency format.
            totalPrice.setText(String.format(getString(R.string.monetary_unit_dollar_format), String.format(Locale.US, "%.2f", event.getPrice())));
        }
    }

    /**
     * Same cart toggle as for MessageEvent; selectedGoods is left unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CreateOrderEvent event) {
        // The count and price are handled as in the MessageEvent handler above.
        if (event != null) {
            if (event.getNum() > 0) {
                shopCartNum.setText(String.valueOf(event.getNum()));
                shopCartNum.setVisibility(View.VISIBLE);
                totalPrice.setVisibility(View.VISIBLE);
                noShop.setVisibility(View.GONE);
                ll_total_fee.setVisibility(View.VISIBLE);
                goTOCheckOut.setVisibility(View.VISIBLE);
                image.setBackground(ContextCompat.getDrawable(this, R.mipmap.icon_cart));
                shopCartMain.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_shop_cart_circle));
            } else {
                shopCartNum.setVisibility(View.GONE);
                totalPrice.setVisibility(View.GONE);
                noShop.setVisibility(View.VISIBLE);
                ll_total_fee.setVisibility(View.GONE);
                goTOCheckOut.setVisibility(View.GONE);
                image.setBackground(ContextCompat.getDrawable(this, R.mipmap.icon_cart_white));
                shopCartMain.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_shop_cart_null_circle));
            }
            // The price is formatted with Locale.US and two decimals, as for MessageEvent.
            totalPrice.setText(String.format(getString(R.string.monetary_unit_dollar_format), String.format(Locale.US, "%.2f", event.getPrice())));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String eventType) {
        // The constant is compared first, so a null event string just does nothing.
        if(EventConstant.REFRESH_ORDER_LIST.equals(eventType)){
           finish();
        }
    }

    /**
     * Adds v to a new window-wide overlay at startLocation, a window position, and animates it
     * toward the cart. X moves at a steady speed to endX = 40 - startX, while Y speeds up toward
     * the cart's y, giving a curved path. For example, starting at (300, 800) with the cart number
     * at y 1700 gives endX -260 and endY 900, so the view lands 40px from the left edge.
     */
    public void setAnim(final View v, int[] startLocation) {
        ViewGroup anim_mask_layout = createAnimLayout();
        // v must have no parent yet, because addView throws IllegalStateException for a view that
        // already has one.
        anim_mask_layout.addView(v);//把动画小球添加到动画层
        View view = addViewToAnimLayout(anim_mask_layout, v, startLocation);

        int[] endLocation = new int[2];
        // Only the cart number's y is used; the target x is fixed at 40px from the left edge.
        shopCartNum.getLocationInWindow(endLocation);

        int endX = 0 - startLocation[0]+40;
        int endY = endLocation[1] - startLocation[1];

        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        // 匀速
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
        // 保持动画结束时的状态
        translateAnimationX.setFillAfter(true);
        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);
        translateAnimationY.setFillAfter(true);

        // 组合动画
        AnimationSet animationSet = new AnimationSet(false);
        // 重置动画效果
        animationSet.setFillAfter(false);
        animationSet.addAnimation(translateAnimationY);
        animationSet.addAnimation(translateAnimationX);
        // The set passes its 400ms duration to both children, so X and Y finish together.
        animationSet.setDuration(400);// 时间
        view.startAnimation(animationSet);

        // Set right after startAnimation, during the same main-thread pass and before the first
        // animated frame, so onAnimationStart is still called.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 开始时显示小球
                v.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 结束后隐藏小球
                v.setVisibility(View.GONE);
                // The layer is removed after this frame, so the layers do not pile up.
                anim_mask_layout.post(() -> ((ViewGroup) getWindow().getDecorView()).removeView(anim_mask_layout));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Makes a transparent full-window LinearLayout on top of the decor view for one animation.
     */
    private ViewGroup createAnimLayout() {
        // The overlay is added to the decor view and fills the whole window, so window coordinates
        // can serve directly as margins. setAnim removes it when the animation ends.
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();

        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setId(Integer.MAX_VALUE - 1);
        animLayout.setBackgroundResource(android.R.color.transparent);
        // Each call adds a new overlay; setAnim removes it once its animation ends.
        rootView.addView(animLayout);

        return animLayout;
    }

    /**
     * Only sets the margins from the given window position; setAnim has already added the view to
     * the layer, and the new layout params trigger a relayout.
     */
    private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x-0;
        lp.topMargin = y;
        view.setLayoutParams(lp);

        return view;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only when the login screen started from checkout returns RESULT_OK, and then goes
        // straight on to order creation.
        if (resultCode == Activity.RESULT_OK && requestCode == ComConstants.REQUEST_CODE_LOGIN) {
            // selectedGoods starts as an empty list, so this check passes even before any cart
            // event has arrived.
            if (selectedGoods != null) {
                //跳转到确认订单界面
                Intent intent = new Intent(context, CreateOrderActivity.class);
                intent.putParcelableArrayListExtra("beanList", (ArrayList<? extends Parcelable>) selectedGoods);
                intent.putExtra("shopId", shopId);
                intent.putExtra("shopName", shopName);
                intent.putExtra("distance", mStoreDetailBean.getDistance());
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handlers above so events stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}

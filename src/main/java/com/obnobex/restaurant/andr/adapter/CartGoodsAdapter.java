/*
 * Shows the goods already in an order cart as a list, each row with a count and plus/minus
 * buttons, and keeps a running unit count and price total in step with them. The constructor sums
 * price times count over all rows and posts the starting totals on the EventBus. Each plus or
 * minus click then adjusts the row's count, the totals and the matching entry of originalDataList,
 * redraws the list, posts a CreateOrderEvent carrying the change, and calls the optional change
 * listener. Plus clicks also ask the hosting activity to play a flying-item animation, so
 * setmActivity must be called first.
 */
package com.obnobex.restaurant.andr.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnobex.restaurant.andr.R;
import com.obnobex.restaurant.andr.activity.CreateOrderActivity;
import com.obnobex.restaurant.andr.bean.CartGoodsListBean;
import com.obnobex.restaurant.andr.bean.CategoryListBean;
import com.obnobex.restaurant.andr.event.CreateOrderEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CartGoodsAdapter extends RecyclerView.Adapter<CartGoodsAdapter.ViewHolder> {
    private List<CartGoodsListBean> dataList;
    /**
     * Read by index with the same position as dataList, so both lists must be in the same order
     * for selection counts to land on the right goods.
     */
    private List<CategoryListBean.GoodsListBean> originalDataList;
    private ImageView buyImg;
    private TextView shopCart;
    /**
     * Total units in the cart, the sum of every row's count.
     */
    private int buyNum;
    /**
     * Sum of price times count, plus both fees as they stand when the constructor runs.
     */
    private double totalPrice = 0.00;
    /**
     * Both fees are still zero when the constructor adds them in, because field initialisers run
     * before the constructor body.
     */
    private double tablewareFee = 0.00;
    private double deliveryFee = 0.00;
    private Activity mActivity;
    private Context mContext;
    private OnShopCartGoodsChangeListener mOnGoodsNunChangeListener = null;

    public CartGoodsAdapter(Context context, List<CartGoodsListBean> goodsPackageArr,List<CategoryListBean.GoodsListBean> originalDataList) {
        mContext = context;
        dataList = goodsPackageArr;
        this.originalDataList = originalDataList;
        // Runs after the fields are set, so the first CreateOrderEvent is posted as soon as the
        // adapter is built.
        initTotalPriceAndCount(dataList);
    }

    @Override
    public CartGoodsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_create_order_goods, parent, false);
        return new CartGoodsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CartGoodsAdapter.ViewHolder holder, final int position) {
        CartGoodsListBean goods = dataList.get(position);
        holder.tvGoodsName.setText(goods.getName());
        holder.tvGoodsPrice.setText(String.format(mContext.getString(R.string.monetary_unit_dollar_format), goods.getPrice()));
        holder.tvGoodsSelectNum.setText(String.valueOf(goods.getCount()));
        // Also rewrites the count text and disables minus when the count is 1 or less.
        isMoreOne(goods.getCount(), holder);
        holder.ivGoodsAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataList.get(position).setCount(dataList.get(position).getCount() + 1);
                // The price string is parsed on every click, so a non-numeric price throws
                // NumberFormatException here.
                totalPrice += Double.parseDouble(dataList.get(position).getPrice());
                buyNum++;
                // Copies the new count back so the goods list elsewhere shows the same selection.
                originalDataList.get(position).setSelectCount(dataList.get(position).getCount());
                isMoreOne(dataList.get(position).getCount(), holder);
                startAnim(holder.ivGoodsAdd);
                notifyDataSetChanged();
                // The last argument, 1, marks an increase; the minus handler sends -1. Example:
                // price "2.50" at count 1 becomes count 2, totalPrice grows by 2.5 and buyNum by
                // 1.
                EventBus.getDefault().post(new CreateOrderEvent(buyNum, totalPrice, dataList.get(position).getId(),1));
                if (mOnGoodsNunChangeListener!=null) {
                    mOnGoodsNunChangeListener.onNumChange();
                }
            }
        });

        holder.ivGoodsMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no floor check here; isMoreOne disables this button at count 1, which
                // keeps the count at 1 or more.
                dataList.get(position).setCount(dataList.get(position).getCount() - 1);
                totalPrice -= Double.parseDouble(dataList.get(position).getPrice());
                buyNum--;
                originalDataList.get(position).setSelectCount(dataList.get(position).getCount());
                isMoreOne(dataList.get(position).getCount(), holder);
                notifyDataSetChanged();
                EventBus.getDefault().post(new CreateOrderEvent(buyNum, totalPrice, dataList.get(position).getId(),-1));
                if (mOnGoodsNunChangeListener!=null) {
                    mOnGoodsNunChangeListener.onNumChange();
                }
            }
        });
    }

    public void setShopCart(TextView shopCart) {
        this.shopCart = shopCart;
    }

    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Reads the clicked view's window position and hands a new icon image with that start point to
     * the activity, which must be a CreateOrderActivity or the cast throws ClassCastException.
     */
    private void startAnim(View view) {
        buyImg = new ImageView(mActivity);
        buyImg.setBackgroundResource(R.mipmap.icon_goods_add_item);
        int[] parentLocation = new int[2];
        view.getLocationInWindow(parentLocation);
        int[] startLoc = new int[2];
        view.getLocationInWindow(startLoc);
        ((CreateOrderActivity) mActivity).setAnim(buyImg, startLoc);
    }

    /**
     * 判断果篮食材数量是否超过1
     */
    private boolean isMoreOne(int count, CartGoodsAdapter.ViewHolder holder) {
        // Minus is enabled only above 1, so a row cannot be reduced below one unit from here.
        // Example: count 1 disables it and returns false; count 3 enables it and returns true.
        holder.tvGoodsSelectNum.setText(String.valueOf(count));
        if (count <= 1) {
            holder.ivGoodsMinus.setEnabled(false);
            return false;
        } else {
            holder.ivGoodsMinus.setEnabled(true);
            return true;
        }
    }

    /**
     * 初始化商品总价
     */
    private void initTotalPriceAndCount(List<CartGoodsListBean> goodsList) {
        // Both totals are reset before summing, so a repeat call does not add onto old values.
        // Example: rows ("3.50", 2) and ("1.00", 1) give totalPrice 8.0 and buyNum 3.
        totalPrice = 0.00;
        buyNum = 0;
        for (CartGoodsListBean goods : goodsList) {
            totalPrice += Double.parseDouble(goods.getPrice()) * goods.getCount();
            buyNum += goods.getCount();
        }
        totalPrice += tablewareFee + deliveryFee;
        // Unlike the click events, this one carries no goods id and no change direction.
        EventBus.getDefault().post(new CreateOrderEvent(buyNum, totalPrice));
    }

    private double calculationSingleGoodsTotalPrice(int position) {
        // Out-of-range positions, including any position in an empty list, give 0 instead of
        // throwing.
        if (position < 0 || position >= dataList.size()) {
            return 0;
        }
        // Example: price "2.50" with count 3 gives 7.5.
        return Double.parseDouble(dataList.get(position).getPrice()) * dataList.get(position).getCount();
    }


    @Override
    public long getItemId(int position) {
        // The row object's hash code serves as its id.
        return dataList.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final TextView tvGoodsName;
        public final TextView tvGoodsPrice;
        public final TextView tvGoodsSelectNum;
        public final Button ivGoodsMinus;
        public final Button ivGoodsAdd;

        public ViewHolder(final View root) {
            super(root);
            tvGoodsName = root.findViewById(R.id.tvGoodsName);
            tvGoodsPrice = root.findViewById(R.id.tvGoodsPrice);
            tvGoodsSelectNum = root.findViewById(R.id.tvGoodsSelectNum);
            ivGoodsMinus = root.findViewById(R.id.ivGoodsMinus);
            ivGoodsAdd = root.findViewById(R.id.ivGoodsAdd);
            this.root = root;
        }
    }

    /**
     * Called after every plus or minus click, once the CreateOrderEvent has been posted.
     */
    public interface OnShopCartGoodsChangeListener {
        void onNumChange();
    }

    public void setOnShopCartGoodsChangeListener(OnShopCartGoodsChangeListener onShopCartGoodsMinusListener) {
        this.mOnGoodsNunChangeListener = onShopCartGoodsMinusListener;
    }
}

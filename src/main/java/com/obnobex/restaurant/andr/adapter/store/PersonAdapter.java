/*
 * Lists a store's goods with image, prices, rating and sales, and lets the user add or remove
 * units of each while the store is open. Each click changes the goods' selectCount in place, keeps
 * selectGoods as the goods whose count is above zero, updates the local unit count and price
 * total, and posts them with selectGoods in a MessageEvent. The optional cart badge TextView then
 * shows or hides the count. The minus button and count text appear with an animation when a goods
 * goes from 0 to 1 and leave with one when it returns to 0. Tapping a row opens the goods detail
 * screen; changeDataList and setTotalPrice let outside code push count and total changes back in.
 */
package com.obnobex.restaurant.andr.adapter.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.evrinex.base.util.BaseExtensionKt;
import com.obnobex.restaurant.andr.R;
import com.obnobex.restaurant.andr.activity.GoodsDetailActivity;
import com.obnobex.restaurant.andr.activity.NewTabActivity;
import com.obnobex.restaurant.andr.bean.CategoryListBean;
import com.obnobex.restaurant.andr.event.MessageEvent;
import com.obnobex.restaurant.andr.utils.ExtensionKt;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PersonAdapter extends RecyclerView.Adapter<PersonAdapter.ViewHolder> {
    private List<CategoryListBean.GoodsListBean> dataList;
    /**
     * Goods with at least one unit selected; each is added on its first unit and removed when its
     * count falls back to 0.
     */
    private List<CategoryListBean.GoodsListBean> selectGoods = new ArrayList<>();
    private ImageView buyImg;
    private TextView shopCart;
    /**
     * Units selected across all goods, changed only by the plus and minus handlers here.
     */
    private int buyNum;
    private double totalPrice;
    private Activity mActivity;
    private Context mContext;
    private int isOpen;//1为打烊

    public PersonAdapter(Context context, List<CategoryListBean.GoodsListBean> goodsPackageArr) {
        mContext = context;
        dataList = goodsPackageArr;
        // With stable ids on, each row's id comes from getItemId, which uses the goods object's
        // hash code.
        setHasStableIds(true);
    }
    /**
     * Adds selectCount as a change, not a new value, to every goods whose good_id matches, so a
     * negative value lowers the count; example: count 2 with selectCount -1 becomes 1. It neither
     * redraws the list nor touches buyNum, totalPrice or selectGoods.
     */
    public void changeDataList(int good_id,int selectCount){
        for (CategoryListBean.GoodsListBean goodsListBean:dataList) {
            if (goodsListBean.getGood_id()==good_id){
                goodsListBean.setSelectCount(goodsListBean.getSelectCount()+selectCount);
            }
        }
    }
    /**
     * Replaces the running total that later clicks add to or subtract from.
     */
    public void setTotalPrice(double d){
        totalPrice=d;
    }
    public void setShopCart(TextView shopCart) {
        this.shopCart = shopCart;
    }

    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public void setDataList(List<CategoryListBean.GoodsListBean> dataList) {
        // Only the list reference changes; buyNum, totalPrice and selectGoods are left as they
        // are, and the view is not notified here.
        this.dataList = dataList;
    }
    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    /**
     * Same flying-icon start as in the cart, but the activity must be a NewTabActivity or the cast
     * throws ClassCastException.
     */
    private void startAnim(View view) {
        buyImg = new ImageView(mActivity);
        buyImg.setBackgroundResource(R.mipmap.icon_goods_add_item);
        int[] parentLocation = new int[2];
        view.getLocationInWindow(parentLocation);
        int[] startLoc = new int[2];
        view.getLocationInWindow(startLoc);
        ((NewTabActivity) mActivity).setAnim(buyImg, startLoc);
    }

    private void isSelected(int count, ViewHolder holder) {
        // A count of 0 hides both the count text and the minus button; any other count shows them
        // with the count as text.
        if (count == 0) {
            holder.tvGoodsSelectNum.setVisibility(View.GONE);
            holder.ivGoodsMinus.setVisibility(View.GONE);
        } else {
            holder.tvGoodsSelectNum.setVisibility(View.VISIBLE);
            holder.tvGoodsSelectNum.setText(String.valueOf(count));
            holder.ivGoodsMinus.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_goods_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return dataList.get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.goodsCategoryName.setText(dataList.get(position).getName());
        holder.tvGoodsIntegral.setText(dataList.get(position).getDesc());
        holder.tvGoodsDiscountPrice.setText(String.format(mContext.getString(R.string.monetary_unit_dollar_format), dataList.get(position).getPrice()));
        holder.tvGoodsPrice.setText(String.format(mContext.getString(R.string.monetary_unit_dollar_format), dataList.get(position).getOriginal_price()));
        holder.tv_store_sales_volume.setText(String.format(mContext.getString(R.string.home_item_sales_volume), dataList.get(position).getMonth_sale()));
        holder.tv_store_star.setText(String.valueOf(ExtensionKt.handleScore(dataList.get(position).getScore())));
        ExtensionKt.loadCircleImage(holder.ivGoodsImage, dataList.get(position).getPic(), R.mipmap.img_def, new RoundedCorners(20));
        isSelected(dataList.get(position).getSelectCount(), holder);
        // Only isOpen 0 enables the add button; any other value disables it.
        if (isOpen==0){
            holder.ivGoodsAdd.setEnabled(true);
        }else {
            holder.ivGoodsAdd.setEnabled(false);
        }
        holder.ivGoodsAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isOpen is 1 the click only shows the closed-time message and changes
                // nothing.
                if (isOpen==1){
                    BaseExtensionKt.showToast(mContext,mContext.getString(R.string.pmt_un_bis_time));

                }else {
                    //如果打开了才能继续
                    CategoryListBean.GoodsListBean goods = dataList.get(position);
                    goods.setSelectCount(goods.getSelectCount() + 1);
                    // Adding only on the first unit keeps each goods in selectGoods at most once.
                    if (goods.getSelectCount() == 1) {
                        selectGoods.add(goods);
                    }
                    buyNum++;
                    totalPrice += Double.parseDouble(goods.getPrice());
                    // Only the 0 to 1 step plays the show animation; later units leave those views
                    // as they are.
                    if (goods.getSelectCount() > 1) {

                    } else {
                        holder.ivGoodsMinus.setAnimation(getShowAnimation());
                        holder.tvGoodsSelectNum.setAnimation(getShowAnimation());
                        holder.ivGoodsMinus.setVisibility(View.VISIBLE);
                        holder.tvGoodsSelectNum.setVisibility(View.VISIBLE);
                    }
                    startAnim(holder.ivGoodsAdd);
                    // Posts the new totals with selectGoods and updates the badge before the row
                    // is redrawn.
                    changeShopCart();
                    isSelected(goods.getSelectCount(), holder);
                    notifyDataSetChanged();
                }
            }
        });

        holder.ivGoodsMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryListBean.GoodsListBean goods = dataList.get(position);
                // A count of 0 ignores the click, so buyNum and totalPrice are not lowered for
                // goods with nothing selected.
                if (goods.getSelectCount() > 0) {
                    goods.setSelectCount(goods.getSelectCount() - 1);
                    if (goods.getSelectCount()<1){
                        selectGoods.remove(goods);
                    }
                    isSelected(goods.getSelectCount(), holder);
                    buyNum--;
                    totalPrice -= Double.parseDouble(goods.getPrice());
                    // Plays the hide animation when the last unit is removed.
                    if (goods.getSelectCount() <= 0) {
                        holder.ivGoodsMinus.setAnimation(getHiddenAnimation());
                        holder.tvGoodsSelectNum.setAnimation(getHiddenAnimation());
                        holder.ivGoodsMinus.setVisibility(View.GONE);
                        holder.tvGoodsSelectNum.setVisibility(View.GONE);
                    }
                    changeShopCart();
                    notifyDataSetChanged();
                }
            }
        });

        // Stores the bound position on the row so the click handler reads it back from the view.
        holder.root.setTag(position);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tagPosition = (int) v.getTag();
                Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                // Passes good_id under the "id" extra to the detail screen.
                intent.putExtra("id", dataList.get(tagPosition).getGood_id());
                mContext.startActivity(intent);

            }

        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Two full turns about the view's centre, sliding in from two of its own widths to the right
     * while fading from clear to opaque, all over 500 ms.
     */
    private Animation getShowAnimation() {
        AnimationSet set = new AnimationSet(true);
        Animation rotate = new RotateAnimation(0, 360 * 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        set.addAnimation(rotate);
        Animation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        set.addAnimation(translate);
        Animation alpha = new AlphaAnimation(0, 1);
        set.addAnimation(alpha);
        set.setDuration(500);
        return set;

    }

    /**
     * The same two turns, sliding out to four widths to the right while fading out, also over 500
     * ms.
     */
    private Animation getHiddenAnimation() {
        AnimationSet set = new AnimationSet(true);
        Animation rotate = new RotateAnimation(0, 360 * 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        set.addAnimation(rotate);

        Animation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 4f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        set.addAnimation(translate);

        Animation alpha = new AlphaAnimation(1, 0);
        set.addAnimation(alpha);

        set.setDuration(500);
        return set;
    }

    private void changeShopCart() {
        // The event is posted even when no badge view has been set; only the badge update is
        // skipped.
        EventBus.getDefault().post(new MessageEvent(buyNum, totalPrice,selectGoods));
        if (shopCart == null) {
            return;
        }

        // A count of 0 or less hides the badge.
        if (buyNum > 0) {
            shopCart.setVisibility(View.VISIBLE);
            shopCart.setText(String.valueOf(buyNum));
        } else {
            shopCart.setVisibility(View.GONE);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final ImageView ivGoodsImage;
        public final TextView goodsCategoryName;
        public final LinearLayout goodsInfo;
        public final TextView tvGoodsDiscountPrice;
        public final TextView tvGoodsPrice;
        public final TextView tv_store_star;
        public final TextView tv_store_sales_volume;
        public final TextView tvGoodsIntegral;
        public final TextView tvGoodsSelectNum;
        public final Button ivGoodsMinus;
        public final Button ivGoodsAdd;

        public ViewHolder(final View root) {
            super(root);
            ivGoodsImage = root.findViewById(R.id.ivGoodsImage);
            goodsCategoryName = root.findViewById(R.id.goodsName);
            goodsInfo = root.findViewById(R.id.goodsInfo);
            tvGoodsDiscountPrice = root.findViewById(R.id.tvGoodsDiscountPrice);
            tvGoodsPrice = root.findViewById(R.id.tvGoodsPrice);
            // Strikes through the text of the view that onBindViewHolder fills with
            // getOriginal_price.
            tvGoodsPrice.getPaint().setStrikeThruText(true);
            tv_store_star= root.findViewById(R.id.tv_store_star);
            tv_store_sales_volume= root.findViewById(R.id.tv_store_sales_volume);

            tvGoodsIntegral = root.findViewById(R.id.tvGoodsIntegral);
            tvGoodsSelectNum = root.findViewById(R.id.tvGoodsSelectNum);
            ivGoodsMinus = root.findViewById(R.id.ivGoodsMinus);
            ivGoodsAdd = root.findViewById(R.id.ivGoodsAdd);
            this.root = root;
        }
    }
}

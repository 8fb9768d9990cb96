package com.obnobex.restaurant.andr.event;

import com.obnobex.restaurant.andr.bean.CategoryListBean;

import java.util.List;

/**
 * Cart change on the shop page: total count, total price and the selected goods. goods is the
 * adapter's own list, handed on as it is (the shop page passes it on as an ArrayList extra).
 */
public class MessageEvent {
    // 商品总数量
    private int num;
    // 商品总金额
    private double price;
    private List<CategoryListBean.GoodsListBean> goods;

    public MessageEvent(int num, double price, List<CategoryListBean.GoodsListBean> goods) {
        this.num = num;
        this.price = price;
        this.goods = goods;
    }

    public int getNum() {
        return num;
    }

    public double getPrice() {
        return price;
    }

    public List<CategoryListBean.GoodsListBean> getGoods() {
        return goods;
    }
}

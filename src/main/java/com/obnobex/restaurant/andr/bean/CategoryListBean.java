package com.obnobex.restaurant.andr.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One menu category of a shop: its title and its goods.
 */
public class CategoryListBean {

    @SerializedName("names")
    private String names;
    @SerializedName("goods")
    private List<GoodsListBean> goods;

    public String getNames() {
        return names;
    }

    public List<GoodsListBean> getGoods() {
        return goods;
    }

    /**
     * A goods of the menu. Parcelable, because the selected goods go to the checkout as an extra.
     * id is overwritten by the shop page with the goods' 1-based position in its flat list;
     * good_id is the real goods id. selectCount is the client's own count in the cart.
     * equals and hashCode stay those of Object: the goods list uses the hash as a stable item id
     * and removes goods from the cart by identity, while selectCount and id change.
     */
    public static class GoodsListBean implements Parcelable {
        @SerializedName("id")
        private int id;
        @SerializedName("good_id")
        private int good_id;
        @SerializedName("name")
        private String name;
        @SerializedName("desc")
        private String desc;
        @SerializedName("price")
        private String price;
        @SerializedName("original_price")
        private String original_price;
        @SerializedName("month_sale")
        private int month_sale;
        @SerializedName("score")
        private float score;
        @SerializedName("pic")
        private String pic;
        @SerializedName("selectCount")
        private int selectCount;

        public GoodsListBean() {
        }

        protected GoodsListBean(Parcel in) {
            id = in.readInt();
            good_id = in.readInt();
            name = in.readString();
            desc = in.readString();
            price = in.readString();
            original_price = in.readString();
            month_sale = in.readInt();
            score = in.readFloat();
            pic = in.readString();
            selectCount = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeInt(good_id);
            dest.writeString(name);
            dest.writeString(desc);
            dest.writeString(price);
            dest.writeString(original_price);
            dest.writeInt(month_sale);
            dest.writeFloat(score);
            dest.writeString(pic);
            dest.writeInt(selectCount);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<GoodsListBean> CREATOR = new Creator<GoodsListBean>() {
            @Override
            public GoodsListBean createFromParcel(Parcel in) {
                return new GoodsListBean(in);
            }

            @Override
            public GoodsListBean[] newArray(int size) {
                return new GoodsListBean[size];
            }
        };

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getGood_id() {
            return good_id;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getPrice() {
            return price;
        }

        public String getOriginal_price() {
            return original_price;
        }

        public int getMonth_sale() {
            return month_sale;
        }

        public float getScore() {
            return score;
        }

        public String getPic() {
            return pic;
        }

        public int getSelectCount() {
            return selectCount;
        }

        public void setSelectCount(int selectCount) {
            this.selectCount = selectCount;
        }
    }
}

package com.nortavo.kuaidian.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 商品
 * Every value is a string: sell_price is parsed as a double, kucun (stock) and limited (purchase
 * limit, empty or "0" = none) as integers. Parcelable for the goods detail screen, Serializable
 * for the saved cart and the goods list passed to the order screen. The cart matches goods by id.
 */
public class HotGoods implements Parcelable, Serializable {

    private String id;
    private String title;
    private String pic;
    private String guige;
    private String sell_price;
    private String origin_price;
    private String kucun;
    private String limited;

    public HotGoods() {
    }

    protected HotGoods(Parcel in) {
        id = in.readString();
        title = in.readString();
        pic = in.readString();
        guige = in.readString();
        sell_price = in.readString();
        origin_price = in.readString();
        kucun = in.readString();
        limited = in.readString();
    }

    public static final Creator<HotGoods> CREATOR = new Creator<HotGoods>() {
        @Override
        public HotGoods createFromParcel(Parcel in) {
            return new HotGoods(in);
        }

        @Override
        public HotGoods[] newArray(int size) {
            return new HotGoods[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(pic);
        dest.writeString(guige);
        dest.writeString(sell_price);
        dest.writeString(origin_price);
        dest.writeString(kucun);
        dest.writeString(limited);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getGuige() {
        return guige;
    }

    public String getSell_price() {
        return sell_price;
    }

    public String getOrigin_price() {
        return origin_price;
    }

    public String getKucun() {
        return kucun;
    }

    public String getLimited() {
        return limited;
    }
}

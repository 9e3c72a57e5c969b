/*
 * Carries one card offer as five strings (SDG and USD amounts, type, type id and image URL). It
 * can be passed between Android components as a Parcelable. writeToParcel flattens the fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order. SectionDataModel holds lists of these items.
 */
package com.solbenix.utilities.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 Parcelable item with amounts in SDG and USD
 */
public class SyberCardItem implements Parcelable {

    public String amountSdg;

    public String getAmountSdg() {
        return amountSdg;
    }

    public String getAmountUsd() {
        return amountUsd;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getType() {
        return type;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setAmountSdg(String amountSdg) {
        this.amountSdg = amountSdg;
    }

    public void setAmountUsd(String amountUsd) {
        this.amountUsd = amountUsd;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String amountUsd;
    public String type;
    public String typeId;
    public String imageUrl;



    public SyberCardItem( String amountSdg,String amountUsd,String type,String typeId,String imageUrl)
    {
        super();
        this.amountSdg = amountSdg;
        this.amountUsd = amountUsd;
        this.type = type;
        this.typeId = typeId;
        this.imageUrl = imageUrl;

    }



    @Override
    public String toString() {
        // Only the USD amount is returned, so printing or concatenating an item yields that value
        // alone, or null when it is unset.
        return amountUsd;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(amountSdg);
        parcel.writeString(amountUsd);
        parcel.writeString(type);
        parcel.writeString(typeId);
        parcel.writeString(imageUrl);

    }

    /**
     * Android looks up this public static final field by the name CREATOR to rebuild items from a
     * Parcel and to allocate typed arrays.
     */
    public static final Parcelable.Creator<SyberCardItem> CREATOR = new Parcelable.Creator<SyberCardItem>() {

        @Override
        public SyberCardItem createFromParcel(Parcel parcel) {
            return new SyberCardItem(parcel);
        }

        @Override
        public SyberCardItem[] newArray(int size) {
            return new SyberCardItem[size];
        }
    };

    /**
     * Reads the five strings in the order writeToParcel wrote them. writeString and readString
     * carry nulls, so a null field comes back null.
     */
    public SyberCardItem(Parcel in) {
        amountSdg = in.readString();
        amountUsd = in.readString();
        type = in.readString();
        typeId = in.readString();
        imageUrl = in.readString();

    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }
}

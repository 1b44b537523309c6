/*
 * Holds one menu button's settings as plain ints and carries them through a Parcel, so the button
 * can be rebuilt from that Parcel. The reading constructor and writeToParcel must keep the same
 * field order.
 */
package com.mm.android.mobilecommon.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One button of a bottom menu: its text, colour, background, text look and size (-1 keeps the
 * layout's) and margins (left, top, right, bottom).
 */
public class CommonMenu4Lc implements Parcelable {
    private int stringId;
    private int colorId;
    private int drawId;
    private int textAppearance;
    /**
     * -1 is the value until setTextSize is called, and it survives parceling like any other value.
     */
    private int textSize = -1;
    /**
     * Starts as four zeros until setMargins replaces the array. getMargins returns this same
     * array, so writing into it changes this menu.
     */
    private int[] margins = new int[4];

    public CommonMenu4Lc() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: four resource ints, then the text size,
     * then the margins array, whose length createIntArray takes from the parcel.
     */
    protected CommonMenu4Lc(Parcel in) {
        stringId = in.readInt();
        colorId = in.readInt();
        drawId = in.readInt();
        textAppearance = in.readInt();
        textSize = in.readInt();
        margins = in.createIntArray();
    }

    public int getStringId() {
        return stringId;
    }

    public void setStringId(int stringId) {
        this.stringId = stringId;
    }

    public int getColorId() {
        return colorId;
    }

    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    public int getDrawId() {
        return drawId;
    }

    public void setDrawId(int drawId) {
        this.drawId = drawId;
    }

    public int getTextAppearance() {
        return textAppearance;
    }

    public void setTextAppearance(int textAppearance) {
        this.textAppearance = textAppearance;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int[] getMargins() {
        return margins;
    }

    /**
     * Replaces the array instead of filling the old one, so an array fetched earlier through
     * getMargins keeps the old values.
     */
    public void setMargins(int left, int top, int right, int bottom) {
        margins = new int[]{left, top, right, bottom};
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(stringId);
        dest.writeInt(colorId);
        dest.writeInt(drawId);
        dest.writeInt(textAppearance);
        dest.writeInt(textSize);
        dest.writeIntArray(margins);
    }

    /**
     * Android looks up this static CREATOR field to rebuild the object from a Parcel, and newArray
     * sizes arrays of it.
     */
    public static final Creator<CommonMenu4Lc> CREATOR = new Creator<CommonMenu4Lc>() {
        @Override
        public CommonMenu4Lc createFromParcel(Parcel in) {
            return new CommonMenu4Lc(in);
        }

        @Override
        public CommonMenu4Lc[] newArray(int size) {
            return new CommonMenu4Lc[size];
        }
    };
}

/*
 * Saved signature record with an id, sign text and int type. Extending LitePalSupport lets LitePal
 * store it in the database, and Parcelable lets it be passed in a Bundle or Intent.
 */
package com.dravetec.signmaker.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.LitePalSupport;

public class MySignModel extends LitePalSupport implements Parcelable {
    public static final Creator<MySignModel> CREATOR = new Creator<MySignModel>() {
        public MySignModel createFromParcel(Parcel in) {
            return new MySignModel(in);
        }

        public MySignModel[] newArray(int size) {
            return new MySignModel[size];
        }
    };
    private long id;
    private String sign;
    private int type;

    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, sign and type in that order; the Parcel constructor reads in the same order, so
     * adding a field means changing both.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.sign);
        dest.writeInt(this.type);
    }

    public MySignModel() {
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSign() {
        return this.sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Reads the fields back in writeToParcel's order; sign comes back null if null was written.
     */
    protected MySignModel(Parcel in) {
        this.id = in.readLong();
        this.sign = in.readString();
        this.type = in.readInt();
    }
}

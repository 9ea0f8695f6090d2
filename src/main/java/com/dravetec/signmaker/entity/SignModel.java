/*
 * Catalogue of signature styles: each instance is an immutable title and integer type code, and it
 * is Parcelable for passing between screens. Two static factories build the catalogue afresh on
 * each call, one holding 17 sample image resource ids and one holding 17 title/type entries.
 */
package com.dravetec.signmaker.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravetec.signmaker.R;

import java.util.ArrayList;
import java.util.List;

public class SignModel implements Parcelable {
    public static final Creator<SignModel> CREATOR = new Creator<SignModel>() {
        public SignModel createFromParcel(Parcel source) {
            return new SignModel(source);
        }

        public SignModel[] newArray(int size) {
            return new SignModel[size];
        }
    };
    /**
     * Both fields are final, so an instance never changes after construction or unparcelling.
     */
    private final String title;
    private final int type;

    /**
     * Reads title then type, the order in which writeToParcel writes them.
     */
    protected SignModel(Parcel in) {
        this.title = in.readString();
        this.type = in.readInt();
    }

    public SignModel(String title, int type) {
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return this.title;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Returns a new ArrayList on each call, so callers may reorder or remove items without
     * affecting later calls; the order runs from ic_sign_type01 through ic_sign_type17.
     */
    public static List<Integer> getDefaultSignList() {
        List<Integer> list = new ArrayList<>();
        list.add(R.mipmap.ic_sign_type01);
        list.add(R.mipmap.ic_sign_type02);
        list.add(R.mipmap.ic_sign_type03);
        list.add(R.mipmap.ic_sign_type04);
        list.add(R.mipmap.ic_sign_type05);
        list.add(R.mipmap.ic_sign_type06);
        list.add(R.mipmap.ic_sign_type07);
        list.add(R.mipmap.ic_sign_type08);
        list.add(R.mipmap.ic_sign_type09);
        list.add(R.mipmap.ic_sign_type10);
        list.add(R.mipmap.ic_sign_type11);
        list.add(R.mipmap.ic_sign_type12);
        list.add(R.mipmap.ic_sign_type13);
        list.add(R.mipmap.ic_sign_type14);
        list.add(R.mipmap.ic_sign_type15);
        list.add(R.mipmap.ic_sign_type16);
        list.add(R.mipmap.ic_sign_type17);
        return list;
    }

    /**
     * Type codes are neither contiguous nor sorted, e.g. 905 precedes 904, so callers must match
     * on the value rather than on its position or range.
     */
    public static List<SignModel> getSignModelList() {
        List<SignModel> list = new ArrayList<>();
        list.add(new SignModel("一笔艺术签", 901));
        list.add(new SignModel("一笔商务签", 905));
        list.add(new SignModel("连笔商务签", 904));
        list.add(new SignModel("明星手写体", 5));
        list.add(new SignModel("签名字体", 6));
        list.add(new SignModel("云溪锦书", 7));
        list.add(new SignModel("真人手写", 8));
        list.add(new SignModel("手写字", 16));
        list.add(new SignModel("连笔草字", 22));
        list.add(new SignModel("艺术体", 364));
        list.add(new SignModel("硬笔行书", 365));
        list.add(new SignModel("学生钢笔字", 368));
        list.add(new SignModel("学生手写体", 369));
        list.add(new SignModel("潦草体", 375));
        list.add(new SignModel("钢笔体", 378));
        list.add(new SignModel("手写体", 390));
        list.add(new SignModel("连笔草艺术字", 396));
        return list;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes title then type; changing this order requires the same change in the Parcel
     * constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.type);
    }
}

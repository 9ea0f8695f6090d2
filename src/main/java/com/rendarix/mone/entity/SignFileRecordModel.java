/*
 * Keeps a signing record that LitePal can store and that a Parcel can carry between screens.
 * writeToParcel and CREATOR must walk the same seven fields in the same order.
 */
package com.rendarix.mone.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.LitePalSupport;

/** A signed file as recorded: when, where, its name, its first picture, how many pictures, and whether it came from a PDF. */
public class SignFileRecordModel extends LitePalSupport implements Parcelable {
    private long id;
    private String date;
    private String filePath;
    private String name;
    private String firstFile;
    private int count;
    private boolean pdfFile;

    public SignFileRecordModel() {
    }

    /**
     * Leaves id at 0 and pdfFile false; call setPdfFile afterwards when the record should say
     * otherwise.
     */
    public SignFileRecordModel(String date, String filePath, String name, String firstFile, int count) {
        this.date = date;
        this.filePath = filePath;
        this.name = name;
        this.firstFile = firstFile;
        this.count = count;
    }

    public void setDate(String date) { this.date = date; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public boolean isPdfFile() { return pdfFile; }
    public void setPdfFile(boolean pdfFile) { this.pdfFile = pdfFile; }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel keeps no field names, only order: swapping two lines here without doing the same
        // in createFromParcel would give, say, date the value of filePath.
        dest.writeLong(id);
        dest.writeString(date);
        dest.writeString(filePath);
        dest.writeString(name);
        dest.writeString(firstFile);
        dest.writeInt(count);
        // Written as 1 or 0; createFromParcel reads it back as true only for 1.
        dest.writeInt(pdfFile ? 1 : 0);
    }

    public static final Creator<SignFileRecordModel> CREATOR = new Creator<SignFileRecordModel>() {
        @Override
        public SignFileRecordModel createFromParcel(Parcel in) {
            // Built with the no-argument constructor, then filled field by field straight from the
            // parcel.
            SignFileRecordModel model = new SignFileRecordModel();
            model.id = in.readLong();
            model.date = in.readString();
            model.filePath = in.readString();
            model.name = in.readString();
            model.firstFile = in.readString();
            model.count = in.readInt();
            model.pdfFile = in.readInt() == 1;
            return model;
        }

        @Override
        public SignFileRecordModel[] newArray(int size) {
            return new SignFileRecordModel[size];
        }
    };
}

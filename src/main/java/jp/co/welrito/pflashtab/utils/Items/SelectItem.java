/*
 * Groups the Data entries listed in selection dialogs; the outer class has no members of its own.
 * Data is a mutable Parcelable, filled either through its public no-arg constructor and setters or
 * from a Parcel. Its fields cover a plain name-and-value pair and also the tag name, display name
 * and spot flag that mirror MstShouhinItem.Data. The Parcel constructor and writeToParcel must
 * handle the five fields in the same order and with the same types.
 */
package jp.co.welrito.pflashtab.utils.Items;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 選択ダイアログの項目クラス
 */
public class SelectItem {

    /**
     * ChartTest reads getName from these entries in the contract-month dialog's adapter to build
     * the unit label it expects after a pick.
     */
    public static class Data implements Parcelable {
        /** 表示名 */
        private String name;
        /** 選択値 */
        private String value;
        private String dispname;
        private String tagname;
        private int spotFlag;

        /**
         * For callers that build entries with setters. Every String field stays null and spotFlag
         * stays 0 until set.
         */
        public Data() {
        }

        /**
         * Reads four strings, then an int, in the order writeToParcel writes them. spotFlag uses
         * readInt to match writeInt. Any mismatch in order or type would misread every value after
         * it in the stream.
         */
        protected Data(Parcel in) {
            name = in.readString();
            value = in.readString();
            dispname = in.readString();
            tagname = in.readString();
            spotFlag = in.readInt();
        }

        /**
         * Android finds this field by name when rebuilding Data from a Parcel. newArray only
         * allocates, leaving null slots.
         */
        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };

        /**
         * Returns 0 because no field holds a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(value);
            dest.writeString(dispname);
            dest.writeString(tagname);
            dest.writeInt(spotFlag);
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getDispname() {
            return dispname;
        }

        public void setDispname(String dispname) {
            this.dispname = dispname;
        }

        public String getTagname() {
            return tagname;
        }

        public void setTagname(String tagname) {
            this.tagname = tagname;
        }

        public int getSpotFlag() {
            return spotFlag;
        }

        public void setSpotFlag(int spotFlag) {
            this.spotFlag = spotFlag;
        }
    }
}

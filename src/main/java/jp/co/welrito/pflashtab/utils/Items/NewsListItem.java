/*
 * Holds a news-list response whose entries can be passed between Android components as
 * Parcelables. Each Data entry carries six string fields. The Parcel constructor and writeToParcel
 * must read and write them in the same order. CREATOR is what Android uses to rebuild single
 * entries and arrays of them.
 */
package jp.co.welrito.pflashtab.utils.Items;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * ニュース一覧応答Beanクラス
 */
public class NewsListItem {
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public static class Data implements Parcelable {
        private String uid;
        private String dday;
        private String keys;
        private String provider;
        private String hour;
        private String headline;

        /**
         * Reads the fields in exactly the order writeToParcel writes them: uid, dday, keys,
         * provider, hour, headline. Adding or reordering a field on one side but not the other
         * shifts every later value into the wrong field.
         */
        protected Data(Parcel in) {
            uid = in.readString();
            dday = in.readString();
            keys = in.readString();
            provider = in.readString();
            hour = in.readString();
            headline = in.readString();
        }

        /**
         * Android looks up this static field by name when unparcelling Data. newArray only
         * allocates, so every slot starts as null.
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
            dest.writeString(uid);
            dest.writeString(dday);
            dest.writeString(keys);
            dest.writeString(provider);
            dest.writeString(hour);
            dest.writeString(headline);
        }

        public String getUid() {
            return uid;
        }

        public String getDday() {
            return dday;
        }

        public String getKeys() {
            return keys;
        }

        public String getProvider() {
            return provider;
        }

        public String getHour() {
            return hour;
        }

        public String getHeadline() {
            return headline;
        }
    }
}

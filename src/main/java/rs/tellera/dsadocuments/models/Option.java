/*
 * Pairs a key with a value and writes both to a Parcel as two strings, key first, rebuilt through
 * CREATOR.
 */
package rs.tellera.dsadocuments.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One choice of a form field, matched by key against the field's content.
 */
public class Option implements Parcelable {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    /**
     * Must read in writeToParcel's order, key then value; changing the order on one side alone
     * would swap the two fields.
     */
    protected Option(Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild options from a Parcel.
     */
    public static final Creator<Option> CREATOR = new Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel in) {
            return new Option(in);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };
}

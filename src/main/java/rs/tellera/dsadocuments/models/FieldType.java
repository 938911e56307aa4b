/*
 * Holds a form field's type name and carries it across a Parcel as one string, rebuilt through
 * CREATOR.
 */
package rs.tellera.dsadocuments.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Type of a form field; naziv "file" marks a document to photograph.
 */
public class FieldType implements Parcelable {
    private String naziv;

    public String getNaziv() {
        return naziv;
    }

    /**
     * Reads exactly the one string that writeToParcel writes; both sides must change together.
     */
    protected FieldType(Parcel in) {
        naziv = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(naziv);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<FieldType> CREATOR = new Creator<FieldType>() {
        @Override
        public FieldType createFromParcel(Parcel in) {
            return new FieldType(in);
        }

        @Override
        public FieldType[] newArray(int size) {
            return new FieldType[size];
        }
    };
}

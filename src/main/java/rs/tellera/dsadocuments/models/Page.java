/*
 * Holds a page's fields, picks out those whose type name is file, and sends the field array
 * through a Parcel as a typed array rebuilt with Field's CREATOR.
 */
package rs.tellera.dsadocuments.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Objects;

/**
 * One page of a form.
 */
public class Page implements Parcelable {
    private Field[] fields;

    public Field[] getFields() {
        return fields;
    }

    /**
     * The fields whose type is "file", in page order.
     */
    public Field[] getFileFields() {
        ArrayList<Field> fileFields = new ArrayList<>();
        for (Field field : fields) {
            // Each field needs a type object; a null type name is simply no match, because
            // Objects.equals accepts null.
            if (Objects.equals(field.type.getNaziv(), "file"))
                fileFields.add(field);
        }
        // With no file fields the result is an empty array, not null.
        return fileFields.toArray(new Field[0]);
    }

    protected Page(Parcel in) {
        // Mirrors writeTypedArray in writeToParcel; a null array written there reads back as null.
        fields = in.createTypedArray(Field.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(fields, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Page> CREATOR = new Creator<Page>() {
        @Override
        public Page createFromParcel(Parcel in) {
            return new Page(in);
        }

        @Override
        public Page[] newArray(int size) {
            return new Page[size];
        }
    };
}

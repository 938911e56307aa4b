/*
 * Describes one form field: its label, title, type, limits, flags, options, list URLs, conditions,
 * current content and layout width. Field is Parcelable, and writeToParcel and the Parcel
 * constructor must handle the same members in the same order, because a parcel carries no names.
 * Helper methods tell whether content, options or a title exist, find the option matching the
 * content, parse the maximum length and scale the width to a 12-column grid.
 */
package rs.tellera.dsadocuments.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Field implements Parcelable {
    /**
     * GRID is the column count, and MAX_WIDTH is the full width that getWidth scales down from.
     */
    public static final int GRID = 12;
    public static final int MAX_WIDTH = 480;
    public int id, broj;
    public String naziv, naslov, labela;

    public String fieldType;
    public FieldType type;
    public int periodDonji, periodGornji;
    public float minVrednost, maxVrednost;
    /**
     * Each flag travels in a parcel as one byte, 1 or 0.
     */
    public boolean obavezno, sakriveno, neomoguceno, preuzimaSe;
    public String placeholder;
    /**
     * The elements are written as a typed array, so Option must be Parcelable and provide a
     * CREATOR.
     */
    public Option[] options;
    public String urlZaListe, urlZaPovezaneListe, poljeZaPovezaneListe, urlPoljeZaListe, poljeZaListe;
    public String content, contentDisplayable;
    public String jmbgPolje, zahtevPolje;
    public String regIzraz;
    public String sirina;

    public String obaveznoUslov, neispravanUnosUslov, neomogucenoUslov, sakrivenoUslov;
    public String vrednostUslov, vrednostIzraz, neispravanUnosOpis;

    public String urlPolje;
    public boolean uIstomRedu;
    /**
     * Kept as text and parsed only when read through getMaksimalnaDuzina.
     */
    private String maksimalnaDuzina;

    /**
     * Null or empty gives 0, and "20" gives 20. Non-numeric text makes Integer.parseInt throw
     * NumberFormatException to the caller.
     */
    public int getMaksimalnaDuzina() {
        if (maksimalnaDuzina == null || maksimalnaDuzina.isEmpty())
            return 0;
        return Integer.parseInt(maksimalnaDuzina);
    }

    public void setMaksimalnaDuzina(String maksimalnaDuzina) {
        this.maksimalnaDuzina = maksimalnaDuzina;
    }

    /**
     * Empty constructor for creating a field and filling its public members afterwards; the Parcel
     * constructor is separate from it.
     */
    public Field() {

    }

    /**
     * Required by Parcelable so the platform can rebuild Field objects and arrays from a parcel.
     */
    public static final Creator<Field> CREATOR = new Creator<Field>() {
        @Override
        public Field createFromParcel(Parcel in) {
            return new Field(in);
        }

        @Override
        public Field[] newArray(int size) {
            return new Field[size];
        }
    };

    /**
     * The write order here must match the read order in the Parcel constructor member for member.
     * Adding, removing or moving a member in only one of them shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeInt(broj);
        parcel.writeString(naziv);
        parcel.writeString(naslov);
        parcel.writeString(labela);
        parcel.writeString(fieldType);
        parcel.writeParcelable(type, i);
        parcel.writeInt(periodDonji);
        parcel.writeInt(periodGornji);
        parcel.writeFloat(minVrednost);
        parcel.writeFloat(maxVrednost);
        parcel.writeByte((byte) (obavezno ? 1 : 0));
        parcel.writeByte((byte) (sakriveno ? 1 : 0));
        parcel.writeByte((byte) (neomoguceno ? 1 : 0));
        parcel.writeByte((byte) (preuzimaSe ? 1 : 0));
        parcel.writeString(placeholder);
        // A null options array is written with a null marker and read back as null by
        // createTypedArray.
        parcel.writeTypedArray(options, i);
        parcel.writeString(urlZaListe);
        parcel.writeString(urlZaPovezaneListe);
        parcel.writeString(poljeZaPovezaneListe);
        parcel.writeString(urlPoljeZaListe);
        parcel.writeString(poljeZaListe);
        parcel.writeString(content);
        parcel.writeString(jmbgPolje);
        parcel.writeString(zahtevPolje);
        parcel.writeString(regIzraz);
        parcel.writeString(contentDisplayable);

        // Members after the blank line still follow the same order in both methods.
        parcel.writeString(sirina);
        parcel.writeByte((byte) (uIstomRedu ? 1 : 0));
        parcel.writeString(maksimalnaDuzina);
        parcel.writeString(obaveznoUslov);
        parcel.writeString(neispravanUnosUslov);
        parcel.writeString(neomogucenoUslov);
        parcel.writeString(sakrivenoUslov);
        parcel.writeString(vrednostUslov);
        parcel.writeString(vrednostIzraz);
        parcel.writeString(neispravanUnosOpis);
        parcel.writeString(urlPolje);
    }

    protected Field(Parcel in) {
        id = in.readInt();
        broj = in.readInt();
        naziv = in.readString();
        naslov = in.readString();
        labela = in.readString();
        fieldType = in.readString();

        // The class loader of FieldType is passed so the parcelable value can be instantiated.
        type = in.readParcelable(FieldType.class.getClassLoader());
        periodDonji = in.readInt();
        periodGornji = in.readInt();
        minVrednost = in.readFloat();
        maxVrednost = in.readFloat();
        obavezno = in.readByte() != 0;
        sakriveno = in.readByte() != 0;
        neomoguceno = in.readByte() != 0;
        preuzimaSe = in.readByte() != 0;
        placeholder = in.readString();
        options = in.createTypedArray(Option.CREATOR);
        urlZaListe = in.readString();
        urlZaPovezaneListe = in.readString();
        poljeZaPovezaneListe = in.readString();
        urlPoljeZaListe = in.readString();
        poljeZaListe = in.readString();
        content = in.readString();
        jmbgPolje = in.readString();
        zahtevPolje = in.readString();
        regIzraz = in.readString();
        contentDisplayable = in.readString();

        sirina = in.readString();
        uIstomRedu = in.readByte() != 0;
        maksimalnaDuzina = in.readString();
        this.obaveznoUslov = in.readString();
        this.neispravanUnosUslov = in.readString();
        this.neomogucenoUslov = in.readString();
        this.sakrivenoUslov = in.readString();
        this.vrednostUslov = in.readString();
        this.vrednostIzraz = in.readString();
        this.neispravanUnosOpis = in.readString();
        this.urlPolje = in.readString();
    }

    /**
     * No file descriptors are written, so the result is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public boolean hasContent() {
        return !(content == null || content.isEmpty());
    }

    /**
     * Compares keys and content case-insensitively and returns the first matching index. Keys "A"
     * and "B" with content "b" give 1. With no options, no content or no match the result is -1.
     */
    public int getOptionPosition() {
        if (options == null || options.length == 0 || content == null || content.isEmpty())
            return -1;
        for (int i = 0; i < options.length; i++) {
            if (options[i].getKey().toLowerCase().equals(content.toLowerCase()))
                return i;
        }
        return -1;
    }

    public boolean hasOptions() {
        return (options != null && options.length > 0);
    }

    // Width scaled by the column span (sirina) on a 12-column grid; falls back to the full width
    public int getWidth() {
        int width = MAX_WIDTH;
        try {
            if (sirina != null && !sirina.isEmpty()) {
                // Sirina "4" gives 480*4/12 = 160, and "8" gives 320. Zero or a value above 12
                // keeps 480, and non-numeric text throws inside the try, so the width stays 480.
                int columns = Integer.parseInt(sirina);
                if (columns > 0 && columns <= GRID)
                    width = width * columns / GRID;
            }
        } catch (Exception e) {

        }
        return width;
    }

    /**
     * True when naslov holds text.
     */
    public boolean hasTitle() {
        return !(naslov == null || naslov.isEmpty());
    }
}

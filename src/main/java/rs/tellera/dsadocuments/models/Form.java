/*
 * Holds a form as a list of pages plus a few text attributes, and lets Android pass it between
 * components as a Parcel. The Parcel constructor reads fields in the same order that writeToParcel
 * writes them. getFields flattens the pages, and the two lookups search that flat list by naziv.
 */
package rs.tellera.dsadocuments.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Form implements Parcelable {

    private int id;
    private String naziv;
    /**
     * The pages are kept in order. getFields and the lookups walk them in this order, so the first
     * page wins when two fields share a naziv.
     */
    private Page[] pages;
    private String zahtev;
    private String tabela;
    private String proizvod;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public void setPages(Page[] pages) {
        this.pages = pages;
    }

    public String getTabela() {
        return tabela;
    }

    public void setTabela(String tabela) {
        this.tabela = tabela;
    }

    public String getProizvod() {
        return proizvod;
    }

    public void setProizvod(String proizvod) {
        this.proizvod = proizvod;
    }

    public Page[] getPages() {
        return pages;
    }

    public String getZahtev() {
        return zahtev;
    }

    public void setZahtev(String zahtev) {
        this.zahtev = zahtev;
    }

    /**
     * Reads an int, a string, a Page array, then three strings, matching writeToParcel. Reordering
     * either side shifts every later value.
     */
    protected Form(Parcel in) {
        id = in.readInt();
        naziv = in.readString();
        pages = in.createTypedArray(Page.CREATOR);
        zahtev = in.readString();
        tabela = in.readString();
        proizvod = in.readString();
    }

    /**
     * Builds a form through setters. Every field starts as 0 or null.
     */
    public Form() {
    }

    @Override
    public int describeContents() {
        // Returns zero because nothing written holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(naziv);
        dest.writeTypedArray(pages, flags);
        dest.writeString(zahtev);
        dest.writeString(tabela);
        dest.writeString(proizvod);
    }

    /**
     * Android finds this field by the name CREATOR, so it must stay public, static and named
     * CREATOR.
     */
    public static final Creator<Form> CREATOR = new Creator<Form>() {
        @Override
        public Form createFromParcel(Parcel in) {
            return new Form(in);
        }

        @Override
        public Form[] newArray(int size) {
            return new Form[size];
        }
    };

    /**
     * Appends each page's fields in page order. For example, pages with 2 and 3 fields give a
     * 5-element array, with the first page's fields first. Expects pages to be set.
     */
    public Field[] getFields() {
        List<Field> result = new ArrayList<>();
        for (Page page : pages) {
            result.addAll(Arrays.asList(page.getFields()));
        }
        return result.toArray(new Field[result.size()]);
    }

    /**
     * Returns the first field whose naziv equals Menica, ignoring case, or null if none matches.
     * Each call rebuilds the flat array.
     */
    public Field getMenicaField() {
        for (Field field : getFields()) {
            if (field.naziv.equalsIgnoreCase("Menica"))
                return field;
        }
        return null;
    }

    /**
     * Searches like getMenicaField, using the name Komentar.
     */
    public Field getKomentarField() {
        for (Field field : getFields()) {
            if (field.naziv.equalsIgnoreCase("Komentar"))
                return field;
        }
        return null;
    }
}

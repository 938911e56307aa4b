/*
 * Checks Field.getWidth against its sirina text, and that a Field written to a Parcel and read
 * back through CREATOR keeps urlPolje and neispravanUnosOpis.
 */
package rs.tellera.dsadocuments.models;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FieldTest {

    private static int width(String sirina) {
        Field field = new Field();
        field.sirina = sirina;
        return field.getWidth();
    }

    @Test
    public void widthIsTheColumnSpansShareOfTwelve() {
        // Span 8 gives 320, which is 40 per column; 0 and non-numeric text both fall back to 480,
        // that is 12 columns.
        assertEquals(320, width("8"));
        assertEquals(480, width("0"));
        assertEquals(480, width("široko"));
    }

    @Test
    public void urlFieldSurvivesAParcel() {
        Field field = new Field();
        field.urlPolje = "Adresa";
        field.neispravanUnosOpis = "Neispravan unos";
        Parcel parcel = Parcel.obtain();
        field.writeToParcel(parcel, 0);
        // Rewinds to the start so CREATOR reads what was just written rather than from the end.
        parcel.setDataPosition(0);
        Field copy = Field.CREATOR.createFromParcel(parcel);
        assertEquals("Adresa", copy.urlPolje);
        assertEquals("Neispravan unos", copy.neispravanUnosOpis);
    }
}

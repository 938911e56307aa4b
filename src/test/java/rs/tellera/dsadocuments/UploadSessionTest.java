/*
 * Tests of the UploadSession singleton: how it builds a field's file-name prefix, and how validate
 * checks the app's files dir for a file of each field with obavezno set.
 */
package rs.tellera.dsadocuments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.File;

import rs.tellera.dsadocuments.models.Field;

public class UploadSessionTest extends AppTestBase {

    private static Field field(String naziv, boolean obavezno) {
        Field field = new Field();
        field.naziv = naziv;
        field.obavezno = obavezno;
        return field;
    }

    @Test
    public void fileIdentifierJoinsRequestAndFieldName() {
        UploadSession session = UploadSession.getInstance();
        // Empty before an id is set and for a null field; with idFront A1 and field lk it becomes
        // A1_lk.
        assertEquals("", session.getFileIdentifier(field("lk", true)));
        session.setIdFront("A1");
        assertEquals("", session.getFileIdentifier(null));
        assertEquals("A1_lk", session.getFileIdentifier(field("lk", true)));
    }

    @Test
    public void validateWantsAFileForEachMandatoryField() throws Exception {
        UploadSession session = UploadSession.getInstance();
        session.setIdFront("A1");
        session.setFields(new Field[]{field("lk", true), field("racun", false)});
        try {
            session.validate(app);
            fail();
        } catch (Exception e) {
            assertEquals("Niste fotografisali sva obavezna dokumenta", e.getMessage());
        }
        // Any file starting with the A1_lk prefix satisfies lk; racun has obavezno false and needs
        // none, so validate now returns without throwing.
        new File(app.getFilesDir(), "A1_lk_1_secure.jpg").createNewFile();
        session.validate(app);
    }
}

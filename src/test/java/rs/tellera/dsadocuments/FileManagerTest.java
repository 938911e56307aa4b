/*
 * Checks FileManager on the app's files directory: telling images and PDFs apart by extension,
 * writing and reading without encryption without leaking descriptors, and listing and deleting
 * files by identifier.
 */
package rs.tellera.dsadocuments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

public class FileManagerTest extends AppTestBase {

    @Test
    public void imagesAndPdfsAreKnownByTheirExtensionAnywhereInTheName() {
        FileManager files = FileManager.getInstance(app);
        assertTrue(files.isImage("A1_lk_1_secure.JPG"));
        assertTrue(files.isImage("slika.png"));
        // x.jpeg.tmp counts as an image, so the extension is looked for anywhere in the name, not
        // just at its end.
        assertTrue(files.isImage("x.jpeg.tmp"));
        assertFalse(files.isImage("fields.json"));
        assertTrue(files.isPdf("ugovor.PDF"));
        assertFalse(files.isPdf("ugovor.jpg"));
    }

    @Test
    public void writingAndReadingAFileLeavesItClosed() {
        FileManager files = FileManager.getInstance(app);
        File file = new File(app.getFilesDir(), "A1_lk_1.pdf");
        // Counts the process's open descriptors through /proc/self/fd, which exists only on Linux.
        int before = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            files.createFileWithoutEncryption(new byte[]{(byte) i}, file);
            assertArrayEquals(new byte[]{(byte) i}, files.getFileContentWithoutEncryption(file.getName()));
        }
        // Twenty write and read rounds; one leaked descriptor per call would add about 40, well
        // above the margin of 10.
        assertTrue(new File("/proc/self/fd").list().length < before + 10);
    }

    @Test
    public void filtersPickTheImagesOfOneIdentifier() throws Exception {
        for (String name : new String[]{"A1_lk_1_secure.jpg", "A1_lk_2.pdf", "A1_lk.txt", "A2_lk_1_secure.jpg"})
            new File(app.getFilesDir(), name).createNewFile();
        FileManager files = FileManager.getInstance(app);

        // Of the four files only A1_lk_1_secure.jpg is returned: A1_lk_2.pdf is a PDF, A1_lk.txt
        // has no image extension and A2_lk belongs to another identifier.
        assertArrayEquals(new String[]{new File(app.getFilesDir(), "A1_lk_1_secure.jpg").getAbsolutePath()}, files.getFilePaths("A1_lk"));

        // Both A1_lk files with a numbered suffix go; A1_lk.txt and the A2 file stay.
        files.deleteFiles("A1_lk");
        String[] left = app.getFilesDir().list();
        Arrays.sort(left);
        assertArrayEquals(new String[]{"A1_lk.txt", "A2_lk_1_secure.jpg"}, left);
    }
}

/*
 * Encrypts files to disk and decrypts them back into memory with Jetpack Security's EncryptedFile.
 * Both methods take the master key from the same Keystore alias and use the same streaming scheme,
 * which is what lets decryptFile read what encryptFile wrote. A file written with another key or
 * scheme cannot be opened by decryptFile.
 */
package rs.tellera.dsadocuments;

import android.content.Context;

import androidx.security.crypto.EncryptedFile;
import androidx.security.crypto.MasterKeys;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class SecurityHelper {
    private Context context;
    public SecurityHelper(Context context){
        this.context = context;
    }

    /**
     * Reads the whole plain file into memory and writes it encrypted to encryptedFileName, with a
     * Keystore master key created on first use. EncryptedFile will not open output over an
     * existing file, so the target must not exist.
     */
    public void encryptFile(String filePath, String encryptedFileName) throws Exception {
        String mainKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
        File file = new File(encryptedFileName);
        EncryptedFile encryptedFile = new EncryptedFile
                .Builder(file ,
                this.context, mainKeyAlias, EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB)
                .build();
        try (OutputStream os = encryptedFile.openFileOutput()) {
            byte[] data = Files.readAllBytes(Paths.get(filePath));
            os.write(data);
            os.flush();
        }
    }

    /**
     * Reads the decrypted stream in chunks of up to 1024 bytes until end of stream and returns the
     * whole plaintext as one array. The entire file is therefore held in memory.
     */
    public byte[] decryptFile(String encryptedFilePath) throws Exception {
        String mainKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);

        File fileToRead = new File(encryptedFilePath);

        EncryptedFile encryptedFile = new EncryptedFile.Builder(
                 fileToRead, this.context, mainKeyAlias, EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB)
                .build();
        FileInputStream inputStream = encryptedFile.openFileInput();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int nRead;
        byte[] data = new byte[1024];

        while ((nRead = inputStream.read(data)) != -1) {
            baos.write(data, 0, nRead);
        }
        inputStream.close();

        byte[] bytes = baos.toByteArray();
        baos.close();

        return bytes;
    }
}

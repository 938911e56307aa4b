/*
 * Lists, filters, reads, writes and deletes files in the app's private files directory, classing
 * them as images or PDFs by extension substrings. A single shared instance holds the Context used
 * for every call. The type arguments are plain substrings of the name; camera photos are named
 * identifier_timestamp_secure.jpg, so passing an identifier selects that field's files.
 */
package rs.tellera.dsadocuments;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileManager {
    private static final String TAG = "FileManager";
    private static FileManager instance;
    private final  Context context;

    /**
     * The first Context passed is kept; later arguments are ignored once the instance exists.
     */
    public static FileManager getInstance(Context context) {
        if (instance == null) {
            instance = new FileManager(context);
        }
        return instance;
    }

    private FileManager(Context context) {
        this.context = context;
    }

    /**
     * Deletes every image or PDF by name; other files stay, and any exception stops the loop and
     * is only printed.
     */
    public void deleteFiles() {
        try {
            String[] files = context.fileList();
            for (int i = 0; i < files.length; i++) {
                String fileName = files[i];
                if (!isImage(fileName) && !isPdf(fileName))
                    continue;
                context.deleteFile(fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only image or PDF files whose names contain type, matched case-sensitively.
     */
    public void deleteFiles(String type){
        try {

            String[] files = context.fileList();
            String fileName;
            for (int i = 0; i < files.length; i++) {
                fileName = files[i];
                if(!fileName.contains(type))
                    continue;
                if(!isImage(fileName) && !isPdf(fileName))
                    continue;
                context.deleteFile(fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike getFileNames(String), returns only images, not PDFs, as absolute paths.
     */
    public String[] getFilePaths(String type) {
        ArrayList<String> imageList = new ArrayList<>();
        String[] list = context.fileList();
        String fileName;
        for (int i = 0; i < list.length; i++) {
            fileName = list[i];
            if(isImage(fileName)) {
                try {
                    if(fileName.contains(type)) {
                        File absoluteFile = new File(context.getFilesDir(), fileName);
                        imageList.add(absoluteFile.getAbsolutePath());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return imageList.toArray(new String[0]);
    }

    /**
     * All image files in the directory as File objects, whatever their type.
     */
    public ArrayList<File> getFileNames() {
        ArrayList<File> imageList = new ArrayList<>();
        String[] list = context.fileList();
        String fileName;
        for (int i = 0; i < list.length; i++) {
            fileName = list[i];
            if(isImage(fileName)) {
                try {
                    File absoluteFile = new File(context.getFilesDir(), fileName);
                    imageList.add(absoluteFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return imageList;
    }

    public void logFiles() {
        ArrayList<File> fileNames = getFileNames();
        Log.d(TAG, String.valueOf(fileNames.size()));
        for (File fileName :
                fileNames) {
            Log.d(TAG, fileName.toString());
        }
    }

    /**
     * Matches the extension anywhere in the name, ignoring case, so "a.JPG" and "b.jpg.bak" both
     * count.
     */
    public boolean isImage(String fileName){
        if(fileName.toLowerCase().contains(".jpg") || fileName.toLowerCase().contains(".png") || fileName.toLowerCase().contains(".jpeg"))
            return true;
        return false;
    }

    public boolean isPdf(String fileName){
        if(fileName.toLowerCase().contains(".pdf"))
            return true;
        return false;
    }

    /**
     * Drops the last underscore and everything after it: "A7_1234_secure.jpg" gives "A7_1234".
     * With no underscore lastIndexOf is -1 and substring throws.
     */
    public String getId(String fileName){
        int index = fileName.lastIndexOf("_");
        return fileName.substring(0,index);
    }

    /**
     * Bare names, not paths, of images and PDFs whose names contain type.
     */
    public ArrayList<String> getFileNames(String type) {
        ArrayList<String> imageList = new ArrayList<>();
        String[] files = context.fileList();
        String fileName;
        for (int i = 0; i < files.length; i++) {
            fileName = files[i];
            if (isImage(fileName) || isPdf(fileName)) {
                if(fileName.contains(type)) {
                    try {
                        imageList.add(fileName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return imageList;
    }

    public String getPath(String fileName) {
        return context.getFilesDir() + "/" + fileName;
    }

    /**
     * Reads the bytes as stored, so for a "_secure" file they are still encrypted.
     */
    public byte[] getFileContentWithoutEncryption(String fileName) {
        String filePath = getPath(fileName);
        return FileUtility.getFileDataFromFile(new File(filePath));
    }

    /**
     * Creates or overwrites the file; an IOException is only logged and the caller is not told.
     */
    public void createFileWithoutEncryption(byte[] data, String fileName) {

        File file = new File(getPath(fileName));
        try (OutputStream os = new FileOutputStream(file)) {
            Log.d(TAG, file.getAbsolutePath());
            os.write(data);
            os.flush();

        } catch (IOException e) {
            Log.e(TAG, "Failed create file", e);
        }
    }

    /**
     * Same as the name-based overload but with a caller-chosen File; the stream is closed, and so
     * flushed, by try-with-resources.
     */
    public void createFileWithoutEncryption(byte[] data, File file) {

        try (OutputStream os = new FileOutputStream(file)) {
            os.write(data);
        } catch (IOException e) {
            Log.e(TAG, "Failed create file", e);
            e.printStackTrace();
        }
    }
}

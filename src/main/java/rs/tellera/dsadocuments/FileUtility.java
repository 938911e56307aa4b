/*
 * Reads a whole file into a byte array. readFileToByteArray checks the file in openInputStream,
 * then copies the stream in 4 KB chunks into a growing in-memory buffer through the chain
 * toByteArray, copy, copyLarge. The file length only picks the toByteArray overload and guards the
 * int limit. getFileDataFromFile is a separate path that sizes an array from the file channel,
 * prints any IOException and returns an empty array in that case.
 */
package rs.tellera.dsadocuments;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtility {
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
    public static final int EOF = -1;

    public static byte[] readFileToByteArray(File file) throws IOException {
        try (InputStream in = openInputStream(file)) {
            long length = file.length();
            // Both branches read the stream to EOF; the positive-length branch only adds the
            // Integer.MAX_VALUE check.
            return length > 0L ? toByteArray(in, length) : toByteArray(in);
        }
    }
    private static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        byte[] result;
        try {
            copy(input, output);
            result = output.toByteArray();
        } finally {
            output.close();
        }

        return result;
    }

    private static byte[] toByteArray(InputStream input, long size) throws IOException {
        // Integer.MAX_VALUE is the largest possible byte array. The size is used only for this
        // check, and the read itself grows the buffer as data arrives.
        if (size > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Size cannot be greater than Integer max value: " + size);
        } else {
            return toByteArray(input);
        }
    }

    private static int copy(InputStream input, OutputStream output) throws IOException {
        long count = copyLarge(input, output);
        // A count above Integer.MAX_VALUE is reported as -1 instead of a wrapped int; toByteArray
        // ignores this return value.
        return count > Integer.MAX_VALUE ? -1 : (int)count;
    }

    private static long copyLarge(InputStream input, OutputStream output) throws IOException {
        return copy(input, output, DEFAULT_BUFFER_SIZE);
    }

    private static long copy(InputStream input, OutputStream output, int bufferSize) throws IOException {
        return copyLarge(input, output, new byte[bufferSize]);
    }

    private static long copyLarge(InputStream input, OutputStream output, byte[] buffer) throws IOException {
        long count;
        int n;
        // Loops until read returns EOF (-1), writing only the n bytes each read delivered; e.g.
        // four full 4096-byte reads then one of 1000 bytes give a count of 17384.
        for(count = 0L; EOF != (n = input.read(buffer)); count += n) {
            output.write(buffer, 0, n);
        }

        return count;
    }

    /**
     * Checks run in this order: a missing file gives FileNotFoundException, and a directory or
     * unreadable file gives IOException, each naming the path.
     */
    private static FileInputStream openInputStream(File file) throws IOException {
        if (file.exists()) {
            if (file.isDirectory()) {
                throw new IOException("File '" + file + "' exists but is a directory");
            } else if (!file.canRead()) {
                throw new IOException("File '" + file + "' cannot be read");
            } else {
                return new FileInputStream(file);
            }
        } else {
            throw new FileNotFoundException("File '" + file + "' does not exist");
        }
    }

    public static byte[] getFileDataFromFile(File file) {

        try (FileInputStream fis = new FileInputStream(file)) {

            // The array length is the channel's current size cast to int.
            byte[] fileByteArray = new byte[(int) fis.getChannel().size()];
            fis.read(fileByteArray);
            return fileByteArray;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an exception was printed; callers get an empty array and cannot tell
        // it from an empty file.
        return new byte[0];
    }

}

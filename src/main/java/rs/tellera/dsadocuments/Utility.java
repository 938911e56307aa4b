/*
 * Collects stateless static helpers: turning camera Image data and Bitmaps into bytes, sizing a
 * ListView to its items, converting dp to pixels, parsing and formatting dates, stripping HTML,
 * spotting emulator model names, and checking and formatting numbers. The only internal call is
 * getBitmapBytes using getBytesFromBitmapChunk.
 */
package rs.tellera.dsadocuments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.util.Locale;

public class Utility {

    /**
     * Copies the first plane's buffer up to its capacity and decodes those bytes as an encoded
     * image into an RGB_565 bitmap, two bytes per pixel; BitmapFactory returns null when the bytes
     * cannot be decoded.
     */
    public static Bitmap getBitmap( Image image) {
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();

        byte[] bytes = new byte[buffer.capacity()];
        buffer.get(bytes);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * Measures every item with unspecified size and sets the list height to their sum plus the
     * dividers; for example 3 items of 40px with a 1px divider give 122px. Returns false and
     * changes nothing when no adapter is set.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, listView);
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() * Math.max(numberOfItems - 1, 0);

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();

            return true;

        } else {
            return false;
        }

    }

    /**
     * The cast truncates toward zero: 10dp at density 2.75 gives 27px.
     */
    public static int getPixels(Context context, int dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (dipValue * metrics.density);
    }


    /**
     * Tries day.month.year first, then year-month-day, and returns null when neither parses.
     * DateFormat.parse need not consume the whole string, so "01.02.2020x" still parses.
     */
    public static java.util.Date parseDate(String dateStr) {
        try {
            java.text.DateFormat fmt = new  java.text.SimpleDateFormat("dd.MM.yyyy");
            return fmt.parse(dateStr);
        }
        catch (ParseException e){
            // fall back to the ISO format
        }
        try {
            java.text.DateFormat fmt = new  java.text.SimpleDateFormat("yyyy-MM-dd");
            return fmt.parse(dateStr);
        }
        catch (ParseException e){
            // neither format matches
        }

        return null;
    }

    public static String parseDate(java.util.Date date)
    {
        // Formats with the device's default locale, for example 5 March 2021 as "05.03.2021".
        java.text.DateFormat fmt = new  java.text.SimpleDateFormat("dd.MM.yyyy");
        return fmt.format(date);
    }

    public static String parseTime(java.util.Date date)
    {
        java.text.DateFormat fmt = new  java.text.SimpleDateFormat("HH:mm:ss");
        return fmt.format(date);
    }

    @SuppressWarnings("deprecation")
    public static String stripHtml(String html) {
        // API 24 and later use the overload with a mode flag; older versions use the one-argument
        // form. Both return the text without tags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            return Html.fromHtml(html).toString();
        }
    }

    public static byte[] getFileDataFromBitmap(Bitmap bitmap){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }



    /**
     * Copies raw pixels tile by tile in a 3 by 3 grid, since (int)Math.sqrt(10) is 3, so bytes
     * come in tile order, not scan-line order. Example: a 300 by 300 ARGB_8888 bitmap gives 100 by
     * 100 tiles of 40000 bytes each, filling all 360000 bytes.
     */
    public static byte[] getBitmapBytes(Bitmap bitmap) {
        int size = bitmap.getRowBytes() * bitmap.getHeight();
        byte[] byteArray = new byte[size];

        int chunksX = (int)Math.sqrt(10);
        int chunksY = chunksX;
        int stepY = bitmap.getHeight()  / chunksY;
        int stepX = bitmap.getWidth()   / chunksX;

        int mStart = 0;
        int yStart = 0;
        for(int y = 0; y < chunksY; ++y)
        {

            int xStart = 0;
            for(int x = 0; x < chunksX; ++x)
            {
                Bitmap output = Bitmap.createBitmap(bitmap, xStart, yStart, stepX, stepY);
                byte[] temp = getBytesFromBitmapChunk(output);
                System.arraycopy(temp, 0, byteArray, mStart, temp.length);
                mStart += temp.length;
                xStart += stepX;

                // Each tile is recycled as soon as its bytes are copied.
                output.recycle();
            }
            yStart += stepY;
        }

        return byteArray;
    }

    /**
     * Allocates rowBytes times height and copies the pixels in the bitmap's own config, then
     * returns the buffer's backing array.
     */
    private static byte[] getBytesFromBitmapChunk(Bitmap bitmap) {
        int size = bitmap.getRowBytes() * bitmap.getHeight();
        ByteBuffer b = ByteBuffer.allocate(size);
        bitmap.copyPixelsToBuffer(b);
        b.rewind();

        return b.array();
    }

    /**
     * True when the model name starts with "sdk", equals "google_sdk", or contains "Emulator" or
     * "Android SDK".
     */
    public static boolean buildModelContainsEmulatorHints(String model) {
        if (model.startsWith("sdk") ||
                "google_sdk".equals(model) ||
                model.contains("Emulator") ||
                model.contains("Android SDK")) {
            return true;
        }
        return false;
    }
    /**
     * Accepts anything Double.parseDouble takes, including "NaN", "1e3" and surrounding
     * whitespace; a null argument throws NullPointerException rather than returning false.
     */
    public static boolean isNumeric(String strNum) {
        try {
            Double.parseDouble(strNum);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Always uses a dot and two decimals, so 3.14159f gives "3.14"; if formatting throws, the
     * error is logged and "" is returned.
     */
    public static String toFloatString(float fValue) {
        String sValue = "";
        try {
            sValue = String.format(Locale.US,"%.2f", fValue);
        } catch (Exception ex) {
            Log.d("toFloatString", "value: " + fValue + " error: " + ex.toString());
        }

        return sValue;
    }
}

/*
 * Draws two white vertical and two white horizontal lines, 2 pixels wide, cutting the view into
 * equal thirds each way.
 */
package rs.tellera.dsadocuments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Grid of thin lines drawn over the camera preview to help frame the document.
 */
public class PixelGridView extends View {
    private static final int COLUMNS = 3;
    private static final int ROWS = 3;
    private final Paint paint = new Paint();

    public PixelGridView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Starting at 1 and stopping before COLUMNS draws only the inner lines: with width 900, x
        // is 300 and 600; integer division rounds down.
        for (int i = 1; i < COLUMNS; i++) {
            canvas.drawLine(width * i / COLUMNS, 0, width * i / COLUMNS, height, paint);
        }
        for (int i = 1; i < ROWS; i++) {
            canvas.drawLine(0, height * i / ROWS, width, height * i / ROWS, paint);
        }
    }
}

/*
 * Checks the applications list after sign-in: how many rows a free and a limited agent get, the
 * texts of each row's four views, and the row background colours.
 */
package rs.tellera.dsadocuments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

public class PretragaZahtevaFragmentTest extends AppTestBase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheApplicationsOfTheLast30Days() throws Exception {
        RecyclerView list = openApplicationsList("jedan").findViewById(R.id.recyclerView);
        // Every application but the one of 45 days ago: "jedan" is not limited to their own.
        assertEquals(6, list.getAdapter().getItemCount());

        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Name and JMBG share textView1, separated by three spaces.
        assertEquals("Petar Petrović   0101990710008", text(row, R.id.textView1));
        // The first application is two days old; the expected date is formatted with the app's own
        // Utility.parseDate.
        assertEquals(Utility.parseDate(new java.util.Date(System.currentTimeMillis() - 2 * 86400000L)), text(row, R.id.textView2));
        assertEquals("Dorada dokumentacije", text(row, R.id.textView3));
        assertEquals("", text(row, R.id.textView4));
        assertEquals(ContextCompat.getColor(app, R.color.green_dark), ((ColorDrawable) row.getBackground()).getColor());

        // Row 3 may be off screen, so the list is scrolled and its holder awaited.
        list.scrollToPosition(3);
        waitFor(() -> list.findViewHolderForAdapterPosition(3) != null);
        assertEquals("5004", text(list.findViewHolderForAdapterPosition(3).itemView, R.id.textView4));
    }

    @Test
    public void restrictedAgentSeesOnlyTheirOwnApplicationsWithTheirRowColours() throws Exception {
        RecyclerView list = openApplicationsList("ograniceni").findViewById(R.id.recyclerView);
        // Only two applications belong to ograniceni.
        assertEquals(2, list.getAdapter().getItemCount());
        View rejected = list.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(text(rejected, R.id.textView1).startsWith("Marko Marković"));
        // This second row is expected in red_bright.
        assertEquals(ContextCompat.getColor(app, R.color.red_bright), ((ColorDrawable) rejected.getBackground()).getColor());
    }
}

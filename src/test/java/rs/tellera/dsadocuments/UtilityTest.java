/*
 * Checks that setListViewHeightBasedOnItems sets a ListView whose adapter is empty to a layout
 * height of 0, replacing the 100 it started with.
 */
package rs.tellera.dsadocuments;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void emptyListIsSizedToNothing() {
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        // A 2-pixel divider is set, so the result of 0 shows that no divider height is added when
        // there are no items.
        list.setDividerHeight(2);
        list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, new ArrayList<>()));
        Utility.setListViewHeightBasedOnItems(list);
        assertEquals(0, list.getLayoutParams().height);
    }
}

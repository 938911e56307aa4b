/*
 * Turns display-text items into a string adapter for a searchable spinner, with a localized
 * placeholder entry first, and maps item indexes to spinner positions by adding one.
 */
package rs.tellera.dsadocuments;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fills a spinner with items shown by their display text. Position 0 stands for "none", and item
 * i sits at position i + 1.
 */
public class Select {
    private final Activity activity;
    private final SearchableSpinner spinner;

    public Select(Activity activity, SearchableSpinner spinner) {
        this.activity = activity;
        this.spinner = spinner;
    }

    public void setEmptySpinner() {
        setValues(new ArrayList<ISpinnerDisplayable>());
    }

    public void setValues(List<? extends ISpinnerDisplayable> values) {
        ArrayList<String> texts = new ArrayList<>();
        // The placeholder goes in first so it takes position 0; with an empty list it is the only
        // entry.
        texts.add(activity.getString(R.string.choose_first_element));
        for (ISpinnerDisplayable value : values) {
            texts.add(value.getDisplayText());
        }
        // A new adapter is built on every call, so earlier items are replaced, not appended.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, texts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    public void setArrayValues(ISpinnerDisplayable[] values) {
        setValues(Arrays.asList(values));
    }

    /**
     * Index -1 selects "none".
     */
    public void selectOption(int index) {
        // With three items, index 2 selects position 3; indexes outside -1 to count - 1 are passed
        // to the spinner as they are.
        spinner.setSelection(index + 1);
    }
}

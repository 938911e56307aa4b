// Stand-in for the searchable-spinner library (not served by any registry here): a Spinner whose
// picker is a dialog with the given title and positive button.
package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

public class SearchableSpinner extends Spinner {
    private String title;
    private String positiveButton;

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }

    @Override
    public boolean performClick() {
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setAdapter((ListAdapter) getAdapter(), (dialog, which) -> setSelection(which))
                .setPositiveButton(positiveButton, null)
                .show();
        return true;
    }
}

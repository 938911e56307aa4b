package rs.tellera.dsadocuments.models;

import rs.tellera.dsadocuments.ISpinnerDisplayable;

/**
 * Goods (roba) of a product, listed in the filter's goods spinner.
 */
public class Goods implements ISpinnerDisplayable {
    private String code;
    private String description;

    public String getCode() {
        return code;
    }

    @Override
    public String getDisplayText() {
        return code + " " + description;
    }
}

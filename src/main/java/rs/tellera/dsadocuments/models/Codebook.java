package rs.tellera.dsadocuments.models;

import java.util.ArrayList;

/**
 * Code and description pair of a lookup list (šifarnik).
 */
public class Codebook {
    private String code;
    private String description;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * A list reply carries bare values, so each value is both the code and the description.
     */
    public static ArrayList<Codebook> createCodebooks(String[] values) {
        ArrayList<Codebook> codebooks = new ArrayList<>();
        for (String value : values) {
            Codebook codebook = new Codebook();
            codebook.code = value;
            codebook.description = value;
            codebooks.add(codebook);
        }
        return codebooks;
    }
}

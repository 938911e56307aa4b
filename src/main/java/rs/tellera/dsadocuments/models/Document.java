/*
 * Declares a code and a description as private fields, with no constructor or accessors.
 */
package rs.tellera.dsadocuments.models;

public class Document {
    private String code;
    private String description;
}

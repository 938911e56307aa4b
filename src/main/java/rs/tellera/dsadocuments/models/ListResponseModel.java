/*
 * Public-field holder for a message, an attempt number and field names.
 */
package rs.tellera.dsadocuments.models;

public class ListResponseModel {
    public String message;
    public int attempt;
    public String[] fields;
}

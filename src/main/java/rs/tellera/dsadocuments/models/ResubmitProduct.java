/*
 * An empty model type that holds no fields and no methods.
 */
package rs.tellera.dsadocuments.models;

public class ResubmitProduct {
}

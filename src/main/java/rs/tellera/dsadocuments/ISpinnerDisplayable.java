/*
 * Contract for objects that supply their own display text as a string.
 */
package rs.tellera.dsadocuments;

public interface ISpinnerDisplayable {
    String getDisplayText();
}

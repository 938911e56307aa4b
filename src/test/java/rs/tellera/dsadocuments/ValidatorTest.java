/*
 * Cases for Validator.isJmbgValid: exactly 13 characters, and the leading day, month and three
 * year digits must form a real date that is not in the future.
 */
package rs.tellera.dsadocuments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidatorTest {

    @Test
    public void jmbgHasExactlyThirteenCharacters() {
        assertTrue(Validator.isJmbgValid("0101990710008"));
        assertFalse(Validator.isJmbgValid("010199071000"));
        assertFalse(Validator.isJmbgValid("01019907100080"));
    }

    @Test
    public void jmbgDateMustExist() {
        // 31 February, month 13 and a letter in the day are each refused.
        assertFalse(Validator.isJmbgValid("3102990710008"));
        assertFalse(Validator.isJmbgValid("0113990710008"));
        assertFalse(Validator.isJmbgValid("0a01990710008"));
    }

    @Test
    public void jmbgDateMustNotBeInTheFuture() {
        // Year digits 099 read as 2099, which is still ahead.
        assertFalse(Validator.isJmbgValid("0101099710008"));
    }

    @Test
    public void yearStartingWith9IsOfThe1900sAndOthersOfThe2000s() {
        // 1999 has passed; 2999 would be in the future.
        assertTrue(Validator.isJmbgValid("0101999710008"));
        // 29 February exists in 2000, not in 1000.
        assertTrue(Validator.isJmbgValid("2902000710008"));
    }
}

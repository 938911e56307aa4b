/*
 * Checks user input: JMBG length and embedded birth date, email addresses, phone numbers with a
 * +381, 381 or 0 prefix, regular expressions and null-or-empty strings. Each check is a static
 * method with no shared state, and isJmbgValid relies on tryParseInt.
 */
package rs.tellera.dsadocuments;

import android.util.Patterns;

import java.util.ArrayList;

import org.joda.time.LocalDate;

public class Validator {
    /**
     * Returns null instead of throwing when the text is not an int.
     */
    public static Integer tryParseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Checks only length 13 and that the first seven digits form a date not after today; the later
     * digits are not examined. Years starting with 9 map to 1000 plus the value, others to 2000
     * plus: "0101990" gives 1990-01-01 and "0101005" gives 2005-01-01. An impossible date such as
     * day 31 of month 2 makes LocalDate throw, which returns false.
     */
    static public boolean isJmbgValid(String jmbg) {
        boolean jmbgValid = false;
        if(jmbg.length() == 13) {
            jmbgValid = true;
        }

        if(jmbgValid) {
            Integer day = tryParseInt(jmbg.substring(0, 2));
            Integer month = tryParseInt(jmbg.substring(2, 4));
            Integer year = tryParseInt(jmbg.substring(4, 7));

            if(day == null || month == null || year == null)  {
                return false;
            }

            try {
                Integer yearFull;
                if(jmbg.substring(4, 7).startsWith("9")) {
                    yearFull = 1000 + year;
                }
                else {
                    yearFull = 2000 + year;
                }

                LocalDate dob = new LocalDate(yearFull, month, day);
                LocalDate now = LocalDate.now();
                if (dob.isAfter(now))
                    return false;
            }
            catch (Exception e) {
                return false;
            }

        }

        return jmbgValid;
    }

    /**
     * An empty string is rejected before the pattern runs.
     */
    static public boolean isValidMail(String mail) {
        if (mail.isEmpty())
            return false;

        return Patterns.EMAIL_ADDRESS.matcher(mail).matches();
    }

    /**
     * Strips one prefix, checked in the order +381, 381, 0, then allows only digits and the
     * separators slash, dash and space, with 8 or 9 digits left. Example: "064/123-4567" drops the
     * 0 and counts 9 digits, so it passes; "+38164123" leaves 5 digits and fails.
     */
    public static boolean isValidTelephone(String telephone) {
        if (telephone.isEmpty())
            return false;

        String telephoneSubstring = null;


        if (telephone.startsWith("+381") && telephone.length() > 4)
        {
            telephoneSubstring = telephone.substring(4, telephone.length());
        }
        else if(telephone.startsWith("381") && telephone.length() > 3)
        {
            telephoneSubstring = telephone.substring(3, telephone.length());
        }
        else if (telephone.startsWith("0") && telephone.length() > 1)
        {
            telephoneSubstring = telephone.substring(1, telephone.length());
        }
        else {
            return false;
        }

        ArrayList<String> skipChars = new ArrayList<>();
        skipChars.add("/");
        skipChars.add("-");
        skipChars.add(" ");

        ArrayList<String> numberChars = new ArrayList<>();
        numberChars.add("1");
        numberChars.add("2");
        numberChars.add("3");
        numberChars.add("4");
        numberChars.add("5");
        numberChars.add("6");
        numberChars.add("7");
        numberChars.add("8");
        numberChars.add("9");
        numberChars.add("0");


        String normalizedTelephone = "+381";
        int numberOfTelephoneDigits = 0;

        for (int i = 0; i < telephoneSubstring.length(); i++)
        {
            String character = telephoneSubstring.substring(i,i+1);
            if (numberChars.contains(character)) {
                normalizedTelephone += character;
                numberOfTelephoneDigits++;
            }
            else if(skipChars.contains(character)) {
                // separators are skipped
            }
            else {
                // Any other character, such as a letter or a dot, rejects the number at once.
                return false;
            }
        }

        if (numberOfTelephoneDigits != 8 && numberOfTelephoneDigits != 9)
            return false;


        return true;
    }

    public static boolean validateRegex(String stringVal, String regex) {
        // String.matches requires the whole string to match, not just a part.
        return stringVal.matches(regex);
    }

    /**
     * True for null and for "".
     */
    public static boolean isNullOrEmpty(String str) {
        if(str == null)
            return true;

        return str.isEmpty();
    }
}

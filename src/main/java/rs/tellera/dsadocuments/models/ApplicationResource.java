/*
 * Holds one application record in public fields with its status codes, and derives a display name
 * and a method keyword from them.
 */
package rs.tellera.dsadocuments.models;

public class ApplicationResource {

    /**
     * Codes that externalStatus holds; ApplicationResourceAdapter picks row colors by them, and
     * getMethod maps some of them to a keyword.
     */
    public static final int UNOS_U_TOKU = 0,
        SPREMAN_ZA_SLANJE = 1,
        POSLAT = 2,
        STORNIRAN_UNOS = 3,
        ODOBREN = 4,
        SPREMAN_ZA_STAMPU = 5,
        ODBIJEN_RESUBMIT = 6,
        ODBIJEN = 7,
        REALIZOVAN = 8,
        STORNIRAN = 9,
        REWORK = 10,
        ODSTAMPAN = 11,
        DOPUNA_UGOVORNE_DOKUMENTACIJE = 12,
        AKTIVAN = 13,
        PONOVLJENA_DOPUNA = 14,
        CEKA_MANUELNO_ODOBRAVANJE = 15,
        UPLOAD_DOKUMENTACIJA = 16;

    public String date, applicationDate, contractDocumentationDate, personalIdNumber, username, idFrontend, agentFirstname, agentLastname;

    public String productCodeDescription, pointOfSalesDescription, goodsDescription;
    public int coreId, coreKd2Id, externalStatus, productCode, pointOfSale, goods;
    public String sendingRemark, externalStatusDescription;
    public Maturity termScale;
    public Currency currency;
    public double loanAmount, anuityAmount, downpaymentAmount;

    public String primaryAccount, firstName, lastName;

    /**
     * Each part is added only when non-empty, and the last name always gets a leading space. A
     * last name "B" alone gives " B", and with neither the result is "".
     */
    public String getFirstAndLastName() {
        String text = "";
        if (firstName != null && !firstName.isEmpty())
            text += firstName;
        if (lastName != null && !lastName.isEmpty())
            text += " " + lastName;
        return text;
    }

    /**
     * Status 12 or 11 gives "CONTRACT", 10 gives "UPLOAD", 6 gives "RESUBMIT", and every other
     * code, unknown ones included, gives "UPDATE".
     */
    public String getMethod() {
        if (externalStatus == DOPUNA_UGOVORNE_DOKUMENTACIJE || externalStatus == ODSTAMPAN)
            return "CONTRACT";
        else if (externalStatus == REWORK)
            return "UPLOAD";
        else if (externalStatus == ODBIJEN_RESUBMIT)
            return "RESUBMIT";
        return "UPDATE";
    }
}

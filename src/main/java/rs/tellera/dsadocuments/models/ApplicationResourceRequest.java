/*
 * Carries the filter values for an application list query as strings, with dates turned into
 * day.month.year text. Static factories fill in either only the agent username, the username and
 * point of sale, or the full filter set. Any field that is not set stays null.
 */
package rs.tellera.dsadocuments.models;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ApplicationResourceRequest {
    /**
     * Every value is a string, and an unset filter remains null.
     */
    private String dateFrom, dateTo, productCode, goods, status, statusKD2, personalIdNumber, agentUsername, pointOfSales;

    public String getDateFrom() {
        return dateFrom;
    }

    /**
     * A Date is formatted here, while the String overload below stores its text as given, with no
     * format check.
     */
    public void setDateFrom(Date d) {
        this.dateFrom = getDateString(d);
    }

    public String getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date d) {
        this.dateTo = getDateString(d);
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPersonalIdNumber() {
        return personalIdNumber;
    }

    public void setPersonalIdNumber(String personalIdNumber) {
        this.personalIdNumber = personalIdNumber;
    }

    public String getAgentUsername() {
        return agentUsername;
    }

    public void setAgentUsername(String agentUsername) {
        this.agentUsername = agentUsername;
    }

    public String getPointOfSales() {
        return pointOfSales;
    }

    public void setPointOfSales(String pointOfSales) {
        this.pointOfSales = pointOfSales;
    }

    /**
     * Stores the text unchanged, so it matches dates set from a Date only if it is already in the
     * dd.MM.yyyy form.
     */
    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    public String getStatusKD2() {
        return statusKD2;
    }

    public void setStatusKD2(String statusKD2) {
        this.statusKD2 = statusKD2;
    }

    /**
     * Sets only the agent username; every other filter stays null.
     */
    public static ApplicationResourceRequest requestForCoordinator(String username) {
        ApplicationResourceRequest request = new ApplicationResourceRequest();
        request.setAgentUsername(username);

        return request;
    }

    public static ApplicationResourceRequest requestForCoordinator(String username, String pointOfSales) {
        ApplicationResourceRequest request = new ApplicationResourceRequest();
        request.setAgentUsername(username);
        request.setPointOfSales(pointOfSales);

        return request;
    }

    /**
     * identificationNumber goes into personalIdNumber. No factory sets statusKD2, so it stays null
     * here, and null dates also stay null.
     */
    public static ApplicationResourceRequest requestWithFilters(Date dateF, Date dateT, String productCode, String goods, String status, String identificationNumber,
                                                                String agentUsername, String pointOfSales) {
        ApplicationResourceRequest request = new ApplicationResourceRequest();

        request.setDateFrom(dateF);
        request.setDateTo(dateT);
        request.setProductCode(productCode);
        request.setGoods(goods);
        request.setStatus(status);
        request.setPersonalIdNumber(identificationNumber);
        request.setAgentUsername(agentUsername);
        request.setPointOfSales(pointOfSales);

        return request;
    }

    /**
     * A new formatter is built on each call, so no SimpleDateFormat instance is shared between
     * threads, and it uses the default time zone. The fifth day of the third month comes out as
     * "05.03." followed by the four-digit year.
     */
    private static String getDateString(Date d) {
        if (d == null)
            return null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
        return simpleDateFormat.format(d);
    }
}

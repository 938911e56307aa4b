/*
 * Plain bean holding five string attributes of a point of sale and its merchant, reached only
 * through getters and setters.
 */
package rs.tellera.dsadocuments.models;

public class PointOfSale {
    /**
     * All fields start null, and setters store values unchanged with no trimming or validation, so
     * readers must handle null.
     */
    private String merchantOrgUnit;
    private String merchantIdNumber;
    private String pointOfSalesId;
    private String pointOfSalesDesc;
    private String merchant;

    public String getMerchantOrgUnit() {
        return merchantOrgUnit;
    }

    public void setMerchantOrgUnit(String merchantOrgUnit) {
        this.merchantOrgUnit = merchantOrgUnit;
    }

    public String getMerchantIdNumber() {
        return merchantIdNumber;
    }

    public void setMerchantIdNumber(String merchantIdNumber) {
        this.merchantIdNumber = merchantIdNumber;
    }

    public String getPointOfSalesId() {
        return pointOfSalesId;
    }

    public void setPointOfSalesId(String pointOfSalesId) {
        this.pointOfSalesId = pointOfSalesId;
    }

    public String getPointOfSalesDesc() {
        return pointOfSalesDesc;
    }

    public void setPointOfSalesDesc(String pointOfSalesDesc) {
        this.pointOfSalesDesc = pointOfSalesDesc;
    }

    public String getMerchant() {
        return merchant;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }
}

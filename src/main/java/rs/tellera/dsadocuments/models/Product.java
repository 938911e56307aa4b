/*
 * Describes one product through codes and descriptions, amount limits, currency, term scale,
 * downpayment and deposit settings, and five document arrays. It is a plain bean whose setters
 * store values without checks. getDisplayText builds the text this type supplies as an
 * ISpinnerDisplayable.
 */
package rs.tellera.dsadocuments.models;

import rs.tellera.dsadocuments.ISpinnerDisplayable;

public class Product implements ISpinnerDisplayable{

    private String productCode;
    private String productCodeDescription;
    /**
     * This numeric code sits beside its text description and defaults to 0, while the description
     * starts as null.
     */
    private int contractTypeCode;
    private String contractTypeDescription;
    /**
     * The limits are doubles and no setter compares them, so nothing here keeps minimalAmount at
     * or below maximalAmount.
     */
    private double minimalAmount;
    private double maximalAmount;
    /**
     * The Currency and Maturity objects are held by reference. termScale carries the minimal,
     * maximal and current periods, each with its own unit.
     */
    private Currency currency;
    private Maturity termScale;
    /**
     * Each required amount sits beside its percentage, but this class never derives one from the
     * other.
     */
    private double requiredDownpayment;
    private double downpaymentPercentage;
    private double requiredDeposit;
    private double depositPercentage;
    /**
     * Each of these five arrays is null until set. Getters return the stored array itself, so
     * edits to its elements are seen by every holder.
     */
    private Document[] requiredDocumentation;
    private Document[] defaultDocumentation;
    private Document[] allowedDocumentation;
    private Document[] requiredInsurance;
    private Document[] optionalIsurance;
    private String loanPurpose;
    /**
     * The manual amounts are kept apart from requiredDownpayment and requiredDeposit, and nothing
     * here combines them.
     */
    private double manualDownpaymentAmount;
    private double manualDepositAmount;

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductCodeDescription() {
        return productCodeDescription;
    }

    public void setProductCodeDescription(String productCodeDescription) {
        this.productCodeDescription = productCodeDescription;
    }

    public int getContractTypeCode() {
        return contractTypeCode;
    }

    public void setContractTypeCode(int contractTypeCode) {
        this.contractTypeCode = contractTypeCode;
    }

    public String getContractTypeDescription() {
        return contractTypeDescription;
    }

    public void setContractTypeDescription(String contractTypeDescription) {
        this.contractTypeDescription = contractTypeDescription;
    }

    public double getMinimalAmount() {
        return minimalAmount;
    }

    public void setMinimalAmount(double minimalAmount) {
        this.minimalAmount = minimalAmount;
    }

    public double getMaximalAmount() {
        return maximalAmount;
    }

    public void setMaximalAmount(double maximalAmount) {
        this.maximalAmount = maximalAmount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public Maturity getTermScale() {
        return termScale;
    }

    public void setTermScale(Maturity termScale) {
        this.termScale = termScale;
    }

    public double getRequiredDownpayment() {
        return requiredDownpayment;
    }

    public void setRequiredDownpayment(double requiredDownpayment) {
        this.requiredDownpayment = requiredDownpayment;
    }

    public double getDownpaymentPercentage() {
        return downpaymentPercentage;
    }

    public void setDownpaymentPercentage(double downpaymentPercentage) {
        this.downpaymentPercentage = downpaymentPercentage;
    }

    public double getRequiredDeposit() {
        return requiredDeposit;
    }

    public void setRequiredDeposit(double requiredDeposit) {
        this.requiredDeposit = requiredDeposit;
    }

    public double getDepositPercentage() {
        return depositPercentage;
    }

    public void setDepositPercentage(double depositPercentage) {
        this.depositPercentage = depositPercentage;
    }

    public Document[] getRequiredDocumentation() {
        return requiredDocumentation;
    }

    /**
     * Keeps the caller's array reference, so later edits to that array also show up here.
     */
    public void setRequiredDocumentation(Document[] requiredDocumentation) {
        this.requiredDocumentation = requiredDocumentation;
    }

    public Document[] getDefaultDocumentation() {
        return defaultDocumentation;
    }

    public void setDefaultDocumentation(Document[] defaultDocumentation) {
        this.defaultDocumentation = defaultDocumentation;
    }

    public Document[] getAllowedDocumentation() {
        return allowedDocumentation;
    }

    public void setAllowedDocumentation(Document[] allowedDocumentation) {
        this.allowedDocumentation = allowedDocumentation;
    }

    public Document[] getRequiredInsurance() {
        return requiredInsurance;
    }

    public void setRequiredInsurance(Document[] requiredInsurance) {
        this.requiredInsurance = requiredInsurance;
    }

    /**
     * Returns the stored array, not a copy, so changes to its elements affect this product.
     */
    public Document[] getOptionalIsurance() {
        return optionalIsurance;
    }

    public void setOptionalIsurance(Document[] optionalIsurance) {
        this.optionalIsurance = optionalIsurance;
    }

    public String getLoanPurpose() {
        return loanPurpose;
    }

    public void setLoanPurpose(String loanPurpose) {
        this.loanPurpose = loanPurpose;
    }

    public double getManualDownpaymentAmount() {
        return manualDownpaymentAmount;
    }

    public void setManualDownpaymentAmount(double manualDownpaymentAmount) {
        this.manualDownpaymentAmount = manualDownpaymentAmount;
    }

    public double getManualDepositAmount() {
        return manualDepositAmount;
    }

    public void setManualDepositAmount(double manualDepositAmount) {
        this.manualDepositAmount = manualDepositAmount;
    }

    @Override
    public String getDisplayText() {
        // Joins the code and description with one space. For example, code 101 and description
        // Cash give "101 Cash". A null part appears as the text null.
        return productCode + " " + productCodeDescription;
    }
}

/*
 * Describes a term range as three period-and-unit pairs: minimal, maximal and current. Each period
 * is an int and each unit is a free string, so callers must check that a period and its unit fit
 * together.
 */
package rs.tellera.dsadocuments.models;

public class Maturity {
    /**
     * Setters apply no checks. Periods start at 0 and units at null, and nothing keeps the minimum
     * below the maximum.
     */
    private int minimalPeriod;
    private String minimalUnitOfTime;
    private int maximalPeriod;
    private String maximalUnitOfTime;
    private int period;
    private String unitOfTime;

    public int getMinimalPeriod() {
        return minimalPeriod;
    }

    public void setMinimalPeriod(int minimalPeriod) {
        this.minimalPeriod = minimalPeriod;
    }

    public String getMinimalUnitOfTime() {
        return minimalUnitOfTime;
    }

    public void setMinimalUnitOfTime(String minimalUnitOfTime) {
        this.minimalUnitOfTime = minimalUnitOfTime;
    }

    public int getMaximalPeriod() {
        return maximalPeriod;
    }

    public void setMaximalPeriod(int maximalPeriod) {
        this.maximalPeriod = maximalPeriod;
    }

    public String getMaximalUnitOfTime() {
        return maximalUnitOfTime;
    }

    public void setMaximalUnitOfTime(String maximalUnitOfTime) {
        this.maximalUnitOfTime = maximalUnitOfTime;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public String getUnitOfTime() {
        return unitOfTime;
    }

    public void setUnitOfTime(String unitOfTime) {
        this.unitOfTime = unitOfTime;
    }
}

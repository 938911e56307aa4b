/*
 * Read-only access to a form page's data: jmbg, product and goods codes and descriptions, amounts,
 * down payment, term, status, request ID, and any property's current value by name.
 */
package rs.tellera.dsadocuments;

public interface IFormularPageDataProvider {

    String  getJmbg();

    String getProductCode();

    String getProductDescription();

    String getGoodsCode();

    String getGoodsDescription();

    int getPreviousApplication();

    int getStatusCode();

    String getMethod();

    float getAmount();

    float getDownpaymentAmount();

    float getDownpaymentPercentage();

    int getTerm();

    String getRequestId();

    String getCurrentValue(String propertyName);
}

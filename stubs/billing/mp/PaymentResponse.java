/*
 * Stand-in for the billing service's payment answer, not the real service.
 */
package mp;

public class PaymentResponse {

    private final String productName;
    private final String creditAmount;

    public PaymentResponse(String productName, String creditAmount) {
        this.productName = productName;
        this.creditAmount = creditAmount;
    }

    String getProductName() {
        return productName;
    }

    public String getCreditAmount() {
        return creditAmount;
    }
}

/*
 * Stand-in for the billing service's payment request, not the real service: it only holds what
 * the app sets on it.
 */
package mp;

public class PaymentRequest {

    private final String productName;

    private PaymentRequest(String productName) {
        this.productName = productName;
    }

    String getProductName() {
        return productName;
    }

    public static class PaymentRequestBuilder {
        private String productName;

        public void setService(String serviceId, String appSecret) {
        }

        public void setDisplayString(String displayString) {
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public void setType(int type) {
        }

        public void setIcon(int icon) {
        }

        public PaymentRequest build() {
            return new PaymentRequest(productName);
        }
    }
}

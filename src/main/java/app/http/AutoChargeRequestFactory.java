package app.http;

import org.ksoap2.serialization.SoapObject;

/**
 * Subclasses choose what AutoChargeTask sends; the task reads the factory from its concrete
 * subclass.
 */
public abstract class AutoChargeRequestFactory {
    /**
     * Build the request to send
     * 
     * @return the SOAP request
     */
    public abstract SoapObject buildRequest();

    /**
     * The default factory build a simple request
     */
    public static class DefaultAutoChargeRequestFactory extends AutoChargeRequestFactory
    {

        @Override
        public SoapObject buildRequest() {
            // Namespace plus method name must stay in step with the action URL that AutoChargeTask
            // passes.
            SoapObject request = new SoapObject("http://www.jalvatra.com/", "GetAutoChargeAmounts");
            request.addProperty("idClient", -1);
            request.addProperty("clientType", 32);
            return request;
        }

    }
}

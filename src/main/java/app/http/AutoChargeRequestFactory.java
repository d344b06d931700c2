package app.http;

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
    public abstract l.c.e.h_2 buildRequest();

    /**
     * The default factory build a simple request
     */
    public static class DefaultAutoChargeRequestFactory extends AutoChargeRequestFactory
    {

        @Override
        public l.c.e.h_2 buildRequest() {
            // Namespace plus method name must stay in step with the action URL that AutoChargeTask
            // passes.
            l.c.e.h_2 request = new l.c.e.h_2("http://www.jalvatra.com/", "GetAutoChargeAmounts");
            request.j("idClient", -1);
            request.j("clientType", 32);
            return request;
        }

    }
}

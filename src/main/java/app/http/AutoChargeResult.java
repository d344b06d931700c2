package app.http;

import org.ksoap2.serialization.SoapObject;

/**
 * AutoChargeTask sets code 1 on success with the reply in request, and code 2 on failure with
 * request null.
 */
public class AutoChargeResult
{
    public final int code;
    public final SoapObject request;

    /**
     * Create holder holding the response.
     * 
     * @param code the code of the error
     * @param request the received request
     * @param e should contain an exception
     */
    public AutoChargeResult(int code, SoapObject request, Exception e)
    {
        this.code = code;
        this.request = request;
    }
}

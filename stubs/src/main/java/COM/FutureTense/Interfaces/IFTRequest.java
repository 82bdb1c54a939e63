/*
 * Stand-in for the host content server: the HTTP request behind a context.
 * The stand-in's implementation is COM.FutureTense.Common.CS.Request.
 */
package COM.FutureTense.Interfaces;

import java.util.Enumeration;

public interface IFTRequest {

    String getScheme();

    String getServerName();

    int getServerPort();

    Enumeration getHeaderNames();

    String getHeader(String name);
}

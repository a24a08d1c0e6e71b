// Stand-in for the outside common library's HTTP error (not served by any registry): a reply outside 2xx.
package com.tds.common.net.exception;

public class ServerException extends RuntimeException {
    public final int statusCode;
    public final String responseBody;

    public ServerException(int statusCode, String responseBody) {
        super("HTTP " + statusCode + ": " + responseBody);
        this.statusCode = statusCode;
        this.responseBody = responseBody;
    }
}

// Stand-in for the Facebook SDK 3.x Graph API response: carries the error that stopped a request, if any.
package com.facebook;

public class Response {
    private final Exception error;

    Response(Exception error) {
        this.error = error;
    }
}

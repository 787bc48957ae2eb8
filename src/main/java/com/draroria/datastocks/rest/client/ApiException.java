package com.draroria.datastocks.rest.client;

/**
 * A failed API call: the HTTP status code (0 when no response came) and the response body.
 */
public class ApiException extends Exception {
    private int code = 0;
    private String responseBody = null;

    public ApiException(Throwable throwable) {
        super(throwable);
    }

    public ApiException(String message, int code, String responseBody) {
        super(message);
        this.code = code;
        this.responseBody = responseBody;
    }

    public ApiException(ApiException other) {
        super(other.getMessage(), other.getCause());
        this.code = other.code;
        this.responseBody = other.responseBody;
    }

    public int getCode() {
        return code;
    }

    public String getResponseBody() {
        return responseBody;
    }
}

package io.swagger.client;

/**
 * A failed call of the provisioning and storage APIs.
 */
public class ApiException extends com.draroria.datastocks.rest.client.ApiException {

    public ApiException(com.draroria.datastocks.rest.client.ApiException cause) {
        super(cause);
    }
}

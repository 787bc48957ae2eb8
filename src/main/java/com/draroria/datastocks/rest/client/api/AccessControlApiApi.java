package com.draroria.datastocks.rest.client.api;

import com.draroria.datastocks.rest.client.ApiClient;
import com.draroria.datastocks.rest.client.ApiException;
import com.draroria.datastocks.rest.client.model.JwtAuthenticationRequest;

public class AccessControlApiApi {
    private final ApiClient apiClient = new ApiClient();

    public ApiClient getApiClient() {
        return apiClient;
    }

    /**
     * Signs in with the account credentials.
     * @param authenticationRequest the credentials
     * @return the JSON reply, holding the token
     */
    public String createAuthenticationTokenUsingPOST(JwtAuthenticationRequest authenticationRequest) throws ApiException {
        return apiClient.invokeAPI("POST", "/auth", null, "application/json", apiClient.serialize(authenticationRequest));
    }
}

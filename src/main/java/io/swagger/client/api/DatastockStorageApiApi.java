/*
 * Deletes a stored datastock by its drui through its own client; a reply of 400 or more throws
 * ApiException, and a successful body is discarded.
 */
package io.swagger.client.api;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;

public class DatastockStorageApiApi {
    private final ApiClient apiClient = new ApiClient();

    public ApiClient getApiClient() {
        return apiClient;
    }

    public void deleteUsingDELETE(String authorization, String drui) throws ApiException {
        apiClient.invokeAPI("DELETE", String.format("/datastocks/%s", drui), authorization, null, null);
    }
}

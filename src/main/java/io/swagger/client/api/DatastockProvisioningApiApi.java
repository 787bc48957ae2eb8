/*
 * Calls the datastock provisioning endpoints: creating a datastock, uploading its payload and
 * reading an operation tracker. Create and upload answer with a tracker while the server keeps
 * working, so a caller learns the outcome by passing the tracker id to trackUsingGET. Each reply
 * is JSON that the shared client turns into a model with Gson.
 */
package io.swagger.client.api;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.model.AsynchronousOperationTracker;
import io.swagger.client.model.AsynchronouslyProvisionedDatastockResource;
import io.swagger.client.model.ProvisionableDatastockResource;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatastockProvisioningApiApi {
    /**
     * Each API object owns its own client, so a base path set through getApiClient applies only to
     * this object's calls.
     */
    private final ApiClient apiClient = new ApiClient();

    public ApiClient getApiClient() {
        return apiClient;
    }

    /**
     * Creates a datastock; its provisioning goes on asynchronously under the returned tracker.
     */
    public AsynchronouslyProvisionedDatastockResource receiveUsingPOST(String authorization, ProvisionableDatastockResource datastock) throws ApiException {
        String reply = apiClient.invokeAPI("POST", "/datastocks", authorization, "application/json", apiClient.serialize(datastock));
        return apiClient.deserialize(reply, AsynchronouslyProvisionedDatastockResource.class);
    }

    /**
     * Uploads the payload of the datastock drui; the upload goes on asynchronously under the
     * returned tracker.
     */
    public AsynchronousOperationTracker receivePayloadUsingPOST(String authorization, String contentType, String drui, File file, String fileName) throws ApiException {
        // A LinkedHashMap keeps contentType before fileName in the body; the file part is always
        // appended after both.
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("contentType", contentType);
        fields.put("fileName", fileName);
        // drui and trackerId are formatted into the path as they are, without URL encoding, so
        // they must already be path-safe.
        String reply = apiClient.invokeMultipartAPI(String.format("/datastocks/%s/payload", drui), authorization, fields, "file", file);
        return apiClient.deserialize(reply, AsynchronousOperationTracker.class);
    }

    public AsynchronousOperationTracker trackUsingGET(String authorization, String trackerId) throws ApiException {
        // A GET carries no body, so content type and body are both null and no Content-Type header
        // is sent.
        String reply = apiClient.invokeAPI("GET", String.format("/trackers/%s", trackerId), authorization, null, null);
        return apiClient.deserialize(reply, AsynchronousOperationTracker.class);
    }
}

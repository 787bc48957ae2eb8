package com.draroria.datastocks.rest.client;

import java.util.List;
import java.util.Map;

/**
 * Callback for asynchronous API call.
 *
 * @param <T> The return type
 */
public interface ApiCallback<T> {
    /**
     * This is called when the API call fails.
     *
     * @param e the exception that occurred
     * @param statusCode status code of the response if available, otherwise it
     * would be 0
     * @param responseHeaders headers of the response if available, otherwise it
     * would be null
     */
    public void onFailure(ApiException e, int statusCode,
            Map<String, List<String>> responseHeaders);

    /**
     * This is called when the API call succeeded.
     *
     * @param result the result deserialized into target type
     * @param statusCode status code of the response
     * @param responseHeaders headers of the response
     */
    public void onSuccess(T result, int statusCode,
            Map<String, List<String>> responseHeaders);

    /**
     * This is called when the API upload processing.
     *
     * @param bytesWritten bytes Written
     * @param contentLength content length of request body
     * @param done write end
     */
    public void onUploadProgress(long bytesWritten, long contentLength,
            boolean done);

    /**
     * This is called when the API download processing.
     *
     * @param bytesRead bytes Read
     * @param contentLength content length of the response
     * @param done Read end
     */
    public void onDownloadProgress(long bytesRead, long contentLength,
            boolean done);
}

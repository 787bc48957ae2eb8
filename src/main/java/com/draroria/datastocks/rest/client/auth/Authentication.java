package com.draroria.datastocks.rest.client.auth;

import com.draroria.datastocks.rest.client.Pair;

import java.util.List;
import java.util.Map;

/**
 * An interface to be implemented by authentication methods.
 */
public interface Authentication {
    /**
     * Apply authentication settings to header and query params.
     * @param queryParams list of query parameters
     * @param headerParams map of headers
     */
    public void applyToParams(List<Pair> queryParams,
            Map<String, String> headerParams);
}

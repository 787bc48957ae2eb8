package com.draroria.datastocks.rest.client;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP plumbing shared by the generated API classes: JSON through Gson over java.net.
 */
public class ApiClient {
    private String basePath = "http://localhost:8080";
    private final Gson json = new Gson();

    public String getBasePath() {
        return basePath;
    }

    public ApiClient setBasePath(String basePath) {
        this.basePath = basePath;
        return this;
    }

    public byte[] serialize(Object body) {
        return json.toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    public <T> T deserialize(String body, Type returnType) {
        return json.fromJson(body, returnType);
    }

    /**
     * Sends one request and returns the response body. A status of 400 or more, or a failed
     * connection, becomes an ApiException.
     *
     * @param authorization the whole Authorization header value, or null
     * @param body the request body, or null for none
     */
    public String invokeAPI(String method, String path, String authorization, String contentType, byte[] body) throws ApiException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(basePath + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String responseBody = "";
            if (in != null) {
                try (InputStream stream = in) {
                    responseBody = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            if (code >= 400) {
                throw new ApiException(connection.getResponseMessage(), code, responseBody);
            }
            return responseBody;
        } catch (IOException e) {
            throw new ApiException(e);
        }
    }
}

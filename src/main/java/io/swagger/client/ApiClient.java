/*
 * Extends the shared HTTP client so that failures of the base client surface as this package's
 * ApiException, keeping the original status code and response body. Multipart uploads build the
 * whole request body in memory and then travel through the same invokeAPI, so they get the same
 * wrapping.
 */
package io.swagger.client;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

/**
 * The shared HTTP plumbing, failing with this client's ApiException, plus multipart/form-data.
 */
public class ApiClient extends com.draroria.datastocks.rest.client.ApiClient {

    @Override
    public String invokeAPI(String method, String path, String authorization, String contentType, byte[] body) throws ApiException {
        // The copy constructor keeps message, cause, code and body, so callers catching this
        // subclass still see why the call failed.
        try {
            return super.invokeAPI(method, path, authorization, contentType, body);
        } catch (com.draroria.datastocks.rest.client.ApiException e) {
            throw new ApiException(e);
        }
    }

    /**
     * Sends the form fields and the file as multipart/form-data.
     */
    public String invokeMultipartAPI(String path, String authorization, Map<String, String> fields, String fileField, File file) throws ApiException {
        // A random UUID as the boundary makes a clash with field values or file bytes unlikely.
        String boundary = UUID.randomUUID().toString();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                // Each field becomes one part: delimiter line, Content-Disposition header, blank
                // line, value, CRLF; values are written unescaped.
                body.write(String.format("--%s\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n",
                        boundary, field.getKey(), field.getValue()).getBytes(StandardCharsets.UTF_8));
            }
            // The file part comes last, named by fileField, carrying the file's base name and
            // always typed application/octet-stream.
            body.write(String.format("--%s\r\nContent-Disposition: form-data; name=\"%s\"; filename=\"%s\"\r\nContent-Type: application/octet-stream\r\n\r\n",
                    boundary, fileField, file.getName()).getBytes(StandardCharsets.UTF_8));
            body.write(Files.readAllBytes(file.toPath()));
            // Without the closing delimiter, with its two trailing hyphens, the server cannot tell
            // where the last part ends.
            body.write(String.format("\r\n--%s--\r\n", boundary).getBytes(StandardCharsets.UTF_8));
            return invokeAPI("POST", path, authorization, "multipart/form-data; boundary=" + boundary, body.toByteArray());
        } catch (IOException e) {
            // File read errors have no HTTP status, so they are wrapped twice and reach the caller
            // with code 0.
            throw new ApiException(new com.draroria.datastocks.rest.client.ApiException(e));
        }
    }
}

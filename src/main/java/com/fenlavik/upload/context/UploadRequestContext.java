/*
 * Adapts a raw request body and its content-type header to Commons FileUpload's RequestContext, so
 * multipart uploads can be parsed from it.
 */
package com.fenlavik.upload.context;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.RequestContext;

public class UploadRequestContext implements RequestContext {

    private InputStream body;

    private String contentType;

    public UploadRequestContext(InputStream inputStream, String contentType){
        body = inputStream;
        this.contentType = contentType;
    }

    @Override
    public String getCharacterEncoding() {
        // Always reports UTF-8, whatever charset the content type names.
        return "UTF-8";
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    /**
     * available() counts only the bytes readable without blocking, and 0 is returned if it throws.
     */
    @Override
    public int getContentLength() {
        try {
            return body.available();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return body;
    }
}

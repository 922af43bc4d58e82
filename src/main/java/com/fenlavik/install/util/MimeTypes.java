/*
 * Maps a file extension, in the form FileUtils.fileExtensionSuffix returns it, to a Content-Type
 * value; the text types carry charset=UTF-8.
 */
package com.fenlavik.install.util;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * @Description 静态资源类型
 * @FileName: MimeTypes
 */
public class MimeTypes {

    private static final Map<String, String> MAPPING = ImmutableMap.<String, String>builder()
            .put("html", "text/html; charset=UTF-8")
            .put("css", "text/css; charset=UTF-8")
            .put("js", "application/javascript; charset=UTF-8")
            .put("json", "application/json; charset=UTF-8")
            .put("png", "image/png")
            .put("jpg", "image/jpeg")
            .put("gif", "image/gif")
            .put("svg", "image/svg+xml")
            .put("ico", "image/x-icon")
            .build();

    public static String getMapping(String suffix) {
        // The match is exact and case-sensitive: css gives text/css; charset=UTF-8, while CSS or
        // any unlisted extension gives application/octet-stream.
        return MAPPING.getOrDefault(suffix, "application/octet-stream");
    }
}

/*
 * Serialises and parses JSON through one Jackson ObjectMapper that can be shared across threads
 * once built. The checked JsonProcessingException is rethrown as UncheckedIOException, so callers
 * such as InstallHandler catch that one type for bad input.
 */
package com.fenlavik.framework.common.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UncheckedIOException;

/**
 * @Description JSON 工具
 * @FileName: JsonUtils
 */
public class JsonUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String toJsonString(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        try {
            return MAPPER.readValue(text, clazz);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }
}

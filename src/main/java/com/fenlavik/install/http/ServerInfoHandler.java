/*
 * Answers an HTTP request with a JSON snapshot of the host environment gathered by SystemInfo. The
 * HTTP status is always 200, and success or failure is carried in the JSON code and msg fields.
 */
package com.fenlavik.install.http;

import com.fenlavik.framework.common.exception.enums.GlobalErrorCodeConstants;
import com.fenlavik.framework.common.utils.JsonUtils;
import com.fenlavik.framework.common.utils.ToolUtils;
import com.fenlavik.install.monitor.SystemInfo;
import com.google.common.collect.Maps;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description 页面资源控制器
 * @FileName: ServerInfoHandler
 */
public class ServerInfoHandler implements HttpHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerInfoHandler.class);

    @Override
    public void handle(HttpExchange httpExchange) throws IOException {
        System.out.println("addr: " + httpExchange.getRemoteAddress() + "; protocol: " + httpExchange.getProtocol() + "; method: "
                +  httpExchange.getRequestMethod() + "; URI: " + httpExchange.getRequestURI());

        Map<String, Object> result = Maps.newHashMap();
        result.put("code", GlobalErrorCodeConstants.SUCCESS.getCode());
        result.put("msg", GlobalErrorCodeConstants.SUCCESS.getMsg());
        SystemInfo server = new SystemInfo();
        try {
            // copyTo fills the object in place. If it throws, data is never added, and the success
            // code set above is overwritten with the internal error code and a message built from
            // the exception.
            server.copyTo();
            result.put("data", server);
            String userAgent = httpExchange.getRequestHeaders().getFirst("User-Agent");
            System.out.println("User-Agent: " + userAgent);
        }catch (Exception e){
            result.put("code", GlobalErrorCodeConstants.INTERNAL_SERVER_ERROR.getCode());
            result.put("msg", ToolUtils.concat(true, "获取环境异常：", e.getMessage()));
            e.printStackTrace();
        }

        String serverJson = JsonUtils.toJsonString(result);
        // The declared length is the UTF-8 byte count, not the character count, so multi-byte text
        // such as the Chinese error prefix is sized correctly.
        byte[] respContents = serverJson.getBytes(StandardCharsets.UTF_8);
        httpExchange.getResponseHeaders().add("Content-Type", "application/json");
        httpExchange.sendResponseHeaders(200, respContents.length);

        httpExchange.getResponseBody().write(respContents);
        httpExchange.close();
    }

}

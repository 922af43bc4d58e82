/*
 * Serves the installer page step/install.html from the classpath as UTF-8 HTML with status 200,
 * whatever the request method or path.
 */
package com.fenlavik.install.http;

import com.fenlavik.framework.common.utils.IoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;

import org.hibernate.validator.internal.util.privilegedactions.GetResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description 页面资源控制器
 * @FileName: InstallPageHandler
 */
public class InstallPageHandler implements HttpHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(InstallPageHandler.class);


    @Override
    public void handle(HttpExchange httpExchange) throws IOException {
        System.out.println("addr: " + httpExchange.getRemoteAddress() + "; protocol: " + httpExchange.getProtocol() + "; method: "
                + httpExchange.getRequestMethod() + "; URI: " + httpExchange.getRequestURI());

        // The page is looked up through the class loader that loaded GetResource, so it has to be
        // on that loader's classpath.
        InputStream installHtml = GetResource.class.getClassLoader().getResourceAsStream("step/install.html");
        // toBytes reads the whole stream and closes it; this byte count is sent as Content-Length
        // before the body is written.
        byte[] respContents = IoUtils.toBytes(installHtml);

        httpExchange.getResponseHeaders().add("Content-Type","text/html; charset=UTF-8");
        httpExchange.sendResponseHeaders(200, respContents.length);
        httpExchange.getResponseBody().write(respContents);
        httpExchange.close();
    }

}

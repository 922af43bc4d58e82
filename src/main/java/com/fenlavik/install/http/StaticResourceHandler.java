/*
 * Serves files from the classpath static folder. It picks a Content-Type from the URL's file
 * extension and adds permissive CORS headers. A request outside /static/, or one with a .. path
 * segment, gets a 200 response with an empty body.
 */
package com.fenlavik.install.http;

import com.fenlavik.framework.common.utils.FileUtils;
import com.fenlavik.framework.common.utils.IoUtils;
import com.fenlavik.framework.common.utils.ObjectUtils;
import com.fenlavik.framework.common.utils.UrlUtils;
import com.fenlavik.install.util.MimeTypes;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Arrays;

/**
 * @FileName: StaticResourceHandler
 */
public class StaticResourceHandler implements HttpHandler {


    @Override
    public void handle(HttpExchange httpExchange) {
        System.out.println("请求静态资源 addr: "+ httpExchange.getRemoteAddress() + "; protocol: " + httpExchange.getProtocol()
                + "; method: " +  httpExchange.getRequestMethod() + "; URI: " + httpExchange.getRequestURI());
        URI requestURI = httpExchange.getRequestURI();
        String path = requestURI.getPath();
        String urlFileName = UrlUtils.getUrlFileName(path);
        // 获取后缀名
        String suffix = FileUtils.fileExtensionSuffix(urlFileName);

        Headers headers = httpExchange.getResponseHeaders();
        headers.set("Content-Type", MimeTypes.getMapping(suffix));

        headers.set("Access-Control-Allow-Origin", "*");
        headers.set("Access-Control-Allow-Methods", "GET,POST,PUT,DELETE,OPTIONS");
        headers.set("Access-Control-Allow-Headers", "Origin,X-Requested-With,Content-Type,Accept");
        //读取静态资源，只读static目录下的文件
        boolean inStatic = path.startsWith("/static/") && !Arrays.asList(path.split("[/\\\\]")).contains("..");
        // Class loader resource names carry no leading slash, so /static/js/app.js becomes
        // static/js/app.js. A missing resource also yields null.
        InputStream in = inStatic ? this.getClass().getClassLoader().getResourceAsStream(path.substring(1)) : null;
        OutputStream out = httpExchange.getResponseBody();
        try{
            // The length comes from available() on the stream. In this HTTP server API a length of
            // 0 means a chunked body of unknown size, so the null case sends no Content-Length and
            // simply closes the stream.
            httpExchange.sendResponseHeaders(200, ObjectUtils.isNotEmptyAndNull(in) ? in.available(): 0L);

            // 空内容,返回空
            if (ObjectUtils.isEmptyAndNull(in)) {
                out.write("".getBytes());
                IoUtils.close(out);
            } else {
                int len;
                byte[] buf = new byte[1024];
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Both streams are closed here whether or not copying failed. out may already have
            // been closed in the empty branch.
            IoUtils.close(out);
            IoUtils.close(in);
        }
        System.out.println("请求静态资源：" + httpExchange.getRequestURI() + " 响应完成!");
    }
}

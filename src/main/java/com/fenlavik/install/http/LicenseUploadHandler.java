/*
 * Receives a multipart upload and saves its first named file part as config/license.lic, creating
 * config/ when it is missing. Commons FileUpload parses the raw exchange body through
 * UploadRequestContext, which supplies the body and its Content-Type header. The reply is HTTP 200
 * with JSON: code 0 when the file is saved, 400 when no file was chosen, and 500 with the
 * exception message when parsing or writing fails.
 */
package com.fenlavik.install.http;

import com.fenlavik.framework.common.exception.enums.GlobalErrorCodeConstants;
import com.fenlavik.framework.common.utils.EnvUtils;
import com.fenlavik.framework.common.utils.FileUtils;
import com.fenlavik.framework.common.utils.JsonUtils;
import com.fenlavik.framework.common.utils.ToolUtils;
import com.fenlavik.upload.context.UploadRequestContext;
import com.google.common.collect.Maps;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description 上传授权文件，保存为 config/license.lic
 * @FileName: LicenseUploadHandler
 */
public class LicenseUploadHandler implements HttpHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(LicenseUploadHandler.class);

    @Override
    public void handle(HttpExchange httpExchange) throws IOException {
        System.out.println("addr: " + httpExchange.getRemoteAddress() + "; protocol: " + httpExchange.getProtocol() + "; method: "
                +  httpExchange.getRequestMethod() + "; URI: " + httpExchange.getRequestURI());

        Map<String, Object> result = Maps.newHashMap();
        result.put("code", GlobalErrorCodeConstants.SUCCESS.getCode());
        result.put("msg", GlobalErrorCodeConstants.SUCCESS.getMsg());
        try {
            // DiskFileItemFactory keeps small parts in memory and moves larger ones to temporary
            // files, so a large licence file need not be held in the heap.
            FileUpload upload = new FileUpload(new DiskFileItemFactory());
            // Form fields are skipped, and so are file inputs sent without a file, whose name is
            // empty; of the remaining parts the first in request order is kept and any later files
            // are ignored.
            FileItem license = upload.parseRequest(new UploadRequestContext(httpExchange.getRequestBody(),
                            httpExchange.getRequestHeaders().getFirst("Content-Type"))).stream()
                    .filter(item -> !item.isFormField() && ToolUtils.isNotEmpty(item.getName()))
                    .findFirst().orElse(null);
            if (license == null) {
                result.put("code", GlobalErrorCodeConstants.BAD_REQUEST.getCode());
                result.put("msg", "请选择授权文件");
            } else {
                File licenseFile = FileUtils.file(EnvUtils.getConfigPath(), "license.lic");
                // Creates config/ first so that the write has a folder to land in on a fresh
                // install.
                FileUtils.mkParentDirs(licenseFile);
                license.write(licenseFile);
                LOGGER.info("授权文件已保存：{}", licenseFile.getAbsolutePath());
            }
        }catch (Exception e){
            result.put("code", GlobalErrorCodeConstants.INTERNAL_SERVER_ERROR.getCode());
            // concat with true turns a null exception message into empty text, so the reply still
            // carries the prefix.
            result.put("msg", ToolUtils.concat(true, "上传授权文件异常：", e.getMessage()));
            e.printStackTrace();
        }

        String uploadJson = JsonUtils.toJsonString(result);
        byte[] respContents = uploadJson.getBytes(StandardCharsets.UTF_8);
        httpExchange.getResponseHeaders().add("Content-Type", "application/json");
        httpExchange.sendResponseHeaders(200, respContents.length);

        httpExchange.getResponseBody().write(respContents);
        httpExchange.close();
    }

}

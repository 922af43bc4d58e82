/*
 * Handles the install form in one pass. It parses the JSON body into InstallModel and validates
 * it, runs sql/install.sql with the chosen table prefix, and inserts the admin user with a BCrypt
 * hash. It then writes config/application.properties and posts InstallFinishEvent. The reply is
 * HTTP 200 with a JSON body whose code is 0, 400 for bad input, or 500 for any other failure. The
 * properties file is written last because EnvUtils.isInstalled checks only for it, so a failure
 * before that leaves the next start in installer mode.
 */
package com.fenlavik.install.http;

import cn.hutool.crypto.digest.BCrypt;

import com.fenlavik.framework.common.event.InstallFinishEvent;
import com.fenlavik.framework.common.exception.enums.GlobalErrorCodeConstants;
import com.fenlavik.framework.common.utils.EnvUtils;
import com.fenlavik.framework.common.utils.EventBusUtils;
import com.fenlavik.framework.common.utils.FileUtils;
import com.fenlavik.framework.common.utils.IoUtils;
import com.fenlavik.framework.common.utils.JsonUtils;
import com.fenlavik.framework.common.utils.ToolUtils;
import com.fenlavik.install.model.InstallModel;
import com.fenlavik.install.util.DbInitializer;
import com.google.common.collect.Maps;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description 提交安装：初始化数据库，保存管理员与配置
 * @FileName: InstallHandler
 */
public class InstallHandler implements HttpHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(InstallHandler.class);

    /**
     * Built once and shared by all requests; a Bean Validation validator can be used from several
     * threads.
     */
    private static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();

    /**
     * Stands for the table prefix in sql/install.sql.
     */
    private static final String TABLE_PREFIX = "${tablePrefix}";

    @Override
    public void handle(HttpExchange httpExchange) throws IOException {
        System.out.println("addr: " + httpExchange.getRemoteAddress() + "; protocol: " + httpExchange.getProtocol() + "; method: "
                +  httpExchange.getRequestMethod() + "; URI: " + httpExchange.getRequestURI());

        Map<String, Object> result = Maps.newHashMap();
        result.put("code", GlobalErrorCodeConstants.SUCCESS.getCode());
        result.put("msg", GlobalErrorCodeConstants.SUCCESS.getMsg());
        try {
            InstallModel model;
            try {
                // Malformed JSON arrives as UncheckedIOException from JsonUtils and is turned into
                // null, so it gets the same 400 reply as a body of literal null.
                model = JsonUtils.parseObject(IoUtils.read(httpExchange.getRequestBody(), StandardCharsets.UTF_8), InstallModel.class);
            } catch (UncheckedIOException e) {
                model = null;
            }
            if (model == null) {
                throw new IllegalArgumentException("安装参数格式不正确");
            }
            Set<ConstraintViolation<InstallModel>> violations = VALIDATOR.validate(model);
            if (!violations.isEmpty()) {
                // Only the first violation's message is sent; the set has no fixed order, so when
                // there are several violations, which message appears can vary.
                throw new IllegalArgumentException(violations.iterator().next().getMessage());
            }
            String url = model.getDbUrl();

            // 初始化数据库，日志写入安装日志
            String script = IoUtils.read(InstallHandler.class.getClassLoader().getResourceAsStream("sql/install.sql"),
                    StandardCharsets.UTF_8).replace(TABLE_PREFIX, model.getTablePrefix());
            // The ${tablePrefix} placeholders were replaced just above, so with prefix fl_ a table
            // written as ${tablePrefix}user becomes fl_user, the same name the admin insert below
            // targets.
            DbInitializer.runSqlScript(url, model.getDbAccount(), model.getDbPassword(), new BufferedReader(new StringReader(script)));

            // 保存管理员
            DbInitializer.initJdbcTemplate(url, model.getDbAccount(), model.getDbPassword()).update(
                    "INSERT INTO `" + model.getTablePrefix() + "user` (account, mail, password, create_time) VALUES (?, ?, ?, NOW())",
                    model.getAccount(), model.getMail(), BCrypt.hashpw(model.getPassword()));

            // 最后保存应用配置
            Properties settings = new Properties();
            // These are the standard Spring Boot keys the started application reads; server.port
            // is the application's own port, not the installer's.
            settings.setProperty("server.port", String.valueOf(model.getServerPort()));
            settings.setProperty("spring.datasource.url", url);
            settings.setProperty("spring.datasource.username", model.getDbAccount());
            settings.setProperty("spring.datasource.password", model.getDbPassword());
            settings.setProperty("fenlavik.table-prefix", model.getTablePrefix());
            // touch creates config/ and the file when they are missing; the stream starts the file
            // afresh, so earlier content is replaced.
            try (OutputStream out = FileUtils.getOutputStream(FileUtils.touch(EnvUtils.getConfigPath(), "application.properties"))) {
                settings.store(out, null);
            }

            // Posted only after the settings file exists; subscribers run on this thread, so the
            // HTTP reply waits until they return.
            EventBusUtils.me().postMessage(new InstallFinishEvent());
        } catch (IllegalArgumentException e) {
            // This catch comes before the general one so that format and validation errors map to
            // 400 with their own message.
            result.put("code", GlobalErrorCodeConstants.BAD_REQUEST.getCode());
            result.put("msg", e.getMessage());
        } catch (Exception e) {
            LOGGER.error("安装失败", e);
            result.put("code", GlobalErrorCodeConstants.INTERNAL_SERVER_ERROR.getCode());
            // concat with true treats a null message as empty, so an exception without a message
            // gives just the prefix 安装失败：.
            result.put("msg", ToolUtils.concat(true, "安装失败：", e.getMessage()));
        }

        String installJson = JsonUtils.toJsonString(result);
        byte[] respContents = installJson.getBytes(StandardCharsets.UTF_8);
        httpExchange.getResponseHeaders().add("Content-Type", "application/json");
        // The length is the UTF-8 byte count, not the character count; each Chinese character in
        // msg takes three bytes.
        httpExchange.sendResponseHeaders(200, respContents.length);

        httpExchange.getResponseBody().write(respContents);
        httpExchange.close();
    }

}

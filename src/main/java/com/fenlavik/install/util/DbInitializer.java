/*
 * Builds MySQL connection URLs from installer input, creates DriverManager-backed data sources and
 * JdbcTemplates, and runs SQL scripts through MyBatis's ScriptRunner. Each URL part passes a
 * character check before it is formatted in. runSqlScript writes the runner's statement and error
 * output into the file at LogFileUtils.getLogFilePath(), which is the same file LogTailThread
 * tails, so script progress is streamed to WebSocket clients.
 */
package com.fenlavik.install.util;

import cn.hutool.core.util.CharsetUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import com.fenlavik.framework.common.utils.FileUtils;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.jdbc.ScriptRunner;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class DbInitializer {

    private static final Log log = LogFactory.get();

    public static String buildDbUrl(String dbIp,String dbPort,String dbName){
        return String.format("jdbc:mysql://%s:%s/%s?useSSL=false&useUnicode=true&characterEncoding=UTF-8&serverTimezone=CTT" +
                "&useAffectedRows=true", checkUrlPart(dbIp, "dbAddress"), checkUrlPart(dbPort, "dbPort"),
                checkUrlPart(dbName, "dbName"));
    }

    /**
     * Returns the value unchanged or throws IllegalArgumentException naming the field. It rejects
     * whitespace, control characters and URL separators, so a dbName such as app?x=1 is refused.
     */
    private static String checkUrlPart(String value, String field) {
        if (value == null) {
            return null;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isWhitespace(c) || Character.isISOControl(c) || "/?#&;=()@,\\%".indexOf(c) >= 0) {
                throw new IllegalArgumentException("Invalid character in " + field);
            }
        }
        return value;
    }

    public static JdbcTemplate initJdbcTemplate(String url, String userName, String password){
        return initJdbcTemplate("com.mysql.jdbc.Driver", url, userName, password);
    }

    public static DataSource initDataSource(String driver, String url, String userName, String password){
        DriverManagerDataSource dataSource = new DriverManagerDataSource();
        dataSource.setDriverClassName(driver);
        dataSource.setUrl(url);
        dataSource.setUsername(userName);
        dataSource.setPassword(password);

        return dataSource;
    }

    public static JdbcTemplate initJdbcTemplate(String driver, String url, String userName, String password){
        return new JdbcTemplate(initDataSource(driver, url, userName, password));
    }

    public static void runSqlScript(String url, String userName, String password, String sqlFile) throws Exception {
        try (BufferedReader reader = FileUtils.getReader(sqlFile, CharsetUtil.CHARSET_UTF_8)) {
            runSqlScript(url, userName, password, reader);
        }
    }

    public static void runSqlScript(String url, String userName, String password, BufferedReader sqlReader) throws SQLException {
        long start = System.currentTimeMillis();
        log.info("*****************开始初始化数据库*****************");
        DataSource dataSource = initDataSource("com.mysql.jdbc.Driver", url, userName, password);
        // The connection is taken before the try, so a connection failure propagates as its own
        // SQLException and the log file is never opened.
        Connection conn = dataSource.getConnection();
        ScriptRunner runner = new ScriptRunner(conn);
        OutputStreamWriter os = null;
        PrintWriter logWriter = null;
        try {
            // A new FileOutputStream truncates the log file, so each run starts the tailed log
            // empty.
            os = new OutputStreamWriter(new FileOutputStream(LogFileUtils.getLogFilePath()), "UTF-8");
            os.flush();
            logWriter = new PrintWriter(os);
            Resources.setCharset(CharsetUtil.CHARSET_UTF_8);
            runner.setErrorLogWriter(logWriter);
            runner.setLogWriter(logWriter);
            // Each statement commits on its own. Statements are split on a ; at the end of any
            // line and sent one at a time. With stopOnError false, a failing statement is logged
            // and the rest still run.
            runner.setAutoCommit(true);
            runner.setFullLineDelimiter(false);
            runner.setDelimiter(";");
            runner.setSendFullScript(false);
            runner.setStopOnError(false);
            runner.runScript(sqlReader);
        } catch (Exception e1) {
            throw new SQLException(e1);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (logWriter!=null) {
                logWriter.close();
            }
        }
        long finish = System.currentTimeMillis();
        long timeElapsed = finish - start;
        log.info("*****************初始化数据库完成,耗时：{} 毫秒*****************", timeElapsed);
    }
}

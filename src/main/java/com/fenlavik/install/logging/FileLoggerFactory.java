/*
 * Builds and caches Logback loggers, each writing to its own rolling file in the log directory.
 * getLogger checks the cache, then under a class lock lowercases the name, checks again and
 * creates the logger once. Creation goes through RollingAppenderFactory, which assembles a level
 * filter, a rolling policy and an encoder into a started appender. A logger whose appender failed
 * to start is rejected with an exception and not cached.
 */
package com.fenlavik.install.logging;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.filter.ThresholdFilter;
import ch.qos.logback.core.FileAppender;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy;
import ch.qos.logback.core.util.FileSize;
import ch.qos.logback.core.util.OptionHelper;

import com.fenlavik.framework.common.utils.EnvUtils;
import com.fenlavik.framework.common.utils.FileUtils;
import com.fenlavik.framework.common.utils.ToolUtils;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.LoggerFactory;

/**
 * @Description 记录日志
 * @FileName: FileLoggerFactory
 */
public class FileLoggerFactory {

    /**
     * Keys are lowercased names, so requests that differ only in case share one logger and one
     * file.
     */
    private static final ConcurrentHashMap<String, Logger> loggerCache = new ConcurrentHashMap<>();

    /**
     * Returns a file logger cached by name.
     */
    public static Logger getLogger(String name) {
        // This lookup uses the name as given, so only lowercase names hit it. Other names take the
        // lock each time but still find the cached entry.
        Logger logger = loggerCache.get(name);
        if (logger != null) {
            return logger;
        }

        //只能一个线程同时创建日志
        synchronized (FileLoggerFactory.class) {
            name = name.toLowerCase();
            logger = loggerCache.get(name);
            if (logger != null) {
                return logger;
            }
            // Creation happens inside the lock, so two threads cannot build two appenders on the
            // same file.
            logger = createLogger(name);
            loggerCache.put(name, logger);
            return logger;
        }
    }

    /**
     * 创建日志记录
     */
    private static Logger createLogger(String name) {
        RollingFileAppender appender = new RollingAppenderFactory().createRollingFileAppender(name, Level.INFO);
        // createRollingFileAppender catches its own exceptions, so a failed setup shows up here
        // only as an appender that never started.
        if (!appender.isStarted()) {
            throw new IllegalStateException("日志文件创建失败：" + name);
        }
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        Logger logger = context.getLogger(name);
        // With additivity off, events go only to this file appender and are not passed up to the
        // root logger's appenders.
        logger.setAdditive(false);
        logger.addAppender(appender);
        return logger;
    }

    /**
     * 配置滚动策略的appender
     */
    static class RollingAppenderFactory {
        public RollingFileAppender createRollingFileAppender(String name, Level level) {
            RollingFileAppender appender = new RollingFileAppender();
            try {
                LoggerContext context = (LoggerContext) LoggerFactory. getILoggerFactory();

                String logPath = ToolUtils.concat(true, EnvUtils.getLogPath());
                if (!FileUtils.exist(logPath)) {
                    FileUtils.mkdir(logPath);
                }
                // For the name install, the active file becomes install.log inside the log
                // directory.
                String logFile = ToolUtils.concat(true, logPath, File.separator, name);

                appender.addFilter(createLevelFilter(level));
                appender.setContext(context);
                appender.setName(name);
                // substVars expands ${...} variables against the logger context before the path is
                // used.
                appender.setFile(OptionHelper.substVars(logFile + ".log", context));
                appender.setAppend(true);
                appender.setPrudent(false);
                // The policy gets this appender as its parent before either one is started. The
                // encoder is set before start(), because Logback does not start an appender that
                // has no encoder.
                appender.setRollingPolicy(createRollingPolicy(logFile, level, context, appender));
                appender.setEncoder(createEncoder(context));
                appender.start();
            }catch (Exception e){
                e.printStackTrace();
            }

            return appender;
        }

        /**
         * 滚动策略
         */
        private SizeAndTimeBasedRollingPolicy createRollingPolicy(String fileName, Level level, LoggerContext context, FileAppender appender) {
            SizeAndTimeBasedRollingPolicy policy = new SizeAndTimeBasedRollingPolicy();
            // Rolled files take a date stamp and a per-day index, such as install-<date>.log.0 and
            // then .log.1. A new file begins at 10MB or when the day changes. 50 daily periods are
            // kept, and all archives together are capped at 32GB.
            String fp = fileName + "-%d{yyyy-MM-dd}.log.%i";
            fp = OptionHelper.substVars(fp, context);

            policy.setMaxFileSize(FileSize.valueOf("10MB"));
            policy.setFileNamePattern(fp);
            policy.setMaxHistory(50);
            policy.setTotalSizeCap(FileSize.valueOf("32GB"));
            policy.setParent(appender);
            policy.setContext(context);
            policy.start();
            return policy;
        }

        /**
         * 设置日志格式
         */
        private PatternLayoutEncoder createEncoder(LoggerContext context) {
            PatternLayoutEncoder encoder = new PatternLayoutEncoder();
            encoder.setContext(context);
            encoder.setPattern("%d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] %-5level %logger{36} %msg%n");
            encoder.start();
            return encoder;
        }

        /**
         * 配置日志级别拦截
         */
        private ThresholdFilter createLevelFilter(Level level) {
            ThresholdFilter levelFilter = new ThresholdFilter();
            // The threshold filter denies events below the given level. With the INFO passed by
            // createLogger, DEBUG and TRACE events are dropped.
            levelFilter.setLevel(level.levelStr);
            levelFilter.start();
            return levelFilter;
        }
    }

}

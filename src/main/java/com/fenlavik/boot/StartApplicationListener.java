/*
 * Guava subscriber that starts Spring Boot when a StartApplicationEvent is posted, using the
 * command-line arguments kept from construction. The bus runs it on the posting thread, so the
 * poster blocks until SpringApplication.run returns.
 */
package com.fenlavik.boot;

import com.fenlavik.framework.common.event.StartApplicationEvent;
import com.google.common.eventbus.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;

/**
 * @Description 启动应用事件: runs the application on the settings the install wrote
 * @FileName: StartApplicationListener
 */
public class StartApplicationListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(StartApplicationListener.class);

    private final String[] args;

    public StartApplicationListener(String[] args) {
        this.args = args;
    }

    @Subscribe
    public void startApplication(StartApplicationEvent startApplicationEvent) {
        LOGGER.info("******************开始启动应用******************");
        SpringApplication.run(FenlavikApplication.class, args);
    }
}

/*
 * Picks the startup path from whether config/application.properties exists: with it, Spring Boot
 * runs at once; without it, the installer runs instead. install registers the two listeners on the
 * shared event bus before it binds the websocket log server and the installer's HTTP server. Any
 * event posted once a page is served therefore finds its subscribers.
 */
package com.fenlavik.boot;

import com.fenlavik.framework.common.utils.EnvUtils;
import com.fenlavik.framework.common.utils.EventBusUtils;
import com.fenlavik.install.event.InstallFinishListener;
import com.fenlavik.install.util.InstallServer;
import com.fenlavik.install.websocket.WebSocketServer;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * @Description 启动类: runs the application when installed, else the installer (port install.port, 8090 by
 * default; its websocket on the next port)
 * @FileName: FenlavikApplication
 */
@SpringBootApplication(scanBasePackages = "com.fenlavik")
public class FenlavikApplication {

    public static void main(String[] args) throws Exception {
        if (EnvUtils.isInstalled()) {
            SpringApplication.run(FenlavikApplication.class, args);
        } else {
            install(Integer.getInteger("install.port", 8090), args);
        }
    }

    static void install(int port, String... args) throws Exception {
        EventBusUtils.me().register(new InstallFinishListener());
        EventBusUtils.me().register(new StartApplicationListener(args));
        WebSocketServer.me().start(port + 1);
        InstallServer.me().init(port);
    }
}

package com.fenlavik.install.util;

import com.fenlavik.install.websocket.WebSocketServer;

/**
 * @Description 安装程序退出: one instance through me()
 * @FileName: AppExitManager
 */
public class AppExitManager {

    private static final AppExitManager INSTANCE = new AppExitManager();

    public static AppExitManager me() {
        return INSTANCE;
    }

    /**
     * Closes the installer's websocket server and its netty threads; nothing when none runs.
     */
    public void shutdown() {
        WebSocketServer.me().stop();
    }
}

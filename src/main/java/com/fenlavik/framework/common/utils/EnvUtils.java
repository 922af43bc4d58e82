package com.fenlavik.framework.common.utils;

import java.io.File;

/**
 * @Description 运行环境: logs/ and config/ under the working directory
 * @FileName: EnvUtils
 */
public class EnvUtils {

    public static String getLogPath() {
        return System.getProperty("user.dir") + File.separator + "logs";
    }

    public static String getConfigPath() {
        return System.getProperty("user.dir") + File.separator + "config";
    }

    /**
     * 已安装：the install wrote config/application.properties.
     */
    public static boolean isInstalled() {
        return new File(getConfigPath(), "application.properties").exists();
    }
}

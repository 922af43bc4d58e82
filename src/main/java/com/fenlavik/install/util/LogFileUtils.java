package com.fenlavik.install.util;

import com.fenlavik.framework.common.utils.EnvUtils;
import com.fenlavik.framework.common.utils.FileUtils;

/**
 * @Description 安装日志文件
 * @FileName: LogFileUtils
 */
public class LogFileUtils {

    /**
     * logs/install.log, created empty with its folder when missing.
     */
    public static String getLogFilePath() {
        return FileUtils.touch(EnvUtils.getLogPath(), "install.log").getAbsolutePath();
    }
}

package com.fenlavik.framework.common.utils;

import cn.hutool.core.io.FileUtil;

/**
 * @Description 文件工具
 * @FileName: FileUtils
 */
public class FileUtils extends FileUtil {

    /**
     * "a.css" gives "css".
     */
    public static String fileExtensionSuffix(String fileName) {
        return extName(fileName);
    }
}

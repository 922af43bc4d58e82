package com.fenlavik.framework.common.utils;

import cn.hutool.core.io.FileUtil;

/**
 * @Description URL 工具
 * @FileName: UrlUtils
 */
public class UrlUtils {

    /**
     * "/static/x/a.css" gives "a.css".
     */
    public static String getUrlFileName(String path) {
        return FileUtil.getName(path);
    }
}

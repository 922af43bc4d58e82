package com.fenlavik.framework.common.utils;

import cn.hutool.core.io.IoUtil;

import java.io.InputStream;

/**
 * @Description IO 工具
 * @FileName: IoUtils
 */
public class IoUtils extends IoUtil {

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] toBytes(InputStream in) {
        return readBytes(in);
    }
}

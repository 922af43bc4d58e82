/*
 * Inherits Hutool's StrUtil string helpers, such as the concat and isNotEmpty the handlers use,
 * and adds array joining.
 */
package com.fenlavik.framework.common.utils;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

/**
 * @Description 字符串工具
 * @FileName: ToolUtils
 */
public class ToolUtils extends StrUtil {

    public static String join(Object[] array, String conjunction) {
        return ArrayUtil.join(array, conjunction);
    }
}

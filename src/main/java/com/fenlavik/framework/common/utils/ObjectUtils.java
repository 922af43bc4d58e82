package com.fenlavik.framework.common.utils;

import cn.hutool.core.util.ObjectUtil;

/**
 * @Description 对象工具: empty means null, or an empty string, collection, map or array
 * @FileName: ObjectUtils
 */
public class ObjectUtils extends ObjectUtil {

    public static boolean isEmptyAndNull(Object obj) {
        return isEmpty(obj);
    }

    public static boolean isNotEmptyAndNull(Object obj) {
        return isNotEmpty(obj);
    }
}

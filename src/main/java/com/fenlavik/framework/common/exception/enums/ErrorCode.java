/*
 * Immutable pair of a numeric code and a message; Lombok supplies the getters and the
 * all-arguments constructor.
 */
package com.fenlavik.framework.common.exception.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * @Description 错误码
 * @FileName: ErrorCode
 */
@Getter
@AllArgsConstructor
public class ErrorCode {

    private final Integer code;

    private final String msg;
}

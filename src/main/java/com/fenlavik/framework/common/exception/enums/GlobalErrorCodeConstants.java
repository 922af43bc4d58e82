/*
 * Codes the installer's JSON replies carry in their code field: 0 for success, 400 for bad input,
 * 500 for failure.
 */
package com.fenlavik.framework.common.exception.enums;

/**
 * @Description 全局错误码
 * @FileName: GlobalErrorCodeConstants
 */
public interface GlobalErrorCodeConstants {

    ErrorCode SUCCESS = new ErrorCode(0, "成功");

    ErrorCode BAD_REQUEST = new ErrorCode(400, "请求参数不正确");

    ErrorCode INTERNAL_SERVER_ERROR = new ErrorCode(500, "系统异常");
}

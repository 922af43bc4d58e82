package com.fenlavik.install.status;

/**
 * @Description 安装状态: the "action" of each websocket message
 * @FileName: InstallStatus
 */
public enum InstallStatus {

    /** 安装日志 */
    LOG("log"),
    /** 安装完成 */
    SUCESS("sucess"),
    /** 跳转到应用 */
    JUMP("jump");

    private final String code;

    InstallStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

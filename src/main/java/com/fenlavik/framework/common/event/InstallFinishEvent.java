package com.fenlavik.framework.common.event;

/**
 * @Description 安装完成事件
 * @FileName: InstallFinishEvent
 */
public class InstallFinishEvent {
}

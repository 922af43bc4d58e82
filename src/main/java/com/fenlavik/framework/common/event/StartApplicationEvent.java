package com.fenlavik.framework.common.event;

/**
 * @Description 启动应用事件
 * @FileName: StartApplicationEvent
 */
public class StartApplicationEvent {
}

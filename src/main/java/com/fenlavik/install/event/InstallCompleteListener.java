/*
 * Runs once Spring Boot has finished starting: it tells every connected WebSocket client to move
 * on with the JUMP action code, then shuts the application down. Order 5 places it after any
 * runners with lower order values.
 */
package com.fenlavik.install.event;

import com.fenlavik.framework.common.exception.enums.GlobalErrorCodeConstants;
import com.fenlavik.framework.common.utils.JsonUtils;
import com.fenlavik.install.status.InstallStatus;
import com.fenlavik.install.util.AppExitManager;
import com.fenlavik.install.websocket.WebSocketBroadcaster;
import com.google.common.collect.Maps;

import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.CommandLineRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * @Description 项目启动完成后通知前端跳转
 * @FileName: InstallCompleteListener
 */
@Order(5)
@Component(value = "installcompletelistener")
public class InstallCompleteListener implements CommandLineRunner {

    private static final Logger LOGGER = LoggerFactory.getLogger(InstallCompleteListener.class);

    @Override
    public void run(String... args) throws Exception {
        LOGGER.info("***********************启动项目成功***********************");
        // The reply carries the shared success code and text plus an action code. It is encoded as
        // one JSON text frame and broadcast before the shutdown call, so the message is sent
        // before the application begins to exit.
        Map<String, Object> result = Maps.newHashMap();
        result.put("code", GlobalErrorCodeConstants.SUCCESS.getCode());
        result.put("msg", GlobalErrorCodeConstants.SUCCESS.getMsg());
        result.put("action", InstallStatus.JUMP.getCode());
        TextWebSocketFrame tws = new TextWebSocketFrame(JsonUtils.toJsonString(result));
        // 广播【跳转】消息
        WebSocketBroadcaster.send2All(tws);

        //退出应用
        AppExitManager.me().shutdown();
    }

}

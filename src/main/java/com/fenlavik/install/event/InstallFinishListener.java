/*
 * Reacts to the end of installation through a Guava EventBus subscription. It stops the install
 * log tail, broadcasts a success message to WebSocket clients and copies public certificates.
 * After a delay it stops the install server and posts StartApplicationEvent to launch the
 * application. The delayed work runs on its own Timer thread, so the subscriber returns at once.
 * If the broadcast or the certificate copy throws, the exception is printed and the timer is never
 * scheduled, so the start event is not posted.
 */
package com.fenlavik.install.event;

import com.fenlavik.framework.common.event.InstallFinishEvent;
import com.fenlavik.framework.common.event.StartApplicationEvent;
import com.fenlavik.framework.common.exception.enums.GlobalErrorCodeConstants;
import com.fenlavik.framework.common.utils.EventBusUtils;
import com.fenlavik.framework.common.utils.JsonUtils;
import com.fenlavik.log.tail.LogTailThread;
import com.fenlavik.install.status.InstallStatus;
import com.fenlavik.install.util.CertUtils;
import com.fenlavik.install.util.InstallServer;
import com.fenlavik.install.websocket.WebSocketBroadcaster;
import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;

import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description 安装完成事件
 * @FileName: InstallFinishListener
 */
public class InstallFinishListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(InstallFinishListener.class);

    @Subscribe
    public void installFinish(InstallFinishEvent installFinishEvent) {
        LOGGER.info("******************安装完成,开始启动项目******************");
        try{
            //标记安装日志跟踪结束
            LogTailThread.FINISH_FLAG = Boolean.FALSE;

            Map<String, Object> result = Maps.newHashMap();
            result.put("code", GlobalErrorCodeConstants.SUCCESS.getCode());
            result.put("msg", GlobalErrorCodeConstants.SUCCESS.getMsg());
            result.put("action", InstallStatus.SUCESS.getCode());
            TextWebSocketFrame tws = new TextWebSocketFrame(JsonUtils.toJsonString(result));
            // 返回【安装完成】消息
            WebSocketBroadcaster.send2All(tws);

            //复制公钥证书
            CertUtils.copyPublicCerts(InstallFinishListener.class);

            // A new Timer is created for each event. Its thread is not a daemon and lives until
            // cancel() below ends it after the single run.
            Timer timer = new Timer();
            // The task fires once, 20000 ms (20 s) after scheduling. The install server is stopped
            // before the start event is posted. A failure while posting is printed and does not
            // skip the cancel.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    //关闭安装服务
                    InstallServer.me().stop(2);

                    try{
                        //发布启动应用事件
                        EventBusUtils.me().postMessage(new StartApplicationEvent());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    //取消定时任务
                    timer.cancel();
                }
            }, 20000L);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

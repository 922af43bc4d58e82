package com.fenlavik.install.websocket;

import io.netty.channel.Channel;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.util.concurrent.GlobalEventExecutor;

/**
 * @Description 安装页面的 websocket 连接; a closed channel leaves the group by itself
 * @FileName: WebSocketBroadcaster
 */
public class WebSocketBroadcaster {

    private static final ChannelGroup CHANNELS = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);

    public static void add(Channel channel) {
        CHANNELS.add(channel);
    }

    public static void send2All(TextWebSocketFrame frame) {
        CHANNELS.writeAndFlush(frame);
    }
}

/*
 * Runs the Netty websocket endpoint that the install page connects to for log output, as one
 * instance through me(). start binds and blocks until the port is bound. Each connection passes
 * through HTTP decoding, aggregation, the /ws handshake and LogTailHandler. stop closes the
 * listening channel and releases both thread groups, and it returns at once when nothing was
 * started or it has already run.
 */
package com.fenlavik.install.websocket;

import com.fenlavik.log.tail.LogTailThread;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description 安装日志 websocket 服务 (path /ws): one instance through me()
 * @FileName: WebSocketServer
 */
public class WebSocketServer {
    private static final Logger LOGGER = LoggerFactory.getLogger(WebSocketServer.class);

    private static final WebSocketServer INSTANCE = new WebSocketServer();

    private EventLoopGroup bossGroup;

    private EventLoopGroup workerGroup;

    private Channel channel;

    public static WebSocketServer me() {
        return INSTANCE;
    }

    public synchronized void start(int port) throws InterruptedException {
        LOGGER.info("***************启动日志推送服务,绑定端口:{}***************", port);
        // One boss thread accepts connections; the worker group, sized by Netty's default, handles
        // their I/O.
        bossGroup = new NioEventLoopGroup(1);
        workerGroup = new NioEventLoopGroup();
        // sync() throws if the bind fails, for instance when the port is taken, so start fails
        // rather than leaving no listener.
        channel = new ServerBootstrap().group(bossGroup, workerGroup)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // Order matters: the handshake handler needs whole requests from the
                        // aggregator, capped at 65536 bytes, and the HandshakeComplete event it
                        // fires reaches only handlers placed after it.
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(65536),
                                new WebSocketServerProtocolHandler("/ws"), new LogTailHandler());
                    }
                }).bind(port).sync().channel();
    }

    public synchronized void stop() {
        if (channel == null) {
            return;
        }
        LOGGER.info("********开始停止日志推送服务********");
        // Waits until the listening socket is closed; the groups' shutdown is started but not
        // awaited.
        channel.close().syncUninterruptibly();
        bossGroup.shutdownGracefully();
        workerGroup.shutdownGracefully();
        // Cleared so that a second stop returns early.
        channel = null;
    }

    /**
     * Each client that completes the handshake joins the broadcast and starts a log tail.
     */
    private static class LogTailHandler extends ChannelInboundHandlerAdapter {
        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            if (evt instanceof WebSocketServerProtocolHandler.HandshakeComplete) {
                WebSocketBroadcaster.add(ctx.channel());
                new LogTailThread(ctx.channel()).start();
            }
            // Passes every event on, so later handlers still see it.
            super.userEventTriggered(ctx, evt);
        }
    }
}

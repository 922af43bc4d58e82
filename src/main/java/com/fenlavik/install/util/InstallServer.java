/*
 * Serves the installer's HTTP endpoints on the JDK's built-in HttpServer through a single shared
 * instance. init binds the port, registers a handler for each path and starts serving; stop shuts
 * the server down. The server is held in a static field, so init must run before stop.
 */
package com.fenlavik.install.util;

import com.fenlavik.install.http.InstallHandler;
import com.fenlavik.install.http.InstallPageHandler;
import com.fenlavik.install.http.LicenseUploadHandler;
import com.fenlavik.install.http.MachineInfoHandler;
import com.fenlavik.install.http.ServerInfoHandler;
import com.fenlavik.install.http.StaticResourceHandler;
import com.fenlavik.install.http.StepOneHandler;
import com.fenlavik.install.http.SuccessPageHandler;
import com.fenlavik.install.http.ThreePageHandler;
import com.fenlavik.install.http.TwoPageHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstallServer {
    private static final Logger logger = LoggerFactory.getLogger(InstallServer.class);

    private static HttpServer server;

    private static final InstallServer INSTANCE = new InstallServer();

    public static InstallServer me() {
        return INSTANCE;
    }

    public void init(Integer port) throws IOException {
        logger.info("\n***************启动安装服务,绑定端口:{}***************", port);
        // 创建HTTP服务器，并绑定到指定端口
        server = HttpServer.create(new InetSocketAddress(port), 0);

        // 创建上下文，处理请求的url和对应的处理方法
        server.createContext("/machine", new MachineInfoHandler());
        server.createContext("/sucess", new SuccessPageHandler());
        server.createContext("/license/upload", new LicenseUploadHandler());
        // HttpServer routes each request to the context with the longest matching path prefix, so
        // /install/submit reaches InstallHandler while other /install paths reach
        // InstallPageHandler.
        server.createContext("/install", new InstallPageHandler());
        server.createContext("/install/submit", new InstallHandler());
        server.createContext("/two", new TwoPageHandler());
        server.createContext("/three", new ThreePageHandler());
        server.createContext("/static", new StaticResourceHandler());
        server.createContext("/env", new ServerInfoHandler());
        // As the shortest prefix, / catches every request that no other context matches.
        server.createContext("/", new StepOneHandler());

        // 配置线程池，使用默认线程池
        server.setExecutor(null);

        // 启动服务器
        server.start();

    }

    /**
     * delay is the longest time, in seconds, to wait for open exchanges to finish before closing.
     */
    public void stop(int delay){
        logger.info("********开始停止安装服务********");
        server.stop(delay);
    }

}

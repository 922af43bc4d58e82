/*
 * Reports the machine's host name, IP addresses and MAC addresses as JSON under data, for use in a
 * licence request. Loopback and down interfaces are skipped. Every address of each remaining
 * interface is listed, IPv4 and IPv6 alike, and each interface that has a hardware address adds
 * one MAC string.
 */
package com.fenlavik.install.http;

import com.fenlavik.framework.common.exception.enums.GlobalErrorCodeConstants;
import com.fenlavik.framework.common.utils.JsonUtils;
import com.fenlavik.framework.common.utils.ToolUtils;
import com.google.common.collect.Maps;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description 机器信息：主机名、IP 与 MAC 地址，申请授权时使用
 * @FileName: MachineInfoHandler
 */
public class MachineInfoHandler implements HttpHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(MachineInfoHandler.class);

    @Override
    public void handle(HttpExchange httpExchange) throws IOException {
        System.out.println("addr: " + httpExchange.getRemoteAddress() + "; protocol: " + httpExchange.getProtocol() + "; method: "
                +  httpExchange.getRequestMethod() + "; URI: " + httpExchange.getRequestURI());

        Map<String, Object> result = Maps.newHashMap();
        result.put("code", GlobalErrorCodeConstants.SUCCESS.getCode());
        result.put("msg", GlobalErrorCodeConstants.SUCCESS.getMsg());
        try {
            List<String> ipAddress = new ArrayList<>();
            List<String> macAddress = new ArrayList<>();
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (network.isLoopback() || !network.isUp()) {
                    continue;
                }
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    ipAddress.add(address.getHostAddress());
                }
                // Null when the interface has no hardware address; such an interface still
                // contributes its IPs but no MAC.
                byte[] mac = network.getHardwareAddress();
                if (mac != null) {
                    List<String> parts = new ArrayList<>();
                    for (byte b : mac) {
                        // %02X prints a byte as two upper-case hex digits taken as unsigned, so
                        // bytes 0, 26 and -1 give 00, 1A and FF, which are joined below as
                        // 00-1A-FF.
                        parts.add(String.format("%02X", b));
                    }
                    macAddress.add(String.join("-", parts));
                }
            }
            Map<String, Object> machine = Maps.newHashMap();
            // getLocalHost throws when the local host name cannot be resolved; that goes to the
            // catch below.
            machine.put("hostName", InetAddress.getLocalHost().getHostName());
            machine.put("ipAddress", ipAddress);
            machine.put("macAddress", macAddress);
            // data is added only after every interface has been read and the host name resolved.
            result.put("data", machine);
        }catch (Exception e){
            // On failure only msg changes: code keeps its success value and no data key is added,
            // so callers have to look at msg or data.
            result.put("msg", ToolUtils.concat(true, "获取机器信息异常：", e.getMessage()));
            e.printStackTrace();
        }

        String machineJson = JsonUtils.toJsonString(result);
        byte[] respContents = machineJson.getBytes(StandardCharsets.UTF_8);
        httpExchange.getResponseHeaders().add("Content-Type", "application/json");
        httpExchange.sendResponseHeaders(200, respContents.length);

        httpExchange.getResponseBody().write(respContents);
        httpExchange.close();
    }

}

/*
 * Supplies the local time, host name and server IP for messages; the local host is resolved once,
 * when the class loads.
 */
package com.ai.aif.log4x.util;

import com.ai.aif.log4x.config.ConfigManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Trace工具类
 */
public class TraceUtils {

    private static final InetAddress LOCAL_HOST = localHost();

    private static InetAddress localHost() {
        try {
            return InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            // Falls back to the loopback address so class loading never fails on an unresolvable
            // host name.
            return InetAddress.getLoopbackAddress();
        }
    }

    /** 当前时间，格式 yyyy-MM-dd HH:mm:ss.SSS */
    public static String getDateTime() {
        // Creates a new formatter on each call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
    }

    /** 本机主机名 */
    public static String getCurrServerName() {
        return LOCAL_HOST.getHostName();
    }

    /**
     * 本机IP：依次取系统参数、环境变量、app.server.ip.config 配置，都没有时取本机地址。
     */
    public static String getServerIp() {
        String ip = System.getProperty(TraceConstants.Config.JVM_SERVER_IP);
        if (ip == null) {
            ip = System.getenv(TraceConstants.Config.ENV_SERVER_IP);
        }
        if (ip == null) {
            ip = ConfigManager.getInstance().getTraceConfig().getAppServerIPConfig();
        }
        // Only null moves the lookup on, so a blank system property skips the environment and the
        // config and yields the host address.
        return StringUtils.isNotBlank(ip) ? ip : LOCAL_HOST.getHostAddress();
    }
}

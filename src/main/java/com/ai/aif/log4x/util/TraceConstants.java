/*
 * Holds the shared constants of the trace library: default switches, probe and message type names,
 * appender names, Kafka topics, queue and file sizes, and nested groups for sampling states,
 * record field keys and configuration keys. Other code reads these values; for example,
 * DelLogFileTask compares the configured appender with APPENDER_FILE. The boolean, int and String
 * fields are constant expressions, so their values are inlined into the classes that read them,
 * and those classes must be rebuilt after any change. Several keys share one string, such as the
 * sampleRatio and opId keys, and so name the same entry.
 */
package com.ai.aif.log4x.util;

/**
 * 监控常量定义<br>
 *
 */
public class TraceConstants {

    /** 空串. */
    public static final String BLANK_STRING = "";

    /** 监控调用链开关. */
    public static final boolean TRACE_ENABLED = false;

    /** 性能判定log开关. */
    public static final boolean FAILOVER_ENABLED = false;

    /** 监控log4j开关. */
    public static final boolean LOG_ENABLED = false;

    /** 监控性能log4j开关. */
    public static final boolean PERFORMANCE_LOG_ENABLED = false;

    /** 异常信息是否采集. */
    public static final boolean COLLECT_EXCEPTION_MESSAGE = false;

    /** 应用上下文. */
    public static final String TRACE_CONTEXT_NAME = "_trace_context";

    /** 消息探针WEB类型. */
    public static final String PROBE_TYPE_WEB = "WEB";

    /** 消息探针ESB类型. */
    public static final String PROBE_TYPE_ESB = "ESB";

    /** 消息探针UIP类型. */
    public static final String PROBE_TYPE_UIP = "UIP";

    /** 消息探针MSG类型. */
    public static final String PROBE_TYPE_MSG = "MSG";

    /** 消息探针服务类型. */
    public static final String PROBE_TYPE_SRV = "SRV";

    /** 消息探针DAO类型. */
    public static final String PROBE_TYPE_DAO = "DAO";

    /** 消息探针ACCESS类型. */
    public static final String PROBE_TYPE_ACCESS = "ACCESS";

    /** 消息探针AUTHENTICATION类型. */
    public static final String PROBE_TYPE_AUTHENTICATION = "AUTH";

    /** 消息探针PROTOCOL_TRANSFORM类型. */
    public static final String PROBE_TYPE_PROTOCOL_TRANSFORM = "PT";

    /** 消息探针SERVICE_ROUTE类型. */
    public static final String PROBE_TYPE_SERVICE_ROUTE = "SR";

    /** Message消息类型. */
    public static final String MSG_TYPE_MESSAGE = "Message";

    /** Monitor消息类型. */
    public static final String MSG_TYPE_MONITOR = "Monitor";

    /** Trace消息类型. */
    public static final String MSG_TYPE_TRACE = "Trace";

    /** NullTrace消息类型. */
    public static final String MSG_TYPE_NULLTRACE = "NullTrace";

    /** Metric消息类型. */
    public static final String MSG_TYPE_METRIC = "Metric";

    /** log消息类型. */
    public static final String MSG_TYPE_LOG = "Log";

    /** 性能log消息类型. */
    public static final String MSG_TYPE_PERFORMANCE_LOG = "PerformanceLog";

    /** app log消息类型. */
    public static final String MSG_TYPE_APPLOG = "AppLog";

    /** 空堆栈TraceId. */
    public static final String NULLTRACE_TRACE_ID = "000000000000000000000000";

    /** 空级调用TraceId. */
    public static final String NULLTRACE_ID = "00000000000000000000";

    /** kafka输出配置. */
    public static final String APPENDER_KAFKA = "kafka";

    /** log文件路径. */
    public static final String APPENDER_LOG_FILE_DIR = "";

    /** 写入文件配置. */
    public static final String APPENDER_FILE = "file";

    /**
     * This is a third appender name, beside APPENDER_KAFKA and APPENDER_FILE. An appender is
     * picked by comparing the configured string with these constants. With this value, or any
     * value other than APPENDER_FILE, DelLogFileTask calls shutDown on its first pass and leaves
     * its loop after that pass.
     */
    public static final String APPENDER_MSGFRAME = "msgFrame";

    /** log文件大小 M. */
    public static final int MAX_FILE_SIZE = 100;

    /**
     * The server address settings themselves are keyed in Config. JVM_SERVER_IP names the system
     * property server.ip, and ENV_SERVER_IP names the environment variable CSF_APP_SERVER_IP.
     */
    public static final String APP_SERVER_IP_CONFIG = "";

    /** 日志输出的队列大小. */
    public static final int QUEUE_SIZE = 5000;

    /** 队列信息打印个数. */
    public static final int BATCH_SIZE = 1;

    /** metricTopic 输出. */
    public static final String KAFKA_METRIC_TOPIC = "CRM-METRIC-TOPIC";

    /** tracelTopic 输出. */
    public static final String KAFKA_TRACE_TOPIC = "CRM-TRACE-TOPIC";

    /** appLog输出. */
    public static final String KAFKA_APPLOG_TOPIC = "CRM-APPLOG-TOPIC";

    /** appLog文件输出. */
    public static final String KAFKA_APPLOGFILE_TOPIC = "CRM-APPLOGFILE-TOPIC";

    /** log输出. */
    public static final String KAFKA_LOG_TOPIC = "CRM-LOG-TOPIC";

    /** performance log. */
    public static final String KAFKA_PERFORMANCE_LOG_TOPIC = "CRM-PERFORMANCE_LOG_TOPIC";

    /** metric采集 . */
    public static final boolean METRIC_FLAG = false;

    /** msg兼容标识. */
    public static final boolean MSG_FORMAT_COMPATIBLE = true;

    /** debug日志打印. */
    public static final boolean DEBUG_ENABLED = false;

    /**
     * 抽样信息
     */
    public static class Sample {
        /** 默认抽样比例1/1. */
        public static final float RATIO = 1;

        /** 默认维度信息. */
        public static final String DIMENSION = "";

        /** 状态 -- 需要抽样. */
        public static final int NEED_SAMPLE = 1;

        /** 状态 -- 不需要抽样. */
        public static final int NO_SAMPLE = -1;

        /** 当前上下文 -- 抽样计算完成前. */
        public static final int INIT_SAMPLE = 0;
    }

    /**
     * 字段定义
     */
    public static class Field {
        /** 内部使用信息. */
        public static final String TRACEID = "traceId";

        /** 发布的主键标识. */
        public static final String ID = "id";

        /** 抽样状态. */
        public static final String SAMPLE = "sample";

        /** WEB抽样的频率，若为1则100%抽样，若为5表示1/5抽样. */
        public static final String WEB_SAMPLE_RECIP = "sampleRatio";

        /** 客户来源url. */
        public static final String WEB_URL = "url";

        /** 用户客户端ip. */
        public static final String WEB_CLIENTIP = "clientIp";

        /** 操作编码,多个操作编码使用逗号分隔. */
        public static final String WEB_OPID = "opId";

        /** SN列表,多个SN使用逗号分隔. */
        public static final String WEB_SN = "sn";

        /** 菜单ID，同opId. */
        public static final String WEB_MENUID = "menuId";

        /** SessionId. */
        public static final String WEB_SESSIONID = "sessionId";

        /** 其他业务序列号. */
        public static final String WEB_SERIANO = "bizSerialNo";

        /** ESB抽样信息. */
        public static final String ESB_SAMPLE_RECIP = "sampleRatio";

        /** 渠道信息. */
        public static final String ESB_CHANNELCODE = "channelCode";

        /** 协议名称. */
        public static final String ESB_PROTOCOLNAME = "protocolName";

        /** 操作编码. */
        public static final String ESB_OPID = "opId";

        /** 单SN. */
        public static final String ESB_SN = "sn";

        /** UIP抽样信息. */
        public static final String UIP_SAMPLE_RECIP = "sampleRatio";

        /** 渠道信息. */
        public static final String UIP_CHANNELCODE = "channelCode";

        /** 协议名称. */
        public static final String UIP_PROTOCOLNAME = "protocolName";

        /** 操作编码. */
        public static final String UIP_OPID = "opId";

        /** 单SN. */
        public static final String UIP_SN = "sn";

        /** 业务中心. */
        public static final String SRV_BIZCENTER = "bizCenter";

        /** 数据源名 - DAO. */
        public static final String DAO_DSNAME = "dsName";

        /** SQL语句. */
        public static final String DAO_SQL = "sql";

        /** 返回Code. */
        public static final String RETURN_CODE = "retCode";

        /** 返回Message. */
        public static final String RETURN_MSG = "retMsg";

        /** 错误码. */
        public static final String ERROR_CODE = "errorCode";

        /** 错误消息. */
        public static final String ERROR_MSG = "errorMsg";

        /** 服务器IP. */
        public static final String SERVER_IP = "serverIp";

        /** 操作码. */
        public static final String OP_CODE = "opCode";

        /** 操作Id. */
        public static final String OP_ID = "opId";

        /** ORG。 */
        public static final String ORG_ID = "orgId";

        /** 系统操作编码. */
        public static final String SYS_OP_CODE = "sysOpCode";

        /** 区域. */
        public static final String REGION_CODE = "regionCode";

        /** 输入参数. */
        public static final String PARAM_IN = "paramIn";

        /** 输出参数. */
        public static final String PARAM_OUT = "paramOut";

        /**
         * These are keys for access and authentication records, nested inside Field. Some equal
         * keys of the enclosing class exactly: CLIENT_IP and WEB_CLIENTIP are both clientIp, and
         * CHANNEL_CODE matches ESB_CHANNELCODE and UIP_CHANNELCODE. Values stored under either
         * name therefore land on the same key. SERVICE_ID and SERVICE_CODE, and ABILITY_ID and
         * ABILITY_CODE, are separate keys in pairs.
         */
        public static class AO {
            /** 应用编码. */
            public static final String APP_ID = "appId";

            /** 客户端IP. */
            public static final String CLIENT_IP = "clientIp";

            /** 黑名单IP列表. */
            public static final String BLACK_IP_LIST = "blackIpList";

            /** 白名单IP列表. */
            public static final String WHITE_IP_LIST = "whiteIpList";

            /** 授权码. */
            public static final String TOKEN = "token";

            /** 服务编码. */
            public static final String SERVICE_ID = "serviceId";

            /** 服务版本号. */
            public static final String SERVICE_CODE = "serviceCode";

            /** 接口Id. */
            public static final String ABILITY_ID = "abilityId";

            /** 接口版本号. */
            public static final String ABILITY_CODE = "abilityCode";

            /** 用户ID. */
            public static final String UID = "uid";

            /** 渠道编码. */
            public static final String CHANNEL_CODE = "channelCode";

            /** 服务中心标识. */
            public static final String CENTER_CODE = "centerCode";

            /** 服务中心路由Path. */
            public static final String ROUTE_PATH = "routePath";

            /** 服务中心路由key. */
            public static final String ROUTE_KEY = "routeKey";

            /** AO节点编码. */
            public static final String APP_NODE_CODE = "appNodeCode";

            /** AO节点地址. */
            public static final String APP_NODE_ADDRESS = "appNodeAddress";

            /** 接入协议. */
            public static final String ACCESS_PROTOCOL = "accessProtocol";

            /** 输入消息. */
            public static final String ACCESS_MESSAGE = "accessMessage";

            /** 输出协议. */
            public static final String OUT_PROTOCOL = "outProtocol";

            /** 输出消息. */
            public static final String OUTGOING_MESSAGE = "outgoingMessage";

            /** IP地址类型. */
            public static final String IP_TYPE = "ipType";

            /** 报文格式. */
            public static final String FORMAT = "format";

        }
    }

    /**
     * 配置项定义
     */
    public static class Config {
        /** 消息服务过滤配置白名单. */
        public static final String MSG_SERVICE_FILTER_INCLUDES = "msg.service.filter.includes";

        /** 消息服务过滤配置黑名单. */
        public static final String MSG_SERVICE_FILTER_EXCLUDES = "msg.service.filter.excludes";

        /** 采集入口. */
        public static final String TRACE_ENTRANCE = "trace.entrance";

        /** 监控日志打印间隔. */
        public static final String MONITOR_LOG_INTERVAL_MS = "monitor.log.interval.ms";

        /** 大数据配置信息 -- 日志输出级别. */
        public static final String BUS_LOG_LEVEL = "bus.log.level";

        /** 大数据配置信息 -- 日志输出默认级别. */
        public static final String BUS_LOG_DEFAULT_LEVEL = "bus.log.default.level";

        /** JVM Server的IP称 -- 系统参数. */
        public static final String JVM_SERVER_IP = "server.ip";

        /** 配置传递的Server的IP -- 环境变量. */
        public static final String ENV_SERVER_IP = "CSF_APP_SERVER_IP";

        /** 性能log消息落地. */
        public static final String FAILOVER_ENABLE = "failover.enable";

        /** 落地的模式. */
        public static final String FAILOVER_WRITER = "failover.writer";

        /** 落地的verflow命名方式 时间. */
        public static final String FAILOVER_DATE_PATTERN = "failover.date.pattern";

        /** 日志落地命名方式. */
        public static final String FAILOVER_FILE_PATTERN = "failover.file.pattern";

        /** 日志落地文件逻辑名. */
        public static final String FAILOVER_FILENAME = "failover.filename";

        /** 日志落地前阈值设定. */
        public static final String FAILOVER_FILE_THRESHOLD = "failover.log.threshold";

        /** 落数据 日志收集工具的路径. */
        public static final String FAILOVER_FLUME_DIR = "failover.flume.dir";

        /** 消息发送前的阈值. */
        public static final String FAILOVER_MSG_THRESHOLD = "failover.msg.threshold";
    }
}

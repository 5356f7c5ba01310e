/*
 * Turns a Properties object into typed tracing and logging settings that other code reads through
 * getters and setters. The Properties constructor overrides a field default only when its key
 * holds non-blank text, and the size keys only when that text is an integer. It derives the Kafka
 * producer settings from the "kafka."-prefixed keys and may add topic names to their
 * compressed.topics entry. It finishes by building the service and entrance filters and by
 * configuring LevelManager. The setters for the includes, excludes and entrance lists rebuild
 * their filter when the value changes, and the raw properties stay available for direct key
 * lookups.
 */
package com.ai.aif.log4x.config;

import com.ai.aif.log4x.message.level.Level;
import com.ai.aif.log4x.message.level.LevelManager;
import com.ai.aif.log4x.util.StringUtils;
import com.ai.aif.log4x.util.TraceConstants;
import com.ai.aif.log4x.util.TraceUtils;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;

/**
 * 解析Log配置文件
 */
public class TraceConfig {
    /**
     * Raw source properties used by getConfig, getConfigStr and requiredConfig; it stays null when
     * the no-arg constructor is used.
     */
    private Properties properties;


    /**
     * Sender name, "kafka" unless msg.sender holds non-blank text.
     */
    private String appender = "kafka";
    /**
     * Copies of the "kafka."-prefixed settings with the prefix stripped; the constructor may
     * rewrite their compressed.topics entry after building them.
     */
    private Properties kafkaProperties;


    /**
     * Read back through isFlushErrorEnable, not a getter named after the field.
     */
    private boolean flushErrorMessage = false;

    //调用跟踪开关：
    // true，开启，false，关闭
    private boolean traceEnabled = false;

    //失败文件传送功能开关
    private boolean failoverEnabled = false;

    //日志输出总开关，关闭后将不输出日志
    private boolean logEnabled = false;

    // 性能日志开关
    private boolean performanceLogEnabled = false;

    //重要调用点采样率
    private float ratio = TraceConstants.Sample.RATIO;

    //采样率的倒数（1/sampleRecip），主要是用于计算TPS的值
    //计算方式： 实际获取到的TPS/sampleRecip=应该要展示的TPS
    //但是当为非标TPS的时候，导致数字变成double类型，比如当sampleRecip==3的时候，展示效果如
    //0，0.3，0.6，1，1.3，1.6这样，不是特别好看，但是也无碍
    private int sampleRecip = 1;

    //TRACE 调用关系埋点根据接口采样
    private String probeType = "";


    //本地文件缓存目录：
    private String appenderLogFileDir = "";

    /**
     * TraceConstants default, replaced only when msg.queue.size is integer text.
     */
    private int queueSize = TraceConstants.QUEUE_SIZE;
    //本地日志文件大小，单位为M
    private int maxFileSize = TraceConstants.MAX_FILE_SIZE;
    //采样维度
    private String dimension = "";

    /**
     * TraceConstants default, replaced only when msg.sender.batch.size is integer text.
     */
    private int batchSize = TraceConstants.BATCH_SIZE;

    //调用Metrics采集数据TOPIC：
    private String metricTopic = "CRM-METRIC-TOPIC";

    //调用关系埋点消息topic
    private String traceTopic = "CRM-TRACE-TOPIC";

    //调用应用日志错误信息TOPIC:
    private String appLogTopic = "CRM-APPLOG-TOPIC";

    //日志消息topic
    private String logTopic = "CRM-LOG-TOPIC";

    /**
     * Set from msg.sender.metric.flag; getMetricFlag and isMetricFlag both return this same field.
     */
    private boolean metricFlag = false;

    //性能监控功能MQ topic
    private String performanceLogTopic = "CRM-PERFORMANCE_LOG_TOPIC";

    //消息过滤
    private String msgFilter="";

    //是否兼容老的消息策略
    private boolean msgFormatCompatible = true;

    //是否输出debug日志
    private boolean debugEnabled = false;

    //主机ip地址配置
    private String appServerIPConfig = "";

    //关键业务类配置项
    private Filter keyServiceFilter = Filter.MATCHED;
    /**
     * Raw comma-separated include list; when it is non-blank, loadServicesFilter uses it and
     * ignores serviceExcludes.
     */
    private String serviceIncludes;
    /**
     * Raw comma-separated exclude list, consulted only when serviceIncludes is blank.
     */
    private String serviceExcludes;

    //入口探点
    private String entranceConfig;
    /**
     * Entrance probe filter; loadEntranceConfig replaces it with a set-based filter when
     * trace.entrance is non-blank.
     */
    private Filter entranceFilter = Filter.UNMATCHED;

    //采集心跳日志的周期
    private int monitorLogIntervalMs = 100 * 1000;


    /**
     * Level specification handed to LevelManager.init when it is non-blank.
     */
    private String busLogLevel;

    /**
     * Keeps every field default and leaves properties and kafkaProperties null, so the raw-key
     * lookups need the other constructor or setKafkaProperties.
     */
    public TraceConfig() {
    }

    /**
     * Assigns the raw properties first, because loadBusLogLevelConfig at the end reads them
     * through getConfigStr, and builds kafkaProperties before the topic blocks that append to it.
     */
    public TraceConfig(Properties props) {
        this.properties = props;
        //设置Kafka配置信息
        this.kafkaProperties = this.getKafkaConfig(props);

        // Boolean.valueOf returns true only for "true" in any letter case, so a non-blank value
        // such as "yes" or "1" sets the switch to false.
        if (StringUtils.isNotBlank(getConfigValueByKey("trace.enable", props))) {
            this.traceEnabled = Boolean.valueOf(getConfigValueByKey("trace.enable", props));
        }
        if (!this.traceEnabled) {
            System.out.println("[Warning]  trace disabled!");
        }

        if (StringUtils.isNotBlank(getConfigValueByKey("failover.enable", props))) {
            this.failoverEnabled = Boolean.valueOf(getConfigValueByKey("failover.enable", props));
        }
        if (failoverEnabled) {
            System.out.println("[Info ] failover enabled!");
        } else {
            System.out.println("[Warning] failover disabled!");
        }

        if (StringUtils.isNotBlank(getConfigValueByKey("log.enable", props))) {
            this.logEnabled = Boolean.valueOf(getConfigValueByKey("log.enable", props));
        }
        if (!this.logEnabled) {
            System.out.println("[Warning]  log disabled!");
        }

        if (StringUtils.isNotBlank(getConfigValueByKey("performance.log.enable", props))) {
            this.performanceLogEnabled = Boolean.valueOf(getConfigValueByKey("performance.log.enable", props));
        }
        if (!this.performanceLogEnabled) {
            System.out.println("[Warning]  performance log disabled!");
        }

        // Accepts a decimal such as "0.1" or a fraction such as "1/10"; see initSampleRatio.
        if (StringUtils.isNotBlank(getConfigValueByKey("sample.ratio", props))) {
            this.ratio = initSampleRatio(getConfigValueByKey("sample.ratio", props));
        }

        if (StringUtils.isNotBlank(getConfigValueByKey("flush.error.message.enable", props))) {
            this.flushErrorMessage = Boolean.valueOf(getConfigValueByKey("flush.error.message.enable", props));
        }

        if (StringUtils.isNotBlank(getConfigValueByKey("msg.sender", props))) {
            this.appender = getConfigValueByKey("msg.sender", props);
        }

        if (StringUtils.isNotBlank(getConfigValueByKey("msg.logfile.dir", props))) {
            this.appenderLogFileDir = getConfigValueByKey("msg.logfile.dir", props);
        }
        // Text such as "10M" fails the integer check, so the default is kept instead of a parse
        // error being thrown.
        String str = getConfigValueByKey("msg.logfile.maxFileSize", props);
        if (StringUtils.isNotBlank(str) && StringUtils.isInteger(str)) {
            this.maxFileSize = Integer.parseInt(getConfigValueByKey("msg.logfile.maxFileSize", props));
        }
        str = getConfigValueByKey("msg.sender.batch.size", props);
        if (StringUtils.isNotBlank(str) && StringUtils.isInteger(str)) {
            this.batchSize = Integer.parseInt(getConfigValueByKey("msg.sender.batch.size", props));
        }
        str = getConfigValueByKey("msg.queue.size", props);
        if (StringUtils.isNotBlank(str) && StringUtils.isInteger(str)) {
            this.queueSize = Integer.parseInt(getConfigValueByKey("msg.queue.size", props));
        }

        if (StringUtils.isNotBlank(getConfigValueByKey("sample.dimension", props))) {
            this.dimension = getConfigValueByKey("sample.dimension", props);
        }

        // Only a configured topic is appended, not a default name. For example,
        // kafka.compressed.topics=A with msg.sender.trace.topic=T gives "A,T", a blank existing
        // entry gives "T", and with no such key nothing is added.
        if (StringUtils.isNotBlank(getConfigValueByKey("msg.sender.trace.topic", props))) {
            this.traceTopic = getConfigValueByKey("msg.sender.trace.topic", props);
            String compressedTopicKey = "compressed.topics";
            if (this.kafkaProperties != null && this.kafkaProperties.containsKey(compressedTopicKey)) {
                String s = this.kafkaProperties.getProperty(compressedTopicKey);
                if (StringUtils.isNotBlank(s)) {
                    this.kafkaProperties.put(compressedTopicKey, s + "," + this.traceTopic);
                } else {
                    this.kafkaProperties.put(compressedTopicKey, this.traceTopic);
                }
            }
        }


        // Same compressed.topics rule as the trace topic; topics accumulate in the order of these
        // blocks.
        if (StringUtils.isNotBlank(getConfigValueByKey("msg.sender.applog.topic", props))) {
            this.appLogTopic = getConfigValueByKey("msg.sender.applog.topic", props);
            String compressedTopicKey = "compressed.topics";
            if (this.kafkaProperties != null && this.kafkaProperties.containsKey(compressedTopicKey)) {
                String s = this.kafkaProperties.getProperty(compressedTopicKey);
                if (StringUtils.isNotBlank(s)) {
                    this.kafkaProperties.put(compressedTopicKey, s + "," + this.appLogTopic);
                } else {
                    this.kafkaProperties.put(compressedTopicKey, this.appLogTopic);
                }
            }
        }

        // Same compressed.topics rule, appended after any trace and app-log topics.
        if (StringUtils.isNotBlank(getConfigValueByKey("msg.sender.metric.topic", props))) {
            this.metricTopic = getConfigValueByKey("msg.sender.metric.topic", props);
            String compressedTopicKey = "compressed.topics";
            if (this.kafkaProperties != null && this.kafkaProperties.containsKey(compressedTopicKey)) {
                String s = this.kafkaProperties.getProperty(compressedTopicKey);
                if (StringUtils.isNotBlank(s)) {
                    this.kafkaProperties.put(compressedTopicKey, s + "," + this.metricTopic);
                } else {
                    this.kafkaProperties.put(compressedTopicKey, this.metricTopic);
                }
            }
        }

        // Same compressed.topics rule, appended after the metric topic.
        if (StringUtils.isNotBlank(getConfigValueByKey("msg.sender.log.topic", props))) {
            this.logTopic = getConfigValueByKey("msg.sender.log.topic", props);
            String compressedTopicKey = "compressed.topics";
            if (this.kafkaProperties != null && this.kafkaProperties.containsKey(compressedTopicKey)) {
                String s = this.kafkaProperties.getProperty(compressedTopicKey);
                if (StringUtils.isNotBlank(s)) {
                    this.kafkaProperties.put(compressedTopicKey, s + "," + this.logTopic);
                } else {
                    this.kafkaProperties.put(compressedTopicKey, this.logTopic);
                }
            }
        }

        // Same compressed.topics rule, appended last.
        if (StringUtils.isNotBlank(getConfigValueByKey("msg.sender.performance.log.topic", props))) {
            this.performanceLogTopic = getConfigValueByKey("msg.sender.performance.log.topic", props);
            String compressedTopicKey = "compressed.topics";
            if (this.kafkaProperties != null && this.kafkaProperties.containsKey(compressedTopicKey)) {
                String s = this.kafkaProperties.getProperty(compressedTopicKey);
                if (StringUtils.isNotBlank(s)) {
                    this.kafkaProperties.put(compressedTopicKey, s + "," + this.performanceLogTopic);
                } else {
                    this.kafkaProperties.put(compressedTopicKey, this.performanceLogTopic);
                }
            }
        }
        
        if (StringUtils.isNotBlank(getConfigValueByKey("msg.sender.metric.flag", props))) {
            this.metricFlag = Boolean.valueOf(getConfigValueByKey("msg.sender.metric.flag", props));
        }

        if (StringUtils.isNotBlank(getConfigValueByKey("msg.content.filter", props))) {
            this.msgFilter = getConfigValueByKey("msg.content.filter", props);
        }


        // The default is true, but any non-blank value other than "true" turns it off.
        if (StringUtils.isNotBlank(getConfigValueByKey("msg.format.compatible", props))) {
            this.msgFormatCompatible = Boolean.valueOf(getConfigValueByKey("msg.format.compatible", props));
        }

        if (StringUtils.isNotBlank(getConfigValueByKey("debug.enable", props))) {
            this.debugEnabled = Boolean.valueOf(getConfigValueByKey("debug.enable", props));
        }

        if (StringUtils.isNotBlank(getConfigValueByKey("app.server.ip.config", props))) {
            this.appServerIPConfig = getConfigValueByKey("app.server.ip.config", props);
        }

        if (StringUtils.isNotBlank(getConfigValueByKey("trace.probeType", props))) {
            this.probeType = getConfigValueByKey("trace.probeType", props);
        }

        //业务过滤配置项（白名单/黑名单）
        this.serviceIncludes = getConfigValueByKey("msg.service.filter.includes", props);
        this.serviceExcludes = getConfigValueByKey("msg.service.filter.excludes", props);
        loadServicesFilter();

        // Possibly null; loadEntranceConfig replaces the filter only for non-blank text.
        this.entranceConfig = getConfigValueByKey("trace.entrance", props);
        loadEntranceConfig();

        // Unlike the size keys, this text is not checked first, so non-numeric text makes
        // Integer.valueOf throw NumberFormatException out of the constructor.
        if (StringUtils.isNotBlank(getConfigValueByKey("monitor.log.interval.ms", props))) {
            this.monitorLogIntervalMs = Integer.valueOf(getConfigValueByKey("monitor.log.interval.ms", props));
        }


        // Handled last, after this.properties has been set, because loadBusLogLevelConfig reads
        // bus.log.default.level through getConfigStr.
        this.busLogLevel = getConfigValueByKey("bus.log.level", props);
        this.loadBusLogLevelConfig();
    }

    /**
     * Configures the shared LevelManager singleton, so it affects every user of that instance.
     */
    private void loadBusLogLevelConfig() {
        if (StringUtils.isNotBlank(busLogLevel)) {
            LevelManager.getInstance().init(this.busLogLevel);
        }

        // The default level is set only when the lookup yields non-null; Level.OFF is passed to
        // Level.toLevel as its fallback.
        String defaultBusLogLevel = getConfigStr("bus.log.default.level");
        if (defaultBusLogLevel != null) {
            //如果配置了默认级别，则设置。否则使用log4x中的默认
            LevelManager.getInstance().setDefaultLevel(Level.toLevel(defaultBusLogLevel, Level.OFF));
        }
    }

    /**
     * Entries are split on commas without trimming, so "a, b" stores " b", and a probe type
     * matches only as an exact, non-blank member.
     */
    private void loadEntranceConfig() {
        if (StringUtils.isNotBlank(entranceConfig)) {
            String[] entranceConfigs = entranceConfig.split(",");
            final HashSet<String> entranceConfigsSet = new HashSet<String>();
            for (String entranceConfigItem : entranceConfigs) {
                entranceConfigsSet.add(entranceConfigItem);
            }
            // The anonymous filter captures its own final set, so a later change installs a new
            // filter instead of changing the old set.
            entranceFilter = new Filter<String>() {
                @Override
                public boolean match(String o) {
                    return StringUtils.isNotBlank(o) && entranceConfigsSet.contains(o);
                }
            };

        }
    }


    /**
     * Chooses one of three modes in priority order: includes list, then excludes list, then
     * Filter.MATCHED. It also prints which mode is active.
     */
    private void loadServicesFilter() {
        if (StringUtils.isNotBlank(serviceIncludes)) {
            String[] includeServices = serviceIncludes.split(",");
            final HashSet<String> includeServicesSet = new HashSet<String>();
            for (String includeService : includeServices) {
                includeServicesSet.add(includeService);
            }

            // Whitelist mode: a name matches only when it is non-blank and listed exactly, because
            // entries are not trimmed.
            keyServiceFilter = new Filter<String>() {
                @Override
                public boolean match(String s) {
                    return StringUtils.isNotBlank(s) && includeServicesSet.contains(s);
                }
            };
            System.out.println("[ INFO] Current key service filter mode : using includes setting to filter.");
        } else if (StringUtils.isNotBlank(serviceExcludes)) {
            String[] excludeServices = serviceExcludes.split(",");
            final HashSet<String> excludeServicesSet = new HashSet<String>();

            for (String excludeService : excludeServices) {
                excludeServicesSet.add(excludeService);
            }
            // Blacklist mode: a blank name never matches, and any other name matches unless it is
            // listed exactly.
            keyServiceFilter = new Filter<String>() {
                @Override
                public boolean match(String s) {
                    return StringUtils.isNotBlank(s) && !excludeServicesSet.contains(s);
                }
            };

            System.out.println("[ INFO] Current key service filter mode : using excludes setting to filter.");
        } else {
            // Reached when both lists are blank, so clearing both through the setters returns to
            // this filter.
            keyServiceFilter = Filter.MATCHED;
            System.out.println("[ INFO] Current key service filter mode : All matched.");
        }

    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public String getDimension() {
        return dimension;
    }

    /**
     * Returns null for a missing key; every blank check in the constructor relies on that.
     */
    private String getConfigValueByKey(String key, Properties props) {
        return props.getProperty(key);
    }


    public boolean isTraceEnabled() {
        return traceEnabled;
    }

    /**
     * Changes take effect for later reads of this instance and print a timestamped line to
     * standard output.
     */
    public void setTraceEnabled(boolean traceEnabled) {
        this.traceEnabled = traceEnabled;
        System.out.println("[" + TraceUtils.getDateTime() + "] [:setTraceEnabled]  log4x trace will be set to be " + (traceEnabled ? "enabled" : "disabled") + ".");
    }

    public boolean isFailoverEnabled() {
        return failoverEnabled;
    }

    public void setFailoverEnabled(boolean failoverEnabled) {
        this.failoverEnabled = failoverEnabled;
        System.out.println("[" + TraceUtils.getDateTime() + "] [:setFailoverEnabled]  log4x failover will be set to be " + (failoverEnabled ? "enabled" : "disabled") + ".");
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
        System.out.println("[" + TraceUtils.getDateTime() + "] [:setLogEnabled]  log4x log will be set to be " + (logEnabled ? "enabled" : "disabled") + ".");
    }

    /**
     * Stays 1 unless sample.ratio is given in the "1/N" form, in which case initSampleRatio sets
     * it to N.
     */
    public int getSampleRecip() {
        return sampleRecip;
    }

    public void setSampleRecip(int sampleRecip) {
        this.sampleRecip = sampleRecip;
    }

    public void setMaxFileSize(int size) {
        this.maxFileSize = size;
    }

    public Properties getKafkaProperties() {
        return kafkaProperties;
    }

    public String getAppenderLogFileDir() {
        return this.appenderLogFileDir;
    }

    public boolean isFlushErrorEnable() {
        return flushErrorMessage;
    }

    public String getAppender() {
        return appender;
    }


    public boolean getMetricFlag() {
        return metricFlag;
    }

    public void setMetricFlag(boolean metricFlag) {
        this.metricFlag = metricFlag;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public void setQueueSize(int queueSize) {
        this.queueSize = queueSize;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public void setAppender(String appender) {
        this.appender = appender;
    }

    public void setAppenderLogFileDir(String path) {
        this.appenderLogFileDir = path;
    }

    public void setKafkaProperties(Properties properties) {
        this.kafkaProperties = properties;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public int getMaxFileSize() {
        return maxFileSize;
    }

    public String getMetricTopic() {
        return metricTopic;
    }

    public String getTraceTopic() {
        return traceTopic;
    }

    public String getAppLogTopic() {
        return appLogTopic;
    }

    public String getLogTopic() {
        return logTopic;
    }

    public void setTraceTopic(String traceTopic) {
        this.traceTopic = traceTopic;
    }

    public void setAppLogTopic(String appLogTopic) {
        this.appLogTopic = appLogTopic;
    }

    public void setMetricTopic(String metricTopic) {
        this.metricTopic = metricTopic;
    }

    public void setLogTopic(String logTopic) {
        this.logTopic = logTopic;
    }

    public String getMsgFilter() {
        return msgFilter;
    }

    public void setMsgFilter(String msgFilter) {
        this.msgFilter = msgFilter;
    }

    public boolean isMetricFlag() {
        return metricFlag;
    }

    public boolean isMsgFormatCompatible() {
        return msgFormatCompatible;
    }

    public void setMsgFormatCompatible(boolean msgFormatCompatible) {
        this.msgFormatCompatible = msgFormatCompatible;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
        System.out.println("[" + TraceUtils.getDateTime() + "] [:setDebugEnabled]  log4x debug model will be " + (debugEnabled ? "enabled" : "disabled") + ".");
    }

    public String getProbeType() {
        return probeType;
    }

    /**
     * For example, kafka.bootstrap.servers becomes bootstrap.servers in the result.
     */
    private Properties getKafkaConfig(Properties props) {
        String prefix = "kafka.";

        return getConfigByPrefix(prefix, props);

    }

    /**
     * 根据命名前缀，过滤指定的配置项
     *
     * @param prefix 前缀
     * @param props  源配置对象
     * @return 去掉前缀后的配置项
     */
    private Properties getConfigByPrefix(String prefix, Properties props) {
        // Fills a new Properties object, so the source properties are never modified.
        Properties p = new Properties();
        // Properties.propertyNames also lists keys from the source's default property list, so
        // inherited kafka.* entries are copied too.
        Enumeration keyEnum = props.propertyNames();
        while (keyEnum.hasMoreElements()) {
            String key = (String) keyEnum.nextElement();
            if (key.startsWith(prefix)) {
                p.put(key.substring(prefix.length()), props.getProperty(key));
            }
        }
        return p;
    }

    /**
     * With "0.25", isFloat passes and the ratio is 0.25. With "1/4", sampleRecip becomes 4 and the
     * ratio 0.25; the numerator is not read, so "3/4" gives 0.25 as well. Text in neither form,
     * such as "abc", gives 1.0 and leaves sampleRecip as it was.
     */
    private float initSampleRatio(String ratio) {
        float sampleRatio = 1.0f;
        if (StringUtils.isFloat(ratio)) {
            sampleRatio = Float.parseFloat(ratio);
        } else {
            String[] ele = ratio.split("/");
            if (ele.length == 2 && StringUtils.isInteger(ele[1])) {
                this.sampleRecip = Integer.parseInt(ele[1]);
                sampleRatio = 1.0f / sampleRecip;
            }
        }
        return sampleRatio;
    }

    public String getAppServerIPConfig() {
        return appServerIPConfig;
    }

    public void setAppServerIPConfig(String appServerIPConfig) {
        this.appServerIPConfig = appServerIPConfig;
    }

    public String getPerformanceLogTopic() {
        return performanceLogTopic;
    }

    public void setPerformanceLogTopic(String performanceLogTopic) {
        this.performanceLogTopic = performanceLogTopic;
    }

    public boolean isPerformanceLogEnabled() {
        return performanceLogEnabled;
    }

    public void setPerformanceLogEnabled(boolean performanceLogEnabled) {
        this.performanceLogEnabled = performanceLogEnabled;
        System.out.println("[" + TraceUtils.getDateTime() + "] [:setPerformanceLogEnabled]  log4x performance log will be set to be " + (performanceLogEnabled ? "enabled" : "disabled") + ".");
    }

    public String getServiceIncludes() {
        return serviceIncludes;
    }

    /**
     * Rebuilds the filter only when the value differs; because includes take priority, setting
     * them hides any excludes.
     */
    public void setServiceIncludes(String serviceIncludes) {
        if (!StringUtils.equals(this.serviceIncludes, serviceIncludes)) {
            this.serviceIncludes = serviceIncludes;
            this.loadServicesFilter();
        }
    }

    public String getServiceExcludes() {
        return serviceExcludes;
    }

    /**
     * Rebuilds the filter only when the value differs; this has no visible effect while
     * serviceIncludes is non-blank.
     */
    public void setServiceExcludes(String serviceExcludes) {
        if (!StringUtils.equals(this.serviceExcludes, serviceExcludes)) {
            this.serviceExcludes = serviceExcludes;
            this.loadServicesFilter();
        }
    }

    public String getEntranceConfig() {
        return entranceConfig;
    }

    /**
     * Rebuilds the entrance filter only when the value differs.
     */
    public void setEntranceConfig(String entranceConfig) {
        if (!StringUtils.equals(this.entranceConfig, entranceConfig)) {
            this.entranceConfig = entranceConfig;
            this.loadEntranceConfig();
        }
    }

    /**
     * Delegates to whichever entrance filter the constructor or setEntranceConfig last installed.
     */
    public boolean isEntrance(String probeType) {
        return entranceFilter.match(probeType);
    }

    /**
     * Delegates to the filter chosen by loadServicesFilter.
     */
    public boolean isKeyServiceMatched(String serviceName) {
        return keyServiceFilter.match(serviceName);
    }

    public int getMonitorLogIntervalMs() {
        return monitorLogIntervalMs;
    }

    public void setMonitorLogIntervalMs(int monitorLogIntervalMs) {
        this.monitorLogIntervalMs = monitorLogIntervalMs;
    }

    /**
     * Uses Hashtable.get, so unlike getProperty it ignores the default property list and returns
     * non-String values as they are stored.
     */
    public Object getConfig(String key) {
        return this.properties.get(key);
    }

    /**
     * The default applies only when the key is absent, not when its value is blank.
     */
    public Object getConfig(String key, Object defaultVal) {
        Object value = this.properties.get(key);
        return value == null ? defaultVal : value;
    }

    public String getConfigStr(String key) {
        return StringUtils.valueOf(getConfig(key));
    }

    /**
     * Throws IllegalArgumentException, naming the key and the purpose, when StringUtils.valueOf
     * yields null for the stored value.
     */
    public String requiredConfig(String key, String purpose) {
        String value = StringUtils.valueOf(getConfig(key));
        if (value == null) {
            throw new IllegalArgumentException("The config item [" + key + "] is required for " + purpose);
        }

        return value;
    }

    /**
     * Converts the stored value, or defaultVal when the key is absent, through
     * StringUtils.valueOf.
     */
    public String getConfigStr(String key, Object defaultVal) {
        return StringUtils.valueOf(getConfig(key, defaultVal));
    }


}

package com.ai.aif.log4x.message.level;

import java.util.HashMap;
import java.util.Map;

/**
 * 按服务管理业务日志的输出级别。单例类。
 */
public class LevelManager {
	private static final LevelManager instance = new LevelManager();

	private volatile Map<String, Level> serviceLevels = new HashMap<String, Level>();

	/** The level of services that bus.log.level does not list. */
	private volatile Level defaultLevel = Level.INFO;

	public static LevelManager getInstance() {
		return instance;
	}

	/**
	 * Reads bus.log.level: "serviceName:LEVEL" pairs separated by commas. An unknown level name is OFF.
	 */
	public void init(String busLogLevel) {
		Map<String, Level> levels = new HashMap<String, Level>();
		for (String pair : busLogLevel.split(",")) {
			int i = pair.lastIndexOf(':');
			if (i > 0) {
				levels.put(pair.substring(0, i).trim(), Level.toLevel(pair.substring(i + 1), Level.OFF));
			}
		}
		serviceLevels = levels;
	}

	public void setDefaultLevel(Level defaultLevel) {
		this.defaultLevel = defaultLevel;
	}

	/**
	 * A log is written when its level is at or above its service's level and that level is not OFF.
	 */
	public boolean isEnabled(String serviceName, Level level) {
		Level serviceLevel = serviceLevels.getOrDefault(serviceName, defaultLevel);
		return serviceLevel != Level.OFF && level.compareTo(serviceLevel) >= 0;
	}
}

/*
 * Every message is a LinkedHashMap whose typed accessors read and write named keys, so fields keep
 * insertion order in the JSON and msgType, put by the constructor, comes first. The getters cast
 * whatever is stored, so a value put under the same key with another type makes that getter throw
 * ClassCastException.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.util.TraceConstants.Field;
import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;

/**
 * 消息基类。消息本身即字段表：属性与调用方用 put(key, value) 填写的字段（键见
 * TraceConstants.Field）在一起，写出为一个 JSON 对象。
 */
public abstract class AbstractMessage extends LinkedHashMap<String, Object> {

	protected AbstractMessage(String msgType) {
		put("msgType", msgType);
	}

	public String getMsgType() {
		return (String) get("msgType");
	}

	public String getTraceId() {
		return (String) get(Field.TRACEID);
	}

	public void setTraceId(String traceId) {
		put(Field.TRACEID, traceId);
	}

	public String getId() {
		return (String) get(Field.ID);
	}

	public void setId(String id) {
		put(Field.ID, id);
	}

	public String getServiceName() {
		return (String) get("serviceName");
	}

	public void setServiceName(String serviceName) {
		put("serviceName", serviceName);
	}

	public String getServerIp() {
		return (String) get(Field.SERVER_IP);
	}

	public void setServerIp(String serverIp) {
		put(Field.SERVER_IP, serverIp);
	}

	public String toJSONString() {
		return JSON.toJSONString(this);
	}
}

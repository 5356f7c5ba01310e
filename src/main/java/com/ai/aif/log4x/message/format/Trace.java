/*
 * One call in a trace, linked to its caller by parentId, holding its probe type, sampling state,
 * sample ratio, timing and outcome. TraceManager fills these fields as the trace begins and ends.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.util.TraceConstants;
import com.ai.aif.log4x.util.TraceConstants.Field;

/**
 * 调用链消息：一次调用及其在调用链中的位置。
 */
public class Trace extends AbstractMessage {

	public Trace() {
		super(TraceConstants.MSG_TYPE_TRACE);
		// Starting at INIT_SAMPLE keeps getSample from unboxing null and lets TraceManager.begin
		// decide sampling.
		setSample(TraceConstants.Sample.INIT_SAMPLE);
	}

	public String getParentId() {
		return (String) get("parentId");
	}

	public void setParentId(String parentId) {
		put("parentId", parentId);
	}

	public String getProbeType() {
		return (String) get("probeType");
	}

	public void setProbeType(String probeType) {
		put("probeType", probeType);
	}

	/** A TraceConstants.Sample state. */
	public int getSample() {
		return (Integer) get(Field.SAMPLE);
	}

	public void setSample(int sample) {
		put(Field.SAMPLE, sample);
	}

	public Integer getSampleRatio() {
		return (Integer) get(Field.WEB_SAMPLE_RECIP);
	}

	/**
	 * Stored under WEB_SAMPLE_RECIP, the same key the metric messages use.
	 */
	public void setSampleRatio(int sampleRatio) {
		put(Field.WEB_SAMPLE_RECIP, sampleRatio);
	}

	public Long getStartTime() {
		return (Long) get("startTime");
	}

	public void setStartTime(long startTime) {
		put("startTime", startTime);
	}

	public Long getElapsed() {
		return (Long) get("elapsed");
	}

	public void setElapsed(long elapsed) {
		put("elapsed", elapsed);
	}

	public Boolean getSuccess() {
		return (Boolean) get("success");
	}

	/**
	 * getSuccess stays null until endTrace sets this.
	 */
	public void setSuccess(boolean success) {
		put("success", success);
	}
}

/*
 * Read-only holder with no setters; AssistantListAdapter reads its avatar and name.
 */
package com.calrirex.bean;

/**
 * One decoration assistant of decorate/assistant/assistant.
 */
public class AssistantBean {
	private String assistant_id;
	private String name;
	private String avatar;

	public String getAssistant_id() {
		return assistant_id;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}
}

/*
 * Plain holder that TargetsDB fills and reads: a target id and its last status, which stay null
 * and 0 until set.
 */
package com.fenvolia.common.tasker;

/**
 * A message target and whether its last message satisfied its condition (1) or not (0).
 */
public class Target {
	private String id;
	private int lastStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getLastStatus() {
		return lastStatus;
	}

	public void setLastStatus(int lastStatus) {
		this.lastStatus = lastStatus;
	}
}

package com.obretor.Data;

/**
 * One row of the position list: a post (positionDetails) and the group it belongs to (position).
 */
public class PositionData {
	/**
	 * Both fields stay null until set; nothing here checks them.
	 */
	private String position;
	private String positionDetails;

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getPositionDetails() {
		return positionDetails;
	}

	public void setPositionDetails(String positionDetails) {
		this.positionDetails = positionDetails;
	}
}

/*
 * Mutable holder for one team's fields: owner uid, name, capacity, id, description, announcement,
 * type, status and a raw member list. Each field starts at its Java default until its setter is
 * called.
 */
package am.imsdk.team;

import java.util.ArrayList;

public final class TeamInfo {
	private long		ownerUid;
	private String		name;
	private int			capacity;
	private long		teamId;
	private String		description;
	private String		announcement;
	private ArrayList	members;

	private int			type;
	private int			status;

	public TeamInfo() {}

	public final long getOwnerUid() {
		return ownerUid;
	}

	public final void setOwnerUid(long ownerUid) {
		this.ownerUid = ownerUid;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final int getCapacity() {
		return capacity;
	}

	public final void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public final long getTeamId() {
		return teamId;
	}

	public final void setTeamId(long teamId) {
		this.teamId = teamId;
	}

	public final String getDescription() {
		return description;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final String getAnnouncement() {
		return announcement;
	}

	public final void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	/**
	 * Private, so status can be set from outside but not read back.
	 */
	private int getStatus() {
		return status;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public final ArrayList getMembers() {
		return members;
	}

	/**
	 * Stores the given list reference without copying, so later changes to that list show through
	 * getMembers.
	 */
	public final void setMembers(ArrayList members) {
		this.members = members;
	}
}

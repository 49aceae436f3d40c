/*
 * Holds one user's profile as a mutable bean: custom user ID, latitude, longitude, main photo file
 * ID and nickname, each with a plain getter and setter.
 */
package imsdk.data.customuserinfo;

/**
 * 一个用户的资料：自定义ID、位置、头像文件ID、昵称
 */
public final class IMUser {
	/**
	 * The string fields start as empty strings, so an unset field reads back as empty; the setters
	 * store whatever they get, null included.
	 */
	private String customUserID = "";
	/**
	 * Both coordinates stay 0.0 until set.
	 */
	private double latitude;
	private double longitude;
	private String mainPhotoFileID = "";
	private String nickname = "";

	public String getCustomUserID() {
		return customUserID;
	}

	public void setCustomUserID(String customUserID) {
		this.customUserID = customUserID;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getMainPhotoFileID() {
		return mainPhotoFileID;
	}

	public void setMainPhotoFileID(String mainPhotoFileID) {
		this.mainPhotoFileID = mainPhotoFileID;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}

// Stand-in for the ShareSDK sign-in and sharing service: the signed-in account's stored data.
package cn.sharesdk.framework;

public class PlatformDb {

	private String userId, userName, userIcon, userGender;

	public PlatformDb(String userId, String userName, String userIcon, String userGender) {
		this.userId = userId;
		this.userName = userName;
		this.userIcon = userIcon;
		this.userGender = userGender;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getUserGender() {
		return userGender;
	}
}

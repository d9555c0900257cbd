/*
 * A plain holder for a user's numeric id and name, with getters and setters.
 */
package com.jallero.trade;

public class User {
	private int userId;
	private String userName;

	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}

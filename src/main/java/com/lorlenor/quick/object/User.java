/*
 * Holds a user's profile: id, full name, email, phone, image URL and an expiry value kept as text.
 * The password can be stored but has no getter here. ModelManager reads the id to fill user_id in
 * its requests.
 */
package com.lorlenor.quick.object;

public class User {
	private String id;
	private String fullName;
	private String email;
	private String password;
	private String urlImage;
	private String phone;
	/**
	 * A String rather than a boolean, so its values are whatever the code that sets it supplies.
	 */
	private String isExpired;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUrlImage() {
		return urlImage;
	}

	public void setUrlImage(String urlImage) {
		this.urlImage = urlImage;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIsExpired() {
		return isExpired;
	}

	public void setIsExpired(String isExpired) {
		this.isExpired = isExpired;
	}
}

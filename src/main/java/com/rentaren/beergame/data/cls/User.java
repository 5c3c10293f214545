/*
 * Holds one account's id, display name and optional credentials. The id is fixed at construction,
 * while the name, e-mail and password have setters.
 */
package com.rentaren.beergame.data.cls;

public class User {
	private int id;
	private String name;
	private String email;
	private String password;

	/**
	 * Leaves e-mail and password null.
	 */
	public User(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public User(int id, String name, String email, String password) {
		this(id, name);
		this.email = email;
		this.password = password;
	}

	public int getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}

package com.belmevia.lib.security;

/** An exported key file and the password it was encrypted with. */
public class FileAndPassword {
	private final String file;
	private final String password;

	public FileAndPassword(String file, String password) {
		this.file = file;
		this.password = password;
	}

	public String getFile() {
		return file;
	}

	public String getPassword() {
		return password;
	}
}

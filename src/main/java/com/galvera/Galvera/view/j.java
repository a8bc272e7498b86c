package com.galvera.Galvera.view;

// The views, each with the setting that holds its page
public enum j {
	AUTH("kGalveraAuthURLKey"),
	ADD_CONNECTION("kGalveraAddConnectionURLKey");
	
	/**
	 * Names travel as the view extra and are read back with valueOf.
	 */
	final String settingKey;
	
	j(String key) {
		this.settingKey = key;
	}
}

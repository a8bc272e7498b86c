package com.galvera.Galvera.view;

// The views, each with the setting that holds its page
public enum j {
	AUTH("kGalveraAuthURLKey"),
	ADD_CONNECTION("kGalveraAddConnectionURLKey");
	
	final String a;
	
	j(String key) {
		this.a = key;
	}
}

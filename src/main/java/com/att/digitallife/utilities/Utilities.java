package com.att.digitallife.utilities;

public class Utilities {
	private static Utilities instance;
	public static synchronized Utilities getInstance() {
		if (instance == null) instance = new Utilities();
		return instance;
	}
}

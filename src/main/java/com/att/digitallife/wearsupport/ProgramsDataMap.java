/*
 * Carries a program's name, type, numeric id and active flag to and from a Wear DataMap under
 * matching keys.
 */
package com.att.digitallife.wearsupport;

import com.google.android.gms.wearable.DataMap;

public class ProgramsDataMap{
	private String name;
	private String programType;
	private Integer id;
	private boolean active;
	
	public ProgramsDataMap(String name, String programType, Integer id, boolean active) {
		this.name = name;
		this.programType = programType;
		this.id = id;
		this.active = active;
	}

	public ProgramsDataMap(DataMap dataMap) {
		this(dataMap.getString("name"),
				dataMap.getString("programType"), 
				dataMap.getInt("id"), 
				dataMap.getBoolean("active"));
	}
	
	public DataMap getProgramsDataMap() {
    	DataMap usedDataMap = new DataMap();
    	usedDataMap.putString("name", name);
    	usedDataMap.putString("programType", programType);
    	// Storing id unboxes it, so a null id throws NullPointerException here.
    	usedDataMap.putInt("id", id);
    	usedDataMap.putBoolean("active", active);
		return usedDataMap;
	}

}

/*
 * Holds one program's name, type, numeric id and active flag. It converts to and from a DataMap
 * with keys "name", "programType", "id" and "active", so the output of getProgramsDataMap can be
 * fed back to the DataMap constructor.
 */
package com.android.wear.pojo;

import com.google.android.gms.wearable.DataMap;

public class ProgramsDataMap {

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

    public ProgramsDataMap(DataMap programsDataMap) {
        // The int that getInt returns is boxed into the Integer id.
        this(programsDataMap.getString("name"),programsDataMap.getString("programType"),
                programsDataMap.getInt("id"),programsDataMap.getBoolean("active"));
    }

    public String getName() {
        return name;
    }

    public String getProgramType() {
        return programType;
    }

    public Integer getId() {
        return id;
    }

    public boolean isActive() {
        return active;
    }

    public DataMap getProgramsDataMap(){
        DataMap programsDataMap =new DataMap();
        programsDataMap.putString("name", name);
        programsDataMap.putString("programType", programType);
        // putInt takes a primitive int, so id is unboxed here.
        programsDataMap.putInt("id", id);
        programsDataMap.putBoolean("active", active);
        return programsDataMap;
    }
}

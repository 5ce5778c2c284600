package com.att.app2.core.api.rest.data.Dashboard;

import com.google.gson.annotations.SerializedName;

/**
 * Data of a program widget: the id of the program it runs.
 */
public class ProgramId {
    @SerializedName("programId")
    private Integer programId;

    public Integer getProgramId() {
        return programId;
    }

    public void setProgramId(Integer programId) {
        this.programId = programId;
    }
}

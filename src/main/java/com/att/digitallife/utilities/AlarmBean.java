/*
 * Holds three alarm strings: emergency type, operation dialog and call agent. They are set once in
 * the constructor, and no method changes them afterwards.
 */
package com.att.digitallife.utilities;

public class AlarmBean
{

    private String emergencyType = null;
    private String operationDialog = null;
    private String callAgent = null;

    public AlarmBean(String emergencyType, String operationDialog, String callAgent)
    {
        super();
        this.emergencyType = emergencyType;
        this.operationDialog = operationDialog;
        this.callAgent = callAgent;
    }

    public String getEmergencyType()
    {
        return emergencyType;
    }

    public String getCallAgent()
    {
        return callAgent;
    }

    public String getOperationDialog()
    {
        return operationDialog;
    }

}

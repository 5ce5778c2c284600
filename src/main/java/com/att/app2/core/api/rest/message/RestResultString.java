/*
 * Result holding a string envelope and returning it as the base message; null until
 * responseMessage is assigned.
 */
package com.att.app2.core.api.rest.message;

public class RestResultString extends BaseRestResult{

    public BaseMessageString responseMessage;

    @Override
    public BaseMessage getBaseMessage() {
        return responseMessage;
    }

}

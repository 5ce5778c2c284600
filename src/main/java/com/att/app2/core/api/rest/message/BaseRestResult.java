/*
 * Lets callers reach the shared envelope of any result without knowing its content type.
 */
package com.att.app2.core.api.rest.message;

public abstract class BaseRestResult {

   abstract public BaseMessage getBaseMessage();
}

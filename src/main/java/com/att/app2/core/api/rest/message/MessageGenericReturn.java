/*
 * Concrete envelope with no content field, for replies that carry only status, code and message.
 */
package com.att.app2.core.api.rest.message;

public class MessageGenericReturn  extends BaseMessage{

}

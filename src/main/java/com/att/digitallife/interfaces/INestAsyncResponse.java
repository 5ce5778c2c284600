/*
 * Callback that receives the BaseMessageString response of an asynchronous call.
 */
package com.att.digitallife.interfaces;

import com.att.app2.core.api.rest.message.BaseMessageString;

public interface INestAsyncResponse {

    void returnAsyncResult(BaseMessageString response);
}

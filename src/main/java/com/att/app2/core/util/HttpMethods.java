/*
 * Lists the HTTP request methods the app can refer to.
 */
package com.att.app2.core.util;

public enum HttpMethods {
    GET, POST, DELETE, PUT
}

/*
 * Carries an error's status and content as public, directly writable strings, and prints both,
 * quoted, in one ServiceError line.
 */
package com.att.app2.core.api.rest;

public class ServiceError {
    // Public Members
    public String status;
    public String content;

    public ServiceError() {
    }

    @Override
    public String toString() {

        return "ServiceError{" +
                "status='" + status + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}

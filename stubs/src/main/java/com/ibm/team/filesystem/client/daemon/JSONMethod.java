/*
 * Stand-in for the file system client library's daemon: a service method and the object that answers it.
 */
package com.ibm.team.filesystem.client.daemon;

import java.lang.reflect.Method;

/**
 * A service interface's method together with the service object it is called on.
 */
public class JSONMethod {

    private final Object receiver;
    private final Method method;

    public JSONMethod(Object receiver, Method method) {
        this.receiver = receiver;
        this.method = method;
    }

    public Object getReceiver() {
        return receiver;
    }

    public Method getMethod() {
        return method;
    }
}

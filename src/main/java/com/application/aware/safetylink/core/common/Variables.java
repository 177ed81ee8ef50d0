/*
 * Holds a process-wide mutable registration flag, false by default.
 */
package com.application.aware.safetylink.core.common;

public class Variables {

    public static boolean isRegistered;
}

package com.application.aware.lanneza.core.common;

public class Variables {

    /**
     * Static and never persisted here, so every new process starts with it false.
     */
    public static boolean isRegistered;
}

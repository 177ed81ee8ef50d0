/*
 * Declares an empty class with no fields or methods.
 */
package com.application.aware.safetylink.bivy.app;

public class BivyTimerClass{
}

/*
 * Callback contract receiving an API id, a data size and bytes.
 */
package com.application.aware.safetylink.bivy.app.callbacks;

public interface BivyAppDataReceiveCallback {
     void dataReceived(Long apiId, Integer dataSize, byte[] dataRecieved);

}

/*
 * Sends the owning thread's encoded buffer over one of two transports: bivy passes it to the
 * BivyConnection singleton with the thread's application context, and internet hands it to the
 * thread's communicator. The buffer is read from the thread at call time, and an IOException from
 * the internet send is rethrown unchecked.
 */
package com.application.aware.safetylink.core.communication;

import com.application.aware.safetylink.ConnectionSelector;
import com.application.aware.safetylink.bivy.app.BivyConnection;

import java.io.IOException;

class CommunicationsThreadConnectionCallback implements ConnectionSelector.ConnectionCallback {
    final CommunicationsThread communicationsThread;

    CommunicationsThreadConnectionCallback(CommunicationsThread communicationsThread) {
        this.communicationsThread = communicationsThread;
    }

    @Override
    public void bivy() {
        BivyConnection.getObject().sendData(communicationsThread.applicationContext, communicationsThread.encodedBuffer);
    }

    @Override
    public void internet() {
        try {
            communicationsThread.mCommunicator.sendMessage(communicationsThread.encodedBuffer);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}

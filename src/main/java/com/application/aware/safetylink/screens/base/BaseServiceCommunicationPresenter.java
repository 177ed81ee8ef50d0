package com.application.aware.safetylink.screens.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.service.SafetyLinkService;

/**
 * Base of the presenters that talk to the monitoring center. bind(view) binds to a running
 * SafetyLinkService (it is not started from here); once connected, handleServiceConnection runs
 * and getService() is usable. unbind() runs handleServiceDisconnection while getService() still
 * answers, then drops the service and the view. The service callbacks come on the main thread.
 * <p>
 * It also keeps the signed state the screens share: signed on, sign-off overdue and the sign-off
 * time.
 */
public abstract class BaseServiceCommunicationPresenter<V> {

    private final Context mContext;
    private volatile V mView;
    private volatile SafetyLinkService mService;
    private boolean mBindRequested;

    private volatile boolean mSignedOn;
    private volatile boolean mSignOffOverdue;
    private volatile long mSignOffTimeMs;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Anything but the service's own binder (e.g. none at all), or a connection arriving
            // after unbind, leaves the presenter unbound.
            if (!mBindRequested || !(binder instanceof SafetyLinkService.LocalBinder) || mService != null) {
                return;
            }
            mService = ((SafetyLinkService.LocalBinder) binder).getService();
            handleServiceConnection();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            releaseService();
        }
    };

    public BaseServiceCommunicationPresenter(Context context) {
        Context applicationContext = context.getApplicationContext();
        mContext = applicationContext != null ? applicationContext : context;
    }

    /**
     * Runs on the main thread once the service is bound; getService() is not null here.
     */
    protected abstract void handleServiceConnection();

    /**
     * Runs on the main thread before the service is dropped; getService() is still not null here.
     */
    protected abstract void handleServiceDisconnection();

    public void bind(V view) {
        mView = view;
        if (!mBindRequested) {
            mBindRequested = true;
            // No BIND_AUTO_CREATE: the service runs only between login and logout, and the
            // connection is made whenever it is running.
            mContext.bindService(new Intent(mContext, SafetyLinkService.class), mServiceConnection, 0);
        }
    }

    public void unbind() {
        releaseService();
        if (mBindRequested) {
            mBindRequested = false;
            try {
                mContext.unbindService(mServiceConnection);
            } catch (IllegalArgumentException e) {
                // The system had not registered the connection; nothing to release.
            }
        }
        mView = null;
    }

    private void releaseService() {
        if (mService != null) {
            handleServiceDisconnection();
            mService = null;
        }
    }

    /**
     * Null when no view is bound.
     */
    public V getView() {
        return mView;
    }

    /**
     * Null while the service is not bound.
     */
    public SafetyLinkService getService() {
        return mService;
    }

    public boolean isServiceBound() {
        return mService != null;
    }

    /**
     * The action a send result is about: the result object when it is an ALONE_ACTION_TYPE,
     * else NULL.
     */
    protected CalAMP_Constants.ALONE_ACTION_TYPE getRequestedActionType(Object info) {
        return info instanceof CalAMP_Constants.ALONE_ACTION_TYPE
                ? (CalAMP_Constants.ALONE_ACTION_TYPE) info
                : CalAMP_Constants.ALONE_ACTION_TYPE.NULL;
    }

    public boolean isSignedOn() {
        return mSignedOn;
    }

    public void setSignedOn(boolean signedOn) {
        mSignedOn = signedOn;
    }

    public boolean isSignOffOverdue() {
        return mSignOffOverdue;
    }

    public void setSignOffOverdue(boolean signOffOverdue) {
        mSignOffOverdue = signOffOverdue;
    }

    /**
     * Epoch milliseconds of the planned sign-off; 0 when none.
     */
    public long getSignOffTimeMs() {
        return mSignOffTimeMs;
    }

    public void setSignOffTimeMs(long signOffTimeMs) {
        mSignOffTimeMs = signOffTimeMs;
    }
}

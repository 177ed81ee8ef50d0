/*
 * Sends an alone-action message with parameters through SafetyLinkService and reports its progress
 * to a SendMessageListener on the calling thread. Send stores the returned id and an
 * elapsedRealtime stamp and starts a timer that checks every seven seconds for a missing answer.
 * TransmitResult and ReceiveConfirm come later and are matched to that id and action. On a
 * transmit failure, or on a timeout while a Bivy connection is up, a local bivyRetry broadcast
 * names the action. Cancel clears the service and listener, so later sends return false and later
 * results reach no one.
 */
package com.application.aware.safetylink.core.common;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.application.aware.safetylink.bivy.app.BivyConnection;
import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.core.calamp.MONITOR_CENTER_STATE;
import com.application.aware.safetylink.core.calamp.ParameterPair;
import com.application.aware.safetylink.core.mon.MonitorCenterState;
import com.application.aware.safetylink.service.SafetyLinkService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class ActivitySendMessage
{
	private static final boolean EnableLog = false;
	
	public static final int 
	RECEIVED_CONFIRM_ANSWER = 4,
	RECEIVED_CONFIRM = 4,
	TRANSMIT_SUCCESS_ANSWER = 3,
	TRANSMIT_SUCCESS = 3
	;
	
    public static final int MONITOR_TIMEOUT_ANSWER = 5;
    public static final int MONITOR_TIMEOUT = 5;

    public static final int PROMPT_FATAL = 1;
    public static final int PROMPT_RETRY = 2;
	private static final String TAG = "ActivitySendMessage";
    /**
     * -1 before a send or after a failed one, the id while the transmit result is awaited, and 0
     * once success is reported. The 0 makes repeated results for that id return early.
     */
    private int SendMessageId;
    /**
     * elapsedRealtime of the last successful Send; 0 means no answer is awaited.
     */
    private long sendMessageTime;
    private long monitorResponseTimeout;
	CalAMP_Constants.ALONE_ACTION_TYPE requestedActionType;
	SendMessageListener sendMessageListener;
	private SafetyLinkService myLannezaService;
	private Timer monTimeoutTimer;
	private final Context mContext;


	public ActivitySendMessage(SafetyLinkService sls, SendMessageListener sendMessageListener, Context context)
	{
		mContext = context;
		myLannezaService = sls;
		this.sendMessageListener = sendMessageListener;
		SendMessageId = -1;
		monitorResponseTimeout = 0;
        if( sls != null )
        {
        	monitorResponseTimeout = sls.getMonitorTimeoutValue();
        }
        // A missing service or a zero setting falls back to 540000 ms.
        if( monitorResponseTimeout == 0 )
        {
            monitorResponseTimeout = 540000L;
        }
    }

	
	/**
	 * The context is kept; clearing only the service and listener is enough for Send to refuse.
	 */
	public void Cancel()
	{
        sendMessageTime = 0;
	    myLannezaService = null;
	    sendMessageListener = null;
	    stopCheckTimer();
	}

    /**
     * Runs on the timer thread. Ticks come at 1 s and then every 7 s after the timer starts. With
     * the default 540000 ms, the first tick past the limit comes at about 547000 ms, because 1000
     * + 77 * 7000 = 540000 is not above it.
     */
    private boolean checkMonitorTimeout()
    {
        if (sendMessageTime <= 0)
            return (false);
        long elapsedTime = SystemClock.elapsedRealtime() - sendMessageTime;
		if ( elapsedTime <= monitorResponseTimeout)
			return( false );
			
        // Stopped before reporting so that only one timeout is reported.
        stopCheckTimer();
        
		//No response from MonitorCenter.
        // Read once: Cancel may clear the fields on another thread between a check and its use.
        SafetyLinkService service = myLannezaService;
        SendMessageListener listener = sendMessageListener;
        if (service != null)
        {
            service.ActivityDetectedMonitorTimeout();
        }
        if( listener != null )
	    {
	        listener.sendResult(MONITOR_TIMEOUT, requestedActionType, MONITOR_TIMEOUT_ANSWER);

            // The retry broadcast follows the listener's timeout result and is sent only when a
            // listener was present.
            if (BivyConnection.getObject().isBivyConnected()) {
                Intent intent = new Intent("bivyRetry");
                CalAMP_Constants.ALONE_ACTION_TYPE actionType = requestedActionType;
                intent.putExtra("action", actionType != null ? actionType.toString() : "");

                if (mContext != null) {
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    Log.d(TAG, "BivyRetry-checkMonitorTimeout-Broadcast sent successfully for action: " + (actionType != null ? actionType.toString() : ""));
                } else {
                    Log.e(TAG, "BivyRetry-checkMonitorTimeout-Failed to send broadcast: mContext is null");
                }
            }
	    }
		return( true );
	}
	
    /**
     * Acts only when the confirmed action is the one last sent.
     */
    public void ReceiveConfirm( MonitorCenterState monitorCenterState )
    {
		if ( monitorCenterState.actionRequested == requestedActionType )
		{
			stopCheckTimer();
			// The answer can overtake the transmit result, which comes from another thread; it
			// shows the message was sent, so "sent" is reported first (once).
			TransmitResult( true, SendMessageId, null );
	        if( sendMessageListener != null )
		    {
		        sendMessageListener.sendResult(RECEIVED_CONFIRM, requestedActionType, RECEIVED_CONFIRM_ANSWER);			    
		    }
		}
    }

    /**
     * Reports the confirm for a matching action without stopping the timer or reporting the
     * transmit first.
     */
    public void ReceiveConfirm( CalAMP_Constants.ALONE_ACTION_TYPE alone_action_type )
    {
		if ( alone_action_type == requestedActionType )
		{
	        if( sendMessageListener != null )
		    {
		        sendMessageListener.sendResult(RECEIVED_CONFIRM, requestedActionType, RECEIVED_CONFIRM_ANSWER);	
		    }
		}
    	
    }
	
	/**
	 * Returns false if Cancel ran or if the service gave no id above 0. On failure the listener
	 * gets MONITOR_TIMEOUT with PROMPT_FATAL (1) as the answer, which a real timeout (answer 5)
	 * does not use.
	 */
	public boolean Send( CalAMP_Constants.ALONE_ACTION_TYPE requestedAction, List<ParameterPair> parameters)
	{
		if( sendMessageListener == null || myLannezaService == null )
		{
			return( false );
		}
		this.requestedActionType = requestedAction;

		SendMessageId = -1;
		try
		{
	        SendMessageId = myLannezaService.ActivitySendMessageToServer(requestedActionType,parameters);
		}
        catch( Exception e )
        {
        	FirebaseCrashlytics.getInstance().recordException(e);
	        Timber.tag(TAG).d("Failed to send message to server: %s", e.toString());
        }
		if( SendMessageId > 0 )
		{
			sendMessageTime = SystemClock.elapsedRealtime();
			startCheckTimer();
        	MonitorCenterState monitorCenterState = myLannezaService.GetCurrentMonitorState();
            long safetyTime = monitorCenterState.getTimeMs(MONITOR_CENTER_STATE.SAFETY_TIMER);
            long nowTime = System.currentTimeMillis();
            // Milliseconds left on the safety timer, used only in the log; negative when that time
            // has passed.
            long deltaTime = safetyTime - nowTime ;
            Timber.tag("SendMessageId").i(String.valueOf(SendMessageId) +
			" safetyTime=" +
			Utilities.formatInterval( deltaTime ));
			return( true );
		}
		else
		{
	        sendMessageTime = 0;
	        Timber.tag(TAG).d("FATAL: Internal Condition."
					+ "Please exit and restart the application");
	        if ( sendMessageListener != null )
	        {
	        	sendMessageListener.sendResult(MONITOR_TIMEOUT, requestedActionType, PROMPT_FATAL);
	        }
		}
		return( false );
	}
	
	
	/**
	 * Called by the service, and by ReceiveConfirm with success; an id of 0 or less, or another
	 * message's id, is ignored.
	 */
	public void TransmitResult( boolean transmitOK, int repeatId , String reason )
	{
        if( repeatId <= 0 || SendMessageId != repeatId )
        {
            return; //should not happen
        }
	    	
	    if(  transmitOK )
	    {
            //message sent to MonitorCenter successfully, now waiting for Confirm and EventID
			SendMessageId = 0;
	    	if( sendMessageListener != null )
		    {
		        sendMessageListener.sendResult(TRANSMIT_SUCCESS, requestedActionType ,TRANSMIT_SUCCESS_ANSWER );
		    }
	    }
	    else
	    {
	    	//message failed to transmit to MonitorCenter successfully
			if( sendMessageListener != null )
		    {
				// The listener hears of the failure first; the bivyRetry broadcast follows only
				// while Bivy is connected.
				sendMessageListener.onTransmitFailed(requestedActionType, reason);
				if (BivyConnection.getObject().isBivyConnected()) {
					Intent intent = new Intent("bivyRetry");
					CalAMP_Constants.ALONE_ACTION_TYPE actionType = requestedActionType;
					intent.putExtra("action", actionType != null ? actionType.toString() : "");

					if (mContext != null) {
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
						Log.d(TAG, "BivyRetry-TransmitResult-Broadcast sent successfully for action: " + (actionType != null ? actionType.toString() : ""));
					} else {
						Log.e(TAG, "BivyRetry-TransmitResult-Failed to send broadcast: mContext is null");
					}
				}
			}
	    }
	}
	
    /**
     * A daemon timer, created only while none exists; the first tick comes after 1 s, then every 7
     * s.
     */
    private void startCheckTimer() 
    {
		if (this.monTimeoutTimer == null)
        {
            this.monTimeoutTimer = new Timer(true);
            this.monTimeoutTimer.schedule( new TimerTask() 
            	{
								@Override
								public void run() 
            		{
            			checkMonitorTimeout();
            		}
            	}, 1000 , 7000L );
        }
    }
    
    /**
     * A cancelled Timer cannot be reused, so the field is cleared for the next startCheckTimer.
     */
    private synchronized void stopCheckTimer()
    {
    	if ( monTimeoutTimer != null )
    	{
    		 monTimeoutTimer.cancel();
    		 monTimeoutTimer.purge();
    		 monTimeoutTimer = null;
    	}
    }
}

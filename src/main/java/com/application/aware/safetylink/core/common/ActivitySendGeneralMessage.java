/*
 * Sends one safety enable/disable message through SafetyLinkService and follows it until it is
 * transmitted, confirmed or timed out. send stores the returned id and an elapsedRealtime stamp
 * and starts a one-second timer whose ticks call checkMonitorTimeout. transmitResult and
 * receiveConfirm arrive later and are matched against the stored id and action. Each outcome
 * reaches the SendGeneralMessageListener through a runnable posted on the UI thread of the
 * context, which must be an Activity. cancel and onDialogResult drop the context, service and
 * listener, after which send returns false and queued runnables do nothing.
 */
package com.application.aware.safetylink.core.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.application.aware.safetylink.bivy.app.BivyConnection;
import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.core.calamp.CalAMP_EventBasic;
import com.application.aware.safetylink.core.mon.MonitorCenterState;
import com.application.aware.safetylink.screens.main.timer.SafetyTimerImpl;
import com.application.aware.safetylink.service.SafetyLinkService;
import com.application.aware.safetylink.service.ScreenConstants;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanneza.android.lanneza.R;

import java.util.Timer;
import java.util.TimerTask;

public class ActivitySendGeneralMessage implements DialogResultListener 
{
 
	static private final String TAG = "com.application.aware.safetylink.core.common.ActivitySendGeneralMessage";
	
	private final static boolean EnableLog = false;
	
	/**
	 * Each outcome code has an answer constant of the same value, and sendResult receives both, so
	 * a confirm arrives as 4 and 4. PROMPT_FATAL is the token given to the error dialogs and comes
	 * back through onDialogResult.
	 */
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
    /**
     * -1 before a send or after a failed one, the positive id while the transmit result is
     * awaited, and 0 once success has been reported, so transmitResult then drops any later result
     * for that id.
     */
    private int mSendMessageId;
    /**
     * elapsedRealtime of the last successful send; 0 means no answer is awaited and makes
     * checkMonitorTimeout return false.
     */
    private long mSendMessageTime;
    private long mMonitorResponseTimeout;
	private CalAMP_Constants.ALONE_ACTION_TYPE requestedActionType;
	private CalAMP_Constants.GENERIC_CHANGE_INFO_TYPE requestedType;
	private DelayedProgressDialog myProgressDialog;
	private Context myContext;
	private SendGeneralMessageListener parentResultsListener;
	private SafetyLinkService myLannezaService;
	private Dialog_YesNoOK myDialog;
	private Timer monTimeoutTimer;
	private boolean isEnableTimer;


	
	/**
	 * Every result path casts the context to Activity, so it must be one.
	 */
	public ActivitySendGeneralMessage(Context context , SafetyLinkService sls, SendGeneralMessageListener parent ) 
	{
		myContext = context;
		myLannezaService = sls;
		parentResultsListener = parent;
		mSendMessageId = -1;
		mMonitorResponseTimeout = 0;
        if( sls != null )
        {
        	mMonitorResponseTimeout = sls.getMonitorTimeoutValue();
        }
        // A missing service or a zero setting falls back to 540000 ms, which is nine minutes.
        if( mMonitorResponseTimeout == 0 )
        {
            mMonitorResponseTimeout = 540000L;
        }
    }

	
	/**
	 * Clearing the send time first makes any timer tick already queued return false. Clearing the
	 * listener makes queued UI runnables return early. Synchronized with checkMonitorTimeout, so a
	 * tick already past its check finishes before the service and context are cleared.
	 */
	public synchronized void cancel()
	{
        mSendMessageTime = 0;
	    if (  myDialog != null )
	    {
	    	myDialog.cancel();
	    	myDialog = null;
	    }
	    myContext = null;
	    if( myLannezaService != null )
	    {
	    	myLannezaService = null;
	    }
	    parentResultsListener = null;
	    stopCheckTimer();
	}

    /**
     * Run by the timer thread once a second. With the default timeout and a send at elapsed
     * 1000000, a tick at 1540001 sees 540001 > 540000. It stops the timer so no later tick reports
     * again, tells the service, and posts MONITOR_TIMEOUT.
     */
    public synchronized boolean checkMonitorTimeout()
    {
        if (mSendMessageTime <= 0)
            return (false);
        long elapsedTime = SystemClock.elapsedRealtime() - mSendMessageTime;
	        if (elapsedTime > mMonitorResponseTimeout)
	        {
	            stopCheckTimer();
	            myLannezaService.ActivityDetectedMonitorTimeout();
	            monitorTimedOut();
				return (true);
			}
        return (false);
    }

	/**
	 * Reports MONITOR_TIMEOUT with the requested action on the UI thread, passing the service and
	 * context as they are when the runnable runs.
	 */
	private void monitorTimedOut()
  	{
		//No response from MonitorCenter.
    	Activity myActivity = ( (Activity) myContext );
    	myActivity.runOnUiThread(new Runnable()
    	{
    	    public void run()
			{
    	    	if( parentResultsListener == null )
    	    	{
    	    		return;
    	    	}
				parentResultsListener.sendResult(myLannezaService, myContext, MONITOR_TIMEOUT, requestedActionType, MONITOR_TIMEOUT_ANSWER);		
			};
    	});
  	}	
	
    /**
     * Acts only when the confirmed action equals the one set by send, SAFETY_ENABLE_DISABLE; other
     * confirms are ignored and the timer keeps running.
     */
    public void receiveConfirm(MonitorCenterState monitorCenterState )
    {
		if ( monitorCenterState.actionRequested == requestedActionType )
		{
			// The confirm ends the wait: the timeout timer stops, and a tick already queued
			// returns false.
			mSendMessageTime = 0;
			stopCheckTimer();
	    	Activity myActivity = ( (Activity) myContext );
	    	myActivity.runOnUiThread(new Runnable()
	    	{
	    	    public void run()
				{
	    	    	if( parentResultsListener == null )
	    	    	{
	    	    		return;
	    	    	}
				    
	    	        parentResultsListener.sendResult(myLannezaService, myContext, RECEIVED_CONFIRM, requestedActionType, RECEIVED_CONFIRM_ANSWER );			    
				};
	    	});
	    }
    }

	/**
	 * Returns true only when the service gives an id above 0. The type and isEnableTimer are kept
	 * for the dialog result and the error title; the action is always SAFETY_ENABLE_DISABLE.
	 */
	public boolean send(CalAMP_Constants.GENERIC_CHANGE_INFO_TYPE type, CalAMP_EventBasic message, boolean isEnableTimer)
	{
		if( myContext == null || myLannezaService == null )
		{
			return( false );
		}

	    this.isEnableTimer = isEnableTimer;
		requestedType = type;
		requestedActionType = CalAMP_Constants.ALONE_ACTION_TYPE.SAFETY_ENABLE_DISABLE;
		// Reset before the call so that an exception, recorded to Crashlytics, leaves -1 and takes
		// the failure path.
		mSendMessageId = -1;
		try
		{
	        mSendMessageId = myLannezaService.ActivitySendGeneralMessageToServer(message);
		}
		catch( Exception e )
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		if( mSendMessageId > 0 )
		{
			mSendMessageTime = SystemClock.elapsedRealtime();
			startCheckTimer();
		
			return( true );
		}
		else
		{
	        mSendMessageTime = 0;
            // A failed send shows a fatal OK dialog with token PROMPT_FATAL; its answer comes back
            // through onDialogResult, which ends this object's use.
            myDialog = new Dialog_YesNoOK( this, myContext );
            myDialog.adviseUser( myContext.getString(R.string.internal_condition), myContext.getString(R.string.exit_and_restart) , Dialog_YesNoOK.DialogType.OK, PROMPT_FATAL, null );
 
		}
		return( false );
	}
	
	
	/**
	 * Matches the service's report to the id from send; ids of 0 or less and ids of other messages
	 * are ignored.
	 */
	public void transmitResult( boolean transmitOK, int id , String reason )
	{
        if( id <= 0 || mSendMessageId != id )
        {
            return; //should not happen
        }

    	Activity myActivity = ( (Activity) myContext );
    	myActivity.runOnUiThread(new Runnable()
    	{
    	    public void run()
			{
    	    	if( parentResultsListener == null )
    	    	{
    	    		return;
    	    	}
    	    	// Success moves the id to 0 and reports TRANSMIT_SUCCESS; the timeout timer keeps
    	    	// running until receiveConfirm.
    	    	if(  transmitOK == true )
    	    	{
    	            //message sent to MonitorCenter successfully, now waiting for Confirm and EventID
    	    		mSendMessageId = 0;
    	    		parentResultsListener.sendResult(myLannezaService, myContext, TRANSMIT_SUCCESS, requestedActionType, TRANSMIT_SUCCESS_ANSWER );
    	    	}
    	    	else
    	    	{
    	    		//message failed to transmit to MonitorCenter successfully 
    	            parentResultsListener.showProgress( false );
    	    		// Without a Bivy connection the user sees the failure reason in a dialog. With
    	    		// one, a local bivyRetry broadcast carries the action name and
    	    		// SafetyTimerImpl's token instead, and no dialog is shown.
    	    		if(!BivyConnection.getObject().isBivyConnected()) {
						showDialogWithResult(reason);
					} else {
                        Intent intent = new Intent("bivyRetry");
                        intent.putExtra("action", "SAFETY_ENABLE_DISABLE");
                        intent.putExtra("actionToken", SafetyTimerImpl.actionToken);
                        if (myContext != null) {
                            LocalBroadcastManager.getInstance(myContext).sendBroadcast(intent);
                            Log.d(TAG, "Bivy connected, sent SAFETY_ENABLE_DISABLE broadcast.");
                        } else {
                            Log.e(TAG, "Broadcast could not be sent because myContext is null.");
                        }
                    }
    	    	}
    			
			};
    	});
		return;
	}

	/**
	 * A negative delay takes the progressDialogDelay resource, 0 takes half of it, and a positive
	 * value is used as given. A previous dialog is cancelled first so only one runs.
	 */
	private void startProgressDialog( String message , int delay )
    {
    	if( delay < 0 )
    	{
    		delay = myContext.getResources().getInteger(R.integer.progressDialogDelay); 
    	}
    	else if( delay == 0 )
    	{
    		delay = myContext.getResources().getInteger(R.integer.progressDialogDelay)/2;
    	}
    	if( myProgressDialog != null )
    	{
    		myProgressDialog.cancel(true);
    	}
    	
    	myProgressDialog = new DelayedProgressDialog( message , null , delay, myContext  );
    	myProgressDialog.execute(null, null, null);
    	return;
    }
    
    private void stopProgressDialog( )
    {
    	if( myProgressDialog != null )
    	{
    		myProgressDialog.cancel(true);
    		myProgressDialog = null;
    	}
    	return;
    }

	/**
	 * The enable or disable title format is filled with ScreenConstants' SAFETY_TIMER code text
	 * for the listener's is10CodesAvailable flag, and the reason is put on its own line beneath.
	 */
	private void showDialogWithResult(String reason)
    {
    	myDialog = new Dialog_YesNoOK( this, myContext );
		String codeString = this.isEnableTimer?
				myContext.getString(R.string.error_title_enable):
				myContext.getString(R.string.error_title_disable);
	    String transmitFailed = String.format(codeString, ScreenConstants.Codes.SAFETY_TIMER.toString(parentResultsListener.is10CodesAvailable()));
	    reason = "\n" + reason;
    	myDialog.adviseUser( transmitFailed, reason, Dialog_YesNoOK.DialogType.OK, PROMPT_FATAL, null );    	
    }

    /**
     * Reports with the requested GENERIC_CHANGE_INFO_TYPE and the dialog token, then stops the
     * timeout timer and drops the context, service and listener, so a later send returns false.
     */
    @Override
    public void onDialogResult( int answer , int token, Context context, CalAMP_Constants.ALONE_ACTION_TYPE type ) 
    {
    	final int buttonResponse = answer;
    	final Context fcontext = context;
    	final int fToken = token; 
    	Activity myActivity = ( (Activity) fcontext );
    	myActivity.runOnUiThread(new Runnable()
    	{
    	    public void run()
			{
    	    	if( parentResultsListener == null )
    	    	{
    	    		return;
    	    	}
    			myDialog = null;
		        parentResultsListener.sendResult(myLannezaService, fcontext, buttonResponse, requestedType, fToken );
			    // The timeout timer stops before the service and context go, as in cancel.
			    mSendMessageTime = 0;
			    stopCheckTimer();
			    myContext = null;
			    if( myLannezaService != null )
			    {
			    	myLannezaService = null;
			    }
				parentResultsListener = null;
			};
    	});
    	
    }

    
	/**
	 * A daemon Timer first ticks after 1 s and then every second. It is created only when none
	 * exists, so repeated sends share one timer.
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
            	}, 1000 , 1000L );
        }
    }
    
    /**
     * A cancelled Timer cannot be scheduled again, so the field is cleared and the next
     * startCheckTimer builds a new one. Synchronized with cancel and checkMonitorTimeout.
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

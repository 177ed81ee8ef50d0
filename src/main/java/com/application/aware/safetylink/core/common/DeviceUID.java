/*
 * Picks a numeric device ID at construction and exposes it through public fields. Since imeiString
 * is set to null, the ESN/IMEI branch is skipped and the ID comes from ANDROID_ID read as
 * hexadecimal, typed MAC. If that parse throws, the defaults NONE, "0" and null remain.
 */
package com.application.aware.safetylink.core.common;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.math.BigInteger;

public class DeviceUID 
{
	public DeviceUID( Context ctx )
	{
		TelephonyManager manager = (TelephonyManager) ctx.getSystemService( Context.TELEPHONY_SERVICE );
        String imeiString = null;
        if( isIMEIvalid( imeiString ) )
        {
        	if( imeiString.length() == constESNlength )
        	{
        		DeviceIdType = DEVICE_ID_TYPE.ESN;
        		DeviceId    = imeiString;
        	}
        	else if( imeiString.length()  == constIMEIlength )
        	{
        		DeviceIdType = DEVICE_ID_TYPE.IMEI;
        		DeviceId = imeiString;
        	}
        	DeviceIdBig = new BigInteger( imeiString ,10);
        }
        if( DeviceIdType == DEVICE_ID_TYPE.NONE )
        {
            final String androidId = Settings.Secure.getString( ctx.getContentResolver(),Settings.Secure.ANDROID_ID);
            try
            {
                DeviceIdBig = new BigInteger ( androidId,16 );  
            	DeviceIdType = DEVICE_ID_TYPE.MAC;
            	// DeviceId holds the decimal form, so hex ff becomes 255.
            	DeviceId = DeviceIdBig.toString();
            }
            catch( Exception e )
            {
            	DeviceIdType = DEVICE_ID_TYPE.NONE;
            }

        }
	}

	/**
	 * True for a nonempty string with any character other than '0': 0001 is true and 000 false.
	 * Digits are not checked.
	 */
	private boolean isIMEIvalid( String imeiString )
	{
		if( imeiString == null || imeiString.length() == 0 )
		{
			return(false);
		}
		for( int i = 0 ; i < imeiString.length() ; i ++ )
		{
			char c = imeiString.charAt( i );
			if( c != '0' )
			{
				return( true );
			}
		}
		return( false );
	}
	public enum DEVICE_ID_TYPE   
	{ 
		NONE(0),
		ESN(1),  
		IMEI(2),  
		CALLSIGN(3),
		MAC(4),
		UNDEFINED(-1);
		public int value;
 
		DEVICE_ID_TYPE(int value)
		{
			this.value = value;
		}
     
		/**
		 * Linear search over the values; an unknown number gives UNDEFINED.
		 */
		public static DEVICE_ID_TYPE getEnum(int value) 
		{ 
			for ( DEVICE_ID_TYPE e : values()) 
				if( e.value == value ) return e; 
			return UNDEFINED;
		}

	};

	public DEVICE_ID_TYPE 	DeviceIdType = DEVICE_ID_TYPE.NONE;
	public String			DeviceId = "0";
	public BigInteger		DeviceIdBig = null;

	/**
	 * These lengths decide ESN or IMEI; a valid string of any other length keeps type NONE.
	 */
	private final static int constIMEIlength = 15;
	private final static int constESNlength = 10;

}

/*
 * Static helpers used across the app: reading the app name and version, packing a dotted version
 * string into a comparable 64-bit number, hex-logging byte frames, and formatting dates, durations
 * and coordinates as text. Other helpers pick a notification sound URI, build a centered Toast and
 * probe device state such as airplane mode, telephony availability and the OS or manufacturer.
 * Most helpers stand alone. The chains are getApplicationVersionAsLong through
 * getApplicationVersion into convertVersionString, logFrame through bytesToHex, the OS-name check
 * through GetOSName, and isPhoneAvailable through isAirplaneMode. The date formatters are shared
 * static instances built once with the default locale.
 */
package com.application.aware.safetylink.core.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.widget.Toast;

import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.lanneza.android.lanneza.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class Utilities
{
    /**
     * "HH" prints hours 0-23, while "hh" with "aa" prints 1-12 followed by an AM/PM marker.
     */
    private static SimpleDateFormat sdf24Long    = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");
    private static SimpleDateFormat sdf12Long    = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aa");
    private static SimpleDateFormat sdf24Short   = new SimpleDateFormat("MMM dd, yyyy HH:mm");
    private static SimpleDateFormat sdf12Short   = new SimpleDateFormat("MMM dd, yyyy hh:mm aa");
    private static SimpleDateFormat sdfDate      = new SimpleDateFormat("MMM dd, yyyy");
    private static SimpleDateFormat sdfTime24Long  = new SimpleDateFormat("HH:mm:ss");
    private static SimpleDateFormat sdfTime12Long  = new SimpleDateFormat("hh:mm:ss aa");
    private static SimpleDateFormat sdfTime24Short = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat sdfTime12Short = new SimpleDateFormat("hh:mm aa");

    // Returns the application name
    public static String GetApplicationName(Context context)
    {
        String result = null;

        try
        {
            // labelRes is 0 when the label is not a string resource, and the resulting lookup
            // exception is swallowed, so null is returned in that case.
            result = context.getString(context.getApplicationInfo().labelRes);
        } catch (Exception ex) {}

        return result;
    }

    ///////////////////////////////////////////////////////////////////////////////////

    public static void logFrame(byte[] frameBuffer, String tag)
    {
        Timber.tag("Utilities").i(tag +": frameBuffer = " + bytesToHex(frameBuffer));
    }


    private static String bytesToHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        // Each byte is masked to 0-255 and offset by 0x100 so that it always prints as three hex
        // digits, and dropping the first digit leaves a zero-padded pair; for example, byte -1
        // becomes 0x1ff, "1ff", then "ff", and byte 10 becomes "10a", then "0a".
        for ( int j = 0; j < bytes.length; j ++ )
            stringBuilder.append(Integer.toString((bytes[j] & 0xFF) + 0x100, 16).substring(1));
        return stringBuilder.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////

    // Return's the application version
    public static String getApplicationVersion(Context context)
    {
        if (context == null)
            return null;

        String version = null;
        try
        {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "." +
                      context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e) { }

        return version;
    }

    // Return's the application version as a long value
    public static long getApplicationVersionAsLong(Context context)
    {
        // Passing the combined name-and-code string means a three-part versionName plus the code
        // yields the four fields that convertVersionString packs.
        return convertVersionString(getApplicationVersion(context));
    }

    // Converts version string to an unsigned long value
    private static long convertVersionString(String versionString)
    {
        // Packs three or four dot-separated fields, each 0 to 65535, into 16-bit slots with the
        // first field in the highest slot, so a higher version compares higher as a long;
        // malformed input returns 0.
        long result = 0;

        // Check number of dot characters and plausibility
        int numberOfDots = 0;
        for (int n=0; n < versionString.length(); n++)
            if (versionString.charAt(n) == '.')
                numberOfDots++;

        // Only two or three dots are accepted, meaning three or four fields.
        if (numberOfDots < 2 || numberOfDots > 3)
            return 0;

        // Compensate if string is "Major.Minor.Build"
        if (numberOfDots == 2)
            versionString = versionString + ".0";

        // Start conversion
        int startPosition = 0;
        // A three-field string has already had ".0" appended, so the loop always reads exactly
        // four fields: the first three must end at a dot, and the last must run to the end of the
        // string.
        for (int n=0; n < 4; n++)
        {
            int nextPosition = versionString.indexOf('.',startPosition);
            String tmpString = "";

            if (n < 3)
            {
                if (nextPosition == -1)
                    return 0;

                tmpString = versionString.substring(startPosition, nextPosition);
            }
            else
            {
                if (nextPosition != -1)
                    return 0;

                if (startPosition >= versionString.length())
                    return 0;

                tmpString = versionString.substring(startPosition);
            }

            // Empty fields, as in "1..2.3", and fields longer than five characters are rejected
            // before parsing.
            if (tmpString.length() == 0 || tmpString.length() > 5)
                return 0;

            startPosition += tmpString.length() + 1;

            // A non-numeric field such as "1.2.3.x" raises NumberFormatException out of this
            // method instead of returning 0.
            long value = Long.parseLong(tmpString);  // may throw exception

            // Negative fields like "-1" and five-digit values above 65535, such as 70000, do not
            // fit a 16-bit slot and give 0.
            if (value < 0 || value > 0xffff)
                return 0;

            result = result << 16;
            result = result | value;
        }

        if (startPosition < versionString.length())
            return 0;

        return result;
    }

    public static Toast screenCenteredToast(Context context, CharSequence text, int duration)
    {
        Toast toast = Toast.makeText(context, text, duration);
        // The Toast is returned without being shown; the caller must call show() on it.
        toast.setGravity(Gravity.CENTER, 0 , 0);

        return toast;
    }


    public static String GetOSName() {
        return System.getProperty("os.name"); // return QNX if running on BB OS
    }

    public static boolean isBlackBerry() {
        // Case-insensitive comparison against the OS name reported by GetOSName.
        return (GetOSName().equalsIgnoreCase("qnx"));
    }

    public static String formatInterval(final long l)
    {
        // Splits a millisecond duration into whole days and splits the remainder into hours,
        // minutes and seconds, dropping leftover milliseconds; for example, 90061500 ms is 1 day,
        // 1 h, 1 min and 1 s and formats as "1 01:01:01", while 3723000 ms gives "01:02:03".
        final long days = TimeUnit.MILLISECONDS.toDays(l);
        final long hours = TimeUnit.MILLISECONDS.toHours(l - TimeUnit.DAYS.toMillis(days));
        final long minutes = TimeUnit.MILLISECONDS.toMinutes(l - TimeUnit.DAYS.toMillis(days) - TimeUnit.HOURS.toMillis(hours));
        final long seconds = TimeUnit.MILLISECONDS.toSeconds(l - TimeUnit.DAYS.toMillis(days) - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes));

        String result = "";

        // The day count appears only once at least one full day has passed.
        if (days > 0)
            result = String.format(Locale.getDefault(), "%d %02d:%02d:%02d", days, hours, minutes, seconds);
        else
            result = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);

        return(result);

    }

    /**
     * Returns whether the phone is currently available for phone use (emergency + incoming) or not.  This handles cases
     * such as having no SIM card -or- having flight mode enabled -or- having an unknown network -and- having an unknown
     * phone-type.
     * @param context Application context
     * @return whether the phone is currently available for phone use or not
     */
    public static boolean isPhoneAvailable (Context context)
    {
        // Check for Airplane Mode
        boolean isAirplaneModeOn = isAirplaneMode (context);

        // Airplane mode is checked first and returns early, before any telephony lookups.
        if (isAirplaneModeOn)
            return false;

        // Define return variable
        boolean hasPhone = false;

        // Check if the device has telephony hardware
        hasPhone = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

        // Without the telephony feature the method returns false without consulting
        // TelephonyManager.
        if (hasPhone)
        {
            // Get a reference to the phone-manager so we can look at details on the network and phone-type
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // All three conditions must hold: a known network type, a phone type other than none,
            // and a SIM in the ready state; a missing or PIN-locked SIM fails the last condition.
            int networkType = telephonyManager.getNetworkType();
            int phoneType   = telephonyManager.getPhoneType();
            int simState    = telephonyManager.getSimState();

            // We'll deem the phone available if we know the network-type and phone-type
            // -and- the SIM is ready
            hasPhone = ((networkType != TelephonyManager.NETWORK_TYPE_UNKNOWN) &&
                        (phoneType   != TelephonyManager.PHONE_TYPE_NONE) &&
                        (simState    == TelephonyManager.SIM_STATE_READY));
        }

        return hasPhone;
    }

    /**
     * Determines whether the device is in airplane-mode or not.
     * @param context not-null; the application context
     * @return whether airplane mode is on or not.
     */
    public static boolean isAirplaneMode (final Context context)
    {
        // The global setting is read with a default of 0, so a missing value counts as airplane
        // mode off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;

    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    public static Uri getEventSound(String packageName, String repeatCountString){

        String defaultSoundPath = "android.resource://" + packageName + "/";
        UserOptions.SOUND_REPEAT_ENUM sound_repeat = UserOptions.SOUND_REPEAT_ENUM.getByValue(repeatCountString);
        String uriPath;

        // When getByValue yields null, the default notification sound resource is used instead.
        if (sound_repeat != null){
        uriPath = defaultSoundPath + sound_repeat.resId;
        } else {
            uriPath = defaultSoundPath + R.raw.event_notification_1;
        }
        return Uri.parse(uriPath);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    public static String formatDateTime(long timestamp, boolean withSeconds, Context context)
    {
        Date d = new Date(timestamp);
        String result;

        // The choice between 12 and 24 hour time follows the device setting for the given context,
        // not the locale.
        if (DateFormat.is24HourFormat(context))
        {
            if (withSeconds)
                result = sdf24Long.format(d);
            else
                result = sdf24Short.format(d);
        }
        else
        {
            if (withSeconds)
                result = sdf12Long.format(d);
            else
                result = sdf12Short.format(d);
        }

        return result;
    }

    public static String getFormattedLocation(double coord, boolean isLongitude, int format) {
        StringBuilder sb = new StringBuilder();

        boolean isNeg = false;
        // The sign survives only as the hemisphere letter; the number itself is printed as an
        // absolute value.
        if (coord < 0.0) {
            isNeg = true;
        }
        coord = Math.abs(coord);
        // format selects the style: 0 gives decimal degrees, 1 gives degrees and decimal minutes,
        // and 2 gives degrees, minutes and seconds; any other value returns an empty string.
        switch (format) {
            case 0:
                // Eight decimal places; with a dot decimal separator, -73.5 as a longitude gives
                // "73.50000000° W".
                sb.append(String.format(Locale.getDefault(), "%.8f" + "°" +
                        " ",coord )); // decimal degrees
                if (isLongitude) {
                    sb.append((isNeg ? "W" : "E"));
                }
                else {
                    sb.append(isNeg ? "S" :"N");
                }break;
            case 1:
                // The fractional degree times 60 gives the minutes, padded to nine characters with
                // six decimals; for example, 45.5 as a latitude gives "45° 30.000000' N".
                double minutes = coord - (int)coord;
                sb.append(String.format(Locale.getDefault(), "%d" + "°" + " " +
                        "%09.6f' ",(int)coord, minutes * 60.0 ));
                if (isLongitude) {
                    sb.append((isNeg ? "W" : "E"));
                }
                else {
                    sb.append(isNeg ? "S" :"N");
                }break;

            case 2:
                double degrees = (int)coord;
                // Minutes and seconds come from successive fractional parts; for example, 45.7625
                // gives 45 degrees, 45.75 minutes and about 45.0 seconds, printed as 45° 45'
                // 45.00" N.
                minutes = (coord % 1.0) * 60.0;
                double seconds = (minutes % 1.0) * 60.0;
                sb.append(String.format(Locale.getDefault(), "%d" + "°" + " " +
                        "%02d" + "'" + " " +
                        "%05.2f" + '"' + " ",
                        (int)degrees, (int)minutes, seconds ));
                if (isLongitude) {
                    sb.append((isNeg ? "W" : "E"));
                }
                else {
                    sb.append(isNeg ? "S" :"N");
                }break;
        }
        return sb.toString();
    }

    public static boolean isSonim() {
        // Compares the build's manufacturer string without regard to case.
        return Build.MANUFACTURER.equalsIgnoreCase("sonimtech") ;
    }

}

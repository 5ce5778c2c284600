/*
 * Wrappers over android.util.Log that format the message with String.format and log it at verbose,
 * info, error, debug or warning level. Each method swaps a null message for a fixed text, and if
 * formatting throws, the raw message is logged unchanged.
 */
package com.att.digitallife.rtspview;

import android.util.Log;

public class voLog {
	/**
	 * Every method returns at once when this is false; as a final constant it cannot be switched
	 * at run time.
	 */
	private static final boolean m_bPrintLog = true;
	
    public static void v(String tag, String msg, Object... arg){
    	if (!m_bPrintLog) return;
    	if (msg == null) msg = "No Message.";
    	try {
        	// A pattern whose arguments don't match throws here and the catch keeps the text as
        	// given; for example "%d items" with no argument is logged literally.
        	msg = "" + String.format(msg, arg);
        }catch(Exception e){
        }
    	
    	Log.v(tag,msg);
    }
    public static void i(String tag, String msg, Object... arg){
    	if (!m_bPrintLog) return;
    	if (msg == null) msg = "No Message.";
    	try {
        	msg = "" + String.format(msg, arg);
        }catch(Exception e){
        }
    	
    	Log.i(tag,msg);
    }
    public static void e(String tag, String msg, Object... arg){
    	if (!m_bPrintLog) return;
    	if (msg == null) msg = "No Message.";
    	try {
        	msg = "" + String.format(msg, arg);
        }catch(Exception e){
        }
    	
    	Log.e(tag,msg);
    }
    public static void d(String tag, String msg, Object... arg){
    	if (!m_bPrintLog) return;
    	if (msg == null) msg = "No Message.";
    	try {
        	msg = "" + String.format(msg, arg);
        }catch(Exception e){
        }
    	
    	Log.d(tag,msg);
    }
    public static void w(String tag, String msg, Object... arg){
    	if (!m_bPrintLog) return;
    	if (msg == null) msg = "No Message.";
    	try {
        	msg = "" + String.format(msg, arg);
        }catch(Exception e){
        }
    	
    	Log.w(tag,msg);
    }    
}

/*
 * Runs a remote kill switch for the app. When SELF_DESTRUCT_IN_USE is true at construction, a
 * background thread waits and reads a text resource from SELF_DESTRUCT_ADDRESS. If the result
 * calls for it, the thread posts KILL_APP through the static mHandler. handleMessageFromHandler
 * then exits the process. Lines containing "#" are skipped, the last other line decides, and a
 * failed check counts as a kill.
 */
package com.talmezo.common;

import android.app.Activity;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class SelfDestruct implements IMessageHandler{
	
	private Activity mMainActivity;
	/**
	 * Static, so each new instance with the check enabled replaces the handler used by earlier
	 * ones.
	 */
	private static WeakHandler mHandler = null;
	public static int KILL_APP = 1;
	/**
	 * This flag is read only inside the constructor, right after the field initialisers run.
	 * Assigning it later has no effect on that instance.
	 */
	public boolean SELF_DESTRUCT_IN_USE = false;
	public String SELF_DESTRUCT_ADDRESS = "http://game-host.example/score/rope2/destruct.txt";
	public SelfDestruct(Activity act)
	{
		mMainActivity = act;
		if (SELF_DESTRUCT_IN_USE)
		{
			// The handler must exist before checkForSelfDestruct starts its thread, because that
			// thread sends KILL_APP through it.
			mHandler = new WeakHandler(this);
			checkForSelfDestruct();
		}
	}
	
	public void handleMessageFromHandler(Message msg) {
		// Only KILL_APP is acted on; other message codes are ignored.
		if(msg.what == KILL_APP)
		{
			// Waits 2 seconds before calling System.exit(0); the loop repeats only if exit returns
			// without ending the process.
			while(true)
			{
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				System.out.println("SELF DESTRUCTING APP !!!");
		        System.exit(0);
			}
		}
		
		
	}
		
	
	private void checkForSelfDestruct() {
		System.out.println("checkForSelfDestruct : Checking for self destruct");
		Runnable r = new Runnable() {
             public void run() {
                 try{
                 	// Delays the request by 4 seconds; an interrupt is only printed and the
                 	// request still goes ahead.
                 	Thread.sleep(4000);
                 } catch (InterruptedException e){
                 	e.printStackTrace();
                 }
                 
                 // Defaults to true, so a thrown exception counts as a kill.
                 // checkForSelfDestructImpl also returns true on its own failures.
                 boolean shouldDestroy = true;
                 try
                 {
                	 shouldDestroy = checkForSelfDestructImpl();
                 } 
                 catch (Exception  ex)
                 {
                	 //cant check for destruction here
                	 System.out.println("Exception at selfdestruct: " + ex.toString());
                	 shouldDestroy = true;
                 }
                 
                 try{
                  	// After this second 4-second wait, a kill message comes no sooner than about 8
                  	// seconds plus the request time after construction.
                  	Thread.sleep(4000);
                  } catch (InterruptedException e){
                  	e.printStackTrace();
                  }
                  
                 if(shouldDestroy)
                 {
                	 mHandler.sendEmptyMessage(KILL_APP);
                 }
             }
         };

         Thread t = new Thread(r);
         t.start(); 		
	}

	/**
	 * Each line without "#" overwrites the result: exactly "0", ignoring case, means keep running,
	 * and anything else means kill. For example, the lines "# note", "1", "0" give false, while
	 * "0", "1" give true. An empty response keeps the initial true.
	 */
	private boolean checkForSelfDestructImpl() {
		boolean shouldSelfDestruct = true;
		try
		{
			String base = SELF_DESTRUCT_ADDRESS;
			URL url = new URL(base);

			//Establish connection (this effectively starts the request)
	         URLConnection conn = url.openConnection();
	         //Set input and/or output capabilities on the new connection.
	         //Parameters of setDoInput or setDoOutput are a boolean 
	         conn.setDoInput(true);
	         
	         //Get an InputStream for the response.
	         InputStream inStream = conn.getInputStream();
	         
	         BufferedReader in = new BufferedReader( new InputStreamReader(inStream));
	         String result = "";
	         
	         while(true)
	         {
	            result = in.readLine();
	            if(result == null)
	            {
	            	break;
	            }
	            else
	            { 
	            	if(!result.contains("#")) 
	            	{
	            		if(result.equalsIgnoreCase("0"))
	            		{
	            			shouldSelfDestruct = false;
	            		}
	            		else
	            		{
	            			shouldSelfDestruct = true;
	            		}
	            	}
	            }
	         }
	         
	         // Reached only after the last line is read; an exception before this point skips the
	         // close.
	         if (in != null)
             {
                 in.close();
             }
		}
		catch (Exception ex)
		{
			// Any failure, from URL parsing to reading, lands here and leaves shouldSelfDestruct
			// at its last value. That value is true unless a "0" line was already the latest one
			// read.
			System.out.println("checkForSelfDestructImpl threw an exception: " + ex.toString());
		}
			
		return shouldSelfDestruct;
	}
}

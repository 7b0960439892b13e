/*
 * Chooses an ad network on a background thread and reports back through KaniAdmob.mHandler. The
 * worker first reads the device's country code from a geolocation JSON service. It then reads a
 * remote list of entries and maps the matching network code onto AdNetwork. The result is written
 * to the shared field mAdNetwork before AD_NETWORK_SOLVED is sent, so the handler reads it only
 * after the message arrives. Any failure leaves APPLOVIN.
 */
package com.talmezo.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class AdNetworkHelper
{
    
    public enum AdNetwork
    {
        APPLOVIN, REVMOB, MOBILECORE, APPFLOOD, HITFOX, HEYZAP, CHARTBOOST
    };
    
    /**
     * Must stay in the same order as the AdNetwork constants, because index i is turned into
     * AdNetwork.values()[i]; for example, "heyzap" at index 5 becomes HEYZAP.
     */
    private final String[] mNetworkCodes =
    { "applovin", "revmob", "mobilecore", "appflood", "hitfox", "heyzap", "chartboost" };
    
    /**
     * Holds APPLOVIN until the worker thread overwrites it, and it is also the fallback on any
     * exception.
     */
    public AdNetwork mAdNetwork = AdNetwork.APPLOVIN;
    KaniAdmob mKaniAdmob;
    
    AdNetworkHelper(KaniAdmob admob)
    {
        mKaniAdmob = admob;
    }
    
    /**
     * Starts a new thread on every call and returns at once, without waiting for the result.
     */
    public void solveAndHandleAdNetwork()
    {
        
        Runnable r = new Runnable()
        {
            public void run()
            {
                System.out.println("Starting thread !!!!!!");
                
                try
                {
                    String countryCode = solveCountryCode();
                    System.out.println("Country code: " + countryCode);
                    mAdNetwork = solveAdNetwork(countryCode);
                    System.out.println("Network : " + mAdNetwork.toString());
                    // AD_NETWORK_SOLVED is sent on both success and failure, so the handler always
                    // hears back once the choice is made.
                    KaniAdmob.mHandler.sendEmptyMessage(KaniAdmob.AD_NETWORK_SOLVED);
                }
                catch (Exception e)
                {
                    System.out.println("Exception at solveAndHandleAdNetwork : " + e.toString());
                    mAdNetwork = AdNetwork.APPLOVIN;
                    KaniAdmob.mHandler.sendEmptyMessage(KaniAdmob.AD_NETWORK_SOLVED);
                }
            }
        };
        Thread t = new Thread(r);
        t.start();
    }
    
    /**
     * Scans the response line by line and stops at the first line containing the country key. It
     * takes the text after the first colon and strips quotes and commas. Example:
     * "geoplugin_countryCode":"US", gives "US",, which becomes US.
     */
    private String solveCountryCode()
    {
        final String solveCountryURL = "http://www.geoplugin.net/json.gp";
        
        // An empty string is returned on any error or when no line matches. solveAdNetwork then
        // matches no country entry and can only pick a default entry.
        String parsedCountryCode = "";
        BufferedReader in = null;
        
        try
        {
            URL url = new URL(solveCountryURL);
            URLConnection conn = url.openConnection();
            conn.setDoInput(true);
            InputStream inStream = conn.getInputStream();
            in = new BufferedReader(new InputStreamReader(inStream));
            String result;
            while ((result = in.readLine()) != null)
            {
                if (result.contains("geoplugin_countryCode"))
                {
                    System.out.println("-- found country code from line: " + result);
                    parsedCountryCode = result.split(":")[1].replaceAll("\"", "");
                    parsedCountryCode = parsedCountryCode.replaceAll(",", "");
                    System.out.println("-- parsed country code: " + parsedCountryCode);
                    break;
                }
            }
            
        }
        catch (Exception e)
        {
            System.out.println("Error solving country code: " + e.toString());
            
        }
        finally
        {
            try
            {
                if (in != null)
                    in.close();
            }
            catch (IOException e)
            {
                System.out.println("Error closing connection: " + e.toString());
            }
        }
        return parsedCountryCode;
    }
    
    private AdNetwork solveAdNetwork(String countryCode)
    {
        final String deemyFile = "http://gamefiles.example/ropeescape2_android.txt";
        
        AdNetwork network = AdNetwork.APPLOVIN;
        String adNetworkCode = "";
        BufferedReader in = null;
        
        try
        {
            URL url = new URL(deemyFile);
            URLConnection conn = url.openConnection();
            conn.setDoInput(true);
            InputStream inStream = conn.getInputStream();
            in = new BufferedReader(new InputStreamReader(inStream));
            String result;
            // Every non-empty line is scanned, and a match on a later line overwrites
            // adNetworkCode. The break below leaves only the inner loop.
            while ((result = in.readLine()) != null)
            {
                if (result.length() > 0)
                {
                    String[] availableCodes = result.split("\\*"); // entries separated with *, each "network,country" or a default network
                    for (int i = 0; i < availableCodes.length; i++)
                    {
                        // The first entry without a comma is taken as the default and ends the
                        // scan of that line. So entries after it are never checked. Example: for
                        // "revmob,us*applovin*heyzap,de", country "us" gives revmob, but "de"
                        // gives applovin.
                        if (!availableCodes[i].contains(","))
                        {
                            System.out.println("Using default ad network: " + availableCodes[i]);
                            adNetworkCode = availableCodes[i];
                            break;
                        }
                        String[] data = availableCodes[i].split(",");
                        System.out.println("Comparing " + countryCode + " to " + data[1]);
                        // The comparison ignores case, so "US" in the list matches a country code
                        // of "us".
                        if (data[1].toLowerCase().equals(countryCode.toLowerCase()))
                        {
                            System.out.println("Match found, network code = " + data[0]);
                            adNetworkCode = data[0];
                            break;
                        }
                    }
                }
            }
            System.out.println("Closing connection...");
            
        }
        catch (Exception e)
        {
            System.out.println("Exception connecting to server: " + e.toString());
            
        }
        finally
        {
            try
            {
                if (in != null)
                    in.close();
            }
            catch (IOException e)
            {
                System.out.println("Error closing connection: " + e.toString());
            }
        }
        
        System.out.println("Parsing network for " + adNetworkCode);
        
        // An empty code, or one not in mNetworkCodes, leaves the default APPLOVIN.
        if (adNetworkCode.length() > 0)
        {
            for (int i = 0; i < mNetworkCodes.length; i++)
            {
                
                if (mNetworkCodes[i].toLowerCase().equals(adNetworkCode.toLowerCase()))
                {
                    network = AdNetwork.values()[i];
                    break;
                }
                
            }
        }
        System.out.println("Parsed network code: " + network.toString());
        return network;
    }
}

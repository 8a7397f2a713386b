/*
 * Registers an account by sending the account and password as URL-encoded query parameters in a
 * GET request on a new thread. The JSON reply's "status" decides the callback: 1 means success,
 * and any other number means failure. A network failure passes the text "Network_Error" to the
 * handler. That text fails JSON parsing, so the caller receives NetworkError, as it does for any
 * malformed reply. All callbacks run on the worker thread, not the caller's thread.
 */
package com.lanmerix.lib;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ecRegister
{
    /**
     * One field for all requests: a second call before the first reply arrives redirects both
     * replies to the newer listener.
     */
    private RegisterAccount mRegisterAccountListener;
    private String url = "https://api.example";


    /**
     * Exactly one of these is called per request from the worker thread.
     */
    public interface RegisterAccount
    {
        void RegisterAccountSuccess();
        void RegisterAccountFailed();
        void NetworkError();
    }

    // URL-encodes a query parameter value
    private static String encodeParam(String value)
    {
        try
        {
            // String.valueOf turns null into the text "null" before encoding. For example, "a b&c"
            // becomes "a+b%26c".
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return String.valueOf(value);
        }
    }

    private void RegisterAccount(String account, String password, RegisterAccount Listener)
    {
        mRegisterAccountListener = Listener;
        // The 2500 ms value is used only as the connect timeout.
        DoNetworkRequest(url + "/isbnew7/register/?account=" + encodeParam(account) + "&pass=" + encodeParam(password), 2500, new OnNetworkFinishListener()
        {
            @Override
            public void OnNetworkFinish(String response)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing or non-numeric "status" throws JSONException and is reported as
                    // NetworkError. Status 2 and every other value except 1 both report failure.
                    int status = jsonObject.getInt("status");
                    if(status == 2)
                        mRegisterAccountListener.RegisterAccountFailed();
                    else if(status == 1)
                        mRegisterAccountListener.RegisterAccountSuccess();
                    else
                        mRegisterAccountListener.RegisterAccountFailed();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    mRegisterAccountListener.NetworkError();
                }
            }
        });

    }



    public void startRegisterAccount(String user, String pwd, RegisterAccount Listener)
    {
        RegisterAccount(user, pwd, Listener);
    }

    private interface OnNetworkFinishListener
    {
        void OnNetworkFinish(String response);
    }

    /**
     * Chooses the HTTP or HTTPS connection class by URL prefix, sends a GET with a fixed
     * User-Agent, and hands the whole body to the callback. No read timeout is set. The callback
     * runs inside the try block, so a runtime exception thrown by the callback is caught and the
     * callback is called a second time with "Network_Error".
     */
    private void DoNetworkRequest(final String link, final int time, final OnNetworkFinishListener onNetworkFinishListener)
    {
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                HttpsURLConnection httpsConn = null;
                HttpURLConnection httpConn = null;
                InputStream is = null;

                try
                {
                    // The prefix check is case-sensitive; any other scheme goes to the plain
                    // HttpURLConnection branch.
                    boolean useHttps = link.startsWith("https://");
                    URL url = new URL(link);
                    if (useHttps)
                    {
                        httpsConn = (HttpsURLConnection) url.openConnection();
                        httpsConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Powered By ExampleDev)");
                        httpsConn.setRequestMethod("GET");
                        httpsConn.setConnectTimeout(time);
                        httpsConn.connect();
                        is = httpsConn.getInputStream();
                    }
                    else
                    {
                        httpConn = (HttpURLConnection) url.openConnection();
                        httpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Powered By ExampleDev)");
                        httpConn.setRequestMethod("GET");
                        httpConn.setConnectTimeout(time);
                        httpConn.connect();
                        is = httpConn.getInputStream();
                    }
                    String result = CheckUpdate.convertStreamToString(is);
                    onNetworkFinishListener.OnNetworkFinish(result);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    onNetworkFinishListener.OnNetworkFinish("Network_Error");
                }
                finally
                {
                    // The stream is closed before the connection is disconnected, whether the
                    // request succeeded or failed.
                    if (is != null)
                    {
                        try
                        {
                            is.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if (httpsConn != null)
                        httpsConn.disconnect();

                    if (httpConn != null)
                        httpConn.disconnect();
                }
            }
        });
        thread.start();
    }

    public interface NormalCallback
    {
        void NormalFinish();
    }

}

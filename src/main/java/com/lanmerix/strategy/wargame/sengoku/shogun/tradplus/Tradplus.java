/*
 * Asks a remote endpoint whether rewarded video ads are available and passes the answer to native
 * code. CheckRewardedVideoSupport starts a background thread that sends a GET with the app
 * version, Android ID, native device ID, SDK level and country. The response body goes to getJSON,
 * which falls back to defaults for anything it cannot parse. The three results are queued onto the
 * GL thread through WSActivity.mGLView in the order support, limit, cooldown. A static progress
 * dialog is shown and hidden separately through LoadingDialog and HideLoadingDialog.
 */
package com.lanmerix.strategy.wargame.sengoku.shogun.tradplus;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmerix.lib.ecLogUtil;
import com.lanmerix.strategy.wargame.sengoku.shogun.WSActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Tradplus extends AppCompatActivity {
    private static final String TAG = "Tradplus";
    /**
     * Gates CheckRewardedVideoSupport; it starts true and no method in this class changes it.
     */
    private static boolean isAdSupport = true;
    /**
     * Shared across calls so that repeated LoadingDialog calls reuse one dialog until
     * HideLoadingDialog clears it.
     */
    private static ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    public static native void nativeSetRewardedVideoSupport(boolean _isSupport);
    public static native void nativeSetRewardedTimes(int _times);
    public static native void nativeSetRewardedCD(int cd);
    public static native String nativeGetDeviceID();

    public static void CheckRewardedVideoSupport() {
        if (!isAdSupport)
            return;
        // The request can block for up to the connect and read timeouts, so it runs off the
        // calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                doCheckRewardedVideoSupport();
            }
        }).start();
    }

    private static void doCheckRewardedVideoSupport() {
        HttpsURLConnection conn = null;
        InputStream is = null;
        String response = "";
        String serverURL = "";
        String id = Settings.Secure.getString(WSActivity.GetContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        ecLogUtil.ecLogInfo(TAG, "uid:" + nativeGetDeviceID());
        try {
            int versionCode = WSActivity.AppVersionCode;
            int os = android.os.Build.VERSION.SDK_INT;
            String countryCode = WSActivity.GetGameActivity().getResources().getConfiguration().locale.getCountry().toUpperCase();
            // A fixed locale is passed so the device's default locale does not decide how the
            // numbers are formatted.
            serverURL = String.format(Locale.CHINA, "https://api.gamestudio.example/ad_video_support/google/?version=%d&id=%s&uid=%s&os=%d&country=%s", versionCode, id, nativeGetDeviceID(), os, countryCode);
            URL url = new URL(serverURL);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            is = conn.getInputStream();
            response = convertStreamToString(is);
            ecLogUtil.ecLogInfo(TAG, "webContent:" + response);
        }
        catch (Exception e) {
            // Any failure leaves response empty, and the finally block still passes it on so the
            // defaults get applied.
            e.printStackTrace();
        }
        finally {
            // Runs before the connection is closed. For an empty response it falls back to support
            // "true", 3 times and a cd of 60.
            getJSON(response);
            if (conn != null)
                conn.disconnect();
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * readLine drops line breaks, so a multi-line JSON body comes back as one line, which still
     * parses. The stream is closed here, and on a read error the text read so far is returned.
     */
    public static String convertStreamToString(InputStream inputStream) {
        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder builder = new StringBuilder();
        String line;
        try {
            while ((line = bufferReader.readLine()) != null) {
                builder.append(line);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    private static void getJSON(String jsonStr) {
        String isSupport = "true";
        int limitTimes = 3;
        int cd = 60;
        // Fields are read in order and each success overwrites its default, so a body with only
        // "support" keeps limit 3 and cd 60.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            isSupport = jsonObject.getString("support");
            limitTimes = jsonObject.getInt("limit");
            cd = jsonObject.getInt("cd");
            ecLogUtil.ecLogInfo(TAG, "isSupport:" + isSupport + "  limitTimes:" + limitTimes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finally {
            SetRewardedVideoSupport(isSupport);
            SetRewardedTimes(limitTimes);
            SetCD(cd);
        }
    }

    private static void SetRewardedVideoSupport(String support) {
        // Only the exact string "false" disables ads; "False" or any other value counts as
        // supported.
        final boolean setSupport = !support.equals("false");
        // queueEvent runs the native setter on the GL thread, after any events already queued.
        WSActivity.mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeSetRewardedVideoSupport(setSupport);
            }
        });
    }
    private static void SetRewardedTimes(int times) {
        WSActivity.mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeSetRewardedTimes(times);
            }
        });
    }
    private static void SetCD(int cd) {
        WSActivity.mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeSetRewardedCD(cd);
            }
        });
    }
    /**
     * Builds and shows the dialog directly, so it has to be called on the UI thread;
     * HideLoadingDialog instead posts its work there.
     */
    public static void LoadingDialog()
    {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(WSActivity.GetContext());
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Waiting");
        }
        if (!mProgressDialog.isShowing())
            mProgressDialog.show();
    }

    public static void HideLoadingDialog()
    {
        WSActivity.GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nulling the field after dismissing makes the next LoadingDialog call build a
                // fresh dialog.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });
    }
}

/*
 * Static bridge to audio, device and preference services for the game's native side. The
 * constructor fills the static player fields, and every static audio method delegates to them, so
 * an instance must be created before any of those calls. Other helpers use the activity from
 * WSActivity to close the game, open links, compose a support mail, send a background POST, and
 * record device details. Most remaining methods read and write single values, each kept in its own
 * SharedPreferences file named after its key. isNextDay ties two of them together by resetting the
 * play time when a new epoch day is reached.
 */
package com.lanmerix.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.lanmerix.strategy.wargame.sengoku.shogun.R;
import com.lanmerix.strategy.wargame.sengoku.shogun.WSActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class ecNative
{
    /**
     * Static, but assigned only in the constructor; they stay null until an ecNative is
     * constructed.
     */
    private static ecMusic backgroundMusicPlayer;
    private static ecMusicPlayer musicPlayer;
    private static ecSound soundPlayer;

    /**
     * Each construction replaces all three players for every static caller.
     */
    public ecNative()
    {
        backgroundMusicPlayer = new ecMusic();
        musicPlayer = new ecMusicPlayer();
        soundPlayer = new ecSound();
    }

    public static void preloadBackgroundMusic(String path)
    {
        backgroundMusicPlayer.preloadBackgroundMusic(path);
    }

    public static void playBackgroundMusic(boolean isLoop)
    {
        backgroundMusicPlayer.playBackgroundMusic(isLoop);
    }
    public static void stopBackgroundMusic()
    {
        backgroundMusicPlayer.stopBackgroundMusic();
    }

    public static void pauseBackgroundMusic()
    {
        backgroundMusicPlayer.pauseBackgroundMusic();
    }

    public static void resumeBackgroundMusic()
    {
        backgroundMusicPlayer.resumeBackgroundMusic();
    }

    public static float getBackgroundMusicVolume()
    {
        return backgroundMusicPlayer.getBackgroundVolume();
    }

    public static void setBackgroundMusicVolume(float volume)
    {
        backgroundMusicPlayer.setBackgroundVolume(volume);
    }

    public static int playEffect(String path, boolean isLoop)
    {
        return soundPlayer.playEffect(path, isLoop);
    }

    public static float getEffectsVolume()
    {
        return soundPlayer.getEffectsVolume();
    }
    public static void setEffectsVolume(float volume)
    {
        soundPlayer.setEffectsVolume(volume);
    }

    public static void preloadEffect(String path)
    {
        soundPlayer.preloadEffect(path);
    }

    public static void unloadEffect(String path)
    {
        soundPlayer.unloadEffect(path);
    }

    public static void stopAllEffects()
    {
        soundPlayer.stopAllEffects();
    }

    public static void pauseAllEffects()
    {
        soundPlayer.pauseAllEffects();
    }

    public static void resumeAllEffects()
    {
        soundPlayer.resumeAllEffects();
    }

    public static void end()
    {
        backgroundMusicPlayer.end();
        soundPlayer.end();
    }

    /**
     * Finishes the game activity; the process is not killed here.
     */
    public static void JavaExit()
    {
        WSActivity.GetGameActivity().finish();
    }

    /**
     * ACTION_VIEW with the parsed URI; if no app can handle it, startActivity throws, and the
     * exception is printed and ignored.
     */
    public static void showWebsite(String url)
    {
        final Context context = WSActivity.GetContext();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try
        {
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Instance methods, unlike the rest, yet they act on the shared static players.
     */
    public void onEnterBackground()
    {
        backgroundMusicPlayer.onEnterBackground();
        soundPlayer.onEnterBackground();
    }

    public void onEnterForeground()
    {
        backgroundMusicPlayer.onEnterForeground();
        soundPlayer.onEnterForeground();
    }

    /**
     * Matches substrings of the joined ABI list in a fixed order, not the device's preference
     * order. "x86_64" is tested before "x86" and "armeabi-v7a" before "armeabi" because the
     * shorter names are substrings of the longer ones. For example, "[arm64-v8a, armeabi-v7a,
     * armeabi]" yields "arm64-v8a".
     */
    private static String GetCpuAbi() {
        String cpuTemp = Arrays.toString(Build.SUPPORTED_ABIS);
        if (cpuTemp.contains("x86_64")) {
            return "x86_64";
        } else if (cpuTemp.contains("x86")) {
            return "x86";
        } else if (cpuTemp.contains("arm64-v8a")) {
            return "arm64-v8a";
        } else if (cpuTemp.contains("armeabi-v7a")) {
            return "armeabi-v7a";
        }  else if (cpuTemp.contains("armeabi")) {
            return "armeabi";
        }
        return "unknown";
    }

    /**
     * Stores the six format values exactly as passed, along with ABI, cutout, SDK level and
     * upper-cased brand, in the "graphicInfo" file. "info" = true marks that a record exists.
     * apply writes asynchronously.
     */
    public static void writeGraphicInfo(int astc, int es3, int atc, int pvr, int dds, int pkm) {
        String cpu = GetCpuAbi();
        SharedPreferences sp = WSActivity.GetGameActivity().getSharedPreferences("graphicInfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("info", true);
        editor.putInt("astc", astc);
        editor.putInt("es3", es3);
        editor.putInt("atc", atc);
        editor.putInt("pvr", pvr);
        editor.putInt("dds", dds);
        editor.putInt("pkm", pkm);
        editor.putString("cpu", cpu);
        // True whenever GetScreenCutout reports a value above 0.
        editor.putBoolean("notch", WSActivity.GetScreenCutout() > 0);
        editor.putInt("os", Build.VERSION.SDK_INT);
        editor.putString("brand", Build.BRAND.toUpperCase());
        editor.apply();
    }

    /**
     * Builds a mail body starting with two blank lines, followed by a block of device and app
     * details and the caller's extra info. ACTION_SENDTO with a mailto URI offers only mail apps.
     * If none is installed, the toast is posted to the UI thread, because this may be called from
     * another thread.
     */
    public static void MailToUs(String info)
    {
        final Activity activity = WSActivity.GetActivity();
        String app_info = activity.getString(R.string.app_info);
        String app_id = "App ID: " + activity.getApplication().getPackageName();
        String app_name = activity.getString(R.string.app_name_mail) + ": " + activity.getString(R.string.app_name);
        String display_info = "Display Info: " + WSActivity.GetGameViewWidth() + " x " + WSActivity.GetGameViewHeight();
        String android_version = activity.getString(R.string.android_version) + ": " + Build.VERSION.RELEASE;
        String device_lang = activity.getString(R.string.device_lang) + ": " + Locale.getDefault().getDisplayLanguage() + " (" + Locale.getDefault().getLanguage() + ")";
        String device_model = activity.getString(R.string.device_model) + ": " + Build.MODEL.trim();
        String extra_info = "Extra: " + info;
        String mailText = "\n\n------" + app_info + "------\n";
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:service@mail.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        mailText += display_info + "\n";
        mailText += android_version + "\n";
        mailText += device_lang + "\n";
        mailText += device_model + "\n";
        mailText += app_name + "\n";
        mailText += app_id + "\n";
        mailText += extra_info;
        intent.putExtra(Intent.EXTRA_TEXT, mailText);
        try
        {
            activity.startActivity(intent);
        }
        catch (Exception e)
        {

            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(activity, "Mail App not Found", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        }
    }


    public static String GetLocal()
    {
        Context context = WSActivity.GetContext();
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Fire-and-forget: each call starts its own thread, and nothing about the outcome reaches the
     * caller.
     */
    public static void HttpRequest(final String link, final String postData)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                NetworkRequest(link, postData);
            }
        }).start();
    }

    /**
     * Sends postData as a POST with 3-second connect and read timeouts. The response stream is
     * opened, which makes the request complete, but its contents are never read. A link that is
     * not HTTPS fails the cast, and that exception is only printed.
     */
    private static void NetworkRequest(String link, String postData)
    {
        InputStream is = null;
        HttpsURLConnection conn = null;
        ecLogUtil.ecLogDebug("NetworkRequest", "NetworkRequest->postData:" + postData);
        try
        {
            URL url = new URL(link);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            OutputStream os = conn.getOutputStream();
            // getBytes uses the platform default charset.
            os.write(postData.getBytes());
            is = conn.getInputStream();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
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
        }
    }

    /**
     * All screen-position values live in one preferences file named "screen_zoom".
     */
    private static final String KEY_SCREEN_ZOOM = "screen_zoom";
    private static final String KEY_SCREEN_HORIZONTAL_POSITION = "horizontal";
    private static final String KEY_SCREEN_VERTICAL_POSITION = "vertical";
    /**
     * A missing key gives 0, and a stored -1 is also mapped to 0, so callers never receive -1.
     */
    public static int GetScreenHorizontal()
    {
        Context context = WSActivity.GetContext();
        SharedPreferences sp = context.getSharedPreferences(KEY_SCREEN_ZOOM, Activity.MODE_PRIVATE);
        int position = sp.getInt(KEY_SCREEN_HORIZONTAL_POSITION, 0);
        if (position == -1) position = 0;
        return position;
    }
    public static int GetScreenVertical()
    {
        Context context = WSActivity.GetContext();
        SharedPreferences sp = context.getSharedPreferences(KEY_SCREEN_ZOOM, Activity.MODE_PRIVATE);
        int position = sp.getInt(KEY_SCREEN_VERTICAL_POSITION, 0);
        if (position == -1) position = 0;
        return position;
    }


    /**
     * False until SetAgreementStatus(true) has been stored.
     */
    public static boolean GetAgreementStatus()
    {
        final String sAgreementKey = "agreement";
        final String sAgreementFlag = "agree";
        Context context = WSActivity.GetContext();
        SharedPreferences sp = context.getSharedPreferences(sAgreementKey, Activity.MODE_PRIVATE);
        return sp.getBoolean(sAgreementFlag, false);
    }

    public static void SetAgreementStatus(boolean isAgreed)
    {
        final String sAgreementKey = "agreement";
        final String sAgreementFlag = "agree";
        Context context = WSActivity.GetContext();
        SharedPreferences sp = context.getSharedPreferences(sAgreementKey, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(sAgreementFlag, isAgreed);
        editor.apply();
    }

    /**
     * Returns the Settings.Secure ANDROID_ID string for this device.
     */
    public static String GetAndroidId()
    {
        return Settings.Secure.getString(WSActivity.GetContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Defaults to 0 when no value has been stored.
     */
    public static int GetIdentityStatus()
    {
        return WSActivity.GetContext().getSharedPreferences("Identity", Activity.MODE_PRIVATE).getInt("Identity", 0);
    }
    public static void SetIdentityStatus(int num)
    {
        SharedPreferences sp = WSActivity.GetContext().getSharedPreferences("Identity", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("Identity", num);
        editor.apply();
    }
    /**
     * Holds the epoch-day number last written by isNextDay, or 0 if none.
     */
    public static Long GetPlayDay()
    {
        return WSActivity.GetContext().getSharedPreferences("playDay", Activity.MODE_PRIVATE).getLong("playDay", 0);
    }
    public static void SetPlayDay(Long mPlayDay)
    {
        SharedPreferences sp = WSActivity.GetContext().getSharedPreferences("playDay", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("playDay", mPlayDay);
        editor.apply();
    }
    public static int GetPlayTime()
    {
        return WSActivity.GetContext().getSharedPreferences("playTime", Activity.MODE_PRIVATE).getInt("playTime", 0);
    }
    public static void SetPlayTime(int mPlayTime)
    {
        SharedPreferences sp = WSActivity.GetContext().getSharedPreferences("playTime", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("playTime", mPlayTime);
        editor.apply();
    }
    /**
     * The day number is whole days since the epoch in UTC, so days roll over at UTC midnight. For
     * example, 1,000,000,000,000 ms / 86,400,000 gives 11574. Only a larger day resets play time
     * to 0; a clock moved backwards changes nothing.
     */
    public static void isNextDay()
    {
        Long time = new Date().getTime() / DateUtils.DAY_IN_MILLIS;
        if (time > GetPlayDay())
        {
            SetPlayDay(time);
            SetPlayTime(0);
        }
    }
    /**
     * Unset means 90.
     */
    public static int GetPlayLimit()
    {
        return WSActivity.GetContext().getSharedPreferences("PlayLimit", Activity.MODE_PRIVATE).getInt("PlayLimit", 90);
    }
    public static void SetPlayLimit(int playLimit)
    {
        SharedPreferences sp = WSActivity.GetContext().getSharedPreferences("PlayLimit", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("PlayLimit", playLimit);
        editor.apply();
    }
    /**
     * Unset means 0, as for the month value below.
     */
    public static int GetPurchaseLimit()
    {
        return WSActivity.GetContext().getSharedPreferences("PurchaseLimit", Activity.MODE_PRIVATE).getInt("PurchaseLimit", 0);
    }

    public static void SetPurchaseLimit(int purchaseLimit)
    {
        SharedPreferences sp = WSActivity.GetContext().getSharedPreferences("PurchaseLimit", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("PurchaseLimit", purchaseLimit);
        editor.apply();
    }
    public static int GetPurchaseLimitMonth()
    {
        return WSActivity.GetContext().getSharedPreferences("PurchaseLimitMonth", Activity.MODE_PRIVATE).getInt("PurchaseLimitMonth", 0);
    }
    public static void SetPurchaseLimitMonth(int purchaseLimitMonth)
    {
        SharedPreferences sp = WSActivity.GetContext().getSharedPreferences("PurchaseLimitMonth", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("PurchaseLimitMonth", purchaseLimitMonth);
        editor.apply();
    }
    /**
     * Unset means 0.
     */
    public static int GetTimeStatus()
    {
        return WSActivity.GetContext().getSharedPreferences("TimeStatus", Activity.MODE_PRIVATE).getInt("TimeStatus", 0);
    }
    public static void SetTimeStatus(int timeStatus)
    {
        SharedPreferences sp = WSActivity.GetContext().getSharedPreferences("TimeStatus", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("TimeStatus", timeStatus);
        editor.apply();
    }
}

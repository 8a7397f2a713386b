/*
 * Calls ecNative's static helpers against a started WSActivity. It checks the intents they start,
 * the toast shown when mail cannot be sent, the values kept in SharedPreferences and the reset of
 * play time on a new day.
 */
package com.lanmerix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.DateUtils;

import com.lanmerix.strategy.wargame.sengoku.shogun.WSActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ecNativeTest {
    private WSActivity activity;

    @Before
    public void openGame() {
        activity = Robolectric.buildActivity(WSActivity.class).setup().get();
    }

    @Test
    public void exitFinishesTheGameAndWebsiteOpensTheUrl() {
        // Must start an ACTION_VIEW intent that carries the given URL.
        ecNative.showWebsite("https://www.example.com/news");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.example.com/news", intent.getDataString());
        ecNative.JavaExit();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mailHoldsTheDeviceFactsOrToastsWhenNoMailAppTakesIt() {
        // The model is set with surrounding spaces, and the mail body below expects it trimmed.
        ShadowBuild.setModel(" Pixel 9 ");
        ecNative.MailToUs("uid 7");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:service@mail.example", intent.getDataString());
        // The body is two blank lines, a header, then the game view size, Android release,
        // language, model, app name, package id and the extra text passed in.
        assertEquals("\n\n------Device Info------\nDisplay Info: " + WSActivity.GetGameViewWidth() + " x "
                + WSActivity.GetGameViewHeight() + "\nAndroid Version: " + Build.VERSION.RELEASE
                + "\nDevice Language: English (en)\nDevice Model: Pixel 9\nApp Name: War Strategy Game"
                + "\nApp ID: com.lanmerix.strategy.wargame.sengoku.shogun\nExtra: uid 7",
                intent.getStringExtra(Intent.EXTRA_TEXT));

        // With activity checking on, an intent that no activity resolves fails to start, so
        // MailToUs must show the toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        ecNative.MailToUs("uid 7");
        assertEquals("Mail App not Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceFactsAndSettingsAreStoredAndRead() {
        // writeGraphicInfo is expected to store the first supported ABI as cpu and to map these
        // arguments to pkm 1, atc 0 and notch false.
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a", "armeabi-v7a"});
        ecNative.writeGraphicInfo(1, 1, 0, 0, 0, 1);
        SharedPreferences graphicInfo = activity.getSharedPreferences("graphicInfo", Activity.MODE_PRIVATE);
        assertEquals("arm64-v8a", graphicInfo.getString("cpu", null));
        assertEquals(1, graphicInfo.getInt("pkm", -1));
        assertEquals(0, graphicInfo.getInt("atc", -1));
        assertFalse(graphicInfo.getBoolean("notch", true));

        // A stored horizontal of -1 is read back as 0, and a vertical of 12 as is.
        activity.getSharedPreferences("screen_zoom", Activity.MODE_PRIVATE).edit().putInt("horizontal", -1).putInt("vertical", 12).apply();
        assertEquals(0, ecNative.GetScreenHorizontal());
        assertEquals(12, ecNative.GetScreenVertical());

        // Agreement defaults to false until set.
        assertFalse(ecNative.GetAgreementStatus());
        ecNative.SetAgreementStatus(true);
        assertTrue(ecNative.GetAgreementStatus());
        assertEquals("US", ecNative.GetLocal());
    }

    @Test
    public void playTimeIsResetOnANewDayOnlyAndThePlayLimitDefaultsTo90() {
        // Days since the epoch, counted in whole UTC days.
        long today = new Date().getTime() / DateUtils.DAY_IN_MILLIS;
        ecNative.SetPlayDay(today - 1);
        ecNative.SetPlayTime(50);
        // The stored day is yesterday, so play time resets from 50 to 0 and the day becomes today.
        ecNative.isNextDay();
        assertEquals(0, ecNative.GetPlayTime());
        assertEquals(today, (long) ecNative.GetPlayDay());
        ecNative.SetPlayTime(30);
        // Same day again, so the 30 minutes are kept.
        ecNative.isNextDay();
        assertEquals(30, ecNative.GetPlayTime());
        assertEquals(90, ecNative.GetPlayLimit());
    }
}

/*
 * Runs ecDevice's queries against a started WSActivity and the host. It checks total memory, CPU
 * ABI choice, data folder and installed-app lookups, and copying an asset to a file.
 */
package com.lanmerix.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.lanmerix.strategy.wargame.sengoku.shogun.WSActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ecDeviceTest {

    @Test
    public void reportsMemoryAbiDataFolderAndInstalledAppsAndCopiesAnAsset() throws Exception {
        WSActivity activity = Robolectric.buildActivity(WSActivity.class).setup().get();
        ecDevice device = new ecDevice(activity);
        // The first line of /proc/meminfo is MemTotal in kB, and getTotalMemory is expected in MB;
        // for example, 8000000 kB gives 7812.
        String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).split("\\s+")[1];
        assertEquals(Long.parseLong(memTotal) / 1024, ecDevice.getTotalMemory());

        // The chosen ABI is expected to be x86_64 and then armeabi-v7a from these lists, and
        // "unknown" when only mips is offered.
        ShadowBuild.setSupportedAbis(new String[] {"x86_64", "x86", "arm64-v8a"});
        assertEquals("x86_64", ecDevice.GetCpuAbi());
        ShadowBuild.setSupportedAbis(new String[] {"armeabi-v7a", "armeabi"});
        assertEquals("armeabi-v7a", ecDevice.GetCpuAbi());
        ShadowBuild.setSupportedAbis(new String[] {"mips"});
        assertEquals("unknown", ecDevice.GetCpuAbi());

        assertEquals(activity.getApplicationInfo().dataDir, device.getDataDir());
        // The game's own package counts as installed; a package name that is not installed does
        // not.
        assertTrue(ecDevice.isAppInstall(activity, activity.getPackageName()));
        assertFalse(ecDevice.isAppInstall(activity, "com.example.not.installed"));

        File copy = new File(activity.getFilesDir(), "click.wav");
        // The copy must return true and match the asset byte for byte; a missing asset returns
        // false.
        assertTrue(device.copyApkFromAssets("sound/click.wav", copy.getPath()));
        try (InputStream asset = activity.getAssets().open("sound/click.wav")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        assertFalse(device.copyApkFromAssets("sound/missing.wav", copy.getPath()));
    }
}

/*
 * Gathers device and app facts: free storage in megabytes from StatFs block counts, total RAM from
 * /proc/meminfo, available RAM via ActivityManager, package and data-directory lookups, an asset
 * copy, a support check, a derived UUID, the kernel string and the CPU ABI. Instance methods work
 * through the Activity given to the constructor, while the static ones need no instance.
 */
package com.lanmerix.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.UUID;

public class ecDevice {
	private Activity mActivity;

	public ecDevice(Activity mActivity) {
		this.mActivity = mActivity;
	}

	/**
	 * Returns 0 unless external storage is mounted. Otherwise it multiplies free blocks by block
	 * size as longs and divides by 1024 twice, so 2,000,000 blocks of 4096 bytes give
	 * 8,192,000,000 bytes and 7812 MB.
	 */
	public int getSD_availSize() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			long availSize   = availCount * blockSize / 1024 / 1024;
			return (int) availSize;
		}else 
			return 0;
	}

	/**
	 * When storage isn't mounted this returns the text "null", not a null reference, so callers
	 * must compare against that string.
	 */
	public String getSD_Dir() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File cardDir = Environment.getExternalStorageDirectory();
			return cardDir.getPath();
		}else 
			return "null";
	}
	
	
	/**
	 * Uses the same megabyte arithmetic as getSD_availSize on the system root partition, with no
	 * mount check.
	 */
	public int getSystem_availSize() {
		File systemDir = Environment.getRootDirectory();
		StatFs sf = new StatFs(systemDir.getPath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		long availSize   = availCount * blockSize / 1024 / 1024;
		return (int) availSize;
	}
	
	/**
	 * Only the first line of /proc/meminfo is used, read as "MemTotal: <n> kB". Token 1 is
	 * multiplied by 1024 into bytes and then divided down to megabytes, so 3875000 kB returns
	 * 3784. An IOException yields 0.
	 */
	public static long getTotalMemory() {
		long _size = 0;
		try {
			// /proc/meminfo读出的内核信息进行解释
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader bufferReader = new BufferedReader(fileReader, 8192);
			String memTotalString = bufferReader.readLine();
			String[] memTotalArr = memTotalString.split("\\s+");
			for (String str : memTotalArr) {
				ecLogUtil.ecLogInfo(memTotalString, str + "\t");
			}
			_size = Long.valueOf(memTotalArr[1]) * 1024L;
			bufferReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return _size / 1024L  / 1024L;
	}

	/**
	 * If the activity manager is unavailable, the MemoryInfo is formatted without ever being
	 * filled in.
	 */
	public String getAvailMemory() {// 获取android当前可用内存大小
		ActivityManager mActivityManager = (ActivityManager) mActivity
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		if (mActivityManager != null) {
			mActivityManager.getMemoryInfo(mi);
		}
		return Formatter.formatFileSize(mActivity.getBaseContext(),
				mi.availMem);
	}

	public static boolean isAppInstall(Context context, String packagename) {
		PackageInfo packageinfo = null;
		try {
			packageinfo = context.getPackageManager().getPackageInfo(
					packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

		return packageinfo != null;
	}

	
	/**
	 * Streams the asset into path in 1 KB chunks and returns true only after both streams are
	 * closed; any IOException gives false. An existing file is overwritten, because
	 * createNewFile's result is ignored and FileOutputStream truncates.
	 */
	public boolean copyApkFromAssets(String fileName, String path) {
		boolean copyIsFinish = false;
		try {
			InputStream is = mActivity.getAssets().open(fileName);
			File file = new File(path);
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] temp = new byte[1024];
			int i = 0;
			while ((i = is.read(temp)) > 0) {
				fos.write(temp, 0, i);
			}
			fos.close();
			is.close();
			copyIsFinish = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return copyIsFinish;
	}
	
	public  String getDataDir() {
		PackageManager mPackageManager = mActivity.getApplication().getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			appInfo = mPackageManager.getApplicationInfo(
					mActivity.getApplication().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// if it's not found, we have bigger problems
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		return appInfo.dataDir;
	}

	
	/**
	 * Checks run in order: a fingerprint containing "vbox" passes, then a serial other than
	 * "unkown" or empty passes, then API 23 and above fails. Below API 23 the result is whether
	 * the telephony device ID is non-null, and any exception while reading it counts as no ID.
	 */
	public boolean isDeviceSupport(){
		String serial_no = android.os.Build.SERIAL;
		if(android.os.Build.FINGERPRINT.contains("vbox"))
			return true;
		if(!serial_no.equals("unkown")&&!serial_no.equals("")&&!serial_no.isEmpty())
			return true;
		if(android.os.Build.VERSION.SDK_INT >= 23 )
			return false;
		else{
			boolean hasDeviceId = true;
			TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = null;
			if(tm != null){
				try {
					deviceId = tm.getDeviceId();
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			if(deviceId==null)
				hasDeviceId = false;
			return hasDeviceId;
		}
	}
	
	/**
	 * The UUID's high 64 bits are the Android ID's hash. Its low bits are the device-ID hash
	 * shifted left 32 and OR'd with the SIM serial hash.
	 */
	private String getMyUUID(){   
		TelephonyManager tm=(TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);       
		String tmDevice,tmSerial,androidId;
		if(tm != null){
			tmDevice = tm.getDeviceId();
			tmSerial = tm.getSimSerialNumber();
		}else {
			tmDevice = "NoneDeviceId";
			tmSerial = "NoneSimSerial";
		}
		// The "" prefix turns a null Android ID into the text "null", so hashCode can still be
		// called.
		androidId = "" + android.provider.Settings.Secure.getString(mActivity.getContentResolver(),         	   android.provider.Settings.Secure.ANDROID_ID);   
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode()); 
		return deviceUuid.toString();   
	}
	
	/**
	 * Joins the output lines of cat /proc/version with no separators. After an IOException,
	 * whatever text was read so far is returned, possibly empty.
	 */
	public static   String getKernelInfo() {
		StringBuilder sb = new StringBuilder();
		try {
			Process process = null;
			String[] command = {"/system/bin/sh", "-c", "cd /proc; cat version;"};
			process = Runtime.getRuntime().exec(command);
			if (process == null)
				return sb.toString();
			InputStream is = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr, 8192);
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			process.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Tests the ABI text with contains in a fixed order, x86_64 before x86 and armeabi-v7a before
	 * armeabi, because each shorter name is a substring of the longer one. On API 21+ the whole
	 * list is searched, so "[arm64-v8a, armeabi-v7a, armeabi]" yields "arm64-v8a".
	 */
	public static String GetCpuAbi()
	{
		String cpu_abi = null;
		if(Build.VERSION.SDK_INT >= 21)
			cpu_abi = Arrays.toString(Build.SUPPORTED_ABIS);
		else 
			cpu_abi = Build.CPU_ABI;
		   if(cpu_abi.contains("x86_64"))
		       return "x86_64";
		   else if(cpu_abi.contains("x86"))
		       return "x86";
		   else  if(cpu_abi.contains("arm64-v8a"))
			   return "arm64-v8a";
		   else if(cpu_abi.contains("armeabi-v7a"))
			   return "armeabi-v7a";
		   else if(cpu_abi.contains("armeabi"))
			   return "armeabi";
		return "unknown";
	}
}

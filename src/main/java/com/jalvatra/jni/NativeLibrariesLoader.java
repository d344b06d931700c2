/*
 * Loads the app's native shared libraries at startup and keeps the Context passed to loadLibraries
 * for later lookup through getApplicationContext. loadLibraries calls loadSharedLibraries, which
 * loads libraries by name. loadSharedLibrary instead copies one library out of the installed APK
 * into the app data directory and loads it from that full path.
 */
package com.jalvatra.jni;

import android.content.Context;
import android.content.pm.PackageInfo;

import app.logging.AppLogger;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import unique.packagename.VippieApplication;

public class NativeLibrariesLoader {

	public static Context sContext;

	/**
	 * Tries arm64-v8a, then armeabi-v7a. An Exception or link failure from either falls back to the armeabi set.
	 * sContext is set first, so getApplicationContext returns it afterwards.
	 */
	public static void loadLibraries(Context context) {
		sContext = context;
		AppLogger.log.info("NativeLibrariesLoader: loadLibraries()");
		try {
			loadSharedLibraries(ARM_v8_ABI);
			loadSharedLibraries(ARM_v7_ABI);
			AppLogger.log.info("NativeLibrariesLoader: arm-v7a libraries loaded, NEON supported.");

		} catch (Exception | UnsatisfiedLinkError e) {
			AppLogger.log.info("NativeLibrariesLoader: arm-v7a library was unable to load. Forced loading arm-v5te libraries");
			loadSharedLibraries(ARM_5TE_ABI);
		}
	}

	/**
	 * Loads the same three libraries whatever abi is passed, with the C++ shared runtime first so
	 * the libraries after it can resolve its symbols.
	 */
	public static void loadSharedLibraries(String abi) {
		
		System.loadLibrary(STL_LIB_NAME);
		System.loadLibrary("jni_helpers");
		System.loadLibrary(PJSIP_LIB_NAME);

	}

	public static void loadSharedLibrary(String library, String abiPath) {
		try {
			Context context = VippieApplication.appContext;

			String packageName = context.getPackageName();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);

			// The copy goes into the app's data directory under the library's own file name and
			// overwrites any earlier copy there.
			final String outputFile = packageInfo.applicationInfo.dataDir + "/" + library;
			ZipFile zipApkFile = null;
			try {
				zipApkFile = new ZipFile(packageInfo.applicationInfo.sourceDir);
			} catch (Exception e) {
				AppLogger.log.logException(e);
				return;
			}

			InputStream in = null;
			OutputStream out = null;
			try {
				ZipEntry fileContainer = zipApkFile.getEntry("lib/" + abiPath + "/" + library);
				in = zipApkFile.getInputStream(fileContainer);
				out = new FileOutputStream(outputFile);
				// Copies in 8092-byte chunks until read returns 0 or less.
				byte buf[] = new byte[8092];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}

				out.flush();
			} finally {
				// The nested finally blocks make each close run even if an earlier close throws.
				try {
					if (out != null) out.close();
				} finally {
					try {
						if (in != null) in.close();
					} finally {
						zipApkFile.close();
					}
				}
			}

			// the library was extracted to a full path, which only System.load accepts
			System.load(outputFile);
		} catch (Exception e) {
			// Any failure is logged and swallowed, so the caller gets no signal that the library
			// was not loaded.
			AppLogger.log.logException(e);
		}

	}

	private static final String ARM_v8_ABI = "arm64-v8a";
	private static final String ARM_v7_ABI = "armeabi-v7a";
	private static final String ARM_5TE_ABI = "armeabi";
	private static final String PJSIP_LIB_NAME = "pjsip";
	private static final String WEBRTC_LIB_NAME = "libjingle_peerconnection_so";
	private static final String STL_LIB_NAME = "c++_shared";

	/**
	 * Returns the application Context
	 * 
	 * @return the application Context
	 */
	public static Object getApplicationContext() {
		// Returns null until loadLibraries has run.
		return sContext;
	}
}

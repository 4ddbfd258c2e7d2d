/*
 * Loads a native library by name, first preparing a replacement copy in the app's private
 * ExternalLib directory when the build allows it. load checks whether version.txt in that
 * directory matches the ProjectVersion manifest metadata, then reads the BuildConfiguration
 * metadata, which also sets projectName. Shipping builds only promote a staged .so.tmp, and only
 * when the versions match; other builds copy the .so from external storage and then promote any
 * .tmp. Both paths first need installNativeLibraryPath to succeed. If System.loadLibrary fails,
 * the private copy is deleted and loading is retried once.
 */
package com.evrivel.unreal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class LibraryLoader
{
	// copy external *.so file to local directory
	// usage:
	//		* put your external *.so file in /UnrealGame/<ProectName>/lib<LibName>.so
	//		* move your own C++ code to another *.so file, DO NOT package your C++ code to res/raw or assets
	//		* call LibraryLoader.load(libName) and in main thread(GameActivity.java).
	//		* for tinker and self update, set runtime PROJECT_VERSION in version.txt, eg. 0.1.2
	private static final String TAG="ExternalSo";
	private static String dstDirName = "ExternalLib";
	/**
	 * Empty until isShipping runs; load calls isShipping before copyExternalSo, so the external
	 * path already holds the project segment when it is built.
	 */
	private static String projectName = "";
	/**
	 * Together with tinkerEnable, caches the result of installNativeLibraryPath so the install is
	 * attempted at most once per process; there is no locking, so calls are expected from one
	 * thread.
	 */
	private static boolean init = false;
	private static boolean tinkerEnable = false;

	// copy sdcard file to target file
	private static boolean copyFile(String srcPath, String dstPath)
	{
		try
		{
			// copy binary file from sdcard to target file
			Log.d(TAG, String.format("copy so from %s to %s", srcPath, dstPath));
			FileInputStream inStream = new FileInputStream(srcPath);
			FileOutputStream outStream = new FileOutputStream(dstPath);
			// Copies in 1024-byte chunks until read returns -1; any exception, such as a missing
			// source, is logged and reported as false.
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inStream.read(buffer)) != -1)
			{
				outStream.write(buffer, 0, length);
			}

			outStream.close();
			inStream.close();
			return true;
		}
		catch(Exception e)
		{
			Log.d(TAG, "copySdcardFile failed, msg=" + e.getMessage());
			return false;
		}
	}

	// copy sdcard so file to target
	private static boolean copyExternalSo(final String libName)
	{
		File externalSoFile = getExternalSoFile(libName);
		Log.d(TAG, "externalSoPath=" + externalSoFile.getPath() + " exists=" + externalSoFile.exists());

		// copy from sdcard to target
		String dstDir = GameApplication.getContext().getDir(dstDirName, Context.MODE_PRIVATE).getAbsolutePath();

		// For libName "Core" this gives <private dir>/libCore.so.
		String dstPath = String.format("%s/lib%s.so", new File(dstDir).getPath(), libName);
		File dstFile = new File(dstPath);
		// The old copy is deleted before the source is checked, so when the external file is
		// absent no copy from an earlier run is left behind and false is returned.
		if (dstFile.exists())
		{
			dstFile.delete();
		}

		if (externalSoFile.exists())
		{
			return copyFile(externalSoFile.getPath(), dstPath);
		}

		return false;
	}

	private static void removeExternalSo(final String libName)
	{
		// remove the copied so from target
		String dstDir = GameApplication.getContext().getDir(dstDirName, Context.MODE_PRIVATE).getAbsolutePath();
		String dstPath = String.format("%s/lib%s.so", new File(dstDir).getPath(), libName);

		File dstFile = new File(dstPath);
		if (dstFile.exists())
		{
			dstFile.delete();
		}
	}

	private static File getExternalSoFile(final String libName)
	{
		// external Path
		String externalSoPath = String.format("UnrealGame/%s/lib%s.so", projectName, libName);
		// For projectName "mygame" and libName "Core" this resolves to <external
		// storage>/UnrealGame/mygame/libCore.so.
		return new File(Environment.getExternalStorageDirectory(), externalSoPath);
	}

	private static void renameExternalSo(final String libName)
	{
		String srcDir = GameApplication.getContext().getDir(dstDirName, Context.MODE_PRIVATE).getAbsolutePath();
		String dstSoName = String.format("%s/lib%s.so", new File(srcDir).getPath(), libName);
		// A staged file such as libCore.so.tmp, when present, replaces libCore.so.
		String srcSoName = dstSoName + ".tmp";

		File dstSoFile = new File(dstSoName);
		File srcSoFile = new File(srcSoName);
		if (srcSoFile.exists())
		{
			Log.d(TAG, "srcSoFile=" + srcSoFile.getPath() + " exists=" + srcSoFile.exists());
			// The target is removed first so the rename moves the staged file onto a free name;
			// the rename result is only logged.
			if (dstSoFile.exists())
			{
				dstSoFile.delete();
			}
			boolean success = srcSoFile.renameTo(dstSoFile);
			Log.d(TAG, "srcSoFile renameTo " + dstSoFile.getPath() + " success=" + success);
		}
	}

	private static boolean installNativeLibraryPath()
	{
		if (init) return tinkerEnable;

		// Set before the attempt, so a failed install is not retried on later loads and keeps
		// returning false.
		init = true;
		tinkerEnable = false;
		try {
			File soDir = GameApplication.getContext().getDir(dstDirName, Context.MODE_PRIVATE);
			soDir.mkdirs();
			TinkerLoadLibrary.installNativeLibraryPath(GameActivity.class.getClassLoader(), soDir);
			tinkerEnable = true;

			Log.d(TAG, "Tinker installNativeLibraryPath success");
		} catch (Throwable e) {
			Log.d(TAG, "Tinker installNativeLibraryPath fail");
			e.printStackTrace();
		}

		return tinkerEnable;
	}

	private static boolean isShipping()
	{
		boolean isShipping = false;
		try
		{
			Context context = GameApplication.getContext();
			// Takes the last package segment, e.g. "com.example.mygame" gives "mygame"; with no
			// dot, lastIndexOf returns -1 and the whole name is used.
			projectName = context.getPackageName().substring(context.getPackageName().lastIndexOf('.') + 1);
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			BaseBundle metaData = info.metaData;
			final String kBuildConfig = "com.evrivel.unreal.GameActivity.BuildConfiguration";
			// Without any meta-data, metaData is null, the resulting exception is caught, and the
			// build counts as not Shipping.
			if (metaData.containsKey(kBuildConfig))
			{
				String buildConfig = metaData.getString(kBuildConfig);
				isShipping = buildConfig.equals("Shipping");
				Log.d(TAG, "BuildConfiguration=" + buildConfig + " isShipping=" + isShipping);
			}
		}
		catch (Exception e)
		{
			Log.d(TAG, "parse bundle failed, msg="+e.getMessage());
		}

		Log.d(TAG, "isShipping=" + isShipping);
		return isShipping;
	}

	private static boolean useDownloadSO()
	{
		boolean useSO = false;

		String dstDir = GameApplication.getContext().getDir(dstDirName, Context.MODE_PRIVATE).getAbsolutePath();
		String versionPath = String.format("%s/version.txt", new File(dstDir).getPath());
		File versionTxt = new File(versionPath);
		Log.d(TAG, "versionTxt=" + versionTxt);

		// No version.txt means nothing has been staged for this version, so the packaged library
		// is used.
		if (!versionTxt.exists())
		{
			return false;
		}

		Context context = GameApplication.getContext();
		ApplicationInfo appinfo;
		try
		{
			PackageManager pm = context.getPackageManager();
			appinfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
		BaseBundle bundle = appinfo.metaData;
		final String kProjectVersion = "com.evrivel.unreal.GameActivity.ProjectVersion";
		if (!bundle.containsKey(kProjectVersion))
		{
			return false;
		}

		// read apk version name
		String apkVersionName = bundle.getString(kProjectVersion);
		Log.d(TAG, "apkVersionName=" + apkVersionName);

		// read so version name
		String soVersionName;
		try
		{
			FileInputStream fin = new FileInputStream(versionTxt);
			InputStreamReader inputStreamReader = new InputStreamReader(fin, "UTF-8");
			BufferedReader bufferReader = new BufferedReader(inputStreamReader);
			try
			{
				StringBuffer sb = new StringBuffer("");
				// Only the first line is read; for an empty file readLine returns null and the
				// text becomes "null", which later fails the three-part check.
				String line = bufferReader.readLine();
				sb.append(line);
				soVersionName = sb.toString();
				Log.d(TAG, "soVersionName=" + soVersionName);
			}
			finally
			{
				bufferReader.close();
			}
		}
		catch(Exception e)
		{
			return false;
		}

		// version format: major.minor.revision
		String[] soVersions = soVersionName.trim().split("\\.");
		String[] apkVersions = apkVersionName.trim().split("\\.");
		// Both versions need at least major.minor.revision, e.g. "0.1.2"; parts after the third
		// are never compared.
		if (soVersions.length < 3 || apkVersions.length < 3 || soVersions.length < apkVersions.length)
		{
			return false;
		}

		// both xxx.xxx.xxx
		int major = 0;
		int minor = 1;
		int revision = 2;
		{
			int i = major;
			// Parts are compared as integers, so "01" and "1" count as equal.
			if (Integer.parseInt(soVersions[i]) != Integer.parseInt(apkVersions[i]))
			{
				return false;
			}
		}

		{
			int i = minor;
			if (Integer.parseInt(soVersions[i]) != Integer.parseInt(apkVersions[i]))
			{
				return false;
			}
		}

		{
			int i = revision;
			if (Integer.parseInt(soVersions[i]) != Integer.parseInt(apkVersions[i]))
			{
				return false;
			}
		}
		// use external *.so if versions matched
		useSO = true;

		return useSO;
	}

	/**
	 * load *.so file in main thread
	 * 
	 * @param libName library name without the "lib" prefix and ".so" suffix
	 */
	public static void load(final String libName)
	{
		// Runs before isShipping, which is fine because this check does not use projectName.
		boolean useSO = useDownloadSO();
		Log.d(TAG, "useDownloadSO=" + useSO);
		if (isShipping())
		{
			// A Shipping build never copies from external storage; it can only promote a .tmp file
			// already staged in the private directory.
			if (useSO && installNativeLibraryPath())
			{
				renameExternalSo(libName);
			}
		}
		else
		{
			if (installNativeLibraryPath())
			{
				// The copy result is ignored; a staged .tmp, if present, then overwrites the fresh
				// copy.
				copyExternalSo(libName);
				renameExternalSo(libName);
			}
		}

		try
		{
			System.loadLibrary(libName);
		}
		catch(Throwable e)
		{
			Log.d(TAG, String.format("loadLibrary failed libName %s msg %s", libName, e.getMessage()));
			// load external failed, remove it from lib
			removeExternalSo(libName);
			try
			{
				System.loadLibrary(libName);
			}
			catch(Throwable retryError)
			{
				Log.d(TAG, String.format("loadLibrary retry failed libName %s msg %s", libName, retryError.getMessage()));
			}
		}
	}
}

/*
 * Static helpers that share an existing text file through the Android share sheet, or show a short
 * toast, using the activity from GameActivity.Get(). shareFile checks the path and turns the file
 * into a content URI from a FileProvider. It then builds a send intent and grants read access to
 * each activity that can handle it. Finally it posts the chooser launch to the UI thread. If the
 * launch fails there, the path is copied to the clipboard and a toast reports it.
 */
package com.ixvorio.umgoutlinermobile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.evrivel.unreal.GameActivity;

import java.io.File;
import java.util.List;

public final class UMGOutlinerMobileClipboard
{
	/**
	 * Log tag used by every message in this class.
	 */
	private static final String TAG = "UMGOutlinerMobile";

	/**
	 * Not instantiable; every member is static.
	 */
	private UMGOutlinerMobileClipboard()
	{
	}

	/**
	 * Fallback used only when the chooser cannot be started. A missing clipboard service is
	 * skipped silently, and any exception is logged, so the caller still goes on to show its
	 * toast.
	 */
	private static void copyPathToClipboard(Context context, String path)
	{
		try {
			ClipboardManager clipboard =
				(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard != null) {
				clipboard.setPrimaryClip(ClipData.newPlainText("Tree export path", path));
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to copy fallback file path: " + path, e);
		}
	}

	private static void grantReadPermissionToShareTargets(Context context, Intent shareIntent, Uri fileUri)
	{
		// Resolves the same activities the send intent matches, so each package gets an explicit
		// grant instead of relying only on the flag carried by the intent.
		List<ResolveInfo> receivers = context.getPackageManager().queryIntentActivities(
			shareIntent,
			PackageManager.MATCH_DEFAULT_ONLY
		);
		for (ResolveInfo resolveInfo : receivers) {
			// Entries without an activity or package name cannot receive a grant, so they are
			// skipped.
			if (resolveInfo.activityInfo == null || TextUtils.isEmpty(resolveInfo.activityInfo.packageName)) {
				continue;
			}
			try {
				context.grantUriPermission(resolveInfo.activityInfo.packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} catch (RuntimeException e) {
				Log.w(TAG, "Failed to grant file read permission to " + resolveInfo.activityInfo.packageName, e);
			}
		}
	}

	/**
	 * Returns true once the chooser launch is queued, not when sharing succeeds. Returns false for
	 * a missing activity, an empty path, a path that is not a regular file, or an error while
	 * building the URI or intent.
	 */
	public static boolean shareFile(String path)
	{
		GameActivity activity = GameActivity.Get();
		if (activity == null || TextUtils.isEmpty(path)) {
			Log.e(TAG, "shareFile failed: invalid activity or path");
			return false;
		}

		File shareFileObject = new File(path);
		// isFile rejects directories as well as missing paths.
		if (!shareFileObject.isFile()) {
			Log.e(TAG, "shareFile failed: file does not exist: " + path);
			return false;
		}

		try {
			// Throws if no provider is registered with this authority, or if the file lies outside
			// the paths it serves; the catch below turns that into false.
			Uri fileUri = FileProvider.getUriForFile(
				activity,
				activity.getPackageName() + ".umgoutlinermobile.fileprovider",
				shareFileObject
			);
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setDataAndType(fileUri, "text/plain");
			shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
			// The URI is repeated as ClipData so the read-grant flag also covers it on the
			// receiving side.
			shareIntent.setClipData(ClipData.newUri(activity.getContentResolver(), shareFileObject.getName(), fileUri));
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			grantReadPermissionToShareTargets(activity, shareIntent, fileUri);

			Intent chooser = Intent.createChooser(shareIntent, "Share tree export");
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The chooser is the intent actually started, so it carries the read grant as well.
			chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// Exceptions from startActivity happen after shareFile has already returned true, so
			// they are handled here with the clipboard fallback.
			activity.runOnUiThread(() -> {
				try {
					activity.startActivity(chooser);
					Log.i(TAG, "Opened Sharesheet for tree export: " + fileUri);
				} catch (Exception e) {
					Log.e(TAG, "Opening Sharesheet failed: " + path, e);
					copyPathToClipboard(activity, path);
					Toast.makeText(activity, "Share unavailable - file path copied", Toast.LENGTH_SHORT).show();
				}
			});
			return true;
		} catch (Exception e) {
			Log.e(TAG, "shareFile failed: " + path, e);
			return false;
		}
	}

	/**
	 * Can be called from any thread, since the toast is posted to the UI thread. A missing
	 * activity or empty message is ignored without logging.
	 */
	public static void showToast(String message)
	{
		GameActivity activity = GameActivity.Get();
		if (activity == null || TextUtils.isEmpty(message)) {
			return;
		}
		activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
	}
}

/*
 * Returns the versionName of the app's own package, or "" when the package lookup fails.
 */
package com.prileria.tzzj.tool;

import android.content.Context;
import android.content.pm.PackageManager;

public class NetworkCenter {

	/** 清单中的版本名 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}

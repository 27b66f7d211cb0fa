/*
 * Schedules and cancels a repeating alarm that starts a given service class with a given action.
 * Both public methods get their PendingIntent from getPendingIntent, so stopPollingService cancels
 * the alarm only when it is passed the same class and action that startPollingService used; every
 * call uses request code 0.
 */
package com.prileria.tzzj.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

/**
 * 用 AlarmManager 每隔 seconds 秒启动一次服务
 */
public class PollingUtils {

	// 开启轮询服务，立即开始第一次
	public static void startPollingService(Context context, int seconds,
			Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME does not wake the device, and the first trigger time is now, so the
		// service starts at once. The seconds value is widened to long before multiplying, so 3
		// gives 3000 ms and large values do not overflow int.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime(), seconds * 1000L,
				getPendingIntent(context, cls, action));
	}

	// 停止轮询服务
	public static void stopPollingService(Context context, Class<?> cls,
			String action) {
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(getPendingIntent(context, cls, action));
	}

	// 开启与停止用同一个 PendingIntent，cancel 才能取消
	private static PendingIntent getPendingIntent(Context context,
			Class<?> cls, String action) {
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		// FLAG_UPDATE_CURRENT reuses a matching pending intent and updates its extras rather than
		// creating another. FLAG_IMMUTABLE exists only from API 23, which is why it is added
		// behind the version check.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		return PendingIntent.getService(context, 0, intent, flags);
	}
}

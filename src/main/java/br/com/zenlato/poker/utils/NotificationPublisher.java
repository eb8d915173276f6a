/*
 * onReceive checks the setting Global.NOTIFICATION_ON, which counts as on while it has never been
 * set, and stops when it is off. Otherwise it takes the ready-made Notification and its id from
 * the intent extras and posts them through NotificationManager.
 */
package br.com.zenlato.poker.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.zenlato.poker.Global;

/**
 * Receives the reminder alarms that NotificationUtil schedules and posts their notification,
 * unless the player turned notifications off.
 */
public class NotificationPublisher extends BroadcastReceiver {

	private static final String TAG = NotificationPublisher.class.getSimpleName();

	public static final String NOTIFICATION_ID = "notification_id";
	public static final String NOTIFICATION = "notification";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!SharedPrefUtils.getInstance(context).getBoolean(Global.NOTIFICATION_ON, true)) {
			Log.d(TAG, "Notifications are off");
			return;
		}

		Notification notification = intent.getParcelableExtra(NOTIFICATION);
		// A missing id becomes 0, and posting again with the same id replaces the earlier
		// notification.
		int id = intent.getIntExtra(NOTIFICATION_ID, 0);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(id, notification);
	}
}

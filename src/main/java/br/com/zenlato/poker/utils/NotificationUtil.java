/*
 * Schedules reminder notifications through AlarmManager, each set to fire seven days after the
 * call. manageNotification picks the message text for a mode, getNotification builds a
 * notification whose tap opens the context's own class, and scheduleNotification wraps it in a
 * broadcast aimed at NotificationPublisher. A mode's ordinal is both the PendingIntent request
 * code and the notification id. So scheduling the same mode again replaces its pending alarm, and
 * cancelOldAlarm rebuilds that same PendingIntent to cancel it.
 */
package br.com.zenlato.poker.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import br.com.zenlato.poker.R;

public class NotificationUtil {
	public static final int NUMBER_OF_DAYS = 7;
	/**
	 * Extra key set to true on the tap intent, so the opened activity can tell it was launched
	 * from a notification.
	 */
	public static final String NOTIFICATION_CLICK = "notification_click";
	private final Context mContext;
	private final AlarmManager mAlarmManager;

	public NotificationUtil(Context context) {
		mContext = context;
		mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * PendingIntent matching ignores extras, so any notification passed here matches the scheduled
	 * one for this mode.
	 */
	public void cancelOldAlarm(Notification notification, NotificationMode mode) {
		int notificationId = mode.ordinal();
		Intent notificationIntent = createNotificationIntent(notification, mode);
		PendingIntent pending = PendingIntent.getBroadcast(mContext, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (pending != null)
			mAlarmManager.cancel(pending);
	}

	public void manageNotification(NotificationMode notificationMode) {
		String userName = SharedPrefUtils.getInstance(mContext).getString("name");

		if (notificationMode == NotificationMode.INACTIVE) {
			String notificationMessage = String.format(mContext.getString(R.string.notification_content), userName);
			Notification notification = getNotification(notificationMessage);

			// The delay is 86,400,000 ms × 7 = 604,800,000 ms, computed in long arithmetic.
			scheduleNotification(notification, AlarmManager.INTERVAL_DAY * NUMBER_OF_DAYS, NotificationMode.INACTIVE);
		} else if (notificationMode == NotificationMode.LOGIN) {
			String notificationMessage = mContext.getString(R.string.notification_content_online);
			Notification notification = getNotification(notificationMessage);

			scheduleNotification(notification, AlarmManager.INTERVAL_DAY * NUMBER_OF_DAYS, NotificationMode.LOGIN);
		}
	}

	public Notification getNotification(String content) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);

		// The target is the runtime class of mContext, so a tap reopens whatever activity built
		// this util.
		Intent homeActivityIntent = new Intent(mContext, mContext.getClass());
		homeActivityIntent.putExtra(NOTIFICATION_CLICK, true);
		// FLAG_ONE_SHOT lets this PendingIntent be sent only once.
		PendingIntent contentPendingIntent = PendingIntent.getActivity(mContext, 0, homeActivityIntent, PendingIntent.FLAG_ONE_SHOT);

		builder.setContentTitle(mContext.getString(R.string.notification_title));
		builder.setContentText(content);
		builder.setColor(mContext.getResources().getColor(R.color.bg_icon));
		builder.setStyle(new NotificationCompat.BigTextStyle().bigText("Poker"));
		builder.setSmallIcon(getNotificationIcon());
		builder.setContentIntent(contentPendingIntent);
		builder.setAutoCancel(true);

		// build() exists from Jelly Bean on; older versions use getNotification().
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? builder.build() : builder.getNotification();
	}

	private int getNotificationIcon() {
		boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		return useWhiteIcon ? R.drawable.icon_poker_white : R.drawable.icon;
	}

	private Intent createNotificationIntent(Notification notification, NotificationMode mode) {
		Intent notificationIntent = new Intent(mContext, NotificationPublisher.class);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, mode.ordinal());
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
		return notificationIntent;
	}

	private void scheduleNotification(Notification notification, long delay, NotificationMode mode) {
		PendingIntent pending = PendingIntent.getBroadcast(mContext, mode.ordinal(), createNotificationIntent(notification, mode), PendingIntent.FLAG_UPDATE_CURRENT);

		// The elapsed-realtime clock keeps counting while the device sleeps, and the WAKEUP type
		// wakes it when the alarm is due.
		long futureInMillis = SystemClock.elapsedRealtime() + delay;
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pending);
	}

	/**
	 * Reordering these constants changes their ordinals, and with them the request codes and
	 * notification ids.
	 */
	public enum NotificationMode {
		LOGIN,
		INACTIVE
	}
}

/*
 * Turns each push message into a notification that opens the app. Title and body come from the
 * notification payload first and from the data map otherwise.
 */
package processors

import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.RemoteMessage
import javax.inject.Inject
import ru.datapax.mosobl.R

/**
 * Shows a push message as a notification that opens the app. A message whose data has
 * type=app_update goes to the app-update channel, any other to the main channel.
 */
class PushProcessorFactory @Inject constructor(private val context: Context) {

    fun process(message: RemoteMessage) {
        val title = message.notification?.title ?: message.data["title"]
        val body = message.notification?.body ?: message.data["body"]
        // A message with neither a title nor a body shows nothing.
        if (title == null && body == null) return
        val channel = context.getString(
            if (message.data["type"] == "app_update") R.string.notification_app_update_channel_id
            else R.string.notification_channel_id
        )
        // When the package has no launch intent, the notification is posted with no tap action.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val notification = NotificationCompat.Builder(context, channel)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setContentIntent(launch?.let { PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE) })
            .build()
        // The id is the current time in milliseconds truncated to Int, so each notification gets a
        // new id instead of replacing the previous one. Two messages in the same millisecond share
        // an id.
        NotificationManagerCompat.from(context).notify(System.currentTimeMillis().toInt(), notification)
    }
}

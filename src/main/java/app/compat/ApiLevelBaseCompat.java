/*
 * Supplies notification and telephony behavior for the compat layer. It builds an intent that
 * opens the app's notification settings page. It creates and checks the app's notification channel
 * through NotificationChannels helpers. It also reports whether mobile data is enabled. Each
 * method works only from the Context or Activity it is given plus system services.
 */
package app.compat;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import core.AppContext;

import platform.NotificationChannels;

public class ApiLevelBaseCompat extends PlatformCompat {
    @Override
    public final Intent getAppNotificationSettingsIntent(Activity activity) {
        // A null activity yields null rather than an intent, so callers must check the result
        // before starting it.
        if (activity == null) {
            return null;
        }
        Intent intent = new Intent();
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
        return intent;
    }

    @Override
    public final void createNotificationChannel2(Context context) {
        NotificationChannel channel = NotificationChannels.createChannel();
        // The channel is configured before it is registered, so the system receives the full
        // settings in the create call.
        NotificationChannels.configureChannel(channel);
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }

    @Override
    public final boolean isNotificationChannelBlocked(Context context) {
        NotificationChannel channel = NotificationChannels.findChannel(context.getSystemService(NotificationManager.class));
        // Importance 0 is NotificationManager.IMPORTANCE_NONE, meaning notifications on the
        // channel are blocked. A channel that cannot be found counts as not blocked.
        return channel != null && channel.getImportance() == 0;
    }

    @Override
    public final int getDataConnectionState(Context context, TelephonyManager telephonyManager) {
        IntentLauncher intentLauncher = AppContext.INSTANCE.intentLauncher;
        // Returns 2 only when the network-state permission is held and data is enabled, and 1
        // otherwise. The permission check comes first, so isDataEnabled is never reached without
        // the permission.
        return IntentLauncher.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE") && telephonyManager.isDataEnabled() ? 2 : 1;
    }
}

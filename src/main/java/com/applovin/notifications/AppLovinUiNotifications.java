package com.applovin.notifications;

import android.content.Context;
import android.os.Handler;

import com.applovin.sdk.AppLovinNotificationService;
import com.applovin.sdk.AppLovinNotificationType;
import com.applovin.sdk.AppLovinSdk;

import java.util.Random;

/**
 * A utility class responsible for enabling UI notification events
 */
public class AppLovinUiNotifications
{
    // Static members
    static int randomOffset = new Random().nextInt( 1000 );
    /**
     * Created when the class loads, so it binds to that thread's looper; first use must happen on
     * a thread with a looper, normally the main thread.
     */
    static final Handler handler = new Handler();

    /**
     * Enable default UI event notifications
     * @param appContext The application context
     */
    public static void enableUiEvents(final Context appContext)
    {
        if (appContext == null)
        {
            throw new IllegalArgumentException( "No context specified" );
        }

        // Uses the default bar factory; an explicit factory can be passed through the overload
        // below.
        enableUiEvents( new DefaultBarNotificationFactory( appContext ), appContext );
    }

    /**
     * Enable UI event notifications using the given bar notification factory
     * @param barNotificationFactory The bar notification factory to use
     * @param appContext The application context
     */
    public static void enableUiEvents(final AppLovinBarNotificationFactory barNotificationFactory, final Context appContext)
    {
        if (barNotificationFactory == null)
        {
            throw new IllegalArgumentException( "No factory specified" );
        }

        if (appContext == null)
        {
            throw new IllegalArgumentException( "No context specified" );
        }

        final AppLovinSdk sdk = AppLovinSdk.getInstance( appContext );

        // When the SDK is missing or has critical errors, this returns without registering
        // anything or raising an error.
        if ( sdk != null && !sdk.hasCriticalErrors() )
        {
            final AppLovinNotificationService notificationService = sdk.getNotificationService();

            // Listeners get the application context rather than the given one, so they do not hold
            // on to an activity.
            notificationService.addNotificationListener( AppLovinNotificationType.BAR, new BarNotificationListener( barNotificationFactory, appContext.getApplicationContext() ) );
            notificationService.addNotificationListener( AppLovinNotificationType.TOAST, new ToastNotificationListener( appContext.getApplicationContext() ) );
            // Calling this again adds another pair of listeners, and whether duplicates are
            // filtered depends on the notification service.
            notificationService.enableNotifications();
        }
    }
}

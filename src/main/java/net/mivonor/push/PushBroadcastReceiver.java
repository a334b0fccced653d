/*
 * Supplies the gateway class, icons and color used for push notifications.
 */
package net.mivonor.push;

public interface PushBroadcastReceiver {
    Class<?> getGatewayClass();
    int getSmallIcon();
    int getLargeIcon();
    int getColor();
}

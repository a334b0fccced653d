/*
 * Gives the polling broadcast receiver base the same fixed icons, color value and GateWayActivity
 * gateway class that the other push receivers return.
 */
package net.mivonor.styledo.glb.push;

import net.mivonor.push.polling.PollingBroadcastReceiver;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.gateway.GateWayActivity;

public class PollingMessageReceiver extends PollingBroadcastReceiver {

    @Override
    public int getSmallIcon() {
        return R.drawable.icon_statusbar;
    }

    @Override
    public int getLargeIcon() {
        return R.drawable.icon_stylewish;
    }

    @Override
    public int getColor() {
        return 0xFF6CA0;
    }

    @Override
    public Class<?> getGatewayClass() {
        return GateWayActivity.class;
    }

}

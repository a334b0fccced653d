/*
 * Overrides four hooks of the MQTT AgentBroadcastReceiver base with fixed values: a status-bar
 * icon, a large icon, a color value, and GateWayActivity as the gateway class.
 */
package net.mivonor.styledo.glb.push;

import net.mivonor.push.mqtt.AgentBroadcastReceiver;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.gateway.GateWayActivity;

/**
 * 에이전트 메시지 리시버
 */

public class AgentMessageReceiver extends AgentBroadcastReceiver {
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
        // Same value as the other three receivers in this package; change them together so the
        // channels stay consistent.
        return 0xFF6CA0;
    }

    @Override
    public Class<?> getGatewayClass() {
        return GateWayActivity.class;
    }
}

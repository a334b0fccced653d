/*
 * Enumerates the supported push transports, each tied to the lowercase string that PushPreference
 * stores.
 */
package net.mivonor.push;

public enum  PushType {
    HTTP("http"),
    GCM("gcm"),
    MQTT("mqtt"),
    MIPUSH("mipush");

    public static final PushType DEFAULT_TYPE = MQTT;

    private final String typeString;

    PushType(String typeString) {
        this.typeString = typeString;
    }

    public String getTypeString() {
        return typeString;
    }

    /**
     * Maps a stored string back to its constant by exact, case-sensitive match; null or any other
     * string, such as "HTTP", returns null rather than throwing.
     */
    public static PushType parsePushType(String typeString) {
        PushType pushType = null;
        if (typeString != null) {
            switch (typeString) {
                case "http": {
                    pushType = HTTP;
                } break;
                case "gcm": {
                    pushType = GCM;
                } break;
                case "mqtt": {
                    pushType = MQTT;
                } break;
                case "mipush": {
                    pushType = MIPUSH;
                } break;
            }
        }
        return pushType;
    }
}

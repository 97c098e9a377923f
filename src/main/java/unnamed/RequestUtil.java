package unnamed;

/**
 * Values the requests carry about the client.
 */
public final class RequestUtil {

    /** The client code sent in the login and update requests. */
    public static String clientCode = "mobile_j2me";

    /** The key the messages are XXTEA-encrypted with (a key made up for this project). */
    public static String signKey = "unnamed-midlet-sync-key-01";

    /**
     * The phone's IMEI, or "0" when the phone does not give it.
     */
    public static String getImei() {
        String imei = System.getProperty("microedition.imei");
        return imei == null ? "0" : imei;
    }

    /**
     * The cfrom value of the feedback URL.
     */
    public static String buildQuery() {
        return "j2me";
    }
}

package net.mivonor.payment.alipay;

/**
 * Base64 for the RSA keys and signatures in SignUtils: encode without line breaks; decode
 * accepts line breaks, as keys are often stored wrapped.
 */
public final class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}

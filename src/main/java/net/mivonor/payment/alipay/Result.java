package net.mivonor.payment.alipay;

/**
 * The string PayTask.pay returns, split into its three parts:
 * resultStatus={9000};memo={...};result={...}. A part that is missing stays "".
 */
public class Result {
    private static final String[] KEYS = {"resultStatus", "memo", "result"};

    public String resultStatus = "";
    public String memo = "";
    public String result = "";

    public Result(String rawResult) {
        if (rawResult == null)
            return;
        resultStatus = getValue(rawResult, "resultStatus");
        memo = getValue(rawResult, "memo");
        result = getValue(rawResult, "result");
    }

    /**
     * The text between "key={" and the "}" that closes it, which is the last "}" before the next
     * ";other={" or before the end. Braces inside a value (a JSON result) are kept.
     */
    private static String getValue(String rawResult, String key) {
        String prefix = key + "={";
        int start = rawResult.startsWith(prefix) ? 0 : rawResult.indexOf(";" + prefix);
        if (start < 0)
            return "";
        start = rawResult.indexOf(prefix, start) + prefix.length();
        int end = rawResult.length();
        for (String other : KEYS) {
            int next = rawResult.indexOf(";" + other + "={", start);
            if (next >= 0 && next < end)
                end = next;
        }
        int close = rawResult.lastIndexOf("}", end - 1);
        if (close < start)
            return rawResult.substring(start, end);
        return rawResult.substring(start, close);
    }
}

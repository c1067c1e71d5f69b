/*
 * Extracts only the resultStatus value from the string Alipay's payment call returns. Each
 * ";"-separated part is keyed by the text before its first "=", so a value holding "=" stays
 * whole. Every key other than resultStatus is skipped.
 */
package alipay;

import android.text.TextUtils;

/**
 * Reads the result string Alipay's PayTask.pay returns, "key={value};key={value};...", e.g.
 * "resultStatus={9000};memo={};result={...}".
 */
public class AlipayResultParser {

    private String resultStatus = "";

    public AlipayResultParser(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            int eq = part.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = part.substring(0, eq).trim();
            if ("resultStatus".equals(key)) {
                resultStatus = unwrap(part.substring(eq + 1).trim());
            }
        }
    }

    private static String unwrap(String value) {
        // "{9000}" becomes "9000". A value that lacks either brace is returned unchanged, so
        // "9000" stays "9000".
        if (value.startsWith("{") && value.endsWith("}") && value.length() >= 2) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    /**
     * The status code, e.g. "9000" paid, "8000" processing, "6001" cancelled, "4000" failed;
     * "" when the result carries none.
     */
    public String getResultStatus() {
        return resultStatus;
    }
}

/*
 * A stateless singleton that copies the server's signed payment fields from JSON into a WeChat
 * PayReq one-for-one. Nothing is checked or signed here.
 */
package wxpay;

import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the payment parameters the server signed for a WeChat order into the SDK's PayReq.
 */
public class WxPayRequestBuilder {

    private static final WxPayRequestBuilder INSTANCE = new WxPayRequestBuilder();

    private WxPayRequestBuilder() {
    }

    public static WxPayRequestBuilder getInstance() {
        return INSTANCE;
    }

    /**
     * Reads appid, partnerid, prepayid, package, noncestr, timestamp and sign from the JSON
     * object text. Missing keys stay empty; text that is not JSON gives an empty request, which
     * the SDK refuses to send.
     */
    public PayReq build(String dataString) {
        PayReq req = new PayReq();
        try {
            // A null string becomes "", which JSONObject rejects with a JSONException, so an empty
            // request is returned.
            JSONObject json = new JSONObject(dataString == null ? "" : dataString);
            req.appId = json.optString("appid");
            req.partnerId = json.optString("partnerid");
            req.prepayId = json.optString("prepayid");
            // The "package" value goes into packageValue because package is a Java keyword.
            req.packageValue = json.optString("package");
            req.nonceStr = json.optString("noncestr");
            // optString converts non-string values to text, so a numeric timestamp is also
            // accepted.
            req.timeStamp = json.optString("timestamp");
            req.sign = json.optString("sign");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return req;
    }
}

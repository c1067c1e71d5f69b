/*
 * Makes throwaway users with known coin balances, threads priced in coins, and balance reads.
 * Every call goes through TestServer.actAs as the named user, and replies are parsed as JSON. A
 * failed call or a reply that is not JSON becomes an IllegalStateException, so tests fail at the
 * step that broke.
 */
package testsupport;

import org.json.JSONObject;

/**
 * Fresh accounts for tests that spend or earn credits, so that no test depends on what another
 * spent: a new account, funded through its own client's calls to the stub server (a recharge,
 * marked paid as the payment provider would), and things to buy.
 */
public final class Accounts {
    public static final String PASSWORD = "123456";
    /**
     * The counter is appended to the name and keeps names distinct even if two calls read the same
     * nanoTime.
     */
    private static int next;

    private Accounts() {
    }

    /** A new user (password PASSWORD) holding the given coins; returns the user name. */
    public static String withCoins(int coins) {
        // The name takes the form "u" + (nanoTime mod 10^9) + "x" + counter, for example
        // u123456789x1.
        String name = "u" + (System.nanoTime() % 1000000000L) + "x" + (++next);
        TestServer.get().addUser(name, PASSWORD, name + "@example.com", "");
        // A balance of 0 or less skips the recharge, so the user starts with no coins.
        if (coins > 0) {
            recharge(name, coins);
        }
        return name;
    }

    /** Adds coins to the user's wallet: a recharge order, paid. */
    public static void recharge(String user, int coins) {
        String reply = call(user, "module=pay&action=unifiedorder", "bank_type", "app_alipay",
                "addfundamount", String.valueOf(coins));
        // The order id is read from Variables.datas.orderid, and the stub server is told the order
        // is paid, which is what credits the coins.
        TestServer.get().markOrderPaid(json(reply).optJSONObject("Variables").optJSONObject("datas").optString("orderid"));
    }

    /** A new thread by admin that costs the given coins to read; returns its tid. */
    public static String threadForSale(int price) {
        String reply = call("admin", "module=newthread&fid=2&topicsubmit=yes", "subject", "付费内容",
                "message", "买了才能看的内容", "price", String.valueOf(price));
        return json(reply).optJSONObject("Variables").optString("tid");
    }

    /** The user's coins (the wallet, "account") as the server holds them. */
    public static int coins(String user) {
        // The balance is read from the top-level "account" field rather than from Variables, and a
        // missing field reads as 0.
        return json(call(user, "module=misc&op=account")).optInt("account");
    }

    /** The user's points (extcredits1) as the server holds them. */
    public static int points(String user) {
        return json(call(user, "module=misc&op=credits")).optJSONObject("Variables").optInt("extcredits1");
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            // The unparsable reply is kept as the exception message so the server's answer shows
            // in the failure.
            throw new IllegalStateException(text, e);
        }
    }

    /**
     * The method is package-private so that Dynamics can post as other users; checked exceptions
     * from the server call are wrapped.
     */
    static String call(String user, String query, String... form) {
        try {
            return TestServer.get().actAs(user, query, form);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

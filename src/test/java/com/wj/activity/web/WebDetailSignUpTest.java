/*
 * Signs up for events from WebDetailActivity against seeded event threads found by searching their
 * subjects. The four tests cover a free form with a choice and checkboxes, a paid form paid from
 * the wallet, a paid sign-up left unpaid and paid later from the thread page, and cancelling.
 * Robolectric builds each sub-screen (SignUpActivity, SignUpSelectActivity,
 * SignUpCheckBoxActivity, BaoMingActivity, PayWayActivity) from the intent its caller started for
 * result. The caller is then handed that screen's result code and intent by hand with
 * receiveResult. The page's status label, pay button and signUpBeans are checked after the WebView
 * reloads.
 */
package com.wj.activity.web;

import static com.wj.activity.user.MyFansActivityTest.act;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bramerel.util.JsonParser2;
import com.wj.activity.common.PayWayActivity;
import com.wj.activity.post.SignUpActivity;
import com.wj.activity.post.SignUpCheckBoxActivity;
import com.wj.activity.post.SignUpSelectActivity;
import com.wj.bean.JoinActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import res.R;
import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.Gallery;
import testsupport.Login;
import testsupport.ResourceCheck;
import testsupport.ThreadPages;
import testsupport.Ui;
import testsupport.Waits;

/** Signing up for an event from its thread page, and taking the sign-up back. */
@RunWith(RobolectricTestRunner.class)
public class WebDetailSignUpTest extends AppTest {

    /** The tid of a seeded event thread, found by its subject. */
    private static String event(String subject) {
        try {
            // Searches as admin with kw set to the subject and takes the first hit, so the event
            // must come first; an empty result makes getJSONObject(0) throw, rethrown as
            // IllegalStateException.
            JSONArray found = new JSONObject(act("admin", "module=search&page=1", "kw", subject))
                    .getJSONObject("Variables").getJSONArray("list");
            return found.getJSONObject(0).getString("tid");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new user, logged in, on the event's thread page. */
    private static WebDetailActivity eventPage(String tid) {
        // Each call logs in a new zero-coin account, so no earlier sign-up affects the page's
        // status.
        Login.as(Accounts.withCoins(0), Accounts.PASSWORD);
        return openPage(tid);
    }

    private static WebDetailActivity openPage(String tid) {
        return ThreadPages.open(new Intent(RuntimeEnvironment.getApplication(), WebDetailActivity.class).putExtra("tid", tid));
    }

    /** Taps 我要报名 and returns the form screen it starts for its result. */
    private static ShadowActivity.IntentForResult tapSignUp(WebDetailActivity page) {
        // A user not yet signed up sees "我要报名"; the tap itself goes to the reserved view, not to
        // the label.
        assertEquals("我要报名", ((TextView) page.findViewById(R.id.signup_status)).getText().toString());
        page.findViewById(R.id.reserved).performClick();
        ShadowActivity.IntentForResult form = shadowOf(page).getNextStartedActivityForResult();
        // The form must be started for result with request code 1000.
        assertEquals(1000, form.requestCode);
        return form;
    }

    private static void tap(View view) {
        // Sends a raw ACTION_DOWN then ACTION_UP at (1,1) with one timestamp instead of
        // performClick, so the view's touch handling runs.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static View optionNamed(ViewGroup options, String name) {
        // Matches children by exact text; every child is cast to TextView, so a child of another
        // type throws ClassCastException.
        for (int i = 0; i < options.getChildCount(); i++) {
            if (name.equals(((TextView) options.getChildAt(i)).getText().toString())) {
                return options.getChildAt(i);
            }
        }
        throw new AssertionError("no option " + name);
    }

    /** The views of the type under root, in layout order. */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first with the root before its children, so the list follows layout order, which
        // the index-based picks below rely on.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static List<TextView> choiceFields(SignUpActivity form) {
        List<TextView> fields = new ArrayList<>();
        // Several fields share the id CHOICE_VALUE, so only their layout order tells gender (0)
        // from topics (1).
        for (TextView v : views(form.getWindow().getDecorView(), TextView.class)) {
            if (v.getId() == R.id.CHOICE_VALUE) {
                fields.add(v);
            }
        }
        return fields;
    }

    @Test
    public void signUpFormWithAChoiceAndCheckboxesIsSentAndTheServerKeepsIt() {
        WebDetailActivity page = eventPage(event("线下交流会"));
        ShadowActivity.IntentForResult formIntent = tapSignUp(page);
        assertEquals(SignUpActivity.class.getName(), formIntent.intent.getComponent().getClassName());
        SignUpActivity form = Robolectric.buildActivity(SignUpActivity.class, formIntent.intent).setup().get();
        TextView gender = choiceFields(form).get(0);
        TextView topics = choiceFields(form).get(1);
        assertEquals("请选择性别", gender.getHint().toString());

        ((View) gender.getParent()).performClick();
        Intent selectIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        SignUpSelectActivity select = Robolectric.buildActivity(SignUpSelectActivity.class, selectIntent).setup().get();
        Ui.tapRow(views(select.getWindow().getDecorView(), ListView.class).get(0), "女");
        // The select screen's result is handed back to the form by hand, and the form writes the
        // chosen "女" into the field.
        shadowOf(form).receiveResult(selectIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("女", gender.getText().toString());

        ((View) topics.getParent()).performClick();
        Intent checkIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        SignUpCheckBoxActivity check = Robolectric.buildActivity(SignUpCheckBoxActivity.class, checkIntent).setup().get();
        ViewGroup options = check.findViewById(R.id.ROLE_LAYOUT);
        // Backgrounds show the check state: tapped "内科" is OPTION_CHECKED and untouched "外科" is
        // OPTION_UNCHECKED.
        tap(optionNamed(options, "内科"));
        tap(optionNamed(options, "影像"));
        assertEquals(R.drawable.OPTION_CHECKED, shadowOf(optionNamed(options, "内科").getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.OPTION_UNCHECKED, shadowOf(optionNamed(options, "外科").getBackground()).getCreatedFromResId());
        // right_txt confirms the picks; the form then shows them in tap order, each followed by a
        // tab: "内科\t影像\t".
        check.findViewById(R.id.right_txt).performClick();
        shadowOf(form).receiveResult(checkIntent, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        assertEquals("内科\t影像\t", topics.getText().toString());

        List<EditText> inputs = views(form.getWindow().getDecorView(), EditText.class);
        // The last EditText in layout order takes the message text before the form is submitted.
        inputs.get(inputs.size() - 1).setText("期待参加");
        form.findViewById(R.id.right_txt).performClick();
        Waits.until(form::isFinishing);
        // A successful submit finishes the form with result code 1001 and the toast "活动申请成功".
        assertEquals(1001, shadowOf(form).getResultCode());
        assertEquals("活动申请成功", ShadowToast.getTextOfLatestToast());

        // The page gets result 1001 for the form's intent; after the WebView reloads, the status
        // reads "报名已通过".
        shadowOf(page).receiveResult(formIntent.intent, 1001, null);
        ThreadPages.load(ThreadPages.webView(page));
        assertEquals("报名已通过", ((TextView) page.findViewById(R.id.signup_status)).getText().toString());
        // signUpBeans holds the saved values as the server returns them: "2" and "1", not the
        // option labels.
        assertEquals("2", page.signUpBeans.get(0).getValue());
        assertEquals("1", page.signUpBeans.get(1).getValue());
    }

    /** Fills the paid event's form (name, head count 2, one photo) and submits it; returns the cashier it starts. */
    private static ShadowActivity.IntentForResult submitPaidForm(BaoMingActivity form) {
        ((EditText) form.findViewById(R.id.fieldContainer).findViewWithTag("realname")).setText("张三");
        ((TextView) form.findViewById(R.id.personCountInput)).setText("2");
        ((TextView) form.findViewById(R.id.messageInput)).setText("带家属一人");
        List<String> photos = Gallery.photos(1);
        // The view with id 9999 opens a popup whose pickPhotoButton leads to the gallery;
        // Gallery.pick hands the one prepared photo to the form.
        form.findViewById(9999).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pickPhotoButton).performClick();
        Gallery.pick(form, photos);
        form.findViewById(R.id.submitButton).performClick();

        // The submit finishes asynchronously, so the test waits until an intent started for result
        // exists before taking it.
        Waits.until(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult payIntent = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(PayWayActivity.class.getName(), payIntent.intent.getComponent().getClassName());
        return payIntent;
    }

    private static int orderPaid(String user, String orderid) throws Exception {
        // Reads the order's ispay as its own user sees it; the tests expect 1 once paid and 0
        // while unpaid.
        return new JSONObject(act(user, "module=order&orderid=" + orderid)).getJSONObject("Variables").getJSONObject("order").getInt("ispay");
    }

    @Test
    public void paidEventFormWithAPhotoAndHeadCountIsPaidFromTheWallet() throws Exception {
        // 1200 coins cover the 1000-coin order, and 1200 − 1000 leaves the 200 checked below.
        String user = Accounts.withCoins(1200);
        Login.as(user, Accounts.PASSWORD);
        ResourceCheck.run();
        String tid = event("年度会员大会");
        WebDetailActivity page = openPage(tid);
        ShadowActivity.IntentForResult formIntent = tapSignUp(page);
        assertEquals(BaoMingActivity.class.getName(), formIntent.intent.getComponent().getClassName());
        BaoMingActivity form = Robolectric.buildActivity(BaoMingActivity.class, formIntent.intent).setup().get();
        ShadowActivity.IntentForResult payIntent = submitPaidForm(form);

        PayWayActivity pay = Robolectric.buildActivity(PayWayActivity.class, payIntent.intent).setup().get();
        // the wallet covers the order's ¥100 (1000 coins), so it alone is checked
        TextView fromWallet = pay.findViewById(R.id.amountPriceView);
        Waits.until(() -> "¥100.0".equals(fromWallet.getText().toString()));
        pay.findViewById(R.id.payButton).performClick();
        Waits.until(pay::isFinishing);
        assertEquals(PayWayActivity.RESULT_PAID, shadowOf(pay).getResultCode());
        assertEquals(1, orderPaid(user, payIntent.intent.getStringExtra("orderid")));
        assertEquals(200, Accounts.coins(user));

        // The form turns the cashier's RESULT_PAID into its own result 2004, which the page then
        // receives.
        shadowOf(form).receiveResult(payIntent.intent, PayWayActivity.RESULT_PAID, null);
        assertEquals(2004, shadowOf(form).getResultCode());
        // A freshly opened page lists the saved real name "张三" first in signUpBeans.
        assertEquals("张三", openPage(tid).signUpBeans.get(0).getValue());
        shadowOf(page).receiveResult(formIntent.intent, 2004, null);
        ThreadPages.load(ThreadPages.webView(page));
        assertEquals("报名已通过", ((TextView) page.findViewById(R.id.signup_status)).getText().toString());
        // Once the order is paid the page hides pay_way.
        assertEquals(View.GONE, page.findViewById(R.id.pay_way).getVisibility());
    }

    @Test
    public void anUnpaidSignUpIsPaidLaterWithTheThreadPagesPayButton() throws Exception {
        // With zero coins nothing comes from the wallet, so balancePriceView shows the whole ¥100.
        String user = Accounts.withCoins(0);
        Login.as(user, Accounts.PASSWORD);
        ResourceCheck.run();
        String tid = event("年度会员大会");
        BaoMingActivity form = Robolectric.buildActivity(BaoMingActivity.class, tapSignUp(openPage(tid)).intent).setup().get();
        ShadowActivity.IntentForResult payIntent = submitPaidForm(form);
        // an empty wallet: Alipay recharges the whole order, and its stand-in answers unpaid
        PayWayActivity cashier = Robolectric.buildActivity(PayWayActivity.class, payIntent.intent).setup().get();
        TextView toPay = cashier.findViewById(R.id.balancePriceView);
        Waits.until(() -> "¥100.0".equals(toPay.getText().toString()));
        cashier.findViewById(R.id.payButton).performClick();
        // The failed payment ends in an alert reading "订单已取消", and the server keeps the order
        // unpaid.
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "订单已取消".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(0, orderPaid(user, payIntent.intent.getStringExtra("orderid")));

        WebDetailActivity page = openPage(tid);
        // Reopening the page shows pay_way, since the sign-up exists with an unpaid order.
        assertEquals(View.VISIBLE, page.findViewById(R.id.pay_way).getVisibility());
        page.findViewById(R.id.pay_way).performClick();
        ShadowActivity.IntentForResult later = shadowOf(page).getNextStartedActivityForResult();
        PayWayActivity wallet = Robolectric.buildActivity(PayWayActivity.class, later.intent).setup().get();
        // Polls until balanceCheck's tag is true before paying; with 0 coins the payment then
        // fails with "金币不足，请先充值".
        Waits.until(() -> (boolean) wallet.findViewById(R.id.balanceCheck).getTag());
        wallet.findViewById(R.id.payButton).performClick();
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "金币不足，请先充值".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        // Recharging 1000 coins covers the order exactly, so the retry pays it and leaves 0 coins.
        Accounts.recharge(user, 1000);
        wallet.findViewById(R.id.payButton).performClick();
        Waits.until(wallet::isFinishing);
        assertEquals(0, Accounts.coins(user));
        assertEquals(1, orderPaid(user, payIntent.intent.getStringExtra("orderid")));
        // The page gets whatever result the wallet screen set, and after a reload pay_way is
        // hidden.
        shadowOf(page).receiveResult(later.intent, shadowOf(wallet).getResultCode(), null);
        ThreadPages.load(ThreadPages.webView(page));
        assertEquals(View.GONE, page.findViewById(R.id.pay_way).getVisibility());
    }

    @Test
    public void cancellingASignUpTakesItBack() throws Exception {
        String tid = event("线下交流会");
        String user = Accounts.withCoins(0);
        // The sign-up is made directly on the server, so the page opens already showing "报名已通过".
        act(user, "module=activityapply&tid=" + tid, "activitysubmit", "YES", "gender", "1");
        Login.as(user, Accounts.PASSWORD);
        WebDetailActivity page = openPage(tid);
        assertEquals("报名已通过", ((TextView) page.findViewById(R.id.signup_status)).getText().toString());

        page.findViewById(R.id.reserved).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(() -> "已取消报名".equals(ShadowToast.getTextOfLatestToast()));
        // Every thread left in the user's activity list must differ from this tid; an empty list
        // also passes.
        for (JoinActivity joined : JsonParser2.parseJoinActivities(act(user, "module=myactivity&page=1"))) {
            assertFalse(tid.equals(joined.getTid()));
        }
    }
}

/*
 * Builds and shows the app's dialogs, toasts, loading spinners and popup windows through static
 * helpers. Each create method inflates a layout, wraps it in a Dialog with a themed style, and
 * wires its buttons to caller-supplied listeners, activity launches or deep-link routing. Every
 * create method returns the dialog without showing it, while the progress, loading and toast
 * helpers show right away. Static fields keep one progress dialog, one loading dialog and one
 * toast alive between calls so later calls reuse them. Two more static fields carry the sign-in
 * dialog's progress-bar animation between handler messages, and many factories cast the context to
 * Activity to size the window.
 */
package com.bramerel.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.wj.activity.base.BaseActivity;
import com.wj.activity.user.BindPhoneActivity;
import com.wj.activity.user.UserAgreementActivity;
import com.wj.bean.TaskBean;
import com.wj.customview.CustomProgressDialog;
import com.wj.interfac.AcceptRejectListener;
import com.wj.interfac.CancelListener;
import com.wj.interfac.DoneListener;
import com.wj.interfac.StartFinishListener;

import cn.dorvalio.app.util.DeepLinkRouter;
import cn.dorvalio.app.util.PropertyUtils;
import res.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public class DialogUtil2 {

    /**
     * Shared spinner used by showProgress and dismissProgressDialog. It survives dismissal, so a
     * later showProgress for the same context shows this same instance again.
     */
    private static ProgressDialog progressDialog;
    /**
     * Context the shared progress dialog was built with. It is compared by reference, so a call
     * from any other context builds a fresh dialog and replaces this one.
     */
    private static Context progressContext;
    /**
     * Built on demand by showLoadingDialog and reset to null by dismissLoadingDialog. Its message
     * is therefore fixed from creation until the next dismissal.
     */
    private static CustomProgressDialog loadingDialog;
    /**
     * One toast reused for every message, so a new message replaces the text of the visible toast
     * instead of queuing another one.
     */
    private static Toast toast;
    /**
     * Text view inside the toast's custom layout. Calls after the first update only this view.
     */
    private static TextView toastText;
    /**
     * Current value of the sign-in level bar animation. The handler in createSignInDialog advances
     * it, and it is reset to 0 each time a new animation starts.
     */
    private static int progress;
    /**
     * Amount added to progress on each handler tick, computed once per sign-in dialog.
     */
    private static int progressStep;

    /**
     * The layout must contain a TextView with id dialog_text. A null or empty text leaves whatever
     * text the layout itself declares.
     */
    public static Dialog createTextDialog(Context context, int layoutId, String text) {
        final Dialog dialog = new Dialog(context, R.style.text_dialog);

        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(layoutId, null);

        TextView content = (TextView) layout.findViewById(R.id.dialog_text);
        if (!TextUtils.isEmpty(text)) {
            content.setText(text);
        }
        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * Hides the shared progress dialog only if it is on screen, and keeps the instance for reuse.
     */
    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 显示默认的进度框 （请保正在主线程中调用）
     */
    public static void showLoading(Context context) {
        showProgress(context, "请稍后...");
    }

    /**
     * 显示进度框 （请保正在主线程中调用）
     */
    public static void showProgress(Context context, String message) {
        // The dialog is created once per context and reused. The message of the call that created
        // it stays in effect, and later messages for the same context are ignored.
        if (progressDialog == null || progressContext != context) {
            progressContext = context;
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(message);
            progressDialog.setProgress(100);
            progressDialog.setIndeterminate(false);
            // The back key cancels the spinner, but touches outside it do not.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        // Prevents calling show on a dialog that is already on screen, for example when
        // showLoading runs twice before a dismiss.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * The first call inflates the custom toast layout with the given context, centers it and
     * stores its text view. Later calls ignore the context and only change the text, reset the
     * duration to short and show the same toast again. Example: showToast("A", a) followed by
     * showToast("B", b) leaves a single centered toast reading B.
     */
    public static void showToast(String message, Context context) {
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.toast_view, null);
            ImageView image = (ImageView) layout.findViewById(R.id.toast_icon);
            image.setImageResource(R.drawable.toast_icon);
            toastText = (TextView) layout.findViewById(R.id.toast_text);
            toastText.setText(message);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(layout);
        } else {
            toastText.setText(message);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Makes the popup focusable and closable by touches outside it, then shows it directly below
     * the anchor with zero offsets.
     */
    public static void showPopupWindow(PopupWindow popupWindow, View anchor, Context context) {
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // A background drawable is set because on older Android versions a popup without one does
        // not receive outside touches, so the outside-touch setting would not dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = manager.getDefaultDisplay().getWidth();
        int xPos = width / 2 - popupWindow.getWidth() / 2;
        popupWindow.showAsDropDown(anchor, 0, 0);
    }

    /**
     * A dialog is built only when none exists, so the message given here takes effect only on the
     * first call after a dismissal.
     */
    public static void showLoadingDialog(Context context, String message) {
        if (loadingDialog == null) {
            loadingDialog = CustomProgressDialog.createDialog(context);
            loadingDialog.setMessage(message);
        }

        // With a null context nothing is shown, though an existing dialog object is kept.
        if (context != null) {
            loadingDialog.show();
        }
    }

    /**
     * Dropping the reference makes the next showLoadingDialog build a new dialog with its own
     * context and message.
     */
    public static void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Package-private accessors that let the sign-in handler read and write the shared animation
     * state.
     */
    static int getProgress() {
        return progress;
    }

    static int getProgressStep() {
        return progressStep;
    }

    static void setProgress(int mCount) {
        progress = mCount;
    }

    /**
     * Cancels the toast on screen but keeps the instance, so showToast reuses it next time.
     */
    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Uses the view with id dialog_layout from the dialog_full_width layout as content, stretched
     * to match the window. Tapping outside closes it.
     */
    public static Dialog createFullWidthDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View mainContainer = inflater.inflate(R.layout.dialog_full_width, null);
        LinearLayout dialog_layout = (LinearLayout) mainContainer.findViewById(R.id.dialog_layout);
        Dialog dialog = new Dialog(context, R.style.panel_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialog_layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return dialog;
    }

    /**
     * Same steps as createFullWidthDialog, but with the dialog_panel layout.
     */
    public static Dialog createPanelDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View mainContainer = inflater.inflate(R.layout.dialog_panel, null);
        LinearLayout dialog_layout = (LinearLayout) mainContainer.findViewById(R.id.dialog_layout);
        Dialog dialog = new Dialog(context, R.style.panel_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialog_layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return dialog;
    }

    /**
     * 校验是否绑定手机窗口
     */
    public static Dialog createBindPhoneDialog(Context context) {
        // Outside touches do not close this dialog, but the back key still does because
        // setCancelable is left at its default. Its button opens BindPhoneActivity with
        // forced_bind_phone set to true, then dismisses.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_bind_phone, null);
        final Dialog dialog = new Dialog(context, R.style.bind_phone_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // Stretches the dialog window to the full display width and height. The cast means the
        // context must be an Activity, otherwise a ClassCastException is thrown.
        Window window = dialog.getWindow();
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams l = window.getAttributes();
        l.width = d.getWidth();
        l.height = d.getHeight();
        window.setAttributes(l);

        TextView confirm = (TextView) view.findViewById(R.id.bind_phone_button);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BindPhoneActivity.class);
                intent.putExtra("forced_bind_phone", true);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Single-button dialog whose confirm button only dismisses. Touches outside also close it.
     */
    public static Dialog createSimpleDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_simple, null);
        TextView confirm = (TextView) view.findViewById(R.id.simple_confirm_button);
        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // 设置确定时间监听
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Same full-display sizing as the other factories, done after the listener is wired. It
        // also needs an Activity context.
        Window window = dialog.getWindow();
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams l = window.getAttributes();
        l.width = d.getWidth();
        l.height = d.getHeight();
        window.setAttributes(l);
        return dialog;
    }

    /**
     * Neither the back key nor outside touches close this dialog, so its visible buttons are the
     * only way out. Each button calls the listener before dismissing, which means a null listener
     * fails on click. If both reject and accept are null or empty, both buttons are hidden and
     * only code can close the dialog.
     */
    public static Dialog createAcceptRejectDialog(Context context, boolean hideDivider, String title, String subtitle,
                                                  String reject, String accept, int textColor, int rejectColor, int acceptColor, final AcceptRejectListener listener) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_accept_reject, null);
        TextView title_message = (TextView) view.findViewById(R.id.title_text);
        TextView sub_message = (TextView) view.findViewById(R.id.subtitle_text);
        TextView rejectBut = (TextView) view.findViewById(R.id.reject_button);
        View line = (View) view.findViewById(R.id.divider_line);
        TextView acceptBut = (TextView) view.findViewById(R.id.accept_button);

        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        Window window = dialog.getWindow();
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams l = window.getAttributes();
        l.width = d.getWidth();
        l.height = d.getHeight();
        window.setAttributes(l);

        // The divider line is hidden or shown explicitly, so the result does not depend on the
        // layout's default visibility.
        if (hideDivider) {
            line.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.VISIBLE);
        }

        // An empty title sets blank text, clearing any text the layout declares.
        if (!TextUtils.isEmpty(title)) {
            title_message.setText(title);
        } else {
            title_message.setText("");
        }

        title_message.setTextColor(textColor);

        // An empty subtitle collapses its row with GONE, so it takes no space.
        if (!TextUtils.isEmpty(subtitle)) {
            sub_message.setVisibility(View.VISIBLE);
            sub_message.setText(subtitle);
        } else {
            sub_message.setVisibility(View.GONE);
        }

        // Each button is hidden when its label is empty. Example: reject "" and accept "OK" leaves
        // a single OK button.
        if (!TextUtils.isEmpty(reject)) {
            rejectBut.setVisibility(View.VISIBLE);
            rejectBut.setText(reject);
        } else {
            rejectBut.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(accept)) {
            acceptBut.setVisibility(View.VISIBLE);
            acceptBut.setText(accept);
        } else {
            acceptBut.setVisibility(View.GONE);
        }

        rejectBut.setTextColor(rejectColor);
        acceptBut.setTextColor(acceptColor);

        // 设置拒绝按钮
        rejectBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If onReject throws, the dismiss below is not reached and the dialog stays open.
                listener.onReject();
                dialog.dismiss();
            }
        });

        // 设置接受按钮
        acceptBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAccept();
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Full-size popup using the relative_layout view. Outside touches do not close it.
     */
    public static Dialog createRelativeDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_relative, null);
        RelativeLayout dialog_layout = (RelativeLayout) view.findViewById(R.id.relative_layout);
        Dialog dialog = new Dialog(context, R.style.popup_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialog_layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        return dialog;
    }

    /**
     * Builds the daily sign-in result from three maps: reward supplies the reward label, info
     * supplies the advert placements and the signTaskDaily counters, and resp supplies profile
     * credit and level data. Scalar values go through PropertyUtils.getPropertyAs with defaults.
     * The list lookups use direct map access and casts, so info and reward must be non-null.
     */
    public static Dialog createSignInDialog(Context context, Map<String, Object> reward, Map<String, Object> info, Map<String, Object> resp) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = ImageOptionsUtil.getImageOptions();

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_sign_in, null);
        LinearLayout ll_bg = (LinearLayout) view.findViewById(R.id.sign_in_background);

        final Dialog dialog = new Dialog(context, R.style.popup_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);

        // Drawable alpha runs from 0 to 255, so 100 draws the backdrop at about 39% opacity.
        ll_bg.getBackground().setAlpha(100);

        Window window = dialog.getWindow();
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams l = window.getAttributes();
        l.width = d.getWidth();
        l.height = d.getHeight();
        window.setAttributes(l);

        ScrollView dialog_layout = (ScrollView) view.findViewById(R.id.sign_in_scroll);
        RelativeLayout rl_bg = (RelativeLayout) view.findViewById(R.id.sign_in_content);
        TextView board_tx = (TextView) view.findViewById(R.id.board_text);
        ImageView sign_in_dialog_close = (ImageView) view.findViewById(R.id.sign_in_close);
        TextView tv_title = (TextView) view.findViewById(R.id.sign_in_title);
        TextView tv_subtile = (TextView) view.findViewById(R.id.sign_in_subtitle);
        TextView tv_reward = (TextView) view.findViewById(R.id.sign_in_reward);
        TextView tv_tip = (TextView) view.findViewById(R.id.sign_in_tip);
        TextView User_has_vip_stutes = (TextView) view.findViewById(R.id.reward_tip_text);
        RelativeLayout level_container = (RelativeLayout) view.findViewById(R.id.level_container);
        final ProgressBar progreeebar = (ProgressBar) view.findViewById(R.id.level_progress);
        TextView progreeebar_cur_level = (TextView) view.findViewById(R.id.current_level_text);
        TextView progreeebar_next_level = (TextView) view.findViewById(R.id.next_level_text);

        LinearLayout manager = (LinearLayout) view.findViewById(R.id.sign_rule_button);
        final LinearLayout progreebarview_cont = (LinearLayout) view.findViewById(R.id.progress_container);
        ImageView placement_image = (ImageView) view.findViewById(R.id.placement_image);
        // The container is made translucent only when it has a background. Alpha 50 of 255 is
        // about 20% opacity.
        if (progreebarview_cont.getBackground() != null) {
            progreebarview_cont.getBackground().setAlpha(50);
        }

        // The close icon only dismisses the dialog.
        sign_in_dialog_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismissDialog(dialog, arg0);
            }
        });

        // The rules button navigates to the rules page, then closes this dialog.
        manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignRuleClick(context, dialog, v);
            }
        });

        // Picks one placement at random on each creation; with three placements, nextInt(3)
        // returns 0, 1 or 2. Only the first material's materialUrl is displayed, and nothing is
        // loaded when that URL is blank.
        List placementList = (List) info.get("placementList");
        if (placementList != null && !placementList.isEmpty()) {
            Map<String, Object> placement = (Map<String, Object>) placementList.get(new Random().nextInt(placementList.size()));
            final List materialList = (List) placement.get("materialList");
            if (materialList != null && !materialList.isEmpty()) {
                final String url = PropertyUtils.getPropertyAs(materialList.get(0), "materialUrl", String.class, "");
                if (StringUtils.isNotBlank(url)) {
                    imageLoader.displayImage(url, placement_image, options);

                    // The image becomes clickable only when the placement has a non-empty link. A
                    // missing id falls back to 0.
                    final String link = PropertyUtils.getPropertyAs(placement, "link", String.class, "");
                    final Long placementId = PropertyUtils.getPropertyAs(placement, "id", Long.class, 0L);
                    if (StringUtils.isNotEmpty(link)) {
                        placement_image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onPlacementClick(placementId, context, link, dialog, v);
                            }
                        });
                    }
                }
            }
        }


        String rewardstr = "";

        // rewardInfoList#rewardList[0]
        List rewardInfoList = (List) reward.get("rewardInfoList");

        // Only the first rewardList entry of the first rewardInfoList item is used. rewardList is
        // read without a check, so it must exist and be non-empty whenever rewardInfoList has
        // entries. Example: rewardTypeName "coin" with quantity 5 gives "coin+5", and a missing
        // quantity gives "coin+0".
        if (rewardInfoList != null && !rewardInfoList.isEmpty()) {
            Map<String, Object> rewardInfo = (Map<String, Object>) rewardInfoList.get(0);
            List rewardList = (List) rewardInfo.get("rewardList");
            Map<String, Object> re = (Map<String, Object>) rewardList.get(0);
            rewardstr =
                    String.format("%s+%s",
                            PropertyUtils.getPropertyAs(re, "rewardTypeName", String.class, ""),
                            PropertyUtils.getPropertyAs(re, "quantity", Integer.class, 0));

        }

        tv_reward.setText(rewardstr);

        // markIndex is today's sign-in rank and consecutiveCount is the streak length. Both show 0
        // when absent.
        Integer consecutiveCount = PropertyUtils.getPropertyAs(info, "signTaskDaily.consecutiveCount", Integer.class, 0);
        Integer markIndex = PropertyUtils.getPropertyAs(info, "signTaskDaily.markIndex", Integer.class, 0);
        tv_title.setText(String.format("今日第 %s 名签到成功，已连续签到 %s 天", markIndex, consecutiveCount));

        String rewardTip = PropertyUtils.getPropertyAs(info, "signTaskDaily.rewardTip", String.class, "");
        // Newlines in the tip become full-width commas, so the tip reads as one run of text.
        rewardTip = StringUtils.replace(rewardTip, "\n", "，");
        User_has_vip_stutes.setText(rewardTip);

        Long credit = PropertyUtils.getPropertyAs(resp, "profile.credit", Long.class, 0L);

        // The reward label comes first when there is one, e.g. "coin+5, 当前积分 120". Otherwise only
        // the credit is shown.
        if (rewardstr.isEmpty()) {
            tv_subtile.setText(String.format("当前积分 %s", credit));
        } else {
            tv_subtile.setText(String.format("%s, 当前积分 %s", rewardstr, credit));
        }

        final Long levelCredis = PropertyUtils.getPropertyAs(resp, "profile.group.creditCeil", Long.class, 0L);
        // The level bar is hidden when the current group has no creditCeil (0) or no next group
        // exists.
        if (levelCredis == 0 || PropertyUtils.getProperty(resp, "profile.nextGroup") == null) {
            level_container.setVisibility(View.GONE);
        } else {
            progreeebar_cur_level.setText(PropertyUtils.getPropertyAs(resp, "profile.group.name", String.class, ""));
            progreeebar_next_level.setText(PropertyUtils.getPropertyAs(resp, "profile.nextGroup.name", String.class, ""));

            long creditsFloor = PropertyUtils.getPropertyAs(resp, "profile.group.creditFloor", Long.class, 0L);
            // The bar's range is the span of the current group. With floor 1000 and ceil 2000, the
            // max is 1000.
            progreeebar.setMax((int) (levelCredis - creditsFloor));
            final long cre = credit;
            // The animation target is the credit above the floor, and the step is one fiftieth of
            // it, but at least 1. Example: credit 1230 and floor 1000 give target 230 and step
            // (int) 4.6 = 4, so the bar fills in about 58 ticks.
            final long target = cre - creditsFloor;
            progressStep = (int) (target / 50.0);
            progressStep = progressStep == 0 ? 1 : progressStep;
            // Resets the shared value so a previous dialog's animation does not carry over.
            progress = 0;
            // Animates the progress bar up to the current credit in steps
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    if (getProgress() < target) {
                        setProgress(getProgress() + getProgressStep());
                        progreeebar.setProgress(getProgress());
                        this.sendEmptyMessageDelayed(0, 1);
                    } else {
                        if (getProgress() != target) {
                            setProgress((int) target);
                            progreeebar.setProgress(getProgress());
                            this.sendEmptyMessageDelayed(0, 1);
                        } else {
                            this.removeCallbacks(null);
                        }
                    }
                }
            };

            // The first tick runs 500 ms after creation, not after the dialog is shown. If the
            // caller shows the dialog later, part of the animation has already run.
            handler.sendMessageDelayed(new Message(), 500);
        }

        return dialog;
    }

    /**
     * Full-size popup using the tip_layout view. Unlike createRelativeDialog, outside touches
     * close it.
     */
    public static Dialog createTipDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_tip, null);
        RelativeLayout dialog_layout = (RelativeLayout) view.findViewById(R.id.tip_layout);
        Dialog dialog = new Dialog(context, R.style.popup_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialog_layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));


        return dialog;
    }

    /**
     * 用户协议和隐私政策
     */
    public static Dialog createAgreementDialog(Context context, StartFinishListener listener) {
        // Always opens the consent dialog with isPrivacy true, which shows the agreement layout.
        return createUserAgreementDialog(context, true, listener);
    }

    /**
     * 用户协议和隐私政策
     */
    public static Dialog createUserAgreementDialog(Context context, boolean isPrivacy, StartFinishListener listener) {
        // Outside touches do not close this consent dialog, but the back key does and calls no
        // listener. With isPrivacy true the agreement layout is visible and the privacy layout
        // hidden; false reverses this.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_user_agreement, null);

        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        Window window = dialog.getWindow();
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams l = window.getAttributes();
        l.width = d.getWidth();
        l.height = d.getHeight();
        window.setAttributes(l);

        TextView content = (TextView) view.findViewById(R.id.scroll_content);
        // Lets the long text scroll inside the TextView itself.
        content.setMovementMethod(ScrollingMovementMethod.getInstance());

        RelativeLayout agreementLayout = view.findViewById(R.id.agreement_layout);
        RelativeLayout privacyLayout = view.findViewById(R.id.privacy_layout);
        if (!isPrivacy) {
            agreementLayout.setVisibility(View.GONE);
            privacyLayout.setVisibility(View.VISIBLE);
        } else {
            agreementLayout.setVisibility(View.VISIBLE);
            privacyLayout.setVisibility(View.GONE);
        }

        TextView privacyTextView = view.findViewById(R.id.privacy_link);

        TextView agreementDisagree = view.findViewById(R.id.disagree_button);
        TextView agreementAgree = view.findViewById(R.id.agree_button);

        SpannableString spannableString = new SpannableString("您可以阅读完整版隐私协议");
        // Colors characters 8 to 12 of the 12-character prompt, so only its last four characters
        // take the link color. A tap anywhere on the TextView opens the agreement page.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.privacy_link_color)),
                8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyTextView.setText(spannableString);
        privacyTextView.setOnClickListener(arg0 -> openUserAgreement(context, arg0));

        // Disagree calls onFinish and agree calls onStart. Both accept a null listener and dismiss
        // afterwards.
        agreementDisagree.setOnClickListener(arg0 -> onExitClick(listener, dialog, arg0));
        agreementAgree.setOnClickListener(arg0 -> onAgreeClick(listener, dialog, arg0));

        // The ok_button has the same effect as agree: onStart, then dismiss.
        view.findViewById(R.id.ok_button).setOnClickListener(arg0 -> onContinueClick(listener, dialog, arg0));

        return dialog;
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Routes to the sign-in rules via the deep-link router with placementKey sign_rule and id 0,
     * then closes the sign-in dialog.
     */
    private static void onSignRuleClick(Context context, Dialog dialog, View view) {
        Map<String, Object> orderPlacementData = new HashMap<>();
        orderPlacementData.put("title", "查看规则");
        orderPlacementData.put("placementKey", "sign_rule");
        DeepLinkRouter.navigateResource(context, "placement", 0L, "common", orderPlacementData);
        dialog.dismiss();
    }

    /**
     * Records a PlacementClick analytics event with the id as a string, hands the link to the
     * deep-link router, then closes the dialog. The id must be non-null because toString is called
     * on it.
     */
    private static void onPlacementClick(Long id, Context context, String target, Dialog dialog, View view) {
        HashMap<String, String> map = new HashMap<>();
        map.put("placementId", id.toString());
        MobclickAgent.onEvent(context, "PlacementClick", map);

        DeepLinkRouter.handleUrl(context, target, null, true);
        dialog.dismiss();
    }

    /**
     * Opens the agreement page without closing the consent dialog, so the dialog is still there
     * when the user comes back.
     */
    private static void openUserAgreement(Context context, View view) {
        Intent intent = new Intent(context, UserAgreementActivity.class);
        context.startActivity(intent);
    }

    private static void onExitClick(StartFinishListener listener, Dialog dialog, View view) {
        if (listener != null) {
            listener.onFinish();
        }
        dialog.dismiss();
    }

    private static void onAgreeClick(StartFinishListener listener, Dialog dialog, View view) {
        if (listener != null) {
            listener.onStart();
        }
        dialog.dismiss();
    }

    /**
     * Same effect as onAgreeClick, reached from the ok_button.
     */
    private static void onContinueClick(StartFinishListener listener, Dialog dialog, View view) {
        if (listener != null) {
            listener.onStart();
        }
        dialog.dismiss();
    }

    /**
     * 确定取消对话框
     *
     * @param cancelListener listener
     */
    public static Dialog createConfirmDialog(Context context, String message, final CancelListener cancelListener) {
        // The cast requires the context to be a BaseActivity. Any other context throws a
        // ClassCastException before any view is built.
        BaseActivity activity = (BaseActivity) context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_confirm, null);
        TextView message_tx = (TextView) dialogView.findViewById(R.id.message_text);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel_button);
        TextView confirm = (TextView) dialogView.findViewById(R.id.confirm_button);

        // Outside touches do not close this dialog, but the back key does, without calling either
        // listener method.
        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        Window window = dialog.getWindow();
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams l = window.getAttributes();
        l.width = d.getWidth();
        l.height = d.getHeight();
        window.setAttributes(l);

        message_tx.setText(message);

        // 取消按钮
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancelListener must be non-null, since both buttons call it without a check.
                cancelListener.onCancel();
                dialog.dismiss();
            }
        });

        // 确定按钮
        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancelListener.onConfirm();
                dialog.dismiss();
            }
        });

        return dialog;

    }

    /**
     * 任务完成弹窗提示
     */
    public static Dialog createTaskDoneDialog(Context context, final TaskBean taskBean, final DoneListener doneListener) {

        // Task-completion dialog sized to the full display. taskBean must be non-null, and its
        // title replaces the layout text only when non-empty.
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_task_done, null);

        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        Window window = dialog.getWindow();
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams l = window.getAttributes();
        l.width = d.getWidth();
        l.height = d.getHeight();
        window.setAttributes(l);

        TextView title = dialogView.findViewById(R.id.task_title);
        TextView ok = dialogView.findViewById(R.id.task_ok_button);
        ImageView close = dialogView.findViewById(R.id.task_close_button);
        if (!TextUtils.isEmpty(taskBean.getTitle())) {
            title.setText(taskBean.getTitle());
        }

        // 设置确定时间监听
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The ok button calls onDone only when a listener was given. The dialog closes
                // either way.
                if (doneListener != null) {
                    doneListener.onDone();
                }
                dialog.dismiss();
            }
        });

        // 取消按钮
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close button dismisses without calling onDone.
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Loads the task thumbnail with Glide. Tapping the image is the dialog's only control: it
     * calls onDone when a listener is given, then dismisses. Outside touches do not close it.
     */
    public static Dialog createTaskImageDialog(Context context, final TaskBean taskBean, final DoneListener doneListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_task_image, null);

        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        Window window = dialog.getWindow();
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams l = window.getAttributes();
        l.width = d.getWidth();
        l.height = d.getHeight();
        window.setAttributes(l);

        ImageView thumb = dialogView.findViewById(R.id.task_thumb);
        Glide.with(context).load(taskBean.getThumb()).into(thumb);

        thumb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (doneListener != null) {
                    doneListener.onDone();
                }
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * 通知提示弹窗
     */
    public static Dialog createNoticeDialog(Context context) {
        // Notice dialog with scrollable text. Its ok button only dismisses, and outside touches do
        // not close it.
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_notice, null);

        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        Window window = dialog.getWindow();
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams l = window.getAttributes();
        l.width = d.getWidth();
        l.height = d.getHeight();
        window.setAttributes(l);

        TextView content = (TextView) dialogView.findViewById(R.id.scroll_content);
        content.setMovementMethod(ScrollingMovementMethod.getInstance());

        // 设置确定时间监听
        dialogView.findViewById(R.id.ok_button).setOnClickListener(arg0 -> onDismissClick(dialog, arg0));

        return dialog;
    }

    private static void onDismissClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

}

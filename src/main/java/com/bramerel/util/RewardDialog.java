/*
 * Shows a reward dialog for sending a preset amount of 1, 3 or 5, or a typed amount, to a named
 * user, and reports the chosen value through RewardCallback on confirm. State lives in static
 * fields: the current dialog, rewardValue for the last preset tapped, and rewardType for the value
 * confirm reports. Preset taps set both fields and clear the text box. Typing overrides
 * rewardType, and clearing the box falls back to the preset. Each show dismisses any earlier
 * dialog, resets both fields to "1", and sends request "200101" through ApiCommands, whose handler
 * fills the balance label.
 */
package com.bramerel.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import cn.dorvalio.app.util.ApiCommands;
import res.R;

public class RewardDialog {

    /**
     * Static, so only one selection exists at a time, and each call to show resets it.
     */
    private static String rewardType;
    private static String rewardValue;

    private static String getRewardValue() {
        return rewardValue;
    }

    static String getRewardType() {
        return rewardType;
    }

    static void setRewardValue(String str) {
        RewardDialog.rewardValue = str;
    }

    static void setRewardType(String str) {
        RewardDialog.rewardType = str;
    }

    public interface RewardCallback {
        void onRewardSelected(String str);
    }

    /**
     * 更新当前用户余额
     * @param tvBalance 当前余额显示
     * @param jsonResult 余额查询结果
     */
    private static void updateBalance(TextView tvBalance, Object jsonResult, Map params) {
        tvBalance.setText(String.format("可用余额：%s", cn.dorvalio.app.util.PropertyUtils.getProperty(jsonResult, "profile.diamondNum")));
    }

    public static Dialog dialog;
    private static ImageLoader imageLoader;
    private static DisplayImageOptions displayOptions;

    public static void show(final Context context, String str, String str2, final RewardCallback callback) {
        // Both fields reset to "1", so confirming without any tap or typing reports "1".
        rewardType = "1";
        rewardValue = "1";

        // Dismisses a dialog left over from an earlier call; the reference is cleared even if
        // dismiss throws.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {

                e.printStackTrace();
                dialog = null;
            }
        }
        View inflate = View.inflate(context, R.layout.dialog_reward, null);
        inflate.setEnabled(false);
        inflate.setFocusable(false);
        inflate.setFocusableInTouchMode(false);
        dialog = new Dialog(context, R.style.reward_dialog);

        // The dialog is shown before its content is set. Failures are only printed, so the views
        // are still bound and the listeners attached even if the dialog did not appear.
        try {
            dialog.show();
            dialog.setContentView(inflate);
            dialog.setCancelable(true);
        } catch (Exception e) {

            e.printStackTrace();
        }
        imageLoader = ImageLoader.getInstance();
        displayOptions = ImageOptionsUtil.getAvatarOptions();

        ImageView imageView = inflate.findViewById(R.id.reward_close);
        ImageView imageView2 = inflate.findViewById(R.id.reward_avatar);
        imageLoader.displayImage(TextUtil.getImageUrl(str2), imageView2, displayOptions);
        TextView textView = inflate.findViewById(R.id.reward_name);
        if (!TextUtils.isEmpty(str)) {
            textView.setText("赏给:  " + str);
        }
        final TextView i_tv_one = inflate.findViewById(R.id.i_tv_one);
        final TextView i_tv_three = inflate.findViewById(R.id.i_tv_three);
        final TextView i_tv_five = inflate.findViewById(R.id.i_tv_five);

        final EditText i_et_jie = inflate.findViewById(R.id.i_et_jie);
        TextView textView2 = inflate.findViewById(R.id.reward_confirm);
        final TextView i_tv_balance = inflate.findViewById(R.id.i_tv_balance);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Each preset button clears the typed amount and then highlights itself. The highlight
        // lines must stay after setText(""), because the text watcher resets all three highlights
        // when the text changes and its onTextChanged sets rewardType back to the stored preset.
        i_tv_one.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setRewardValue("1");
                RewardDialog.setRewardType("1");
                i_et_jie.setText("");
                i_tv_one.setTextColor(Color.parseColor("#ffffffff"));
                i_tv_one.setBackgroundResource(R.drawable.bg_reward_selected);
                i_tv_three.setTextColor(Color.parseColor("#ffff5833"));
                i_tv_three.setBackgroundResource(R.drawable.bg_reward_normal);
                i_tv_five.setTextColor(Color.parseColor("#ffff5833"));
                i_tv_five.setBackgroundResource(R.drawable.bg_reward_normal);
            }
        });
        i_tv_three.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setRewardValue("3");
                RewardDialog.setRewardType("3");
                i_et_jie.setText("");
                i_tv_one.setTextColor(Color.parseColor("#ffff5833"));
                i_tv_one.setBackgroundResource(R.drawable.bg_reward_normal);
                i_tv_three.setTextColor(Color.parseColor("#ffffffff"));
                i_tv_three.setBackgroundResource(R.drawable.bg_reward_selected);
                i_tv_five.setTextColor(Color.parseColor("#ffff5833"));
                i_tv_five.setBackgroundResource(R.drawable.bg_reward_normal);
            }
        });

        i_tv_five.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setRewardValue("5");
                RewardDialog.setRewardType("5");
                i_et_jie.setText("");
                i_tv_one.setTextColor(Color.parseColor("#ffff5833"));
                i_tv_one.setBackgroundResource(R.drawable.bg_reward_normal);
                i_tv_three.setTextColor(Color.parseColor("#ffff5833"));
                i_tv_three.setBackgroundResource(R.drawable.bg_reward_normal);
                i_tv_five.setTextColor(Color.parseColor("#ffffffff"));
                i_tv_five.setBackgroundResource(R.drawable.bg_reward_selected);
            }
        });
        // Any edit clears every preset highlight. onTextChanged makes non-empty typed text the
        // reported value, and restores the last preset when the box is empty. Example: tap 5 and
        // type 20, and confirm reports "20"; erase the 20, and it reports "5" again.
        i_et_jie.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                XLog.d("beforeTextChanged: " + s.toString());
                i_tv_one.setTextColor(Color.parseColor("#ffff5833"));
                i_tv_one.setBackgroundResource(R.drawable.bg_reward_normal);
                i_tv_three.setTextColor(Color.parseColor("#ffff5833"));
                i_tv_three.setBackgroundResource(R.drawable.bg_reward_normal);
                i_tv_five.setTextColor(Color.parseColor("#ffff5833"));
                i_tv_five.setBackgroundResource(R.drawable.bg_reward_normal);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = i_et_jie.getText().toString();
                XLog.d("onTextChanged: " + str);
                if (!TextUtils.isEmpty(str)) {
                    RewardDialog.setRewardType(str);
                }else {
                    RewardDialog.setRewardType(getRewardValue());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                XLog.d("afterTextChanged: " + s.toString());
            }
        });
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports rewardType, which is the typed text or the last preset, and then closes
                // the dialog.
                callback.onRewardSelected(RewardDialog.getRewardType());
                dialog.dismiss();
            }
        });
        XLog.i("获取当前用户余额用于打赏界面显示");
        // The lambda captures this call's balance label, so a reply that arrives after a later
        // show updates the earlier, replaced view.
        ApiCommands.executeMapi("200101", null, true, 60000L, false, false,
                (paramObject, paramMap) -> updateBalance(i_tv_balance, paramObject, paramMap),
                null,
                null);
    }
}

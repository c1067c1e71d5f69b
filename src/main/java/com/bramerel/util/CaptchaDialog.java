/*
 * Shows an image captcha in a dialog and posts the typed answer to the server for checking.
 * createView inflates the layout and binds the views, and setupDialog then attaches one shared
 * click listener and loads the first image, so createView must run first. Each refresh makes a new
 * 18-character random string. That string is sent both as the image URL query and with the answer,
 * so the server can match the answer to the image that was shown. width and height are fields of
 * the base class.
 */
package com.bramerel.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.dialogfragment.BaseDialogFragment;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.PostFormTask;

import java.util.HashMap;
import java.util.Objects;

import app.net.ApiUrls;
import res.R;

/**
 * 验证码组件
 */
public class CaptchaDialog extends BaseDialogFragment {

    private ImageView closeButton; // 关闭按钮
    private EditText captchaInput; // 验证码输入框
    private ImageView captchaImage;
    private ImageLoader imageLoader; // 图片加载
    private TextView refreshButton; // 刷新按钮
    private Button submitButton; // 提交按钮
    private Context context;

    /**
     * Key of the image currently shown: empty until the first refresh, replaced on every refresh,
     * and sent with the answer.
     */
    private String randomStr = "";

    CaptchaListener captchaListener = null;

    public interface CaptchaListener {
        void onCaptchaSubmitted(String first, String second);
    }

    /**
     * Keeps the context for toasts and requests, and keeps the listener; the size goes to the
     * base-class fields.
     */
    public CaptchaDialog(Context context, int width, int height, CaptchaListener listener) {
        this.context = context;
        this.captchaListener = listener;
        this.width = width;
        this.height = height;
    }

    private View.OnClickListener clickListener = (view) -> onButtonClick(view);

    /**
     * Dispatches by view id: close dismisses only a showing dialog, refresh loads a new image,
     * submit checks the answer, and any other id does nothing.
     */
    private void onButtonClick(View view) {
        if (view.getId() == R.id.iv_close) {
            Dialog dialog = getDialog();
            // Throws NullPointerException at once if the fragment has no dialog.
            Objects.requireNonNull(dialog);
            if (dialog.isShowing()) {
                getDialog().dismiss();
            }
        } else if (view.getId() == R.id.tv_refresh) {
            refreshCaptcha();
        } else if (view.getId() == R.id.btn_submit) {
            submitCaptcha();
        }
    }

    private void refreshCaptcha() {
        // The new key is appended to the URL so the server ties the generated image to it; the old
        // key is no longer sent after this point.
        randomStr = RandomUtil.randomString(18);
        String url = ApiUrls.captchaUrl + "?randomStr=" + randomStr;
        imageLoader.displayImage(url, captchaImage, ImageOptionsUtil.getCaptchaOptions());
        // 刷新后清空验证码输入框
        captchaInput.setText("");
    }

    /**
     * Trims the input. Blank input only shows a toast. Otherwise randomStr and the answer are
     * posted as form fields to checkCaptchaUrl.
     */
    private void submitCaptcha() {
        String captcha = captchaInput.getText().toString().trim();
        if (TextUtils.isEmpty(captcha)) {
            ToastUtil.show(context, "图片验证码不能为空");
            return;
        }
        HashMap<String, String> stringStringHashMap = new HashMap<>();
        stringStringHashMap.put("randomStr", randomStr);
        stringStringHashMap.put("captcha", captcha);
        // request params
        new PostFormTask(context, stringStringHashMap, new BeginSuccessListener() {
            @Override
            public void onBegin() {
                ToastUtil.show(context, "获取图片验证码失败,请重试");
            }

            @Override
            public void onSuccess(String result) {
            }
        }).execute(ApiUrls.checkCaptchaUrl);

    }

    @Override
    public void setupDialog() {
        closeButton.setOnClickListener(clickListener);
        refreshButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        // imageLoader has to be assigned before refreshCaptcha, which uses it.
        imageLoader = ImageLoader.getInstance();
        // 默认加载一次验证码
        refreshCaptcha();
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Each view is looked up once here and kept in a field for the listeners and
        // refreshCaptcha.
        View res = inflater.inflate(R.layout.dialog_captcha, null);
        closeButton = res.findViewById(R.id.iv_close);
        captchaInput = res.findViewById(R.id.et_captcha);
        captchaImage = res.findViewById(R.id.iv_captcha);
        refreshButton = res.findViewById(R.id.tv_refresh);
        submitButton = res.findViewById(R.id.btn_submit);

        return res;
    }


}

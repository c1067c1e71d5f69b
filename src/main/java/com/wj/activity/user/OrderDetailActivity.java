/*
 * Shows one order passed in as the serializable "orderBean" extra: title, price, state, id, and
 * creation and payment times, plus a QR code fetched from the server. initViews reads the order
 * and starts the QR request, and initPage fills the text views. onClick handles going back,
 * copying order details to the clipboard, opening the order's tid and fetching the QR code again.
 * createTime and payTime are kept in fields so the copy action reuses the values initPage read.
 */
package com.wj.activity.user;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import res.R;
import app.net.ApiUrls;
import com.google.zxing.WriterException;
import com.wj.activity.base.BaseActivity;
import com.wj.bean.OrderBean;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.UrlFetchTask;
import com.bramerel.util.DateUtil;
import com.zxing.utils.QrCodeUtil;

public class OrderDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout backButton, tidLayout;
	private TextView orderTitleText, priceText, stateText, payTimeText,
			createTimeText, orderIdText, titleBarText;
	private Button copyButton;
	private ImageView statusIcon;
	private OrderBean order;
	private String createTime, payTime;
	private LinearLayout qrLayout;
	private TextView qrCodeText;
	private ImageView qrImage;
	private TextView refreshButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
	}

	/**
	 * NewApi is suppressed for View.setBackground, which only exists from API 16.
	 */
	@SuppressLint("NewApi")
	@Override
	public void setListeners() {
		tidLayout = (LinearLayout) findViewById(R.id.ll_order_tid);
		tidLayout.setBackground(getResources().getDrawable(R.drawable.order_tid_background));
		backButton = (LinearLayout) findViewById(R.id.rl_back_order);
		titleBarText = (TextView) findViewById(R.id.tv_title);
		copyButton = (Button) findViewById(R.id.btn_order_copy);
		statusIcon = (ImageView) findViewById(R.id.iv_order_status);
		orderTitleText = (TextView) findViewById(R.id.tv_order_title);
		priceText = (TextView) findViewById(R.id.tv_order_price);
		stateText = (TextView) findViewById(R.id.tv_order_state);
		orderIdText = (TextView) findViewById(R.id.tv_order_id);
		createTimeText = (TextView) findViewById(R.id.tv_order_create_time);
		payTimeText = (TextView) findViewById(R.id.tv_order_pay_time);
		qrLayout = (LinearLayout) findViewById(R.id.ll_order_detail_qr);
		qrImage = (ImageView) findViewById(R.id.iv_order_detail_qr_pic);
		refreshButton = (TextView) findViewById(R.id.tv_order_detail_refresh);
        qrCodeText = (TextView) findViewById(R.id.tv_order_qrcode_number);
	}

	@Override
	public void initViews() {
		// Every later method reads order, so this screen needs the extra to be present.
		order = (OrderBean) getIntent().getSerializableExtra("orderBean");
        loadQrCode();
	}

	@Override
	public void initData() {
		backButton.setOnClickListener(this);
		copyButton.setOnClickListener(this);
		tidLayout.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rl_back_order) {
			finish();
		} else if (id == R.id.btn_order_copy) {
			// 复制订单信息
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Uses createTime and payTime set in initPage; formatTime turns an empty value into an
			// empty line.
			String copyText = "订单编号:" + order.getOrder_id() + "\n创建时间:"
					+ formatTime(createTime) + "\n付款时间:" + formatTime(payTime);
			cm.setText(copyText);
			showToast("复制信息成功");
		} else if (id == R.id.ll_order_tid) {
			openDetailById(order.getTid());
		} else if (id == R.id.tv_order_detail_refresh) {
			loadQrCode();
		}
	}

    private void loadQrCode() {
        // onBegin hides the QR area while the request runs. onSuccess shows it only for a result
        // longer than 5 characters, so an empty result or one of 1 to 5 characters leaves it
        // hidden.
        UrlFetchTask task = new UrlFetchTask(activityContext, new BeginSuccessListener() {
            @Override
            public void onBegin() {
                qrLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    if (result.length() > 5) {
                        qrLayout.setVisibility(View.VISIBLE);
                        showQrCode(result);
                    }
                } else {
                    qrLayout.setVisibility(View.GONE);
                }
            }
        });
        // The order's tid is appended as a query parameter after the QR path.
        task.execute(ApiUrls.baseUrl + ApiUrls.changeQrPath + "&tid=" + order.getTid());
    }

	// time is in seconds
	private String formatTime(String time) {
		// Returns an empty string for null or empty values and throws NumberFormatException for
		// non-numeric values. For example, "1500000000" becomes 1500000000000 ms before formatting.
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		long timeLong = Long.parseLong(time);
		return DateUtil.format(timeLong * 1000, "yyyy-MM-dd HH:mm:ss");
	}

	@Override
	protected void initPage() {
		statusIcon.setBackgroundResource(R.drawable.order_status_icon);
		orderTitleText.setText(order.getOrder_title());
		priceText.setText(order.getTotal_fee());
		// Only "pay" and "unpay" change the state text; any other state keeps whatever the layout
		// set.
		if (order.getState().equals("pay")) {
			stateText.setText("已付款");
		}
		if (order.getState().equals("unpay")) {
			stateText.setText("等待付款");
		}
		orderIdText.setText(order.getOrder_id());
		createTime = order.getDateline();
		payTime = order.getPaytime();
		createTimeText.setText(formatTime(createTime));
		payTimeText.setText(formatTime(payTime));
		titleBarText.setText("订单详情");
	}

	/**
	 * Example: "12345678" is displayed as "1234 5678 " with a trailing space. A WriterException is
	 * only logged, which leaves the number shown without an image.
	 */
	public void showQrCode(String code) {
		try {
			// the number is shown in groups of four, the QR code encodes it unchanged
			String spacedCode = code.replaceAll("(.{4})", "$1 ");
			qrCodeText.setText(spacedCode);
			Bitmap bit = QrCodeUtil.createQrBitmap(code);
			qrImage.setImageBitmap(bit);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
}

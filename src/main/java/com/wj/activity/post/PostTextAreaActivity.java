/*
 * Full-screen editor for one multi-line form value: it shows the text and title passed in, and on
 * confirm returns the edited text as resultStr with RESULT_TEXT_AREA, the code PostServiceActivity
 * checks. Leaving through the back view or the system back key exits directly when the field is
 * empty, and otherwise asks first and drops the input.
 */
package com.wj.activity.post;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wj.activity.base.BaseActivity;
import res.R;

/**
 * [服务发布]的多行文本输入界面activity
 */
public class PostTextAreaActivity extends BaseActivity {

	/**
	 * The caller checks this result code alongside its own request code.
	 */
	public static final int RESULT_TEXT_AREA = 201;

	private View backView;

	private EditText inputEdit;
	private TextView titleText;
	private Button confirmButton;

	@Override
	protected void initPage() {

	}

	@Override
	public void initViews() {
		Intent intent = getIntent();

		String inputStr = intent.getStringExtra("input");

		String title = intent.getStringExtra("title");

		this.inputEdit.setText(inputStr);
		this.confirmButton.setText("确定");
		this.titleText.setText(title);

		// Moves the cursor to the end of the preset text; this needs the input extra, which the
		// caller in this package always passes.
		this.inputEdit.setSelection(inputStr.length());// 让光标跳到字符末尾
	}

	@Override
	public void initData() {

		this.confirmButton.setOnClickListener(this);
		this.backView.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		exitWithConfirm();
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any action, and every click is still passed to the base
		// handler afterwards.
		this.hideKeyboard();
		if (v.getId() == R.id.post_text_area_back) {
			exitWithConfirm();
		} else if (v.getId() == R.id.post_text_area_confirm) {

			String returnStr = this.inputEdit.getText().toString();

			Intent returnDataIntent = new Intent();
			returnDataIntent.putExtra("resultStr", returnStr);

			setResult(RESULT_TEXT_AREA, returnDataIntent);
			finish();

		}

		super.onClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_post_textarea);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setListeners() {
		this.inputEdit = (EditText) this
				.findViewById(R.id.post_text_area_input_edit);
		this.backView = this.findViewById(R.id.post_text_area_back);
		this.titleText = (TextView) this.findViewById(R.id.post_text_area_title);
		this.confirmButton = (Button) this
				.findViewById(R.id.post_text_area_confirm);
	}

	public void exitWithConfirm() {
		// Empty input is left without asking; otherwise a confirmation appears, and its cancel
		// button does nothing.
		if (TextUtils.isEmpty(this.inputEdit.getText().toString())) {
			finish();
		} else {
			showAlertDialog("返回将不保留您的输入内容，确定返回吗?", true, true,
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							PostTextAreaActivity.this.finish();
						}
					}, new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
		}
	}

}

/*
 * Collects a sign-up for one activity thread and posts it, together with any picked images. The
 * intent extras "activity" and "beans" fill the form in initViews. initViews needs the views that
 * setListeners finds, and initData then wires the adapter that initViews builds. The handler adds
 * one required input per bean and sets up the person count input once initViews has returned.
 * onClick validates the form and builds a parameter map, and PostResultTask posts it. onResult
 * then reads the reply and either finishes or opens payment. onActivityResult folds camera,
 * gallery and payment results back into imagePaths.
 */
package com.wj.activity.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.activity.base.BaseActivity;
import com.wj.activity.base.BaseImageActivity;
import com.wj.activity.common.PayWayActivity;
import com.wj.activity.post.ImageFileListActivity;
import com.wj.adapter.web.WebPostsImageListAdapter;
import com.wj.bean.BaoMingBean;
import com.wj.bean.JoinActivityValue;
import com.wj.customview.OtherGridView;
import com.wj.customview.MenuPopupWindow;
import com.wj.interfac.DynamicCallback;
import com.wj.taskload.PostResultTask;
import com.bramerel.util.DeviceInfo;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.CameraUtils;
import com.bramerel.util.TextUtil;
import com.bramerel.util.ConfigUtil;
import app.net.ApiUrls;
import res.R;
import json.JsonUtil;
import model.ResponseData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up form for one activity thread. It is filled from the "activity" and "beans" extras and
 * posts the form and images through PostResultTask. The server reply arrives in onResult.
 */
public class BaoMingActivity extends BaseActivity implements DynamicCallback, View.OnClickListener
{

    /**
     * One bean per required field. Handler message 1 turns each bean into an EditText tagged with
     * the bean's name, and that name later becomes the form key.
     */
    private List<BaoMingBean> beans;

    private int remainingSlots;

    /**
     * Numeric values stay as strings from the extra and are parsed where used. minPicCount is set
     * to "0" when the extra has none, so the parseInt calls in onClick and submitApply get a
     * number.
     */
    private String expiration, activityNumber, appliedNumber, tipMsg, friendCount, auctionStartPrice,
            auctionType, threadId, formHash, credit, creditSecond, minPicCount;

    /**
     * Filled only by handler message 1, so it stays empty until that message runs. onClick
     * requires each entry to be non-empty, and both param builders send each entry under its tag.
     */
    private List<EditText> fieldInputs;

    private TextView noticeView, personCountInput, messageInput, deductionTip, auctionPriceTip,
            bidPriceInput, uploadTip;

    private Button submitButton;

    private ImageButton exitButton;

    private LinearLayout fieldContainer;

    private ProgressBar progressBar;

    //*****************************图片上传相关***************************
    private View rootView;

    private MenuPopupWindow menupopWindow;

    /**
     * File that the camera capture writes to; onActivityResult appends its path when a result
     * comes back as RESULT_OK.
     */
    private File photoHead;

    /**
     * Selected image paths. They are handed to imageAdapter through setCheckedList and posted as
     * the upload by PostResultTask, and their count is checked against minPicCount before any
     * post.
     */
    private ArrayList<String> imagePaths;

    WebPostsImageListAdapter imageAdapter;

    private OtherGridView imageGrid;

    private ImageLoader imageLoader;

    /**
     * Request code for PayWayActivity; onActivityResult matches it to pass a 2004 result up to the
     * caller.
     */
    public static final int REQUEST_CODE_PAY = 1005;

    // 0: show the person count input, 1: add an input for each required field
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // A friendCount of "1" pre-fills 1 and hides the input, so a single-person
                // activity never asks for a count. Otherwise the input is shown with the cap in
                // its hint, e.g. "3".
                case 0:
                    if (!TextUtils.isEmpty(friendCount) && Integer.parseInt(friendCount) == 1)
                    {
                        personCountInput.setText("1");
                        personCountInput.setVisibility(View.GONE);
                    }
                    else
                    {
                        personCountInput.setVisibility(View.VISIBLE);
                        personCountInput.setHint("请输入报名人数" + "(最多报名" + friendCount + "人)");
                    }
                    break;
                // Builds one borderless input plus a 2px divider for each bean, in bean order, and
                // prefills any value the bean already carries.
                case 1:
                    for (int i = 0; i < beans.size(); i++)
                    {
                        BaoMingBean bean = beans.get(i);
                        EditText et = new EditText(BaoMingActivity.this);
                        et.setTag(bean.getName());
                        et.setHint(bean.getTitle() + "(必填)");
                        et.setTextSize(16);
                        et.setBackgroundDrawable(null);
                        et.setPadding(30, 0, 30, 0);
                        et.setHeight(ConfigUtil.dip2px(BaoMingActivity.this, 50));
                        et.setHintTextColor(Color.rgb(156, 160, 165));

                        if (!TextUtils.isEmpty(bean.getValue()))
                        {
                            et.setText(bean.getValue());
                        }

                        // This 15dp padding overrides the 30px padding set a few lines earlier,
                        // since the later setPadding call wins.
                        int padding = ConfigUtil.dip2px(BaoMingActivity.this, 15);
                        et.setPadding(padding, 0, padding, 0);
                        fieldInputs.add(et);

                        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                                WindowManager.LayoutParams.FILL_PARENT, 2);
                        View line = new View(BaoMingActivity.this);
                        line.setLayoutParams(lineParams);
                        line.setBackgroundColor(Color.argb(255, 230, 231, 232));

                        fieldContainer.addView(et);
                        fieldContainer.addView(line);
                    }
                    break;
            }
        }
    };

    /**
     * "[0-9]*" also matches the empty string, so "" returns true and callers pair this with
     * TextUtils.isEmpty to reject blanks. "12" gives true; "-3" and "1.5" give false.
     */
    public static boolean isNumeric(String str)
    {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * Builds the ordinary sign-up form with the fixed keys first and then each field input's
     * trimmed text under its tag. A tag equal to a fixed key such as "message" therefore replaces
     * that key's value.
     */
    private HashMap<String, String> buildApplyParams(int friend, String due)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ext_friendnum", friend + "");
        params.put("message", due);
        params.put("activitysubmit", "YES");
        params.put("formhash", formHash);
        params.put("deviceid", DeviceInfo.getDeviceId(this));

        for (int i = 0; i < fieldInputs.size(); i++)
        {
            params.put(fieldInputs.get(i).getTag().toString(), fieldInputs.get(i).getText()
                    .toString().trim());
        }
        return params;
    }

    /**
     * Same form as buildApplyParams but for an auction: the party size is fixed at 1 and the bid
     * is sent as ext_jingpaijiage.
     */
    private HashMap<String, String> buildAuctionParams(int bidPrice, String due)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ext_friendnum", 1 + "");
        params.put("ext_jingpaijiage", bidPrice + "");
        params.put("message", due);
        params.put("activitysubmit", "YES");
        params.put("formhash", formHash);
        params.put("deviceid", DeviceInfo.getDeviceId(this));
        for (int i = 0; i < fieldInputs.size(); i++)
        {
            params.put(fieldInputs.get(i).getTag().toString(), fieldInputs.get(i).getText()
                    .toString().trim());
        }
        return params;
    }

    /**
     * Repeats the image-count check before posting. While the request runs the button is hidden
     * and unclickable; onResult restores it.
     */
    public void submitApply(int friend, String due)
    {
        HashMap<String, String> map = buildApplyParams(friend, due);
        if (imagePaths.size() >= Integer.parseInt(minPicCount))
        {
            // The URL comes from TextUtil.buildUrl with the base, the apply path, threadId and the
            // apply param. The auction path in onClick concatenates the same pieces directly.
            new PostResultTask(imagePaths, this, this, map).execute(TextUtil.buildUrl(
                    ApiUrls.baseUrl + ApiUrls.activityApplyUrl, threadId, ApiUrls.activityApplyParam));
            // The button stays hidden and unclickable, with the progress bar shown, until onResult
            // restores them.
            submitButton.setClickable(false);
            progressBar.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);
        }
        else
        {
            showToast("至少上传" + Integer.parseInt(minPicCount) + "张图片");
        }
    }

    @Override
    public void initPage()
    {

    }

    @Override
    public void initViews()
    {
        // A missing "beans" extra becomes an empty list, so the size check and the handler loop
        // run with no fields.
        beans = (List<BaoMingBean>) getIntent().getSerializableExtra("beans");
        if (beans == null)
        {
            beans = new ArrayList<BaoMingBean>();
        }
        JoinActivityValue activity = (JoinActivityValue) getIntent().getSerializableExtra(
                "activity");

        friendCount = activity.getFirends();
        // Only a cap above 1 makes the count input numeric; a cap of "1" is handled by message 0,
        // which hides the input.
        if (!TextUtils.isEmpty(friendCount) && Integer.parseInt(friendCount) > 1)
        {
            personCountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        expiration = activity.getActivityexpiration();
        activityNumber = activity.getActivitynumber();
        appliedNumber = activity.getApplynumbers();
        threadId = activity.getTid();

        auctionStartPrice = activity.getJingpai();
        formHash = activity.getFormhash();
        credit = activity.getCredit();
        creditSecond = activity.getCreadit2();
        auctionType = activity.getJingpaitype();
        minPicCount = TextUtils.isEmpty(activity.getExtPicNum()) ? "0" : activity.getExtPicNum();

        fieldInputs = new ArrayList<EditText>();
        tipMsg = activity.getTipmsg();
        if (tipMsg != null)
        {
            messageInput.setHint(tipMsg + "(请输入报名留言)");
        }
        // Worked example: activityNumber "20" and appliedNumber "5" give remainingSlots 15. If
        // either is empty, the value stays 0.
        if (!TextUtils.isEmpty(activityNumber) && !TextUtils.isEmpty(appliedNumber)
                && !"".equals(activityNumber) && !"".equals(appliedNumber))
        {
            remainingSlots = Integer.parseInt(activityNumber) - Integer.parseInt(appliedNumber);
        }
        if (!TextUtils.isEmpty(activityNumber) && !TextUtils.isEmpty(appliedNumber))
        {}

        // The image grid is shown only for a non-zero minimum, e.g. a minPicCount of "2".
        if (!TextUtils.isEmpty(minPicCount) && Integer.parseInt(minPicCount) != 0)
        {
            imageGrid.setVisibility(View.VISIBLE);
        }
        if (beans.size() > 0)
        {
            // The message is posted to the handler, so the field inputs are added after initViews
            // returns rather than during it.
            handler.sendEmptyMessage(1);
        }
        // Any auctionType other than "0", null included, shows the bid input and the start price.
        // Only "0" sends message 0 to set up the person count.
        if (!"0".equals(auctionType))
        {
            bidPriceInput.setVisibility(View.VISIBLE);
            auctionPriceTip.setVisibility(View.VISIBLE);
            auctionPriceTip.setText("此次竞拍起拍价为" + auctionStartPrice);
        }
        else if ("0".equals(auctionType))
        {
            handler.sendEmptyMessage(0);
        }

        // The deduction tips are set in order, so a later one replaces an earlier one. Credit "10"
        // alone shows the first tip and creditSecond "5" alone the second. When both are above 0,
        // the combined text set further down wins.
        int creditAmount = 0, creditSecondAmount = 0;
        if (TextUtils.isEmpty(credit))
        {
            creditAmount = 0;
        }
        else
        {
            creditAmount = Integer.parseInt(credit);
        }
        if (creditAmount > 0)
        {
            deductionTip.setText("此次活动将要扣除" + credit + "威望");
            deductionTip.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(creditSecond))
        {
            creditSecondAmount = 0;
        }
        else
        {
            creditSecondAmount = Integer.parseInt(creditSecond);
        }
        if (creditSecondAmount > 0)
        {
            deductionTip.setText("此次活动将要扣除" + creditSecond + "旺财");
            deductionTip.setVisibility(View.VISIBLE);
        }

        // An empty minPicCount shows no upload tip, like the guarded check above.
        if (!TextUtils.isEmpty(minPicCount) && Integer.parseInt(minPicCount) > 0)
        {
            uploadTip.setText("至少上传" + minPicCount + "张图片");
            uploadTip.setVisibility(View.VISIBLE);
        }

        // Overrides whichever single deduction tip was set above when both amounts are positive.
        if (creditSecondAmount > 0 && creditAmount > 0)
        {
            deductionTip.setText("此次活动将要分别扣除" + credit + "威望/" + creditSecond + "旺财");
            deductionTip.setVisibility(View.VISIBLE);
        }

        // imagePaths and its adapter are created here, so initData, which attaches the adapter's
        // listener, has to run after initViews.
        imageLoader = ImageLoader.getInstance();
        imagePaths = new ArrayList<String>();
        imageAdapter = new WebPostsImageListAdapter(this, imagePaths, imageLoader);
        imageGrid.setAdapter(imageAdapter);
    }

    @Override
    public void initData()
    {
        submitButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        imageAdapter.setOnGridViewItemClickListener(new WebPostsImageListAdapter.WebPostsItemClickListener()
        {
            @Override
            public void onPicDelete(String filePath, String id)
            {
                // 删除照片的点击事件 (取消照片，从集合中删除)
                imagePaths.remove(filePath);
                // After removing the path (by string equality), the list is pushed back to the
                // adapter so the grid redraws.
                imageAdapter.setCheckedList(imagePaths);
            }

            @Override
            public void onPicClick(int position, boolean canAdd)
            {
                // Only the add cell acts here; a click with canAdd false does nothing.
                if (canAdd)
                {// 添加图片的点击事件
                    // Below MAX_SELECT_COUNT the source popup opens; at the limit, an alert with a
                    // no-op button is shown instead.
                    if (imagePaths.size() < BaseImageActivity.MAX_SELECT_COUNT)
                    {
                        // The popup is created once and reused. Its listener reads imagePaths at
                        // click time, so the gallery always receives the current selection.
                        if (menupopWindow == null)
                        {
                            menupopWindow = new MenuPopupWindow(activityContext, new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    int id = v.getId();
                                    if (id == R.id.takePhotoButton)
                                    {// 打开相机
                                        // The camera result comes back through onActivityResult
                                        // with RESULT_OK, where photoHead's path is appended.
                                        photoHead = CameraUtils.captureImageFile(BaoMingActivity.this);
                                    }
                                    else if (id == R.id.pickPhotoButton)
                                    {// 打开图库
                                        Intent intent = new Intent(activityContext,
                                                ImageFileListActivity.class);
                                        intent.putStringArrayListExtra("checkedList", imagePaths);
                                        // onActivityResult treats a result code of 2001 carrying a
                                        // "checkedList" extra as the new imagePaths.
                                        startActivityForResult(intent, 1001);
                                    }
                                    // The popup is dismissed after either button.
                                    menupopWindow.dismiss();
                                }
                            });
                        }
                        menupopWindow.showAtLocation(rootView, Gravity.BOTTOM
                                | Gravity.CENTER_HORIZONTAL, 0, 0);

                    }
                    else
                    {
                        showAlertDialog("最多只能选9张图片", true, false, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                            }
                        }, null);
                    }
                }
            }
        });
    }

    @Override
    public void onResult(String result)
    {
        if (!TextUtils.isEmpty(result))
        {
            try
            {
                // Expected reply shape: a top-level "Message" object holding "messagestr" and an
                // "order" object with "orderid" and "needpay". A missing Message or messagestr
                // throws JSONException, which is caught below, and no dialog is shown.
                JSONObject obj = new JSONObject(result);
                obj = obj.getJSONObject("Message");
                String msg = obj.getString("messagestr");
                JSONObject jsonObject = JsonUtil.getJsonObject("order", obj);
                String orderId = JsonUtil.getString("orderid", jsonObject);
                int needPay = JsonUtil.getInt("needpay", jsonObject);

                if (!TextUtils.isEmpty(msg))
                {
                    // Success is detected by substring. A needpay of 1 opens PayWayActivity with
                    // the orderid; any other value returns 1001 to the caller and finishes.
                    if (msg.contains("活动申请成功"))
                    {
                        if (needPay != 1)
                        {
                            setResult(1001);
                            finish();
                        }
                        else
                        {
                            Intent intent = new Intent(activityContext, PayWayActivity.class);
                            intent.putExtra("orderid", orderId);
                            this.startActivityForResult(intent, REQUEST_CODE_PAY);
                        }
                    }
                    else if ("activity_maxlimit".equals(msg))
                    {
                        // The server code "activity_maxlimit" is replaced with a local message;
                        // any other text is shown as it arrives.
                        showSimpleDialog("活动报名人数已满");
                    }
                    else
                    {
                        showSimpleDialog(msg);
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            showToast("网络不给力，请稍后重试");
        }
        // Runs after both the parse block and the empty-reply toast, so the submit button comes
        // back even when a payment screen was just started.
        progressBar.setVisibility(View.GONE);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setClickable(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The checks are independent. Result code 2001 replaces the list, RESULT_OK appends
        // photoHead, and a payment result of 2004 is passed up before finishing.
        if (resultCode == 2001)
        {
            imagePaths = data.getStringArrayListExtra("checkedList");
        }
        if (resultCode == Activity.RESULT_OK)
        {
            imagePaths.add(photoHead.toString());
        }
        if (requestCode == REQUEST_CODE_PAY)
        {
            if (resultCode == 2004)
            {
                setResult(2004);
                finish();
            }
        }
        // The adapter is refreshed after the checks, since imagePaths may now be a new list object
        // from the picker.
        imageAdapter.setCheckedList(imagePaths);
    }

    @Override
    public void onBackPressed()
    {
        // Back and the exit button both go through the same confirmation dialog instead of
        // finishing directly.
        showConfirmFinishDialog(getResources().getText(R.string.exitPrompt)
                .toString(), R.string.confirm, R.string.cancel);

    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.submitButton)
        {
            // Validation order is network, then each required field non-empty, then image count,
            // then a branch on auctionType. The first failure shows a toast and returns.
            if (NetworkUtil.isNetworkAvailable(activityContext))
            {// 有网转态
                String due = messageInput.getText().toString().trim();
                String prince = bidPriceInput.getText().toString().trim();
                // An empty friendCount gives 0, which takes the single-person branch below and
                // sends 1.
                int friend = TextUtils.isEmpty(friendCount) ? 0 : Integer.parseInt(friendCount);
                for (TextView input : fieldInputs)
                {
                    if (TextUtils.isEmpty(input.getText().toString().trim()))
                    {
                        showToast("必填项不能为空!");
                        return;
                    }
                }
                if (imagePaths.size() < Integer.parseInt(minPicCount))
                {
                    showToast("至少上传" + Integer.parseInt(minPicCount) + "张图片");
                    return;
                }
                // "1" is the auction path and "0" the ordinary one; any other value passes
                // validation but posts nothing.
                if ("1".equals(auctionType))
                {
                    if (!isNumeric(prince) || TextUtils.isEmpty(prince))
                    {
                        showToast("起拍价格必须为数字!");
                        return;
                    }
                    // Worked example: with auctionStartPrice "100", a bid of "80" shows a toast
                    // and returns, while "150" is posted as ext_jingpaijiage 150.
                    int bidPrice = Integer.parseInt(bidPriceInput.getText().toString().trim());
                    if (bidPrice >= Integer.parseInt(auctionStartPrice))
                    {
                        HashMap<String, String> map = buildAuctionParams(bidPrice, due);
                        // The 130-character message limit is checked only on the auction path, and
                        // only after the map is built.
                        if (due.length() >= 130)
                        {
                            showToast("报名留言字数不能大于130字");
                            return;
                        }
                        new PostResultTask(imagePaths, this, this, map).execute(ApiUrls.baseUrl
                                + ApiUrls.activityApplyUrl + threadId
                                + ApiUrls.activityApplyParam);
                        submitButton.setClickable(false);
                        progressBar.setVisibility(View.VISIBLE);
                        submitButton.setVisibility(View.GONE);
                    }
                    else
                    {
                        // Resets the button state to its idle form before the toast.
                        submitButton.setClickable(true);
                        progressBar.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                        showToast("您的竞拍价格不能小于:  " + auctionStartPrice);
                        return;
                    }
                }
                else if ("0".equals(auctionType))
                {
                    // A limit above 1 sends the entered person count, and a limit of 1 or less sends
                    // 1.
                    if (friend > 1)
                    {
                        String count = personCountInput.getText().toString().trim();
                        if (!isNumeric(count) || TextUtils.isEmpty(count))
                        {
                            showToast("报名人数必须是数字");
                            return;
                        }
                        // Worked example: with friend 3, a count of "4" is rejected and "2" is
                        // submitted as ext_friendnum 2.
                        if (Integer.parseInt(count) > friend)
                        {
                            submitButton.setClickable(true);
                            progressBar.setVisibility(View.GONE);
                            submitButton.setVisibility(View.VISIBLE);
                            showToast("报名人数不能大于总人数");
                            return;
                        }
                        submitApply(Integer.parseInt(count), due);
                    }
                    else
                    {
                        submitApply(1, due);
                    }
                }
            }
            else
            {
                showToast("网络不给力，请稍后重试!");
            }

        }
        else if (id == R.id.exitButton)
        {
            showConfirmFinishDialog(getResources().getText(R.string.exitPrompt)
                    .toString(), R.string.confirm, R.string.cancel);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Adjust-pan keeps the window's size and shifts the content so the focused input stays
        // visible above the keyboard.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The layout is set before super.onCreate, so it is already in place while the base
        // class's onCreate runs.
        setContentView(R.layout.activityBaoMing);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        // Unregisters from the default EventBus and clears pending handler work before the
        // activity is torn down.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        if (handler != null)
            handler.removeCallbacksAndMessages(this);
        super.onDestroy();
    }

    public void setGetData(ResponseData result)
    {

    }

    @Override
    public void setListeners()
    {
        // Finds every view the other methods use; initViews, the handler and onClick all need
        // these assigned first.
        rootView = findViewById(R.id.rootView);
        submitButton = (Button) findViewById(R.id.submitButton);
        exitButton = (ImageButton) findViewById(R.id.exitButton);

        personCountInput = (TextView) findViewById(R.id.personCountInput);
        messageInput = (TextView) findViewById(R.id.messageInput);
        noticeView = (TextView) findViewById(R.id.noticeView);
        fieldContainer = (LinearLayout) findViewById(R.id.fieldContainer);
        deductionTip = (TextView) findViewById(R.id.deductionTip);
        uploadTip = (TextView) findViewById(R.id.uploadTip);
        bidPriceInput = (TextView) findViewById(R.id.bidPriceInput);
        auctionPriceTip = (TextView) findViewById(R.id.auctionPriceTip);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        imageGrid = (OtherGridView) findViewById(R.id.imageGrid);
    }

}

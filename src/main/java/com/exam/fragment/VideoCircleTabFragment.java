/*
 * Hosts a two-page feed whose pages are both VideoCircleDynamicTopicFragment instances, each told
 * its index through arguments, switched by a fixed tab indicator bound to a ViewPager.
 * setListeners finds the views, registers on the EventBus and creates the publish popup; initViews
 * and initData read those fields, so setListeners must run first. A local broadcast receiver and
 * the EventBus subscription push like counts, reward popups and tab resets into the pages.
 * Publishing goes through login, the bottom popup and, for recording, a camera and microphone
 * permission check whose answer returns through onRequestPermissionsResult.
 */
package com.exam.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;

import com.elvishew.xlog.XLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.dalriro.VideoRecordActivity;
import com.wj.activity.base.BaseActivity;
import com.wj.activity.common.LoginActivity;
import com.wj.activity.post.ImageFileListActivity;
import com.wj.activity.videocircle.PostTopicalActivity;
import com.wj.adapter.IndicatorFragmentAdapter;
import com.wj.bean.EventData;
import com.wj.bean.RewardInfoBean;
import com.wj.customview.BottomPopupwindow;
import com.wj.customview.CustomViewPager;
import com.wj.customview.UpgradePopupwindow;
import com.wj.customview.viewpagerindicator.indicator.FixedIndicatorView;
import com.wj.customview.viewpagerindicator.indicator.Indicator;
import com.wj.customview.viewpagerindicator.indicator.IndicatorController;
import com.wj.customview.viewpagerindicator.indicator.slidebar.SlideBar;
import com.exam.fragment.base.BaseFragment;
import com.bramerel.util.EventBus;
import com.bramerel.util.TextUtil;
import com.bramerel.util.UserSession;

import display.DensityUtil;
import res.R;
import transition.TransitionTextListener;

import java.util.ArrayList;
import java.util.List;

public class VideoCircleTabFragment extends BaseFragment {
    private RelativeLayout titleLayout;//标题布局
    private RelativeLayout publishLayout;//发布布局

    private ImageView ivSearch;//搜索按钮
    private ImageView ivPublishIcon;//发布缩略图，目前没启用
    private FixedIndicatorView indicatorView;//指示器view
    private CustomViewPager viewPager;//viewpager
    private IndicatorController indicatorController;//指示器控制器
    private List<BaseFragment> fragmentList;//fragments
    private List<String> titleList;//指示器标题列表
    /**
     * Tab last picked in the indicator; VodSupportReceiver updates the page at this index.
     */
    private int currentPosition;//当前记录点击的进入位置
    private ImageLoader imageLoader;//图片加载器
    private IndicatorFragmentAdapter pagerAdapter;//适配器
    private BottomPopupwindow postPopupWindow;
    private int selectedTabColor;//点击字体颜色
    private int normalTabColor;    //未点击字体颜色
    private Intent loginIntent;
    /**
     * Ends up holding the last page created in initViews, which is index 1.
     */
    private VideoCircleDynamicTopicFragment topicFragment;
    private VodSupportReceiver vodSupportReceiver;
    /**
     * Request code passed to requestPermissions in checkPermissionAndRecord and matched in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE_RECORD_PERMISSION = 10001;


    /**
     * 拍摄视频权限监听回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_RECORD_PERMISSION:
                // Recording starts when every permission is granted; otherwise the settings
                // dialog is opened.
                boolean allGranted = grantResults.length > 0;
                // An empty grantResults array, as when the request is cancelled, keeps allGranted
                // false, so the settings dialog is shown.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                    }
                }
                if (allGranted) {
                    startVideoRecord();
                } else {
                    showPermissionDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 动态返回刷新数据事件
     */
    @Subscribe
    public void refreshVideoCircleFragmentData(EventData eventData) {
        // Tag 1005 carries a RewardInfoBean: its subject is always shown as a toast, and the
        // upgrade popup opens only when the level is non-empty, centered on the activity's decor
        // view, then filled with level, name and rank.
        if (eventData.getEventTag() == 1005) {//赞赏或者打赏弹框
            RewardInfoBean rewardInfoBean = null;
            if (eventData.getContent() != null && eventData.getContent() instanceof RewardInfoBean) {
                rewardInfoBean = (RewardInfoBean) eventData.getContent();
                if (rewardInfoBean != null) {
                    String subject = rewardInfoBean.getSubject();
                    //获取结果信息
                    String upgrade = rewardInfoBean.getLevel();
                    String value = rewardInfoBean.getName();
                    String exp = rewardInfoBean.getRank();
                    TextUtil.show(subject);
                    if (!TextUtils.isEmpty(upgrade)) {//如果弹框数据为空，就不用展示了
                        UpgradePopupwindow upgradePopupwindow = new UpgradePopupwindow(context);
                        upgradePopupwindow.showAtLocation(baseActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                        upgradePopupwindow.showUpgrade(upgrade, value, exp);
                    }
                }
            }
            // Logged for every 1005 event, whether or not the content was a RewardInfoBean.
            XLog.d("刷新微邻友数据: " + eventData.getEventTag());
        } else if (eventData.getEventTag() != 1013 && eventData.getEventTag() == 1009) {
            // Tag 1009 switches back to the first tab with animation.
            indicatorController.setCurrentItem(0, true);
        }
    }


    /**
     * Left empty; this fragment loads no content of its own.
     */
    @Override
    protected void loadContent() {
    }

    /**
     * 视频点赞状态
     */
    class VodSupportReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "refreshVodSupport" action is handled; missing extras default to -1 and are
            // passed on unchanged.
            if ("refreshVodSupport".equals(intent.getAction())) {
                int support = intent.getIntExtra("support", -1);
                int position = intent.getIntExtra("position", -1);
                XLog.d("点赞数据: " + support + "点击的positon: " + position);
                if (fragmentList != null && fragmentList.size() > 0) {
                    // The update goes to the page at currentPosition, not to whichever page sent
                    // the broadcast, and is skipped if that page is not attached.
                    VideoCircleDynamicTopicFragment fragment = (VideoCircleDynamicTopicFragment) fragmentList.get(currentPosition);
                    if (fragment != null && fragment.isAdded()) {
                        fragment.updateItemState(position, support);
                    }
                }
            }
        }
    }

    @Override
    public void initViews() {

        vodSupportReceiver = new VodSupportReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refreshVodSupport");
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(vodSupportReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(vodSupportReceiver, intentFilter);
        }

        titleList = new ArrayList<String>();
        fragmentList = new ArrayList<BaseFragment>();

        titleList.add("最新动态");
        titleList.add("关注动态");

        // One page per title, so the two titles yield two pages; each gets its index and this
        // class's name as arguments.
        for (int i = 0; i < titleList.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("index", i);
            bundle.putString("ClassName", VideoCircleTabFragment.class.getName());
            topicFragment = new VideoCircleDynamicTopicFragment();
            topicFragment.setArguments(bundle);
            fragmentList.add(topicFragment);
        }
        //设置切换的参数
        float normalSize = (float) DensityUtil.dip2px(context, 19.0f);//未点击字体大小
        // Both sizes are equal, so the transition listener changes only the tab color while the
        // size stays the same.
        float selectedSize = (float) DensityUtil.dip2px(context, 19.0f);//点击字体大小


        selectedTabColor = Color.parseColor("#ff8e00");//点击字体颜色
        normalTabColor = Color.parseColor("#323232");    //未点击字体颜色

        //设置滚动条样式
        SlideBar scrollBar = new SlideBar(context, selectedTabColor, DensityUtil.dip2px(context, 2.0f));
        //设置滚动条长度
        scrollBar.setWidth((int) (normalSize * 4.0f));//滚动条长度
        // Without the indicator view nothing here is set up, and indicatorController stays null.
        if (indicatorView != null) {
            indicatorView.setIsStartLoginActivity(true);
            indicatorView.setScrollBar(scrollBar);
            XLog.d("字体大小: " + normalSize + "==" + selectedSize);
            indicatorView.setOnTransitionListener(
                    new TransitionTextListener().setColor(selectedTabColor, normalTabColor).setSize(
                            //设置字体大小
                            selectedSize, normalSize));//字体缩放
            // Null checks let a repeated call reuse the existing controller and adapter instead of
            // replacing them.
            if (indicatorController == null) {
                indicatorController = new IndicatorController(context, indicatorView, viewPager);
            }
            // With only two pages a limit of 2 keeps both pages alive while swiping.
            viewPager.setOffscreenPageLimit(2);
            if (pagerAdapter == null) {
                pagerAdapter =
                        new IndicatorFragmentAdapter(getChildFragmentManager(), context, fragmentList, titleList);
            }
            indicatorController.setAdapter(pagerAdapter);
        }
    }

    @Override
    public void initData() {
        publishLayout.setOnClickListener(this);
        indicatorView.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                XLog.d("onItemSelected: " + select + "==" + preSelect);
                // Stored before switching so later broadcasts and this callback refer to the same
                // page.
                currentPosition = select;
                indicatorController.setCurrentItem(currentPosition, true);
                //进入任何切换的时候判断是否是黑名单用户，如果是(isBlack == 1 ) 刷新频道所有的数据
                if (UserSession.getInt("isBlack") == 1) {
                    if (fragmentList != null && fragmentList.size() > 0) {
                        VideoCircleDynamicTopicFragment fragment = (VideoCircleDynamicTopicFragment) fragmentList.get(select);
                        if (fragment != null && fragment.isAdded()) {
                            fragment.refreshBlackState(false);
                        }
                    }
                }
            }
        });

        // 未登录时切换到第二页，跳转登录并回到第一页
        indicatorController.setOnIndicatorPageChangeListener(new IndicatorController.OnIndicatorPageChangeListener() {
            @Override
            public void onResumeChange(boolean isResume) {
            }

            /**
             * @param position  页面切换索引
             */
            @Override
            public void onIndicatorPageChange(int position, int fromType) {
                // Only fromType 1 with no stored user id triggers the login redirect; other
                // switches just log.
                XLog.d("onIndicatorPageChange: " + position + "==" + fromType);
                if (context != null) {
                    if (fromType == 1) {
                        if (TextUtils.isEmpty(UserSession.getUserId())) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.putExtra("ClassName", VideoCircleTabFragment.class.getName());

                            context.startActivity(intent);
                            //回退到动态
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    indicatorController.setCurrentItem(0, true);
                                }
                            }, 200); // 延时200毫秒
                        }
                    }
                }

            }
        });
        postPopupWindow.setOnItemSelectListener(new BottomPopupwindow.OnItemSelectListener() {
            @Override
            public void onItemSelect(int selectPosition) {
                // Choice 0 opens the topic post screen, 1 starts camera recording through the host
                // activity, 2 opens the album with videos shown; any other index does nothing.
                switch (selectPosition) {
                    case 0:
                        Intent postTopicalIntent = new Intent(context, PostTopicalActivity.class);
                        //增加一个类型，777代表来自动态弹框的发布。
                        postTopicalIntent.putExtra("typepost", 777);
                        postTopicalIntent.putExtra("ClassName", VideoCircleTabFragment.class.getName());
                        context.startActivity(postTopicalIntent);
                        break;
                    case 1:
                        // Assumes the host context is a BaseActivity; any other context throws
                        // ClassCastException here.
                        BaseActivity baseActivity = (BaseActivity) context;
                        baseActivity.startCameraRecord(baseActivity, VideoCircleTabFragment.class.getName(), false, true, new ArrayList<>());
                        break;
                    case 2:
                        Intent intent = new Intent(context, ImageFileListActivity.class);
                        intent.putExtra("albumselect", true);
                        intent.putExtra("ClassName", VideoCircleTabFragment.class.getName());
                        intent.putExtra("show_video", 1);
                        context.startActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * 检查相机权限
     */
    public void checkPermissionAndRecord() {
        // Both camera and microphone must already be granted to record at once; otherwise both are
        // requested together and the outcome arrives in onRequestPermissionsResult.
        if (hasPermission(context, Manifest.permission.CAMERA) && hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
            startVideoRecord();
        } else {
            // Requested through the fragment, so the answer is delivered to this fragment's
            // onRequestPermissionsResult with this request code.
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_RECORD_PERMISSION);
        }
    }

    private void showPermissionDialog() {
        ((BaseActivity) context).buildAndShowDialog("权限申请", "在设置-应用-示例应用-权限中开启:相机权限、麦克风权限，以正常使用拍照、小视频功能", null, "去设置", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppSettings();
            }
        });
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        //打开本应用的详情设置页
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        startActivity(intent);
    }

    /**
     * 检查是否具有相应动态权限
     */
    public boolean hasPermission(Context context, String permission) {
        // 19 is only the fallback if the package lookup fails; it sends the check to the PermissionChecker.checkSelfPermission
        // branch.
        int targetSdkVersion = 19;
        int result = PackageManager.PERMISSION_DENIED;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Apps targeting API 23 or later ask the context directly; older targets go through
        // PermissionChecker, which also reports app-op denials, and any result other than
        // PERMISSION_GRANTED yields false.
        if (targetSdkVersion >= 23) {
            result = context.checkSelfPermission(permission);
        } else {
            result = PermissionChecker.checkSelfPermission(context, permission);
        }
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void startVideoRecord() {
        Intent intent = new Intent(context, VideoRecordActivity.class);
        // The recorder is told recordAction false and this class as its caller.
        intent.putExtra("recordAction", false);
        intent.putExtra("ClassName", VideoCircleTabFragment.class.getName());
        context.startActivity(intent);
        BaseActivity baseActivity = (BaseActivity) context;
        // Called right after startActivity so the record_enter animation applies to the recorder's
        // entry, with no exit animation for the current screen.
        baseActivity.overridePendingTransition(R.anim.record_enter, 0);
    }

    /**
     * 刷新页面的黑名单状态
     */
    public void refreshFragmentStates() {
        // Page 0 is refreshed with false and every later page with true; pages not yet attached
        // are skipped.
        if (fragmentList != null && fragmentList.size() > 0) {
            for (int i = 0; i < fragmentList.size(); i++) {
                VideoCircleDynamicTopicFragment fragment = (VideoCircleDynamicTopicFragment) fragmentList.get(i);
                if (fragment != null && fragment.isAdded()) {
                    if (i == 0) {
                        fragment.refreshBlackState(false);
                    } else {
                        fragment.refreshBlackState(true);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 9000 with RESULT_OK, and then only for a user whose isBlack is 1,
        // refreshes all pages; super still runs for every result.
        if (requestCode == 9000 && resultCode == Activity.RESULT_OK) {
            XLog.d("加入黑名单");
            if (UserSession.getInt("isBlack") == 1) {
                refreshFragmentStates();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Only the publish layout is handled: a logged-in user gets the bottom popup, anyone
        // without a user id is sent to login.
        if (v.getId() == R.id.rl_publish) {//发布图文动态
            BaseActivity baseActivity = (BaseActivity) context;
            if (!TextUtils.isEmpty(UserSession.getUserId())) {
                postPopupWindow.showAtLocation(baseActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            } else {
                loginIntent = new Intent(this.context, LoginActivity.class);
                startActivity(loginIntent);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent; rootView must be set here because setListeners finds every view
        // inside it.
        rootView = inflater.inflate(R.layout.fragment_video_circle, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in setListeners.
        EventBus.getInstance().unregister(this);
        // Setting the field to null after unregistering means a second pass does not unregister
        // the same receiver again.
        if (vodSupportReceiver != null && context != null) {
            context.unregisterReceiver(vodSupportReceiver);
            vodSupportReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void setListeners() {
        titleLayout = rootView.findViewById(R.id.rl_title);
        publishLayout = rootView.findViewById(R.id.rl_publish);
        ivSearch = rootView.findViewById(R.id.iv_search);
        indicatorView = rootView.findViewById(R.id.indicator_view);
        viewPager = rootView.findViewById(R.id.view_pager);
        // Registration here lets refreshVideoCircleFragmentData receive events; onDestroy undoes
        // it.
        EventBus.getInstance().register(this);
        imageLoader = ImageLoader.getInstance();

        // Created here so initData can attach its item listener, which requires this method to
        // have run first.
        postPopupWindow = new BottomPopupwindow(context);
    }
}

/*
 * Runs the launch flow: a privacy-agreement gate, then either a guide pager or the splash screen
 * with an optional downloaded advert, ending in the main screen. onResume proceeds at once when
 * the agreement flag is stored, or otherwise shows the agreement dialog. Acceptance hands
 * proceedAfterPrivacy to SDK init, and that method runs checkFirstLaunch to pick between the guide
 * and the splash. initData fades in the splash image and, when advert files exist, shows a random
 * one with a second fade. adClicked and shouldEnterMain together let the automatic jump to the
 * main screen start at most once, and never after an advert tap.
 */
package com.wj.activity.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.dorvalio.app.activity.main.MainActivity;
import cn.dorvalio.app.util.DeepLinkRouter;

import com.elvishew.xlog.XLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.wj.activity.base.BaseActivity;
import com.wj.app.AppApplication;
import com.wj.bean.AdvertBean;
import com.wj.dao.UserDao;
import com.wj.interfac.StartFinishListener;
import com.wj.service.CheckResourceService;
import com.wj.taskload.VersionCheckTask;
import com.bramerel.util.AppInfoUtil;
import com.bramerel.util.AppPaths;
import com.bramerel.util.DialogUtil2;
import com.bramerel.util.FileUtil;
import com.bramerel.util.JsonUtils;
import com.bramerel.util.UserSession;

import app.net.ApiUrls;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WelcomeActivity extends BaseActivity {

    private String defaultId = "-1";
    /**
     * Set by an advert tap. It blocks the automatic entry in enterMainIfNeeded, because the tap
     * routes elsewhere and finishes this screen itself.
     */
    private boolean adClicked;
    /**
     * Holds the session's "versionName" as read in checkFirstLaunch. It is written back when the
     * guide is completed.
     */
    private String storedVersion = "";
    private ImageLoader imageLoader;
    /**
     * The pager adapter serves these ImageViews directly as its pages.
     */
    private List<ImageView> guidePages;
    private ImageView splashImage;
    private ViewPager guidePager;
    /**
     * Holds the file names found in the ads directory. An empty list means no advert is shown and
     * the first fade runs longer.
     */
    private ArrayList<String> adFiles;
    /**
     * A one-shot guard, cleared on the first automatic entry so a later animation end cannot open
     * the main screen again.
     */
    private boolean shouldEnterMain = true;
    private VersionCheckTask taskLoader;
    private String forumId;
    /**
     * parseDeepLink fills these fields and startMainActivity forwards them. They stay null unless
     * the activity was started by a VIEW intent with data.
     */
    private String topicId;
    private String deepLinkUrl;
    private String pendingTitle;

    /**
     * The list is created here so the adapter and the guide setup never see null.
     */
    public WelcomeActivity(){
        guidePages = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
    }

    /**
     * Each page object is the ImageView itself. That is why isViewFromObject is an identity check
     * and instantiateItem returns the same view it adds.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        public int getCount() {
            return guidePages.size();
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(guidePages.get(position));
        }

        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(guidePages.get(position));
            return guidePages.get(position);
        }
    }

    @Override
    public void setListeners() {
    }

    @Override
    public void initViews() {
        splashImage = (ImageView) findViewById(res.R.id.splash_image);
    }

    @Override
    public void initData() {
        initScreenMetrics();
        imageLoader = ImageLoader.getInstance();
        syncPasswordIfNeeded();
        Animation anim = new AlphaAnimation(0.3f, 1.0f);
        adFiles = loadAdFiles();
        // The first fade runs 3 s when there are no adverts and 1.5 s when there are. An advert's
        // own 3 s fade then follows, so that path takes about 4.5 s in total.
        if (adFiles.size() == 0) {
            anim.setDuration(3000L);
        } else {
            anim.setDuration(1500L);
        }
        splashImage.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (adFiles.size() == 0) {
                    enterMainIfNeeded();

                } else {
                    showAdvert();
                    AlphaAnimation anim = new AlphaAnimation(0f, 1.0f);
                    anim.setDuration(3000);
                    anim.setInterpolator(new DecelerateInterpolator());
                    splashImage.startAnimation(anim);
                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Entry to the main screen waits until the advert fade ends, and is
                            // skipped if the advert was tapped before then.
                            enterMainIfNeeded();
                        }
                    });
                }
            }

        });
    }

    @Override
    protected void initPage() {

    }

    public ArrayList<String> loadAdFiles() {
        ArrayList<String> files = null;
        // The ads directory is created if it is missing, so the listing below always has a
        // directory to read.
        File dir = new File(AppPaths.rootPath,
                File.separator + "ads");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        files = FileUtil.listFileNames(dir.getAbsolutePath());
        XLog.d(files.toString());
        return files;
    }

    /**
     * Picks one file at random, with an index from 0 to len-1. Its metadata is looked up in the
     * advert JSON stored in the session under baseUrl + "adsContent". A file matches a downloaded
     * advert when its name without the extension equals the absolute hash of that advert's thumb
     * string; for example, a thumb hashing to -12345 matches "12345.jpg". With no match the image
     * still shows, and a tap only finishes the activity.
     */
    public void showAdvert() {
        int len = adFiles.size();
        if (len > 0) {
            Random rand = new Random();
            int i = rand.nextInt(len);
            String dir = AppPaths.rootPath
                    + File.separator + "ads";
            final String fileName = adFiles.get(i);
            String jsonStr = UserSession.getString(ApiUrls.baseUrl + "adsContent");
            List<AdvertBean> adsList = jsonStr != null ? JsonUtils.fromJsonList(jsonStr, AdvertBean.class) : null;
            AdvertBean advert = null;
            if (adsList != null) {
                for (AdvertBean ad : adsList) {
                    if (ad.isDownloaded() && fileName.substring(0, fileName.lastIndexOf("."))
                            .equals(Math.abs(ad.getThumb().hashCode()) + "")) {
                        advert = ad;
                        break;
                    }
                }
            }
            final AdvertBean adv = advert;
            imageLoader.displayImage("file://"
                    + dir + "/" + fileName, splashImage);
            splashImage.setOnClickListener(view -> onAdClicked(adv, view));
        }
    }

    /**
     * The tap is recorded first so the pending fade callback does not also open the main screen. A
     * placement id above 0 is reported as an analytics event, and the advert URL is routed with an
     * "advert" attribute. The activity finishes whether or not a matching advert was found.
     */
    private void onAdClicked(AdvertBean adv,View view) {
        adClicked = true;
        if (adv != null) {
            if (adv.getPlacementId()!= null && adv.getPlacementId() > 0) {
                Map<String,String> stats = new HashMap<>();
                stats.put("placementId", adv.getPlacementId().toString());
                MobclickAgent.onEvent(activityContext, "PlacementClick" , stats);
            }
            Map<String, Object> customAttributes = new HashMap<>();
            customAttributes.put("advert","advert");
            DeepLinkRouter.handleUrl(activityContext, adv.getUrl(), customAttributes, true);
        }
        finish();

    }

    private void parseDeepLink() {
        Intent intent = getIntent();
        // Only a VIEW intent that carries data provides a deep link; any other launch leaves the
        // three deep-link fields null.
        if ("android.intent.action.VIEW".equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                String url = uri.toString();
                String[] params = parseDeepLinkUrl(url);
                forumId = params[0];
                topicId = params[1];
                deepLinkUrl = params[2];
            }
        }
    }

    /**
     * A launcher MAIN intent that arrives when this activity is not the task root is treated as a
     * relaunch over an existing task, so this instance just finishes. Otherwise the resource
     * service is started, and the stored version decides between the guide pager and the normal
     * splash layout.
     */
    public void checkFirstLaunch() {
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        storedVersion = UserSession.getString("versionName");
        Intent resouceService = new Intent(this, CheckResourceService.class);
        startService(resouceService);

        // The guide branch runs only when the session's "versionName" no longer matches the value
        // read just before the service was started.
        if (!storedVersion.equals(UserSession.getString("versionName"))) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activityContext = WelcomeActivity.this;
            runInitHooks = false;
            // Guide mode also marks the password sync as done.
            UserSession.putBoolean("hasSyncPwd", true);
            View content = View.inflate(activityContext,
                    res.R.layout.activity_guide, null);
            setContentView(content);
            guidePager = (ViewPager)findViewById(res.R.id.guide_pager);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inSampleSize = 2;
            Bitmap bm = BitmapFactory.decodeResource(
                    getResources(), res.R.drawable.guide_background, opts);
            BitmapDrawable bd = new BitmapDrawable(bm);
            guidePager.setBackgroundDrawable(bd);
            imageLoader = ImageLoader.getInstance();
            int[] imgIds = getGuideImageIds();

            for (int i = 0; i < imgIds.length; i++) {
                ImageView iv = new ImageView(WelcomeActivity.this);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                imageLoader.displayImage("drawable://" + imgIds[i], iv);
                guidePages.add(iv);
            }
            guidePager.setAdapter(new WelcomeActivity.ImagePagerAdapter());
            guidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // Only the page at position 3 gets a finishing click handler, and it is
                    // attached when that page is selected.
                    if (position == 3) {
                        guidePages.get(position).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {

                                        // 设置已经引导
                                        if (UserSession.getBoolean("isToMain",true)) {
                                            // When "isToMain" is true (its default), the main
                                            // screen opens with a toMain extra and no deep-link
                                            // data. Otherwise startMainActivity forwards the
                                            // deep-link fields.
                                            Intent intent = new Intent(activityContext, MainActivity.class);
                                            intent.putExtra("toMain", true);
                                            startActivity(intent);
                                        } else {
                                            startMainActivity();
                                        }
                                        UserSession.putBoolean("isFirstAgain",false);
                                        // Stores the version read earlier so that the next launch
                                        // skips the guide.
                                        UserSession.putString("versionName", storedVersion);
                                        UserSession.putBoolean("isSub",true);
                                        finish();
                                        // 动画
                                        overridePendingTransition(res.R.anim.activity_enter,res.R.anim.activity_exit);
                                    }
                                });
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        } else {
            // On a normal launch, the deep-link data is captured before the splash layout is
            // shown.
            parseDeepLink();
            setContentView(res.R.layout.activity_welcome);
        }
    }

    private int[] getGuideImageIds() {
        return new int[0];
    }

    /**
     * Version names are compared as strings against "2.2.9". From that version on, the password
     * sync runs once, and the "hasSyncPwd" flag stops it from repeating.
     */
    private void syncPasswordIfNeeded() {
        String currentVer = AppInfoUtil.getVersionName(this);
        if (currentVer.compareTo("2.2.9") >= 0) {
            boolean isSyncPwd = UserSession.getBoolean(
                    "hasSyncPwd", false);
            if (!isSyncPwd) {
                UserDao userDao = new UserDao(activityContext);
                userDao.syncPassword();
                UserSession.putBoolean("hasSyncPwd", true);
            }
        }
    }

    private void enterMainIfNeeded() {
        if (!adClicked && shouldEnterMain) {
            shouldEnterMain = false;
            startMainActivity();
        }
    }

    private String[] parseDeepLinkUrl(String url) {
        String[] params = new String[3];
        Pattern pattern = Pattern.compile("fid=(.*?)&tid=");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            params[0] = matcher.group(1);
        } else {
            params[0] = "";
        }
        String[] temp = url.split("&tid=");
        if (temp != null && temp.length > 1) {
            params[1] = temp[1];
        } else {
            params[2] = "";
        }
        temp = url.split("angjingapp://url/");
        if (temp != null && temp.length > 1) {
            params[2] = temp[1];
        } else {
            params[2] = "";
        }
        return params;
    }

    public void onClick(View v) {
    }

    private void startMainActivity() {
        // 如果点击直接进入，也直接进入主界面
        Intent intent = new Intent(WelcomeActivity.this,
                MainActivity.class);
        // Extras are added only when both tid and fid are non-empty, or when url is.
        // TextUtils.isEmpty also treats null as empty.
        if ((!TextUtils.isEmpty(topicId) && !TextUtils.isEmpty(forumId)) || (!TextUtils.isEmpty(deepLinkUrl))) {
            Bundle bundle = new Bundle();
            bundle.putString("tid", topicId);
            bundle.putString("fid", forumId);
            bundle.putString("url", deepLinkUrl);
            intent.putExtras(bundle);
        }
        startActivity(intent);
        // Finishing takes the splash off the back stack. The transition override comes after
        // startActivity and finish so that it applies to this switch.
        finish();
        // 动画
        overridePendingTransition(res.R.anim.activity_enter,
                res.R.anim.activity_exit);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume, a stored agreement flag leads straight to SDK init, which is given
        // proceedAfterPrivacy as its callback.
        boolean privacyAgreement = UserSession.getBoolean("privacy_agreement", false);
        if (privacyAgreement) {
            AppApplication.setReady(true);
            AppApplication.initSDK(this::proceedAfterPrivacy);
        } else {
            DialogUtil2.createAgreementDialog(activityContext, new StartFinishListener() {

                @Override
                public void onStart() {
                    // Accepting stores the flag first, so later resumes skip the dialog. It then
                    // grants the push library's data-collection authorization before SDK init.
                    UserSession.putBoolean("privacy_agreement", true);
                    AppApplication.setReady(true);
                    JCollectionAuth.setAuth(AppApplication.appContext, true);
                    AppApplication.initSDK(WelcomeActivity.this::proceedAfterPrivacy);
                }

                @Override
                public void onFinish() {
                    // Declining revokes the data-collection authorization and closes this screen
                    // without going any further.
                    JCollectionAuth.setAuth(AppApplication.appContext, false);
                    finish();
                }

            }).show();
        }
    }

    public void proceedAfterPrivacy(){
        checkFirstLaunch();

    }

}

/*
 * Runs the main screen: a radio-group tab bar swaps fragments in one container, and at start the
 * activity checks for a newer app build and may show a dialog fragment built from stored config
 * values. The stored see_off config flag is read again on every tab change, and it picks between
 * two sets of five fragments for the same five tabs. Each tab change hides every fragment it knows
 * of in one transaction, then adds the selected fragment on first use or shows it after that. The
 * update path runs checkVersion, then showUpdataDialog, then a thread that calls downloadApk,
 * which writes the file and calls installAPK; that method checks package name and signature before
 * handing the file to the system installer, and onActivityResult retries it after the
 * install-permission screen. Two back presses within two seconds open a quit dialog that clears
 * the stored token and config and finishes the collected activities.
 */
package com.android.tiantianhaokan.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.VersionBean;
import com.android.tiantianhaokan.fragment.BusinessFragment;
import com.android.tiantianhaokan.fragment.GiftDialogFragment;
import com.android.tiantianhaokan.fragment.HotSpotFragment;
import com.android.tiantianhaokan.fragment.MeFragment;
import com.android.tiantianhaokan.fragment.OfChoiceFragment;
import com.android.tiantianhaokan.fragment.WalletFragment;
import com.android.tiantianhaokan.two.FourFragment;
import com.android.tiantianhaokan.two.GradeFragment;
import com.android.tiantianhaokan.two.HelpFragment;
import com.android.tiantianhaokan.two.StudyFragment;
import com.android.tiantianhaokan.two.ThreeFragment;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;
import com.android.tiantianhaokan.util.ApplicationUtil;
import com.android.tiantianhaokan.util.ConfigUtils;
import com.android.tiantianhaokan.util.FileUtils;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.android.tiantianhaokan.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.zzhoujay.richtext.RichText;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.yczbj.ycvideoplayerlib.manager.VideoPlayerManager;

public class NewsActivity extends AppCompatActivity implements
        RadioGroup.OnCheckedChangeListener {
    private RadioGroup mRadioButtonRg;
    private FragmentManager fm;
    private HotSpotFragment mHotSpotFragment;
    private BusinessFragment mBusinessFragment;
    private StudyFragment mStudyFragment;
    private ThreeFragment mThreeFragment;
    private FourFragment mFourFragment;
    private OfChoiceFragment mOfChoiceFragment;
    private MeFragment mMeFragment;
    private WalletFragment mWalletFragment;
    private GradeFragment mGradeFragment;
    private HelpFragment mHelpFragment;
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * A new transaction is begun for each tab change and committed at its end, so one transaction
     * is never committed twice.
     */
    private FragmentTransaction transaction1;
    FragmentTransaction transaction;
    protected ImageView imgProtruding;
    protected TextView tvProtruding;
    private String mToken;
    private static final String TAG = "NewsActivity";
    /**
     * Tag for the HotSpotFragment; it is used both when adding the fragment and in
     * findFragmentByTag, so the two must stay equal.
     */
    private static String homepage = "NewsActivity";
    /**
     * Time of the last back press that showed the toast; it starts at 0, so the first press is
     * always more than 2000 ms after it.
     */
    private long exitTime = 0;
    /**
     * Read from the stored config in onCreate; "1" makes the update dialog impossible to dismiss.
     */
    String app_upgrade;
    private String mApkUrl;
    /**
     * Static so that the dialog's click handler and the download callbacks post to the same
     * notification builder; it is set only when a download starts.
     */
    private static NotificationCompat.Builder mBuilder;
    private String mContent;
    /**
     * Kept as the server's string and compared with the text of the archive's versionCode in
     * isOfferedApk.
     */
    private String mVersionCode;
    private static NotificationManager mNotifyManager;
    /**
     * Environment.DIRECTORY_DOWNLOADS is a directory name, not an absolute path; FileUtils.SDPATH
     * is put in front of it wherever the full file path is needed.
     */
    String tempPath = Environment.DIRECTORY_DOWNLOADS;
    /**
     * Relative path of the update file, built in onCreate from the directory name and the package
     * name; it is the only location that downloads are written to and installs are read from.
     */
    String apkPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 向集合添加，便于集中销毁
        ActivityCollectorUtil.addActivity(this);
        // On a fresh start see_off chooses both the layout and the first tab's fragment.
        if (savedInstanceState == null) {
            try {
                FragmentManager fm = getSupportFragmentManager();
                // If reading or parsing the config throws, the exception is only printed, and the
                // rest of onCreate still runs.
                String mjkjConfigList = SharedPMananger.getString("MJKJ_CONFIG_LIST", "");
                ConfigUtils configUtils = new ConfigUtils(mjkjConfigList);
                String see_off = configUtils.getSee_off();
                app_upgrade = configUtils.getApp_upgrade();
                mToken = SharedPMananger.getString("token", "");
                if (see_off.equals("1")) {
                    setContentView(R.layout.news_study_main_layout);
                    initView();
                    mStudyFragment = new StudyFragment();
                    // The tag must match the string that initView and onCheckedChanged look up, or
                    // a restored fragment would not be found and a second copy would be added.
                    fm.beginTransaction().replace(R.id.fl, mStudyFragment, "mStudyFragment").commit();
                } else {
                    setContentView(R.layout.news_main_layout);
                    initView();
                    mHotSpotFragment = new HotSpotFragment();
                    fm.beginTransaction().replace(R.id.fl, mHotSpotFragment, homepage).commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Recreated: the same layout, views and settings; the fragment manager puts back the
            // fragments.
            try {
                ConfigUtils configUtils = new ConfigUtils(SharedPMananger.getString("MJKJ_CONFIG_LIST", ""));
                app_upgrade = configUtils.getApp_upgrade();
                mToken = SharedPMananger.getString("token", "");
                setContentView(configUtils.getSee_off().equals("1") ? R.layout.news_study_main_layout : R.layout.news_main_layout);
            } catch (Exception e) {
                e.printStackTrace();
            }
            initView();
        }
        // Set before checkVersion, because the update dialog and the download both read apkPath
        // through isOfferedApk and installAPK.
        apkPath = tempPath + "/" + getPackageName() + ".apk";

        // The version request is asynchronous, so the dialog from checkActivityDialog can appear
        // before any update dialog.
        checkVersion();
        //检查是否弹窗
        checkActivityDialog();
    }

    @Override
    protected void onDestroy() {
        // 从集合移除，便于集中销毁
        ActivityCollectorUtil.removeActivity(this);
        super.onDestroy();
    }

    private void initView() {
        mRadioButtonRg = findViewById(R.id.rg_oper);
        // From here on, every check change in the group runs onCheckedChanged.
        mRadioButtonRg.setOnCheckedChangeListener(this);

        fm = getSupportFragmentManager();
        // This transaction is begun but not committed by any code in this class; the tab
        // transactions use transaction1 instead.
        transaction = fm.beginTransaction();
        // After recreation the fragment manager has already restored the fragments, so these tag
        // lookups link the fields to them again. On a fresh start initView runs before the first
        // fragment is committed, so every lookup returns null and onCreate then sets the first
        // fragment field directly.
        mHotSpotFragment = (HotSpotFragment) fm.findFragmentByTag(homepage);
        mOfChoiceFragment = (OfChoiceFragment) fm.findFragmentByTag("mOfChoiceFragment");
        mBusinessFragment = (BusinessFragment) fm.findFragmentByTag("mBusinessFragment");
        mWalletFragment = (WalletFragment) fm.findFragmentByTag("mWalletFragment");
        mMeFragment = (MeFragment) fm.findFragmentByTag("mMeFragment");
        mStudyFragment = (StudyFragment) fm.findFragmentByTag("mStudyFragment");
        mGradeFragment = (GradeFragment) fm.findFragmentByTag("mGradeFragment");
        mHelpFragment = (HelpFragment) fm.findFragmentByTag("mHelpFragment");
        mThreeFragment = (ThreeFragment) fm.findFragmentByTag("mThreeFragment");
        mFourFragment = (FourFragment) fm.findFragmentByTag("mFourFragment");

        // This image is the only view that tab changes update directly; the business tab sets the
        // enabled icon and every other tab sets the disabled one.
        imgProtruding = findViewById(R.id.img_protruding);

    }
    //检查是否需要显示弹窗
    private void checkActivityDialog() {
        try {
            String mjkjConfigList = SharedPMananger.getString("MJKJ_CONFIG_LIST", "");
            ConfigUtils configUtils = new ConfigUtils(mjkjConfigList);
            String bill_off = configUtils.getBill_off();
            // An empty or missing bill_off shows nothing, and so does any value other than "1".
            if (!TextUtils.isEmpty(bill_off)) {
                if (bill_off.equals("1")) {
                    String bill_img = configUtils.getBill_img();//图片Url
                    String bill_b_true_desc = configUtils.getBill_b_true_desc();//文字描述
                    String bill_link_url = configUtils.getBill_link_url();//理解跳转链接
                    GiftDialogFragment giftDialogFragment = new GiftDialogFragment(bill_img, bill_b_true_desc, bill_link_url);
                    // The dialog is shown again on each onCreate that reaches this point,
                    // including after the activity is recreated.
                    giftDialogFragment.show(getSupportFragmentManager(), "gift");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
        // Hidden fragments are not destroyed, so any playing video is released first, before its
        // fragment is hidden.
        VideoPlayerManager.instance().releaseVideoPlayer();
        // All hides and the single add or show go into one transaction, so the switch appears at
        // the moment of the commit.
        transaction1 = fm.beginTransaction();

        // Only fragments that have been created are hidden; null fields mean that a tab was never
        // opened in the current mode.
        if (mHotSpotFragment != null) {
            transaction1.hide(mHotSpotFragment);
        }
        if (mOfChoiceFragment != null) {
            transaction1.hide(mOfChoiceFragment);
        }
        if (mBusinessFragment != null) {
            transaction1.hide(mBusinessFragment);
        }

        if (mHelpFragment != null) {
            transaction1.hide(mHelpFragment);
        }
        if (mWalletFragment != null) {
            transaction1.hide(mWalletFragment);
        }
        if (mThreeFragment != null) {
            transaction1.hide(mThreeFragment);
        }

        if (mMeFragment != null) {
            transaction1.hide(mMeFragment);
        }

        if (mFourFragment != null) {
            transaction1.hide(mFourFragment);
        }
        if (mStudyFragment != null) {
            transaction1.hide(mStudyFragment);
        }
        if (mGradeFragment != null) {
            transaction1.hide(mGradeFragment);
        }

        // Example: with see_off "1", the first tap on this tab finds mStudyFragment null, creates
        // it and adds it with tag "mStudyFragment"; a later tap only shows it.
        if (id == R.id.rd_hotspot) {
            try {
                //配置信息
                String mjkjConfigList = SharedPMananger.getString("MJKJ_CONFIG_LIST", "");
                //初始化配置实体类
                ConfigUtils configUtils = new ConfigUtils(mjkjConfigList);
                String see_off = configUtils.getSee_off();
                if (see_off.equals("1")) {
                    if (mStudyFragment == null) {
                        mStudyFragment = new StudyFragment();
                        transaction1.add(R.id.fl, mStudyFragment, "mStudyFragment");
                    } else {
                        transaction1.show(mStudyFragment);
                    }
                } else {
                    if (mHotSpotFragment == null) {
                        mHotSpotFragment = new HotSpotFragment();
                        transaction1.add(R.id.fl, mHotSpotFragment, homepage);
                    } else {
                        transaction1.show(mHotSpotFragment);
                    }
                }

                imgProtruding.setImageResource(R.drawable.ic_business_disable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.rd_ofchoice) {
            try {
                //配置信息
                String mjkjConfigList = SharedPMananger.getString("MJKJ_CONFIG_LIST", "");
                //初始化配置实体类
                ConfigUtils configUtils = new ConfigUtils(mjkjConfigList);
                String see_off = configUtils.getSee_off();
                if (see_off.equals("1")) {
                    if (mGradeFragment == null) {
                        mGradeFragment = new GradeFragment();
                        transaction1.add(R.id.fl, mGradeFragment, "mGradeFragment");
                    } else {
                        transaction1.show(mGradeFragment);
                    }
                } else {
                    if (mOfChoiceFragment == null) {
                        mOfChoiceFragment = new OfChoiceFragment();
                        transaction1.add(R.id.fl, mOfChoiceFragment, "mOfChoiceFragment");
                    } else {
                        transaction1.show(mOfChoiceFragment);
                    }
                }
                imgProtruding.setImageResource(R.drawable.ic_business_disable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.rd_business) {
            //控制显示学习模式界面
            String mjkjConfigList = null;
            try {
                //配置信息
                mjkjConfigList = SharedPMananger.getString("MJKJ_CONFIG_LIST", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            //初始化配置实体类
            ConfigUtils configUtils = new ConfigUtils(mjkjConfigList);
            String see_off = configUtils.getSee_off();
            if (see_off.equals("1")) {
                if (mHelpFragment == null) {
                    mHelpFragment = new HelpFragment();
                    transaction1.add(R.id.fl, mHelpFragment, "mHelpFragment");
                } else {
                    transaction1.show(mHelpFragment);
                }
            } else {
                if (mBusinessFragment == null) {
                    mBusinessFragment = new BusinessFragment();
                    transaction1.add(R.id.fl, mBusinessFragment, "mBusinessFragment");
                } else {
                    transaction1.show(mBusinessFragment);
                    // An existing business fragment reloads its data each time its tab is shown
                    // again; a newly added one does not get these calls here.
                    mBusinessFragment.initDate();
                    mBusinessFragment.reFreshFragment();
                }
            }
            imgProtruding.setImageResource(R.drawable.ic_business_able);
        } else if (id == R.id.rd_wallet) {
            String mjkjConfigList = null;
            try {
                //配置信息
                mjkjConfigList = SharedPMananger.getString("MJKJ_CONFIG_LIST", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            //初始化配置实体类
            ConfigUtils configUtils = new ConfigUtils(mjkjConfigList);
            String see_off = configUtils.getSee_off();
            if (see_off.equals("1")) {
                if (mThreeFragment == null) {
                    mThreeFragment = new ThreeFragment();
                    transaction1.add(R.id.fl, mThreeFragment, "mThreeFragment");
                } else {
                    transaction1.show(mThreeFragment);
                }
            } else {
                if (mWalletFragment == null) {
                    mWalletFragment = new WalletFragment();
                    transaction1.add(R.id.fl, mWalletFragment, "mWalletFragment");
                } else {
                    transaction1.show(mWalletFragment);
                    // When the wallet fragment is shown again, three calls refresh it; the first
                    // time it is added, none of them run.
                    mWalletFragment.setIsRefresh(true);
                    mWalletFragment.getPropertyList();
                    mWalletFragment.getUserConfig();
                }
            }
            imgProtruding.setImageResource(R.drawable.ic_business_disable);
        } else if (id == R.id.rd_me) {
            String mjkjConfigList = null;
            try {
                //配置信息
                mjkjConfigList = SharedPMananger.getString("MJKJ_CONFIG_LIST", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            //初始化配置实体类
            ConfigUtils configUtils = new ConfigUtils(mjkjConfigList);
            String see_off = configUtils.getSee_off();
            if (see_off.equals("1")) {
                if (mFourFragment == null) {
                    mFourFragment = new FourFragment();
                    transaction1.add(R.id.fl, mFourFragment, "mFourFragment");
                } else {
                    transaction1.show(mFourFragment);
                }
            } else {
                if (mMeFragment == null) {
                    mMeFragment = new MeFragment();
                    transaction1.add(R.id.fl, mMeFragment, "mMeFragment");
                } else {
                    transaction1.show(mMeFragment);
                    // On a repeat visit the profile fragment reloads the user config before it is
                    // shown.
                    mMeFragment.getUserConfig();
                }
            }
            imgProtruding.setImageResource(R.drawable.ic_business_disable);
        }

        // The commit runs even when the id matches no tab, in which case every known fragment
        // stays hidden.
        transaction1.commit();

    }

    /**
     * Returns null until the tab has been opened with see_off other than "1"; when see_off is "1"
     * that tab uses FourFragment, so this stays null.
     */
    public Fragment getMeFragment() {
        return mMeFragment;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // A video playing when the activity leaves the foreground is released, not paused.
        VideoPlayerManager.instance().releaseVideoPlayer();
    }

    @Override
    public void onBackPressed() {
        // When the player handles the back press itself, there is no exit toast and no dialog.
        if (VideoPlayerManager.instance().onBackPressed()) {
            return;
        }
        // Example: a press at 10000 ms shows the toast and sets exitTime to 10000; a press at
        // 11500 ms gives 1500, which is not above 2000, so the quit dialog opens; a press at 12500
        // ms would give 2500 and show the toast again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ApplicationUtil.showToastInLogin("再按一次退出程序");
            exitTime = System.currentTimeMillis();

        } else {

            AlertDialog.Builder quitDialog = new AlertDialog.Builder(this);
            quitDialog.setTitle("提示");
            quitDialog.setMessage("确认退出?");
            quitDialog.setPositiveButton("确  认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The token and the cached config and channel lists are removed, so the next
                    // start has none of them stored.
                    SharedPMananger.remove("token");
                    SharedPMananger.remove("ttx");
                    SharedPMananger.remove("MJKJ_CHANNEL_LIST");
                    SharedPMananger.remove("MJKJ_CONFIG_LIST");
                    SharedPMananger.remove("MJKJ_OFCHOICE_CHANNEL_LIST");
                    RichText.clear(this);
                    // Closes every activity registered through ActivityCollectorUtil, not just
                    // this one.
                    ActivityCollectorUtil.finishAllActivity();


                }
            });

            quitDialog.setNegativeButton("取  消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Cancelling leaves exitTime as it was, so a back press more than two seconds
                    // later starts the toast step again.
                    dialogInterface.dismiss();

                }
            });


            quitDialog.show();
        }

    }
    //检测版本号
    private void checkVersion() {
        PackageManager pm = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The installed versionCode is sent as text for the server to compare; if getPackageInfo
        // failed above, packageInfo is still null here.
        String build = packageInfo.versionCode + "";
        //进行版本请求
        int client = 1;
        HttpAPIControl.newInstance().updataVersion(build, client + "", mToken, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Type type = new TypeToken<VersionBean>() {
                }.getType();
                // The raw response text is parsed into VersionBean with Gson through ParseUtils.
                VersionBean bean = (VersionBean) ParseUtils.Gson2Object(content, type);
                int code = bean.getCode();
                // Only code 1 with non-null data and a non-empty download URL leads to the dialog;
                // any other response, and any failure, shows nothing.
                if (code == 1) {//返回的数据正确
                    //取出数据
                    VersionBean.DataBean data = bean.getData();
                    if (data != null) {//判断数据是否为null
                        // These three values stay in fields because the dialog, isOfferedApk and
                        // downloadApk read them later.
                        mApkUrl = data.getApp_url_text();
                        mContent = data.getContent();
                        mVersionCode = data.getVersion_code();
                        if (!TextUtils.isEmpty(mApkUrl)) {
                            showUpdataDialog();
                        }
                    }
                }

            }


            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);


            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }


        });

    }

    private Dialog showUpdataDialog() {
        final Dialog dialog = new Dialog(this);
        // The layout is inflated with no parent; the dialog window takes its width from the dimen
        // set below.
        View view = getLayoutInflater().inflate(R.layout.breakthrough_node_layout, null);
        TextView text_view = view.findViewById(R.id.text_view);
        TextView cacel = view.findViewById(R.id.cacel);
        TextView sure = view.findViewById(R.id.sure);

        text_view.setText(mContent);
        cacel.setText("取消");


        // "1" forces the update: no cancel button, and neither back nor an outside touch closes
        // the dialog. app_upgrade is read from the stored config in onCreate.
        if ("1".equals(app_upgrade)) {
            cacel.setVisibility(View.GONE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        sure.setText("更新");
        // Cancel only closes the dialog; the same update is offered again on the next onCreate.
        cacel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });


        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The offered version, if already on disk, is installed without downloading again.
                if (isOfferedApk()) {

                    installAPK();
                    dialog.dismiss();
                    return;
                }

                //获取通知管理器
                mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                //实例化通知栏构造器NotificationCompat.Builder：
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android 8.0
                    // From Android 8.0 a notification must have a channel; the package name serves
                    // as both the channel id and its name, and setChannelId below uses the same
                    // id.
                    NotificationChannel channel = new NotificationChannel(getPackageName(), getPackageName(), NotificationManager.IMPORTANCE_HIGH);
                    if (mNotifyManager != null) {
                        mNotifyManager.createNotificationChannel(channel);
                    }
                }
                mBuilder = new NotificationCompat.Builder(NewsActivity.this);
                //设置标题
                mBuilder.setContentTitle("版本升级")
                        //设置内容
                        .setContentText("下载中，请稍等……")
                        //设置小图标
                        .setSmallIcon(R.mipmap.ic_launcher);

                // Maximum 100 with determinate progress, so the onProgress updates can fill the
                // bar from 0 to 100.
                mBuilder.setProgress(100, 0, false).setChannelId(getPackageName());

                //设置不等闪动
                mBuilder.setOnlyAlertOnce(true);
                //发出消息
                Notification notification = mBuilder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;  //点击取消
                // Id 1 is shared with downloadApk, which posts progress and cancels the
                // notification under the same id.
                mNotifyManager.notify(1, notification);

                ToastUtils.showToast(NewsActivity.this, "后台下载中，请稍等");
                //开启一个线程
                DoadloadThread doadloadthread = new DoadloadThread();
                doadloadthread.start();
                // The dialog closes as the download starts, even in forced-update mode, so the
                // user is not blocked while the download runs.
                dialog.dismiss();
            }
        });


        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        // A transparent window background lets the inflated layout decide the dialog's visible
        // shape.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams laypot = dialogWindow.getAttributes();
        // Only the width is set; the height stays at the window default.
        laypot.width = getResources().getDimensionPixelOffset(R.dimen.dialog_wigth);

        dialogWindow.setAttributes(laypot);

        dialog.show();

        return dialog;
    }

    /*
     * 下载apk
     */
    private void downloadApk() {


        // The handler matches response content types against these regular expressions, and ".*"
        // matches any type.
        String[] allowedTypes = new String[]{".*"};
        HttpAPIControl.newInstance().downloadApk(mApkUrl, new BinaryHttpResponseHandler(allowedTypes) {

            // The whole file arrives as one byte array in memory before anything is written to
            // disk.
            public void onSuccess(byte[] binaryData) {
                super.onSuccess(binaryData);
                Log.e("binaryData:", "共下载了" + binaryData.length);
                //判断文件夹是否存在
                if (!FileUtils.isFileExist(tempPath)) {
                    //创建文件夹
                    FileUtils.createSDDir(tempPath);
                }
                // If the offered version is already at apkPath, the downloaded bytes are discarded
                // and the existing file is installed. An older file there is overwritten.
                if (isOfferedApk()) {
                    //直接安装
                    installAPK();
                    return;
                }
                // 二进制流
                InputStream is = new ByteArrayInputStream(binaryData);
                // 把流写入本地
                FileUtils.write2SDFromInput(apkPath, is);
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                //设置通知
                /*
                 *隐藏进度条
                 */
                mBuilder.setProgress(0, 0, false).setContentTitle("下载完成").setContentText("");

                //取消通知
                mNotifyManager.cancel(1);

                //直接安装
                installAPK();
            }

            // Only the response headers are logged; the progress notification stays as last posted
            // and no retry is made.
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {

                super.onFailure(statusCode, headers, binaryData, error);

                if (headers != null) {
                    for (Header header : headers) {
                        Log.e("yy", header.getName() + " / " + header.getValue());

                    }
                }

            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);


                // Worked example: bytesWritten = 50000 and totalSize = 1000 give 50000 / 1000000 = 0.05,
                // so the progress is 5 of 100. The cast to int truncates the value.
                double fb = (double) bytesWritten / (totalSize * 1000);

                mBuilder.setProgress(100, (int) (fb * 100), false);
                //发出通知
                mNotifyManager.notify(1, mBuilder.build());


            }
        });
    }

    // The APK on disk is the version on offer, not one that an earlier update left there.
    private boolean isOfferedApk() {
        // The archive is read at the full path, which is FileUtils.SDPATH followed by the relative
        // apkPath.
        PackageInfo onDisk = getPackageManager().getPackageArchiveInfo(FileUtils.SDPATH + apkPath, 0);
        // All three conditions must hold. Example: an archive with versionCode 12 and mVersionCode
        // "12" gives true, while "012" or a null mVersionCode gives false and a fresh download
        // follows.
        return FileUtils.isFileExist(apkPath) && onDisk != null && String.valueOf(onDisk.versionCode).equals(mVersionCode);
    }

    //安装APK的方法
    public void installAPK() {
        // Built the same way as in isOfferedApk, so both methods look at the same file.
        String PathString = FileUtils.SDPATH + apkPath;

        File file = new File(PathString);
        // A missing file ends the call quietly, with no message to the user.
        if (!file.exists()) {
            return;
        }
        if (!isSignedUpdatePackage(file)) {
            // A file that fails the check is deleted, so isOfferedApk is false next time and the
            // update is downloaded again.
            file.delete();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //7.0 android适配
                // From Android 7.0 a file URI cannot be passed to another app, so a FileProvider
                // content URI is used and the installer is given read access to it.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                //7.0解析方式改变

                Uri apkUri = FileProvider.getUriForFile(
                        this,this.getPackageName() + ".fileProvider", file);
                intent.setDataAndType(apkUri,
                        "application/vnd.android.package-archive");

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) { //适配8.0
                    // From Android 8.0 the app needs the user's permission to request installs;
                    // without it the settings screen opens, and onActivityResult calls installAPK
                    // again when that screen returns RESULT_OK.
                    if (!getPackageManager().canRequestPackageInstalls()) { //去设置页面请求权限
                        startInstallPermissionSettingActivity();
                        return;
                    }
                }
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                // Before Android 7.0 a plain file URI is used, and setFlags replaces any flags set
                // earlier.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The intent is started only if some activity can handle it; with none, the call
            // returns and shows no message.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, 0);
            if (resInfoList.size() > 0) {
                final int REQUEST_CODE_INSTALL_APP = 200;
                // The same request code is used for the settings screen, so onActivityResult
                // cannot tell the two results apart and treats both the same way.
                startActivityForResult(intent, REQUEST_CODE_INSTALL_APP);
            }
        } catch (Throwable e) {
            Log.e(TAG, "installAPK: e = " + e, e);
        }

    }

    //校验安装包的包名与签名是否与当前应用一致
    private boolean isSignedUpdatePackage(File file) {
        try {
            PackageManager pm = getPackageManager();
            // GET_SIGNATURES fills archiveInfo.signatures from the file; a file that cannot be
            // parsed gives null and fails the check.
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signatures element by element, so the file must carry the
            // same number of signatures, in the same order, as the installed app; an empty
            // signature array fails.
            return archiveInfo.signatures != null && archiveInfo.signatures.length > 0
                    && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (Exception e) {
            Log.e(TAG, "isSignedUpdatePackage: e = " + e, e);
            // Any error while reading either package counts as a failed check, so installAPK
            // deletes the file.
            return false;
        }
    }

    private void startInstallPermissionSettingActivity() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        // The package URI opens the install-permission setting for this app alone.
        intent.setData(Uri.parse("package:" + getPackageName()));
        final int REQUEST_CODE_INSTALL_APP = 200;
        startActivityForResult(intent, REQUEST_CODE_INSTALL_APP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 200 retries the install; cancelled results and other
        // request codes do nothing here.
        if (resultCode == RESULT_OK) {
            if (requestCode == 200) {
                installAPK();
            }
        }
    }

    /*
     *下载线程
     */
    private class DoadloadThread extends Thread {

        @Override
        public void run() {
            super.run();

            // Runs downloadApk on this thread.
            downloadApk();
        }
    }
}

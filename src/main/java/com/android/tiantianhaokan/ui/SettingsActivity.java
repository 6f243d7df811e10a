/*
 * Shows the user's profile and settings rows and drives the in-app update. onCreate reads
 * nickname, picture, phone and token from SharedPMananger, fills the views and asks the server for
 * a newer version; checkVersion keeps that version's url, notes and code in fields that the update
 * row and dialog read later. Accepting the dialog either installs a matching APK already on disk
 * or downloads one on a background thread, with progress in notification 1, and then calls
 * installAPK. installAPK checks package name and signatures, may go through the unknown-sources
 * screen first, and is retried from onActivityResult under request code 200. Nickname and phone
 * edits report back through mHandler.
 */
package com.android.tiantianhaokan.ui;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.VersionBean;
import com.android.tiantianhaokan.fragment.ChangeDialogFragment;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;
import com.android.tiantianhaokan.util.FileUtils;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.android.tiantianhaokan.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置列表
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "SettingsActivity";
    private Toolbar toolbar;
    private TextView title;
    private RelativeLayout changeAvatar;
    private CircleImageView userImage;
    private RelativeLayout changeName;
    private TextView userName;
    private RelativeLayout changePhone;
    private TextView userPhone;
    private RelativeLayout changeLoginPassword;
    private RelativeLayout feedback;
    private RelativeLayout userAgreement;
    private RelativeLayout privacyPolicy;
    private RelativeLayout checkUpdata;
    private RelativeLayout about;
    private Button signOut;
    private CircleImageView redView;
    /**
     * Loaded in onCreate; mToken goes with every server call made here and is handed to
     * ChangeDialogFragment.
     */
    private String phone;
    private String user;
    private String mToken;
    /**
     * Request code for the gallery pick; onActivityResult tells it apart from 200, which the
     * install and install-permission screens use.
     */
    public static final int REQUEST_CODE = 2;
    /**
     * Set only by checkVersion's reply; while it is null or empty the update row shows the
     * up-to-date toast and the red dot stays hidden.
     */
    private String mApkUrl;
    /**
     * Compared as a string with the versionCode of the APK on disk in isOfferedApk; a server value
     * "12" matches a file built with versionCode 12.
     */
    private String mVersionCode;
    /**
     * Used as the update dialog's title.
     */
    private String mContent;
    private  RelativeLayout mAddress;

    //存放APP的
    String tempPath = "Download";
    //安装的APK文件路径
    String apkPath = null;
    /**
     * Static so that the download callbacks can reach them; the update dialog's positive button
     * creates both before it starts the download thread, and downloadApk's callbacks use them, so
     * that order must stay.
     */
    private static NotificationManager mNotifyManager;
    private static NotificationCompat.Builder mBuilder;
    /**
     * Kept as read, then prefixed in setData unless it already starts with the API host.
     */
    private  String userPicture;

    /**
     * Only calls downloadApk; the result arrives through the handler that downloadApk passes to
     * HttpAPIControl.
     */
    private class DoadloadThread extends Thread{
        @Override
        public void run() {
            super.run();
            downloadApk();
        }
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy; signOut later calls finishAllActivity on the
        // same collector.
        ActivityCollectorUtil.addActivity(this);
        setContentView(R.layout.settings_layout);

        // initView must run before setSupportActionBar, because it is what finds toolbar.
        initView();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Relative to FileUtils.SDPATH: for a package named a.b the file is "Download/a.b.apk".
        // installAPK and isOfferedApk put SDPATH in front to reach it.
        apkPath = tempPath + "/" + getPackageName() + ".apk";

        try {
            // Missing nickname or picture values read as a one-character "'" rather than empty,
            // so they pass the isEmpty checks. A missing phone or token reads as "".
            phone = SharedPMananger.getString("phone", "");
            user = SharedPMananger.getString("nickname", "'");
           userPicture = SharedPMananger.getString("userPicture", "'");
            mToken = SharedPMananger.getString("token", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // setData needs the values just read; checkVersion's reply comes later, and only then can
        // the update dialog open.
        setData();
        checkVersion();
    }

    @Override
    protected void onDestroy() {
        ActivityCollectorUtil.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Fills the name, the masked phone and the avatar from the fields read in onCreate. Glide uses
     * ic_pay_voucher as both placeholder and error image, so a missing or unreachable picture
     * still shows that drawable.
     */
    private void setData() {
        userName.setText(user);
        if (!TextUtils.isEmpty(phone)) {
            // Digits at index 3 to 6 are masked, so "13812345678" becomes "138****5678".
            userPhone.setText(phone.substring(0, 3) + "****" + phone.substring(7));
        }
        // The "'" default is not null, so it gets the host prefix too.
        if(null != userPicture){
            // The host is prefixed only to relative paths.
            if(!userPicture.startsWith("http://api.example")) {
                userPicture = "http://api.example" + userPicture;
            }
        }

        Glide.with(this)
                .load(userPicture)
                .placeholder(R.drawable.ic_pay_voucher)
                .error(R.drawable.ic_pay_voucher)
                .into(userImage);
    }

    /**
     * Finds every view and routes the clickable rows to onClick; the red dot starts hidden until
     * checkVersion reports an APK url.
     */
    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        title = findViewById(R.id.title);
        changeAvatar = findViewById(R.id.change_avatar);
        userImage = findViewById(R.id.user_image);
        changeName = findViewById(R.id.change_name);
        userName = findViewById(R.id.user_name);
        changePhone = findViewById(R.id.change_phone);
        userPhone = findViewById(R.id.user_phone);
        changeLoginPassword = findViewById(R.id.change_login_password);
        feedback = findViewById(R.id.feedback);
        userAgreement = findViewById(R.id.user_agreement);
        privacyPolicy = findViewById(R.id.privacy_policy);
        checkUpdata = findViewById(R.id.check_updata);
        about = findViewById(R.id.about);
        signOut = findViewById(R.id.sign_out);
        redView = findViewById(R.id.red);
        redView.setVisibility(View.GONE);
        mAddress = findViewById(R.id.receiving_address);

        userAgreement.setOnClickListener(this);
        privacyPolicy.setOnClickListener(this);
        about.setOnClickListener(this);
        changeLoginPassword.setOnClickListener(this);
        signOut.setOnClickListener(this);
        changeName.setOnClickListener(this);
        changePhone.setOnClickListener(this);
        checkUpdata.setOnClickListener(this);
        feedback.setOnClickListener(this);
        changeAvatar.setOnClickListener(this);
        mAddress.setOnClickListener(this);
    }

    /**
     * Takes results from ChangeDialogFragment. A message with what == 1 rereads the nickname, and
     * any other value rereads the phone. Both read from SharedPMananger, not from the message, so
     * the new value must be saved there before the message is sent. The try also catches a phone
     * too short for the substring.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            try {
                if (msg.what == 1) {
                    user = SharedPMananger.getString("nickname", "'");
                    userName.setText(user);
                } else {
                    phone = SharedPMananger.getString("phone", "");
                    if (!TextUtils.isEmpty(phone)) {
                        userPhone.setText(phone.substring(0, 3) + "****" + phone.substring(7));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    public void onClick(View v) {
        // Each row maps to one action; the three article rows all open WebViewActivity and differ
        // only in the url extra.
        switch (v.getId()) {
            case R.id.user_agreement:
                //用户协议
                Intent intent = new Intent();
                intent.putExtra("url", "http://api.example/article/1");
                intent.setClass(this, WebViewActivity.class);
                startActivity(intent);
                break;
            case R.id.privacy_policy:
                //隐私政策
                Intent pricyIntent = new Intent();
                pricyIntent.putExtra("url", "http://api.example/article/2");
                pricyIntent.setClass(this, WebViewActivity.class);
                startActivity(pricyIntent);
                break;
            case R.id.about:
                //关于我们
                Intent aboutIntent = new Intent();
                aboutIntent.putExtra("url", "http://api.example/article/3");
                aboutIntent.setClass(this, WebViewActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.change_login_password:
                //修改密码
                Intent changeIntent = new Intent(this, ChangePasswordActivity.class);
                startActivity(changeIntent);
                break;
            case R.id.sign_out:
                //退出登录
                signOut();
                break;
            case R.id.change_name:
                //设置昵称
                ChangeDialogFragment.getInstance().showFragment(getSupportFragmentManager(), mToken, true, mHandler);
                break;
            case R.id.change_phone:
                ChangeDialogFragment.getInstance().showFragment(getSupportFragmentManager(), mToken, false, mHandler);
                //设置电话
                break;
            case R.id.check_updata:
                //更新
                if (!TextUtils.isEmpty(mApkUrl)) {
                    showUpdataDialog();
                } else {
                    ToastUtils.showToast(this, "当前已是最新版本");
                }

                break;
            case R.id.feedback:
                //反馈
                Intent feedbackIntent = new Intent();
                feedbackIntent.setClass(this, FeedbackActivity.class);
                startActivity(feedbackIntent);
                break;
            case R.id.change_avatar:
                //修改头像
                Intent picture = new Intent(Intent.ACTION_PICK);
                picture.setType("image/*");
                // The picked image comes back in onActivityResult under REQUEST_CODE.
                startActivityForResult(picture, REQUEST_CODE);
                break;

            case R.id.receiving_address:
                //收货地址
                Intent addressIntent = new Intent();
                addressIntent.setClass(this, AddressActivity.class);
                startActivity(addressIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server to end the session. Only a "code" of "1", compared as a string, closes the
     * collected activities, opens the password login screen and wipes local data. Any other code
     * shows the server's msg, and a network failure is only logged, so the user stays signed in.
     */
    private void signOut() {
        try {
            HttpAPIControl.newInstance().signOut(mToken, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Log.i(TAG, "signOut onFailure: content = " + content);
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    try {
                        Log.i(TAG, "signOut onSuccess: content = " + content);
                        JSONObject jsonObject = new JSONObject(content);
                        // Both keys must be present; a missing key or a body that is not JSON ends
                        // in the JSONException catch and is only printed.
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        if ("1".equals(code)) {

                            ActivityCollectorUtil.finishAllActivity();
                            Intent intent = new Intent(SettingsActivity.this, PassWordLoginActivity.class);
                            SettingsActivity.this.startActivity(intent);
                            clearData();
                        } else {
                            ToastUtils.showToast(SettingsActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //获取当前应用版本号、检查是否需要更新
    private void checkVersion() {
        //获取当前版本号
        PackageManager pm = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Sent as the decimal string of the installed versionCode, for example "12", together with
        // "1" and the token.
        String versionCode = packageInfo.versionCode + "";
        HttpAPIControl.newInstance().updataVersion(versionCode, "1", mToken, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                VersionBean versionBean = (VersionBean)ParseUtils.Gson2Object(content,new TypeToken<VersionBean>(){}.getType());
                // Only code 1 with a data block updates the fields; otherwise the earlier values,
                // null at first, stay, and the red dot keeps its state.
                int code = versionBean.getCode();
                if(code == 1){
                    VersionBean.DataBean dataBean = versionBean.getData();
                    if(dataBean != null){
                        mApkUrl = dataBean.getApp_url_text();
                        mContent = dataBean.getContent();
                        mVersionCode = dataBean.getVersion_code();
                        // The red dot on the update row shows whether an APK url was offered.
                        if(!TextUtils.isEmpty(mApkUrl)){
                            redView.setVisibility(View.VISIBLE);
                        }else {
                            redView.setVisibility(View.GONE);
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
    //更新app dialog
    private Dialog showUpdataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(mContent);
        builder.setMessage("当前版本修复了些bug");
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If the offered version is already at apkPath, it is installed without
                // downloading. installAPK deletes it if its signature does not match.
                if (isOfferedApk()) {
                    //已经下载好
                    installAPK();//直接安装
                } else {
                    // This setup must come before the thread starts, because downloadApk's
                    // callbacks reuse mNotifyManager, mBuilder and id 1.
                    mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // From Android 8 a notification needs a channel; the package name serves as
                    // its id and name, and setChannelId below uses the same id.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        //创建通道信息
                        NotificationChannel channel = new NotificationChannel(getPackageName(),
                                getPackageName(),
                                NotificationManager.IMPORTANCE_MIN);
                        if (mNotifyManager != null) {
                            mNotifyManager.createNotificationChannel(channel);
                        }
                    }
                    mBuilder = new NotificationCompat.Builder(SettingsActivity.this);
                    mBuilder.setContentTitle("版本升级")
                            .setContentText("下载中，请稍等……")
                            .setSmallIcon(R.mipmap.ic_launcher);
                    //设置频道
                    mBuilder.setProgress(100, 0, false).setChannelId(getPackageName());
                    //build
                    Notification notification = mBuilder.build();
                    //点击后自动取消这个notification
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    //显示出这个notification
                    mNotifyManager.notify(1, notification);
                    ToastUtils.showToast(SettingsActivity.this, "后台下载中，请稍等");
                    //下载.....
                    new DoadloadThread().start();
                }
            }
        });
        builder.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.show();
    }
    //下载更新apk
    private void downloadApk() {
        // 请求类型
        String[] allowedTypes = new String[]{".*"};
        HttpAPIControl.newInstance().downloadApk(mApkUrl,new BinaryHttpResponseHandler(allowedTypes) {
            @Override
            public void onSuccess(byte[] binaryData) {
                super.onSuccess(binaryData);
                Log.e("binaryData:", "共下载了" + binaryData.length);
                //创建根目录
                if (!FileUtils.isFileExist(tempPath)) {
                    FileUtils.createSDDir(tempPath);
                }
                // If the offered version appeared while the download ran, the existing file is
                // installed and the downloaded bytes are dropped. An older file is overwritten.
                if (isOfferedApk()) {
                    //安装这个文件
                    installAPK();
                    return;//这里已经重复安。
                }
                // The whole APK is already in memory; the stream only adapts it for
                // write2SDFromInput.
                InputStream apkStream = new ByteArrayInputStream(binaryData);
                FileUtils.write2SDFromInput(apkPath, apkStream);
                //关闭
                try {
                    apkStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                //完成删除notification
                mBuilder.setProgress(0, 0, false)
                        .setContentTitle("下载完成").setContentText("");
                // Removes notification 1, which was posted from the dialog and refreshed by
                // onProgress.
                mNotifyManager.cancel(1);
                //安装
                installAPK();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                super.onFailure(statusCode, headers, binaryData, error);
                // Only the response headers are logged; the notification keeps its last progress,
                // and nothing is retried or shown to the user.
                if (headers != null) {
                    for (Header header : headers) {
                        Log.e("yy", header.getName() + " / " + header.getValue());
                    }
                }
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                //更新通知栏，进度条
                double finish = (double) bytesWritten / totalSize;
                int percent = (int) (finish * 100);
                mBuilder.setProgress(100, percent, false);
                mNotifyManager.notify(1, mBuilder.build());
            }

        });

    }

    // The APK on disk is the version on offer, not one that an earlier update left there.
    private boolean isOfferedApk() {
        PackageInfo onDisk = getPackageManager().getPackageArchiveInfo(FileUtils.SDPATH + apkPath, 0);
        // A missing file, an archive that cannot be parsed or a null mVersionCode gives false, and
        // the dialog then starts a fresh download.
        return FileUtils.isFileExist(apkPath) && onDisk != null && String.valueOf(onDisk.versionCode).equals(mVersionCode);
    }

    /**
     * Hands the APK at SDPATH + apkPath to the system installer. It returns quietly when the file
     * is absent and deletes it when the package or signatures differ, so the next try downloads
     * again. Any exception while building or starting the intent is logged and swallowed.
     */
    public void installAPK() {
        File apkFile = new File(FileUtils.SDPATH + apkPath);
        if (!apkFile.exists()) {
            return;
        }
        if (!isSignedAsThisApp(apkFile)) {
            Log.e(TAG, "installAPK: package or signature does not match");
            apkFile.delete();
            return;
        }
        // 通过Intent安装APK文件
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", apkFile),
                        "application/vnd.android.package-archive");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Without the unknown-sources permission the settings screen opens instead,
                    // and onActivityResult calls installAPK again when that screen returns
                    // RESULT_OK under 200.
                    if (!getPackageManager().canRequestPackageInstalls()) {
                        startInstallPermissionSettingActivity();
                        return;
                    }
                }
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            final PackageManager packageManager = getPackageManager();
            // The installer starts only if some activity can handle the intent.
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
            if (list.size() > 0) {
                // Uses request code 200 like the permission screen, so onActivityResult treats
                // RESULT_OK from either one the same way.
                startActivityForResult(intent, 200);
            }
        } catch (Throwable e) {
            Log.e(TAG, "installAPK: e = " + e, e);
        }
    }

    //校验APK包名与签名是否与当前应用一致
    private boolean isSignedAsThisApp(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)
                || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //this action 打开系统安装权限设置界面
    ////允许安装未知来源的权限
    private void startInstallPermissionSettingActivity() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 200);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,@Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the permission screen or the installer with RESULT_OK runs installAPK
        // again.
        if (resultCode == RESULT_OK && requestCode == 200) {
            //继续安装
            installAPK();
        }

        //设置头像
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            // The picked uri becomes a file path used both for the preview and for the upload, so
            // the preview shows before the server confirms.
            final String picturePath = FileUtils.getRealPathFromURI(this, data.getData());
            Glide.with(this)
                    .load(picturePath)
                    .placeholder(R.drawable.ic_pay_voucher)
                    .error(R.drawable.ic_pay_voucher)
                    .into(userImage);
            File file = new File(picturePath);
            HttpAPIControl.newInstance().loadFile(file, mToken, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    Log.i(TAG, "loadFile onSuccess: content = " + content);
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        // On code 1 the returned url is saved locally first and then sent to
                        // changeUserInfo with the other fields null; that second call's result is
                        // only logged.
                        if (code == 1) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            String url = dataObject.getString("url");

                            SharedPMananger.putString("userPicture", url);
                            HttpAPIControl.newInstance().changeUserInfo(url, null, null, null, mToken, new AsyncHttpResponseHandler() {
                                @Override
                                public void onFailure(Throwable error, String content) {
                                    super.onFailure(error, content);
                                    Log.i(TAG, "onFailure: error = " + error);
                                }

                                @Override
                                public void onSuccess(int statusCode, String content) {
                                    super.onSuccess(statusCode, content);
                                    Log.i(TAG, "onSuccess: content = " + content);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);

                }
            });
       }

    }

    /**
     * Removes every SharedPMananger value, including the token and profile read in onCreate, and
     * deletes the "tthk/tthk" file if it exists.
     */
    private void clearData(){
        SharedPMananger.removeAll();
        if(FileUtils.isFileExist("tthk/tthk")){
            FileUtils.deleteFile("tthk/tthk");
        }
    }
}

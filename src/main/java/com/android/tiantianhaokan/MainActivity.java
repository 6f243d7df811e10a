/*
 * Splash screen that shows a start image and then opens either the news screen or the password
 * login screen. Once write-storage permission is held, either at once or after
 * onRequestPermissionsResult, it runs initConfig and checkAccount. initConfig fetches the remote
 * config off the main thread and posts message 11 so the handler can pick the start image.
 * checkAccount either starts a login whose callbacks set mLoginOk and post message 1, or posts
 * message 1 after three seconds. Any message other than 11 ends in startActivity, which chooses
 * the next screen from mDontCheck and mLoginOk; both are set before message 1 is posted.
 */
package com.android.tiantianhaokan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.jpush.android.api.JPushInterface;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.bean.LoginBean;
import com.android.tiantianhaokan.ui.NewsActivity;
import com.android.tiantianhaokan.ui.PassWordLoginActivity;
import com.android.tiantianhaokan.util.ConfigUtils;
import com.android.tiantianhaokan.util.FileUtils;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainActivity extends AppCompatActivity {
    /**
     * Request code that onRequestPermissionsResult matches against.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both permissions are requested together, but verifyStoragePermissions checks only the write
     * permission.
     */
    private static String[] PERMISSIONS_STORAGE = new String[] { "android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE" };
    private ImageView mStartPage;
    /**
     * Set to true only by a login response whose code is "1".
     */
    private boolean mLoginOk = false;
    /**
     * Starts true, so startActivity goes to login unless checkAccount found stored credentials.
     */
    private boolean mDontCheck = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        verifyStoragePermissions(this);
        mStartPage = findViewById(R.id.start_page);
    }

    private boolean checkAccount()
    {
        // Both values are read as encrypted stored data, with an empty default when missing.
        String account = SharedPMananger.readencryptData("account", "");
        String password = SharedPMananger.readencryptData("password", "");
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password))
        {
            // With credentials present, login posts message 1 itself when it finishes, so this
            // branch returns before the delayed message below.
            mDontCheck = false;
            login(account,password);
            return  true;
        }else {
            mDontCheck = true;
            // Without stored credentials, any leftover tthk/tthk file is deleted.
            if (FileUtils.isFileExist("tthk/tthk"))
            {
                FileUtils.deleteFile("tthk/tthk");
            }
        }
        // Shows the splash for 3 seconds; startActivity then goes to the login screen, because
        // mDontCheck is true.
        handler.sendEmptyMessageDelayed(1, 3*1000);
        return  false;
    }
    private void login(String phone,String password)
    {
        // Empty input returns with no request and no handler message; checkAccount calls this only
        // with both values non-empty.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password))
            return ;
        // The JPush registration ID is sent together with the credentials and the fixed value "1".
        String regid = JPushInterface.getRegistrationID(this);
        HttpAPIControl.newInstance().LoginAccount("http://app.example/api/user/login",
                phone, password,"1",regid,new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        mLoginOk = false;
                        // Failure still posts message 1, so the splash moves on to the login
                        // screen with mLoginOk false.
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        // A body that cannot be parsed gives null, which moves on without logging
                        // in.
                        LoginBean entity = (LoginBean) ParseUtils.Gson2Object(content,
                                new TypeToken<LoginBean>() {
                                }.getType());
                        if (entity == null) {
                            handler.sendEmptyMessage(1);
                            return;
                        }
                        String code = entity.getCode();
                        if (code != null) {
                            // Only code "1" counts as success; the user fields are then copied
                            // into shared preferences under fixed keys.
                            if (code.equals("1")) {
                                String token = entity.getData().getUserinfo()
                                        .getToken();
                                String accountId = entity.getData().getUserinfo()
                                        .getId();
                                String ttxCoins = entity.getData().getUserinfo()
                                        .getTtx_coin();
                                String phone = entity.getData().getUserinfo()
                                        .getMobile();
                                String nickname = entity.getData().getUserinfo()
                                        .getNickname();
                                String userPicture = entity.getData().getUserinfo()
                                        .getAvatar();
                                String userId = entity.getData().getUserinfo()
                                        .getUuid();
                                SharedPMananger.putString("token", token);
                                SharedPMananger.putString("accountid",
                                        accountId);
                                SharedPMananger.putString("ttx",
                                        ttxCoins);
                                SharedPMananger.putString("phone",
                                        phone);
                                SharedPMananger.putString("nickname",
                                        nickname);
                                SharedPMananger.putString("userPicture",
                                        userPicture);
                                SharedPMananger.putString("userId",userId);
                                // Set before message 1 is sent below, so startActivity sees the
                                // result.
                                mLoginOk = true;
                            }
                            else {
                                mLoginOk = false;
                            }
                        }
                        else {
                            mLoginOk = false;
                        }
                        handler.sendEmptyMessage(1);
                    }

                });

    }
    /**
     * Receives both the config result (what 11) and the end of the splash (any other what).
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            // For what 11, obj is the see_off string: "1" selects first_page, and any other value,
            // including null, selects first_activity.
            if (msg!=null && msg.what==11)
            {
                String res = (String)msg.obj;
                if ("1".equals(res))
                {
                    mStartPage.setImageDrawable(getResources().getDrawable(R.mipmap.first_page));
                }else {
                    mStartPage.setImageDrawable(getResources().getDrawable(R.mipmap.first_activity));
                }
            }else {
                startActivity();
            }
        }
    };

    private void initConfig()
    {
        // A new client is built for each call.
        OkHttpClient build = new OkHttpClient();
        Request request = new Request.Builder().url("http://app.example/api/common/app_config").get().build();
        Call call = build.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                 // OkHttp runs this callback on a background thread, so the view is changed only
                 // through the handler. The raw body is also cached under MJKJ_CONFIG_LIST.
                 String res = response.body().string();
                 SharedPMananger.putString("MJKJ_CONFIG_LIST",res);
                ConfigUtils configUtils = new ConfigUtils(res);
                String seeOff = configUtils.getSee_off();
                Message message = new Message();
                message.obj= seeOff;
                message.what = 11;
                handler.sendMessage(message);
        }
        });
    }

    private void startActivity()
    {
        // Example: stored credentials (mDontCheck false) plus code "1" (mLoginOk true) open
        // NewsActivity. A failure, any other code, or no credentials opens PassWordLoginActivity.
        // finish removes the splash from the back stack either way.
        if (!mDontCheck && mLoginOk) {
            Intent intent = new Intent(MainActivity.this, NewsActivity.class);
            startActivity(intent);
            finish();
        }else {
            Intent intent = new Intent(MainActivity.this, PassWordLoginActivity.class);
            startActivity(intent);
            finish();
        }
    }
    private void  verifyStoragePermissions(Activity act){
        try
        {
            // Only the write permission decides whether to ask.
            int permission =ActivityCompat.checkSelfPermission(act,android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED)
            {
                // Asking defers startup to onRequestPermissionsResult; otherwise startup begins at
                // once.
                ActivityCompat.requestPermissions(act,PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
            }else {
                initConfig();
                checkAccount();
            }
        }catch (Exception e)
        {
            // The exception is only printed, so startup does not begin.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode==REQUEST_EXTERNAL_STORAGE)
        {
            // Only the first result is checked, which matches READ_EXTERNAL_STORAGE in the
            // requested array. A denial closes the activity without routing.
            if (grantResults[0]==PackageManager.PERMISSION_GRANTED)
            {
                initConfig();
                checkAccount();
                return;
            }else {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED)
                    finish();

            }
        }
        // Other request codes reach super; the granted path has already returned.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending delayed message 1, so startActivity does not run after the activity is
        // gone.
        handler.removeMessages(1);
    }
}

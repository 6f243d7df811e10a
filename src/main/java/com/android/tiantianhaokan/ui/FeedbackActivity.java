/*
 * Submitting sends the text, the urls gathered in mImages and the stored token; a reply with code
 * "1" closes the screen, and the server's msg is shown either way. Picking a picture previews it
 * in the same ImageView that opened the picker and uploads it at once; only an upload answering
 * code 1 adds its url and updates the count. The screen registers with ActivityCollectorUtil on
 * create and removes itself on destroy.
 */
package com.android.tiantianhaokan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;
import com.android.tiantianhaokan.util.FileUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.android.tiantianhaokan.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback or complaint to the platform: a text and optional pictures. Each picked picture is
 * uploaded at once; the returned urls are sent with the text.
 */
public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Matches the pick result in onActivityResult; results with any other request code are ignored
     * there.
     */
    private static final int REQUEST_CODE = 2;
    private EditText mContent;
    private ImageView mImage;
    private TextView mImageNum;
    /**
     * Urls of uploaded pictures, in the order the uploads answered; nothing here removes an entry,
     * so it only grows.
     */
    private List<String> mImages = new ArrayList<>();
    private String mToken;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollectorUtil.addActivity(this);
        setContentView(R.layout.activity_feedback_layout);
        ((TextView) findViewById(R.id.tv_head_title)).setText("意见反馈");
        findViewById(R.id.iv_head_left).setOnClickListener(this);
        mContent = findViewById(R.id.feedback_content);
        mImage = findViewById(R.id.feedback_image);
        mImageNum = findViewById(R.id.feedback_image_num);
        mImage.setOnClickListener(this);
        findViewById(R.id.feedback_submit).setOnClickListener(this);
        try {
            // Token from shared preferences, "" when none is stored; if the read throws, mToken
            // stays null and is passed on as null.
            mToken = SharedPMananger.getString("token", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        ActivityCollectorUtil.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_left:
                finish();
                break;
            case R.id.feedback_image:
                // Each pick adds one more picture to the feedback, while the preview shows only
                // the latest one.
                Intent picture = new Intent(Intent.ACTION_PICK);
                picture.setType("image/*");
                startActivityForResult(picture, REQUEST_CODE);
                break;
            case R.id.feedback_submit:
                // Only an empty field is refused; text made only of spaces passes and is sent as
                // typed.
                if (TextUtils.isEmpty(mContent.getText())) {
                    ToastUtils.showToast(this, "请输入反馈内容");
                    return;
                }
                feedBack(mContent.getText().toString());
                break;
        }
    }

    private void feedBack(String text) {
        HttpAPIControl.newInstance().feedBack(text, mImages, mToken, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Code is read with getString, so a numeric 1 in the JSON still matches "1";
                    // on success the screen finishes, and the msg toast is shown in every case.
                    if ("1".equals(jsonObject.getString("code"))) {
                        finish();
                    }
                    ToastUtils.showToast(FeedbackActivity.this, jsonObject.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Network errors show a fixed message and leave the text and pictures in place, so
                // the user can submit again.
                ToastUtils.showToast(FeedbackActivity.this, "网络异常");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and a missing result intent are ignored.
        if (resultCode != RESULT_OK || requestCode != REQUEST_CODE || data == null) {
            return;
        }
        // Turns the picked content uri into a file path; both the preview and the upload use that
        // path.
        String picturePath = FileUtils.getRealPathFromURI(this, data.getData());
        Glide.with(this).load(picturePath).into(mImage);
        // The upload starts right away; its url joins mImages only when the reply has code 1 and a
        // data.url value.
        HttpAPIControl.newInstance().loadFile(new File(picturePath), mToken, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.getInt("code") == 1) {
                        mImages.add(jsonObject.getJSONObject("data").getString("url"));
                        // The count follows successful uploads only, so three picks with one
                        // refused upload show 2.
                        mImageNum.setText("已添加" + mImages.size() + "张图片");
                    } else {
                        ToastUtils.showToast(FeedbackActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

/*
 * Shows the member levels from the server as a two-line list and upgrades the user to a level they
 * tap. onCreate binds a SimpleAdapter to mLevels, reads the saved token and then asks for the
 * list. The reply refills mLevels in place and notifies the adapter. A tap opens a confirm dialog
 * whose positive button sends levelUp with that row's id, and a code "1" reply closes the screen.
 * Both requests carry mToken, so the token must be read before getMemberList runs.
 */
package com.android.tiantianhaokan.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.android.tiantianhaokan.util.ToastUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Member levels. The list comes from level/level_list, data: [{id, name, desc}]; tapping a level
 * asks for confirmation and upgrades to it.
 */
public class MemberActivity extends AppCompatActivity {
    private ListView mListView;
    private TextView mEmpty;
    /**
     * Backing list of the adapter; each map holds id, name and desc as strings. It is cleared and
     * refilled, never replaced, because the adapter keeps this same object.
     */
    private List<Map<String, String>> mLevels = new ArrayList<>();
    /**
     * Read once in onCreate and sent with both requests; it stays null if that read throws.
     */
    private String mToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with ActivityCollectorUtil so this screen can be finished together with the
        // others; onDestroy removes it again.
        ActivityCollectorUtil.addActivity(this);
        setContentView(R.layout.activity_member_layout);
        ((TextView) findViewById(R.id.tv_head_title)).setText("会员升级");
        findViewById(R.id.iv_head_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mEmpty = findViewById(R.id.member_empty);
        mListView = findViewById(R.id.member_list);
        // Row layout simple_list_item_2: key name fills text1 and desc fills text2, while id stays
        // in the map for the upgrade request.
        mListView.setAdapter(new SimpleAdapter(this, mLevels, android.R.layout.simple_list_item_2,
                new String[]{"name", "desc"}, new int[]{android.R.id.text1, android.R.id.text2}));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mLevels directly, since the list has no header rows.
                showLevelUpDialog(mLevels.get(position));
            }
        });
        try {
            // On failure the error is only logged and the list is still requested, with a null
            // token.
            mToken = SharedPMananger.getString("token", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        getMemberList();
    }

    @Override
    protected void onDestroy() {
        ActivityCollectorUtil.removeActivity(this);
        super.onDestroy();
    }

    private void getMemberList() {
        // Only onSuccess is handled, so a failed request leaves the rows and the empty view as
        // they were.
        HttpAPIControl.newInstance().requestMemberList("0", "20", mToken, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // code is read as a string and must equal "1". Any other value toasts the
                    // server's msg and keeps the old rows. A reply without code or msg throws
                    // JSONException, which the catch below logs.
                    if (!"1".equals(jsonObject.getString("code"))) {
                        ToastUtils.showToast(MemberActivity.this, jsonObject.getString("msg"));
                        return;
                    }
                    // optJSONArray gives null when data is absent or not an array. The loop's null
                    // check then adds nothing, so for example data null or [] ends with an empty
                    // list and the empty view shown.
                    JSONArray data = jsonObject.optJSONArray("data");
                    mLevels.clear();
                    for (int i = 0; data != null && i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        Map<String, String> level = new HashMap<>();
                        // optString puts an empty string for an absent field, so every map has all
                        // three keys.
                        level.put("id", item.optString("id"));
                        level.put("name", item.optString("name"));
                        level.put("desc", item.optString("desc"));
                        mLevels.add(level);
                    }
                    ((SimpleAdapter) mListView.getAdapter()).notifyDataSetChanged();
                    mEmpty.setVisibility(mLevels.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showLevelUpDialog(final Map<String, String> level) {
        // The dialog only asks. Nothing is sent unless the positive button is pressed, and the
        // negative button just closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage("确定升级为" + level.get("name") + "吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        levelUp(level.get("id"));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void levelUp(String levelId) {
        // As with the list, only success is handled and a parse error is only logged.
        HttpAPIControl.newInstance().levelUp(levelId, mToken, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Code 1 means the upgrade went through and the screen closes. The server's
                    // msg is shown either way.
                    if ("1".equals(jsonObject.getString("code"))) {
                        // finish only schedules the close, so the toast below still runs with this
                        // activity as its context.
                        finish();
                    }
                    ToastUtils.showToast(MemberActivity.this, jsonObject.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

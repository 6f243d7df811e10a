package com.android.tiantianhaokan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.android.tiantianhaokan.bean.ConfigBean;
import com.android.tiantianhaokan.bean.LoginBean;
import com.android.tiantianhaokan.util.ConfigUtils;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.google.gson.reflect.TypeToken;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stores and parsers the start and the account screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private static final String CONFIG = "{\"code\":1,\"msg\":\"\",\"time\":\"1\",\"data\":"
            + "{\"see_off\":\"1\",\"pcode_off\":\"0\",\"bill_off\":\"1\",\"app_upgrade\":\"1\",\"kefu\":\"http://portal.example/article/8\"}}";

    @Test
    public void encryptedAccountReadsBackOnlyWhileTheKeyFileStands() throws Exception {
        SharedPMananger.sharedp = null;
        SharedPMananger.encryptData("account", "13800000001");
        SharedPMananger.encryptData("password", "test123");
        assertNotEquals("13800000001", SharedPMananger.getString("account", ""));
        assertEquals("13800000001", SharedPMananger.readencryptData("account", ""));
        assertEquals("test123", SharedPMananger.readencryptData("password", ""));
        new File(SharedPMananger.getPath("tthk")).delete(); // the key file lost: the saved account is unreadable
        assertEquals("", SharedPMananger.readencryptData("account", ""));
    }

    @Test
    public void configReadFromTheServerReplyAndFromItsReserializedBean() {
        ConfigUtils stored = new ConfigUtils(CONFIG);
        assertEquals("1", stored.getSee_off());
        assertEquals("0", stored.getPcode_off());
        assertEquals("1", stored.getApp_upgrade());
        assertEquals("http://portal.example/article/8", stored.getCustomerServiceUrl());
        // RegisiterActivity stores the bean written back to JSON
        Object bean = ParseUtils.Gson2Object(CONFIG, new TypeToken<ConfigBean>() {}.getType());
        assertEquals("0", new ConfigUtils(ParseUtils.Object2Json(bean)).getPcode_off());
        assertEquals("", new ConfigUtils("{\"code\":0,\"msg\":\"x\",\"data\":null}").getSee_off());
    }

    @Test
    public void parseGivesNullOnEmptyOrBadJsonAndTheMsgOfARefusal() {
        java.lang.reflect.Type type = new TypeToken<LoginBean>() {}.getType();
        assertNull(ParseUtils.Gson2Object("", type));
        assertNull(ParseUtils.Gson2Object("<html><body>404 Not Found</body></html>", type));
        assertNull(ParseUtils.Gson2Object("{\"code\":1,\"data\":[]}", type));
        LoginBean refused = (LoginBean) ParseUtils.Gson2Object("{\"code\":0,\"msg\":\"密码错误\",\"time\":\"1\",\"data\":null}", type);
        assertEquals("0", refused.getCode());
        assertEquals("密码错误", refused.getMsg());
    }
}

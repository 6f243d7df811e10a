// Stand-in for the JPush SDK's JCommonService: a plain stand-in of a push service. It is the
// base of the app's declared push service and does no work.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

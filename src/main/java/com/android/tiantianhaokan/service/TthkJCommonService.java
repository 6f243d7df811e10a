/*
 * Subclass of JPush's JCommonService that adds no behavior of its own.
 */
package com.android.tiantianhaokan.service;

import cn.jpush.android.service.JCommonService;

public class TthkJCommonService extends JCommonService {
}

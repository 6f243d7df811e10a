/*
 * Writes Android log entries at each level under the single tag LogUtil. The caller's class name,
 * message and caller-supplied line number are formatted through LogContent.
 */
package com.android.tiantianhaokan.util;

import android.util.Log;

public class LogUtil {
	private static final String tag = "LogUtil";
	public static void d(Class<?> c,String msg,int lineNum){
		// LogContent is an inner class, so a throwaway LogUtil instance is needed to build it.
		Log.d(tag, new LogUtil().new LogContent(c, msg, lineNum).toString());
	}
	public static void e(Class<?> c,String msg,int lineNum){
		Log.e(tag, new LogUtil().new LogContent(c, msg, lineNum).toString());
	}
	public static void v(Class<?> c,String msg,int lineNum){
		Log.v(tag, new LogUtil().new LogContent(c, msg, lineNum).toString());
	}
	public static void i(Class<?> c,String msg,int lineNum){
		Log.i(tag, new LogUtil().new LogContent(c, msg, lineNum).toString());
	}
	public static void w(Class<?> c,String msg,int lineNum){
		Log.w(tag, new LogUtil().new LogContent(c, msg, lineNum).toString());
	}


	class LogContent{
		private String tag;
		private String msg;
		private int lineNum;
		public LogContent(Class<?> c,String msg,int lineNum){
			// Uses the fully qualified class name; a null class throws here.
			this.tag = c.getName();
			this.msg = msg;
			this.lineNum = lineNum;
		}
		@Override
		public String toString(){
			return "LogContent [tag=" + tag + ", msg=" + msg + ", lineNum="
					+ lineNum + "]";
		}
	}
}

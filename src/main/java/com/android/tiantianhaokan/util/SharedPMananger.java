/*
 * Stores app settings in one private SharedPreferences file through a lazily created singleton
 * tied to the application. Typed put methods commit synchronously and report success, while the
 * getters declare Exception. Lists of HotspotListBean and GradeListBean entries are kept as Gson
 * JSON strings. encryptData and readencryptData keep values as Base64 text of 3DES ciphertext,
 * with the key serialized to a file tthk in a tthk folder under the app's files directory; the
 * first encryptData call creates that key.
 */
package com.android.tiantianhaokan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Base64;

import com.android.tiantianhaokan.NesApplication;
import com.android.tiantianhaokan.bean.HotspotListBean;
import com.android.tiantianhaokan.two.GradeListBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class SharedPMananger {

	/**
	 * Set on the first getInstance call and reused afterwards.
	 */
	public static SharedPMananger sharedp;
	public static final String SHARE_XML_NAME = "CN_MJKJ_SHARE";


	/**
	 * 频道---信息配置
	 */
	public final static String MJKJ_CONFIG_LIST = "MJKJ_CONFIG_LIST";
	/**
	 * 频道---导航
	 */
	public final static String MJKJ_CHANNEL_LIST = "MJKJ_CHANNEL_LIST";
	/**精选频道*/
	public final static String MJKJ_OFCHOICE_CHANNEL_LIST = "MJKJ_OFCHOICE_CHANNEL_LIST";
	/**
	 * 信息搜索
	 */
	public final static String MJKJ_SEARCH_LIST = "MJKJ_INFORMATION_SEARCH_LIST" ;

	/**
	 * 学习频道
	 */
	public final static String STUDY_CHANNEL_LIST ="STUDY_CHANNEL_LIST";


	/**
	 * 年级频道
	 */
	public final static String GRADE_CHANNEL_LIST="GRADE_CHANNEL_LIST";
	private SharedPreferences shp;



	private SharedPMananger(Context context){
		

		this.shp = context.getSharedPreferences(SHARE_XML_NAME, Context.MODE_PRIVATE);
	}

	public SharedPreferences getShp() {
		return shp;
	}

	public static final NesApplication getApplication(){
		return  NesApplication.getInstance();
	}


	public static SharedPMananger getInstance(){
		// Built from the application rather than a caller's Context, so the instance holds no
		// Activity.
		if(sharedp == null){
			sharedp = new SharedPMananger(getApplication());
		}
		return sharedp;
	}
	public static float getFloat(String name,float def) throws Exception{
		return getInstance().getShp().getFloat(name, def);
	}
	public static boolean putFloat(String name,float value){
		boolean flag = false;
		try{
			Editor editor = getInstance().getShp().edit();
			editor.putFloat(name, value);
			// commit writes synchronously and returns whether the value was stored; any exception
			// becomes false. The other put methods follow the same pattern.
			flag = editor.commit();
		}catch(Exception e){
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}
	public static int getInt(String name,int def) throws Exception{
		return getInstance().getShp().getInt(name, def);
	}
	public static boolean putInt(String name,int value){
		boolean flag = false;
		try{
			Editor editor = getInstance().getShp().edit();
			editor.putInt(name, value);
			flag = editor.commit();
		}catch(Exception e){
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}
	public static long getLong(String name,long def) throws Exception{
		return getInstance().getShp().getLong(name, def);
	}
	public static boolean putLong(String name,long value){
		boolean flag = false;
		try{
			Editor editor = getInstance().getShp().edit();
			editor.putLong(name, value);
			flag = editor.commit();
		}catch(Exception e){
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}
	public static boolean getBoolean(String name,boolean def) throws Exception{
		return getInstance().getShp().getBoolean(name, def);
	}
	public static boolean putBoolean(String name,boolean value){
		boolean flag = false;
		try{
			Editor editor = getInstance().getShp().edit();
			editor.putBoolean(name, value);
			flag = editor.commit();
		}catch(Exception e){
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}
	public static String getString(String name,String def) throws Exception{
		
		return getInstance().getShp().getString(name, def);
	}

	public static List<HotspotListBean.DataBean> getArticleBean(String name) {
		// A missing key yields a null string, and Gson returns null for it rather than an empty
		// list.
		String jsonList = getInstance().getShp().getString(name, null);
		Gson gson = new Gson();
		return gson.fromJson(jsonList, new TypeToken<List<HotspotListBean.DataBean>>() {
		}.getType());
	}
	public static List<GradeListBean.DataBean> getGradeBean(String name){
		String jsonList = getInstance().getShp().getString(name, null);
		Gson gson = new Gson();
		return gson.fromJson(jsonList, new TypeToken<List<GradeListBean.DataBean>>() {
		}.getType());
	}

	
	public static boolean putString(String name,String value){
		boolean flag = false;

		try{

			Editor editor = getInstance().getShp().edit();
			editor.putString(name, value);
			flag = editor.commit();
		}catch(Exception e){
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}


	public static boolean putArticleBean(String name,List<HotspotListBean.DataBean> list){
		boolean flag = false;

		try{

			Editor editor = getInstance().getShp().edit();
			Gson gson = new Gson();
			// The whole list is replaced by its JSON array text under the given key.
			String json = gson.toJson(list);
			editor.putString(name, json);
			flag = editor.commit();
		}catch(Exception e){
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}
	public static boolean putGradeBean(String name,List<GradeListBean.DataBean> list){
		boolean flag = false;

		try{

			Editor editor = getInstance().getShp().edit();
			Gson gson = new Gson();
			String json = gson.toJson(list);
			editor.putString(name, json);
			flag = editor.commit();
		}catch(Exception e){
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}

	public static boolean remove(String key){
		boolean flag = false;
		try{
			Editor editor = getInstance().getShp().edit();
			editor.remove(key);
			flag = editor.commit();
		}catch(Exception e){
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}
	
	public static boolean encryptData(String key,String data){
		boolean flag = false;
		try{
			// getPath creates an empty tthk file if none exists. On first use readKey therefore
			// fails to deserialize it and returns null, which leads to a new key being generated
			// and saved.
			SecretKey secretKey = readKey(getPath("tthk"));
			if(secretKey == null){
				secretKey = get3DESKey();
				// If the key can't be saved, nothing is written, so no value is stored that could
				// not be decrypted later.
				if(!saveKey(secretKey, getPath("tthk"))){
					return false;
				}
			}
			Editor editor = getInstance().getShp().edit();
			// Ciphertext is Base64-encoded because SharedPreferences stores text; any failure in
			// these steps yields false.
			editor.putString(key, Base64.encodeToString(encrypt3DES(data,secretKey), Base64.DEFAULT));
			flag = editor.commit();
		}catch(Exception e){
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}
	
	public static String readencryptData(String key,String def){
		// An absent entry returns def without touching the key file.
		if(!getInstance().getShp().contains(key)){
			return def;
		}
		String result = getInstance().getShp().getString(key, def);
		
		// An empty stored string is returned as it is. A missing or unreadable key gives an empty
		// string, and a failed decryption gives null from decoder3DES.
		if(!TextUtils.isEmpty(result)){
			SecretKey secretKey = readKey(getPath("tthk"));
			if(secretKey != null){
				result = decoder3DES(Base64.decode(result.getBytes(), Base64.DEFAULT), secretKey);
			}else{
				result = "";
			}
		}
		return result;
		
	}
	//buxiugai
	public static boolean saveKey(SecretKey secretKey,String path){
		boolean flag = false;
		try{
			// Java serialization of the key object overwrites the file at path; any failure
			// returns false.
			FileOutputStream fos = new FileOutputStream(path);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(secretKey);
			oos.flush();
			oos.close();
			flag = true;
		}catch(Exception e){
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}
	public static SecretKey readKey(String path){
		SecretKey key = null;
		try {
			// Any read or cast failure, including an empty or missing file, prints the trace and
			// returns null.
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(path));
			key = (javax.crypto.SecretKey) ois.readObject();
			ois.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return key;
	}
	//buxiugai
	public static String getPath(String fileName) {
		// Returns null for an empty name or when the file can't be created; otherwise the folder
		// and file both exist on return.
		if (TextUtils.isEmpty(fileName)) {
			return null;
		}
		File filesDir = getApplication().getFilesDir(); // 应用私有目录，其他应用不可读
		File dir = new File(filesDir.getPath() + "/tthk");
		if (!dir.exists() || !dir.isDirectory()) {
			dir.mkdirs();
		}

		File file = new File(dir, fileName);
		if (!file.exists() || !file.isFile()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				return null;
			}
		}
		return file.getPath();
	}
	public static SecretKey get3DESKey(){
		SecretKey secretKey = null;
		try{
			KeyGenerator keyGenerator = KeyGenerator.getInstance("DESede");
			// Generates a 168-bit DESede key, then rebuilds it through DESedeKeySpec and
			// SecretKeyFactory; any failure returns null.
			keyGenerator.init(168);
			byte[] keybyte = keyGenerator.generateKey().getEncoded();
			DESedeKeySpec desedeKeySpec = new DESedeKeySpec(keybyte);
			SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DESede");
			secretKey = secretKeyFactory.generateSecret(desedeKeySpec);
		}catch(Exception e){
			e.printStackTrace();
		}
		return secretKey;
	}
	
	private static byte[] encrypt3DES(String data,SecretKey secretKey){
		byte[] result = null;
		try{
			// Uses ECB with PKCS5 padding over the UTF-8 bytes, matching decoder3DES, and returns
			// null on failure.
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			result= cipher.doFinal(data.getBytes("utf-8"));
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	private static String decoder3DES(byte[] data,SecretKey secretKey){
		String result = null;
		try{
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			System.out.println(2);
			// A wrong key or corrupt data makes doFinal throw, so the result stays null.
			byte[] decrypted = cipher.doFinal(data);
			System.out.println(3);
			result = new String(decrypted,"utf-8");
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean removeAll(){
		boolean flag = false;
		try{
			// Same file name and mode as the singleton's preferences, so this clears every entry,
			// encrypted ones included; the key file is left in place.
			Editor editor = getApplication().getSharedPreferences(
					SHARE_XML_NAME, Context.MODE_PRIVATE).edit();
			editor.clear();
			flag = editor.commit();
		}catch(Exception e){
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}

	
}

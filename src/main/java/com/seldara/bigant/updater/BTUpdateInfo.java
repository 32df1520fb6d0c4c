/*
 * Holds one update record parsed from a JSON array reply: the version code and name inside a
 * PackageInfo, the APK URL and the change log. from reads only the first array element. It returns
 * null when the text is not a JSON array, when the array is empty, or when any of the four keys is
 * missing or has the wrong type. getPackageVersion reads the running app's own package info.
 */
package com.seldara.bigant.updater;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class BTUpdateInfo {
  private PackageInfo mPackage;
  private String mApkURL;
  private String mChangeLogs;
  
  private BTUpdateInfo(){
  	mApkURL = "";
  	mChangeLogs = "";
  	mPackage = new PackageInfo();
  }
  /**
   * 生成一个更新数据的实例
   * 
   * @param jsonString
   * 		json数据
   */
  public static BTUpdateInfo from(String jsonString) {
    BTUpdateInfo self = null;
    JSONObject json;
    try {
      JSONArray jsonArray = new JSONArray(jsonString);
      if (jsonArray.length() <= 0)
        return null;
      json = jsonArray.getJSONObject(0);
    } catch (Exception e) {
      return self;
    }
    try {
      self = new BTUpdateInfo();
      self.mPackage.versionCode = json.getInt("verCode");
      self.mPackage.versionName = json.getString("verName");
      self.mApkURL = json.getString("apkURL");
      self.mChangeLogs = json.getString("changedLogs");
    } catch (Exception e) {
      self = null;
    }
    return self;
  }

  public String getApkURL() {
    return mApkURL;
  }

  public String getChangedLogs() {
    return mChangeLogs;
  }

  public PackageInfo getPackage() {
    return mPackage;
  }

  /**
   * 返回包的版本信息
   */
  public static PackageInfo getPackageVersion(Context context) {
    PackageInfo pi = null;
    try {
      pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (Exception e) {
      // 返回null
    }
    return pi;
  }
}

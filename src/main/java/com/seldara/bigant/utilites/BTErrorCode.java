package com.seldara.bigant.utilites;

import android.content.Context;

public class BTErrorCode {

	/**
	 * 获取错误码对应的错误信息，无对应资源时返回“error code 错误码”
	 * 
	 * @param context
	 * @param errCode
	 *            服务器返回的错误码
	 * @return String 错误信息
	 */
	public static String getErrorInfo(Context context, int errCode) {
		int strErrCode = getStringRes(context, "error_code_" + errCode);
		if (strErrCode == 0)
			return "error code " + errCode;
		else
			return context.getResources().getString(strErrCode);
	}

	/**
	 * 获取 string 类型的资源文件
	 * 
	 * @param context
	 * @param resName
	 *            资源名称，用来表示错误
	 * @return
	 */
	public static int getStringRes(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "string",
				context.getPackageName());
	}

}

/*
 * Fetches the update descriptor over HTTP from a fixed path on the chat server, decoding the reply
 * as GBK. It then pulls single attribute values out of the raw text with regular expressions
 * rather than an XML parser. Each getter takes the last match of Name='...' and, only if that
 * gives nothing, the last match of Name="...". The static path field keeps the most recent URL
 * requested.
 */
package com.seldara.bigant.updater;

import com.seldara.bigant.utilites.BTLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetUpdateInfoFormXml {
	static String path= "";
	
	public static String getApkPath(String info) {
		// The lazy .*? stops at the first closing quote, and the loop keeps the last match, so
		// text holding Path='a' and later Path='b' gives "b".
		Pattern pattern = Pattern.compile("Path='.*?'");
		Matcher matcher = pattern.matcher(info);
		String result = "";
		while (matcher.find()) {
			result = matcher.group();
		}
		result = result.replace("Path=", "").replaceAll("'", "");
		if(result.length()==0){
			pattern = Pattern.compile("Path=\".*?\"");
			matcher = pattern.matcher(info);
			while (matcher.find()) {
				result = matcher.group();
			}
			result = result.replace("Path=", "").replaceAll("\"", "");
		}

		return result;
	}
	
	public static String getEnforce(String info) {
		Pattern pattern = Pattern.compile("Enforce='.*?'");
		Matcher matcher = pattern.matcher(info);
		String result = "";
		while (matcher.find()) {
			result = matcher.group();
		}

		result = result.replace("Enforce=", "").replaceAll("'", "");
		if (result.length() == 0) {
			pattern = Pattern.compile("Enforce=\".*?\"");
			matcher = pattern.matcher(info);
			while (matcher.find()) {
				result = matcher.group();
			}
			result = result.replace("Enforce=", "").replaceAll("\"", "");
		}

		return result;
	}
	
	public static int getVersion(String info){
		BTLogger.logi("",  "update info :" + info);
		Pattern pattern = Pattern.compile("Ver='.*?'");
		Matcher matcher = pattern.matcher(info);
		String result = "";
		while (matcher.find()) {
			result = matcher.group();
		}
		
		result = result.replace("Ver=", "").replaceAll("'", "");
		if(result.length()==0){
			pattern = Pattern.compile("Ver=\".*?\"");
			matcher = pattern.matcher(info);
			while (matcher.find()) {
				result = matcher.group();
			}
			result = result.replace("Ver=", "").replaceAll("\"", "");
		}
		
		// An absent or non-numeric Ver makes parseInt throw NumberFormatException, which check in
		// BTUpdateChecker catches and turns into -1.
		return Integer.parseInt(result);
	}

	
	public static String getVersionFromServer(
			String server, int port) throws IOException{
		StringBuffer sb = new StringBuffer();
		path = "http://" + server + ":" + port+"/Update/Android.xml";
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
		if (conn.getResponseCode() == 200) {
			InputStream is = conn.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(is, "gbk"));
			
			String line = null;
			try {
				while ((line = in.readLine()) != null) {
					// Lines are rejoined with CRLF so the returned text keeps its line breaks.
					line = line + "\r\n";
					sb.append(line);
				}
			} finally {
				in.close();
			}
		} else {
			return "";
		}
		} finally {
			conn.disconnect();
		}
		return sb.toString();
	}
}

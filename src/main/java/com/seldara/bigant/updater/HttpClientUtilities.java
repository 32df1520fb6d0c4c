/*
 * Three blocking GET helpers built on the Apache HttpClient that differ only in where the body
 * goes: decoded text, an in-memory byte buffer, or a caller's stream. Each creates a fresh client
 * per call and does not check the status code, so error pages are read like normal bodies. Each
 * also prints and swallows exceptions, so callers see partial or empty output rather than an
 * error.
 */
package com.seldara.bigant.updater;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClientUtilities {

	public static String getContent(String url, String encoding) {
		StringBuilder sb = new StringBuilder(1024);
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet getReq = new HttpGet(url);
			HttpResponse httpRsp = httpClient.execute(getReq);
			// 取得换行符
			String newline = System.getProperty("line.separator");
			// 取得HttpResponse的实体数据
			HttpEntity entity = httpRsp.getEntity();
			BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent(), encoding));

			// 保存输入流，并保留换行符
			String line = null;
			try {
				while ((line = br.readLine()) != null) {
					// Lines are rejoined with the platform separator, so the result ends with one
					// even when the body did not.
					sb.append(line + newline);
				}
			} finally {
				br.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public static ByteArrayOutputStream getContentBuffer(String url) {
		ByteArrayOutputStream ret = new ByteArrayOutputStream(1024);
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet getReq = new HttpGet(url);
			HttpResponse httpRsp = httpClient.execute(getReq);
			HttpEntity entity = httpRsp.getEntity();
			InputStream in = entity.getContent();
			byte[] buf = new byte[1024];
			int l = 0;
			try {
				while ((l = in.read(buf)) != -1) {
					ret.write(buf, 0, l);
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After a failure the buffer holds whatever arrived before the error, possibly nothing.
		return ret;
	}

	/**
	 * 
	 * @param url
	 *            下载的URL地址
	 * @param out
	 *            输出流
	 * @return 是否正确
	 */
	public static boolean getURLFile(String url, OutputStream out) {
		boolean ret = false;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet getReq = new HttpGet(url);
			HttpResponse httpRsp = httpClient.execute(getReq);
			HttpEntity entity = httpRsp.getEntity();
			InputStream in = entity.getContent();
			byte[] buf = new byte[1024];
			int l = 0;
			try {
				while ((l = in.read(buf)) != -1) {
					out.write(buf, 0, l);
				}
			} finally {
				in.close();
			}
			// True only once the whole body has been copied; out is not closed here and stays the
			// caller's to close.
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}

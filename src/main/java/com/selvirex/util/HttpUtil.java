/*
 * Sends GET requests and returns the response as a stream, a string or a JSON map, each built on
 * the one below: getMapData parses what getStringData reads from getHttpInputStream. makeUrl
 * builds the URL and treats relative paths and full URLs differently. A "header" entry in the
 * params map becomes request headers, not a query value. Failures show a toast on the main thread
 * and reach callers as null or an empty string. getBaseUrl reads a server address from the stored
 * configuration.
 */
package com.selvirex.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selvirex.R;
import com.selvirex.database.dao.ConfigDao;

import org.apache.commons.lang3.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpUtil
{
	private final static String TAG = "HttpUtil";
	
	
	/**
	 * Returns null when the network is down, the status cannot be read, the status is 400 or more,
	 * or the body cannot be opened. A returned stream stays tied to the open connection, so the
	 * caller must close it.
	 */
	public static InputStream getHttpInputStream(Context cont,String path,Map<String, Object> params) throws Exception
	{ 
		// 判断手机网络是否可用
		if (!PhoneUtil.isNetworkAvailable(cont)) 
		{
			showNetworkError(cont,0);
			return null;
		}

		// This base address is used only when path is relative; full URLs ignore it.
		String server = "http://sdk.pdfreader.example";

		String urlPath = makeUrl(server, path, params);

		URL url = new URL(urlPath);

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		
		// 判断是否是https请求
		if (conn instanceof HttpsURLConnection) 
		{				    
			setHttpsProperty(cont, conn);
		}

		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		conn.setRequestProperty("Accept-Charset", "UTF-8");
		conn.setRequestProperty("User-Agent", "app_android");
		if (params != null && params.containsKey("header"))
		{
			// 设置自定义请求头
			@SuppressWarnings("unchecked")
			Map<String, String> header = (Map<String, String>) params.get("header");
			for (String key : header.keySet()) 
			{
				conn.setRequestProperty(key, header.get(key));
			}
		}
		conn.setUseCaches(false);
		// 设置连接超时时间
		conn.setConnectTimeout(5*1000);
		// 设置读取超时
		conn.setReadTimeout(5 * 1000);
		// 获得HttpURLConnection的响应码
		int code = 999;
		try 
		{
			// Because code starts at 999, a failed status read takes the same path as an error
			// response: no stream, disconnect, null.
			code = conn.getResponseCode();
		} catch (Exception e) 
		{
			Log.e(TAG, "网络超时", e);
			showNetworkError(cont,1);
		}
		if (code < 400) 
		{
			try 
			{
				return conn.getInputStream();
			} catch (Exception e) 
			{
				Log.e(TAG, "网络超时", e);
				showNetworkError(cont,1);
			}
		} 

		conn.disconnect();

		return null;
	}

	private static void setHttpsProperty(Context cont,URLConnection conn) 
	{
		try 
		{
			// 使用TLS协议，证书由系统默认信任库校验
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, null);
			(( HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
	}

	// 提示网络错误：0为网络不可用，1为网络超时；请求不在主线程，提示发到主线程显示
	private static void showNetworkError(final Context cont,int nerrortype)
	{
		final int msgId = nerrortype == 0 ? R.string.networkunavailable : R.string.networktimeout;
		// Posting through the main looper lets the toast show even though the request runs off the
		// main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(cont, msgId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static String getStringData(Context cont,String path,Map<String, Object> params) throws Exception
	{
		// When no stream comes back, or reading it fails, the result is an empty string, so
		// callers can test only for emptiness.
		InputStream is = getHttpInputStream(cont, path, params);

		if (is != null) {
			try
		    {
			   String content = readUTF8Stream(is);

			   Log.d(TAG, "request path is --->:"+ path);
			   
			   if(params != null)
			   {
				   Log.d(TAG, "request params is --->:" + params.keySet());
			   }
			   
			   Log.d(TAG, "request result is --->:" + content);

			   is.close();
				
			   return content;
				
			   }
			   catch(Exception e)
			   {
			    	Log.e(TAG, "网络超时", e);
					showNetworkError(cont,1);
	
					is.close();

					return "";
			   }
		   }

	   return "";
	}
	
	@SuppressWarnings("unchecked")
	public static Map<String,Object> getMapData(Context cont,String path,Map<String, Object> params) throws Exception
	{
		String data = getStringData(cont, path, params);
		
		// A blank response gives null. Otherwise the body must be a JSON object, which Jackson
		// reads into a Map.
		if (StringUtils.isNoneBlank(data))
		{
			ObjectMapper mapper = new ObjectMapper ();
			
			Map<String, Object> map = mapper.readValue(data, Map.class);
			
			return map;
		}
		
		return null;
	}

	// encode为true时参数值按UTF-8编码
	private static String makeStringParams(Map<String, Object> params, boolean encode) throws Exception
	{
		List<String> queryString = new ArrayList<String>();
		for (Iterator<String> it = params.keySet().iterator(); it.hasNext();)
		{
			String key = it.next();
			// The header entry is skipped regardless of case, because getHttpInputStream sends it
			// as request headers instead.
			if (!key.equalsIgnoreCase("header"))
			{
				// With encode true, {a=1, b=x y} gives "a=1&b=x+y". The pairs follow the map's key
				// iteration order.
				queryString.add(key + "=" + (encode ? URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8") : params.get(key)));
			}
		}
		return StringUtils.join(queryString, "&");
	}

	// 相对路径拼接到服务器地址后；完整地址则将参数编码后放入info参数
	private static String makeUrl(String server, String path, Map<String, Object> params) throws Exception
	{
		String url = "";
		// For a relative path, the server gets a scheme and one trailing slash, and one leading
		// slash is cut from path, so "/list" and "list" both give server plus "/list".
		if (!path.startsWith("http://") && !path.startsWith("https://")) {
			if (!StringUtils.isNotBlank(server) || !StringUtils.isNotBlank(path)) {
				throw new Exception("parameter error");
			}
			if (!server.startsWith("http://") && !server.startsWith("https://"))
				server = "http://" + server;
			if (!server.endsWith("/"))
				server += "/";
			if (path.startsWith("/"))
				path = path.substring(1);
			url = server + path;
			if (params != null && params.size() > 0)
			{
				String strParams=null;

				// 登录请求不携带token
				if (path.startsWith("login"))
				{
					if (params.containsKey("token"))
					{
						// This removes token from the caller's own map, so the removal is still
						// visible after the call returns.
						params.remove("token");
					}
					strParams = makeStringParams(params, true);
				}
				else
				{
					strParams = makeStringParams(params, true);
				}

				url += "?" + strParams;
			} 
		} else 
		{
			url = path;
			if (params != null && params.size() > 0)
			{
				// For a full URL the raw query string is encoded once as a whole, so a=1&b=2 is
				// sent as info=a%3D1%26b%3D2.
				String strParams = URLEncoder.encode(makeStringParams(params, false),"UTF-8");
				url += "?info=" + strParams;
			}
		}
		return url;
	}

	private static Map<String, Object> getSysConfig(Context cont)
	{
		ConfigDao config = new ConfigDao(cont);
		return config.findOne();
	}

	public static String getBaseUrl(Context cont) 
	{
		Map<String, Object> config = getSysConfig(cont);
		if (config != null)
		{
			String baseUrl = config.get("server").toString();
			if (StringUtils.isNoneBlank(baseUrl))
			{
				if (!baseUrl.startsWith("http://") && !baseUrl.startsWith("https://"))
				{
					baseUrl = "http://" + baseUrl;
				} 
				if (baseUrl.endsWith("/"))
				{
					baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
				}
			}
			return baseUrl;
		}
		return null;
	}

	/**
	 * Reads 1024-byte chunks until the end of the stream, closes it, then decodes all bytes at
	 * once, so a multi-byte character split across chunks still decodes correctly.
	 */
	public static String readStream(InputStream is, String charset)
			throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int len = -1;
		byte[] buffer = new byte[1024];
		while ((len = is.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		is.close();
		return new String(baos.toByteArray(), charset);
	}

	public static String readUTF8Stream(InputStream is) throws Exception {
		return readStream(is, "UTF-8");
	}
}

/*
 * Sends HTTP requests to the app's server and returns their results as strings, bytes, bitmaps or
 * streams: signed GETs and form POSTs go through an Apache HTTP client, multipart file uploads go
 * through HttpURLConnection, and one upload goes through xUtils with a callback. For the signed
 * requests, appendSign first adds md5Sign, platform and t parameters to the URL, then buildHeaders
 * or buildHeadersWithCookie add a fixed header set. That header set includes a device id held in
 * the static cachedDeviceId after its first lookup. Cookies for baseUrl are read before sending,
 * and postFormSaveCookie and postMapForm pass their client to CookieUtils.saveCookies after a 200
 * reply. Errors come back as return values rather than exceptions: most methods return null, the
 * multipart uploads return "", and uploadFileWithCase returns "1".
 */
package com.bramerel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.elvishew.xlog.XLog;
import com.wj.app.AppApplication;
import com.wj.bean.VideoAuthBean;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpUtil {

	/**
	 * Set by getCachedDeviceId the first time it is called with a non-null Context. A buildHeaders
	 * call made before that, with a null Context, puts a null deviceId into the header map.
	 */
	private static String cachedDeviceId;

	/**
	 * Milliseconds, so 30 * 1000 is 30 seconds. It is used as both the connect timeout and the
	 * read (socket) timeout wherever a timeout is set.
	 */
	public static final int TIMEOUT = 30 * 1000;
	/**
	 * Used to decode response bodies and to encode form entities. Both multipart upload methods
	 * declare a local CHARSET with the same value, which hides this field inside them.
	 */
	private static final String CHARSET = "UTF-8";

	private static String appendSign(String requestUrl, Context context) {

		// The signature is the MD5 of the device id joined with ApiUrls.currentUrl, so a device id
		// or current URL that changes changes every signature. The parameters are joined with "&",
		// so requestUrl must already carry a query string. For example, "a?x=1" becomes
		// "a?x=1&md5Sign=<hash>&platform=android&t=<millis>".
		// A relative URL (no "http" scheme) is taken as a path under baseUrl.
		if (!requestUrl.startsWith("http")) {
			requestUrl = app.net.ApiUrls.baseUrl + requestUrl;
		}
		// The device id is read through DeviceInfo directly, not through cachedDeviceId. Neither
		// the query nor the timestamp goes into the hash, so every request from a device carries
		// the same md5Sign for as long as currentUrl stays the same.
		String md5Sign = TextUtil.md5(DeviceInfo.getDeviceId(context) + app.net.ApiUrls.currentUrl);
		String resultUrl = requestUrl + "&md5Sign=" + md5Sign + "&platform=android&t=" + System.currentTimeMillis();

		return resultUrl;

	}

	/**
	 * Used by get and downloadBytes. setHeader replaces any earlier header of the same name, so
	 * each key of the map appears at most once on the request.
	 */
	public static HttpGet buildGet(Context context, String url){
		url = appendSign(url, context);
		HttpGet result = new HttpGet(url);

		HashMap<String, String> headersMap = buildHeadersWithCookie(context);
		Set<String> keys = headersMap.keySet();
		for (String string : keys) {
			String value = headersMap.get(string);
			result.setHeader(string, value);
		}
		return result;
	}

	/**
	 * Adds a Cookie header for baseUrl on top of the headers from buildPost. The log line records
	 * only whether the cookie is empty, never its value.
	 */
	public static HttpPost buildCookiePost(Context context, String url){
		url = appendSign(url, context);
		HttpPost result = buildPost(context, url);
		String cookie = CookieUtils.getCookie(app.net.ApiUrls.baseUrl);
		result.setHeader("Cookie", cookie);
		XLog.d("cookie: " + (TextUtils.isEmpty(cookie) ? "<empty>" : "<hidden>"));
		return result;
	}

	/**
	 * Works like buildGet but takes its headers from buildHeaders, so no Cookie header is set.
	 * postMapForm sends its request this way.
	 */
	public static HttpPost buildPost(Context context, String url){
		url = appendSign(url, context);

		HttpPost result = new HttpPost(url);

		HashMap<String, String> headersMap = buildHeaders(context);
		Set<String> keys = headersMap.keySet();
		for (String string : keys) {
			String value = headersMap.get(string);
			result.setHeader(string, value);
		}
		return result;
	}

	/**
	 * The file name comes from url.hashCode(), so the same URL always saves to the same name and
	 * overwrites the earlier image. A negative hash gives a name such as "-42.png". If the
	 * download failed, a null bitmap is passed on unchanged.
	 */
	public static boolean downloadImage(Context c, String url) {
		Bitmap bm = downloadBitmap(c, url);
		return ImageSaver.saveImage(c, bm, ImageSaver.SaveType.RECEIVER, url.hashCode() + ".png");
	}

	/**
	 * Plain GET with a default client: no signing, no app headers and no timeouts of its own. Only
	 * a 200 body is decoded, and BitmapFactory returns null for bytes it cannot decode. Any
	 * exception is logged and ends in null.
	 */
	public static Bitmap downloadBitmap(Context c, String url) {
		Bitmap result = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(get);
			if (response.getStatusLine().getStatusCode() == 200) {
				byte[] body = EntityUtils.toByteArray(response.getEntity());
				result = BitmapFactory.decodeByteArray(body, 0, body.length);
			}
		} catch (Exception ex) {
			XLog.e("下载图片出错, url=" + url, ex);
		}
		return result;
	}

	public static String getWithCookie(String url, Context context) {
		return get(url, CookieUtils.getCookie(app.net.ApiUrls.baseUrl), context);
	}

	/**
	 * Get请求
	 * @param url 请求地址
	 */
	public static String get(String url, String Cookie, Context context) {

		// A new client is built for each call. The body is returned only on a 200, decoded as
		// UTF-8 when the response names no charset. Any other status, or an I/O error, returns
		// null.
		String returnValue = null;

		DefaultHttpClient httpclient = createHttpClient(context);
		// Cookies that arrive on this response stay in this client's own store. get never saves
		// them, and the client is discarded in the finally block.
		httpclient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
		HttpGet httpGet = buildGet(context, url);

		try {

			HttpResponse response = httpclient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == 200) {

				HttpEntity resEntity = response.getEntity();
				returnValue = EntityUtils.toString(resEntity, CHARSET);

			}

		} catch (ClientProtocolException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			// Runs on success and on failure alike, which releases the connection manager built by
			// createHttpClient.
			httpclient.getConnectionManager().shutdown();
		}

		return returnValue;
	}

	/**
	 * Loads the whole file into memory in 1000-byte reads. For example, a 2,500-byte file is read
	 * as 1000, 1000 and 500 bytes, and the next read returns -1. A missing or unreadable file
	 * returns null.
	 */
	public static byte[] readFileBytes(String sImageName) {
		File f = new File(sImageName);
		try {

			FileInputStream in = new FileInputStream(f);
			ByteArrayOutputStream out = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
			}

			in.close();
			out.close();

			return out.toByteArray();

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * 设备ID，首次获取后缓存
	 */
	public static String getCachedDeviceId(Context con) {
		// The lookup runs only while the cache is empty and a Context is available. Once a value
		// is set, later calls return it even when con is null.
		if (TextUtils.isEmpty(cachedDeviceId) && con != null) {
			cachedDeviceId = DeviceInfo.getDeviceId(con);
		}
		return cachedDeviceId;
	}
	
	public static HashMap<String, String> buildHeadersWithCookie(Context con){
		HashMap<String, String> headers = buildHeaders(con);
		headers.put("Cookie", CookieUtils.getCookie(app.net.ApiUrls.baseUrl));
		return headers;
	}

	/**
	 * Returns a new map on each call, so callers such as buildHeadersWithCookie can add keys
	 * without changing other requests. The map holds five entries, and functionSwitch is always
	 * "1".
	 */
	public static HashMap<String, String> buildHeaders(Context con) {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", Constants.userAgent);
		headers.put("functionSwitch", "1");
		headers.put("deviceId", getCachedDeviceId(con));
		headers.put("platform", "android");
		headers.put("appVersion", AppApplication.versionName);
		return headers;
	}

	/**
	 * Each call builds a separate client and ThreadSafeClientConnManager; nothing is shared
	 * between calls. http is registered on port 80 and https on 443. Because expect-continue is
	 * on, a POST sends its headers first and waits for the server's 100 Continue before sending
	 * the body.
	 */
	private static synchronized DefaultHttpClient createHttpClient(Context context) {
		final HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, CHARSET);
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpProtocolParams.setUserAgent(params, Constants.userAgent);

		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

		return new DefaultHttpClient(manager, params);
	}

	// 执行Post操作
	private static HttpResponse executePost(String url, Map<String, String> params, Context context) throws ClientProtocolException,
			IOException {
		// The response is returned unread so that postForm can read its entity. The client is not
		// shut down here.
		HttpClient httpClient = createHttpClient(context);
		httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);

		HttpPost httpPost = buildCookiePost(context, url);

		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		// params must not be null. A null map throws a NullPointerException here, which is neither
		// a ClientProtocolException nor an IOException, so it passes straight through postForm.
		for (String key : params.keySet()) {
			String itemKey = key.toString();
			String itemValue = (String) params.get(itemKey);
			valuePairs.add(new BasicNameValuePair(itemKey, itemValue));
		}

		// Encodes the pairs as application/x-www-form-urlencoded in UTF-8. For example, {"a":"b
		// c"} becomes "a=b+c".
		UrlEncodedFormEntity encode = new UrlEncodedFormEntity(valuePairs, CHARSET);
		httpPost.setEntity(encode);
		HttpResponse response = httpClient.execute(httpPost);
		return response;
	}

	// 下载字节数据
	public static byte[] downloadBytes(String url, Context context) {
		// Signed GET that carries the cookie headers from buildGet. The 30-second timeouts are set
		// on the default client's params before execute. Bytes are returned only on a 200; any
		// other status or an I/O error gives null.
		byte[] byteResult = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet getImage = buildGet(context, url);
			HttpParams httpParams = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
			HttpResponse response = httpClient.execute(getImage);
			if (response.getStatusLine().getStatusCode() == 200) {
				byteResult = EntityUtils.toByteArray(response.getEntity());
			}
		} catch (ClientProtocolException e) {
			byteResult = null;
		} catch (IOException e) {
			byteResult = null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return byteResult;
	}

	/**
	 * Plain GET with no signing or app headers, and only a connect timeout. On a 200 the live
	 * stream is returned and the connection stays open, so the caller must close the stream. In
	 * every other case the connection is disconnected and null is returned.
	 */
	public static InputStream openStream(String imgurl) {
		URL url;
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			url = new URL(imgurl);
			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT);
			conn.getContentLength(); // 文件大小

			if (conn.getResponseCode() == 200) {
				is = conn.getInputStream();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (is == null && conn != null) {
			conn.disconnect(); // 释放资源
		}

		return is;
	}

	// Post操作
	public static String postForm(String url, Map<String, String> params, Context context) {
		// Goes through executePost, so the URL is signed and the baseUrl cookie is sent. Cookies
		// in the response are not saved, and any status other than 200 returns null.
		HttpResponse response;
		try {
			response = executePost(url, params, context);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity resEntity = response.getEntity();

				return EntityUtils.toString(resEntity, CHARSET);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// onError
		return null;
	}
	
	/**
	 * Uses a default client, so no 30-second timeouts apply. On a 200 the cookies are saved under
	 * cookieKey rather than baseUrl, and this happens before the body is read. The body is decoded
	 * with EntityUtils' default charset, ISO-8859-1, when the response names none.
	 */
	public static String postFormSaveCookie(String url, HashMap<String, String> params, Context context, String cookieKey) {

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = buildCookiePost(context, url);

		try {
			List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
			for (java.util.Map.Entry<String, String> item : params.entrySet()) {
				BasicNameValuePair valuePair = new BasicNameValuePair(item.getKey(), item.getValue());
				valuePairs.add(valuePair);
			}

			UrlEncodedFormEntity encode = new UrlEncodedFormEntity(valuePairs, HTTP.UTF_8);
			httpPost.setEntity(encode);
			HttpResponse response = httpClient.execute(httpPost);

			if (response.getStatusLine().getStatusCode() == 200) {
				syncCookies(cookieKey, httpClient);
				return EntityUtils.toString(response.getEntity());
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 将Map中的键值对进行拼装成FormUrl形式,然后用httpClient的post方法直接进行提交
	 * 
	 * @param url 请求地址
	 * @param params 请求参数
	 */
	public static String postMapForm(String url, Map<String, String> params, Context context) {
		// Sends no Cookie header, because buildPost adds none and the new client's store starts
		// empty. On a 200 the received cookies are saved under baseUrl, so later cookie requests
		// can send them.
		DefaultHttpClient httpClient = createHttpClient(context);
		HttpPost httpPost = buildPost(context, url);

		try {
			List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
			for (Entry<String, String> item : params.entrySet()) {
				BasicNameValuePair valuePair = new BasicNameValuePair(item.getKey(), item.getValue());
				valuePairs.add(valuePair);
			}

			UrlEncodedFormEntity encode = new UrlEncodedFormEntity(valuePairs, HTTP.UTF_8);
			httpPost.setEntity(encode);

			HttpResponse response = httpClient.execute(httpPost);

			if (response.getStatusLine().getStatusCode() == 200) {
				syncCookies(app.net.ApiUrls.baseUrl, httpClient);
				return EntityUtils.toString(response.getEntity());
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 提交文本参数和单个文件（multipart）
	 * 
	 * @param con
	 * @param requestURL
	 *            请求地址
	 * @param params
	 *            请求参数字符串 K-V 形式
	 * @param fileKeyInUrl
	 *            文件的表单字段名
	 * @param fileUrl
	 *            文件路径
	 * @return 服务器返回内容，失败时为空字符串
	 */
	public static String uploadFileWithFields(Context con, String requestURL, Map<String, String> params, String fileKeyInUrl,
			String fileUrl) {
		// A fresh UUID boundary separates the parts: first one text part per entry in params, then
		// one file part, then "--boundary--". For example, params {"id":"7"} with key "img" and
		// path /sdcard/a.jpg gives an id part with value 7, then an img part whose filename is
		// a.jpg, each ending in CRLF.
		String boundary = UUID.randomUUID().toString();
		String CHARSET = "UTF-8";
		HttpURLConnection connection = null;
		DataOutputStream dos = null;
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		String result = "";
		try {
			URL url = new URL(requestURL);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("platform", "android");
			connection.setRequestProperty("appVersion", AppApplication.versionName);
			connection.setRequestProperty("connection", "keep-alive");
			connection.setRequestProperty("Charset", CHARSET);
			connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			CookieSyncManager.createInstance(con);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			String cookie = cookieManager.getCookie(app.net.ApiUrls.baseUrl);
			connection.setRequestProperty("Cookie", cookie);

			dos = new DataOutputStream(connection.getOutputStream());
			if (params != null) {
				StringBuilder sb = new StringBuilder();
				for (Entry<String, String> entry : params.entrySet()) {
					sb.append("--");
					sb.append(boundary);
					sb.append("\r\n");
					sb.append("Content-Disposition:form-data; name=\"");
					sb.append(entry.getKey());
					sb.append("\"");
					sb.append("\r\n");
					sb.append("Content-Type: text/plain; charset=");
					sb.append(CHARSET);
					sb.append("\r\n");
					sb.append("\r\n");
					sb.append(entry.getValue());
					sb.append("\r\n");
				}
				// getBytes() uses the platform default charset, which on Android is UTF-8 and so
				// matches the charset declared in each part.
				dos.write(sb.toString().getBytes());
			}

			File file = new File(fileUrl);

			StringBuilder fileSb = new StringBuilder();
			fileSb.append("--");
			fileSb.append(boundary);
			fileSb.append("\r\n");
			fileSb.append("Content-Disposition: ");
			fileSb.append("form-data; name=\"" + fileKeyInUrl + "\";");
			fileSb.append("filename=\"");
			fileSb.append(file.getName()).append("\"");
			fileSb.append("\r\n");
			fileSb.append("Content-Type: ");
			fileSb.append("application/octet-stream; charset=" + CHARSET).append("\r\n");
			fileSb.append("\r\n");

			dos.write(fileSb.toString().getBytes());

			// The part body is whatever BitmapUtils.getCompressedBytes returns for the path, not
			// the raw file read here. A null array would make write throw, and the catch below
			// would leave the result "".
			dos.write(BitmapUtils.getCompressedBytes(file.toString()));
			dos.write("\r\n".getBytes());
			dos.write(("--" + boundary + "--\r\n").getBytes());
			dos.flush();

			// Only a 200 reply is read. It is decoded as GBK, and its lines are joined without
			// separators, so "a\nb" becomes "ab". Any other status leaves the result "".
			if (connection.getResponseCode() == 200) {
				is = connection.getInputStream();
				isr = new InputStreamReader(is, "gbk");
				br = new BufferedReader(isr);

				String cur = br.readLine();
				StringBuilder sb = new StringBuilder();
				while (cur != null) {
					sb.append(cur);
					cur = br.readLine();
				}

				result = sb.toString();
			}
		} catch (Exception e) {
			// 失败时返回空字符串
		} finally {
			// An exception while closing sets the result back to "", even when the response had
			// already been read.
			try {
				if (dos != null) {
					dos.close();
				}
				if (is != null) {
					is.close();
				}
				if (connection != null) {
					connection.disconnect();
				}

				if (isr != null) {
					isr.close();
				}

				if (br != null) {
					br.close();
				}

			} catch (Exception e) {
				result = "";
			}
		}

		return result;
	}

	/**
	 * 提交文本参数和文件（multipart），文件可能多个或者没有（只有文本），文件字段名为 pics[]
	 * 
	 * @param con
	 * @param requestURL
	 *            请求地址
	 * @param params
	 *            请求参数字符串 K-V 形式
	 * @param fileUrls
	 *            文件路径列表
	 * @return 服务器返回内容，失败时为空字符串
	 */
	public static String uploadFilesWithFields(Context con, String requestURL, Map<String, String> params, ArrayList<String> fileUrls) {
		// Works the same way as uploadFileWithFields, but with any number of file parts, each
		// named "pics[]". With a null or empty list only the text parts and the closing boundary
		// are sent. With no params either, the body is just "--boundary--".
		String boundary = UUID.randomUUID().toString();
		String CHARSET = "UTF-8";
		HttpURLConnection connection = null;
		DataOutputStream dos = null;
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		String result = "";
		try {
			URL url = new URL(requestURL);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("platform", "android");
			connection.setRequestProperty("appVersion", AppApplication.versionName);
			connection.setRequestProperty("connection", "keep-alive");
			connection.setRequestProperty("Charset", CHARSET);
			connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			CookieSyncManager.createInstance(con);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			String cookie = cookieManager.getCookie(app.net.ApiUrls.baseUrl);
			connection.setRequestProperty("Cookie", cookie);
			dos = new DataOutputStream(connection.getOutputStream());
			if (params != null) {
				StringBuilder sb = new StringBuilder();
				for (Entry<String, String> entry : params.entrySet()) {
					sb.append("--");
					sb.append(boundary);
					sb.append("\r\n");
					sb.append("Content-Disposition:form-data; name=\"");
					sb.append(entry.getKey());
					sb.append("\"");
					sb.append("\r\n");
					sb.append("Content-Type: text/plain; charset=");
					sb.append(CHARSET);
					sb.append("\r\n");
					sb.append("\r\n");
					sb.append(entry.getValue());
					sb.append("\r\n");
				}

				dos.write(sb.toString().getBytes());
			}

			if (fileUrls != null) {
				for (int i = 0; i < fileUrls.size(); i++) {
					File file = new File(fileUrls.get(i));
					StringBuilder fileSb = new StringBuilder();
					fileSb.append("--");
					fileSb.append(boundary);
					fileSb.append("\r\n");
					fileSb.append("Content-Disposition: ");
					fileSb.append("form-data; name=\"pics[]\";");
					fileSb.append("filename=\"");
					fileSb.append(file.getName()).append("\"");
					fileSb.append("\r\n");
					fileSb.append("Content-Type: ");
					fileSb.append("application/octet-stream; charset=" + CHARSET).append("\r\n");
					fileSb.append("\r\n");
					dos.write(fileSb.toString().getBytes());

					dos.write(BitmapUtils.getCompressedBytes(file.toString()));

					dos.write("\r\n".getBytes());
				}
			}
			dos.write(("--" + boundary + "--\r\n").getBytes());
			dos.flush();

			if (connection.getResponseCode() == 200) {
				is = connection.getInputStream();
				isr = new InputStreamReader(is, "gbk");
				br = new BufferedReader(isr);
				String cur = br.readLine();
				StringBuilder sb = new StringBuilder();

				while (cur != null) {
					sb.append(cur);
					cur = br.readLine();
				}

				result = sb.toString();
			}

		} catch (Exception e) {
			// 失败时返回空字符串
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
				if (is != null) {
					is.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
				if (isr != null) {
					isr.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
				result = "";
			}
		}
		return result;
	}

	// 保存Cookie
	private static void syncCookies(String url, HttpClient client) {
		// Called only by postFormSaveCookie and postMapForm, and only after a 200 reply, before
		// the body is read.
		CookieUtils.saveCookies(url, client);
	}

	public static String uploadFile(String url, Context context, String filename) {
		// false selects the field name "Filedata".
		return uploadFileWithCase(false, url, context, filename);
	}

	// 上传单个文件，filedata 决定表单字段名为 "filedata" 还是 "Filedata"；失败时返回 "1"
	public static String uploadFileWithCase(boolean filedata, String url, Context context, String file) {
		// Unlike the other multipart methods, this one sends no text fields and no platform
		// header. It decodes the reply as UTF-8 and returns only its first line. temp starts as
		// "1", so a status other than 200 returns "1", while a 200 with an empty body returns null
		// from readLine.
		File u = new File(file);
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = UUID.randomUUID().toString();

		HttpURLConnection con = null;
		DataOutputStream ds = null;
		OutputStream os = null;
		InputStream is = null;
		InputStreamReader isr = null;

		BufferedReader br = null;
		String temp = "1";

		try {

			URL urlObj = new URL(url);
			con = (HttpURLConnection) urlObj.openConnection();

			con.setReadTimeout(TIMEOUT);
			con.setConnectTimeout(TIMEOUT);

			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);

			con.setRequestMethod("POST");

			con.setRequestProperty("Charset", "utf-8");
			con.setRequestProperty("appVersion", AppApplication.versionName);

			con.setRequestProperty("connection", "keep-alive");
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			String cookie = cookieManager.getCookie(app.net.ApiUrls.baseUrl);
			con.setRequestProperty("Cookie", cookie);
			os = con.getOutputStream();

			ds = new DataOutputStream(os);
			StringBuilder tmp = new StringBuilder();
			tmp.append(twoHyphens);
			tmp.append(boundary);
			tmp.append(end);

			tmp.append("Content-Disposition: ");
			tmp.append("form-data; ");
			tmp.append("name=\"");

			if (filedata) {
				tmp.append("filedata");
			} else {
				tmp.append("Filedata");
			}

			tmp.append("\"");
			tmp.append("; ");
			tmp.append("filename=\"");

			tmp.append(u.getName()).append("\"");
			tmp.append(end);

			tmp.append("Content-Type: ");
			tmp.append("application/octet-stream; charset=");
			tmp.append("utf-8");
			tmp.append(end);
			tmp.append(end);
			ds.write(tmp.toString().getBytes());

			// file is the original path string, passed on unchanged to build the part body.
			byte[] b = BitmapUtils.getCompressedBytes(file);
			ds.write(b);

			StringBuilder sb = new StringBuilder();
			sb.append(end);
			sb.append(twoHyphens).append(boundary).append(twoHyphens).append(end);

			byte[] end_data = sb.toString().getBytes();

			ds.write(end_data);

			ds.flush();

			if (con.getResponseCode() == 200) {

				is = con.getInputStream();
				isr = new InputStreamReader(is, "utf-8");
				br = new BufferedReader(isr);
				temp = br.readLine();

			}
		} catch (Exception e) {
			// 失败时返回 "1"
		} finally {
			// The connection is disconnected before the streams are closed. An error while closing
			// resets the result to "1".
			if (con != null) {
				con.disconnect();
			}
			try {

				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
				if (isr != null) {
					isr.close();
				}
				if (br != null) {
					br.close();
				}
				if (ds != null) {
					ds.close();
				}
			} catch (Exception e) {
				temp = "1";
			}
		}

		return temp;
	}

	public static void uploadWithCallback(Map<String, String> params, String fileUrl, String url, Callback.CommonCallback<String> callback,
			Context con) {
		// Cookies are switched on in the shared CookieManager, but the cookie that is sent comes
		// from CookieUtils and goes as a body parameter, not as a header.
		CookieSyncManager.createInstance(con);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		RequestParams req = new RequestParams(url);
		// xUtils 3.8 sends a file as a file only in a multipart body.
		req.setMultipart(true);
		File file = new File(fileUrl);
		if (params != null) {
			for (Entry<String, String> entry : params.entrySet()) {
				// TextUtils.isEmpty is true for null and for "", so such entries are dropped. For
				// example, {"a":"", "b":"1"} sends only b.
				if (!TextUtils.isEmpty(entry.getValue())) {
					req.addBodyParameter(entry.getKey(), entry.getValue());
				}
			}
		}
		// The filename field is the text after the last "/". For example, "/sdcard/v/clip.mp4"
		// gives "clip.mp4", and a path with no "/" is sent whole.
		String[] longName = fileUrl.split("/");
		req.addBodyParameter("filedata", file);
		req.addBodyParameter("filename", longName[longName.length - 1]);
		req.addBodyParameter("Cookie", CookieUtils.getCookie(app.net.ApiUrls.baseUrl));

		x.http().post(req, callback);
	}

	/**
	 * Sends the video at path to the grant's upload address with its videoId and uploadAuth. On an
	 * "ok" reply the grant's video id goes to handler as a message with the given what; any other
	 * reply, or a failed upload, runs onFailure.
	 */
	public static void uploadVideo(final VideoAuthBean grant, String path, final Handler handler, final int what,
			final Runnable onFailure, Context con) {
		// A null videoId or uploadAuth is dropped by the empty-value check in uploadWithCallback,
		// so it is not sent at all.
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("videoId", grant.getVideoId());
		fields.put("uploadAuth", grant.getUploadAuth());
		uploadWithCallback(fields, path, grant.getUploadAddress(), new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// "ok".equals(...) is false for a null status, so a reply with no readable status
				// runs onFailure.
				if ("ok".equals(JsonParser2.getStatus(result))) {
					// The message's obj is the video id, and it is handled on the thread that owns
					// handler.
					handler.obtainMessage(what, grant.getVideoId()).sendToTarget();
				} else {
					onFailure.run();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				onFailure.run();
			}

			// A cancelled upload neither sends the message nor runs onFailure, so the caller
			// receives no signal either way.
			@Override
			public void onCancelled(CancelledException cex) { }

			@Override
			public void onFinished() { }
		}, con);
	}
}

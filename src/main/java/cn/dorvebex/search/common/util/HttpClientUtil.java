/*
 * Sends HTTP GET, form POST and multipart upload requests with the Apache HttpClient API and
 * returns the response body as a string. Each public request method builds a fresh
 * DefaultHttpClient, attaches one cookie built by dealYmtinfoCookie from the uid in a new cookie
 * store, executes the request, and shuts the connection manager down in finally, so no client or
 * connection is shared between calls. For GET, a parameter map is first turned into a query string
 * by getQueryStr and appended to the URL. Network-level failures are logged and rethrown as a
 * plain Exception with a fixed message, while some other I/O failures in the GET and form POST
 * paths are only logged and yield null.
 */
package cn.dorvebex.search.common.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.dorvebex.android.common.util.StringUtil;
import cn.dorvebex.search.common.constant.AppConst;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * http client工具类
 * 
 */
public class HttpClientUtil {
	/**
	 * Fully qualified class name, used as the log tag by most log calls here; the two log-upload
	 * methods log under a literal tag instead.
	 */
	private static String TAG = HttpClientUtil.class.getName();
	/**
	 * Milliseconds; getHttpClient applies it to both connect and socket read, so 9 seconds each.
	 */
	private static final int TIMEOUT = 9000;// 请求超时时间
	/**
	 * Socket buffer size in bytes, set by getHttpClient.
	 */
	private static final int BUFFER = 10240;
	/**
	 * The exceptions thrown below repeat some of these texts as literals rather than using the
	 * constants, so editing a constant does not change what those methods throw.
	 */
	public static final String DATA_ERROR = "数据异常，请稍后再试";
	public static final String NET_ERROR = "网络异常";
	public static final String NET_ERROR_NO_NET = "网络连接不可用，请稍后再试";
	public static final String NET_ERROR_SERVER = "服务器繁忙，请稍后再试";
	public static final String NET_ERROR_SERVER_DATA = "服务器数据错误，请稍后再试";
	public static final String NET_ERROR_TIMEOUT = "网络异常";
	/**
	 * Sent as the User-Agent header on every request built in this class.
	 */
	public static final String APP_USER_AGENT = AppConst.APP_NAME + "/1.4.0";
	/**
	 * Name of the cookie built by dealYmtinfoCookie.
	 */
	public static final String cookie_name_dorvebex_stat = "ymtinfo";
	public static final int ERR_CODE_DOWNLOAD_NO_AUTH = 55000;
	public static final int ERR_CODE_DOWNLOAD_LIMITED = 55001;

	/**
	 * sendHttpGetWithCookie
	 * @param httpUrl url
	 * @param params params
	 * @param uid uid
	 * @return String
	 */
	public static String sendHttpGetWithCookie(String httpUrl, Map<String, Object> params, String uid) throws Exception {
		// Passing null authorization means no Authorization header is set.
		return sendHttpGetWithCookie(httpUrl, params, uid, null);
	}

	public static String sendHttpGetWithCookie(String httpUrl, Map<String, Object> params, String uid, String authorization) throws Exception {
		// Example: {"a":1,"b":[2,3]} gives "a=1&b=2&b=3" in the map's iteration order; null or an
		// empty map gives null and the URL is left unchanged.
		String query = getQueryStr(params);
		String url = httpUrl;
		if (!TextUtils.isEmpty(query)) {
			url = httpUrl + "?" + query;
		}

		return sendHttpGetWithCookie(url, uid, authorization);
	}
	
	/**
	 * sendHttpGetWithCookie
	 * @param url url
	 * @param uid uid
	 * @return String
	 */
	public static String sendHttpGetWithCookie(String url, String uid, String authorization) throws Exception{
		// Stays null unless the status is 200, so statuses other than 200 and 503, and swallowed
		// protocol or I/O errors, return null.
		String param = null;
		DefaultHttpClient client = null;
		try {
			HttpGet httpGet = new HttpGet(url);
			httpGet.setHeader("User-Agent", APP_USER_AGENT);
			if(!TextUtils.isEmpty(authorization)){
				httpGet.setHeader("Authorization", authorization);
			}

			// A null cookie means encoding failed; the store is then left unset and the client
			// keeps its default cookie store.
			Cookie cookie = dealYmtinfoCookie(uid, AppConst.APP_NAME);
			CookieStore store = null;
			if (cookie != null) {
				store =  new BasicCookieStore();
				store.addCookie(cookie);
			}

			// New client per call with the 9-second timeouts and redirect following from
			// getHttpClient.
			client = getHttpClient();
			if (store != null) {
				client.setCookieStore(store);
			}
			//发送GET方法
			HttpResponse response = client.execute(httpGet);
			//获取响应状态码
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				param = EntityUtils.toString(response.getEntity());
			} else if (statusCode == HttpStatus.SC_SERVICE_UNAVAILABLE) {
				throw new Exception("服务器繁忙，请稍后再试");
			}

		} catch (org.apache.http.conn.ConnectTimeoutException e) {
			Log.e(TAG, "HttpGet Method failed: " + e.getMessage());
			throw new Exception("网络异常");
		} catch (java.net.SocketTimeoutException e) {
			Log.e(TAG, "HttpGet Method failed: " + e.getMessage());
			throw new Exception("网络异常");
		} catch (java.net.UnknownHostException e) {
			Log.e(TAG, "HttpGet Method failed: " + e.getMessage());
			throw new Exception("网络异常");
		} catch (java.net.SocketException e) {
			Log.e(TAG, "HttpGet Method failed: " + e.getMessage());
			throw new Exception("网络异常");
		} catch (ClientProtocolException e) {
			// Protocol and remaining I/O failures are logged at debug level and swallowed, so the
			// caller gets null instead of an exception.
			Log.d(TAG, e.getMessage(), e);
		} catch (IOException e) {
			Log.d(TAG, e.getMessage(), e);
		} finally {
			if (client != null) {
				// Shutting the manager down releases the connection; the client is discarded after
				// this call.
				client.getConnectionManager().shutdown();
			}
		}
		return param;
	}
	
	/**
	 * 向http post地址发送一个请求
	 * @param httpUrl url
	 * @param params params
	 * @param uid uid
	 * @return String
	 */
	public static String sendHttpPostParamsWithCookie(String httpUrl, Map<String, Object> params, String uid) throws Exception {
		// Delegates with a null authorization, so no Authorization header is sent.
		return sendHttpPostParamsWithCookie(httpUrl, params, uid, null);
	}

	public static String sendHttpPostParamsWithCookie(String httpUrl, Map<String, Object> params,
													  String uid, String authorization) throws Exception{
		String param = null;
		DefaultHttpClient client = null;

		try {
			HttpPost httpPost = new HttpPost(httpUrl);//创建HttpPost对象
			httpPost.setHeader("User-Agent", APP_USER_AGENT);
			if(!TextUtils.isEmpty(authorization)){
				httpPost.setHeader("Authorization", authorization);
			}
			//设置参数
			//添加input
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			// params must be non-null; null values are skipped, and a List value becomes one pair
			// per element under the same key, e.g. "ids"→[1,2] gives ids=1 and ids=2.
			for (Entry<String, Object> entry : params.entrySet()) {
				if (entry.getValue() != null) {
					if (entry.getValue() instanceof List) {
						List list = (List) entry.getValue();
						for (Object o : list) {
							NameValuePair valuePair = new BasicNameValuePair(entry.getKey(), String.valueOf(o));
							valuePairs.add(valuePair);
						}
					} else {
						NameValuePair valuePair = new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue()));
						valuePairs.add(valuePair);
					}
				}
			}
			Cookie cookie = dealYmtinfoCookie(uid, AppConst.APP_NAME);
			CookieStore store = null;
			if (cookie != null) {
				store =  new BasicCookieStore();
				store.addCookie(cookie);
			}

			//发送POST方法
			client = getHttpClient();
			// Replaces getHttpClient's 9-second timeouts with 20 seconds for both connecting and
			// reading.
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);

			if (store != null) {
				client.setCookieStore(store);
			}
			// Pairs are form-encoded as UTF-8 in the request body.
			httpPost.setEntity(new UrlEncodedFormEntity(valuePairs, "UTF-8"));
			HttpResponse response = client.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				//获取响应数据
				param = EntityUtils.toString(response.getEntity());
			} else {
				// This plain Exception matches none of the catches below, so it reaches the caller
				// unchanged; any non-200 status throws here.
				throw new Exception("服务器繁忙，请稍后再试");
			}
		} catch (org.apache.http.conn.ConnectTimeoutException e) {
			Log.e(TAG, "HttpGet Method failed: " + e.getMessage());
			throw new Exception("网络异常");
		} catch (java.net.SocketTimeoutException e) {
			Log.e(TAG, "HttpGet Method failed: " + e.getMessage());
			throw new Exception("网络异常");
		} catch (java.net.UnknownHostException e) {
			Log.e(TAG, "HttpGet Method failed: " + e.getMessage());
			throw new Exception("网络异常");
		} catch (java.net.SocketException e) {
			Log.e(TAG, "HttpGet Method failed: " + e.getMessage());
			throw new Exception("网络异常");
		} catch (ClientProtocolException e) {
			Log.d(TAG, e.getMessage(), e);
		} catch (IOException e) {
			Log.d(TAG, e.getMessage(), e);
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return param;
	}
	
	/**
	 * 向http post地址发送一个请求
	 * @param httpUrl url
	 * @param params params
	 * @param uid uid
	 * @return String
	 */
	public static String sendHttpPostUpload(String httpUrl, HashMap<String, Object> params, String file1,String file2,String file3,
											String filePartName1, String file3PartName,
										String uid, String authorization) throws Exception{
		String param = null;

		// Built directly rather than through getHttpClient, so the 9-second timeouts, buffer size
		// and redirect setting do not apply; the retry handler allows zero retries.
		DefaultHttpClient client = new DefaultHttpClient();
		client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));

		// 20 seconds by default, raised to 200 seconds when file1 is a non-empty path.
		int timeout = 20000;
		if(!TextUtils.isEmpty(file1)){
			timeout = 200000;
		}
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);

		HttpPost httpPost = null;
		MultipartEntity multipartEntity = null;

		try {
			httpPost = new HttpPost(httpUrl);//创建HttpPost对象
			httpPost.setHeader("User-Agent", APP_USER_AGENT);
			if(!TextUtils.isEmpty(authorization)){
				httpPost.setHeader("Authorization", authorization);
			}

			//文件传输
			multipartEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			// Each non-null path adds a file part with a fixed content type; file1 and file2 both
			// use filePartName1, and file3 uses file3PartName.
			if (file1 != null) {
				File file = new File(file1);
				ContentBody contentbody = new FileBody(file,
						"binary/octet-stream");
				multipartEntity.addPart(filePartName1, contentbody);
			}
			if (file2 != null) {
				File file = new File(file2);
				ContentBody contentbody = new FileBody(file,
						"binary/octet-stream");
				multipartEntity.addPart(filePartName1, contentbody);
			}
			if (file3 != null) {
				File file = new File(file3);
				ContentBody contentbody = new FileBody(file,
						"binary/octet-stream");
				multipartEntity.addPart(file3PartName, contentbody);
			}

			// params must be non-null; each non-null value is sent as a UTF-8 text part via
			// toString.
			Iterator<String> it = params.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();

				//每次循环，获取key和value的值
				if (params.get(key) != null) {
					multipartEntity.addPart(key,
							new StringBody(params.get(key).toString(), StandardCharsets.UTF_8));
				}
			}

			httpPost.setEntity(multipartEntity);

			Cookie cookie = dealYmtinfoCookie(uid, AppConst.APP_NAME);
			CookieStore store = null;
			if (cookie != null) {
				store =  new BasicCookieStore();
				store.addCookie(cookie);
			}

			if (store != null) {
				client.setCookieStore(store);
			}
			// Cookie store and body are set before this call because execute sends them
			// immediately.
			HttpResponse httpResponse = client.execute(httpPost);

			//判断是否请求成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				//获取响应数据
				param = EntityUtils.toString(httpResponse.getEntity(),
						HTTP.UTF_8);
			} else {
				Log.e(TAG, "HttpPost Method failed: " + httpResponse.getStatusLine());
				throw new Exception("服务器繁忙，请稍后再试");
			}
		} catch (java.net.UnknownHostException e) {
			Log.e(TAG, "httpPost Method failed: " + e.getMessage());
			throw new Exception("网络异常");
		} catch (java.net.SocketException e) {
			Log.e(TAG, "httpPost Method failed: " + e.getMessage());
			throw new Exception("网络异常");
		} catch (java.net.SocketTimeoutException e) {
			Log.e(TAG, "httpPost Method failed: " + e.getMessage());
			throw new Exception("网络异常");
		} catch (Exception e) {
			Log.e(TAG, "httpPost Method failed: " + e.getMessage());
			throw e;
		} finally {
			if (httpPost != null) {
				// Called on success too; by then the body is already read into param.
				httpPost.abort();
			}
			client.getConnectionManager().shutdown();
		}
		return param;
	}

	/**
	 * files must be non-null; empty or null entries are skipped, and index 2 goes under
	 * "identity_card" while the others go under "file", e.g. ["a","","c"] sends a as file and c as
	 * identity_card.
	 */
	public static String uploadLogFiles(String url, HashMap<String,Object> params, List<String> files, String uid,
										String authorization) throws Exception{
		// Library defaults apply apart from HTTP/1.1; no timeouts are set here.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {

			httpClient.getParams().setParameter(
					CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("User-Agent", APP_USER_AGENT);
			if(StringUtil.isNotEmpty(authorization)){
				httpPost.setHeader("Authorization", authorization);
			}

			Cookie cookie = dealYmtinfoCookie(uid, AppConst.APP_NAME);
			CookieStore store = null;
			if (cookie != null) {
				store =  new BasicCookieStore();
				store.addCookie(cookie);
			}

			if (store != null) {
				httpClient.setCookieStore(store);
			}
			// Default multipart mode, unlike the browser-compatible mode used in
			// sendHttpPostUpload.
			MultipartEntity multipartEntity = new MultipartEntity();
			for (int i=0;i<files.size();i++) {
				if (!TextUtils.isEmpty(files.get(i))) {
					File file = new File(files.get(i));
					FileBody fileBody;
					fileBody = new FileBody(file);
					if (i == 2 && files.size() > 2) {
						multipartEntity.addPart("identity_card", fileBody);
					} else {
						multipartEntity.addPart("file", fileBody);
					}
				}
			}
			Iterator<String> it = params.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				//每次循环，获取key和value的值
				if (params.get(key) != null) {
					multipartEntity.addPart(key,
							new StringBody(params.get(key).toString(), StandardCharsets.UTF_8));
				}
			}
			httpPost.setEntity(multipartEntity);
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity httpEntity = response.getEntity();
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				//获取返回数据
				return EntityUtils.toString(httpEntity, HTTP.UTF_8);
			} else {
				// Any non-200 status throws; the catch below logs it with the file list and
				// rethrows it.
				throw new Exception("网络异常");
			}
		} catch (Exception e) {
			// Every failure is logged and rethrown unchanged; finally still shuts the client down.
			e.printStackTrace();
			Log.e("TAG", "文件上传失败！上传文件为：" + files.toString());
			Log.e("TAG", "报错信息toString：" + e.toString());
			throw e;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Sends at most one file under the caller-chosen part name, skipping it when filePath is
	 * empty, plus the text params.
	 */
	public static String uploadLogFile(String url, HashMap<String,Object> params, String filePath, String fileName,
									   String uid, String authorization) throws Exception{
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			httpClient.getParams().setParameter(
					CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("User-Agent", APP_USER_AGENT);
			if(StringUtil.isNotEmpty(authorization)){
				httpPost.setHeader("Authorization", authorization);
			}

			Cookie cookie = dealYmtinfoCookie(uid, AppConst.APP_NAME);
			CookieStore store = null;
			if (cookie != null) {
				store =  new BasicCookieStore();
				store.addCookie(cookie);
			}

			if (store != null) {
				httpClient.setCookieStore(store);
			}
			MultipartEntity multipartEntity = new MultipartEntity();
			if (!TextUtils.isEmpty(filePath)) {
				File file = new File(filePath);
				FileBody fileBody;
				fileBody = new FileBody(file);
				// fileName is used as the multipart part name, not as the uploaded file's name.
				multipartEntity.addPart(fileName, fileBody);
			}
			Iterator<String> it = params.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				//每次循环，获取key和value的值
				if (params.get(key) != null) {
					multipartEntity.addPart(key,
							new StringBody(params.get(key).toString(), StandardCharsets.UTF_8));
				}
			}
			httpPost.setEntity(multipartEntity);
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity httpEntity = response.getEntity();
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				//获取返回数据
				return EntityUtils.toString(httpEntity, HTTP.UTF_8);
			} else {
				// Non-200 statuses throw here and are logged and rethrown by the catch below.
				throw new Exception("网络异常");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TAG", "文件上传失败！上传文件为：" + filePath);
			Log.e("TAG", "报错信息toString：" + e.toString());
			throw e;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Keys and values are appended without URL encoding, so characters like & or = inside a value
	 * pass through as is.
	 */
	public static String getQueryStr(Map<String, Object> params) {
		String query = null;
		if (params != null && !params.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (String key : params.keySet()) {
				Object val = params.get(key);
				if (val != null) {
					// List elements each become key=element, skipping null elements.
					if (val instanceof List) {
						List vals = (List) val;
						for (Object v : vals) {
							if (v != null) {
								sb.append(key).append("=").append(v)
										.append(
												"&");
							}
						}
					} else if (val instanceof String) {
						try {
							sb.append(key).append("=").append(val).append("&");
						} catch (Exception e) {
							//ignore
						}
					} else {
						sb.append(key).append("=").append(val).append("&");
					}
				}
			}
			// If every value was null, sb is empty and "" is returned, not null.
			query = sb.toString();
			// Removes the single trailing separator left by the loop, e.g. "a=1&" becomes "a=1".
			if (query.endsWith("&")) {
				query = query.substring(0, query.length() - 1);
			}
		}
		return query;
	}

	/**
	 * 生成ymtinfo的cookie
	 *
	 * @param uid uid
	 * @param appName appName
	 * @return cookie，生成失败时为null
	 */
	public static Cookie dealYmtinfoCookie(String uid, String appName) {

		// Builds a JSON object with uid, resource, app name and ext_version, Base64-encodes its
		// UTF-8 bytes, then URL-encodes the result.
		JSONObject uri_info = new JSONObject();
		String cookieVal;
		try {
			// With org.json, putting a null uid removes the key, so the JSON then has no uid
			// field.
			uri_info.put("uid", uid);
			uri_info.put("resource", "app");
			uri_info.put("app_name", appName);
			uri_info.put("ext_version", "1");
			// Base64.DEFAULT inserts line breaks and may emit +, / and =, which the URL encoding
			// below turns into percent escapes.
			cookieVal = Base64.encodeToString(uri_info.toString().getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
			cookieVal = URLEncoder.encode(cookieVal, "utf-8");
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			// Null signals failure; every caller then skips installing a cookie store.
			return null;
		}

		BasicClientCookie cookie = new BasicClientCookie(cookie_name_dorvebex_stat,
				cookieVal);
		// The cookie store only sends this cookie to hosts matching the domain, under any path.
		cookie.setDomain(".service.example");
		cookie.setPath("/");
		return cookie;
	}

	/**
	 * Used by the GET and form POST methods; the upload methods build their own clients.
	 */
	private static DefaultHttpClient getHttpClient() {
		DefaultHttpClient httpClient = new DefaultHttpClient();

		//设置超时时间
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT); //连接超时
		HttpConnectionParams.setSoTimeout(params, TIMEOUT); // 请求超时
		HttpConnectionParams.setSocketBufferSize(params, BUFFER);

		//设置重定向
		HttpClientParams.setRedirecting(params, true);

		//设置使用http1.1协议
		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		return httpClient;
	}

}

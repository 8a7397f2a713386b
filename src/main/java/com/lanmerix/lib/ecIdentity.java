/*
 * Talks to a remote identity service over HTTP GET. Each public start method forwards to a private
 * builder, which URL-encodes its arguments into a query string and hands it to DoNetworkRequest;
 * that method fetches the body on a new thread and passes it to a callback. The callbacks parse
 * the body as JSON, branch on its integer "status" field and report to the caller's listener, and
 * some also store values in ecNative. All listeners therefore run on a background thread. The
 * purchase-limit update reports through the listener saved by the last status check, so
 * startCheckStatus must run first for that update to reach anyone.
 */
package com.lanmerix.lib;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ecIdentity {

	private String url = "https://identity.example";
	private CheckIdentity mCheckIdentityListener;
	private CheckIdentityStatus mCheckIdentityStatusListener;
	private CheckAccount mCheckAccountListener;

	private interface  OnNetworkFinishListener
	{
		void OnNetworkFinish(String result);
	}

	/**
	 * String.valueOf turns a null argument into the text "null" before encoding. UTF-8 is a
	 * charset every Java runtime must support, so the checked exception is rethrown unchecked.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	
	// Runs a GET request on a background thread; on any failure the listener receives "Network_Error"
	private void DoNetworkRequest(final String link,final int timeout,final OnNetworkFinishListener finishListener)
	{
		new Thread(new Runnable(){

			@Override
			public void run() {
				HttpURLConnection http_connect = null;
				HttpsURLConnection https_connect = null;
				InputStream netinput = null;
				// The scheme prefix decides which connection class the connection is cast to; both
				// branches send the same User-Agent, GET method and connect timeout.
				boolean use_https = link.startsWith("https://");
				try {
					URL netUrl = new URL(link);
				    if(use_https){
				        https_connect = (HttpsURLConnection) netUrl.openConnection();
				        https_connect.setRequestProperty("User-Agent", "Mozilla/5.0 (Powered By SampleClient)");
						https_connect.setRequestMethod("GET");
						https_connect.setConnectTimeout(timeout);
						https_connect.connect();
						netinput = https_connect.getInputStream();
				    }else{
				        http_connect = (HttpURLConnection) netUrl.openConnection();
				        http_connect.setRequestProperty("User-Agent", "Mozilla/5.0 (Powered By SampleClient)");
						http_connect.setRequestMethod("GET");
						http_connect.setConnectTimeout(timeout);
						http_connect.connect();
						netinput = http_connect.getInputStream();
					}
					// The listener runs inside the try on this worker thread, so a runtime
					// exception thrown by the listener also reaches the catch and causes a second
					// call with "Network_Error".
					String return_out = CheckUpdate.convertStreamToString(netinput);
					finishListener.OnNetworkFinish(return_out);
				} catch (Exception e) {
					e.printStackTrace();
					// This sentinel is not valid JSON, so every callback below reaches its
					// JSONException branch when it arrives.
					finishListener.OnNetworkFinish("Network_Error");
				} finally {
					if(netinput != null){
						try {
							netinput.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (https_connect != null) 
						https_connect.disconnect();
					if (http_connect != null) 
						http_connect.disconnect();
				}
			}
			
		}).start();
	}
	
	private void CheckAccount(String id, String pass,final CheckAccount checkAccountListener) {
		mCheckAccountListener = checkAccountListener;
		String link = url + "/isbnew7/userlogin/?account="
				+ encodeParam(id) + "&pass=" + encodeParam(pass);
		DoNetworkRequest(link, 2500,new OnNetworkFinishListener() {
			@Override
			public void OnNetworkFinish(String result) {
				// Status 3 and unparseable bodies both go to NetworkError, and status 1 goes to
				// CheckAccountNotFound. Any other value is passed on as is, with a 2.5 s connect
				// timeout.
				try {
					JSONObject jsonObj = new JSONObject(result);
					int check_status = jsonObj.getInt("status");
					if (check_status == 3) //网络错误
						checkAccountListener.NetworkError();
					else if (check_status == 1)
						checkAccountListener.CheckAccountNotFound();
					else
						checkAccountListener.CheckAccountFinish(check_status);
				} catch (JSONException e) {
					e.printStackTrace();
					checkAccountListener.NetworkError();
				}
			}
		});
	}

	public interface CheckAccount {
		void CheckAccountFinish(int check_status);

		void CheckAccountNotFound();

		void NetworkError();
	}
	
	
	private void CheckNameID(String id, String name, String num,CheckIdentity Listener) {
		mCheckIdentityListener = Listener;
		String link = url + "/isbnew7/checkid/?uid=" + encodeParam(id)
				+ "&name=" + encodeParam(name) + "&id=" + encodeParam(num);
		DoNetworkRequest(link, 3000,new OnNetworkFinishListener() {
			@Override
			public void OnNetworkFinish(String result) {
				// Status 2 reports completion with the fixed value 5, and status 1 forwards the
				// server's errorMsg. Any other status forwards identity_info, and a missing field
				// throws JSONException, which is reported as NetworkError.
				try {
					JSONObject jsonObj = new JSONObject(result);
					int check_status = jsonObj.getInt("status");
					if (check_status == 2)
						mCheckIdentityListener.CheckIdentityFinish(5);
					else if (check_status == 1)
						mCheckIdentityListener.CheckIdNumberWrong(jsonObj
								.getString("errorMsg"));
					else
						mCheckIdentityListener.CheckIdentityFinish(jsonObj
								.getInt("identity_info"));
				} catch (JSONException e) {
					e.printStackTrace();
					mCheckIdentityListener.NetworkError();
				}
			}
		});
	}

	public interface CheckIdentity {
		void NetworkError();
		void CheckIdentityFinish(int identityInfo);

		void CheckIdNumberWrong(String errorMsg);
	}
	
	private void CheckIdentityStatus(String id,CheckIdentityStatus checkIdentityStatusListener) {
		mCheckIdentityStatusListener = checkIdentityStatusListener;
		String link = url + "/isbnew7/identityinfo/?uid=" + encodeParam(id);
		DoNetworkRequest(link, 2500,new OnNetworkFinishListener() {
			@Override
			public void OnNetworkFinish(String result) {
				// Status 2 and parse failures go to NetworkError, and status 1 reports not found
				// after setting ecNative's time status to 0. Otherwise identity_info is stored in
				// ecNative; unless it equals 1, the play, purchase, monthly-purchase and
				// time-status fields are stored too, all before the listener is called.
				try {
					JSONObject jsonObj = new JSONObject(result);
					int check_status = jsonObj.getInt("status");
					if (check_status == 2) {
						mCheckIdentityStatusListener.NetworkError();
					} else if (check_status == 1) {
						mCheckIdentityStatusListener.CheckIdentityStatusNotFound();
						ecNative.SetTimeStatus(0);
					}else {
						int identityStatus = jsonObj.getInt("identity_info");
						ecNative.SetIdentityStatus(identityStatus);
						if (identityStatus != 1) {
							ecNative.SetPlayLimit(jsonObj.getInt("play_limit"));
							ecNative.SetPurchaseLimit(jsonObj.getInt("purchase_limit"));
							ecNative.SetPurchaseLimitMonth(jsonObj.getInt("purchase_limit_month"));
							int timeStatus = jsonObj.getInt("time_status");
							ecNative.SetTimeStatus(timeStatus);
						} 
						mCheckIdentityStatusListener.CheckIdentityStatusFinish(identityStatus);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mCheckIdentityStatusListener.NetworkError();
				}

			}

		});
	}

	private void UpdatePurchaseLimitMonth(String id,int purchaselimitmonth) {
		String link = url + "/isbnew7/purchaselimit/?uid=" + encodeParam(id)
				+ "&purchaselimitmonth=" + purchaselimitmonth;
		DoNetworkRequest(link, 2500,new OnNetworkFinishListener() {
			@Override
			public void OnNetworkFinish(String result) {

				// A success status produces no callback, and a parse failure, including the
				// network-error sentinel, is only logged. Statuses 2 and 1 go through the
				// status-check listener field, not a listener of this call.
				try {
					JSONObject jsonObj = new JSONObject(result);
					int check_status = jsonObj.getInt("status");
					if (check_status == 2) {
						mCheckIdentityStatusListener.NetworkError();
					} else if (check_status == 1)
						mCheckIdentityStatusListener
								.CheckIdentityStatusNotFound();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});
	}

	private void UpdatePlayLimit(String id,int playlimit,final NormalCallback callBack) {
		String link = url + "/isbnew7/playlimit/?uid=" + encodeParam(id)
				+ "&playlimit=" + playlimit;
		DoNetworkRequest(link, 2500,new OnNetworkFinishListener() {
			@Override
			public void OnNetworkFinish(String result) {
				// Only status 1 counts as success: it sets ecNative's time status to 1 and then
				// calls the callback. Every other outcome, including the network-error sentinel,
				// ends without calling it.
				try {
					JSONObject jsonObj = new JSONObject(result);
					int check_status = jsonObj.getInt("status");
					if(check_status == 1){
						ecNative.SetTimeStatus(1);
						callBack.NormalFinish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The public start methods only forward to the private builders; each returns at once and
	 * reports later on the worker thread.
	 */
	public void startCheckId(String id, String name, String num,CheckIdentity Listener) {
		CheckNameID(id, name, num,Listener);
	}

	public void startCheckStatus(String id,CheckIdentityStatus Listener) {
		CheckIdentityStatus(id,Listener);
	}

	public void startUpdatePurchaseLimit(String id,int purchaselimit) {
		UpdatePurchaseLimitMonth(id,purchaselimit);
	}

	public void startUpdatePlayLimit(String id,int playlimit,NormalCallback callBack) {
		UpdatePlayLimit(id,playlimit,callBack);
	}

	public void startCheckAccount(String id, String pass,CheckAccount checkAccountListener) {
		CheckAccount(id, pass,checkAccountListener);
	}

	public interface CheckIdentityStatus {
		void CheckIdentityStatusFinish(int status);
		void CheckIdentityStatusNotFound();
		void NetworkError();
	}

	public interface NormalCallback {
		void NormalFinish();
	}
}

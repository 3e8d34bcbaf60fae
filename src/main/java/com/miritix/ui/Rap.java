/*
 * Signs a user in through a remote auth service using a Facebook session and keeps the result as a
 * RapUser. authenticate posts the Facebook app id, access token and expiry to RapAuthUrl on a pool
 * thread. It then turns the returned user id into a token with createTokenFromUserId and saves the
 * user as JSON, both in prefs and in the static _token cache. token() reads that cache and loads
 * it from prefs on first use, and logout clears both.
 */
package com.miritix.ui;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.miritix.Callback;
import com.miritix.HttpUtil;
import com.miritix.StringUtils;
import com.miritix.ThreadPoolManager;
import com.miritix.app.App;
import com.facebook.Session;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Rap {

	public static final String RAP_SECRET = App.string(R.string.rapSecret);
	public static final String RapAuthUrl = App.string(R.string.rapAuthUrl);
	@SuppressLint("SimpleDateFormat")
	public static final SimpleDateFormat RapDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final String KEY_TOKEN = "rap.auth.token";
	
	public static class RapAuthRequest{
		public final String AppId;
		public final String Token;
		public final String TokenExpiryDate;
		public RapAuthRequest(String appId, String token, String tokenExpiry){ 
			this.AppId = appId; 
			this.Token = token; 
			this.TokenExpiryDate = tokenExpiry;
		}
	}
	
	public static class RapUser{
		String rapToken;
		String rapUserId;
		String fbToken;
		String fbAppId;
		Date expiry;
		String username;
		public RapUser(String rapUserId, String rapToken, String fbToken, String fbAppId, Date expiry, String username){
			this.rapUserId = rapUserId;
			this.rapToken = rapToken;
			this.fbToken = fbToken;
			this.fbAppId = fbAppId;
			this.expiry = expiry;
			this.username = username;
		}
		public String getRapToken() {
			return rapToken;
		}
		public void setRapToken(String rapToken) {
			this.rapToken = rapToken;
		}
		public String getFbToken() {
			return fbToken;
		}
		public void setFbToken(String fbToken) {
			this.fbToken = fbToken;
		}
		public String getFbAppId() {
			return fbAppId;
		}
		public void setFbAppId(String fbAppId) {
			this.fbAppId = fbAppId;
		}
		public String getUsername() {
			return username;
		}
		public void setUsername(String username) {
			this.username = username;
		}
		public Date getExpiry() {
			return expiry;
		}
		public void setExpiry(Date expiry) {
			this.expiry = expiry;
		}
		public RapUser(){}
		public String getRapUserId() {
			return rapUserId;
		}
		public void setRapUserId(String rapUserId) {
			this.rapUserId = rapUserId;
		}
	}
	
	public static boolean isLoggedIn(){
		Rap.RapUser token = token();
		// A saved user whose expiry has passed counts as logged out, though it stays cached until
		// logout.
		return token != null && token.expiry.after(new Date());
	}
	
	private static RapUser _token;
	public static RapUser token(){
		// The user is loaded only once, and after that the cached value is returned even if prefs
		// change, so any writer must update _token as well, as authenticate and logout do.
		if(_token == null){
			String json = App.prefs().get(KEY_TOKEN, (String)null);
			if(json != null){
				_token = App.deserialize(json, RapUser.class);
			}
		} 
		return _token;
	}

	public static void logout(){			
		_token = null;
		
		//remove saved token
		App.prefs().set(KEY_TOKEN, (String)null);
		
		//attempt to clear the Facebook session tokens
		try {
			Session session = Session.getActiveSession();
			if(session != null){
				session.closeAndClearTokenInformation();
			}
		} catch(Exception err){
			App.log().error(Rap.class, err);
		}
	}
	
	public static void authenticate(final Session fbSession, final String username, final Callback<RapUser> callback){
		App.log().info(Rap.class, "authenticating");

		// The request runs on a pool thread and the callback is called from that same thread, so
		// any UI work in the callback must be posted back.
		ThreadPoolManager.getThreadPool().submit(new Runnable() {
			
			@Override
			public void run() {
				try {
				 
					//authenticate with facebook token
					String rapUserId = HttpUtil.jsonPost(RapAuthUrl, App.serialize(new RapAuthRequest(fbSession.getApplicationId(), fbSession.getAccessToken(), ((SimpleDateFormat) RapDateFormat.clone()).format(fbSession.getExpirationDate()))));
					// Quotes and newlines are stripped from the raw response, so a JSON string
					// body such as "42" followed by a newline becomes 42. A null response becomes
					// empty and is reported as an error.
					rapUserId = (rapUserId != null ? rapUserId : "").replace("\"", "").replace("\n", "");
					
					if(StringUtils.isEmpty(rapUserId)){
						callback.onError(new Exception("Invalid Rap Token"));
					} else {
						RapUser token = new RapUser(rapUserId, createTokenFromUserId(rapUserId), fbSession.getAccessToken(), fbSession.getApplicationId(), fbSession.getExpirationDate(), username);
						// The user is saved before _token is set and the callback runs, so after a
						// successful sign-in the user is still logged in following a restart.
						App.prefs().set(KEY_TOKEN, App.serialize(token));
						_token = token;
						callback.onResult(token);
					}
					
				} catch(Exception err){
					App.log().warn(Rap.class, err);
					callback.onError(err);
				}
			}
		});
	}
	
	protected static String createTokenFromUserId(String rapToken) throws Exception{

		//Registered User Logic for Authentication
		SecretKeySpec skeySpec = new SecretKeySpec(RAP_SECRET.getBytes("ASCII"), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		byte[] iv = new byte[16];
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));

		//Encrypt the the bytes of the RapToken
		byte[] encryptedData = cipher.doFinal(rapToken.getBytes());

		//Output stream to store the base64 encoded data
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		//Wrap the output stream using base64
		Base64OutputStream base64OutputStream = new Base64OutputStream(baos, Base64.DEFAULT);

		//Write the encrypted buffer using base64 output stream 
		base64OutputStream.write(encryptedData, 0, encryptedData.length);

		// Closing flushes the final Base64 group and its padding, so reading baos before this
		// would lose them. 16 encrypted bytes give 24 Base64 characters, and with the DEFAULT flag
		// the text can also contain line breaks.
		base64OutputStream.close();
		String encryptedString = baos.toString();
		return encryptedString;
	}
}

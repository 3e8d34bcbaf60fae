/*
 * STAND-IN: the Rap profile service of the local stand-in server (see StandInServer): signs a
 * Facebook session in and gives its Rap user id; users are kept in the rapusers data document.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <pre>
 * POST /profile.rest/Profile.svc/User/   {AppId, Token, TokenExpiryDate "yyyy-MM-dd HH:mm:ss"}   "rapUserId" (JSON string)
 * </pre>
 * A session without a token, or one that has expired, answers 401. The same app and token give
 * the same user. {@link #user} reads the token the app makes from a user id (AES/CBC, zero IV,
 * Base64) with the app's key.
 */
class RapProfile implements StandInServer.Handler {
	/** The app's Rap key (its RAP_SECRET setting). */
	static final String KEY = "RAP_SECRET_KEY16";
	private static final DateTimeFormatter EXPIRY = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private final Data data;

	RapProfile(StandInServer server) {
		this.data = server.data();
	}

	@Override
	public Object handle(StandInServer.Call c) {
		synchronized (data) {
			if (!c.is("POST", "Profile.svc", "User")) return null;
			JsonNode p = c.jsonBody();
			String app = p.path("AppId").asText(""), token = p.path("Token").asText("");
			LocalDateTime expiry = Cms.parse(p.path("TokenExpiryDate").asText(), EXPIRY);
			if (token.isEmpty() || expiry.isBefore(LocalDateTime.now())) throw StandInServer.Reply.fail(401, "no valid Facebook session");
			ObjectNode users = data.object("rapusers");
			String id = UUID.nameUUIDFromBytes((app + "/" + token).getBytes(StandardCharsets.UTF_8)).toString();
			ObjectNode u = users.putObject(id);
			u.put("appId", app);
			u.put("token", token);
			u.put("expiry", expiry.toString());
			return id;
		}
	}

	/** The signed-in Rap user id the app's token stands for, or null. */
	static String user(Data data, String rapToken) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), "AES"), new IvParameterSpec(new byte[16]));
			String id = new String(cipher.doFinal(Base64.getMimeDecoder().decode(rapToken)), StandardCharsets.UTF_8);
			synchronized (data) {
				return data.object("rapusers").has(id) ? id : null;
			}
		} catch (Exception e) {
			// not a token made from a known user id
		}
		return null;
	}
}

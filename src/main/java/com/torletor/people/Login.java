package com.torletor.people;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.android.Facebook;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * The launcher: the sign-in screen, and the static helpers that every screen uses to reach the
 * server and to load and size pictures.
 */
public class Login extends Activity {

	// Asked of the sign-in service: the e-mail, the location and posting to the wall.
	private static final String[] PERMISSIONS = new String[] {"email", "user_location", "publish_stream"};

	// Connect and read timeout of the server and picture requests, in ms.
	private static final int TIMEOUT = 5000;

	// How many times a request is sent while the server answers "empty", that it has no answer yet.
	public static final int TRIES = 3;

	// Side of the standard picture (the size of the normal profile pictures) that scaleToFit fits to.
	private static final int PICTURE_SIZE = 100;

	// The Login screen itself, so that dialogs can be built on it.
	public static Context appContext;

	// Address of the server (setting server_url), kept for the screens that call it after Login.
	private static String serverUrl;

	Facebook facebook;
	SessionRunner sessionHelper;
	Handler handler;
	TextView welcomeText;
	TextView facebookText;
	LoginButton loginButton;
	Button welcomeButton;
	RadioGroup genderGroup;
	RadioButton maleButton;
	RadioButton femaleButton;
	Menu menu;

	String userEmail = "";
	String userName = "";
	String memberId = "";
	String userGender = "";
	String userId = "";
	// Location name of the signed-in Facebook profile.
	String facebookLocation = "";
	String appType;
	String appVersion;
	String osName;
	String osVersion;

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	Intent gatherInfoIntent;
	Intent gatherInfoEclairIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, before a returning user's screen can finish; dialogs and the logout in
		// ProfileResponseListener use it as their context.
		appContext = this;
		// fetchServerResponse reads this, so no request can be sent before a Login has been
		// created in this process.
		serverUrl = getString(R.string.server_url);

		prefs = getSharedPreferences("People", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// Empty until a registration has stored an id; together with the stored e-mail it marks a
		// returning user.
		userId = prefs.getString("iduser", "");

		appType = getString(R.string.app_type);
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			// An unknown version is stored as an empty string, never as null.
			appVersion = "";
		}
		osName = getString(R.string.os);
		osVersion = Build.VERSION.RELEASE;
		prefsEditor.putString("appversion", appVersion);
		// commit writes at once, so the screens started below already read the new version.
		prefsEditor.commit();

		gatherInfoIntent = new Intent(this, GatherInfo.class);
		gatherInfoEclairIntent = new Intent(this, GatherInfoEclair.class);

		// A returning user goes straight on to the info screen
		if (!userId.equals("") && !prefs.getString("email", "").equals("")) {
			// SDK is the API level as a string: 4 or lower opens GatherInfo, 5 or higher
			// GatherInfoEclair, so exactly one of them starts.
			if (Integer.parseInt(Build.VERSION.SDK) <= 4) { // before Eclair
				startActivity(gatherInfoIntent);
			} else if (Integer.parseInt(Build.VERSION.SDK) >= 5) { // Eclair
				startActivity(gatherInfoEclairIntent);
			}
			// The layout is never set on this path, so the view fields stay null.
			finish();
			return;
		}

		setContentView(R.layout.login);
		welcomeText = (TextView) findViewById(R.id.welcome_text);
		facebookText = (TextView) findViewById(R.id.facebook_text);
		loginButton = (LoginButton) findViewById(R.id.login_button);
		welcomeButton = (Button) findViewById(R.id.welcome_button);
		genderGroup = (RadioGroup) findViewById(R.id.gender_group);
		maleButton = (RadioButton) findViewById(R.id.male_button);
		femaleButton = (RadioButton) findViewById(R.id.female_button);

		// Shown once the user is registered
		genderGroup.setVisibility(View.GONE);
		welcomeButton.setVisibility(View.GONE);

		facebook = new Facebook();
		sessionHelper = new SessionRunner(facebook);
		handler = new Handler();
		loginButton.init(this, facebook, PERMISSIONS);
		MessageBroadcaster.addListener(new LoginStatusCallback(this));
		MessageBroadcaster.addHandler(new LoginLogoutHandler(this));

		welcomeButton.setOnClickListener(new SaveProfileClickListener(this));
		GenderClickListener genderClickListener = new GenderClickListener(this);
		maleButton.setOnClickListener(genderClickListener);
		femaleButton.setOnClickListener(genderClickListener);
	}

	/**
	 * Sends a request to the server and returns its reply. The values go in order, each as given
	 * (free text is already encoded with encodeUrl). When the server cannot be reached the reply is
	 * "9", server unavailable.
	 */
	public static String fetchServerResponse(String request, ArrayList<?> values) {
		// Each value becomes a repeated p parameter, in order: request "register" with values a
		// and b gives serverUrl + "register?p=a&p=b". No values means no query string. Values are
		// written with their toString, so null becomes "null".
		StringBuilder address = new StringBuilder(serverUrl + request);
		for (int i = 0; i < values.size(); i++) {
			address.append(i == 0 ? "?p=" : "&p=").append(values.get(i));
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(address.toString()).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(connection.getInputStream(), "UTF-8"));
				StringBuilder reply = new StringBuilder();
				String line;
				// Lines are joined with '\n' and a trailing line break is dropped; an empty body
				// gives "".
				while ((line = reader.readLine()) != null) {
					if (reply.length() > 0) {
						reply.append('\n');
					}
					reply.append(line);
				}
				reader.close();
				return reply.toString();
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			// Every IOException ends here, including a timeout, a malformed address or an error
			// status, which getInputStream reports as one. A server that itself answers "9" cannot
			// be told apart.
			return "9";
		}
	}

	/**
	 * Encodes a free-text value for the server request.
	 */
	public static String encodeUrl(String value) {
		try {
			// Spaces become '+', and other reserved characters become %XX escapes of their UTF-8
			// bytes.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch is not reached.
			return value;
		}
	}

	/**
	 * Downloads a picture, or returns null when it cannot be loaded.
	 */
	public static Drawable loadDrawable(String url) {
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			InputStream in = connection.getInputStream();
			// Null when the stream is not a decodable image, and that null is returned too.
			Drawable drawable = Drawable.createFromStream(in, "src");
			in.close();
			return drawable;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A new picture, scaled by the factor. Null stays null.
	 */
	public static BitmapDrawable scaleDrawable(Drawable drawable, double factor) {
		if (drawable == null) {
			return null;
		}
		Bitmap bitmap = getBitmap(drawable);
		// The scaled side is truncated and kept at least 1, since createScaledBitmap rejects a
		// zero side: 150 × 0.5 gives 75, and 3 × 0.1 gives 1.
		int width = Math.max(1, (int) (bitmap.getWidth() * factor));
		int height = Math.max(1, (int) (bitmap.getHeight() * factor));
		return new BitmapDrawable(Bitmap.createScaledBitmap(bitmap, width, height, true));
	}

	/**
	 * The picture cropped to a centred square frame. Null stays null.
	 */
	public static BitmapDrawable cropToFrame(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		Bitmap bitmap = getBitmap(drawable);
		// The shorter side is kept and the longer one trimmed evenly: 120×80 gives an 80×80 frame
		// starting at x 20, y 0.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return new BitmapDrawable(Bitmap.createBitmap(bitmap,
				(bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side));
	}

	/**
	 * The picture scaled to fit the standard picture size, keeping its proportions.
	 */
	public static BitmapDrawable scaleToFit(Drawable drawable) {
		// Unlike scaleDrawable and cropToFrame, null is not accepted here: getBitmap dereferences
		// it first.
		Bitmap bitmap = getBitmap(drawable);
		// The longer side becomes PICTURE_SIZE: 200×50 gives factor 0.5 and 100×25. A 40×40
		// picture gives 2.5, so small pictures are enlarged.
		return scaleDrawable(drawable,
				(double) PICTURE_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
	}

	private static Bitmap getBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// getIntrinsicWidth and getIntrinsicHeight are -1 for drawables with no size of their own;
		// those are drawn into a 1×1 bitmap.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * The device's IP address, other than the loopback one, or null when it has none.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
					interfaces.hasMoreElements();) {
				for (Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
						addresses.hasMoreElements();) {
					InetAddress address = addresses.nextElement();
					// The first non-loopback address, IPv4 or IPv6, in the order the system lists
					// interfaces and their addresses.
					if (!address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) { }
		return null;
	}

	/**
	 * A dialog with a title, a message and OK.
	 */
	public static void showAlertDialog(Context context, int title, int message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	/**
	 * Asks the user to choose male or female before going on.
	 */
	public static void showGenderDialog(Context context) {
		// OK only closes the dialog; no gender is chosen by it.
		new AlertDialog.Builder(context)
				.setTitle(R.string.warning)
				.setMessage(R.string.choose_gender)
				.setPositiveButton(R.string.ok, null)
				.show();
	}
}

/*
 * Shows the people found over Bluetooth and the actions offered for each one. onCreate restores
 * state from the "People" preferences, switches the adapter on, sends the adapter address to the
 * server once, and loads the saved device list. A scan needs discoverability: startBluetoothScan
 * otherwise asks the system through startDiscoverableRequest, and onActivityResult starts the
 * waiting scan when the answer arrives. buildContactActions stores a contact in fields that
 * showContactActionsDialog and showConfirmDialog read afterwards, so it has to run before either
 * of them. createImage draws a 600x800 JPEG card to imagePath, and its mode 2 uses the picture
 * picked through request code 1.
 */
package com.torletor.people;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Same screen as Bluetooth, for SDK 5 and later: it uses BluetoothAdapter directly, and
 * BluetoothDiscoveryReceiver hands the devices found to DeviceListAdapter.
 */
public class BluetoothEclair extends ListActivity {
    
    /**
     * Read once, when the activity object is built. It is null on a device without Bluetooth, and
     * onCreate and startBluetoothScan both test for that before using it.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Created with the activity on the main thread, so the dialog tasks posted by lockOrientation
     * and restoreOrientation run on the UI thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * Replaced in onCreate by the list that fileSettings has saved. Its size decides whether
     * "clear list" asks for confirmation or only shows a toast.
     */
    ArrayList<String> foundDevices = new ArrayList<String>();
    /**
     * Set to true in onCreate when saved entries exist, and back to false when a new scan starts.
     */
    boolean listReady;
    DeviceListAdapter listAdapter;
    BluetoothDiscoveryReceiver discoveryReceiver;
    PersonItem peopleStore;
    /**
     * Built in the field initializer with this activity. Both the cached profile pictures and the
     * saved device list go through it.
     */
    FileSettings fileSettings = new FileSettings(BluetoothEclair.this);
    TextView boardText;
    TextView warningText;
    ImageView logoView;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    boolean clearingList = false;
    ArrayList<PersonItem> discoveredList = new ArrayList<PersonItem>();
    ArrayList<String> recentList = new ArrayList<String>();
    ArrayList<String> contactList = new ArrayList<String>();
    int selectedIndex;
    protected static ProgressDialog progressDialog;
    Button findButton;
    Button sortButton;
    String userId;
    /**
     * Stays "" when there is no adapter. Because getAddress may also return null, the upload check
     * in onCreate tests for both null and "".
     */
    private String macAddress = "";
    private boolean btAvailable = true;
    /**
     * Restored from the "isBTDiscoverableOn" preference, set to true by a granted request, and
     * cleared by onDiscoverableOff. It decides whether a scan may start and which label the menu
     * item shows.
     */
    private boolean discoverable;
    /**
     * Set to true only when a scan is asked for while the device is not discoverable.
     * onActivityResult clears it when it starts that scan.
     */
    private boolean pendingEnable;
    Context context;
    /**
     * Filled by buildContactActions. showContactActionsDialog wraps it in a PopupAdapter, and each
     * entry's string is the action code the tap handlers receive.
     */
    MenuItem2[] contactActions;
    WifiManager wifiManager;
    /**
     * onDestroy turns the adapter off when this is false, that is, when this activity switched the
     * adapter on or Bluetooth was first seen on in this run.
     */
    private boolean gatherInfoDone;
    /**
     * Holds the picked picture, already scaled to 375x281 or 211x281, for createImage's mode 2.
     */
    BitmapDrawable customImage = null;
    /**
     * Remembered by onCreateOptionsMenu so that the discoverable label can be rebuilt after the
     * menu has been shown.
     */
    private Menu optionsMenu;
    
    /**
     * The fields from here to contactPosition describe the last contact given to
     * buildContactActions. The dialogs and their listeners read them.
     */
    String profileId;
    String displayName;
    String onlineState;
    String presenceState;
    String myUserId;
    String friendId;
    private String contactPlatform;
    int contactPosition;

    /**
     * Set in onCreate to a JPEG file in the external storage root, named after a string resource.
     * createImage always writes to this same file.
     */
    String imagePath;
    /**
     * Chooses createImage's x offset for the picked picture: true for the 375-wide version, false
     * for the 211-wide one.
     */
    private boolean imageLandscape;
    /**
     * Formatted as yyyy/MM/dd HH:mm:ss when a scan starts, so it is text, not a Date.
     */
    String scanTimestamp;
    String localIpAddress = "";

    private Drawable loadScaledDrawable(int index) {
        
        // The icon bounds depend on the screen size, as in Bluetooth: 40 px when both sides are
        // 432 or less, 75 px when both are from 480 to 800, and 53 px otherwise.
        Resources resources = context.getResources();
        Drawable d = resources.getDrawable(index);
        // Filled from the display of the activity held in context. This is why context has to be
        // an Activity, as the cast below requires.
        DisplayMetrics metrics = new DisplayMetrics();
        
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // 53 is set first as the fallback, and the two branches only override it. A 480x800 screen
        // falls in the middle range and gets 75. A 320x480 screen gets 53, because its height is
        // over 432 and its width is under 480.
        d.setBounds(0, 0, 53, 53);
        // set adaptive icons
        if (metrics.widthPixels <= 432 && metrics.heightPixels <= 432) {
            d.setBounds(0, 0, 40, 40);
        } else if (metrics.widthPixels >= 480 && metrics.heightPixels >= 480
                && metrics.widthPixels <= 800 && metrics.heightPixels <= 800) {
            d.setBounds(0, 0, 75, 75);
        }
        return d;
    }
    
    /**
     * Static so that callers without this activity can use it. The context still has to be an
     * Activity, because its layout inflater is taken through a cast.
     */
    public static void showProFeatureDialog(Context context) {
        
        View dialogView = ((Activity)context).getLayoutInflater()
                .inflate(R.layout.peopleproview, null);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        builder.setView(dialogView)
               .setIcon(R.drawable.icon_group)
               .setTitle(context.getString(R.string.feature_pro))
               .setCancelable(true)
               .setNegativeButton(R.string.close, new DismissButtonListener())
               .setOnKeyListener(new KeyFilterListener());
        
        // The view is cleared and then appended to, so the bold heading and the plain text that
        // follows share one TextView.
        TextView text = (TextView) dialogView.findViewById(R.id.TextView01);
        text.setText("");
        SpannableString boldlink = SpannableString.valueOf(
                context.getString(R.string.people_pro1));
        // The bold span covers the whole first string, whose length is read again from the same
        // resource.
        boldlink.setSpan(new StyleSpan(Typeface.BOLD), 0,
                context.getString(R.string.people_pro1).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        
        text.append(boldlink);
        text.append(context.getString(R.string.people_pro2));
        
        AlertDialog alert = builder.create();
        alert.show();        
    }

    /**
     * Asks the system to make the device discoverable. The answer comes back in onActivityResult
     * with request code 2 (1 is the gallery pick).
     */
    public final void startDiscoverableRequest() {
        
        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        // 300 seconds is the longest that Eclair grants; later versions allow up to an hour.
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
        startActivityForResult(discoverableIntent, 2);
    }

    /**
     * Runs on the caller's thread, and turning the adapter on can hold that thread in the polling
     * loop below.
     */
    public final void startBluetoothScan() {
        
        // A scan only starts once discoverable is set. Otherwise the request is parked in
        // pendingEnable and replayed from onActivityResult.
        if (discoverable) {
            // listReady is cleared so the list counts as stale until new scan results arrive.
            listReady = false;
            // The receiver appends the devices found to both lists, and DeviceListAdapter then
            // appends the stored entries, so both start empty.
            discoveredList.clear();
            recentList.clear();
            // Every device found in this scan is stamped with the time it started.
            scanTimestamp = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
            // With no adapter, the lists above have already been emptied, and the only thing shown
            // is the toast.
            if (bluetoothAdapter != null) {
                if (! bluetoothAdapter.isEnabled()) {
                    // enable only starts switching the adapter on, which is why the polling loop
                    // follows. An interrupt ends the wait early, and the scan is still started.
                    bluetoothAdapter.enable();
                    try {
                        // Waits until the adapter is on, at most 6 seconds.
                        for (int wait = 0; wait < 60 && ! bluetoothAdapter.isEnabled(); wait++) {
                            Thread.sleep(100);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // DeviceListAdapter unregisters the receiver when the scan's list is refreshed.
                IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                filter.addAction(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                // The receiver is registered again on every scan. It hears the start, each device
                // found and the end of discovery.
                registerReceiver(discoveryReceiver, filter);
                // Discovery runs in the background, and its results reach the list only through
                // discoveryReceiver's broadcasts.
                bluetoothAdapter.startDiscovery();
            } else {
                Toast.makeText(context, R.string.bt_not_found, Toast.LENGTH_SHORT).show();
            }
        } else {
            pendingEnable = true;
            // The scan is not started here. It resumes from case 2 of onActivityResult if the user
            // grants discoverability.
            startDiscoverableRequest();
        }
    }

    /**
     * Empties the people shown, the addresses of the last scan and the stored lines, so that a
     * refresh with no devices leaves nothing behind.
     */
    public final void clearScanState() {
        // foundDevices and listReady are left untouched, so the saved list still counts as
        // present.
        discoveredList.clear();
        recentList.clear();
        contactList.clear();
    }

    /**
     * The title argument becomes the dialog's message, and the header shows displayName. This
     * relies on buildContactActions having run first.
     */
    public final void showConfirmDialog(Context context, String title) {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        builder.setTitle(displayName);
        
        // presenceState (visited) takes precedence over onlineState. A non-empty state other than
        // "1" or "0" leaves the dialog without an icon.
        if (! presenceState.equals("")) {
            if (presenceState.equals("1")) {
                builder.setIcon(android.R.drawable.presence_online);
            } else if (presenceState.equals("0")) {
                builder.setIcon(R.drawable.presence_offline);
            }
        } else if (onlineState.equals("")) {
            builder.setIcon(android.R.drawable.presence_invisible);
        } else if (onlineState.equals("1")) {
            builder.setIcon(android.R.drawable.presence_online);
        } else if (onlineState.equals("0") || this.isNetworkConnected()) {
            builder.setIcon(R.drawable.presence_offline);
        }
        // "Yes" goes to RemoveDeviceDialogListener, and "no" and the key listener go to this
        // activity's own listeners.
        builder.setMessage(title).setCancelable(true).setPositiveButton(R.string.yes,
                new RemoveDeviceDialogListener(this));
        builder.setOnKeyListener(new EclairMenuKeyListener(this));
        builder.setNegativeButton(R.string.no, new CancelEclairDialogListener(this));
        
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Keeps the tapped contact and builds its actions. online is the "seen in this scan" flag and
     * visited the server presence; myUserId is the user's own id and memberId the contact's.
     */
    public final void buildContactActions(Context ctx, String profileUrl, String name, String online,
            String visited, String myUserId, String memberId, String platform, int position) {
        
        // The context passed in replaces context, and later dialogs and toasts use it.
        context = ctx;
        
        // Only stored here. The listeners for the chosen action read it.
        profileId = profileUrl;
        
        // An empty name becomes "?" so the dialog header is never blank.
        if (name.equals("")) {
            name = "?";
        }
        displayName = name;
        onlineState = online;
        presenceState = visited;
        this.myUserId = myUserId;
        friendId = memberId;
        contactPlatform = platform;
        contactPosition = position;
        
        // The branches are tested in order and the first match sets the menu. The number strings
        // are the action codes passed to MenuItem2.
        if (friendId == null && onlineState.equals("1") == false) {
            // An unknown member that was not seen in this scan gets an empty menu.
            contactActions = new MenuItem2[0];
        } else if (friendId == null && onlineState.equals("1") == true && presenceState.equals("")) {
            // An unknown member seen in this scan, with no server presence, can only be sent
            // something over Bluetooth, code "8".
            contactActions = new MenuItem2[1];
            contactActions[0] = new MenuItem2(this, this.getString(
                    R.string.contact_bt_textimg),
                    loadScaledDrawable(R.drawable.ic_bluetooth), "8");
        } else if (friendId != null && this.userId.equals(friendId) && onlineState.equals("1") == false) {
            // userId comes from the "iduser" preference, and these self branches are tested before
            // the platform branches. Your own entry therefore never gets the messaging actions.
            contactActions = new MenuItem2[2];
            contactActions[0] = new MenuItem2(this, this.getString(
                    R.string.contact_profile),
                    loadScaledDrawable(R.drawable.ic_facebook), "0");
            contactActions[1] = new MenuItem2(this, this.getString(
                    R.string.my_stars),
                    loadScaledDrawable(R.drawable.ic_star), "6");
        } else if (friendId != null && this.userId.equals(friendId) && onlineState.equals("1") == true) {
            // Your own entry when seen in the scan: the same two actions plus Bluetooth sending.
            contactActions = new MenuItem2[3];
            contactActions[0] = new MenuItem2(this, this.getString(
                    R.string.contact_profile),
                    loadScaledDrawable(R.drawable.ic_facebook), "0");
            contactActions[1] = new MenuItem2(this, this.getString(
                    R.string.my_stars),
                    loadScaledDrawable(R.drawable.ic_star), "6");
            contactActions[2] = new MenuItem2(this, this.getString(
                    R.string.contact_bt_textimg),
                    loadScaledDrawable(R.drawable.ic_bluetooth), "8");
        } else if (contactPlatform != null && contactPlatform.equals("Android") && friendId != null && onlineState.equals("1") == true && presenceState.equals("1") == true) {
            // An Android member who is both seen and visited gets all eight actions, including
            // instant message "9", which needs presence "1".
            contactActions = new MenuItem2[8];
            contactActions[0] = new MenuItem2(this, this.getString(
                    R.string.contact_profile),
                    loadScaledDrawable(R.drawable.ic_facebook), "0");
            contactActions[1] = new MenuItem2(this, this.getString(
                    R.string.contact_star),
                    loadScaledDrawable(R.drawable.ic_star), "1");
            contactActions[2] = new MenuItem2(this, this.getString(
                    R.string.contact_bt_textimg),
                    loadScaledDrawable(R.drawable.ic_bluetooth), "8");
            contactActions[3] = new MenuItem2(this, this.getString(
                    R.string.contact_instant_msg),
                    loadScaledDrawable(R.drawable.ic_instant_msg), "9");
            contactActions[4] = new MenuItem2(this, this.getString(
                    R.string.contact_msg),
                    loadScaledDrawable(R.drawable.ic_message), "2");
            contactActions[5] = new MenuItem2(this, this.getString(
                    R.string.contact_email),
                    loadScaledDrawable(R.drawable.ic_email), "3");
            contactActions[6] = new MenuItem2(this, this.getString(
                    R.string.contact_phone),
                    loadScaledDrawable(R.drawable.ic_phone), "4");
            contactActions[7] = new MenuItem2(this, this.getString(
                    R.string.contact_sms),
                    loadScaledDrawable(R.drawable.ic_sms), "5");
        } else if (contactPlatform != null && contactPlatform.equals("Android") && friendId != null && onlineState.equals("1") == true) {
            // An Android member who is seen but not visited gets the same list minus instant
            // messaging, seven actions in all.
            contactActions = new MenuItem2[7];
            contactActions[0] = new MenuItem2(this, this.getString(
                    R.string.contact_profile),
                    loadScaledDrawable(R.drawable.ic_facebook), "0");
            contactActions[1] = new MenuItem2(this, this.getString(
                    R.string.contact_star),
                    loadScaledDrawable(R.drawable.ic_star), "1");
            contactActions[2] = new MenuItem2(this, this.getString(
                    R.string.contact_bt_textimg),
                    loadScaledDrawable(R.drawable.ic_bluetooth), "8");
            contactActions[3] = new MenuItem2(this, this.getString(
                    R.string.contact_msg),
                    loadScaledDrawable(R.drawable.ic_message), "2");
            contactActions[4] = new MenuItem2(this, this.getString(
                    R.string.contact_email),
                    loadScaledDrawable(R.drawable.ic_email), "3");
            contactActions[5] = new MenuItem2(this, this.getString(
                    R.string.contact_phone),
                    loadScaledDrawable(R.drawable.ic_phone), "4");
            contactActions[6] = new MenuItem2(this, this.getString(
                    R.string.contact_sms),
                    loadScaledDrawable(R.drawable.ic_sms), "5");
        } else if (friendId != null && onlineState.equals("0") == true && presenceState.equals("1") == true) {
            // A member who is not seen but is visited keeps instant messaging and loses Bluetooth.
            // The platform is not checked here.
            contactActions = new MenuItem2[7];
            contactActions[0] = new MenuItem2(this, this.getString(
                    R.string.contact_profile),
                    loadScaledDrawable(R.drawable.ic_facebook), "0");
            contactActions[1] = new MenuItem2(this, this.getString(
                    R.string.contact_star),
                    loadScaledDrawable(R.drawable.ic_star), "1");
            contactActions[2] = new MenuItem2(this, this.getString(
                    R.string.contact_instant_msg),
                    loadScaledDrawable(R.drawable.ic_instant_msg), "9");
            contactActions[3] = new MenuItem2(this, this.getString(
                    R.string.contact_msg),
                    loadScaledDrawable(R.drawable.ic_message), "2");
            contactActions[4] = new MenuItem2(this, this.getString(
                    R.string.contact_email),
                    loadScaledDrawable(R.drawable.ic_email), "3");
            contactActions[5] = new MenuItem2(this, this.getString(
                    R.string.contact_phone),
                    loadScaledDrawable(R.drawable.ic_phone), "4");
            contactActions[6] = new MenuItem2(this, this.getString(
                    R.string.contact_sms),
                    loadScaledDrawable(R.drawable.ic_sms), "5");
        } else if (friendId != null && this.userId.equals(friendId) == false) {
            // Any other member who is not the user. Example: memberId "42", userId "7", online
            // "1", platform "iOS". Both Android branches fail, online is not "0", so this branch
            // applies and gives six actions, without Bluetooth or instant messaging.
            contactActions = new MenuItem2[6];
            contactActions[0] = new MenuItem2(this, this.getString(
                    R.string.contact_profile),
                    loadScaledDrawable(R.drawable.ic_facebook), "0");
            contactActions[1] = new MenuItem2(this, this.getString(
                    R.string.contact_star),
                    loadScaledDrawable(R.drawable.ic_star), "1");
            contactActions[2] = new MenuItem2(this, this.getString(
                    R.string.contact_msg),
                    loadScaledDrawable(R.drawable.ic_message), "2");
            contactActions[3] = new MenuItem2(this, this.getString(
                    R.string.contact_email),
                    loadScaledDrawable(R.drawable.ic_email), "3");
            contactActions[4] = new MenuItem2(this, this.getString(
                    R.string.contact_phone),
                    loadScaledDrawable(R.drawable.ic_phone), "4");
            contactActions[5] = new MenuItem2(this, this.getString(
                    R.string.contact_sms),
                    loadScaledDrawable(R.drawable.ic_sms), "5");
        }
    }

    /**
     * mode 0 draws text only, mode 1 adds the user's profile picture, and mode 2 adds the picked
     * picture. Text starts at y 200 in mode 0 and at y 350 otherwise, leaving room for the picture
     * above.
     */
    public final void createImage(String text, int mode) {
        
        Bitmap target = null;
        int yTexto = 200;
        if (mode == 0) {
            yTexto = 200;
        } else {
            yTexto = 350;
        }
        
        target = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        
        Canvas canvas = new Canvas(target);
        
        Paint backgroundPaint = new Paint();
        
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setAntiAlias(true);
        
        RectF rect = new RectF(0, 0, 600, 800);
        
        // Both radii are 0, so this fills the whole card white as a plain rectangle.
        canvas.drawRoundRect(rect, 0, 0, backgroundPaint);
        
        Paint borderPaint = new Paint();
        borderPaint.setColor(Color.BLACK);
        
        // top border
        rect = new RectF(0, 0, 600, 0.5f);
        canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, borderPaint);
        // left border
        rect = new RectF(0, 0, 0.5f, 800);
        canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, borderPaint);
        // right border
        rect = new RectF(600 - 0.6f, 0, 600, 800);
        canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, borderPaint);
        // bottom border
        rect = new RectF(0, 800 - 0.6f, 600, 800);
        canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, borderPaint);
        
        Paint textPaint = new Paint();
        
        textPaint.setColor(0xFF000000);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(39.0f);
        // Centre alignment makes the x of 300 the middle of the 600-px card for every line.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // The escaped space is a regex matching one space. A run of several spaces therefore
        // yields empty words, and each one adds a space to the line.
        String spaceTexto = "\\ ";      
        int h = 0;
        String txt = "";
        String words[] = text.split(spaceTexto);          
        
        // Words are packed greedily into lines of at most 30 characters, each word counted with
        // its trailing space. Example: three 10-letter words give 11, then 22, then 33. The third
        // word overflows, so the first two are drawn at yTexto and the third goes 50 px lower.
        for (int i = 0; i < words.length; i++) {
            String tmp_txt = txt + words[i] + " ";
            // A first word longer than 30 characters flushes the still-empty line. That word then
            // starts on the second line.
            if (tmp_txt.length() > 30) {
                canvas.drawText(txt, 300.0f, yTexto + h, textPaint);
                txt = words[i] + " ";
                h += 50;
                // The last word alone on the new line is drawn too.
                if (i == words.length - 1) {
                    canvas.drawText(txt, 300.0f, yTexto + h, textPaint);
                }
            } else {
                txt = txt + words[i] + " ";
                if (i == words.length - 1) {
                    canvas.drawText(txt, 300.0f, yTexto + h, textPaint);
                }
            }
        }
        
        Drawable d = null;
        
        if (mode == 1) {
            // The stored "img" value is used whole for the download, and only its last path
            // segment is used as the cache file name.
            String img = prefs.getString("img", "");
            String[] imgName = img.split("\\/", -1);
            if (imgName.length > 0) {
                // The cached copy is tried first, then a download through Login.loadDrawable, and
                // then a generic picture chosen by the "gender" preference.
                d = fileSettings.loadImage(imgName[imgName.length - 1]);
            }
            if (d == null) {
                d = Login.loadDrawable(img);
                if (d == null) {
                    /* set generic image */
                    String gender = prefs.getString("gender", "");
                    if (gender.equals("female")) {
                        d = getResources().getDrawable(R.drawable.female_n);
                    } else {
                        d = getResources().getDrawable(R.drawable.male_n);
                    }
                } else {
                    if (imgName.length > 0) {
                        // Only a downloaded picture is written to the cache. The generic fallbacks
                        // are never saved.
                        fileSettings.saveImage(d, imgName[imgName.length - 1]);
                    }
                }
            }
            
            Drawable temp = Login.scaleToFit(d);
            d = Login.scaleDrawable(temp, 2.05);
            
            // The cast assumes that Login's scaling helpers return a BitmapDrawable.
            Bitmap bmp = ((BitmapDrawable) d).getBitmap();

            if (bmp.getWidth() > bmp.getHeight()) {
                canvas.drawBitmap(bmp, 110.0f, 20.0f, backgroundPaint);
            } else {
                canvas.drawBitmap(bmp, 195.0f, 20.0f, backgroundPaint);
            }
        } else if (mode == 2) {
            // customImage is set only by a successful pick in onActivityResult. Mode 2 relies on
            // that having happened.
            Bitmap bmp = ((BitmapDrawable) customImage).getBitmap();
            // These offsets centre the picked picture on the card. 110 + 375/2 ≈ 297 and 195 +
            // 211/2 ≈ 300, both about the card's middle at 300.
            if (imageLandscape) {
                canvas.drawBitmap(bmp, 110.0f, 20.0f, backgroundPaint);
            } else {
                canvas.drawBitmap(bmp, 195.0f, 20.0f, backgroundPaint);
            }
        }
        
        // The same paint is reused for the footer, which is smaller and left-aligned at x 45, near
        // the bottom edge.
        textPaint.setTextSize(25.0f);
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(this.getString(R.string.created_by), 45.0f, 775.0f,
                textPaint);
        
        Bitmap bitmappeople = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.logo_mini);
        // The logo goes in the lower right, past the credit text.
        canvas.drawBitmap(bitmappeople, 410.0f, 735.0f, backgroundPaint);
        
        try {
            FileOutputStream fos = new FileOutputStream(imagePath);
            // The JPEG is written at quality 80 and replaces any earlier card at the same path. A
            // failure while writing is caught here, and the caller learns nothing of it.
            target.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
        }
    }
    
    protected final void lockOrientation() {
        // Pins the current orientation so a rotation does not recreate the activity while the
        // scan runs, and shows the waiting dialog.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        mainHandler.post(new ShowWaitingDialogTask(this));
    }

    /**
     * The counterpart of lockOrientation. It dismisses the waiting dialog and lets the sensor
     * choose the orientation again.
     */
    protected final void restoreOrientation() {
        mainHandler.post(new DismissDialogTask(this));
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public final void onDiscoverableOff() {
        
        // No public call ends discoverability early: the adapter stays discoverable until the
        // duration granted in startDiscoverableRequest runs out, and is not asked again.
        discoverable = false;
        // Clearing the preference stops the next onCreate from asking for discoverability again.
        prefsEditor.putBoolean("isBTDiscoverableOn", false);
        prefsEditor.commit();
        Toast.makeText(context, R.string.bt_dicoverable_off,
                Toast.LENGTH_SHORT).show();
        // Rebuilds the menu so that item 1 offers to turn discoverability on.
        onCreateOptionsMenu(optionsMenu);
    }

    /**
     * Returns true whenever an active network is reported. It does not check whether that network
     * is actually connected.
     */
    public final boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = 
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            return true;
        }
        return false;
    }

    /**
     * Reads contactActions, displayName and the presence fields, so buildContactActions has to
     * fill them first.
     */
    public final void showContactActionsDialog() {
        
        ListAdapter adapter = new PopupAdapter(this, contactActions);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        builder.setTitle(displayName);
        
        // The icon rules are the same as in showConfirmDialog, so the two dialogs show the same
        // presence for a contact.
        if (! presenceState.equals("")) {
            if (presenceState.equals("1")) {
                builder.setIcon(android.R.drawable.presence_online);
            } else if (presenceState.equals("0")) {
                builder.setIcon(R.drawable.presence_offline);
            }
        } else if (onlineState.equals("")) {
            builder.setIcon(android.R.drawable.presence_invisible);
        } else if (onlineState.equals("1")) {
            builder.setIcon(android.R.drawable.presence_online);
        } else if (onlineState.equals("0") || this.isNetworkConnected()) {
            builder.setIcon(R.drawable.presence_offline);
        }
        // With -1, no list row starts checked. A tap is handled by ComposeHolder.
        builder.setSingleChoiceItems(adapter, -1, new ComposeHolder(this));

        builder.setOnKeyListener(new BluetoothEclairDialogKeyListener(this));
        builder.setPositiveButton(R.string.delete_from_list,
                new BluetoothEclairClearClickListener(this));
        builder.setNegativeButton(R.string.cancel, new BluetoothEclairDismissCancelListener(this));
        
        AlertDialog alert = builder.create();
        
        // The window feature and flags are set after create and before show, which is the only
        // window in which the dialog's window exists but is not yet displayed.
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the gallery pick used by createImage's mode 2. Request code 2 is the
        // answer to startDiscoverableRequest.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    
                    // The content Uri is turned into a file path through the MediaStore DATA
                    // column, because decodeFile below needs a path.
                    Uri selectedImageUri = data.getData();

                    String[] projection = {MediaStore.Images.Media.DATA};
                    Cursor cursor = context.getContentResolver()
                            .query(selectedImageUri, projection, null, null, null);
                    cursor.moveToFirst();
                    
                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    String selectedImagePath = cursor.getString(column_index);
                    cursor.close();
                    
                    Bitmap resizedBitmap = null;
                    
                    BitmapFactory.Options o = new BitmapFactory.Options();

                    // A bounds-only decode fills outWidth and outHeight without allocating any
                    // pixels.
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(selectedImagePath, o);
                    
                    // The new size we want to scale to
                    final int REQUIRED_SIZE_HEIGHT = 300;
                    final int REQUIRED_SIZE_WIDTH = 400;
                    // Find the correct scale value.
                    int scaleX = (int) Math.ceil(o.outWidth / (float) REQUIRED_SIZE_WIDTH);
                    int scaleY = (int) Math.ceil(o.outHeight / (float) REQUIRED_SIZE_HEIGHT);
                    // When both ratios are 1 or less, inSampleSize keeps its default, and the
                    // image is decoded at full size.
                    if (scaleY > 1 || scaleX > 1) {
                        if (scaleY > scaleX) {
                            o.inSampleSize = scaleY;
                        } else {
                            o.inSampleSize = scaleX;
                        }
                    }
                    
                    Bitmap converted = null;
                    
                    // Decode bitmap with inSampleSize set
                    o.inJustDecodeBounds = false;
                    converted = BitmapFactory.decodeFile(selectedImagePath, o);
                    // A pick with no file path, or one that does not decode, counts as cancelled.
                    if (converted == null) {
                        selectedIndex = 0;
                        break;
                    }
                    
                    // The output is forced to 375x281 or 211x281 regardless of the source aspect.
                    // Square images take the portrait size. imageLandscape tells createImage
                    // which offset to use.
                    if (converted.getWidth() > converted.getHeight()) {
                        resizedBitmap = Bitmap.createScaledBitmap(converted, 375, 281, true);
                        imageLandscape = true;
                    } else {
                        resizedBitmap = Bitmap.createScaledBitmap(converted, 211, 281, true);
                        imageLandscape = false;
                    }
                    
                    // The scaled bitmap is kept for createImage. The decoded bitmap before scaling
                    // is not kept.
                    customImage = new BitmapDrawable(resizedBitmap);
                    
                } else {
                    // A cancelled pick resets selectedIndex to 0, the text-only share.
                    selectedIndex = 0;
                }
                break;
            case 2:
                // The discoverable request answers with the granted duration, or RESULT_CANCELED
                // when the user declined.
                if (resultCode != Activity.RESULT_CANCELED) {
                    discoverable = true;
                    prefsEditor.putBoolean("isBTDiscoverableOn", true);
                    prefsEditor.commit();
                    Toast.makeText(context, R.string.bt_dicoverable_on,
                            Toast.LENGTH_SHORT).show();
                    // Rebuilds the label only once the menu exists. Before that,
                    // onCreateOptionsMenu builds it from discoverable.
                    if (optionsMenu != null) {
                        onCreateOptionsMenu(optionsMenu);
                    }
                    // startBluetoothScan sets pendingEnable when it finds discovery off. The scan
                    // it asked for starts now, and the flag is cleared first so it runs just once.
                    if (pendingEnable == true) {
                        pendingEnable = false;
                        startBluetoothScan();
                    }
                }
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        
        // The menu is rebuilt only once it has been created, so the discoverable label stays
        // current after a configuration change.
        super.onConfigurationChanged(newConfig);
        if (optionsMenu != null) {
            onCreateOptionsMenu(optionsMenu);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        System.gc();
        setContentView(R.layout.list);
        
        context = BluetoothEclair.this;
        boardText = (TextView) findViewById(R.id.board);
        // All state lives in the "People" preferences file, under the same keys as in Bluetooth.
        prefs = this.getSharedPreferences("People", 0);
        prefsEditor = prefs.edit();
        // "" when no user id is stored. That empty value is what buildContactActions compares
        // memberId with.
        userId = prefs.getString("iduser", "");
        discoverable = prefs.getBoolean("isBTDiscoverableOn", false);
        warningText = (TextView) findViewById(R.id.warning);
        logoView = (ImageView) findViewById(R.id.bluetooth_logo);
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        listAdapter = new DeviceListAdapter(this);
        discoveryReceiver = new BluetoothDiscoveryReceiver(this);
        
        File extStorageDirectory = Environment.getExternalStorageDirectory();
        String absPath = extStorageDirectory.getAbsolutePath();
        
        // The card always goes to the same file, so each new card replaces the previous one.
        imagePath = absPath + "/" + this.getString(R.string.message) + ".jpg";
        
        this.setListAdapter(listAdapter);

        // With no adapter btAvailable is cleared and macAddress stays "", which also skips the
        // address upload below.
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                // Example: when the adapter is already on and the flag is unset, gatherInfoDone is
                // false and the flag is saved. On the next creation with the adapter on, it is
                // true. When the adapter is off, it is switched on here and gatherInfoDone stays
                // false.
                if (prefs.getBoolean("isBTonGatherInfo", false)) {
                    gatherInfoDone = true;
                } else {
                    gatherInfoDone = false;
                    prefsEditor.putBoolean("isBTonGatherInfo", true);
                    prefsEditor.commit();
                }
            } else {
                bluetoothAdapter.enable(); 
                gatherInfoDone = false;
                try {
                    // Waits until the adapter is on, at most 6 seconds.
                    for (int wait = 0; wait < 60 && ! bluetoothAdapter.isEnabled(); wait++) {
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Taken after the wait, so a fresh enable has had up to 6 seconds to make the address
            // available.
            macAddress = bluetoothAdapter.getAddress();
        } else {
            this.btAvailable = false;
            Toast.makeText(context, R.string.bt_not_found, Toast.LENGTH_SHORT).show();
        }
        
        // Stored flags. When either is set, the address upload below is skipped.
        boolean serverDown = prefs.getBoolean("serverDown", false);
        boolean noData = prefs.getBoolean("noData", false);

        String macAddressPref = prefs.getString("btaddress", "");
        
        // The address goes to the server only while no address has been stored, a network is
        // active, and neither flag blocks it.
        if (macAddressPref.equals("") && macAddress != null && ! macAddress.equals("") && isNetworkConnected() && ! noData && ! serverDown) {
            ArrayList<String> resultList = new ArrayList<String>();
            resultList.add(userId);
            resultList.add(macAddress);
            
            String result = "empty";

            // The request is repeated while the response is exactly "empty", at most Login.TRIES
            // times.
            for (int tries = 0; result.equals("empty") && tries < Login.TRIES; tries++) {
                // Sends the user id and the adapter address, in that order, under the "btupdate"
                // action.
                result = Login.fetchServerResponse("btupdate", resultList);
            }

            // Stored whatever the server answered, so the upload is not tried again on later
            // launches.
            prefsEditor.putString("btaddress", macAddress);
            prefsEditor.commit();
        }
        
        foundDevices = fileSettings.loadBtList();
        
        // The adapter is refreshed with a new empty list, so it shows the saved entries only.
        if (foundDevices.size() > 0) {
            listReady = true;
            listAdapter.refreshDevices(new ArrayList<String>());
        } else {
            // Both counts default to "0". The board shows count, label, separator, count, label.
            String devicesFound = prefs.getString("devicesFound", "0");
            String peopleFound = prefs.getString("inList", "0");
            boardText.setText(devicesFound + " " + this.getString(R.string.bt_people_found)
                    + " | " + peopleFound + " " + this.getString(R.string.bt_list));
        }

        if (this.btAvailable) {
            // The discoverable state restored from prefs is applied again when the activity is
            // created; the system asks the user first.
            if (discoverable) {
                startDiscoverableRequest();
            } else {
                Toast.makeText(context, R.string.bt_dicoverable_off,
                        Toast.LENGTH_SHORT).show();
            }
        }
        
        // Taps on list rows go to DeviceClickListener. The find and sort buttons below get their
        // own listeners.
        this.getListView().setOnItemClickListener(
                new DeviceClickListener(this, this));
        
        findButton = (Button) findViewById(R.id.menu_find);
        findButton.setOnClickListener(
                new StartClickListener(this));
        
        sortButton = (Button) findViewById(R.id.menu_sort);
        sortButton.setOnClickListener(
                new EclairSortClickListener(this));        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        // Clearing first lets this method run again to rebuild the menu without duplicating items.
        menu.clear();
        // Its id is Menu.NONE, which is 0, so it matches case 0 in onOptionsItemSelected.
        menu.add(Menu.NONE, Menu.NONE, Menu.NONE, this.getString(R.string.bt_menu_clear_list)).setIcon(
            android.R.drawable.ic_menu_close_clear_cancel);
        
        if (discoverable) {
            // Both labels share id 1, so one case handles turning discoverability on and off.
            menu.add(Menu.NONE, 1, 1, this.getString(R.string.bt_menu_dicoverable_off)).setIcon(
                            android.R.drawable.ic_menu_info_details);
        } else {
            menu.add(Menu.NONE, 1, 1, this.getString(R.string.bt_menu_dicoverable_on)).setIcon(
                            android.R.drawable.ic_menu_info_details);            
        }

        optionsMenu = menu;
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        try {
            if (bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.cancelDiscovery();
                // The adapter is turned off only when gatherInfoDone is false. When it was already
                // on and seen before, it is left as it was.
                if (! gatherInfoDone) {
                    bluetoothAdapter.disable();
                }
            }
            // Detaches the list from a scan still running. The receiver is registered only while
            // a scan runs, and unregistering it otherwise throws.
            unregisterReceiver(discoveryReceiver);
        } catch (Exception e) {
        }
        System.gc();
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        boolean result = false;

        // The first press of search or camera is consumed and does nothing. Repeats of those keys
        // fall through to the last branch.
        if ((keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_CAMERA)
                && event.getRepeatCount() == 0) {
            result = true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key opens the options menu, whose items are built by onCreateOptionsMenu.
            this.openOptionsMenu();
            result = true;
        } else if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            
            LayoutInflater factory = ((Activity)this).getLayoutInflater();            
            // Back asks before leaving. The dialog also carries the "loginpass" checkbox and a
            // button that keeps the app in the background.
            final View exitView = factory.inflate(R.layout.exitview, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setView(exitView).setTitle(R.string.exit)
                    .setIcon(R.drawable.icon_group)
                    .setCancelable(true)
                    .setPositiveButton(R.string.yes, new FinishEclairDialogListener(this))
                    .setNegativeButton(R.string.no, new CancelEclairDialogListener(this));

            builder.setOnKeyListener(new EclairBackKeyListener(this));
            
            CheckBox checkBox = (CheckBox) exitView.findViewById(R.id.loginpass);
            checkBox.setOnCheckedChangeListener(
                    new EclairLoginPassCheckListener(this));
            
            // The checkbox mirrors the stored "loginpass" value, and changes go through
            // EclairLoginPassCheckListener.
            if (prefs.getBoolean("loginpass", false)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            AlertDialog alert = builder.create();
            
            Button button = (Button) exitView.findViewById(R.id.background);
            // The background button is given the dialog so that it can close it.
            button.setOnClickListener(new ExitBackgroundListener(this, alert));
            
            alert.show();
            
            result = true;
        } else {
            // All other keys get the default handling.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        boolean result = false;

        switch (item.getItemId()) {
            case 0:
                // A confirmation is asked only when the saved list has entries. An empty list just
                // shows a toast.
                if (foundDevices.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.warning).setIcon(
                            android.R.drawable.ic_dialog_alert)
                            .setMessage(R.string.bt_clear_list).setCancelable(true).setPositiveButton(
                                    R.string.yes,
                                    new BluetoothEclairRefreshClickListener(this));
                    builder.setOnKeyListener(new BluetoothEclairKeyListener(this));
                    builder.setNegativeButton(R.string.no, new BluetoothEclairCancelClickListener(this));
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Toast.makeText(context, R.string.list_already_empty,
                            Toast.LENGTH_SHORT).show();
                }
                result = true;
                break;
            case 1:
                // Turning discoverability on goes to the system's request. Turning it off asks
                // first.
                if (! discoverable) {
                    startDiscoverableRequest();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.warning).setIcon(
                            android.R.drawable.ic_dialog_alert).setMessage(R.string.bt_discoverable)
                            .setCancelable(true).setPositiveButton(R.string.yes, new DiscoverableOffClickListener(this));
                    builder.setOnKeyListener(new BluetoothKeyListener(this));
                    builder.setNegativeButton(R.string.no, new CancelEclairPromptListener(this));
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                result = true;
                break;
            default:
                // Any other id gets the default handling.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    
    @Override
    public void onPause() {
        System.gc();
        super.onPause();
    }
}

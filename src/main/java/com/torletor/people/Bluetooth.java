/*
 * Runs a list screen of people found over Bluetooth: it powers the adapter on, keeps this device
 * discoverable, starts scans, and shows dialogs of actions for a chosen contact. The discoverable
 * flag is saved under "isBTDiscoverableOn" and read back in onCreate. It also picks the label of
 * the options menu item and decides whether startDiscovery scans or first turns discoverability
 * on. setContactInfo stores a contact's presence fields and builds menuItems. showConfirmDialog
 * and showContactActionsDialog read those fields, so setContactInfo must run first.
 * createShareImage draws text and a picture into a JPEG at imagePath; the picked picture comes
 * from onActivityResult.
 */
package com.torletor.people;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import app.core.bluetooth.compat.BluetoothHelper;
import app.core.bluetooth.compat.BluetoothListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The activity is also a BluetoothListener, so onDestroy can hand scan callbacks to its own empty
 * handlers instead of to the list adapter.
 */
public class Bluetooth extends ListActivity implements BluetoothListener {
    
    /**
     * Used only by lockOrientation and unlockOrientation to post the waiting dialog's show and
     * dismiss tasks.
     */
    private Handler mainHandler = new Handler();
    /**
     * Loaded from fileSettings in onCreate; its size decides whether "clear list" asks for
     * confirmation or says the list is already empty.
     */
    protected ArrayList<String> devices = new ArrayList<String>();
    /**
     * Set true when onCreate finds a stored list, and set false each time startDiscovery begins a
     * scan.
     */
    boolean listLoaded;
    PeopleAdapter listAdapter;
    PersonItem pendingDialog;
    /**
     * Built when the activity instance is created, with the activity as its context; loads the
     * stored device list and caches profile images.
     */
    FileSettings fileSettings = new FileSettings(Bluetooth.this);
    TextView boardText;
    TextView warningView;
    ImageView bluetoothLogo;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    boolean clearingList = false;
    ArrayList<PersonItem> items = new ArrayList<PersonItem>();
    ArrayList<String> contactList = new ArrayList<String>();
    /**
     * Set to 0 when an image pick is cancelled or its file cannot be decoded.
     */
    int imageMode;
    protected static ProgressDialog progressDialog;
    Button menuFindButton;
    Button menuSortButton;
    /**
     * Read from the "iduser" preference with "" as default, so it is never null when
     * setContactInfo calls equals on it.
     */
    String userId;
    /**
     * Stays "" when the adapter could not be set up, which keeps onCreate from uploading an
     * address.
     */
    private String macAddress = "";
    /**
     * Becomes false when Bluetooth setup in onCreate throws; after that, onCreate does not try to
     * restore discoverability.
     */
    private boolean btAvailable = true;
    /**
     * Mirrors the saved "isBTDiscoverableOn" preference; enableDiscoverable and
     * disableDiscoverable change both together.
     */
    private boolean discoverable;
    /**
     * Set by startDiscovery when it has to turn discoverability on first; enableDiscoverable
     * clears it and then starts the scan.
     */
    private boolean pendingEnable;
    /**
     * onCreate sets it, and setContactInfo replaces it. loadScaledDrawable casts it to Activity,
     * so any context passed to setContactInfo must be an Activity.
     */
    Context appContext;
    /**
     * Built by setContactInfo for the current contact and shown by showContactActionsDialog; an
     * empty array gives a dialog with no actions.
     */
    BluetoothMenuItem[] menuItems;
    WifiManager wifiManager;
    /**
     * When false, onDestroy turns the Bluetooth adapter off again.
     */
    private boolean gatherInfoDone;
    protected BluetoothHelper bluetoothHelper;
    /**
     * Static, so the keep-alive runnable is queued on one handler that every instance shares;
     * enableDiscoverable, disableDiscoverable and onDestroy remove it there.
     */
    public static Handler uiHandler = new Handler();
    /**
     * Holds the picked photo, already resized in onActivityResult; createShareImage draws it in
     * mode 2.
     */
    BitmapDrawable photoDrawable = null;
    /**
     * The last menu given to onCreateOptionsMenu, kept so the discoverable item's label can be
     * rebuilt later; it is null until the menu is first created.
     */
    private Menu optionsMenu;
    
    /**
     * The fields below describe the contact last passed to setContactInfo and are read by both
     * contact dialogs.
     */
    String contactId;
    String contactTitle;
    String presenceState;
    String presenceStatus;
    String myUserId;
    String contactUserId;
    private String contactPlatform;
    int contactPosition;

    /**
     * Built in onCreate from the external storage root; createShareImage overwrites the file at
     * this path.
     */
    String imagePath;
    /**
     * True when the picked photo was wider than tall; createShareImage uses it to pick the x
     * offset for the photo.
     */
    private boolean imageLandscape;
    String scanTimestamp;
    String localIpAddress = "";
    /**
     * Posted 100 ms after discoverability is turned on, and removed when it is turned off or the
     * activity is destroyed.
     */
    private Runnable keepAliveRunnable = new BluetoothKeepAlive(this);

    /**
     * Picks an icon size from the display of appContext. For example, 480x800 falls in the 480 to
     * 800 band and gets 75x75. 300x400 fits within 432 on both sides and gets 40x40. 320x480
     * matches neither rule, since its height is over 432 and its width is under 480, so it keeps
     * 53x53.
     */
    private Drawable loadScaledDrawable(int index) {
        
        Resources resources = appContext.getResources();
        Drawable d = resources.getDrawable(index);
        DisplayMetrics metrics = new DisplayMetrics();
        
        ((Activity)appContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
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
     * Static so it can be called from any Activity context. It shows a cancelable dialog with a
     * close button and a back-key listener. The text is one bold string followed by one plain
     * string.
     */
    public static void showProDialog(Context context) {
        
        View dialogView = ((Activity)context).getLayoutInflater()
                .inflate(R.layout.peopleproview, null);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        builder.setView(dialogView)
               .setIcon(R.drawable.icon_group)
               .setTitle(context.getString(R.string.feature_pro))
               .setCancelable(true)
               .setNegativeButton(R.string.close, new DismissClickListener2())
               .setOnKeyListener(new BackKeyListener2());
        
        TextView text = (TextView) dialogView.findViewById(R.id.TextView01);
        // Clears the text from the layout first, so only the two appended strings show.
        text.setText("");
        SpannableString boldlink = SpannableString.valueOf(
                context.getString(R.string.people_pro1));
        // The span runs from 0 to the full length of the first string, so all of it is bold. The
        // second string is appended after the span and stays plain.
        boldlink.setSpan(new StyleSpan(Typeface.BOLD), 0,
                context.getString(R.string.people_pro1).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        
        text.append(boldlink);
        text.append(context.getString(R.string.people_pro2));
        
        AlertDialog alert = builder.create();
        alert.show();        
    }

    /**
     * Powers the adapter on if needed, saves the discoverable flag, restarts the keep-alive task
     * and relabels the menu. Any exception, for example from the helper when there is no adapter,
     * only shows the "not found" toast.
     */
    private void enableDiscoverable() {
        
        try {
            boolean bluetoothOn = BluetoothHelper.isEnabled();
            if (! bluetoothOn) {
                BluetoothHelper.setEnabled(true);
                try {
                    // Powering the adapter on is not immediate, so the thread waits until it is
                    // on, at most 6 seconds, before anything below relies on it. When this runs on
                    // the UI thread, the UI is blocked for that time.
                    for (int wait = 0; wait < 60 && ! BluetoothHelper.isEnabled(); wait++) {
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The flag is set before the menu is rebuilt, so onCreateOptionsMenu shows the "turn
            // off" label.
            discoverable = true;
            prefsEditor.putBoolean("isBTDiscoverableOn", true);
            prefsEditor.commit();
            Toast.makeText(appContext, R.string.bt_dicoverable_on,
                    Toast.LENGTH_SHORT).show();
            // Removing the runnable before posting it means repeated calls leave one queued copy,
            // not several.
            uiHandler.removeCallbacks(keepAliveRunnable);
            uiHandler.postDelayed(keepAliveRunnable, 100);
            // optionsMenu is null until the menu is first created, for example when this runs from
            // onCreate.
            if (optionsMenu != null) {
                onCreateOptionsMenu(optionsMenu);
            }
            // pendingEnable is cleared before startDiscovery runs. Since discoverable is now true,
            // startDiscovery scans and does not call back here.
            if (pendingEnable == true) {
                pendingEnable = false;
                startDiscovery();
            }
        } catch (Exception e) {
            Toast.makeText(appContext, R.string.bt_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scans only while discoverable. Otherwise it marks the scan as pending and calls
     * enableDiscoverable, which calls this method again once the flag is set.
     */
    public final void startDiscovery() {
        
        if (discoverable) {
            // Marks the list as not loaded from storage, since a new scan is about to fill it.
            listLoaded = false;
            try {
                boolean bluetoothOn = BluetoothHelper.isEnabled();
                if (! bluetoothOn) {
                    BluetoothHelper.setEnabled(true);
                    try {
                        // Waits until the adapter is on, at most 6 seconds.
                        for (int wait = 0; wait < 60 && ! BluetoothHelper.isEnabled(); wait++) {
                            Thread.sleep(100);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Scan results go to the listener last set on the helper; onCreate sets
                // listAdapter.
                bluetoothHelper.startScan();
            } catch (Exception e) {
                Toast.makeText(appContext, R.string.bt_not_found, Toast.LENGTH_SHORT).show();
            }
        } else {
            pendingEnable = true;
            enableDiscoverable();
        }
    }

    /**
     * Empties the people shown and their stored lines, so that a refresh with no devices leaves
     * nothing behind.
     */
    public final void reset() {
        items.clear();
        contactList.clear();
    }

    /**
     * title becomes the dialog's message, and the dialog's title is contactTitle. presenceStatus
     * is checked first when it is not empty: "1" shows online, "0" offline, and other values show
     * no icon. When it is empty, presenceState decides. "" shows invisible, "1" online, and "0"
     * offline. Any other value shows offline only while isNetworkConnected is true, and no icon
     * otherwise. Both fields must be non-null, so setContactInfo must have run.
     */
    public final void showConfirmDialog(Context context, String title) {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        builder.setTitle(contactTitle);
        
        if (! presenceStatus.equals("")) {
            if (presenceStatus.equals("1")) {
                builder.setIcon(android.R.drawable.presence_online);
            } else if (presenceStatus.equals("0")) {
                builder.setIcon(R.drawable.presence_offline);
            }
        } else if (presenceState.equals("")) {
            builder.setIcon(android.R.drawable.presence_invisible);
        } else if (presenceState.equals("1")) {
            builder.setIcon(android.R.drawable.presence_online);
        } else if (presenceState.equals("0") || this.isNetworkConnected()) {
            builder.setIcon(R.drawable.presence_offline);
        }
        // Yes goes to RemoveDeviceListener, and No and the key listener go to their own handlers.
        builder.setMessage(title).setCancelable(true).setPositiveButton(R.string.yes,
                new RemoveDeviceListener(this));
        builder.setOnKeyListener(new BluetoothExitKeyListener(this));
        builder.setNegativeButton(R.string.no, new BluetoothCancelListener(this));
        
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Stores the contact and builds menuItems; the first branch that matches wins. Both branches
     * for the user's own id cover presenceState "1" and every other value, so later branches only
     * see other users' ids. A non-null title is required, since equals is called on it, and an
     * empty one becomes "?". The same code string goes with the same action in every branch, for
     * example "8" for Bluetooth text/image.
     */
    public final void setContactInfo(Context context, String id, String title, String state,
            String status, String myUserId, String memberId, String platform, int position) {
        
        appContext = context;
        
        contactId = id;
        
        if (title.equals("")) {
            title = "?";
        }
        contactTitle = title;
        presenceState = state;
        presenceStatus = status;
        this.myUserId = myUserId;
        contactUserId = memberId;
        contactPlatform = platform;
        contactPosition = position;
        
        // With no user id, only a contact in state "1" with an empty status gets an action, the
        // Bluetooth text/image one; a contact in any other state gets an empty menu.
        if (contactUserId == null && presenceState.equals("1") == false) {
            menuItems = new BluetoothMenuItem[0];
        } else if (contactUserId == null && presenceState.equals("1") == true && presenceStatus.equals("")) {
            menuItems = new BluetoothMenuItem[1];
            menuItems[0] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_bt_textimg),
                    loadScaledDrawable(R.drawable.ic_bluetooth), "8");
        } else if (contactUserId != null && this.userId.equals(contactUserId) && presenceState.equals("1") == false) {
            menuItems = new BluetoothMenuItem[2];
            menuItems[0] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_profile),
                    loadScaledDrawable(R.drawable.ic_facebook), "0");
            menuItems[1] = new BluetoothMenuItem(this, this.getString(
                    R.string.my_stars),
                    loadScaledDrawable(R.drawable.ic_star), "6");
        } else if (contactUserId != null && this.userId.equals(contactUserId) && presenceState.equals("1") == true) {
            menuItems = new BluetoothMenuItem[3];
            menuItems[0] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_profile),
                    loadScaledDrawable(R.drawable.ic_facebook), "0");
            menuItems[1] = new BluetoothMenuItem(this, this.getString(
                    R.string.my_stars),
                    loadScaledDrawable(R.drawable.ic_star), "6");
            menuItems[2] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_bt_textimg),
                    loadScaledDrawable(R.drawable.ic_bluetooth), "8");
        } else if (contactPlatform != null && contactPlatform.equals("Android") && contactUserId != null && presenceState.equals("1") == true && presenceStatus.equals("1") == true) {
            menuItems = new BluetoothMenuItem[8];
            menuItems[0] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_profile),
                    loadScaledDrawable(R.drawable.ic_facebook), "0");
            menuItems[1] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_star),
                    loadScaledDrawable(R.drawable.ic_star), "1");
            menuItems[2] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_bt_textimg),
                    loadScaledDrawable(R.drawable.ic_bluetooth), "8");
            menuItems[3] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_instant_msg),
                    loadScaledDrawable(R.drawable.ic_instant_msg), "9");
            menuItems[4] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_msg),
                    loadScaledDrawable(R.drawable.ic_message), "2");
            menuItems[5] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_email),
                    loadScaledDrawable(R.drawable.ic_email), "3");
            menuItems[6] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_phone),
                    loadScaledDrawable(R.drawable.ic_phone), "4");
            menuItems[7] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_sms),
                    loadScaledDrawable(R.drawable.ic_sms), "5");
        } else if (contactPlatform != null && contactPlatform.equals("Android") && contactUserId != null && presenceState.equals("1") == true) {
            menuItems = new BluetoothMenuItem[7];
            menuItems[0] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_profile),
                    loadScaledDrawable(R.drawable.ic_facebook), "0");
            menuItems[1] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_star),
                    loadScaledDrawable(R.drawable.ic_star), "1");
            menuItems[2] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_bt_textimg),
                    loadScaledDrawable(R.drawable.ic_bluetooth), "8");
            menuItems[3] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_msg),
                    loadScaledDrawable(R.drawable.ic_message), "2");
            menuItems[4] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_email),
                    loadScaledDrawable(R.drawable.ic_email), "3");
            menuItems[5] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_phone),
                    loadScaledDrawable(R.drawable.ic_phone), "4");
            menuItems[6] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_sms),
                    loadScaledDrawable(R.drawable.ic_sms), "5");
        } else if (contactUserId != null && presenceState.equals("0") == true && presenceStatus.equals("1") == true) {
            menuItems = new BluetoothMenuItem[7];
            menuItems[0] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_profile),
                    loadScaledDrawable(R.drawable.ic_facebook), "0");
            menuItems[1] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_star),
                    loadScaledDrawable(R.drawable.ic_star), "1");
            menuItems[2] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_instant_msg),
                    loadScaledDrawable(R.drawable.ic_instant_msg), "9");
            menuItems[3] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_msg),
                    loadScaledDrawable(R.drawable.ic_message), "2");
            menuItems[4] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_email),
                    loadScaledDrawable(R.drawable.ic_email), "3");
            menuItems[5] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_phone),
                    loadScaledDrawable(R.drawable.ic_phone), "4");
            menuItems[6] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_sms),
                    loadScaledDrawable(R.drawable.ic_sms), "5");
        } else if (contactUserId != null && this.userId.equals(contactUserId) == false) {
            menuItems = new BluetoothMenuItem[6];
            menuItems[0] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_profile),
                    loadScaledDrawable(R.drawable.ic_facebook), "0");
            menuItems[1] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_star),
                    loadScaledDrawable(R.drawable.ic_star), "1");
            menuItems[2] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_msg),
                    loadScaledDrawable(R.drawable.ic_message), "2");
            menuItems[3] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_email),
                    loadScaledDrawable(R.drawable.ic_email), "3");
            menuItems[4] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_phone),
                    loadScaledDrawable(R.drawable.ic_phone), "4");
            menuItems[5] = new BluetoothMenuItem(this, this.getString(
                    R.string.contact_sms),
                    loadScaledDrawable(R.drawable.ic_sms), "5");
        }
    }

    /**
     * Draws a 600x800 white card with a thin black frame, centred bold text, an optional picture,
     * a credit line and a logo. It then writes the card as a JPEG with quality 80 to imagePath.
     * Mode 0 has no picture, mode 1 uses the user's profile picture, and mode 2 uses the photo
     * picked in onActivityResult.
     */
    public final void createShareImage(String text, int mode) {
        
        Bitmap target = null;
        int yTexto = 200;
        // Mode 0 starts the text at y=200. Every other mode starts at y=350, which leaves the top
        // of the card for the picture.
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
        // Centre alignment around x=300, half of the 600 width, centres each wrapped line on the
        // card.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // The regex "\\ " matches one space, so two spaces in a row give an empty word.
        String spaceTexto = "\\ ";      
        int h = 0;
        String txt = "";
        String words[] = text.split(spaceTexto);          
        
        for (int i = 0; i < words.length; i++) {
            String tmp_txt = txt + words[i] + " ";
            if (tmp_txt.length() > 30) {
                canvas.drawText(txt, 300.0f, yTexto + h, textPaint);
                txt = words[i] + " ";
                h += 50;
                // The last word alone on the new line is drawn too.
                if (i == words.length - 1) {
                    canvas.drawText(txt, 300.0f, yTexto + h, textPaint);
                }
            } else {
                // A word that fits is appended; the line is drawn only when it holds the last
                // word.
                txt = txt + words[i] + " ";
                if (i == words.length - 1) {
                    canvas.drawText(txt, 300.0f, yTexto + h, textPaint);
                }
            }
        }
        
        Drawable d = null;
        
        if (mode == 1) {
            // The picture is looked up in order: the local cache under the last path segment of
            // the "img" preference, then Login.loadDrawable on the full value, then a generic
            // image chosen by the "gender" preference.
            String img = prefs.getString("img", "");
            // split with limit -1 always returns at least one element, even for "", so the last
            // element always exists.
            String[] imgName = img.split("\\/", -1);
            if (imgName.length > 0) {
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
                        // A picture fetched through Login is cached under the same file name, so
                        // the next call finds it locally.
                        fileSettings.saveImage(d, imgName[imgName.length - 1]);
                    }
                }
            }
            
            Drawable temp = Login.scaleToFit(d);
            d = Login.scaleDrawable(temp, 2.05);
            
            // This cast needs Login.scaleDrawable to return a BitmapDrawable.
            Bitmap bmp = ((BitmapDrawable) d).getBitmap();

            // Offset 110 is used for pictures wider than tall and 195 for the others. For a picked
            // photo, (600-375)/2 is about 110 and (600-211)/2 is about 195, so either one sits
            // near the centre.
            if (bmp.getWidth() > bmp.getHeight()) {
                canvas.drawBitmap(bmp, 110.0f, 20.0f, backgroundPaint);
            } else {
                canvas.drawBitmap(bmp, 195.0f, 20.0f, backgroundPaint);
            }
        } else if (mode == 2) {
            // Needs a successful pick first; photoDrawable is null until onActivityResult decodes
            // an image.
            Bitmap bmp = ((BitmapDrawable) photoDrawable).getBitmap();
            if (imageLandscape) {
                canvas.drawBitmap(bmp, 110.0f, 20.0f, backgroundPaint);
            } else {
                canvas.drawBitmap(bmp, 195.0f, 20.0f, backgroundPaint);
            }
        }
        
        // The credit line is drawn left-aligned at the bottom left, at (45, 775), and the logo at
        // (410, 735) on the right.
        textPaint.setTextSize(25.0f);
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(this.getString(R.string.created_by), 45.0f, 775.0f,
                textPaint);
        
        Bitmap bitmappeople = BitmapFactory.decodeResource(
                appContext.getResources(), R.drawable.logo_mini);
        canvas.drawBitmap(bitmappeople, 410.0f, 735.0f, backgroundPaint);
        
        canvas.drawBitmap(target, 600.0f, 800.0f, null);
        
        // Any error while opening or writing the file is caught with no report, so the caller
        // cannot tell whether imagePath was written.
        try {
            FileOutputStream fos = new FileOutputStream(imagePath);
            target.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
        }
    }
    
    /**
     * Left empty: after onDestroy sets this activity as the listener, any list results that still
     * arrive are dropped.
     */
    @Override
    public void onListReady(ArrayList arg0) {
    }
    
    /**
     * Pins the screen to its current orientation before posting the waiting dialog, so the screen
     * does not rotate while the dialog shows.
     */
    protected final void lockOrientation() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        mainHandler.post(new BluetoothWaitingDialogTask(this));
    }

    /**
     * The dismiss is posted first and then rotation is allowed again, the reverse of
     * lockOrientation.
     */
    protected final void unlockOrientation() {
        mainHandler.post(new BluetoothDismissTask(this));
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Turns discoverability off, saves the flag, stops the keep-alive task and relabels the menu.
     * Any exception shows the "not found" toast.
     */
    public final void disableDiscoverable() {
        
        try {
            BluetoothHelper.setDiscoverable(1);
            discoverable = false;
            prefsEditor.putBoolean("isBTDiscoverableOn", false);
            prefsEditor.commit();
            uiHandler.removeCallbacks(keepAliveRunnable);
            Toast.makeText(appContext, R.string.bt_dicoverable_off,
                    Toast.LENGTH_SHORT).show();
            onCreateOptionsMenu(optionsMenu);
        } catch (Exception e) {
            Toast.makeText(appContext, R.string.bt_not_found, Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onScanStarted() {
    }

    /**
     * Returns true whenever the system reports an active network; it does not check whether that
     * network is connected.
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
     * Lists menuItems from the last setContactInfo call, with the contact's title and the same
     * icon rules as showConfirmDialog. Picking a row goes to ListOptionClickListener. The positive
     * button removes the contact from the list.
     */
    public final void showContactActionsDialog() {
        
        ListAdapter adapter = new BluetoothPopupAdapter(this, menuItems);
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        
        builder.setTitle(contactTitle);
        
        // The icon rules are the same as in showConfirmDialog, so the two dialogs show the same
        // presence for a contact.
        if (! presenceStatus.equals("")) {
            if (presenceStatus.equals("1")) {
                builder.setIcon(android.R.drawable.presence_online);
            } else if (presenceStatus.equals("0")) {
                builder.setIcon(R.drawable.presence_offline);
            }
        } else if (presenceState.equals("")) {
            builder.setIcon(android.R.drawable.presence_invisible);
        } else if (presenceState.equals("1")) {
            builder.setIcon(android.R.drawable.presence_online);
        } else if (presenceState.equals("0") || this.isNetworkConnected()) {
            builder.setIcon(R.drawable.presence_offline);
        }
        builder.setSingleChoiceItems(adapter, -1, new ListOptionClickListener(this));

        builder.setOnKeyListener(new DismissKeyListener(this));
        builder.setPositiveButton(R.string.delete_from_list,
                new ClearPositionListener(this));
        builder.setNegativeButton(R.string.cancel, new BluetoothCancelListener3(this));
        
        AlertDialog alert = builder.create();
        
        // requestWindowFeature is called after create and before show, while the dialog window is
        // not yet shown.
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        alert.show();
    }

    /**
     * Handles only request code 1, the image pick. It finds the file path through the media
     * store's DATA column, decodes a reduced copy, and stores it in photoDrawable resized to
     * 375x281 or 211x281.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    
                    Uri selectedImageUri = data.getData();

                    String[] projection = {MediaStore.Images.Media.DATA};
                    Cursor cursor = appContext.getContentResolver()
                            .query(selectedImageUri, projection, null, null, null);
                    cursor.moveToFirst();
                    
                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    String selectedImagePath = cursor.getString(column_index);
                    cursor.close();
                    
                    Bitmap resizedBitmap = null;
                    
                    BitmapFactory.Options o = new BitmapFactory.Options();

                    // The first decode reads only the image's size, without loading pixels.
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(selectedImagePath, o);
                    
                    // The new size we want to scale to
                    final int REQUIRED_SIZE_HEIGHT = 300;
                    final int REQUIRED_SIZE_WIDTH = 400;
                    // Find the correct scale value.
                    int scaleX = (int) Math.ceil(o.outWidth / (float) REQUIRED_SIZE_WIDTH);
                    int scaleY = (int) Math.ceil(o.outHeight / (float) REQUIRED_SIZE_HEIGHT);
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
                        imageMode = 0;
                        break;
                    }
                    
                    // An image wider than tall becomes 375x281, close to 4:3. Any other image,
                    // squares included, becomes 211x281, close to 3:4.
                    if (converted.getWidth() > converted.getHeight()) {
                        resizedBitmap = Bitmap.createScaledBitmap(converted, 375, 281, true);
                        imageLandscape = true;
                    } else {
                        resizedBitmap = Bitmap.createScaledBitmap(converted, 211, 281, true);
                        imageLandscape = false;
                    }
                    
                    photoDrawable = new BitmapDrawable(resizedBitmap);
                    
                } else {
                    imageMode = 0;
                }
        }
    }
    
    /**
     * Rebuilds the menu after a configuration change so it shows labels in the current
     * configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        
        super.onConfigurationChanged(newConfig);
        if (optionsMenu != null) {
            onCreateOptionsMenu(optionsMenu);
        }
    }
    
    /**
     * Steps run in this order: layout and views, preferences, list adapter, image path, Bluetooth
     * setup, a one-time address upload, the stored list, restoring discoverability, then the click
     * listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        System.gc();
        setContentView(R.layout.list);
        
        appContext = Bluetooth.this;
        boardText = (TextView) findViewById(R.id.board);
        // Mode 0 opens the "People" preferences as private to the app.
        prefs = this.getSharedPreferences("People", 0);
        prefsEditor = prefs.edit();
        userId = prefs.getString("iduser", "");
        discoverable = prefs.getBoolean("isBTDiscoverableOn", false);
        warningView = (TextView) findViewById(R.id.warning);
        bluetoothLogo = (ImageView) findViewById(R.id.bluetooth_logo);
        listAdapter = new PeopleAdapter(this);
        
        File extStorageDirectory = Environment.getExternalStorageDirectory();
        String absPath = extStorageDirectory.getAbsolutePath();
        
        imagePath = absPath + "/" + this.getString(R.string.message) + ".jpg";
        
        this.setListAdapter(listAdapter);

        try {

            // If the adapter is already on, gatherInfoDone follows the "isBTonGatherInfo"
            // preference. On the first run that preference is false, so it is set and
            // gatherInfoDone stays false. If the adapter is off, it is turned on and
            // gatherInfoDone is false. onDestroy turns the adapter off whenever gatherInfoDone is
            // false.
            bluetoothHelper = BluetoothHelper.getInstance(this);
            boolean bluetoothOn = BluetoothHelper.isEnabled();
            if (bluetoothOn) {
                bluetoothHelper.setListener(listAdapter);
                if (prefs.getBoolean("isBTonGatherInfo", false)) {
                    gatherInfoDone = true;
                } else {
                    gatherInfoDone = false;
                    prefsEditor.putBoolean("isBTonGatherInfo", true);
                    prefsEditor.commit();
                }
            } else {
                BluetoothHelper.setEnabled(true); 
                gatherInfoDone = false;
                try {
                    // Waits until the adapter is on, at most 6 seconds.
                    for (int wait = 0; wait < 60 && ! BluetoothHelper.isEnabled(); wait++) {
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                bluetoothHelper.setListener(listAdapter);
            }

            // Any exception in this block, for example from the helper with no adapter, leaves
            // macAddress as "" and btAvailable false.
            macAddress = BluetoothHelper.getAddress();
        } catch (Exception e) {
            this.btAvailable = false;
            Toast.makeText(appContext, R.string.bt_not_found, Toast.LENGTH_SHORT).show();
        }
        
        boolean serverDown = prefs.getBoolean("serverDown", false);
        boolean noData = prefs.getBoolean("noData", false);

        String macAddressPref = prefs.getString("btaddress", "");
        
        // The address is uploaded only when none is stored yet, an address is known, a network is
        // active, and neither the "noData" nor the "serverDown" flag is set.
        if (macAddressPref.equals("") && ! macAddress.equals("") && isNetworkConnected() && ! noData && ! serverDown) {
            ArrayList resultList = new ArrayList();
            resultList.add(userId);
            resultList.add(macAddress);
            
            String result = "empty";

            // The request is repeated while the response is exactly "empty", at most Login.TRIES
            // times, and the loop runs in onCreate.
            for (int tries = 0; result.equals("empty") && tries < Login.TRIES; tries++) {
                result = Login.fetchServerResponse("btupdate", resultList);
            }

            // The address is stored whatever the server answered, so it is sent at most once until
            // the preference is cleared.
            prefsEditor.putString("btaddress", macAddress);
            prefsEditor.commit();
        }
        
        devices = fileSettings.loadBtList();
        
        ArrayList<String> tmpDevices = new ArrayList<String>();
        // With a stored list, the adapter is told the list is ready. Otherwise the board shows the
        // saved counts, for example "0 … | 0 …" on first use.
        if (devices.size() > 0) {
            listLoaded = true;
            listAdapter.onListReady(tmpDevices);
        } else {
            String devicesFound = prefs.getString("devicesFound", "0");
            String peopleFound = prefs.getString("inList", "0");
            boardText.setText(devicesFound + " " + this.getString(R.string.bt_people_found)
                    + " | " + peopleFound + " " + this.getString(R.string.bt_list));
        }

        // Restores discoverability saved from an earlier session; this powers the adapter on again
        // and restarts the keep-alive task.
        if (this.btAvailable) {
            if (discoverable) {
                enableDiscoverable();
            } else {
                Toast.makeText(appContext, R.string.bt_dicoverable_off,
                        Toast.LENGTH_SHORT).show();
            }
        }
        
        // The click listener gets the activity both as itself and as its context.
        this.getListView().setOnItemClickListener(
                new ItemClickListener(this, this));
        
        menuFindButton = (Button) findViewById(R.id.menu_find);
        menuFindButton.setOnClickListener(
                new FindClickListener(this));
        
        menuSortButton = (Button) findViewById(R.id.menu_sort);
        menuSortButton.setOnClickListener(
                new SortClickListener(this));        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        // The menu is cleared before items are added, because enableDiscoverable,
        // disableDiscoverable and onConfigurationChanged call this again on the same menu.
        menu.clear();
        // Menu.NONE is 0, so this item arrives in onOptionsItemSelected as case 0.
        menu.add(Menu.NONE, Menu.NONE, Menu.NONE, this.getString(R.string.bt_menu_clear_list)).setIcon(
            android.R.drawable.ic_menu_close_clear_cancel);
        
        // Item 1 toggles between the two discoverable labels using the current flag.
        if (discoverable) {
            menu.add(Menu.NONE, 1, 1, this.getString(R.string.bt_menu_dicoverable_off)).setIcon(
                            android.R.drawable.ic_menu_info_details);
        } else {
            menu.add(Menu.NONE, 1, 1, this.getString(R.string.bt_menu_dicoverable_on)).setIcon(
                            android.R.drawable.ic_menu_info_details);            
        }

        optionsMenu = menu;
        
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Hands scan callbacks to this activity's empty handlers, cancels any running scan, and turns
     * the adapter off unless gatherInfoDone is set. Any exception is ignored so that
     * super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            bluetoothHelper = BluetoothHelper.getInstance(this);
            bluetoothHelper.setListener(this);
            if (BluetoothHelper.isEnabled()) {
                bluetoothHelper.cancelScan();
                if (! gatherInfoDone) {
                    BluetoothHelper.setEnabled(false);
                }
            }
            uiHandler.removeCallbacks(keepAliveRunnable);
        } catch (Exception e) {
        }
        System.gc();
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        boolean result = false;

        // Search and camera are consumed on their first press; repeated events fall to the else
        // branch and the default handling.
        if ((keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_CAMERA)
                && event.getRepeatCount() == 0) {
            result = true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            this.openOptionsMenu();
            result = true;
        } else if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            
            LayoutInflater factory = ((Activity)this).getLayoutInflater();            
            final View exitView = factory.inflate(R.layout.exitview, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setView(exitView).setTitle(R.string.exit)
                    .setIcon(R.drawable.icon_group)
                    .setCancelable(true)
                    .setPositiveButton(R.string.yes, new BluetoothFinishListener(this))
                    .setNegativeButton(R.string.no, new BluetoothDismissListener(this));

            builder.setOnKeyListener(new BluetoothBackKeyListener(this));
            
            CheckBox checkBox = (CheckBox) exitView.findViewById(R.id.loginpass);
            checkBox.setOnCheckedChangeListener(
                    new LoginPassCheckListener(this));
            
            if (prefs.getBoolean("loginpass", false)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            AlertDialog alert = builder.create();
            
            Button button = (Button) exitView.findViewById(R.id.background);
            button.setOnClickListener(new ExitBackgroundListener(this, alert));
            
            alert.show();
            
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Item 0 asks to confirm clearing the list, but only when the stored list has devices. Item 1
     * turns discoverability on at once, while turning it off needs a confirmation dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        boolean result = false;

        switch (item.getItemId()) {
            case 0:
                if (devices.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.warning).setIcon(
                            android.R.drawable.ic_dialog_alert)
                            .setMessage(R.string.bt_clear_list).setCancelable(true).setPositiveButton(
                                    R.string.yes,
                                    new BluetoothConfirmListener(this));
                    builder.setOnKeyListener(new BluetoothKeyListener2(this));
                    builder.setNegativeButton(R.string.no, new BluetoothCancelListener2(this));
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Toast.makeText(appContext, R.string.list_already_empty,
                            Toast.LENGTH_SHORT).show();
                }
                result = true;
                break;
            case 1:
                if (! discoverable) {
                    Toast.makeText(appContext, R.string.bt_dicoverable_on,
                            Toast.LENGTH_SHORT).show();
                    enableDiscoverable();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.warning).setIcon(
                            android.R.drawable.ic_dialog_alert).setMessage(R.string.bt_discoverable)
                            .setCancelable(true).setPositiveButton(R.string.yes, new DiscoverableConfirmListener(this));
                    builder.setOnKeyListener(new DiscoverableKeyListener(this));
                    builder.setNegativeButton(R.string.no, new CancelBluetoothDialogListener(this));
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    
    /**
     * Requests a garbage collection before pausing; the runtime may ignore the request.
     */
    @Override
    public void onPause() {
        System.gc();
        super.onPause();
    }
}

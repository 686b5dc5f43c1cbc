/*
 * Dispatches picks from a contact-action dialog using the action code of the chosen
 * BluetoothEclair.contactActions entry. It works through the shared state of the BluetoothEclair
 * it holds, such as context, prefs, ids, contactPosition, discoveredList, contactList and
 * listAdapter. Code "0" opens Webview for the profile. Code "1" sends a givestar request and
 * writes the new star count to the list entry, the stored contact line and the adapter. Code "6"
 * offers a received or given stars choice, and "8" shows the compose dialog built on the view
 * inflated in the constructor. Any other code shows the pro feature dialog.
 */
package com.torletor.people;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Handles picks from the contact action list by the picked action's code. It also owns
 * the compose view shown by action "8".
 */
final class ComposeHolder implements DialogInterface.OnClickListener {   
    
  /**
   * Compose widgets looked up once in the constructor and reused by every later "8" pick;
   * package-private, not private.
   */
  TextView counterView;
  EditText entryField;
  Spinner spinner;
  /**
   * Inflated with a null root so it can be handed to each new compose dialog through setView.
   */
  private View dialogView;
  final BluetoothEclair eclair;

  /** Prepare the compose message view */
  ComposeHolder(BluetoothEclair eclair) {
    this.eclair = eclair;
    LayoutInflater se_inflater = eclair.getLayoutInflater();
    dialogView = se_inflater.inflate(R.layout.textimage, null);
    this.entryField = (EditText)dialogView.findViewById(R.id.entry);
    this.counterView = (TextView)dialogView.findViewById(R.id.counter);
    this.spinner = (Spinner)dialogView.findViewById(R.id.spinner);
  }
  
  /** Handles the selected contact action */
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // which is the clicked row index and must be a valid index into contactActions; codes are
    // compared as strings.
    String subItem = eclair.contactActions[which].getActionCode();
    if (subItem.equals("0")) {

      if (this.eclair.isNetworkConnected()) {
        Intent webIntent = new Intent(this.eclair.context,Webview.class);
        webIntent.putExtra("url", eclair.profileId);
        webIntent.putExtra("name", eclair.displayName);
        // The status extra is presenceState if non-empty, else onlineState if non-empty, else it
        // is omitted. Both fields must be non-null.
        if (!eclair.presenceState.equals("")) webIntent.putExtra("status", eclair.presenceState);
        else if (!eclair.onlineState.equals("")) webIntent.putExtra("status", eclair.onlineState);
        this.eclair.context.startActivity(webIntent);					 
      } else {
        Toast.makeText(this.eclair.context, R.string.no_network_available, Toast.LENGTH_LONG).show();
      }

    }
    else if (subItem.equals("1")) {

      // The serverDown flag is checked before connectivity, so a known outage shows the server
      // toast even when a network is available.
      if (this.eclair.prefs.getBoolean("serverDown", false)) {
        Toast.makeText(this.eclair.context, R.string.no_server_available, Toast.LENGTH_LONG).show();
      } else if (eclair.isNetworkConnected()) {
        // The request is repeated while fetchServerResponse returns "empty", at most Login.TRIES
        // times. The reply is "code|value".
        String resultString = "empty";
        
        // Gift star
        ArrayList<String> values = new ArrayList<String>();
        // Request arguments in order: the own user id, then the friend id.
        values.add(this.eclair.myUserId);
        values.add(this.eclair.friendId);
        for (int tries = 0; resultString.equals("empty") && tries < Login.TRIES; tries++)
          resultString = Login.fetchServerResponse("givestar", values);
        // split without a limit drops trailing empty strings. If every try returns "empty", or the
        // reply has no "|", the array has one element and the no-server toast is shown. A reply
        // code other than "0", "1" or "2" shows nothing.
        String[] resultsStrings = resultString.split("\\|");

        if (resultsStrings.length > 1) {
          if (resultsStrings[0].equals("0")) {
            Toast.makeText(this.eclair.context, 
              this.eclair.getString(R.string.gave_star)+" "+
              this.eclair.discoveredList.get(eclair.contactPosition).getUserName()
              , Toast.LENGTH_LONG).show();		
          } else if (resultsStrings[0].equals("2")) {
            String msgs = null;
            if (resultsStrings[1].equals("1")) {
              msgs = eclair.context.getString(R.string.stars_exceeded1) +" "+ resultsStrings[1] +" "+ eclair.context.getString(R.string.hour) +" "+ eclair.context.getString(R.string.stars_exceeded2);
            } else {
              msgs = eclair.context.getString(R.string.stars_exceeded1) +" "+ resultsStrings[1] +" "+ eclair.context.getString(R.string.hours) +" "+ eclair.context.getString(R.string.stars_exceeded2);
            }
            Toast.makeText(this.eclair.context, msgs, Toast.LENGTH_LONG).show();
          } else if (resultsStrings[0].equals("1")) {
            // Code "1" sets the second field as the entry's star count, and notifyDataSetChanged
            // redraws the list.
            eclair.discoveredList.get(eclair.contactPosition).setStarCount(resultsStrings[1]);
            eclair.listAdapter.notifyDataSetChanged();                        
            
            // We also save this to bluetooth dynamic file
            String[] lReq = eclair.contactList.get(eclair.contactPosition).split("\\|", -1);
            StringBuffer line = new StringBuffer();	
  		    // Every field but the last is followed by "|", and index 9 is replaced by the new
  		    // count. For example, a 12-field line keeps 12 fields with only the tenth changed. A
  		    // line of 10 or fewer fields is written back unchanged, because index 9 is then the
  		    // last field, appended as is.
  		    for (int i=0;i<lReq.length-1;i++) {      				  
              if (i!=9) {
                line.append(lReq[i] + "|");
              } else {
                line.append(resultsStrings[1] + "|");                
              }
            }
            line.append(lReq[lReq.length-1]);
            eclair.contactList.set(eclair.contactPosition, line.toString());
            // The whole contact list is saved, not just the changed line.
            eclair.fileSettings.saveBtList(eclair.contactList);
            
            Toast.makeText(this.eclair.context, 
              this.eclair.discoveredList.get(eclair.contactPosition).getUserName()+" "+
              this.eclair.getString(R.string.give_star)
              , Toast.LENGTH_LONG).show();		  
          }
        } else {
          Toast.makeText(this.eclair.context, R.string.no_server_available, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this.eclair.context, R.string.no_network_available, Toast.LENGTH_LONG).show();
      }

    }
    else if (subItem.equals("6")) {

      if (this.eclair.prefs.getBoolean("serverDown", false)) {
        Toast.makeText(this.eclair.context, R.string.no_server_available, Toast.LENGTH_LONG).show();
      } else if (eclair.isNetworkConnected() && (!this.eclair.prefs.getBoolean("noData", false)))	{

        CharSequence[] giStars = {
          eclair.context.getString(R.string.stars_received),
          eclair.context.getString(R.string.stars_given)
        };

        AlertDialog.Builder b = new AlertDialog.Builder(eclair.context);
        b.setTitle(R.string.my_stars);
        b.setIcon(R.drawable.icon_star);
        // -1 leaves no item pre-checked, so the first pick always reaches
        // ProfileStarsChoiceListener.
        b.setSingleChoiceItems(giStars, -1, new ProfileStarsChoiceListener(this));
        b.setOnKeyListener(new ProfileKeyListener(this));
        b.setNegativeButton(R.string.cancel, new ProfileCancelListener(this));
        AlertDialog dialog2 = b.create();
        dialog2.show();

      } else if (!eclair.isNetworkConnected()) {
        Toast.makeText(this.eclair.context, R.string.no_network_available, Toast.LENGTH_LONG).show();			
      } else if (this.eclair.prefs.getBoolean("noData", false)) {
        Toast.makeText(this.eclair.context, R.string.server_dificulties, Toast.LENGTH_LONG).show();			
      }

    }		
    else if (subItem.equals("8")) {

      // Compose dialog with text entry and photo options
        AlertDialog.Builder b = new AlertDialog.Builder(eclair.context);
        b.setTitle(R.string.insert)
          .setView(dialogView)      				    
          .setOnKeyListener(new ProfileBackKeyListener(this))
          .setNegativeButton(R.string.cancel, new DeleteFileClickListener2(this));

  			AlertDialog composeDialog = b.create();
        // Called after create but before show, since window features must be requested before the
        // dialog installs its content.
        composeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        Window window = composeDialog.getWindow(); 
        // The fullscreen flag hides the status bar while the compose dialog is up.
        window.setFlags(
          WindowManager.LayoutParams.FLAG_FULLSCREEN, 
          WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        composeDialog.show();

      // The array order fixes the spinner positions: 0 for no photo, 1 for photo included, 2 for
      // gallery.
      String[] option1 = {eclair.getString(R.string.no_photo),
                          eclair.getString(R.string.photo_included),
                          eclair.getString(R.string.photo_gallery)};
        
      ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(eclair.context, android.R.layout.simple_spinner_item, option1);
      adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		    			        
      spinner.setAdapter(adapter1);
      spinner.setOnItemSelectedListener(new AttachmentTypeListener(this));			    

    	// Set up the input
      entryField.addTextChangedListener(new TextLengthWatcher(this));
      entryField.setOnEditorActionListener(new ShareEditorActionListener(this));            
      
    	Button previewPic = (Button)dialogView.findViewById(R.id.bt_preview);
      previewPic.setOnClickListener(new ViewImageClickListener(this));                

    }		
    else
      BluetoothEclair.showProFeatureDialog(this.eclair.context);

    // Runs after every branch. For "8", only the action list closes, and the separate compose
    // dialog stays open.
    dialog.dismiss();
    return;                

  }

}

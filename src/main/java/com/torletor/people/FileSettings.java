/*
 * Persists the app's data through a supplied Context. Profile images go to a People folder on
 * external storage when it is mounted, and to private app storage otherwise. A pipe-delimited text
 * list lives in btlist.cfg, and a serialized list lives in entriesmembers.lst. loadImage and
 * saveImage both turn .jpg and .gif suffixes into .dat, so they resolve the same file. Each line
 * of btlist.cfg starts with an index that findEntry and removeEntry match on, and removeEntry
 * renumbers the lines it keeps. I/O errors are swallowed and show up as null, empty or default
 * results.
 */
package com.torletor.people;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class FileSettings extends Activity {	
	/**
	 * File calls go through this context rather than the inherited Activity methods; only the
	 * MODE_PRIVATE constant comes from the superclass.
	 */
	private Context context;
	
	public FileSettings(Context parent) {
		context = parent;
	}

	/**
	 * Replaces every literal, non-regex occurrence from left to right without overlap, e.g.
	 * "a.jpg.jpg" with ".jpg" to ".dat" gives "a.dat.dat". The extra capacity for 20 longer
	 * replacements is only a sizing guess.
	 */
	private static String replaceAllText(String source, String pattern, String replacement) {
		int len = source.length();
		if(replacement.length() > pattern.length())
		    len += (replacement.length()-pattern.length())*20;

		final StringBuilder sb = new StringBuilder(len);
		int found = -1; 
		int start = 0; 

		found = source.indexOf(pattern);
		while(found != -1) {
		    sb.append(source.subSequence(start, found)).append(replacement);
		    start = found+ pattern.length();
		    found = source.indexOf(pattern, start);
		}

		// When the source ends with the pattern, start already equals the length and no tail is
		// added.
		if(start < source.length())
		    sb.append(source.subSequence(start, source.length()));

		return sb.toString();
	}
	
	/**
	 * Returns null when the file is missing or unreadable, because FileNotFoundException is an
	 * IOException and is caught below.
	 */
	public final BitmapDrawable loadImage(String image) {
		BitmapDrawable fromFile = null;
		Bitmap bitmap = null;

		// different replacements
		image = replaceAllText(image,".jpg",".dat");
		image = replaceAllText(image,".gif",".dat");
		
		// create folder
		String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath(); 
		// Creates the People folder if it is absent, even when the read below goes to private
		// storage instead.
		File folder = new File(externalStorageDir+"/People");
		if (!folder.exists()) {
			folder.mkdir();
		}
		String filename = folder + "/"+ image;
		
		try {			
			FileInputStream in = null;
			String storageState = Environment.getExternalStorageState();
			// Uses the same location rule as saveImage: the bare name in private storage when the
			// card is not mounted, and the full People path otherwise.
			if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
				in = context.openFileInput(image);
			} else {
				in = new FileInputStream(filename);	
			}
			
			if (in != null) {
				bitmap = BitmapFactory.decodeStream(in);
				fromFile = new BitmapDrawable(bitmap);
		    } else {
		    	fromFile = null;
		    }
			in.close();
		} catch (IOException e) { }
		
		return fromFile;
    }
	
	/**
	 * Returns the whole first line whose first field equals i in decimal, e.g. i = 3 matches
	 * "3|...". Returns "" when btlist.cfg can't be opened.
	 */
	public final String findEntry(int i) {
		String entry = "";
		System.gc();
		
		try {
			FileInputStream fis = context.openFileInput("btlist.cfg");
			if (fis != null) {
				InputStreamReader inputreader = new InputStreamReader(fis);
				BufferedReader buffreader = new BufferedReader(inputreader, 8000);		
				String line;
				boolean found = false;
				// Stops at the first match, so with duplicate indexes only the earliest line is
				// returned.
				do {
					line = buffreader.readLine();
					if (line != null) {
						String[] parser = line.split("\\|",-1);
						if (parser[0].equals(Integer.toString(i))) {
							found =  true;
						}
	        		}
	    		} while ((line != null) && (!found));
				// null when no entry matches
				entry = line;
				if (found) {
					fis.close();
					return entry;
				}
			}
			fis.close();
		} catch (IOException e) { }
		
		return entry;
	}
	
	/**
	 * Collects the second field of each line, e.g. "0|name|x" gives "name". A line without a "|"
	 * throws ArrayIndexOutOfBoundsException, which the IOException handler does not catch. A
	 * missing file gives an empty list.
	 */
	public final ArrayList loadBtList() {
		ArrayList<String> btlist = new ArrayList<String>();
		System.gc();
		
		try {
			FileInputStream fis = context.openFileInput("btlist.cfg");
			
			if (fis != null) {		
				InputStreamReader inputreader = new InputStreamReader(fis);
				BufferedReader buffreader = new BufferedReader(inputreader, 8000);		
				String line; 
				
				while ((line = buffreader.readLine()) != null) {
        			String[] parser = line.split("\\|",-1);
        			btlist.add(parser[1]);
				}
			}
			fis.close();
		} catch(IOException ioe) { }
		
		return btlist;
	}
	
	/**
	 * The drawable must be a BitmapDrawable, or the cast throws ClassCastException. The bitmap is
	 * written as JPEG at quality 100 despite the .dat name, and BitmapFactory in loadImage decodes
	 * it by content.
	 */
	public final void saveImage(Drawable d, String image) {

		// different replacements
		image = replaceAllText(image,".jpg",".dat");
		image = replaceAllText(image,".gif",".dat");

		// build filename
		String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		String dir = externalStorageDir+"/People/";
		String filename = dir  + image;
		
		Bitmap bitmapimage = ((BitmapDrawable)d).getBitmap();
		FileOutputStream out = null;

		try {

			// save to the card if mounted, otherwise save to the memory
			String storageState = Environment.getExternalStorageState();
			if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
				out = context.openFileOutput(image, MODE_PRIVATE);
			} else {
				out = new FileOutputStream(filename);	
			}
			
			bitmapimage.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) { }
	}
	
	/**
	 * Overwrites btlist.cfg with one line per string exactly as given, so callers must include the
	 * index prefix that findEntry and removeEntry match. An empty list leaves an empty file.
	 */
	public final void saveBtList(ArrayList<String> btlist) {
		System.gc();

		try {
			OutputStreamWriter writer = new OutputStreamWriter(context.openFileOutput("btlist.cfg", MODE_PRIVATE));
			if (btlist.size() > 0) {
				for (int i=0; i < btlist.size(); i++) {
					writer.write(btlist.get(i) + "\n");
				}
			} else {
				writer.write("");
			}
			writer.close();
		} catch (IOException e) { }
	}

	/**
	 * Deserializes the whole list in one object. Any read or class failure returns a fresh empty
	 * list, so a missing file looks the same as a broken one.
	 */
	@SuppressWarnings("unchecked")
	public final ArrayList loadMembers() {
		ArrayList<Drawable> entriesmembers = new ArrayList<Drawable>(); 
		System.gc();

		try {
			FileInputStream fis = context.openFileInput ("entriesmembers.lst");
			ObjectInputStream ois = new ObjectInputStream(fis);
			entriesmembers = (ArrayList<Drawable>) ois.readObject(); 
			fis.close();
		} catch(FileNotFoundException fnfe) {  
		} catch(IOException ioe) {  
		} catch(ClassNotFoundException cnfe) { }

		return entriesmembers;
	}

	/**
	 * Drops the lines indexed i and renumbers the rest from 0 in file order, e.g. "0|a", "1|b",
	 * "2|c" with i = 1 become "0|a", "1|c".
	 */
	public final void removeEntry(int i) {
		ArrayList<String> btlist = new ArrayList<String>();
		System.gc();
		
		try {									
			FileInputStream fis = context.openFileInput("btlist.cfg");

			if (fis != null) {	
				InputStreamReader inputreader = new InputStreamReader(fis);
				BufferedReader buffreader = new BufferedReader(inputreader, 8000);		
				String line;			
				while ((line = buffreader.readLine()) != null) {
					String[] parser = line.split("\\|",-1);
					if (!parser[0].equals(Integer.toString(i))) {
						// The kept fields are re-joined with "|", so "3|a|b" becomes "a|b"
						// before the new index is prefixed.
						StringBuffer sb = new StringBuffer();
						int j=1;
						while (j < parser.length) {
							sb.append((j > 1 ? "|" : "") + parser[j]);
							j++;
						}
						btlist.add(sb.toString());
					} 
				}
			}
			fis.close();
		} catch(IOException ioe) { }

		// If the read above failed, btlist is still empty here, and this rewrite leaves btlist.cfg
		// empty.
		try {
			OutputStreamWriter writer = new OutputStreamWriter(context.openFileOutput("btlist.cfg", MODE_PRIVATE));
			
			if (btlist.size() > 0) {
				for (int s=0; s < btlist.size(); s++) {
					writer.write(s + "|" + btlist.get(s)+"\n");
				}
			} else {
				writer.write("");
			}
			writer.close();
		} catch(IOException ioe) { }
	}

	/**
	 * Writes the list as a single object. writeObject needs every element to be Serializable; any
	 * failure, including NotSerializableException, is swallowed.
	 */
	public final void saveMembers(ArrayList drawables) {
		System.gc();

		try {
			FileOutputStream fos = context.openFileOutput ("entriesmembers.lst", MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(drawables);
			oos.flush();
			oos.close();
		} catch(FileNotFoundException fnfe) {  
		} catch(IOException ioe) {  
		}
	}
}

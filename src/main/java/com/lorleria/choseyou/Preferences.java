/*
 * Shows the app's preference screen from a resource and replaces the default summaries of the wait
 * time, number size and win-sound entries with text that reflects the stored values. onCreate
 * reads the current values once to set the first summaries, then installs listeners that rewrite a
 * summary and store the value on each change. Picking the win sound goes through a two-item
 * dialog: one item resets the "winsound" key to "default", the other opens the system ringtone
 * picker. The picker's answer comes back in onActivityResult, which stores the URI only if getPath
 * can resolve it without throwing.
 */
package com.lorleria.choseyou;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

public class Preferences extends PreferenceActivity {
	
	 /**
	  * Kept as fields so the anonymous change listeners below can update the summary and value of
	  * the same list entries.
	  */
	 private ListPreference list_waittime = null;
	 private ListPreference list_numberssize = null;
	 
     /**
      * Request code passed to startActivityForResult for the ringtone picker and matched again in
      * onActivityResult.
      */
     private final int GET_RINGTONE=1;
     /**
      * Holds the URI returned by the picker between the switch on the result and the code that
      * saves it.
      */
     Uri uri = null;
     
     @Override
 	 protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
     	
     	 
     	// A result that is not OK leaves uri empty, so an earlier pick is not saved again.
     	uri = null;
     	if (resultCode== RESULT_OK) {
     	  
     		// Only the ringtone request is handled; any other request code leaves uri null, so
     		// nothing is saved.
     		switch (requestCode) {
     		
     		 case (GET_RINGTONE) :
     		
     			uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
     			break;
     		 
     		
     		}
     		
     	}
     	
     	if (uri != null) {
     		
     		// Set when resolving the URI throws; a URI that fails to resolve is then not written
     		// to the preferences.
     		boolean exception_path = false;
     		
     	      try {
                 
     	    	 // The returned path is discarded; the call serves only as a check that a query on
     	    	 // the URI succeeds, since a null cursor or a missing column throws and is caught
     	    	 // below.
     	    	 getPath(uri);
      	    		        
     	      } catch(Exception exception_) {
     	    	  
     	    	  exception_path = true;
      	    		        
     	      }
     	      
     	     if (exception_path == false) {
     	    	  final SharedPreferences pref_winsound = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
  	   	          final SharedPreferences.Editor editor = pref_winsound.edit();
  	   	  
  	   	          // Stored as the URI string; any value other than "default" later marks a custom
  	   	          // sound in onCreate and is handed back to the picker as the existing choice.
  	   	          editor.putString("winsound", uri.toString());
            
             
  	   	          editor.commit();
  	   	          
  	   	      // The summary switches to the custom-sound text right away, matching what onCreate
  	   	      // shows on the next start.
  	   	      Preference soundoptfield = findPreference("wincoinsound");
  	   	      soundoptfield.setSummary(getString(R.string.prefs_wincoinsoind_summary_2));
     	     }	  

   		}
     	
}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
    	  
     	// The stored value is a string in milliseconds, defaulting to "3000"; a non-numeric stored
     	// value would make parseInt throw.
     	int waittime_val = Integer.parseInt(preferences.getString("waittime", "3000"));
     	   
     	    
     	Preference pref_waittime = findPreference("waittime");
     	   
     	  // Each of the five values from 1000 to 5000 maps to a whole number of seconds, with the
     	  // singular unit only for 1000; any other value leaves the summary from the XML.
     	  if (waittime_val == 1000) {
     		  
     		pref_waittime.setSummary(getString(R.string.prefs_waittime_summary) + " (1 " + getString(R.string.divers_sec) + ")");
      	   
     	  } else if (waittime_val == 2000) {
     		  
      		pref_waittime.setSummary(getString(R.string.prefs_waittime_summary) + " (2 " + getString(R.string.divers_secs) + ")");
      	   
     		
      	
     	  } else if (waittime_val == 3000) {
    		  
     		  pref_waittime.setSummary(getString(R.string.prefs_waittime_summary) + " (3 " + getString(R.string.divers_secs) + ")");
       	   
      		
       	
     		
     	} else if (waittime_val == 4000) {
   		  
     		  pref_waittime.setSummary(getString(R.string.prefs_waittime_summary) + " (4 " + getString(R.string.divers_secs) + ")");
       	   
      		
       	
      		
      	} else if (waittime_val == 5000) {
   		  
    		  pref_waittime.setSummary(getString(R.string.prefs_waittime_summary) + " (5 " + getString(R.string.divers_secs) + ")");
      	   
     		
      	
      		
      	}
     	  
     	  // Defaults to "50"; 25, 50 and 75 each map to one of three size labels, and other values
     	  // keep the XML summary.
     	  int numbersize_val = Integer.parseInt(preferences.getString("numberssize", "50"));
    	   
  	    
     	Preference pref_numbersize = findPreference("numberssize");
     	   
     	  if (numbersize_val == 25) {
     		  
     		pref_numbersize.setSummary(getString(R.string.prefs_numberssize_summary) + " (" + getString(R.string.prefs_numberssize_size1) + ")");
      	   
     	  } else if (numbersize_val == 50) {
     		  
      		pref_numbersize.setSummary(getString(R.string.prefs_numberssize_summary) + " (" + getString(R.string.prefs_numberssize_size2) + ")");
      	   
     		
      	
     	  } else if (numbersize_val == 75) {
    		  
     		  pref_numbersize.setSummary(getString(R.string.prefs_numberssize_summary) + " (" + getString(R.string.prefs_numberssize_size3) + ")");
       	   
      		
       	
     		
     	} 
    	  
    	 
    	    
    	    	// "default" is the marker for no custom sound, so only a saved URI switches the
    	    	// summary to the custom-sound text.
    	    	if (!"default".equals(preferences.getString("winsound", "default"))) {
    		      
    	    		Preference soundoptfield = findPreference("wincoinsound");
    	    		soundoptfield.setSummary(getString(R.string.prefs_wincoinsoind_summary_2));
    	    		
    	    	}
     	  
     	  
     	  Preference pref = findPreference("info");

            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                        public boolean onPreferenceClick(Preference preference)
                        {
                         	
                         	Uri uri = Uri.parse("mailto:support@mail.example");

                            // ACTION_SENDTO with a mailto URI opens a mail app addressed to
                            // support, with the app name as subject.
                            Intent it = new Intent(Intent.ACTION_SENDTO, uri);

                                it.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                                startActivity(it);
                               
                            
                                // Returning false leaves the click unmarked as handled by this
                                // listener.
                                return false;
                        }
            });  
            
            list_waittime = (ListPreference) findPreference("waittime");

            list_waittime.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                        public boolean onPreferenceChange(Preference preference, Object newValue)
                        {
                                String value = newValue.toString();
                                
                                // Only the first digit is read, e.g. "3000" gives "(3 " plus the
                                // plural seconds text, while "1000" uses the singular form.
                                if (value.charAt(0) == '1') {
                                	
                                	list_waittime.setSummary(getString(R.string.prefs_waittime_summary) + " (" + value.charAt(0) + " " +  getString(R.string.divers_sec) + ")");
                                	
                                } else {
                                	
                                	list_waittime.setSummary(getString(R.string.prefs_waittime_summary) + " (" + value.charAt(0) + " " +  getString(R.string.divers_secs) + ")");
                                	
                                }

                                // The listener stores the value itself through setValue, so it
                                // returns false to keep the framework from applying the same
                                // change again.
                                list_waittime.setValue(value);
                                
                                return false;
                        }
            });
            
            list_numberssize = (ListPreference) findPreference("numberssize");

            list_numberssize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                        public boolean onPreferenceChange(Preference preference, Object newValue)
                        {
                                String value = newValue.toString();
                                
                                // The first digit tells the three sizes apart: '2' for "25", '5'
                                // for "50", and anything else, such as "75", takes the third
                                // label.
                                if (value.charAt(0) == '2') {
                                	
                                	list_numberssize.setSummary(getString(R.string.prefs_numberssize_summary) + " (" + getString(R.string.prefs_numberssize_size1) + ")");
                                	
                                } else if (value.charAt(0) == '5') {
                                	
                                	list_numberssize.setSummary(getString(R.string.prefs_numberssize_summary) + " (" + getString(R.string.prefs_numberssize_size2) + ")");
                                	
                                } else {
                                	
                                	list_numberssize.setSummary(getString(R.string.prefs_numberssize_summary) + " (" + getString(R.string.prefs_numberssize_size3) + ")");
                                	
                                }

                                
                                list_numberssize.setValue(value);
                                
                                return false;
                        }
            });
            
            
            Preference pref_wincoinsound = findPreference("wincoinsound");

            pref_wincoinsound.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                        public boolean onPreferenceClick(Preference preference)
                        {
                         	
                         	// The returned boolean is ignored; the dialog is shown and the rest
                         	// happens in its click handler.
                         	make_ringtone_selecter();  
                            
                                return false;
                        }
            }); 
     	  
     	  
     	  
    }
     
    public boolean make_ringtone_selecter() {
     	   CharSequence[] items = {  getString(R.string.prefs_dialog_wincoinsound_item_1),
						      		    getString(R.string.prefs_dialog_wincoinsound_item_2)};

     	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
     	    builder.setTitle(R.string.prefs_dialog_wincoinsound_titel);
     	    builder.setItems(items, new DialogInterface.OnClickListener() {
     	      public void onClick(DialogInterface dialog, int item) {

     	        // The branch is chosen by comparing the clicked item's text with the second item's
     	        // label, so both labels must come from the same string resources used to build
     	        // items.
     	        if (items[item].equals(getString(R.string.prefs_dialog_wincoinsound_item_2))) {
     	         
     	    
                  // ringtonemanager codierung
     	          Intent intent= new Intent();
     	          intent.setAction(RingtoneManager.ACTION_RINGTONE_PICKER);
     	          
     	          intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
     	          // Silent and default entries are hidden, so an OK result from the picker carries
     	          // a concrete sound URI.
     	          intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
     	          intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
     	          intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
     	          
     	 	      final SharedPreferences pref_winsound = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
     	 	    
     	 	      // An earlier custom choice is passed as the existing URI so the picker opens
     	 	      // with it marked.
     	 	      String winsound = pref_winsound.getString("winsound", "default");
     		
     	 	      if (!"default".equals(winsound))
                 
     	           intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(winsound));
                 
     	           // This call runs whether or not the existing-URI extra was added, since only
     	           // the putExtra line belongs to the if.
     	           startActivityForResult(intent, GET_RINGTONE);
     	          
     	          
     	          
     	        } else {
     	      
     	        	// Choosing the first item resets the sound to the "default" marker and
     	        	// restores the first summary text, undoing any saved URI.
     	        	final SharedPreferences pref_winsound = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
     	  	   	    final SharedPreferences.Editor editor = pref_winsound.edit();
     	  	  
     	  	   	    editor.putString("winsound", "default");
     	  	    
     	  	    
     	  	    editor.commit();
     	        	
     	      Preference soundoptfield = findPreference("wincoinsound");
     	      soundoptfield.setSummary(getString(R.string.prefs_wincoinsoind_summary_1));
     	        	
     	        }
     	      }
     	    });
     	    AlertDialog alert = builder.create();
     	    
     	    alert.show();
     	    
     	return false;
     	    	
     }
     
     public String getPath(Uri uri) {
     	    // Asks the content provider only for the data column, which holds a file path for
     	    // media entries.
     	    String[] projection = { MediaStore.Images.Media.DATA };
     	       Cursor cursor = managedQuery(uri, projection, null, null, null);
     	    int column_index = cursor
     	            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
     	    // The cursor is moved to the first row before reading; the path of that row is
     	    // returned.
     	    cursor.moveToFirst();

     	       return cursor.getString(column_index);
     	}
}

package com.lorleria.choseyou;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;

/**
 * List of selectable coins, shown sorted by name. The state is static and shared with the static
 * adapter, so onCreate must fill every array before the adapter is built.
 */
public class CoinSelect extends ListActivity {
	
	private static String[] coinamearr = null;	
	private static String[] coinamearr_tmp = null;	
	private static String[] coinpfad_arr_tmp = null;
	private static String[] coinpfad_arr = null;
	private static String[] coinpfad_ids_tmp = null;
	private static String[] coinpfad_ids = null;
	private static String[] coinamearr_des = null;
	private static String[] coinamearr_des_tmp = null;
	private static int anzahl_coins = 0;
	private static SharedPreferences preferences = null;
	private static int selected_coin = 0;
	private static EfficientAdapter adap = null;
	
	  /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        
        // These four resource arrays are parallel: index i in each describes the same coin. All
        // must have as many entries as coinname, or the copy loop below indexes out of range.
        coinamearr_tmp = getResources().getStringArray(R.array.coinname);
        coinamearr_des_tmp = getResources().getStringArray(R.array.coinname_des);
        coinpfad_arr_tmp = getResources().getStringArray(R.array.coinfilename);
        coinpfad_ids_tmp = getResources().getStringArray(R.array.coinnamevals);
        
        anzahl_coins = coinamearr_tmp.length;
        
        // Maps each coin name to its index in the resource order, so the other arrays can follow
        // the sort. If two names are equal, the later index wins, and both sorted rows get that
        // coin's data.
        HashMap<String, Integer> m = new HashMap<String, Integer>();
        coinamearr_des = new String[anzahl_coins];
        coinpfad_arr = new String[anzahl_coins];
        coinpfad_ids = new String[anzahl_coins];

        for (int v = 0; v < anzahl_coins; v++) {
           m.put(coinamearr_tmp[v], v);
         }
       
        // Sorts coinamearr_tmp in place. From here on it no longer lines up with the other _tmp
        // arrays, and only the map links them.
        Arrays.sort(coinamearr_tmp);

        for (int w = 0; w < anzahl_coins; w++) {
  	      
           // Reorders each parallel array to match the sorted names. For example, names {"B","A"}
           // give the map B->0, A->1 and the sorted order {"A","B"}, so slot 0 takes entry 1 of
           // each _tmp array.
           coinamearr_des[w] = coinamearr_des_tmp[m.get(coinamearr_tmp[w])];
           coinpfad_arr[w] = coinpfad_arr_tmp[m.get(coinamearr_tmp[w])];
           coinpfad_ids[w] = coinpfad_ids_tmp[m.get(coinamearr_tmp[w])];
           
        }
        
        // The same array object as coinamearr_tmp, now sorted.
        coinamearr = coinamearr_tmp;
                
        
	    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
 	    // The chosen coin is stored as a string holding a coinnamevals id, not a list position. It
 	    // defaults to "1". A non-numeric stored value makes parseInt throw here.
 	    selected_coin = Integer.parseInt(preferences.getString("coinchose_new", "1"));
        
        // Built only after the arrays are filled, because the adapter sizes and loads its icons
        // from them in its constructor.
        adap = new EfficientAdapter(this);
        
        
        // Bind to our new adapter.
        setListAdapter(adap);
        
              
        getListView().setOnItemClickListener(listlistener);
       
    }

    private AdapterView.OnItemClickListener listlistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position,
                long id) {
	    // coin preferences aktualisieren und schreiben
        final SharedPreferences pref_coinselect_new = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final SharedPreferences.Editor editor = pref_coinselect_new.edit();
  	   	
  	    // getItem returns the position itself, so this parses back to the clicked row index.
  	    int clicked_row = Integer.parseInt(parent.getItemAtPosition(position).toString());
  	   	
  	      // This picks the id of the clicked row. The saved value is coinpfad_ids at the sorted
  	      // position, not the position number.
  	      for (int i = 0; i < anzahl_coins; i++) {
  	      
  	         if (clicked_row == i) {
  	      
  	       	    editor.putString("coinchose_new", coinpfad_ids[i]);
  	      
     	     }
  	      
  	      }
      
  	    // commit writes synchronously, so the value is stored before it is read back below and
  	    // before the activity finishes.
  	    editor.commit(); 	
  	    
  	    // Re-reads the stored id so that the "selected" marker follows the new choice.
  	    selected_coin = Integer.parseInt(preferences.getString("coinchose_new", "1"));
  	    
  	    adap.notifyDataSetChanged();
  	  
  	    finish();
  	    
        }
    };
      
    
    
    /**
     * Static, so it reads the outer static arrays directly. Its icon array is sized from
     * anzahl_coins when it is constructed.
     */
    private static class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Bitmap[] mIcon_new = new Bitmap[anzahl_coins];
        
        public EfficientAdapter(Context context) {
        	mInflater = LayoutInflater.from(context);
        	for (int i = 0; i < anzahl_coins; i++) {
        		// Loads the "off" drawable for each coin by name. A file name value such as
        		// "coinapple" resolves to drawable coinappleoff. All icons are decoded once here,
        		// not per row.
        		mIcon_new[i] = BitmapFactory.decodeResource(context.getResources(),
        				context.getResources().getIdentifier("com.lorleria.choseyou:drawable/"+coinpfad_arr[i]+"off", null, null));
        	}
        }
        
    /**
     * The number of items in the list is determined by the number of coins
     * in our array.
     *
     * @see android.widget.ListAdapter#getCount()
     */
    public int getCount() {
        
    	return coinamearr.length;
    
    }
    /**
     * Since the data comes from an array, just returning the index is
     * sufficent to get at the data. If we were using a more complex data
     * structure, we would return whatever object represents one row in the
     * list.
     *
     * @see android.widget.ListAdapter#getItem(int)
     */
    public Object getItem(int position) {
    	
        return position;
    	
    }

    /**
     * Use the array index as a unique id.
     *
     * @see android.widget.ListAdapter#getItemId(int)
     */
    public long getItemId(int position) {
    	
        return position;
        
    }
    
    /**
     * Make a view to hold each row.
     *
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_icon_text, null);

            // Creates a ViewHolder and store references to the children views
            // we want to bind data to.
            holder = new ViewHolder();
            
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.text2 = (TextView) convertView.findViewById(R.id.text2);
            holder.text3 = (TextView) convertView.findViewById(R.id.text3);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            
            
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews
            // and the ImageView.
            holder = (ViewHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder.
        
        holder.text.setText(coinamearr[position]);
        holder.text2.setText(coinamearr_des[position]);
        
        // Only the iteration where i equals position does anything, so this binds row position.
        for (int i = 0; i < anzahl_coins; i++) {
                       
            if (position == i) {
            	
    		   // The mark is set by comparing the stored id with this row's id, not with the row
    		   // position.
    		   if (selected_coin == Integer.parseInt(coinpfad_ids[i])) {
    		        	  
    			   holder.text3.setText(R.string.coinselect_selected);
    		       
    		   } else {
    		        	
    			   // Rows are recycled, so the mark must be cleared explicitly, or a reused view
    			   // would keep it.
    			   holder.text3.setText("");
    			
    		   }
    		
    		   holder.icon.setImageBitmap(mIcon_new[i]);
    		    
            }

        }
        
        return convertView;
    }

    static class ViewHolder {
        TextView text;
        TextView text2;
        TextView text3;
        ImageView icon;
    }

}
}

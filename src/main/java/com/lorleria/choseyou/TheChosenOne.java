/*
 * Runs a full-screen game that picks one of several touched screen spots at random. Each touch
 * stores a coin position, and once no touch has arrived for the configured wait time, one coin is
 * chosen and animated. The touch listener writes the shared round state (counter, positions,
 * starttime, zufall, clearscreen), and the inner CoinView reads it every frame and redraws itself
 * without end, so all animation is driven by clock checks inside onDraw. onResume rebuilds the
 * whole layout through createTheInhalt, which also resets the round. The menu's background chooser
 * returns through onActivityResult and stores an image path in preferences.
 */
package com.lorleria.choseyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import net.youmi.android.AdManager;
import net.youmi.android.AdView;

public class TheChosenOne extends Activity{
	/**
	 * Raw touch coordinates in screen pixels, before division by scalefactor.
	 */
	float x=5000,y=5000;
	RelativeLayout layMain;
	/**
	 * Offset subtracted from both coordinates when drawing, so each coin bitmap's top-left corner
	 * sits 60 canvas units up and left of the stored point.
	 */
	int rectsize=60;
	/**
	 * Index of the last stored coin, with -1 meaning none yet, so counter+1 is the number of coins
	 * on screen.
	 */
	int counter=-1;
	/**
	 * 1-based number of the chosen coin, or -1 while no pick has been made; arrays are indexed
	 * with zufall-1.
	 */
	int zufall=-1;
	/**
	 * Time of the last recorded touch; a pick happens once waittime milliseconds have passed
	 * since it.
	 */
	long starttime=0;
	/**
	 * Number of image changes in the final flip animation; isflips counts them, and fliploc
	 * alternates 0/1 so each half-cycle is counted only once.
	 */
	int flips=8;
	int isflips=0;
	int fliploc=0;
	/**
	 * Sizes the position arrays, and a pick is forced as soon as counter+1 reaches it, so counter
	 * never indexes past the end.
	 */
	int maxcoins=1000;
	/**
	 * Start time of the current 250 ms flip cycle, or 0 when a new cycle must begin on the next
	 * frame.
	 */
	float fliptime=0;
	/**
	 * Sequence of 20 coin numbers (1-based) highlighted in turn by the long-choice animation; it
	 * is filled once, when the pick is made.
	 */
	int[] arr_place=new int[20];
	int new_zufall;
	float[] positions_x=new float[maxcoins];
	float[] positions_y=new float[maxcoins];
	/**
	 * Per-step durations in milliseconds for the long-choice animation. Step k shows its highlight
	 * for longmethod[k] ms, then hides it for the same time again. There are 20 entries, matching
	 * arr_place and the longcount>19 check.
	 */
	float[] longmethod={8,10,12,15,19,24,30,38,47,59,74,92,115,107,134,168,210,262,328,410};
	/**
	 * longcount is the current long-choice step (0..20); longstepstart is that step's start time,
	 * with 0 meaning the step has not started.
	 */
	int longcount=0;
	float longstepstart=0;
	/**
	 * Stays 1 until the final stage of the long choice is first drawn, so the win sound plays only
	 * once.
	 */
	int firstfinalframe=1;
	int waswaitmax=0;
	int waittime;
	/**
	 * Set to 1 to arm one vibration at the next reveal, and cleared after it, so each highlight or
	 * flip vibrates at most once.
	 */
	int makeviberound=1;
	DisplayMetrics dm;
	/**
	 * clearscreen is 1 from the moment of a pick and blocks touches from adding coins;
	 * make_clearscreen lets the resetting touch lift that block only after it has itself been
	 * ignored.
	 */
	int clearscreen=0;
	int make_clearscreen=0;
	MediaPlayer mp =null;
	int rounder;
	BitmapDrawable drawable_background=null;
	ImageView textimage;
	String sdcard_path;
	private String iconUri;
	
    /**
     * Request codes that tell the image-picker result apart from the crop result in
     * onActivityResult.
     */
    private final int GET_IMAGE=1;
    private final int CROP_IMAGE=2;
	SharedPreferences preferences;
	
	/**
	 * Text offset, size and outline width for coin numbers, set in onResume from the numberssize
	 * preference.
	 */
	int number_x;
	int number_y;
	int number_size;
	int number_border_size;
	/**
	 * Canvas scale; stored positions are divided by it and the canvas is scaled by it, so touches
	 * land on the right spot while coin bitmaps grow with the screen.
	 */
	float scalefactor;
	
	/**
	 * paint fills the number in white; paint_b strokes a dark gray outline, which is drawn first
	 * so the white fill sits on top of it.
	 */
	Paint paint = new Paint();
	Paint paint_b = new Paint();
	
	/**
	 * coinon is the bitmap built from the coin resource with suffix "on", drawn for a highlighted or
	 * chosen coin; coinoff uses suffix "off" and is drawn for all others.
	 */
	private Bitmap coinon;
	private Bitmap coinoff;
	
	int coinoffXOffset;
	int coinoffYOffset;
	int coinonXOffset;
	int coinonYOffset;
	
	/**
	 * Only sets up preferences, full-screen mode and display metrics; the layout is built later in
	 * onResume. The window feature request comes before any content view is set, as Android
	 * requires.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
		     dm = new DisplayMetrics();
		     getWindowManager().getDefaultDisplay().getMetrics(dm);
	}
		
    /**
     * Builds the layout (background, coin view, covering text image, ad view) and resets the round
     * counters. It needs sdcard_path and dm to be set before it is called.
     */
    public boolean createTheInhalt(){
    	boolean scalecoins=preferences.getBoolean("scalecoins", false);
    	if(scalecoins==true){
    		// Scaling is relative to a 320-pixel-wide screen; for example a width of 480 gives
    		// 1.5, so coins are drawn 1.5 times larger.
    		scalefactor=(float)dm.widthPixels/320;
    	}else{
    		scalefactor=1;
    	}
    	layMain = new RelativeLayout(this);
    	String new_background=preferences.getString("setbackground", "default");
    	File backgr = new File(sdcard_path+"/TheChosenOne_background");
    	// The custom background is used only when the preference holds a path and the fixed
    	// background file exists; otherwise the bundled drawable is shown.
    	if((!"default".equals(new_background))&&(backgr.isFile())){
    		Bitmap bm = BitmapFactory.decodeFile(new_background);
    		drawable_background=new BitmapDrawable(bm);
    		layMain.setBackgroundDrawable(drawable_background);
    	}else{
    		layMain.setBackgroundDrawable(getResources().getDrawable(R.drawable.background));
    	}
    	layMain.setOnTouchListener(touchlistener);
    	// The coin view is added first and the full-size text image after it, so the text image
    	// covers the coins until the first touch hides it.
    	layMain.addView(new CoinView(this));
    	textimage=new ImageView(this);
    	textimage.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgroundtext));
    	RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT
        );
    	layMain.addView(textimage,params2);
    	setContentView(layMain);
    	//Ad
		// Initialises the ad library and pins its view to the bottom-right corner of the content.
		AdManager.init(this, "YOUR_APP_ID", "YOUR_APP_SECRET", 30, false);
		AdView adView = new AdView(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM|Gravity.RIGHT;
		addContentView(adView, params);
    	//Reset Game
    	counter=-1;
    	zufall=-1;
    	starttime=0;
    	isflips=0;
    	positions_x=new float[maxcoins];
    	positions_y=new float[maxcoins];
    	waswaitmax=0;
    	longcount=0;
    	longstepstart=0;
    	firstfinalframe=1;
    	return true;
    }		

    /**
     * Handles every touch on the layout: it hides the text image, optionally vibrates, resets a
     * finished round, or records a new coin.
     */
    View.OnTouchListener touchlistener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
        	textimage.setVisibility(View.INVISIBLE);
    		if(preferences.getBoolean("vibration", true)==true){
    			Vibrator vibb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    			vibb.vibrate(35);
    		}
        	// A touch after a pick resets all round state and puts a new text image on top.
        	// Because clearscreen is still 1, this touch is not recorded; it only re-enables input
        	// for the next touch.
        	if(zufall!=-1){
    	    	counter=-1;
    	    	zufall=-1;
    	    	starttime=0;
    	    	isflips=0;
    	    	positions_x=new float[maxcoins];
    	    	positions_y=new float[maxcoins];
    	    	waswaitmax=0;
    	    	longcount=0;
    	    	longstepstart=0;
    	    	firstfinalframe=1;
        		make_clearscreen=1;
        		textimage=new ImageView(getApplicationContext());
            	textimage.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgroundtext));
            	RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.FILL_PARENT
                );
            	layMain.addView(textimage,params2);
        	}
        	if(clearscreen==0){
                x=event.getX();
                y=event.getY();
                // Stores the coin in canvas units; for example a touch at (240, 360) with
                // scalefactor 1.5 is stored as (160, 240), and canvas.scale maps it back under the
                // finger.
                counter++;
                positions_x[counter]=x/scalefactor;
                positions_y[counter]=y/scalefactor;
                // Restarts the wait timer, so the pick waits for waittime milliseconds after the
                // latest touch rather than the first one.
                starttime=SystemClock.uptimeMillis();
            	String new_background=preferences.getString("setbackground", "default");
            	File backgr = new File(sdcard_path+"/TheChosenOne_background");
            	if((!"default".equals(new_background))&&(backgr.isFile())){
            		Bitmap bm = BitmapFactory.decodeFile(new_background);
            		drawable_background=new BitmapDrawable(bm);
            		layMain.setBackgroundDrawable(drawable_background);
            	}else{
            		layMain.setBackgroundDrawable(getResources().getDrawable(R.drawable.background));
            	}
        		// The wait time is re-read on every touch, so a preference change takes effect in
        		// the current round.
        		waittime=Integer.parseInt(preferences.getString("waittime", "3000"));
        	}
        	// Lifts the touch block only after the check above, so the resetting touch itself adds
        	// no coin.
        	if(make_clearscreen==1){
        		clearscreen=0;
        		make_clearscreen=0;
        	}
        	// The event is not consumed, so this non-clickable layout gets no later move or up
        	// events of the same gesture, and each press adds only one coin.
        	return(false);
        }   	
    };    
	
    /**
     * Custom view that draws every coin and runs the pick animations, using clock comparisons on
     * each frame.
     */
    public class CoinView extends View {
    	
    	public CoinView(Context context) {
    	    super(context);
    		// The coin preference is 1-based, so the value "1" selects the first entry of the
    		// coinfilename array, whose name gets the suffixes "on" and "off".
    		int selectedcoin=Integer.parseInt(preferences.getString("coinchose_new", "1"));
    		String[] coinpfad_arr_tmp = getResources().getStringArray(R.array.coinfilename);
    		coinon=BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("com.lorleria.choseyou:drawable/"+coinpfad_arr_tmp[selectedcoin-1]+"on", null, null));
    		coinoff=BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("com.lorleria.choseyou:drawable/"+coinpfad_arr_tmp[selectedcoin-1]+"off", null, null));
    	}

    	/**
    	 * Reads the display preferences on every frame, applies the scale, draws the current state
    	 * and then invalidates itself, so it runs as a continuous loop.
    	 */
    	protected void onDraw(Canvas canvas) {
    		boolean longchoiceini=preferences.getBoolean("longchoice", true);
    		boolean numbers=preferences.getBoolean("numbers", false);
    	    DrawFilter mFastDF = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG|Paint.DITHER_FLAG,0);
    	    canvas.setDrawFilter(mFastDF);
    	    canvas.scale(scalefactor, scalefactor);
    		// Direct mode: coins other than the winner are always drawn unlit; the winner's image
    		// is chosen by the flip timing below.
    		if(longchoiceini==false){
    			for(int t=0;t<=counter;t++){
    	    		if((zufall-1)!=t){
    	    			canvas.drawBitmap(coinoff,(positions_x[t]-rectsize),(positions_y[t]-rectsize),null);
	    				if(numbers==true){
	    					canvas.drawText((t+1)+"",positions_x[t]+number_x,positions_y[t]+number_y,paint_b);
	    					canvas.drawText((t+1)+"",positions_x[t]+number_x,positions_y[t]+number_y,paint);
		    			}
    	    		}
    			}
	    		// A pick needs at least two coins and either the wait time passed since the last
	    		// touch or a full array. For example, with waittime 3000 and the last touch at
	    		// 10000, the first frame at or after 13000 picks.
	    		if((counter>0)&&((starttime<=(SystemClock.uptimeMillis()-waittime))||(counter+1>=maxcoins))){
    	    		// Runs once per round: draws a 1-based winner in 1..counter+1, blocks new
    	    		// touches and plays the win sound.
    	    		if(zufall==-1){
    	    			zufall=gibZufallszahl(counter);
    	    			clearscreen=1;
        				if(preferences.getBoolean("sound", true)==true){
        					mp.start();
        				}
    	    		}
    	    		if(fliptime==0){
    	    			fliptime=SystemClock.uptimeMillis();
    	    		}
    	    		// Each 250 ms cycle shows the winner unlit for 125 ms, then lit for 125 ms,
    	    		// then lit with fliptime reset so the next frame starts a new cycle. Each
    	    		// half-cycle adds one to isflips, so flips=8 gives four cycles, after which
    	    		// the winner stays lit.
    	    		if(isflips>=flips){
    	    			canvas.drawBitmap(coinon,(positions_x[zufall-1]-rectsize),(positions_y[zufall-1]-rectsize),null);
    	    		}else{
    		    		if(fliptime>(SystemClock.uptimeMillis()-125)){
    	        			canvas.drawBitmap(coinoff,(positions_x[zufall-1]-rectsize),(positions_y[zufall-1]-rectsize),null);
    		    			if(fliploc==0){
    		    				isflips=isflips+1;
    		    				fliploc=1;
    		    			}
    		    			makeviberound=1;
    		    		}else{
    		    			if(fliptime>(SystemClock.uptimeMillis()-250)){
    	        				canvas.drawBitmap(coinon,(positions_x[zufall-1]-rectsize),(positions_y[zufall-1]-rectsize),null);
    		    				if(fliploc==1){
    		    					isflips=isflips+1;
    		    					fliploc=0;
    		    				}
    		    				if(makeviberound==1){
    		    					if(preferences.getBoolean("vibrationwin", true)==true){
    			    					Vibrator vibb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    			    					vibb.vibrate(35);
    		    					}
								}
		    						makeviberound=0;
    		    			} else{
								canvas.drawBitmap(coinon,(positions_x[zufall-1]-rectsize),(positions_y[zufall-1]-rectsize),null);
        						fliptime=0;
        				    }
    		    		}
    	    		}
        			// The winner's number is drawn outline first, then fill, so the white text
        			// keeps its dark border.
        			if(numbers==true){
        				canvas.drawText(zufall+"",positions_x[zufall-1]+number_x,positions_y[zufall-1]+number_y,paint_b);
        				canvas.drawText(zufall+"",positions_x[zufall-1]+number_x,positions_y[zufall-1]+number_y,paint);
        			}
	    		}
    		}else{
    			// Long-choice mode: after the wait, highlights step through arr_place with growing
    			// delays, and then the winner flips as in direct mode.
    			if(counter>0){
    				if((starttime<=(SystemClock.uptimeMillis()-waittime))||(counter+1>=maxcoins)){
	        			if(zufall==-1){
	        				zufall=gibZufallszahl(counter);
	        				clearscreen=1;
	            			// The order is arranged so the highlight cycle, if continued one step
	            			// past its 20 entries, would land on the winner. Example: 3 coins,
	            			// zufall 2 gives cycles 6, cycleslots 18, leftover 2, so rounder 1, which
	            			// wraps to 3. That yields 3,1,2,3,… ending with arr_place[19]=1, and 2
	            			// would be next.
	            			arr_place=new int[20];
	            			if((counter)>0){
		            			double cycles=Math.floor((double)20/(counter+1));
		            			double cycleslots=Math.floor((counter+1)*cycles);
		            			int leftover=20-(int)cycleslots;
		            			if(zufall==leftover){
		            				rounder=1;
		            			}else{
		            				if(zufall>leftover){
			            				rounder=zufall-leftover+1;
		            				}else{
			                			rounder=(counter+1)-(leftover-zufall)+1;        				
		            				}
		            			}
	            			}
	            			// Moves the start one coin back, wrapping from 1 to counter+1.
	            			if(rounder==1){
	            				rounder=(counter+1);
	            			}else{
	            				rounder=rounder-1;
	            			}
		            		// Fills all 20 slots by counting upward through 1..counter+1 and
		            		// wrapping to 1 after the last coin.
		            		for(int j=0;j<20;j++){
		            			arr_place[j]=rounder;
		            			if(rounder==(counter+1)){
		            				rounder=1;
		            			}else{
		            				rounder=rounder+1;
		            			}
		            		}
	        			}
	        			if(longstepstart==0){
	        				longstepstart=SystemClock.uptimeMillis();
	        				// Start timing the current round
	        			}
	        			// All 20 steps are done; non-winners stay unlit and the winner flips with
	        			// the same 250 ms timing as in direct mode.
	        			if(longcount>19){
	        				//Wait Round done
	        				for(int t=0;t<=counter;t++){
	            	    		if((zufall-1)!=t){
	            	    			canvas.drawBitmap(coinoff,(positions_x[t]-rectsize),(positions_y[t]-rectsize),null);
	        	    				if(numbers==true){
	        	    					canvas.drawText((t+1)+"",positions_x[t]+number_x,positions_y[t]+number_y,paint_b);
	        	    					canvas.drawText((t+1)+"",positions_x[t]+number_x,positions_y[t]+number_y,paint);
	        		    			}
	            	    		}

	            			}
	        				// The sound plays only on the first frame of this final stage, because
	        				// firstfinalframe is set to 2 right after.
	        				if(firstfinalframe==1){
		        				if(preferences.getBoolean("sound", true)==true){
		        					mp.start();
		        				}
	        				}
	        				firstfinalframe=2;
    			    		if(fliptime==0){
    			    			fliptime=SystemClock.uptimeMillis();
    			    		}
    			    		if(isflips>=flips){
    			    			canvas.drawBitmap(coinon,(positions_x[zufall-1]-rectsize),(positions_y[zufall-1]-rectsize),null);
    			    		}else{
    				    		if(fliptime>(SystemClock.uptimeMillis()-125)){
    			        			canvas.drawBitmap(coinoff,(positions_x[zufall-1]-rectsize),(positions_y[zufall-1]-rectsize),null);
    				    			if(fliploc==0){
    				    				isflips=isflips+1;
    				    				fliploc=1;
    				    			}
    				    			makeviberound=1;
    				    		}else{
    				    			if(fliptime>(SystemClock.uptimeMillis()-250)){
    			        				canvas.drawBitmap(coinon,(positions_x[zufall-1]-rectsize),(positions_y[zufall-1]-rectsize),null);
    				    				if(fliploc==1){
    				    					isflips=isflips+1;
    				    					fliploc=0;
    				    				}
    				    				if(makeviberound==1){
	    		    						if(preferences.getBoolean("vibrationwin", true)==true){
	    			    						Vibrator vibb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	    			    						vibb.vibrate(35);
	    		    						}
    				    				}
    		    						makeviberound=0;
    				    			} else{
    										canvas.drawBitmap(coinon,(positions_x[zufall-1]-rectsize),(positions_y[zufall-1]-rectsize),null);
    		        						fliptime=0;
    		        				}
    				    		}
    			    		}
    			        	if(numbers==true){
    			        		canvas.drawText(zufall+"",positions_x[zufall-1]+number_x,positions_y[zufall-1]+number_y,paint_b);
    			        		canvas.drawText(zufall+"",positions_x[zufall-1]+number_x,positions_y[zufall-1]+number_y,paint);
    			        	}
	        			}else{
	    					// Step timing: arr_place[longcount] is lit for longmethod[longcount]
	    					// ms, all coins are unlit for the same time again, and then the step
	    					// advances. Step 0 lasts 8+8 ms and step 19 lasts 410+410 ms, so the
	    					// highlight slows down.
	    					if(longstepstart>(SystemClock.uptimeMillis()-longmethod[longcount])){
	        					//Shows the right Coins
	    						for(int t=0;t<=counter;t++){
	    							if(((arr_place[longcount]-1)==t)){
	    				    			canvas.drawBitmap(coinon,(positions_x[t]-rectsize),(positions_y[t]-rectsize),null);
	    				    			if(makeviberound==1){
	    			    					if(preferences.getBoolean("vibrationchoice", true)==true){
		    				    				Vibrator vibb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		    				    				vibb.vibrate(35);
	    			    					}
	    								}
	    								// Clears the vibration flag so a highlight vibrates only
	    								// on its first lit frame; the hide phase re-arms it for
	    								// the next highlight.
	    								makeviberound=0;
	        	    				}else{
	    	    		    			canvas.drawBitmap(coinoff,(positions_x[t]-rectsize),(positions_y[t]-rectsize),null);
	    	    		    		}
	            	    			if(numbers==true){
	            	    				canvas.drawText((t+1)+"",positions_x[t]+number_x,positions_y[t]+number_y,paint_b);
	            	    				canvas.drawText((t+1)+"",positions_x[t]+number_x,positions_y[t]+number_y,paint);
	            	    			}
	    						}
	        				}else{
	    						if(longstepstart>(SystemClock.uptimeMillis()-(longmethod[longcount]+longmethod[longcount]))){
	        						//Hides the Coins
	        	    				for(int t=0;t<=counter;t++){
	          	    					canvas.drawBitmap(coinoff,(positions_x[t]-rectsize),(positions_y[t]-rectsize),null);
	          	    					if(numbers==true){
	          	    						canvas.drawText((t+1)+"",positions_x[t]+number_x,positions_y[t]+number_y,paint_b);
	          	    						canvas.drawText((t+1)+"",positions_x[t]+number_x,positions_y[t]+number_y,paint);
	          	    					}
	        	    				}
	            					makeviberound=1;
	    						}else{
	    							//Moves on to the next Coin
	    							for(int t=0;t<=counter;t++){
	  	    	    					canvas.drawBitmap(coinoff,(positions_x[t]-rectsize),(positions_y[t]-rectsize),null);
	  	    	    					if(numbers==true){
	  	    	    						canvas.drawText((t+1)+"",positions_x[t]+number_x,positions_y[t]+number_y,paint_b);
	  	    	    						canvas.drawText((t+1)+"",positions_x[t]+number_x,positions_y[t]+number_y,paint);
	  	    	    					}
	        	    				}
	    	         				//newnumberround
	    	    					longcount=longcount+1;
	            					longstepstart=0;
	            					makeviberound=1;
	    						}
	    					}
	        			}
    					
        			}else{
		    			// Still inside the wait time: all coins are drawn unlit with their
		    			// numbers.
		    			for(int t=0;t<=counter;t++){
		    				canvas.drawBitmap(coinoff,(positions_x[t]-rectsize),(positions_y[t]-rectsize),null);
		    				if(numbers==true){
		    					canvas.drawText((t+1)+"",positions_x[t]+number_x,positions_y[t]+number_y,paint_b);
		    					canvas.drawText((t+1)+"",positions_x[t]+number_x,positions_y[t]+number_y,paint);
			    			}
		    			}    					
        			}
	    		}else{
	    			// With fewer than two coins no pick can happen, so the coins are only drawn
	    			// unlit.
	    			for(int t=0;t<=counter;t++){
	    				canvas.drawBitmap(coinoff,(positions_x[t]-rectsize),(positions_y[t]-rectsize),null);
	    				if(numbers==true){
	    					canvas.drawText((t+1)+"",positions_x[t]+number_x,positions_y[t]+number_y,paint_b);
	    					canvas.drawText((t+1)+"",positions_x[t]+number_x,positions_y[t]+number_y,paint);
		    			}
	    			}
	    		}
    		}
    		// Schedules the next frame at once; all timing above depends on this continuous
    		// redraw.
    		invalidate();
        }
    }  
    
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }  
    
    /**
     * Opens the preferences or coin selection screens, or shows the background chooser; the
     * changes apply when onResume rebuilds the layout.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.preferences:
            Intent i = new Intent(this, Preferences.class);
            startActivity(i);
            break;
        case R.id.coinselect:
            Intent co = new Intent(this, CoinSelect.class);
            startActivity(co);
            break;
        case R.id.background:
        	make_background_selecter();
            break;
        }
        return true;
    }
    
    /**
     * Loads the win sound and text settings, then rebuilds the layout so preference changes take
     * effect after returning from the other screens.
     */
    public void onResume() {
    	super.onResume();
		if(mp!=null){
			mp.release();
		}
		String winsound=preferences.getString("winsound", "default");
		if("default".equals(winsound)){
			mp = MediaPlayer.create(getBaseContext(), R.raw.sms);
		}else{
			boolean error=false;
			try{
			// Used as a probe: if the stored sound URI cannot be resolved to a file path and the
			// lookup throws, the bundled sound is used instead.
			getPath(Uri.parse(winsound));
			}catch(Exception e){
				error=true;
			}
			if(error!=true){
				mp = MediaPlayer.create(getBaseContext(), Uri.parse(winsound));
			}else{
				mp = MediaPlayer.create(getBaseContext(), R.raw.sms);
			}
		}
        // Set before createTheInhalt, which builds the background file path from it.
        sdcard_path = Environment.getExternalStorageDirectory().toString();
		// Only 25, 50 and 75 are recognised; any other value leaves the text fields as they were.
		int numberssize=Integer.parseInt(preferences.getString("numberssize", "50"));
		if(numberssize==25){
			number_x=0;
			number_y=8;
			number_size=25;
			number_border_size=3;
		}if(numberssize==50){
			number_x=0;
			number_y=16;
			number_size=50;
			number_border_size=4;
		}if(numberssize==75){
			number_x=0;
			number_y=24;
			number_size=75;
			number_border_size=5;
		}
		paint.setColor(Color.WHITE);
		paint.setTextSize(number_size);
		paint.setTypeface(Typeface.SANS_SERIF); 
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);		
		paint_b.setColor(Color.DKGRAY);
		paint_b.setTextSize(number_size);
		paint_b.setTypeface(Typeface.SANS_SERIF); 
		paint_b.setTextAlign(Paint.Align.CENTER);
		paint_b.setAntiAlias(true);
		paint_b.setStrokeWidth(number_border_size);
		paint_b.setStyle(Paint.Style.STROKE);
    	// Rebuilding here also resets the round, and clearing clearscreen lets touches be recorded
    	// again.
    	createTheInhalt();
    	clearscreen=0;
    }   
    
    /**
     * Shows a two-item dialog. The second item starts an image picker; the first deletes the
     * custom background file, resets the preference to "default" and rebuilds the layout.
     */
    public boolean make_background_selecter(){
    	final CharSequence[] items = {getString(R.string.dialog_background_item1), getString(R.string.dialog_background_item2)};
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_background_titel);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            	if (items[item].equals(getString(R.string.dialog_background_item2))) {
            		Intent intent = new Intent();
            		intent.setAction(Intent.ACTION_GET_CONTENT);
            		intent.setType("image/*");
            		startActivityForResult(Intent.createChooser(intent, getString(R.string.menu_background_select_image)), GET_IMAGE);
                } else {
                	File backgr = new File(sdcard_path+"/TheChosenOne_background");
                    backgr.delete();
            		SharedPreferences pref_own_background = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            		SharedPreferences.Editor editor=pref_own_background.edit();
        			editor.putString("setbackground", "default");
            		editor.commit();
    		    	createTheInhalt();
    		    	clearscreen=0;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();    	
    	return false;
    }
    
    
    /**
     * Handles the chosen image: it asks a crop activity to cut it to the screen size, with a
     * manual centre crop as the last fallback, and records the background path in preferences.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case GET_IMAGE:
                if (resultCode != RESULT_CANCELED) {
	                try {
	                    Intent i = new Intent("com.android.camera.action.CROP");
	                    i.setData(data.getData());
	                    i.putExtra("noFaceDetection", true);
	                    i.putExtra("outputX", dm.widthPixels);
	                    i.putExtra("outputY", dm.heightPixels);
	                    i.putExtra("aspectX", dm.widthPixels);
	                    i.putExtra("aspectY", dm.heightPixels);
	                    i.putExtra("scale", true);
	                    // The MediaStore entry for the crop output is created once and its URI
	                    // kept in iconUri for later crops and for the CROP_IMAGE step.
	                    if(iconUri==null){
	                    	ContentValues values = new ContentValues();
		                    values.put(MediaStore.Images.Media.TITLE, "TestBild");
		                    values.put(MediaStore.Images.Media.BUCKET_ID,"Icons");
		                    values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Icons");
		                    values.put("isprivate", true);
	                    	iconUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values).toString();
	                    }
	                    i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(iconUri));
	                    startActivityForResult(i, CROP_IMAGE);
	                } catch (ActivityNotFoundException e) {
	                    try{
		                	Intent i = new Intent("com.motorola.camera.action.CROP");
		                    i.setData(data.getData());
		                    i.putExtra("noFaceDetection", true);
		                    i.putExtra("outputX", dm.widthPixels);
		                    i.putExtra("outputY", dm.heightPixels);
		                    i.putExtra("aspectX", dm.widthPixels);
		                    i.putExtra("aspectY", dm.heightPixels);
		                    i.putExtra("scale", true);
		                    if(iconUri==null){
		                    	ContentValues values = new ContentValues();
			                    values.put(MediaStore.Images.Media.TITLE, "TestBild");
			                    values.put(MediaStore.Images.Media.BUCKET_ID,"Icons");
			                    values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Icons");
			                    values.put("isprivate", true);
		                    	iconUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values).toString();
		                    }
		                    i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(iconUri));
		                    startActivityForResult(i, CROP_IMAGE);	                	
	                    }catch(ActivityNotFoundException  f){
	                    	
	                    	// No crop activity available: crop the picture here
	                    	SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(this);
	                        SharedPreferences.Editor editor=preferences.edit();
	                        
	                        Bitmap bitmap_to_crop = BitmapFactory.decodeFile(getPath(data.getData()));
	                        
	                        int bittocrop_x=bitmap_to_crop.getWidth();
	                        int bittocrop_y=bitmap_to_crop.getHeight();
	                        
	                        // Manual centre crop to the screen's aspect ratio. Example: on a
	                        // 480x800 screen the ratio is 0.6; a 1000x1000 picture (ratio 1.0) is
	                        // wider, so it keeps a width of 600 and the full height, starting at
	                        // x=200.
	                        double umrechner=(double)dm.widthPixels/dm.heightPixels;
	                        
	                        double org_verhalt=(double)bittocrop_x/bittocrop_y;
	                        
	                        double new_width;
	                        double new_height;
	                        double startx;
	                        double starty;
	                        
	                        if(org_verhalt>umrechner){
	                        	//bild zuschneiden links/rechs
	                        	new_width=bittocrop_y*umrechner;
	                        	new_height=bittocrop_y;
	                        	startx=(bittocrop_x-new_width)/2;
	                        	starty=0;
	                        }else{
	                        	if(org_verhalt<umrechner){
		                        	//bild zuschneiden oben/unten
	                        		new_width=bittocrop_x;
	                        		new_height=bittocrop_x/umrechner;
	                        		startx=0;
	                        		starty=(bittocrop_y-new_height)/2;
	                        	}else{
	                        		//bild passt schon wie es ist
		                        	new_width=bittocrop_x;
		                        	new_height=bittocrop_y;
		                        	startx=0;
		                        	starty=0;	                        		
	                        	}
	                        }
	                        
	                        bitmap_to_crop=Bitmap.createBitmap(bitmap_to_crop,(int)startx,(int)starty,(int)new_width,(int)new_height);
	                        
		                    try{
				                File file = new File(sdcard_path+"/TheChosenOne_background");
				                FileOutputStream out = new FileOutputStream(file);
				                // Writes the cropped picture as JPEG at quality 100 to the fixed
				                // background file that createTheInhalt checks for.
				                bitmap_to_crop.compress(Bitmap.CompressFormat.JPEG, 100, out);
				                out.flush();
				                out.close();
			                }catch(Exception ee){
			                	
			                }
		                    editor.putString("setbackground", sdcard_path+"/TheChosenOne_background");
		                    editor.commit();
	                    	
	                    }
	                }
                }
                break;
            // The crop result is written to the iconUri entry; its file is resolved, moved to the
            // fixed background path, and that path is stored as the background.
            case CROP_IMAGE:
                if (resultCode != RESULT_CANCELED) {
                	SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor=preferences.edit();
                	String croped_path=getPath(Uri.parse(iconUri));
                	File cropped = new File(croped_path);
                	File backgr = new File(sdcard_path+"/TheChosenOne_background");
                    cropped.renameTo (backgr);
                    editor.putString("setbackground", sdcard_path+"/TheChosenOne_background");
                    editor.commit();
                }
            break;   
        }
    }

    /**
     * Copies src to dst through a 1 KB buffer until read returns no more bytes.
     */
    void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }
    
    /**
     * Resolves a content URI to a file path by reading the MediaStore DATA column of the first
     * row. It throws if the column is missing, which onResume relies on as a failure signal.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
    
    /**
     * Returns a uniform value in 1..pMaximum+1; passing counter yields a 1-based coin number, for
     * example 1..3 when counter is 2.
     */
    public int gibZufallszahl( int pMaximum ) {
        Random random = new Random();
        return random.nextInt( pMaximum + 1) + 1;
      }
    
}

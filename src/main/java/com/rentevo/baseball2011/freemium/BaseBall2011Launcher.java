/*
 * Runs the game's main activity. On creation it starts a remote update check, loads the sound
 * effects, starts analytics, wires the in-app billing service to an inner purchase observer, and
 * sets up an offer-wall button and a display ad. Billing results reach the observer, which shows
 * result dialogs, closes the shared progress dialog and reports the outcome to native code.
 * Opening the offer wall sets a flag that onResume uses to fetch earned points on a background
 * thread and pass them to native code. A preferences flag makes transaction restore repeat on each
 * creation until one restore succeeds.
 */
package com.rentevo.baseball2011.freemium;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rentevo.baseball2011.ui.BaseBall2011UIControllerView;
import com.rentevo.nexus2.Natives;
import com.rentevo.nexus2.NewsViewTask;
import com.rentevo.nexus2.NexusGLActivity;
import com.rentevo.nexus2.NexusXmlChecker;
import com.rentevo.nexus2.ui.NexusSound;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyFeaturedAppObject;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyNotifier;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class BaseBall2011Launcher extends NexusGLActivity implements TapjoyNotifier, TapjoyDisplayAdNotifier {
	/**
	 * Preference key written by onRestoreTransactionsCallback after a successful restore;
	 * restoreDatabase reads it and skips restoring once it is true.
	 */
	private static final String DB_INITIALIZED = "db_initialized";
    /**
     * These ids are passed to showDialog and matched in onCreateDialog, which builds the dialog
     * for each of them.
     */
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_IN_PROGRESS = 3;
    private static final int DIALOG_BILLING_COMPLETE = 4;
    private static final int DIALOG_BILLING_FAILED = 5;
    private static final String TAG = "Nexus2Billing";
    private PurchaseDatabase mPurchaseDatabase;
    private Nexus2PurchaseObserver mNexus2PurchaseObserver;
    private BillingService mBillingService;
    private boolean onceCreated;
    
    private enum Managed { MANAGED, UNMANAGED }
    

    private String mPayloadContents = null;
    
    /*
     * Ads.
     */
    RelativeLayout relativeLayout;
    LinearLayout adLinearLayout;
    View adView;
    /**
     * Set by getDisplayAdResponse and cleared by updateResultsInUi, so a posted update with no new
     * ad changes nothing.
     */
    boolean update_display_ad = false;
    boolean offerClicked;
    String displayText;
    /**
     * getDisplayAdResponse posts mUpdateResults through this handler, and getHandler exposes it to
     * other classes.
     */
    private static Handler mHandler = new Handler();
    public static final int DIALOG_GPOINT_GIFT = 6;
    public static final int DIALOG_GPOINT_GIFT_COMPLETE = 7;
    public static final int DIALOG_GPOINT_GIFT_ERROR = 9;
    public static final int DIALOG_GPOINT_GIFT_REDEEM = 8;	
	/**
	 * Shared progress dialog: created for DIALOG_BILLING_IN_PROGRESS and cancelled by the observer
	 * once a purchase result or a failed request comes back.
	 */
	public static ProgressDialog dialog;
	
	// Posted to the UI thread to show a received display ad.
	final Runnable mUpdateResults = new Runnable() {
		public void run() { updateResultsInUi(); }
	};
	
	/*
	 * In-app purchase.
	 */
	private Handler mBillingHandler;
	/**
	 * Receives billing results through the handler given to its constructor and turns them into
	 * dialogs and native calls.
	 */
	private class Nexus2PurchaseObserver extends PurchaseObserver {
		
	    public Nexus2PurchaseObserver(Handler handler) {
	    	
	        super(BaseBall2011Launcher.this, handler);
	    }
	    
	    @Override
	    public void onSupported(boolean supported) {
	    	
	        if (!supported) {
	            
	            showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
	        } 
	    }
	    
	    @Override
	    public void onPurchaseChange(
	    		Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime,
	            String developerPayload) {
	    	
	    	// PURCHASED shows the completion dialog and CANCELED the failure dialog; any other
	    	// state shows nothing but is still reported to native code below.
	    	if (purchaseState == Consts.PurchaseState.PURCHASED) 
	    	{
	    		
	    		showDialog(DIALOG_BILLING_COMPLETE);
	    	} 
	    	else if(purchaseState == Consts.PurchaseState.CANCELED)
	    	{
	    		
	    		showDialog(DIALOG_BILLING_FAILED);
	    	}
	    	
	    	// The progress dialog opened by requestPurchaceIAP is cancelled on every state change;
	    	// the null check covers changes that arrive before that dialog was ever created, such
	    	// as restored transactions.
	    	if(dialog != null) { dialog.cancel(); }
	    	Natives.NativeHandleInAppBiiling(purchaseState.toString(), 32, pIdIndex);
	    }
	    
	    @Override
	    public void onRequestPurchaseCallback(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
	    	
	        // Only failures are handled here; on RESULT_OK the progress dialog stays open until
	        // onPurchaseChange reports the final state.
	        if(responseCode != Consts.ResponseCode.RESULT_OK) 
	        {
	        	if(dialog != null) { dialog.cancel(); }
	        	
	        	Natives.NativeHandleInAppBiiling(responseCode.toString(), 32, pIdIndex);
	        }
	    }
	    
	    @Override
	    public void onRestoreTransactionsCallback(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
	    	
	        if (responseCode == Consts.ResponseCode.RESULT_OK) 
	        {
	        	
	            // getPreferences gives the same activity-private file that restoreDatabase reads,
	            // so this write stops later restores.
	            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	            SharedPreferences.Editor edit = prefs.edit();
	            edit.putBoolean(DB_INITIALIZED, true);
	            edit.commit();
	        }
	    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		
		BaseBall2011UIControllerView.updateChecker = new NexusXmlChecker();
		BaseBall2011UIControllerView.updateChecker.execute("http://www.publisher.example/preload/ad.php?area=en",
														   "http://www.publisher.example/preload/ad_time.php?area=en");		
		
		NewsViewTask.bIsUpPosition = false;
		
		// Sounds must be initialised before any addSFXSound call below registers an effect.
		NexusSound.initSounds(myActivity.getBaseContext(), 3);
		
		NexusSound.addSFXSound(200, R.raw.s200);
		NexusSound.addSFXSound(39, R.raw.s039);
				
		int i = 0;
		// Registers effects 5 to 32, skipping 19; effect 39 is added above, and 59 to 80 follow in
		// the next loop.
		for(i = 5; i < 33; i++)
		{
			if(i == 19)
				continue;
			// The resource id is an offset from R.raw.s005, reduced by getSoundGap(i); with a gap
			// of 0, i = 6 gives s005 + 1, so the arithmetic relies on the raw resource ids being
			// consecutive.
			NexusSound.addSFXSound(i, i-NexusSound.getSoundGap(i)+R.raw.s005);
		}
		
		for(i = 59; i < 81; i++)
		{	
			NexusSound.addSFXSound(i, i-NexusSound.getSoundGap(i)+R.raw.s005);
		}
		
		// The UI controller view is handed to native code so native callbacks can drive it.
		uiViewControll = findViewById(R.id.UIView01);
		Natives.setUIListener(uiViewControll);	

		//Google Analytics Tracker
		tracker = GoogleAnalyticsTracker.getInstance();
		
		// Start the tracker in manual dispatch mode...
		tracker.start("UA-XXXXXXXX-X", this);
	      
		tracker.trackPageView("/BB2011_START");
		tracker.dispatch();
		
		// The handler is created on the thread running onCreate, and the observer delivers its
		// callbacks through it.
		mBillingHandler = new Handler();
		mNexus2PurchaseObserver = new Nexus2PurchaseObserver(mBillingHandler);
		
		// setContext comes before any call below that uses the service.
		mBillingService = new BillingService();
        mBillingService.setContext(this);

        // Create the purchase database.
        mPurchaseDatabase = new PurchaseDatabase(this);
        
        // Register an observer with the ResponseHandler so billing results reach this activity.
        ResponseHandler.register(mNexus2PurchaseObserver);
		
        // Check if billing is supported.
        if(mBillingService.checkBillingSupported() == false) 
        	showDialog(DIALOG_CANNOT_CONNECT_ID);
        
        // Restore the purchases once.
        restoreDatabase();
        
        // Enable Tapjoy error logging.
        TapjoyLog.enableLogging(true);
        
        // Set the Tapjoy singleton reference.
        TapjoyConnect.getTapjoyConnectInstance(this.getApplicationContext());
        
        // Setup the button to display the offer wall.
        View.OnClickListener offerListener = new View.OnClickListener()
        { public void onClick(View view) { openTapjoyOffer(); } };
        
        // Button to display the offer wall.
        ImageButton offer = this.findViewById(R.id.OffersButton);
        offer.setOnClickListener(offerListener);
        offer.setBackgroundColor(Color.TRANSPARENT);
        
        // Display Ad.
        adLinearLayout = findViewById(R.id.AdLinearLayout);
        // Passing this as the notifier routes the result to getDisplayAdResponse or
        // getDisplayAdResponseFailed.
        TapjoyConnect.getTapjoyConnectInstance(this.getApplicationContext()).getDisplayAd(this, this);
        
        onceCreated = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A finish page view is sent before the tracker is stopped on the next line.
		Natives.TrackPageViewDispatch("/BB2011_FINISH");
		tracker.stop();
		
		// Clean up the TapjoyConnect singleton references.
        TapjoyConnect.getTapjoyConnectInstance(this.getApplicationContext()).finalize();
	}
	
	@Override
	protected void onPause() {
		// The pause page view is tracked and dispatched before the activity and then the GL
		// surface are paused.
		tracker.trackPageView("/BB2011_PAUSE");
		tracker.dispatch();
		super.onPause();
		glSurfaceview.onPause();
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// Re-sends the page view held in beforePage so analytics resumes on the current page.
		Natives.TrackPageViewDispatch(beforePage);
		
		// Returning from the offer wall: collect the earned points.
		if (offerClicked) {			
			// Clearing the flag first means only the first resume after opening the offer wall
			// fetches points.
			offerClicked = false;
			// getTapjoyGpoint does a blocking network read, so it runs on its own thread rather
			// than the UI thread.
			new Thread() {
				public void run() { getTapjoyGpoint(); }
			}.start();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		// With a hardware keyboard exposed, native code is told to stop drawing the on-screen
		// d-pad; otherwise drawing is allowed again.
		if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
		{
			Natives.SetDpadDrawingBlock(true);
		}
		else
		{
			Natives.SetDpadDrawingBlock(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		boolean ret = true;
		// Volume keys change the music stream and show the system volume UI; back is swallowed;
		// every other key goes to the superclass, and its result is returned.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_BACK:
			// Back key is consumed.
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	
	public static Handler getHandler() {
		
		return mHandler;
    }
    
    
    /**
     * Reads the gift flag from myActivity's private preferences and returns false until
     * saveGPointsGift has stored it.
     */
    public static boolean checkGPointGift() 
    {
    	return myActivity.getPreferences(MODE_PRIVATE).getBoolean("gpointGift", false);
    }
    
    /**
     * Sets the gift flag to true; nothing in this class clears it again.
     */
    public static void saveGPointsGift() {
    	
    	SharedPreferences prefs = myActivity.getPreferences(MODE_PRIVATE);
    	SharedPreferences.Editor prefEditor = prefs.edit();
        
        prefEditor.putBoolean("gpointGift", true);
        prefEditor.commit();
    }
	
	private void restoreDatabase() {
		
		// Restore runs on each creation until onRestoreTransactionsCallback records a successful
		// restore.
		boolean initialized = getPreferences(MODE_PRIVATE).getBoolean(DB_INITIALIZED, false);
		if(initialized == false) 
			mBillingService.restoreTransactions();
	}
	
	@Override 
	public void requestPurchaceIAP() {
		
		// The progress dialog is shown before the request; if the service refuses the request, the
		// not-supported dialog opens as well.
		showDialog(DIALOG_BILLING_IN_PROGRESS);
		if (!mBillingService.requestPurchase(pID, mPayloadContents)) { showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID); }
	}
	
	private Dialog createDialog(int titleId, int messageId) {

		// The help link shown by Learn More is localised first; see replaceLanguageAndRegion.
		String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
		final Uri helpUri = Uri.parse(helpUrl);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
			.setTitle(titleId)
			.setIcon(android.R.drawable.stat_sys_warning)
			.setMessage(messageId)
			.setCancelable(false)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(R.string.learn_more,
            		new DialogInterface.OnClickListener() {
				
				// Learn More opens the localised help page in a viewer chosen by the system; OK
				// simply dismisses the dialog.
				public void onClick(DialogInterface dialog, int which) {
					
					Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
					startActivity(intent);
				}
			});
		
		return builder.create();
	}

	private String replaceLanguageAndRegion(String str) {
		
		// For a default locale of en_US, "help/%lang%/%region%" becomes "help/en/us"; strings
		// without either token are returned as they are.
		if (str.contains("%lang%") || str.contains("%region%")) {
			// Substitute language and or region if present in string
			Locale locale = Locale.getDefault();
			str = str.replace("%lang%", locale.getLanguage().toLowerCase());
			str = str.replace("%region%", locale.getCountry().toLowerCase());
		}
		return str;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog = null;
		switch (id) {
		
			case DIALOG_CANNOT_CONNECT_ID:
				dialog = createDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
				break;
				
			case DIALOG_BILLING_NOT_SUPPORTED_ID:
				dialog = createDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
				break;
				
			case DIALOG_BILLING_IN_PROGRESS:
				
				// The static progress dialog is built only once and reused, so the observer's
				// cancel calls always target the same instance.
				if(BaseBall2011Launcher.dialog == null) {
					
					BaseBall2011Launcher.dialog = new ProgressDialog(this);
					BaseBall2011Launcher.dialog.setMessage("Please wait while loading...");
					BaseBall2011Launcher.dialog.setIndeterminate(true);
					BaseBall2011Launcher.dialog.setCancelable(false);
				}
				
				BaseBall2011Launcher.dialog.show();
				dialog = BaseBall2011Launcher.dialog;
				break;
			
			case DIALOG_BILLING_COMPLETE:
				
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		    	builder1.setTitle(R.string.perchase_complete_title).setIcon(android.R.drawable.stat_sys_warning)
		    	.setMessage(R.string.perchase_complete).setCancelable(false)
		    	.setPositiveButton(android.R.string.ok, null);
		    	
				dialog = builder1.create();
				break;
				
			case DIALOG_BILLING_FAILED:
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	builder.setTitle(R.string.perchase_complete_title).setIcon(android.R.drawable.stat_sys_warning)
		    	.setMessage(R.string.perchase_failed).setCancelable(false)
		    	.setPositiveButton(android.R.string.ok, null);
		    	
				dialog = builder.create();
				break;
		}
		
		return dialog;
	}
	
	/*
	 * Opens the offer wall.
	 */
	public void openTapjoyOffer() {

        // Recorded so that onResume knows to collect earned points when the user returns from the
        // offer wall.
        offerClicked = true;
        
		// Show the offer list.
        TapjoyConnect.getTapjoyConnectInstance(this).showOffers(this);
	}
	
	  // Adjust UI.
    private void updateResultsInUi()
    {
        // The ad view is swapped in only when a new ad has arrived; the old children are removed
        // first so just one ad is shown.
        if(update_display_ad == true) {
	    	adLinearLayout.removeAllViews();
        	adLinearLayout.addView(adView);
        	
        	Log.i("EASY_APP", "=========================");
	        Log.i("EASY_APP", "|adLinearLayout.addView(adView); ");
	        Log.i("EASY_APP", "==========================");
	        update_display_ad = false;
        }
    }
	
	/*
	 * Callback functions for display ads, offer wall.
	 */
    // UpdatePoints Callback:
    // Called with the user's total points for a particular currency.
	 public void getUpdatePoints(String currencyName, int pointTotal) {
		 
		 Log.i("EASY_APP", "currencyName: " + currencyName);
		 Log.i("EASY_APP", "pointTotal: " + pointTotal);
		 displayText = "" + currencyName + ": " + pointTotal;
	 }
		   
	 public void getUpdatePointsFailed(String error) {

		 Log.i("EASY_APP", "getTapPoints error: " + error);
		 displayText = "Unable to retrieve tap points from server.";
	 }
	 
	 // GetFeaturedApp Callback:
	 // Shows the featured app as a full screen ad.
	 public void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredApObject) {
	        
		 Log.i("EASY_APP", "Displaying Featured App..");
		 TapjoyConnect.getTapjoyConnectInstance(this).showFeaturedAppFullScreenAd(this);
	 }
	 
	 public void getFeaturedAppResponseFailed(String error) {
		 
		 Log.i("EASY_APP", "No Featured App to display: " + error);
		 displayText = "No Featured App to display.";
	 }
	
	 // SpendPoints Callback:
	 // Called with the user's updated total points for a particular currency.
	 public void getSpendPointsResponse(String currencyName, int pointTotal) {
	        
		 Log.i("EASY_APP", "currencyName: " + currencyName);
		 Log.i("EASY_APP", "pointTotal: " + pointTotal);
		 displayText = "" + currencyName + ": " + pointTotal;
	 }
	 
	 public void getSpendPointsResponseFailed(String error) {
	        
		 Log.i("EASY_APP", "spendTapPoints error: " + error);
		 displayText = "Spend Tap Points: " + error;
	 }
	
	 // GetDisplayAd Callback:
	 // Sizes the returned ad view to the ad layout and posts it to the UI thread.
	 public void getDisplayAdResponse(View view) {
	        
	        adView = view;
	        // The ad is given the layout's current width and height so it fills the space set
	        // aside for it.
	        ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
	        		adLinearLayout.getWidth(), adLinearLayout.getHeight());
	        
	        adView.setLayoutParams(layout);
	        
	        Log.i("EASY_APP", "adLinearLayout dimensions: " +
	        				adLinearLayout.getMeasuredWidth()+"x"+adLinearLayout.getMeasuredHeight());
        	
	        // The flag is raised before posting so updateResultsInUi sees the new ad when the
	        // runnable runs.
	        update_display_ad = true;
            mHandler.post(mUpdateResults);
	 }
	 
	 public void getDisplayAdResponseFailed(String error) {
	        
		 Log.i("EASY_APP", "getDisplayAd error: " + error);
		 displayText = "Display Ads: " + error;
	 }
	 
	 public boolean getTapjoyGpoint(){
		 
		 URL text;
		 String gpoint;
		 int ngp;
		 try{
			 // The device id is sent as the query parameter identifying whose points to fetch.
			 text = new URL("https://us.publisher.example/TapJoy/bs2011pro/award_currency4gv.php?snuid="+TapjoyConnect.getDeviceID());
			 
			 InputStream isText = text.openStream();
				
			 // Stream data.
			 byte[] bText = new byte[64];
			 try {
				 // A single read fills at most 64 bytes; any bytes it does not fill stay zero.
				 isText.read(bText);
			 } finally {
				 isText.close();
			 }
			 
			 // Use string to process.
			 String response = new String(bText);
			 
			 // trim removes those zero bytes and any whitespace; a response of "150" reads 3
			 // bytes, leaves 61 zeros, and becomes "150" after trimming.
			 gpoint = response.trim();
			 // Only a trimmed response of two or more characters other than "error" is parsed and
			 // passed to native code as a point count.
			 if(!gpoint.equals("error") && gpoint.length()>1){
				 ngp = Integer.parseInt(gpoint);
				 Natives.NativeHandleTapjoyOffer(35, ngp);
			 }
			 
			 // True means the request completed, even when no points were applied; false is
			 // returned only after an I/O error, a malformed URL or a non-numeric reply.
			 return true;
		 }catch(MalformedURLException e){
			 e.printStackTrace();
		 }catch(IOException | NumberFormatException e){
			 e.printStackTrace();
		 }
		 return false;
	 }
}

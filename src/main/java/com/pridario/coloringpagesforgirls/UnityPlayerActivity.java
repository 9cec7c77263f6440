/*
 * Hosts the Unity player as the only content view of a full-screen activity and passes lifecycle,
 * focus, configuration, memory and input events on to it. Public methods that take a single
 * String, which several ignore, act as entry points. They post UI work to the main thread with
 * runOnUiThread and send answers back through UnityPlayer.UnitySendMessage to named game objects.
 * Around them sit ad calls handed to InterstitialHelper, storage permission through
 * UserPermisionsHelper, alarm-based notifications delivered to MyReceiver, share intents carrying
 * a FileProvider URI, and copying a picture into the public DCIM folder. Shared fields tie these
 * flows together: mAlertDialog links Loader to the dismissals after resume, putanjaZaTrenutnuSliku
 * carries a save across a permission request, and aktivanJezikIgre selects the language of share
 * text.
 */
package com.pridario.coloringpagesforgirls;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class UnityPlayerActivity extends Activity
{
	    private Context context;
	    protected UnityPlayer mUnityPlayer; // don't change the name of this variable; referenced from native code
	    /**
	     * Scratch flag used only inside CheckInternetConnection; it is set while scanning networks
	     * and reset after each answer is sent.
	     */
	    private boolean konektovan=false;   
	    private boolean PrikazanaVideoReklama=false;
	    /**
	     * Loading dialog created by Loader and dismissed by onResume and by the delayed task from
	     * CekajIUgasiLoader; it holds only the most recent dialog.
	     */
	    private AlertDialog mAlertDialog;
	    RelativeLayout banerWraper; 
	    private static final String TAG = "Reklame";
	    private InterstitialHelper interstitialHelper;
	    private UserPermisionsHelper userPermisionsHelper;
		int REQUEST_INVITE = 10001;
		/**
		 * Image path kept while a storage permission request is pending, so that
		 * onRequestPermissionsResult can finish the save once access is granted.
		 */
		String putanjaZaTrenutnuSliku="";
		/**
		 * Language key used to choose share texts and links; it starts empty, so every lookup
		 * takes its default branch until PodesiAktivanJezikIgre sets it.
		 */
		String aktivanJezikIgre="";
		/**
		 * Threshold in megabytes used by ProverSlobodnuMemoriju; free space below 100 MB triggers
		 * the low-memory dialog.
		 */
		private int MinimalMemory=100; //u megabajtima
	  
	  /**
	   * The argument is ignored; the call only runs the start-up message below.
	   */
	  public void PokrenutUnityZaPaljenjeIgre(String msg){
		    PodesiUnityPocetak();
		          }

	    void PodesiUnityPocetak()
	    {
	    	
	        try
	        {
	            
	        	// Sends the language string resource to the StartGame method of the
	        	// "Communication" game object. Any exception is swallowed, so a failed send leaves
	        	// the game without a start signal and produces no log.
	        	UnityPlayer.UnitySendMessage("Communication", "StartGame", getString(R.string.jezik));
	        } catch (Exception e) {}
	    }
	    
		@Override
	  protected void onCreate (Bundle savedInstanceState)
	  {
	    // requestWindowFeature must run before any content is set, which is why it comes before
	    // super.onCreate and setContentView.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
	    Intent intent = getIntent();
	    // The adjusted command line is written back into the launch intent before the UnityPlayer
	    // is created, so the intent holds the final arguments; by default
	    // updateUnityCommandLineArguments returns its input unchanged.
	    String cmdLine  = updateUnityCommandLineArguments(intent.getStringExtra("unity"));
	    intent.putExtra("unity", cmdLine);
	    
	    context=this;	    
	    
	    mUnityPlayer = new UnityPlayer(this);
	    setContentView(mUnityPlayer);
	    mUnityPlayer.requestFocus();
	    // Both helpers are built after mUnityPlayer exists, and the interstitial helper starts
	    // loading ads at once. The onStart, onResume, onPause and onStop overrides call
	    // interstitialHelper without a null check, so they rely on it being assigned here.
	    userPermisionsHelper=new UserPermisionsHelper(this);	    
	    interstitialHelper=new InterstitialHelper(this,true);	    
	    interstitialHelper.loadInterstitialsOnStart();


	  }
	  
	  @Override
	  protected void onNewIntent(Intent intent)
	  {
		// To support deep linking, we need to make sure that the client can get access to
		// the last sent intent. The clients access this through a JNI api that allows them
		// to get the intent set on launch. To update that after launch we have to manually
		// replace the intent with the one caught here.
		setIntent(intent);
	    mUnityPlayer.newIntent(intent);
	  }

	  // Quit Unity
	  @Override protected void onDestroy ()
	  {
		  // Only this lifecycle method checks interstitialHelper for null before calling it.
		  if (interstitialHelper!=null) {
			  interstitialHelper.onDestroy();
		}	 
		mUnityPlayer.destroy();
	    super.onDestroy();
	  }

	  // Pause Unity
	  @Override protected void onPause()
	  {	   
		  // The ad helper pauses before the activity and the player pause, and in onResume it
		  // resumes after them, so it is the innermost layer in both directions.
		  interstitialHelper.onPause();
	    super.onPause();	 
	    mUnityPlayer.pause();
	  }
	  
	  // Resume Unity
	  @Override protected void onResume()
	  {	   
	    super.onResume();	
	    mUnityPlayer.resume();	  
	    interstitialHelper.onResume();
	    // A loader shown before a share intent left the app is closed right away when the user
	    // returns; the delayed call below closes it again two seconds later.
	    if (mAlertDialog!=null) {
	    	mAlertDialog.dismiss();	    	
		}
	    CekajIUgasiLoader();	     
	  }

	  // This ensures the layout will be correct.
	  @Override public void onConfigurationChanged(Configuration newConfig)
	  {	    
	    super.onConfigurationChanged(newConfig);
	    mUnityPlayer.configurationChanged(newConfig);
	  }

	  // Notify Unity of the focus change.
	  @Override public void onWindowFocusChanged(boolean hasFocus)
	  {
	    super.onWindowFocusChanged(hasFocus);
	    mUnityPlayer.windowFocusChanged(hasFocus);
	  }
	   
	  @Override protected void onStart() {
	    super.onStart();
	    mUnityPlayer.start();
	    interstitialHelper.onStart();
	  }
	 
	  @Override protected void onStop()
	  {
		  interstitialHelper.onStop();
	    super.onStop();
	    mUnityPlayer.stop();
	  }
	  
	  /**
	   * The dismiss runs 2 seconds after the call, on the thread whose Looper created the Handler.
	   * Only the dialog held in mAlertDialog at that moment is dismissed.
	   */
	  public void CekajIUgasiLoader(){
		  new Handler().postDelayed(new Runnable() {
			    @Override
			    public void run() {
			    	if (mAlertDialog!=null) {
			        	mAlertDialog.dismiss();	    	
			    	}
			    }
			}, 2000);
	  }
	  
	  /**
	   * The String argument is ignored. The request is made only when the permission is missing,
	   * and its result arrives later in onRequestPermissionsResult.
	   */
	  public void ProveriPermisijuExternalStorage(String arg1){		  
		    // The helper maps this code to external storage. The same code serves as the request
		    // code that is checked in onRequestPermissionsResult.
		    if (!userPermisionsHelper.CheckIfUserPermmisionGranted(UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST)) {
		    	Log.i("perm", "NEMA permisiju zovi u proveri");
	     		userPermisionsHelper.RequestUserPermission(UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST);
		   }else{
			   Log.i("perm", "IMa permisiju u proveri");
		   }
	   }
	  
	  /**
	   * Answers from the current grant state only and never asks the user; the argument is
	   * ignored.
	   */
	  public boolean CheckExternalStoragePermision(String arg1){	
		  return userPermisionsHelper.CheckIfUserPermmisionGranted(UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST);
	  }
	  
	  @Override
	    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
		  Log.i("Unity", "dule glavna:  onRequestPermissionsResult "+requestCode+"  ---permisions: "+permissions+"-----grantres: "+grantResults);
		  	 // This is the request code used by ProveriPermisijuExternalStorage and
		  	 // CheckExternalStoragePermision. The grant is re-checked through the helper rather
		  	 // than read from grantResults.
		  	 if (requestCode == UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST) {
		 		// A grant here finishes a save postponed by SaveImage, using the path it stored.
		 		// If no save was postponed, the path is still the empty string.
		 		if (userPermisionsHelper.CheckIfUserPermmisionGranted(requestCode)) {
		 			OsveziGaleriju(putanjaZaTrenutnuSliku);
				}
		 	 }		  
		  	 // A refused request goes to the helper, which records it and lets Unity show its dialog.
		  	 if (permissions.length > 0 && !userPermisionsHelper.CheckIfUserPermmisionGranted(requestCode)) {
		  		 userPermisionsHelper.UserRefusedPermission(permissions[0], requestCode);
		  	 }
	    }
	  
	  public void Reklame(final String location){	
		// The ad helper is always called on the UI thread, whichever thread Reklame is called
		// from. The location string is passed through unchanged.
		runOnUiThread(new Runnable() {
				@Override
				public void run() {
					interstitialHelper.CallInterstitial(UnityPlayerActivity.this, location);
					
				}
			});
	  }
	  
	  public void PrikaziBaner(String sta){	
		  Log.i("Reklame", " PrikaziBaner ");
		  
		  // The argument is ignored, and the helper always receives the fixed string "aa";
		  // SkloniBaner below works the same way.
		  runOnUiThread(new Runnable() {
				@Override
				public void run() {
					interstitialHelper.PrikaziBanerBojanka("aa");
					
				}
			});
	  }
	  
	  public void SkloniBaner(String sta){	
		  Log.i("Reklame", " SkloniBaner ");
		  
		  runOnUiThread(new Runnable() {
				@Override
				public void run() {
					interstitialHelper.SkloniBanerBojanka("aa");
					
				}
			});
	  }
	
	  //Notifications:   
	    public void ScheudleNotif(String poruka,int id,int zakasapnjeUsekundama){
	    	
	    	 // The delay is turned into an absolute wall-clock time. For example, 60 seconds gives
	    	 // now plus 60000 ms. The long multiplier keeps a large delay from overflowing int
	    	 // arithmetic.
	    	 long zakasnjenoVreme = System.currentTimeMillis() +(zakasapnjeUsekundama*1000L);
	         // A delay negative enough to push the time below the epoch schedules nothing.
	         if (zakasnjenoVreme<0) {
				return;
			}
	         Intent notificationintent = new Intent(this, MyReceiver.class);
	         notificationintent.putExtra(MyReceiver.SUBJECT_KEY, poruka);
	         notificationintent.putExtra(MyReceiver.ID_KEY,id);
	         AlarmManager am=(AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
	         // The notification id doubles as the PendingIntent request code. Scheduling again
	         // with the same id targets the same broadcast slot, and CancelNotification can find
	         // it with a bare intent because intent matching ignores extras.
	         am.set(AlarmManager.RTC_WAKEUP, zakasnjenoVreme,          
	                PendingIntent.getBroadcast(this, id, notificationintent,0));
	         Log.i("Unity", "Notif je --->"+poruka+" za vreme "+zakasnjenoVreme+" id je: "+" subject_key");
	     }
	    
	    /**
	     * Cancels both the pending alarm and any notification already posted with the same id, so
	     * the message neither fires later nor stays visible.
	     */
	    public void izbrisiNotifikaciju(int id) {
	        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  
	        CancelNotification(id); 
	        notificationManager.cancel(id);    
	       	Log.i("Unity", "Brisem notif. Sve");
	    }
	    
	    public void CancelNotification(int id) {
	        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	        Intent intent =new Intent(this, MyReceiver.class);
	        // Builds a PendingIntent equal to the one made in ScheudleNotif (same receiver class
	        // and request code). Cancelling it and removing it from AlarmManager stops the
	        // scheduled delivery.
	        PendingIntent sender = PendingIntent.getBroadcast(this, id, intent,0); 
	        sender.cancel();
	        alarmManager.cancel(sender);
	    }
	    
	    /**
	     * Clears only ids 100 to 103; a notification scheduled with any other id is left alone.
	     * The argument is ignored.
	     */
	    public void  CancelAllNotif(String poruka) {
	    	izbrisiNotifikaciju(100);
	    	izbrisiNotifikaciju(101);
	    	izbrisiNotifikaciju(102);
	    	izbrisiNotifikaciju(103);
	    } 
	    
	  //Notiffications  
	    
	    public void PodesiAktivanJezikIgre(String nesto){
	    	aktivanJezikIgre=nesto;
	    }
	    
	    public void PrivacyPolicy(String sta){
	    	// The online check runs on the caller's thread, and only the browser launch is posted
	    	// to the UI thread. The same pattern is used by RateGame and MoreGames.
	    	if (IsOnline()) {
	    	
	    		runOnUiThread(new Runnable() {
	    			@Override
	    			public void run() {	    			
	    						String url = "https://studio.example/privacy-policy-made-kids-apps/";
	    		        		Uri uri = Uri.parse(url);
	    						Intent webpageIntent = new Intent(Intent.ACTION_VIEW,uri);
	    					   startActivity(webpageIntent); 	
	    			}
	    		});
	    		
	    	}else{
	    		Toastuj("No internet connection. Please connect to the internet.");	
	    	}
	    }
	    
	    public void RateGame(String sta){
	    	if (IsOnline()) {
	    		
	    		runOnUiThread(new Runnable() {
	    			@Override
	    			public void run() {	    			
	    				// The store URL is built from this app's package name, for example
	    				// ".../details?id=com.pridario.coloringpagesforgirls".
	    				String url = "https://play.google.com/store/apps/details?id=" +context.getPackageName();
	    		        Uri uri = Uri.parse(url);
	    				Intent webpageIntent = new Intent(Intent.ACTION_VIEW,uri);
	    			   startActivity(webpageIntent); 	
	    			}
	    		});
	    		
	    	}else{
	    		Toastuj("No internet connection. Please connect to the internet.");	
	    	}
	    }
	    
	    public void FacebookLikeGeneral(String sta){
	    	if (IsOnline()) {	    		
	    		String facebookLinkMobile="fb://page/100000000000000"; //default - 
		    	String facebookLinkWeb="https://www.facebook.com/ExampleStudio";		    	
		    		if(isPackageInstalled("com.facebook.katana", getApplicationContext())) {					//fb instaliran
		    			//Facebook is installed       	
		    		}else{   			//fb nije instaliran
		               facebookLinkMobile=facebookLinkWeb;
		    		}
					Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
		    	    facebookIntent.setData(Uri.parse(facebookLinkMobile));
		    	    startActivity(facebookIntent);
		    	
	    	}else{
	    		Toastuj("No internet connection. Please connect to the internet.");	
	    	}
	    }
	    
	    public void MoreGames(String sta){
	    	if (IsOnline()) {
	    		
	    		runOnUiThread(new Runnable() {
	    			@Override
	    			public void run() {
	    				LogujFlurryDogadjaj("MoreGames");
	    				String url = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
	    		        Uri uri = Uri.parse(url);
	    				Intent webpageIntent = new Intent(Intent.ACTION_VIEW,uri);
	    			   startActivity(webpageIntent); 	
	    			}
	    		});
	    		
	    	}else{
	    		Toastuj("No internet connection. Please connect to the internet.");	
	    	}
	    }
	    
	    /**
	     * Maps a language key to a Facebook page link. A key not listed takes the same value as
	     * "Engleski", and a null key makes the String switch throw NullPointerException.
	     * VratiLinkZaFacebookLikeWeb uses the same keys for web addresses.
	     */
	    String VratiLinkZaFacebookLikeMobile(String aktivanJezikIgre){
	    	StringBuilder tekst=new StringBuilder(140);
	        switch (aktivanJezikIgre) {
			case "Engleski": 
				{ tekst.append("fb://page/100000000000001");break;}          
			case "Portugalski": 
				{ tekst.append("fb://page/100000000000003");break;}
			case "Italijanski": 
				{ tekst.append("fb://page/100000000000004");break;}
			case "Vijetnamski": 
				{ tekst.append( "fb://page/100000000000009");break;}
			case "Spanski": 
				{ tekst.append("fb://page/100000000000005");break;}
			case "Ruski":
				{ tekst.append("fb://page/100000000000007");break;}
			case "Nemacki": 
				{ tekst.append("fb://page/100000000000006");break;}
			case "Francuski": 
				{ tekst.append("fb://page/100000000000002");break;}
			case "Srpski": 
				{ tekst.append("fb://page/100000000000008");break;}
			default: 
				{ tekst.append("fb://page/100000000000001");break;}
	    	 	}  
	  	  return tekst.toString();
	  	  }
	    
	    String VratiLinkZaFacebookLikeWeb(String aktivanJezikIgre){
			StringBuilder tekst=new StringBuilder(140);
	        switch (aktivanJezikIgre) {
	        case "Engleski": 
	        	{tekst.append("https://www.facebook.com/example-page-en/");break;}
	        case "Portugalski": 
	        	{tekst.append("https://www.facebook.com/example-page-pt/");break;}
	        case "Italijanski": 
	        	{tekst.append("https://www.facebook.com/example-page-it/");break;}
	        case "Vijetnamski": 
	        	{tekst.append("https://www.facebook.com/example-page-vi/");break;}
	        case "Spanski": 
	        	{tekst.append("https://www.facebook.com/example-page-es/");break;}
	        case "Ruski":
	        	{tekst.append("https://www.facebook.com/example-page-ru/");break;}
	        case "Nemacki": 
	        	{tekst.append("https://www.facebook.com/example-page-de/");break;}
	        case "Francuski": 
	        	{tekst.append("https://www.facebook.com/example-page-fr/");break;}
	        case "Srpski": 
	        	{tekst.append("https://www.facebook.com/example-page-sr/");break;}
	        default: 
	        	{tekst.append("https://www.facebook.com/example-page-en/");break;}	
	    	}  
			return tekst.toString();
	    }
	   
		/**
		 * Each share method checks connectivity, then on the UI thread shows the loader, logs, and
		 * sends an ACTION_SEND intent for the image, pinned to one app's package. The try block
		 * covers only the check and the posting. The Runnable runs later on the UI thread, outside
		 * it.
		 */
		public void FaceImageShare(final String filename) {
			try {
			  if (IsOnline()) {
				  runOnUiThread(new Runnable() {
						@Override
						public void run() {
							 Loader("nesto");		
							 LogujFlurryDogadjaj("SHARESLIKE: FACEBOOK");
					         Log.i("EclipseLOG", "ShareSlikeFB");
							 
							Intent share = new Intent(Intent.ACTION_SEND);
					        share.setType("image/*");
					        Uri uri = getUriForShare(filename);
					        share.putExtra(Intent.EXTRA_STREAM, uri);
					        share.setPackage("com.facebook.katana"); 
					        startActivity(share);
					        	
						}
					});			  
						        
			  }else{
		    		Toastuj("No internet connection. Please connect to the internet.");		    	
		    	  }
			  
			  } catch (Exception e) {}	
			
		 }
		
		public void TwitterImageShare(String filename){
		 	 // The language is copied before posting, so the share text follows the language set
		 	 // at call time even if it changes before the Runnable runs.
		 	 String aktivan=aktivanJezikIgre;
			
		 	 
			try {
			  if (IsOnline()) {
				  runOnUiThread(new Runnable() {
						@Override
						public void run() {
							 Loader("nesto");		
							 LogujFlurryDogadjaj("SHARESLIKE: TWITTER");
					         Log.i("EclipseLOG", "ShareSlikeTwiiter");
										
					  Intent share = new Intent(Intent.ACTION_SEND);
				      share.setType("image/*");
				      Uri uri = getUriForShare(filename);
				          share.putExtra(Intent.EXTRA_STREAM, uri);  //koriscenje uri/fileprovider 
				     String text=VratiTextZaTwitterPhoto(aktivan); 
				      share.putExtra(Intent.EXTRA_TEXT, text);
				      share.setPackage("com.twitter.android"); 
				      startActivity(share);
				        	
						}
					});
						        
			  }else{
		    		Toastuj("No internet connection. Please connect to the internet.");		    	
		    	  }
			  
			  } catch (Exception e) {}	
		}
		
		/**
		 * Tweet text by language key; "Srpski", "Vijetnamski" and any key not listed get the
		 * English default. VratiTextZaDefaultPhoto follows the same pattern for the other share
		 * targets.
		 */
		String VratiTextZaTwitterPhoto(String aktivanJezik){
			StringBuilder tekst=new StringBuilder(140);
		    	        switch (aktivanJezik) {
					case "Engleski": { tekst.append("Download #ColoringPagesforGirls, #coloringbook #coloring, by @ExampleStudio: http://link.example/ColoringBookforGirls");break;}
					case "Spanski": { tekst.append("Descarga #JuegosdeColorearparaNi\u00f1as, #colorear #libroparacolorear de @ExampleStudio: http://link.example/ColoringBookforGirls");break;}
					case "Italijanski": { tekst.append("Scarica #GiochidaColorareperRagazze, #colorare #libridacolorare di @ExampleStudio: http://link.example/ColoringBookforGirls");break;}
					case "Ruski": { 
						tekst.append("\u0417\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u0435 #\u0420\u0430\u0441\u043a\u0440\u0430\u0441\u043a\u0438\u0434\u043b\u044f\u0414\u0435\u0432\u043e\u0447\u0435\u043a, #\u0440\u0430\u0441\u043a\u0440\u0430\u0441\u044c #\u0440\u0430\u0441\u043a\u0440\u0430\u0441\u043a\u0438\u0430\u043d\u0442\u0438\u0441\u0442\u0440\u0435\u0441\u0441, @ExampleStudio: http://link.example/ColoringBookforGirls");break;}
					
			    case "Francuski": { tekst.append("T\u00e9l\u00e9chargez #JeuxdeColoriagepourFilles, #coloriage #coloriagesantistress, de @ExampleStudio: http://link.example/ColoringBookforGirls");break;}
			    case "Portugalski": { tekst.append("Baixar  #JogosdePintarparaMeninas, #livrodecolorir #colorir, por @ExampleStudio: http://link.example/ColoringBookforGirls");break;}
			    case "Turski": { tekst.append("Indir #K\u0131zlari\u00e7inBoyamaOyunlar\u0131 #boyama #boyamakitabi @ExampleStudio taraf\u0131ndan: http://link.example/ColoringBookforGirls");break;}
			    default: { tekst.append("Download #ColoringPagesforGirls, #coloringbook #coloring, by @ExampleStudio: http://link.example/ColoringBookforGirls");break;}
			      	}  
		    	        return tekst.toString();
		}
		
		public void InstagramImageShare(final String filename){
			try {
				  if (IsOnline()) {
					  runOnUiThread(new Runnable() {
							@Override
							public void run() {	
								LogujFlurryDogadjaj("SHARESLIKE:INSTAGRAM");
								Loader("nesto");
								 Log.i("EclipseLOG", "ShareSlikeIN");
								
								Intent share = new Intent(Intent.ACTION_SEND);
							    share.setType("image/*");
							    Uri uri = getUriForShare(filename);
							    share.putExtra(Intent.EXTRA_STREAM, uri);
							    
							    share.setPackage("com.instagram.android"); 
							    startActivity(share);
								
							}
						});
										        
				  }else{
			    		Toastuj("No internet connection. Please connect to the internet.");			    	
			    }
				  
			} catch (Exception e) {}	
		}
		
		public void VKImageShare(String filename){
		 	 String aktivan=aktivanJezikIgre;
			
		 	 
			try {
			  if (IsOnline()) {
				  runOnUiThread(new Runnable() {
						@Override
						public void run() {
							 Loader("nesto");		
							 LogujFlurryDogadjaj("SHARESLIKE: VKontakte");
					         Log.i("EclipseLOG", "ShareSlikeIN");
										
					  Intent share = new Intent(Intent.ACTION_SEND);
				      share.setType("image/*");
				      Uri uri = getUriForShare(filename);
				      share.putExtra(Intent.EXTRA_STREAM, uri);  //koriscenje uri/fileprovider 
				      String text=VratiTextZaDefaultPhoto(aktivan);
				      share.putExtra(Intent.EXTRA_TEXT, text);
				      share.setPackage("com.vkontakte.android"); 
				      startActivity(share);
				        	
						}
					});
						        
			  }else{
		    		Toastuj("No internet connection. Please connect to the internet.");		    	
		    	  }
			  
			  } catch (Exception e) {}	
		}
		
		public void PinterestImageShare(String filename){
		 	 String aktivan=aktivanJezikIgre;
			
		 	 
			try {
			  if (IsOnline()) {
				  runOnUiThread(new Runnable() {
						@Override
						public void run() {
							 Loader("nesto");		
							 LogujFlurryDogadjaj("SHARESLIKE: Pinterest");
					         Log.i("EclipseLOG", "ShareSlikeIN");
										
					  Intent share = new Intent(Intent.ACTION_SEND);
				      share.setType("image/*");
				      Uri uri = getUriForShare(filename);
					  share.putExtra(Intent.EXTRA_STREAM, uri);  //koriscenje uri/fileprovider 
				      String text=VratiTextZaDefaultPhoto(aktivan);
				      share.putExtra(Intent.EXTRA_TEXT, text);
				      share.setPackage("com.pinterest"); 
				      startActivity(share);
				        	
						}
					});
						        
			  }else{
		    		Toastuj("No internet connection. Please connect to the internet.");		    	
		    	  }
			  
			  } catch (Exception e) {}	
		}
		
		/**
		 * This method sets no package on the intent, so the system lets the user pick the
		 * receiving app instead of targeting one.
		 */
		public void DefaultImageShare(String filename){
		 	 String aktivan=aktivanJezikIgre;
			
		 	 
			try {
			  if (IsOnline()) {
				  runOnUiThread(new Runnable() {
						@Override
						public void run() {
							 LogujFlurryDogadjaj("SHARESLIKE:DEFAULT");
							 Loader("nesto");								
					         Log.i("EclipseLOG", "ShareSlikeDefault");
										
					  Intent share = new Intent(Intent.ACTION_SEND);
				      share.setType("image/*");
				      Uri uri = getUriForShare(filename);
					  share.putExtra(Intent.EXTRA_STREAM, uri);  //koriscenje uri/fileprovider 
					  String text=VratiTextZaDefaultPhoto(aktivan);
				      share.putExtra(Intent.EXTRA_TEXT, text);
				      startActivity(share);
				        	
						}
					});
						        
			  }else{
		    		Toastuj("No internet connection. Please connect to the internet.");		    	
		    	  }
			  
			  } catch (Exception e) {}					 
		}
		
		private Uri getUriForShare(String shareImagePath) {

			  return FileProvider.getUriForFile(this,
						    "com.pridario.coloringpagesforgirls.fileprovider",
						    new File(shareImagePath));
			}
		
		public void SaveImage(final String filename){	
			
			// With permission, the copy runs on the UI thread now. Without it, a request is made
			// and the path is stored, because the grant arrives later through
			// onRequestPermissionsResult, which reads putanjaZaTrenutnuSliku.
			if (CheckExternalStoragePermision("aaa")) {
				Log.i("perm", "Ima permisiju");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						OsveziGaleriju(filename);						
					}
				});								
			}else{
				Log.i("perm", "NEMA permisiju zovi proveru");
				ProveriPermisijuExternalStorage("");
				putanjaZaTrenutnuSliku=filename; //sacuvaj ako ce posle da se odobri
			}
			
		}
		
		String VratiTextZaDefaultPhoto(String aktivanJezikIgre){
			StringBuilder tekst=new StringBuilder(140);
		    	        switch (aktivanJezikIgre) {
					case "Engleski": { tekst.append("Made with Coloring Pages for Girls Android app: http://link.example/ColoringBookforGirls");break;}
					case "Spanski": { tekst.append("Creado con la aplicaci\u00f3n de Android Juegos de Colorear para Ni\u00f1as: http://link.example/ColoringBookforGirls");break;}
					case "Italijanski": { tekst.append("Fatto con l'applicazione Android Giochi da Colorare per Ragazze: http://link.example/ColoringBookforGirls");break;}
					case "Ruski": { 
						tekst.append("\u0421\u043e\u0437\u0434\u0430\u043d\u0430 \u0441 \u043f\u043e\u043c\u043e\u0449\u044c\u044e \u0420\u0430\u0441\u043a\u0440\u0430\u0441\u043a\u0438 \u0434\u043b\u044f \u0414\u0435\u0432\u043e\u0447\u0435\u043a \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f \u0434\u043b\u044f Android: http://link.example/ColoringBookforGirls");break;}
					
			    case "Francuski": { tekst.append("Fabriqu\u00e9 avec Jeux de Coloriage pour Filles App Android: http://link.example/ColoringBookforGirls");break;}
			    case "Portugalski": { tekst.append("Feito com a aplica\u00e7\u00e3o Android Jogos de Pintar para Meninas: http://link.example/ColoringBookforGirls");break;}
			    case "Turski": { tekst.append("K\u0131zlar i\u00e7in Boyama Oyunlar\u0131 Android uygulamas\u0131 ile yarat\u0131ld: http://link.example/ColoringBookforGirls");break;}
			    default: { tekst.append("Made with Coloring Pages for Girls Android app: http://link.example/ColoringBookforGirls");break;}
			      	}  
		    	        return tekst.toString();
		}
		
		/**
		 * Copies the file into DCIM/GirlsColoringPages under its own name. For example,
		 * ".../page1.png" becomes DCIM/GirlsColoringPages/page1.png, and an existing file with
		 * that name is overwritten. It then registers the copy so gallery apps can list it.
		 */
		public void OsveziGaleriju(String filename){
			Log.i("Unity", "Osvezi galerijuuuuuuuuu");
			Log.i("Unity", filename);			
			
			File source = new File(filename); 
			String name = source.getName();
			File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			
			File newDir = new File(path, "GirlsColoringPages");
			// mkdirs creates any missing parent folders, and its result is not checked; if the
			// folder still does not exist, the copy fails with an IOException.
			if(!newDir.exists()) {
				newDir.mkdirs();
			}	
			
			File dest = new File(newDir.getAbsolutePath() + File.separator + name);
			 try {
				copy(source, dest);								
				 String imageurl=dest.getAbsolutePath();				
				 
				  ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.TITLE, "GirlsColoringPages");
					values.put(MediaStore.Images.Media.DESCRIPTION, "GirlsColoringPages");
					values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
					values.put(MediaStore.Images.ImageColumns.BUCKET_ID, "GirlsColoringPages");
					values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,"GirlsColoringPages");
					values.put(MediaStore.MediaColumns.DATA, imageurl);

					ContentResolver cr = getContentResolver();
					// The row points at the copied file through the DATA column. The scanner
					// broadcast below asks the media scanner to read that same path.
					cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				    
					
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					mediaScanIntent.setData(Uri.fromFile(dest));
					sendBroadcast(mediaScanIntent);
					
					Toastuj("Saved to Phone Gallery");

			} catch (IOException e) {
				// An IOException only logs here: no row is inserted, no scan is requested and no
				// toast is shown, so the caller gets no sign of failure.
				Log.i("Unity", "Baca Exception mamu li mu jebem "+e.toString());
			}
		}

		/**
		 * One transferTo call copies from offset 0 up to the source size. The streams are closed
		 * whether or not an exception is thrown.
		 */
		public void copy(File src, File dst) throws IOException {
		    try (FileInputStream inStream = new FileInputStream(src);
		         FileOutputStream outStream = new FileOutputStream(dst)) {
		        FileChannel inChannel = inStream.getChannel();
		        FileChannel outChannel = outStream.getChannel();
		        inChannel.transferTo(0, inChannel.size(), outChannel);
		    }
		}
		
		private boolean isPackageInstalled(String packagename, Context context) {
		    PackageManager pm = context.getPackageManager();
		    try {
		        // getPackageInfo throws NameNotFoundException for a package that is not installed,
		        // so the exception itself serves as the "not installed" answer.
		        pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		        return true;
		    } catch (PackageManager.NameNotFoundException e) {
		        return false;
		    }
		}		
		
		public void CheckInternetConnection(String eklipsa) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 		 
					if (cm != null) {
						for(NetworkInfo ni : cm.getAllNetworkInfo()) {
							// A network counts only if its type name is WIFI or MOBILE and it is
							// both connected and available; any one such network makes the answer
							// "ima".
							if((ni.getTypeName().equalsIgnoreCase("WIFI")||ni.getTypeName().equalsIgnoreCase("MOBILE"))&&ni.isConnected()&&ni.isAvailable()) {
								konektovan=true;	
							}
						}
								if(konektovan){
							UnityPlayer.UnitySendMessage("Communication", "CheckedInternet", "ima");				
								}else{
							UnityPlayer.UnitySendMessage("Communication", "CheckedInternet", "nema");	
								}
								 // The flag is reset here so the next CheckInternetConnection
								 // starts from false.
								 konektovan=false;  
					}			 
				}
			});
		}
		
		public void ProverSlobodnuMemoriju(String Nesto){			
			// za ext
			double memo=(getFreeExternalMemorySize())/(1024*1024); //bytes to mb
			// The external size is divided as a long before it becomes a double, so anything under
			// 1 MB, and the 0 returned on any failure, lands in this branch and falls back to the
			// app's internal files directory.
			if (memo==0) {
				Log.i(TAG,"Nema SD Kartica je: "+memo);
				try {
					File path = context.getFilesDir();
					memo=path.getFreeSpace()/(1024*1024);
					Log.i(TAG,"Nema SD Kartica MEM Tel je: "+memo);
					// For example, 80 MB free is below MinimalMemory (100), so the
					// "DialogsControl" object is told to show its low-memory dialog. Nothing is
					// sent when there is enough space.
					if (memo<MinimalMemory) {
						UnityPlayer.UnitySendMessage("DialogsControl", "LowMemoryDialog", "nema");	
					}
				} catch (Exception e) {}				
			}else{
				Log.i(TAG,"Ima SD Kartica je: "+memo);
				if (memo<MinimalMemory) {
					UnityPlayer.UnitySendMessage("DialogsControl", "LowMemoryDialog", "nema");	
				}
			}					
		}
		
		public static long getFreeExternalMemorySize(){
			File path;
			try {
				// When SECONDARY_STORAGE is unset, getenv returns null, new File(null) throws
				// NullPointerException, and the catch returns 0. Callers treat 0 as "no external
				// storage".
				String secStore = System.getenv("SECONDARY_STORAGE");
				path = new File(secStore);
				StatFs stat = new StatFs(path.getPath());
				long blockSizeLg = stat.getBlockSize();
				long availableBlocksLg = stat.getAvailableBlocks();
				// The result is the number of available blocks times the block size, in bytes.
				return availableBlocksLg * blockSizeLg;
			} catch (Exception e) {
				return 0;
			}
		}
		
		/**
		 * The argument is ignored. The dialog cannot be cancelled by the user, so it stays on
		 * screen until a dismissal from onResume or CekajIUgasiLoader.
		 */
		public void Loader(final String seksi){

			 runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
			  	// Each call replaces mAlertDialog. An earlier dialog still showing is no longer
			  	// referenced and is not dismissed by later calls.
			  	mAlertDialog = new AlertDialog.Builder(context).create();
			  	mAlertDialog.setCancelable(false);
			  	mAlertDialog.setTitle(R.string.please_wait_title);
			  	LayoutInflater mInflater = getLayoutInflater();
			  	View lView = mInflater.inflate(R.layout.view_loading, null);
			  	mAlertDialog.setView(lView);
			  	mAlertDialog.show();
			  }
			  });
			 }
			 
			 /**
			  * Posting to the UI thread lets callers on any thread show the toast, and the
			  * application context keeps the toast independent of the activity's window.
			  */
			 public void Toastuj(final String poruka){
				  runOnUiThread(new Runnable() {
				      @Override
				      public void run() {
				    	  Toast.makeText(getApplicationContext(), poruka, Toast.LENGTH_LONG).show();
				      }
				  });
				 }
		
		
		/**
		 * Uses the same WIFI/MOBILE test as CheckInternetConnection and answers from the networks
		 * as they are at the call.
		 */
		public boolean IsOnline(){
			 // Returns false when the ConnectivityManager is unavailable or when no network passes
			 // the test.
			 boolean online=false;
			 ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 		 
				if (cm != null) {
					for(NetworkInfo ni : cm.getAllNetworkInfo()) {
						if((ni.getTypeName().equalsIgnoreCase("WIFI")||ni.getTypeName().equalsIgnoreCase("MOBILE"))&&ni.isConnected()&&ni.isAvailable()) {
							online=true;	
						}
					}									 
				}
				
			return online;
		}
		
		@Override public void onLowMemory()
		  {
		    super.onLowMemory();
		    mUnityPlayer.lowMemory();
		  }

		  @Override public void onTrimMemory(int level)
		  {
		    super.onTrimMemory(level);
		    // Only the critical trim level is passed to Unity as low memory; other levels reach
		    // only the superclass.
		    if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
		      mUnityPlayer.lowMemory();
		    }
		  }
		  
		  // Pass any events not handled by (unfocused) views straight to UnityPlayer
		  @Override public boolean onKeyUp(int keyCode, KeyEvent event)     { return mUnityPlayer.injectEvent(event); }
		  @Override public boolean onKeyDown(int keyCode, KeyEvent event)   { return mUnityPlayer.injectEvent(event); }
		  @Override public boolean onTouchEvent(MotionEvent event)          { return mUnityPlayer.injectEvent(event); }
		  
		  @Override public boolean dispatchKeyEvent(KeyEvent event)
		  {
		    // ACTION_MULTIPLE events go straight to Unity. All other key events take the normal
		    // dispatch path, which reaches the onKeyDown and onKeyUp overrides above when no view
		    // consumes them.
		    if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
		      return mUnityPlayer.injectEvent(event);

		    return super.dispatchKeyEvent(event);
		  }

		  @Override public boolean onGenericMotionEvent(MotionEvent event)  { return mUnityPlayer.injectEvent(event); }
		  
		// Override this in your custom UnityPlayerActivity to tweak the command line arguments passed to the Unity Android Player
		// UnityPlayerActivity calls this from 'onCreate'
		protected String updateUnityCommandLineArguments(String cmdLine)
		{		
		  // Returns the extra unchanged, which may be null when the launch intent has no "unity"
		  // extra.
		  return cmdLine;
		}
		 
	      /**
	       * Empty body. Like every method below it, a call returns at once and does nothing.
	       */
	      void InicijalizujFlurry(){
	      }

	      /**
	       * Empty body, so the event logging done by MoreGames and the share methods has no
	       * effect.
	       */
	      public void LogujFlurryDogadjaj(String dogadjaj)
	      {
	    	  
	      }
		 
		 public void LogujNaAppsFlyer(String dogadjaj){
		 }
	    
		public void PageLike(String ime){
		}
		
		public void CallGoogleAppInvite(String poota){			
			
		}
		
		public void Line(String adsffds){

		}
		
		public void Telegram(String asdas){
	
		}

		public void Viber(String ljn){
		  
		}
		
	    public void Twitt(String text)
	    {
		  
		}
	    
	    public void TwitterFollow(String asdas){
		
		}
		
		public void VKLike(String asdas){
		}
		
		public void CompanyLike(String asdas){
		}
		
		/**
		 * Empty, like the other stubs here; the argument is ignored and nothing is shared.
		 */
		public void DefaultImageShareUnlock(String DejliSujnID){
		}
		
		public void ShowVideoAd(String asdasda){				
		}
		
		public void CheckVideoAds(String asdas){	
		}
		
		 public void SkloniChartboost(String kk){
		 }
		 
		 /**
		  * Empty. Gallery registration happens only through SaveImage and OsveziGaleriju.
		  */
		 public void RefreshGallery(String putanja){
			 
		 }
		 
		public void SetUpInstalledApps(String gdePoziva){			
		}
		
}

/*
 * Shows the upgrade screen, which offers two ways to unlock the premium version: a Google Play
 * in-app purchase, or an eight-digit activation code checked against a locally stored three-digit
 * ID. In onCreate the billing helper is set up asynchronously and the inventory is queried, and
 * the ad banner is loaded unless Options.premium is already set. Whichever path succeeds ends in
 * savePremium, which writes a marker string into premiumFile, and the banner is then hidden. The
 * upgrade button does one of two things, depending on whether the code field has been revealed by
 * tapping the pro image. The helper, the broadcast receiver and the ad view are released or paused
 * in the lifecycle methods at the bottom.
 */
package com.soltevel.parenting;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import inapp.billing.util.IabBroadcastReceiver;
import inapp.billing.util.IabHelper;
import inapp.billing.util.IabResult;
import inapp.billing.util.Inventory;
import inapp.billing.util.Purchase;

import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Random;

/**
 * Implements the listener interface so that IabBroadcastReceiver can call receivedBroadcast when
 * Play reports that purchases have changed.
 */
public class PayScreen extends Activity implements IabBroadcastReceiver.IabBroadcastReceiverListener {

	/**
	 * Created in startBillingSetup and set to null in onDestroy; the billing callbacks check for
	 * null so they stop once the activity is gone.
	 */
	IabHelper billingHelper;
	IabBroadcastReceiver purchaseReceiver;
	private ImageButton helpButton;
	private EditText codeInput; private TextView codeText, paragraph7Text;
	
	private LinearLayout adContainer;
	public static String logTag = "PayScreen";
	
	public static String premiumFile = "Premium.dat";

	com.google.android.gms.ads.AdRequest adRequest; 
	
	private ImageView proImage;
	
	
	/**
	 * Set by the setup callback; until then the upgrade button only shows a "setup in progress"
	 * toast instead of starting a purchase.
	 */
	private boolean billingReady=false;
	
	private ImageButton upgradeButton;
	
	/**
	 * When true, purchases use the static test SKU "android.test.purchased", and a bought item is
	 * consumed so it can be bought again.
	 */
	private boolean testMode=false;
	
	AdView adView=null;
	
	/**
	 * Holds this install's three-digit activation ID once getActivationId has created it.
	 */
	String codeFile="_codeap.dat";
	
	
	/** reads a local file, returns an empty string if it is missing or unreadable */
	private String readFile(String file){
		
		// A missing file returns an empty string, which getActivationId treats as "no ID yet".
		if ( !getBaseContext().getFileStreamPath(file).exists()) return "";
		  	 		         
        try {
            FileInputStream fis  = openFileInput(file);            		
			InputStreamReader isr = new InputStreamReader ( fis ) ;
			BufferedReader buffreader = new BufferedReader ( isr ) ;
			// Each line is stored with a newline appended, so a file holding 427 reads back as
			// "427\n".
			String readString = buffreader.readLine ( ) ;
			StringBuffer strBuffer  = new StringBuffer();
			
			while ( readString != null ) {
				strBuffer.append( readString + "\n" );
				readString = buffreader.readLine ( ) ;
			}
			buffreader.close ( ) ;
			isr.close ( ) ;
			fis.close ( ) ;
			return strBuffer.toString();
        }
        catch(Exception ex){
            // Any read error gives the same empty result as a missing file.
            ex.printStackTrace();           
        }   
        return "";
		
	}
     
	/** Consumes an owned "premium" item (used in test mode) */
	private void applyOwnedPremium(Inventory inventory) {
		// The inventory can be null when the query failed, so it is checked before use.
		if (inventory!=null && billingHelper!=null){
	        if(inventory.hasPurchase("premium"))
			try {
				// A null listener means no callback follows, and consume errors are swallowed.
				billingHelper.consumeAsync(inventory.getPurchase("premium"), null);
			} catch (Exception e) {
			}

		}
  }


/** write to a file  */
private void writeFile(String filename, String content){
	
	  try {
         // MODE_PRIVATE replaces any existing content instead of appending to it.
         FileOutputStream fos = openFileOutput(filename, MODE_PRIVATE);
         OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);
         outputStreamWriter.write(content   );
         outputStreamWriter.flush();
         outputStreamWriter.close();
         fos.close();
     } catch (IOException e) {
         e.printStackTrace();
     }
	
	 
}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payscreen);
		
		
		upgradeButton = findViewById(R.id.bUpgrade);
		helpButton = findViewById(R.id.bHelp);
		proImage = findViewById(R.id.bPro);
		codeInput=findViewById(R.id.editCode);
		codeText = findViewById(R.id.textCode);
		paragraph7Text = findViewById(R.id.tPara7);
		
		// Hidden by default; submitActivationCode uses this visibility to decide between the code
		// check and the Play purchase flow.
		codeInput.setVisibility(View.GONE);
		
		startBillingSetup(); //for Google in-app purchases
		
		upgradeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// One button serves both paths; see submitActivationCode for how the mode is
				// chosen.
				submitActivationCode();
			}
		});
		
		helpButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Write email to activation queries
				
				Intent actIntent = new Intent(Intent.ACTION_SENDTO,
						Uri.fromParts("mailto", "support@mail.example", null));
				// The subject carries the same activation ID that is shown on screen and checked
				// against the entered code.
				actIntent.putExtra(Intent.EXTRA_SUBJECT,
						"Activation of " + getResources().getString(R.string.app_name) + " ID " +  getActivationId());
			    startActivity(Intent.createChooser(actIntent, "Send email .."));
				
			}
		});
		

		proImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Make activation code visible
				codeInput.setVisibility(View.VISIBLE);
				// Calling getActivationId here creates and saves the ID on first use, so the ID
				// shown matches the one the code check reads back.
				codeText.setText("ID: " + getActivationId());
				paragraph7Text.setText("");
				
			}
		});
		
		// Options.premium is read only once, here; the banner is made visible and an ad is loaded
		// only when it is false.
		adContainer = findViewById(R.id.ll_advertising);

		/*If in activated page, remove ads*/
		if (Options.premium){
			// ensure that banner advertising is removed
		    adContainer.setVisibility(View.GONE);
		}else {
			
			adContainer.setVisibility(View.VISIBLE);
			
			adView = findViewById(R.id.adView);
			com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
			// Registers the device ID from resources as a test device for ad requests.
			builder.addTestDevice(this.getResources().getString(R.string.test_device));
			adRequest = builder.build();
	        adView.loadAd(adRequest);

		}
		
		/*Delete premium file for testing: Change testMode to true to test premium mode*/
		if (testMode) {
	        	File f=new File(premiumFile);
		     	f.delete();     	
	     }
		
	}
	
	
/** Get activation code**/	
private String getActivationId(){
	
	 String activeCode =  readFile(codeFile);
	 // Fewer than three characters covers both a missing file and an empty one.
	 if(activeCode.length() < 3){
	        // Initialize the active ID with a three digit number
	        Random rand = new Random();
	         // nextInt(899) returns 0 to 898, so the ID is always a three-digit number from 101 to
	         // 999.
	         int randomNum = rand.nextInt(899) + 101;
	        activeCode=String.valueOf( randomNum);			    	    
		   // Saving the ID means later calls, including the code check, see the same value.
		   writeFile(codeFile,  String.valueOf( randomNum));
	     }	
	 return activeCode;
	
}

/** Write into local premium file on local device	 */
private void savePremium(){
	 
	try {
        FileOutputStream fos=openFileOutput(premiumFile,  MODE_PRIVATE);
        OutputStreamWriter outputStreamWriter=new OutputStreamWriter(fos);
        // The marker is a fixed string; its content is not read anywhere in this class.
        outputStreamWriter.write("PREMIUM");
        outputStreamWriter.flush();
        outputStreamWriter.close();
        fos.close();
    } catch (IOException e) {
        e.printStackTrace();
        // A failed write is only logged, so premium status is not saved on disk in that case.
        Log.w(logTag, "savePremium: Problem saving file");
    }         	
 
}

/** After purchasing*/
IabHelper.OnIabPurchaseFinishedListener purchaseListener = 
  new IabHelper.OnIabPurchaseFinishedListener() {
	
	@Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase)
    {
      // Receives the result of launchPurchaseFlow via onActivityResult and the helper.
      Log.d(logTag, "onPurchaseFinishedListener");
  // Is it a failure?
      if (result.isFailure()) {
         // if the result is because the user already owned the solution, we're still good.
         if (result.getResponse() == 7) {
    	   // Response 7 (logged as already owned) counts as a success outside test mode: the
    	   // marker is saved and the banner hidden.
    	   Log.d(logTag, "onPurchaseFinished: Item already owned");
    	   
    	   if (testMode) {
    		   	File f=new File(premiumFile);
    	     	f.delete();	         
    	   } else {
    		   savePremium();
    		   	   adContainer.setVisibility(View.GONE); //Hide ad
    		   
    	   }
         } else if (result.getResponse() == 1) {
      	   // Response 1 (logged as cancelled) shows the banner again.
      	   Log.d(logTag, "onPurchaseFinished: Item CANCELED by the user");
      	 File f=new File(premiumFile);
	         f.delete();
	         adContainer.setVisibility(View.VISIBLE); //Unhide ad		    	   

         }
      
         // Any other failure code leaves state unchanged.
         return;
      }

         // A purchase whose developer payload does not match the configured string is ignored.
         if (!isPayloadValid(purchase)) {
      return;
     }

    
      String sku = getResources().getString(R.string.sku);
      // In test mode the returned purchase is compared with the static test SKU instead of the
      // real one.
      if (testMode) sku = "android.test.purchased";

         if (TextUtils.equals(purchase.getSku(), sku)) {

            if (testMode) {
		         try {
		        	 	        	 
                     	// Consuming lets the test item be bought again; consumeListener reports
                     	// the outcome with a toast.
                     	billingHelper.consumeAsync(purchase, consumeListener);
                 
                     	File f=new File(premiumFile);
				     	f.delete();
				     	
				    
				} catch (Exception e) {
				}
            } else {            
            	Toast.makeText(getApplicationContext(),"Configuring Premium version.. ",Toast.LENGTH_SHORT).show();

            }
	        
            // Runs in both modes once the SKU matches, so the marker is written and the ad hidden
            // either way.
            savePremium(); 
            
          //hide ad
   		   	adContainer.setVisibility(View.GONE);
            
         }

    }
  };
  

  IabHelper.OnConsumeFinishedListener consumeListener = 
      new IabHelper.OnConsumeFinishedListener() {

    // called when consumption is complete
     @Override
     public void onConsumeFinished(Purchase purchase, IabResult result) {
              // Stops if the helper was disposed in onDestroy before consumption finished.
              if (billingHelper == null) return; 
              
              if (result.isSuccess()) {
                          Toast.makeText(getApplicationContext(),"Consumed: Configuring Premium version..",Toast.LENGTH_SHORT).show();

            } else {
        	  

            	Toast.makeText(getApplicationContext(),"Problem consuming the purchased item..",Toast.LENGTH_SHORT).show();

           }
                       
        }
    };         
  
  
  // Called when the inventory query is complete
     IabHelper.QueryInventoryFinishedListener inventoryListener =  new IabHelper.QueryInventoryFinishedListener() {

     @Override
     public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

       Log.d(logTag, "Query inventory finished.");
       if (billingHelper == null) return;
       // In test mode an owned "premium" item is consumed before the result is checked;
       // applyOwnedPremium handles a null inventory.
       if (testMode) applyOwnedPremium(inventory);
       // Is it a failure?
            if (result.isFailure()) {

                     Log.e(logTag, "Failed to query inventory: " + result);

             return;
             }

         Log.d(logTag, "Query inventory was successful");
  

 // check for items we own. Notice that for each purchase, we check
 // the developer payload to see if it's correct!
         Purchase pro = inventory.getPurchase(getResources().getString(R.string.sku));
              // Ownership counts only if the purchase exists for the configured SKU and its
              // payload matches; otherwise the flag is cleared.
              Options.premium= (pro != null && isPayloadValid(pro));

                 if(Options.premium) {
        	   savePremium();
             Toast.makeText(getApplicationContext(),"Configuring Premium version.. ",Toast.LENGTH_SHORT).show();

             // Closes the pay screen once premium is confirmed from the inventory.
             finish();
                 }
     }
  };

  public boolean isPayloadValid(Purchase purchase) {
  
      // Compares against the same resource string that launchPurchaseFlow sends as the developer
      // payload, so only purchases started with that payload pass.
      if (   TextUtils.equals(purchase.getDeveloperPayload(), getResources().getString(R.string.inapp_payload))){
    	  return true;
      }
      
 return false;

  }
  
  /** Sets up Google in-app billing */
  public void startBillingSetup(){
      // Create the helper, passing it our context and the public key to verify signatures with
    
      String licKey= getResources().getString(R.string.lic1) +  
    		  		 getResources().getString(R.string.lic2) +
    		  		 getResources().getString(R.string.lic3);
     
      // The public key is the three string resources lic1, lic2 and lic3 joined in that order.
      billingHelper = new IabHelper( this, licKey);
      
      if (billingHelper == null) { 
    	  upgradeButton.setVisibility(View.INVISIBLE); //Hide the buttons on unsupported Android
    	  Toast.makeText(getApplicationContext(),"Please upgrade Android and/or Google play services",Toast.LENGTH_SHORT).show();

    	  return;
      }

      Log.d(logTag, "Starting up In-app Billing: ");
     // Setup is asynchronous; the receiver registration, the inventory query and billingReady all
     // wait for this callback.
     billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
          @Override
          public void onIabSetupFinished(IabResult result) {
              Log.d(logTag, "Setup finished.");

              if (!result.isSuccess()) {
                  // Oh no, there was a problem.
                  Log.w(logTag, "Problem setting up in-app billing: " + result);
                  // On failure billingReady stays false, so the upgrade button never starts a
                  // purchase.
                  Toast.makeText(getApplicationContext(),"Please upgrade your Android and/or Google Play services",Toast.LENGTH_SHORT).show();

                  return;
              }

         // Have we been disposed of in the meantime? If so, quit.
         if (billingHelper == null) return;

              // Register for broadcast messages about updated purchases.
              purchaseReceiver = new IabBroadcastReceiver(PayScreen.this);
              // The receiver calls receivedBroadcast when this action arrives, which queries the
              // inventory again.
              IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
              registerReceiver(purchaseReceiver, filter);

              // IAB is fully set up. Now, let's get an inventory of stuff we own.
              Log.d(logTag, "Setup successful. Querying inventory.");
              try {
                  billingHelper.queryInventoryAsync(inventoryListener);
              } catch (IabHelper.IabAsyncInProgressException e) {
            	  
                  Log.w(logTag, "Error querying inventory. Another async operation in progress.");
              }
              // Set even when the inventory query above threw, because setup itself succeeded.
              billingReady = true;

        }
      });         

}

    @Override
    public void receivedBroadcast() {
        Log.d(logTag, "Received broadcast notification. Querying inventory.");
        try {
            // The helper allows one async operation at a time; a clash is only logged and the
            // refresh is skipped.
            billingHelper.queryInventoryAsync(inventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(logTag, "Error querying inventory. Another async operation in progress.");
        }

    }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     // Handing the result to the helper is what delivers a finished purchase to purchaseListener.
     Log.d(logTag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
     // Pass on the activity result to the helper for handling
    if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
        // not handled, so handle it ourselves
     super.onActivityResult(requestCode, resultCode, data);
    } else {
        Log.d(logTag, "onActivityResult handled by IABUtil.");
    }
   }

	
	/**Pressing the submit button of activation screen */
	private void submitActivationCode(){
		
		/** Get the entered id */
		if ( codeInput.getVisibility()== View.VISIBLE ){
		 
			String typedString=codeInput.getText().toString();
			// The first three characters drop the newline that readFile adds after the stored ID.
			String actCodeStr=readFile(codeFile).substring(0, 3);
			 			 
				// At least eight characters are needed, because the check reads the last eight
				// digits of the number.
				if (typedString.isEmpty() || typedString.length() < 8 || actCodeStr.length() < 3){
					Toast.makeText(getApplicationContext(),"Invalid activation code",Toast.LENGTH_SHORT).show();
				}else {
				
					int app_code=Integer.parseInt(getResources().getString(R.string.APP_CODE).toString());
					int[] appCode=  {0, 0, 0}; //app code digits
			    	// Splits the three-digit app code into hundreds, tens and units, so 351
			    	// becomes 3, 5, 1; the ID is split the same way below.
			    	appCode[0] = (app_code/100) %10; appCode[1] = (app_code/10)  %10; appCode[2] =  app_code %10;
					
			    	int act_code=Integer.parseInt(actCodeStr);
			    	int[] actCode={0,0,0}; //activationCode		
					actCode[0] = (act_code/100) %10; actCode[1] = (act_code/10)  %10; actCode[2] =  act_code %10;
					
					int entered_value=Integer.parseInt(codeInput.getText().toString());		

					int[] typedNum={ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};			
					// typedNum[1] to [8] hold the last eight digits from left to right; slots 0
					// and 9 stay unused and digits 2 and 8 are never checked.
					typedNum[1] = (entered_value/10000000) %10;typedNum[2] = (entered_value/1000000) %10;typedNum[3] = (entered_value/100000) %10;
					typedNum[4] = (entered_value/10000)  %10;typedNum[5] = (entered_value/1000)  %10;typedNum[6] = (entered_value/100)  %10;
					typedNum[7] = (entered_value/10)  %10;typedNum[8] =  entered_value %10;
				    
			     //Start matching
					if (typedNum[1] !=  actCode[0]){ Toast.makeText(getApplicationContext(),"Invalid activation code",Toast.LENGTH_SHORT).show(); 
					}else if (typedNum[3] !=  appCode[0]){ Toast.makeText(getApplicationContext(),"Invalid activation code",Toast.LENGTH_SHORT).show(); 
					}else if (typedNum[4] !=  9 - actCode[1]){ Toast.makeText(getApplicationContext(),"Invalid activation code",Toast.LENGTH_SHORT).show(); 
					}else if (typedNum[5] !=  appCode[2]){ Toast.makeText(getApplicationContext(),"Invalid activation code",Toast.LENGTH_SHORT).show(); 
					}else if (typedNum[6] !=  9 - actCode[2]){ Toast.makeText(getApplicationContext(),"Invalid activation code",Toast.LENGTH_SHORT).show(); 
					}else if (typedNum[7] !=  9 - appCode[1]){ Toast.makeText(getApplicationContext(),"Invalid activation code",Toast.LENGTH_SHORT).show(); 		   
					}else {				
						// Reached only when all six digit rules hold: for ID 427 and app code 351,
						// digits 1, 3, 4, 5, 6 and 7 must be 4, 3, 9-2=7, 1, 9-7=2 and 9-5=4, so
						// 40371240 passes.
						Toast.makeText(getApplicationContext(),"Activation successful, configuring .. ",Toast.LENGTH_SHORT).show();
						savePremium();
						adContainer.setVisibility(View.GONE); //hide ad						    	    
							finish();
				    }
			 }			
					
		} else {
			
		//  Direct upgrade in Google play	
			if (billingReady) {
				// Purchasing starts only after billing setup has finished successfully.
				launchPurchaseFlow();
			} else {
				Toast.makeText(getApplicationContext(),"Google play in-app billing setup in progress !",Toast.LENGTH_SHORT).show();
				
			}
			
		}
		
	}	
	
	/** Starts the Google Play purchase flow */
	private void launchPurchaseFlow() {
		    
				  // Returns silently once the helper is gone after onDestroy.
				  if (billingHelper == null) return;
		      	  
				  try {
					  String sku = getResources().getString(R.string.sku);
				  // Must match the SKU used in purchaseListener, which makes the same test-mode
				  // swap.
				  if (testMode) sku = "android.test.purchased";
				  
					  // The payload passed here is what isPayloadValid later requires on every
					  // purchase it accepts.
					  billingHelper.launchPurchaseFlow(this, sku, 10001, purchaseListener, getResources().getString(R.string.inapp_payload));
					  
			     }
			  catch (IabHelper.IabAsyncInProgressException e) {
			         // Another billing operation is still running, so this tap is ignored apart
			         // from the log.
			         Log.w(logTag, "IabAyncInProgressException " + e);
			         
			  } catch (NullPointerException e){
				  
			  }
			  
	  }

	
	@Override
	public void onDestroy() {
		// adView is only set when ads were loaded in onCreate, hence the null check.
		if ( adView != null )
			adView.destroy();
		
		if ( billingHelper != null ){
			try {
				// Errors from dispose are logged and ignored so the rest of the cleanup still
				// runs.
				billingHelper.dispose();
			} catch (Exception e) {
				
				Log.w(logTag, "Probably service is not registered - ignore");
			} 
			// Nulling the helper makes pending billing callbacks return early.
			billingHelper=null;
		
		}
		
		if ( purchaseReceiver != null ) {
            // The receiver is non-null only if setup succeeded, which is when it was registered.
            unregisterReceiver(purchaseReceiver);
        }
		
		super.onDestroy();
	}
	
	
	@Override
	public void onPause() {
		// Pauses ad activity while the screen is not in the foreground.
		if ( adView != null )
			adView.pause();
		
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Resumes the ad after super.onResume, the reverse of the order used in onPause.
		if ( adView != null )
			adView.resume();
		
	}
	

}

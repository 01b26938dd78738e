/*
 * Manages one in-app product for an activity and tells subclasses when the premium state changes,
 * by calling onUpdateCompra on the UI thread. onCreate reads the stored payload and premium flag,
 * then IabHelper setup is followed by an inventory query that caches the price and currency and
 * updates the premium flag. A second billing path binds to the Play Store billing service in
 * onStart and unbinds it in onStop; purchaseAnItem and purchasedItems use that binding, and
 * purchase results come back through onActivityResult. Batch lifecycle events are forwarded, and a
 * redeemed Batch offer with features marks the app free and premium, then relaunches it.
 */
package list;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.android.vending.billing.IInAppBillingService;
import com.batch.android.Batch;
import com.batch.android.BatchUnlockListener;
import com.batch.android.Offer;
import com.valnodor.R;
import com.util.IabHelper;
import com.util.IabResult;
import com.util.Inventory;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityC extends AppCompatActivity implements BatchUnlockListener {
    /**
     * Product id used for the inventory query, for ownership checks and for matching owned items.
     */
    protected static final String PRODUCT_ID = "version.without.ads";
    private IabHelper mHelper;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Developer payload of the owned purchase, loaded from config in onCreate and replaced when a
     * purchase is read back.
     */
    private String developerPayload = "";
    private String token = "";
    /**
     * Localized price string from the inventory query; it stays empty until that query succeeds,
     * so takeValue returns an empty string before then.
     */
    private String preco = "";
    /**
     * In-memory premium flag. Every writer compares against it first, so onUpdateCompra is posted
     * only when the value actually flips.
     */
    private boolean isPremium;
    private String currencyCode = "";

    /**
     * Does nothing below Lollipop, because Window.setStatusBarColor only exists from that level
     * on.
     */
    public void setStatusBarColor( int color) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;
        // Each channel is scaled in place, truncated and masked back to its own bits. The input
        // alpha is dropped and replaced by 0xFF. For example, a blue value of 0x99 (153) becomes
        // 120 (0x78).
        Window window = getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // darken each colour channel, keeping the status bar opaque
        window.setStatusBarColor(0xFF000000 |
        (int) ((color&0x00FF0000)*0.7884701F) & 0x00FF0000 |
        (int) ((color&0x0000FF00)*0.7884701F) & 0x0000FF00 |
        (int) ((color&0x000000FF)*0.7884701F) & 0x000000FF);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the window draw the status-bar background, which setStatusBarColor needs in
            // order to take effect.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // Creates the connection before onStart runs, because onStart binds only when mServiceConn
        // is non-null.
        inicializeServCon();
        developerPayload = SharedConstant.getConfigString(this,"developerPayload","");
        // Starts from the last stored flag, so subclasses see the saved premium state until the
        // inventory query answers.
        isPremium = SharedConstant.getConfigBoolean(this,"premium",false);
        mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result)
            {
                // If setup fails, only a log line is written, and the stored price, currency and
                // premium values are kept.
                if (!result.isSuccess()) {
                    Log.d("TEST", "In-app Billing setup failed: " +
                            result);
                } else {
                    Log.d("TEST", "In-app Billing is set up OK");
                    // Queries details for the single-item list from queryAvailableItemsToPurchase,
                    // so the price of PRODUCT_ID can be read.
                    mHelper.queryInventoryAsync(true,queryAvailableItemsToPurchase(), new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            if (result.isSuccess()) {
                                preco = inv.getSkuDetails(PRODUCT_ID).getPrice();
                                currencyCode = inv.getSkuDetails(PRODUCT_ID).getCurrencyCode();
                                final boolean premium = (inv.hasPurchase(PRODUCT_ID));
                                // Stores the price and currency in config so other code can read
                                // them without a billing query.
                                SharedConstant.updateConfig(ActivityC.this,"price",preco);
                                SharedConstant.updateConfig(ActivityC.this,"currencyCode",currencyCode);
                                // Once a Batch offer has set appGratis, the inventory no longer
                                // writes premium. An inventory without the purchase therefore
                                // cannot revoke premium that was granted by an offer.
                                if(!SharedConstant.getConfigBoolean(ActivityC.this,"appGratis",false)) {
                                    SharedConstant.updateConfig(ActivityC.this, "premium", premium);
                                    if (premium != ActivityC.this.isPremium) {
                                        isPremium = premium;
                                        // Posted with runOnUiThread so that the subclass hook
                                        // always runs on the UI thread.
                                        runOnUiThread(updateCompraRunnable);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Batch.Unlock.setUnlockListener(this);
        Batch.onStart(this);
        // Binds on each start. This is paired with the unbind in onStop, so mService is usable
        // only between those two calls.
        if(mServiceConn != null){
            Intent serviceIntent =
                    new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onStop() {
        Batch.onStop(this);
        if (mServiceConn != null) {
            unbindService(mServiceConn);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Batch.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Batch.onNewIntent(this, intent);
        super.onNewIntent(intent);
    }

    /**
     * mService is set when the service connects and cleared when it disconnects. purchaseAnItem
     * checks for null to tell whether the binding is ready.
     */
    public void inicializeServCon(){
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
            }
        };
    }
    @Override
    public void onRedeemAutomaticOffer(Offer offer) {
        // Only offers that carry features grant premium; other redemptions are ignored.
        if (offer.hasFeatures()) {
            // Sets appGratis first, so later inventory queries in onCreate leave the premium flag
            // as it is.
            SharedConstant.updateConfig(this,"appGratis",true);
            SharedConstant.updateConfig(this,"premium",true);
            if(!isPremium) {
                isPremium = true;
                runOnUiThread(updateCompraRunnable);
            }
            // Shows a message whose single neutral button only dismisses the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.mensagem_app_gratis)
                    .setNeutralButton(R.string.botao_erro_nome_do_remedio, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
            // On a background thread, waits 3.5 seconds and then restarts the app's launch
            // activity with CLEAR_TOP, which removes the activities above it in the task.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(3500);
                        Intent i = getPackageManager()
                                .getLaunchIntentForPackage( getPackageName() );
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
    public void purchaseAnItem(String id){
        // verifica se o serviço de billing foi iniciado
        if(mService == null){
            return;
        }
        try {
            // Billing API version 3, product type "inapp", and a fresh random payload from
            // idGenerator for each attempt.
            Bundle buyIntentBundle = mService.getBuyIntent(3,getPackageName(),id, "inapp",idGenerator());
            // acesso o codigo de resposta
            int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");

            // A response code of 0 means success. Any other code returns without feedback.
            if(responseCode == 0){
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Request code 1001 routes the purchase flow's result to onActivityResult.
                startIntentSenderForResult(pendingIntent.getIntentSender(),1001, new Intent(),Integer.valueOf(0), Integer.valueOf(0),Integer.valueOf(0));
            }
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks the bound service for owned "inapp" items. If PRODUCT_ID is among them, it reads the
     * payload and token from the first purchase-data entry, stores premium, and notifies
     * subclasses when the flag changes.
     */
    public void purchasedItems(){
        Bundle ownedItems = null;
        try {
            ownedItems = mService.getPurchases(3, getPackageName(), "inapp",null);

            int response = ownedItems.getInt("RESPONSE_CODE");
            if(response == 0){
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String>  purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                if(ownedSkus.contains(PRODUCT_ID)){
                    String purchaseData = purchaseDataList.get(0);
                    try {
                        JSONObject jo = new JSONObject(purchaseData);
                        developerPayload = jo.getString("developerPayload");
                        token = jo.getString("purchaseToken");
                        SharedConstant.updateConfig(this,"developerPayload",developerPayload);
                        SharedConstant.updateConfig(this,"premium",true);
                        SharedConstant.updateConfig(this,"developerPayload",developerPayload);
                        if(!isPremium) {
                            isPremium = true;
                            runOnUiThread(updateCompraRunnable);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads isPremium when it runs, not when it is posted, so it passes the latest value.
     */
    private Runnable updateCompraRunnable = new Runnable() {
        @Override
        public void run() {
            onUpdateCompra(isPremium);
        }
    };

    /**
     * Hook for subclasses to update their UI; the base implementation does nothing.
     */
    public void onUpdateCompra(boolean val){}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Pass on the activity result to the helper for handling
        if (mHelper != null && data != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            // -1 equals Activity.RESULT_OK. Because a missing RESPONSE_CODE defaults to 0, it also
            // counts as success.
            if (resultCode == -1 && responseCode == 0) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    developerPayload = jo.getString("developerPayload");
                    token = jo.getString("purchaseToken");
                    SharedConstant.updateConfig(this,"developerPayload",developerPayload);
                    SharedConstant.updateConfig(this,"premium",true);
                    SharedConstant.updateConfig(this,"developerPayload",developerPayload);
                    if(!isPremium) {
                        isPremium = true;
                        runOnUiThread(updateCompraRunnable);
                    }
                    // After a successful purchase, reports RESULT_OK to the caller and closes this
                    // activity. If the purchase JSON fails to parse, the stack trace is printed
                    // and the activity stays open.
                    setResult(Activity.RESULT_OK);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * The inventory query asks about PRODUCT_ID only.
     */
    public ArrayList<String> queryAvailableItemsToPurchase(){
        ArrayList<String> skuList = new java.util.ArrayList<>();
        skuList.add(PRODUCT_ID);
        return skuList;
    }
    /**
     * Returns the price from its first digit onward, or an empty string if no digit is found. For
     * example, "R$ 4,99" gives "4,99". Setting i to the length stops the loop at the first digit.
     */
    public String takeValue(){
        String apelido="";
        for(int i=0;i < preco.length();i++){
            if(preco.charAt(i)=='0'|| preco.charAt(i)=='1'|| preco.charAt(i)=='2'|| preco.charAt(i)=='3'|| preco.charAt(i)=='4'|| preco.charAt(i)=='5'|| preco.charAt(i)=='6'|| preco.charAt(i)=='7'|| preco.charAt(i)=='8'|| preco.charAt(i)=='9'){
                apelido = preco.substring(i);
                i=preco.length();
            }
        }
        return apelido;
    }
    //gera um id unica  pro item comprado
    public String idGenerator(){
        // Builds "#" followed by 16 characters drawn from 62 symbols, 17 characters in all, for
        // example "#a9Kq0...". A new Random is created for each character.
        String cod = "#";
        for(int i=0;i<16;i++){
            int num = new Random().nextInt(62);
            cod=cod+convert(num);
        }
        return cod;

    }
    /**
     * Maps 0–9 to digits, 10–35 to a–z and 36–60 to A–Y. Any other value, which for nextInt(62)
     * means only 61, falls through to "Z".
     */
    private String convert(int num){
        if(num == 0){
            return "0";
        }
        if(num == 1){
            return "1";
        }
        if(num == 2){
            return "2";
        }
        if(num == 3){
            return "3";
        }
        if(num == 4){
            return "4";
        }
        if(num == 5){
            return "5";
        }
        if(num == 6){
            return "6";
        }
        if(num == 7){
            return "7";
        }
        if(num == 8){
            return "8";
        }
        if(num == 9){
            return "9";
        }
        if(num == 10){
            return "a";
        }
        if(num == 11){
            return "b";
        }
        if(num == 12){
            return "c";
        }
        if(num == 13){
            return "d";
        }
        if(num == 14){
            return "e";
        }
        if(num == 15){
            return "f";
        }
        if(num == 16){
            return "g";
        }
        if(num == 17){
            return "h";
        }
        if(num == 18){
            return "i";
        }
        if(num == 19){
            return "j";
        }
        if(num == 20){
            return "k";
        }
        if(num == 21){
            return "l";
        }
        if(num == 22){
            return "m";
        }
        if(num == 23){
            return "n";
        }
        if(num == 24){
            return "o";
        }
        if(num == 25){
            return "p";
        }
        if(num == 26){
            return "q";
        }
        if(num == 27){
            return "r";
        }
        if(num == 28){
            return "s";
        }
        if(num == 29){
            return "t";
        }
        if(num == 30){
            return "u";
        }
        if(num == 31){
            return "v";
        }
        if(num == 32){
            return "w";
        }
        if(num == 33){
            return "x";
        }
        if(num == 34){
            return "y";
        }
        if(num == 35){
            return "z";
        }
        if(num == 36){
            return "A";
        }
        if(num == 37){
            return "B";
        }
        if(num == 38){
            return "C";
        }
        if(num == 39){
            return "D";
        }
        if(num == 40){
            return "E";
        }
        if(num == 41){
            return "F";
        }
        if(num == 42){
            return "G";
        }
        if(num == 43){
            return "H";
        }
        if(num == 44){
            return "I";
        }
        if(num == 45){
            return "J";
        }
        if(num == 46){
            return "K";
        }
        if(num == 47){
            return "L";
        }
        if(num == 48){
            return "M";
        }
        if(num == 49){
            return "N";
        }
        if(num == 50){
            return "O";
        }
        if(num == 51){
            return "P";
        }
        if(num == 52){
            return "Q";
        }
        if(num == 53){
            return "R";
        }
        if(num == 54){
            return "S";
        }
        if(num == 55){
            return "T";
        }
        if(num == 56){
            return "U";
        }
        if(num == 57){
            return "V";
        }
        if(num == 58){
            return "W";
        }
        if(num == 59){
            return "X";
        }
        if(num == 60){
            return "Y";
        }
        return "Z";
    }

}

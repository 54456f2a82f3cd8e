/*
 * Wraps the Play Billing client for one activity: it connects to the billing service, loads owned
 * in-app purchases (plus subscriptions when the device supports them), checks each purchase's
 * signature and reports the verified ones to a BillingUpdatesListener. Every request (loading, SKU
 * lookup, purchase flow, consumption) goes through executeServiceRequest. That method runs the
 * request at once when the connection flag is set; otherwise it starts a connection and runs the
 * request only after a successful setup. Both the initial load and the client's own purchase
 * callbacks end in onPurchasesUpdated, which fills the shared purchaseList and hands it to the
 * listener.
 */
package com.jalmemex.bis.Billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Because the constructor registers this object as the client's listener, purchases finished
 * through launchBillingFlow also come back to onPurchasesUpdated in this class.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private BillingClient mBillingClient;
    /**
     * Starts false, so the first request always triggers a connection. It becomes true only after
     * a setup that reports OK, and false again on disconnect.
     */
    private boolean serviceIsConnected;
    private Activity activity;
    /**
     * Holds the last setup response code, whatever its outcome. It stays at the -1 sentinel until
     * the first setup callback arrives.
     */
    private int billingClientResponseCode = BillingManager.BILLING_MANAGER_NOT_INITIALIZED;
    /**
     * Verified purchases, added by handlePurchase. It is cleared only before a full reload, and
     * this same list instance is what the listener receives.
     */
    private final List<Purchase> purchaseList = new ArrayList<>();
    private BillingUpdatesListener billingUpdatesListener;

    private static final int BILLING_MANAGER_NOT_INITIALIZED = -1;


    /**
     * Key string handed to Security.verifyPurchase for every signature check in
     * verifyValidSignature.
     */
    private static final String BASE_64_ENCODED_PUBLIC_KEY ="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmat0FiTStpBaRHYp66D6jXxc8aRxBSJ+Sj7c+LrjH9/MotdEMChK/O83VqSO/A+ffWL185foxUERNc4B0ZWso11P05+0S0tCq0goE1TSP70oXTahAYtSpOs447Rw87PXVlnm7pyCrAnD+i/boPD2pe4QInc4ht9JW0JnkzaiQeEOUcgC1E/TGEVzMRdz2w2nEhwDLCUoj42sUB5W1Ih4mdFMdM7JZ1IKTOwUQgjxeaRrM1S+qBuCQcNKDeyBIBqbM0PJCc2W3uAxwqFJUYTKTF+6n3RKBdGRTSsQKPhH4nh/M0ri9y4vzcIc8kjdW25wNkeYe9UX8W1y2O512uqPqwIDAQAB";
    private static final String TAG ="BillingManager";

    public BillingManager(Activity activity,BillingUpdatesListener billingUpdatesListener){
        this.activity=activity;
        this.billingUpdatesListener = billingUpdatesListener;


        //Configuration du Billing Client

        /*

            + parametre 1 : Activity
            + enablePendingPurchases : active les achats en attente
            + setListener : la classe qui implémente l'interface PurchasesUpdatedListener
                        ici c'est le présent fichier : cest à dire BillingManager.java
         */
        mBillingClient=BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this)
                .build();

        //On lance la connection au service Google Play
        startServiceConnection(new Runnable() {
            // This task runs only if the first setup reports OK. Otherwise no purchases are loaded
            // until a later request reconnects through executeServiceRequest.
            @Override
            public void run() {
                //lancement de la lecture de l'état des achats
                loadInfoPurchase();
            }
        });
    }


                //=============================================  [CONNECTION SERVICE]  =================================================
    /**
     *  Mécanisme de connection au service Google Play qui gère toutes les informations liées aux
     *  achats qu'ils soit réalisés ou à réaliser
     *  Cette connection doit être réalisée obligatoirement avant toute autre action
     *  Cette méthode est asynchrone.
     *  @param executeOnSuccess Runnable -  ici exécution du code [A]
     */
    private void startServiceConnection(final Runnable executeOnSuccess){
        Log.d(TAG,"Début de tentative de connaction");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                Log.d(TAG, "service connécté => réponse : " + result.getDebugMessage());
                // The code is recorded before the OK check, so billingClientResponseCode also
                // keeps failure codes.
                billingClientResponseCode = result.getResponseCode();

                // Only an OK result sets the flag and runs the pending task. On any other code the
                // task is dropped and the flag keeps its previous value.
                if(billingClientResponseCode == BillingClient.BillingResponseCode.OK){
                    serviceIsConnected=true;
                    if(executeOnSuccess != null){
                        Log.d(TAG, "tache a éxécuter");
                        executeOnSuccess.run(); //[A] execution de la tache
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "service non connecté");
                // Clearing the flag makes the next executeServiceRequest start a new connection
                // instead of calling the client directly.
                serviceIsConnected = false;
            }
        });

    }

    /**
     * When disconnected, the runnable becomes the success task of a fresh connection, so it runs
     * later from the setup callback rather than before this method returns. If that setup fails,
     * the runnable never runs.
     */
    private void executeServiceRequest(Runnable runnable){
        if(serviceIsConnected){
            Log.d(TAG, "Service connecté => exécution de la tache demandée");
            runnable.run();
        } else {
            Log.d(TAG, "Service non connecté => demande de connection pour exécution de la tache)");
            startServiceConnection(runnable);
        }
    }


            //=============================================  [CONNECTION SERVICE]  =================================================


                //=============================================  [LOAD PURCHASE]  =================================================

    private void loadInfoPurchase(){
        //Déclenche l'exécution du code ci-dessous
            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "LoadInfoPurchase  : Début de requete");

                    // The INAPP result is the base object: its list later receives the
                    // subscriptions, and only its response code is checked by
                    // onLoadInfoPurchaseFinish.
                    Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    int responseCode = purchasesResult.getResponseCode();

                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        Log.d(TAG, "Récupératiion achat ok");
                    }

                    //lecture si les abonnements sont pris en compte dans l'application et si
                    //l'appareil est compatible
                    if(isSubsPossible()){
                        Purchase.PurchasesResult subscriptionResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);

                        // A failed subscription query is only logged. The in-app result still goes
                        // on, so the listener can get in-app purchases without subscriptions.
                        if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.d(TAG, "Récupérations abbonnements OK");

                            //les abonnements sont ajoutés à la liste des achats
                            purchasesResult.getPurchasesList().addAll(subscriptionResult.getPurchasesList());

                        } else {
                            Log.d(TAG, "Erreur lors de la récupération des abonneents");
                        }
                    }else if(responseCode == BillingClient.BillingResponseCode.OK){
                        Log.d(TAG, "Recupération achat ok mais abonnements non gérés");
                    }

                    if(responseCode != BillingClient.BillingResponseCode.OK){
                        Log.d(TAG, "Probleme dans la récupération des achats : " + responseCode);
                    }

                    // This is called even when the in-app query failed; the failure is filtered
                    // out in onLoadInfoPurchaseFinish.
                    onLoadInfoPurchaseFinish(purchasesResult);
                }
            });
    }


    private void onLoadInfoPurchaseFinish(final Purchase.PurchasesResult purchasesResult){
        // For example, if the INAPP query returns a non-OK code, the method returns early:
        // purchaseList keeps its earlier contents and the listener is not called.
        if (mBillingClient == null || purchasesResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.d(BillingManager.TAG, "BillingClient est null ou une réponse à échouée");
            return;// Failed to query for purchases.
        }else{
            Log.d(TAG,"Liste des achats récupérés");
            // Clearing first keeps a reload from duplicating entries left by an earlier load,
            // since handlePurchase only appends.
            purchaseList.clear();
            // Reuses the live-update path with the query's own BillingResult. It is known to be OK
            // here, so the OK branch runs and every returned purchase is verified.
            onPurchasesUpdated(purchasesResult.getBillingResult(), purchasesResult.getPurchasesList());
        }
    }
    private boolean isSubsPossible(){
        // Feature support is asked again on every load rather than cached.
        int responseCode = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode();
        if(responseCode != BillingClient.BillingResponseCode.OK){
            Log.d(TAG,"Abonement non supporté...");
        }
        return (responseCode == BillingClient.BillingResponseCode.OK);
    }
        //=============================================  [LOAD PURCHASE]  =================================================



                //=============================================  [UPDATE PURCHASESS]  =================================================

    private void handlePurchase(Purchase purchase){
        // A purchase with a bad signature is left out of purchaseList. The remaining purchases are
        // still reported to the listener.
        if(!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())){
            Log.d(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }

        Log.d(TAG, "Got a verified purchase: " + purchase);

        purchaseList.add(purchase);


    }
    /**
     * Appelé par le Billing Client après un achat, et après la lecture des achats
     * (onLoadInfoPurchaseFinish)
     */

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        Log.d(TAG, "    -   onPurchasesUpdate" );

        // Only an OK result notifies the listener. Cancellation and every other code just log, so
        // the application hears nothing in those cases.
        switch (result.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                Log.d(TAG, "Gère les achats mis à jour");

                // A null list with an OK code still calls the listener, with whatever purchaseList
                // already holds.
                if (purchases != null){
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                }

                // The listener receives the field itself, so later loads or purchases change the
                // list it was given.
                billingUpdatesListener.onPurchasesUpdated(purchaseList);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.d(TAG, "Abandon des achats par l'utilisateur ");
                // Handle an error caused by a user cancelling the purchase flow.
                break;
            default:
                Log.d(TAG,"      ----- E R R E U R    -----   : " + result.getDebugMessage());
                Log.d(TAG,"      ----- E R R E U R    -----   : " + result.getResponseCode());
        }
    }







    /**
     * Query SkuDetails
     */
    public void querySkuDetailsAsync(final String itemType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        // The caller's listener is called from the client's asynchronous callback, not during this
        // method. It is never called if the connection setup fails.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                // itemType is expected to be one of the BillingClient.SkuType values, such as
                // INAPP or SUBS, matching the SKUs listed.
                params.setSkusList(skuList).setType(itemType);
                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                        listener.onSkuDetailsResponse(result, skuDetailsList);
                    }
                });
            }
        });
    }

    /**
     * Lance l'achat sans liste d'anciens SKU
     * @param skuDetails
     * @param accountID
     */
    public void initiatePurchaseFlow(final SkuDetails skuDetails, final String accountID) {
        // skuDetails is dereferenced here, so a null argument fails before any service request is
        // made.
        Log.d(TAG, "SkuDetails : " + skuDetails.toString());
        // Delegates with a null old-SKU list.
        initiatePurchaseFlow(skuDetails, null, accountID);
    }


    /**
     * Callbacks vers l'application pour les mises à jour des achats
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();
        void onConsumeFinished(String token, BillingResult result);
        /**
         * Called with the shared purchaseList after each OK update.
         */
        void onPurchasesUpdated(List<Purchase> purchases);
    }


    /**
     * Start a purchase flow
     */
    public void initiatePurchaseFlow(final SkuDetails skuDetails, final ArrayList<String> oldSkus,
                                     final String accountID) {

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                    Log.d(TAG,"SkuDetails   : " + skuDetails.toString());
                    // The built params carry only skuDetails.
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                    Log.d(TAG,"BillinfFlowParams :  : " + billingFlowParams.toString());
                // Send billingFlowParams to billingClient and start the purchase flow
                mBillingClient.launchBillingFlow(activity, billingFlowParams);
            }
        });
    }



                //=============================================  [UPDATE PURCHASESS]  =================================================


                //=============================================  [VERIFICATION SIGNATURE]  =================================================

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            // Security.verifyPurchase may throw IOException; it is mapped to false so
            // handlePurchase skips the purchase instead of failing.
            return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY,signedData, signature);
        } catch (IOException e) {
            Log.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

                //=============================================  [VERIFICATION SIGNATURE]  =================================================


                //=============================================  [CONSOMMATION PURCHASS]  =================================================

    /**
     * Consomme l'achat correspondant au jeton ; le résultat est transmis au listener.
     * @param purchaseToken
     * @param listener
     */
    public void consumePurchase(final String purchaseToken, final ConsumeResponseListener listener){
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // The token identifies the purchase to consume, usually taken from a Purchase in
                // the list the listener received.
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();

                    // The result goes straight to the caller's listener. purchaseList is not
                    // changed here, so the consumed purchase stays in it until the next reload.
                    mBillingClient.consumeAsync(consumeParams,listener);
            }
        });
    }


}

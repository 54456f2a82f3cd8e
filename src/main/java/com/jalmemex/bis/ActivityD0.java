/*
 * Shows a shop of token packs read from the Firestore products collection, adds Play Billing price
 * data to each pack, and credits the user's token balance when a purchase is consumed.
 * getListProduct fills listProduit. updatePrice then fetches in-app SKU details by product id and
 * sets each pack's title, price, flags and saving before refreshing the adapter. A click calls
 * purchase directly when the user is connected; otherwise the row is kept in lastPosition and
 * connectUser resumes it after login. UpdateListener receives completed purchases, consumes each
 * in-app one and adds its tokens to jet, which getUserData loaded from the user's document; the
 * new total is written back and displayed.
 */
package com.jalmemex.bis;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.jalmemex.bis.Billing.BillingManager;
import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.adapter.AdapterProduit;
import com.jalmemex.bis.dialog.InformationDialog;
import com.jalmemex.bis.dialog.QuestionDialog;
import com.jalmemex.bis.firebase.ProduitHelper;
import com.jalmemex.bis.firebase.UserData;
import com.jalmemex.bis.firebase.UserHelper;
import com.jalmemex.bis.object.Produit;
import com.jalmemex.bis.view.AfficheurView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

public class ActivityD0 extends BaseActivity {

    private static final String TAG = "  ----   Activity D0";

    /**
     * Products in Firestore POSITION order; the adapter shares this list, so it is cleared and
     * refilled in place rather than replaced.
     */
    private List<Produit> listProduit = new ArrayList<>();
    private AdapterProduit adapter;

    private AppData appData;
    private FirebaseUser user;

    private BillingManager billingManager;

    /**
     * Current token balance; it stays 0 until getUserData succeeds, and each consumed purchase
     * adds to it before it is written back.
     */
    private int jet;
    /**
     * Row index of a purchase waiting for login, or -1 when there is none; purchase resets it, and
     * deconnectUser drops it and tells the user.
     */
    private int lastPosition;

    /**
     * Display of the token balance, updated after every load, credit or logout.
     */
    private AfficheurView jetonsV;


// ****************************************************************************************
// Définition d'un listener sur la facturation (billing)
// ****************************************************************************************

    private class UpdateListener implements BillingManager.BillingUpdatesListener {

        public UpdateListener() {
        }

        @Override
        public void onBillingClientSetupFinished() {
        }

        @Override
        public void onConsumeFinished(String token, BillingResult result) {
        }

        /**
         * Each purchase is matched to a product by SKU, and purchases whose SKU is not in
         * listProduit are skipped. Only in-app products in the PURCHASED state are consumed, so
         * other states are left alone. The index is kept as final so the consume callback credits
         * that product's token count.
         */
        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            Log.d(TAG, "   ---   onPurchasesUpdated   ---   ");
            Log.d(TAG, "   ---   onPurchasesUpdated   ---   Taille de la liste : " + purchases.size());

            for (Purchase purchase : purchases) {
                final int index = findIndex(purchase.getSku());
                Log.d(TAG, "   ---   onPurchasesUpdated   ---   Purchase : " + purchase);
                Log.d(TAG, "   ---   onPurchasesUpdated   ---   Purchase : " + purchase.getSku());
                Log.d(TAG, "   ---   onPurchasesUpdated   ---   Index : " + index);
                if (index != -1) {
                    // SkuDetails are only set by updatePrice, so this match relies on price
                    // details having loaded for that product.
                    final String type = listProduit.get(index).getSkuDetails().getType();

                    switch (type) {
                        case BillingClient.SkuType.INAPP:
                            Log.d(TAG, "   ---   onPurchasesUpdated   ---   Index : OK");
                            Log.d(TAG, "   ---   onPurchasesUpdates   ---   PurchaseState : " + purchase.getPurchaseState());
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                Log.d(TAG, "   ---   onPurchasesUpdated   ---   Purchased");
                                // Consuming lets the in-app product be bought again. Tokens are
                                // credited only after consumption reports OK; otherwise a toast is
                                // shown and the balance is left unchanged.
                                billingManager.consumePurchase(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                                        Log.d(TAG, "   ---   onPurchasesUpdated   ---   Réponse consommation");
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            Log.d(TAG, "   ---   onPurchasesUpdated   ---   Réponse consommation ok");
                                            // Example: a balance of 20 plus a pack of 50 tokens
                                            // gives 70, which is saved under the user's uid and
                                            // shown at once.
                                            jet += listProduit.get(index).getJetons();
                                            UserHelper.updateJetons(user.getUid(), jet);
                                            jetonsV.setVal(jet);
                                        }
                                        else {
                                            Toast.makeText(ActivityD0.this, getString(R.string.ccc6), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }

                            break;

                        case BillingClient.SkuType.SUBS:
                            // Inutilisé pour le moment
                            break;
                    }
                }
            }
        }
    }



// ****************************************************************************************
// Création
// ****************************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The screen layout is inflated and added into the inherited mainView container rather
        // than set as the content view.
        View contentView = inflater.inflate(R.layout.activity_d0, null, false);
        context = this;
        mainView.addView(contentView);
        setIcon(R.drawable.shop);
        setTitre(R.string.choix4);
        basView.setNext(0);

        final ListView listV = findViewById(R.id.list);
        jetonsV = findViewById(R.id.jetonsV);

        // No purchase is pending at start.
        lastPosition = -1;

        // Reception de la base de donnees
        appData = AppData.getInstance();
        user = appData.getUser();

        // Gestion de l'achat
        UpdateListener updateListener = new UpdateListener();
        // The billing manager must exist before getListProduct, because its success path calls
        // updatePrice, which queries SKU details through it.
        billingManager = new BillingManager(ActivityD0.this, updateListener);

        // The balance is loaded here only for a logged-in user; otherwise connectUser loads it
        // after login.
        if (AppData.isConnect()) {
            getUserData();
        }

        // The adapter is attached before the first load because the Firestore callback notifies
        // it.
        adapter = new AdapterProduit(ActivityD0.this, listProduit);
        listV.setAdapter(adapter);
        getListProduct();
    }

    @Override
    protected void connectUser() {
        // After a login, the user and the balance are refreshed, and any product clicked while
        // logged out is bought now.
        super.connectUser();
        user = appData.getUser();
        getUserData();
        if (lastPosition != -1) {
            purchase(lastPosition);
        }
    }

    @Override
    protected void deconnectUser() {
        // On logout, a purchase waiting for login is abandoned with an error dialog, and the
        // displayed balance drops to 0.
        super.deconnectUser();
        if (lastPosition != -1) {
            lastPosition = -1;
            InformationDialog informationDialog = new InformationDialog(ActivityD0.this);
            informationDialog.setTitre("Erreur de connexion");
            informationDialog.setInformation(getString(R.string.ccc3));
            informationDialog.show();
        }
        jetonsV.setVal(0);
    }



// ****************************************************************************************
// Gestion des clicks
// ****************************************************************************************

    public void clickUpdate(View v) {
        // When helpManager returns true, the click counts as a help request and the reload is
        // skipped; the other click handlers use the same guard.
        if (helpManager(v.getId(), getString(R.string.update))) {
            return;
        }
        getListProduct();
    }

    public void clickBesace(View v) {
        int id = v.getId();
        String aide;
        // Both views only show help text; the string depends on which view was clicked.
        if (id == R.id.besace) {
            aide = getString(R.string.aide_055);
        }
        else {
            aide = getString(R.string.aide_056);
        }
        helpManager(id, aide);
    }


    public void clickPrev(View v) {
        if (helpManager(v.getId(), getString(R.string.aide_006))) {
            return;
        }
        // Back and home both just close this screen.
        finish();
    }

    public void clickHome(View v) {
        if (helpManager(v.getId(), getString(R.string.aide_007))) {
            return;
        }
        finish();
    }

    public void clickTitrePrincipal(View v) {
        helpManager(v.getId(), getString(R.string.aide_053));
    }

    public void clickProduit(View v) {

        if (helpManager(v.getId(), getString(R.string.aide_052))) {
            return;
        }

        // The row's tag must hold its Integer position. It is stored first so the purchase can
        // resume after login.
        lastPosition = (int) v.getTag();

        // When logged out, a yes/no dialog offers to connect. Only OK calls clickConnect, and
        // connectUser then calls purchase with the stored position.
        if (! AppData.isConnect()) {
            QuestionDialog questionDialog = new QuestionDialog(ActivityD0.this);
            questionDialog.setTitre(getString(R.string.noconnect));
            questionDialog.setQuestion(getString(R.string.ccc4));
            questionDialog.setOkButton(getString(R.string.oui));
            questionDialog.setCancelButton(getString(R.string.non));
            questionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (questionDialog.getRetour() == QuestionDialog.OK) {
                        clickConnect(null);
                    }
                }
            });
            questionDialog.show();
        }
        else {
            purchase(lastPosition);
        }

    }


    private void purchase(int position) {

        // Clearing lastPosition first stops connectUser from repeating this purchase.
        lastPosition = -1;
        final Produit prod = listProduit.get(position);
        Log.d(TAG, "Click Produit : " + position);
        Log.d(TAG, "     Produit :   SkuId   : " + prod.getId());
        Log.d(TAG, "                 Prix    : " + prod.getPrix());

        // Products without SKU details cannot be bought: the price query failed or did not return
        // their id. They show an information dialog instead.
        if (prod.getSkuDetails() != null) {

            final String type = prod.getSkuDetails().getType();

            switch (type) {
                case BillingClient.SkuType.INAPP:
                    Log.d(TAG, "Achat inapp type");
                    Log.d(TAG, "SKU : " + prod.getSkuDetails().getSku());
                    billingManager.initiatePurchaseFlow(prod.getSkuDetails(), BillingClient.SkuType.INAPP);
                    break;
                case BillingClient.SkuType.SUBS:
                    // For a subscription, every SUBS SKU in the list, the chosen one included, is
                    // passed as an old SKU to the billing manager.
                    ArrayList<String> oldSkus = new ArrayList<>();
                    for (int i = 0; i < listProduit.size(); i++) {
                        if (listProduit.get(i).getSkuDetails() != null) {
                            if (listProduit.get(i).getSkuDetails().getType().equals(BillingClient.SkuType.SUBS)) {
                                oldSkus.add(listProduit.get(i).getSkuDetails().getSku());
                            }
                        }
                    }
                    billingManager.initiatePurchaseFlow(prod.getSkuDetails(), oldSkus, BillingClient.SkuType.SUBS);
                    break;
            }

        } else {
            InformationDialog informationDialog = new InformationDialog(ActivityD0.this);
            informationDialog.setTitre(getString(R.string.informationTitre));
            informationDialog.setInformation(getString(R.string.ccc5));
            informationDialog.show();
        }

    }

    /**
     * Loads the user's document by uid and sets jet from it; a missing document is treated as a
     * new account and created with JETON_MIN tokens.
     */
    private void getUserData() {

        user = appData.getUser();
        final String uid = user.getUid();
        Log.d(TAG, "****************    uid = " + uid);

        // Recherche des donnees correpondant a cet UID
        UserHelper.getUser(uid).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.i("ttt", "Get error " + e.getMessage());
                // Lecture impossible : les donnees existantes ne sont pas ecrasees
                Toast.makeText(ActivityD0.this, getString(R.string.toast2), Toast.LENGTH_SHORT).show();
            }
        })
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        Log.i("ttt", "GetUserData succes");
                        // Recuperation des donnees ou creation si inexistantes
                        final UserData userData = documentSnapshot.toObject(UserData.class);

                        if (userData == null) {
                            // L'utilisateur vient de se creer un compte, et aucune donnee n'a encore ete saisie
                            UserHelper.createUser(user.getUid(), user.getEmail(), appData.JETON_MIN);
                            jet = appData.JETON_MIN;
                        }
                        else {
                            jet = userData.getJet();
                        }
                        jetonsV.setVal(jet);
                    }
                });

    }

    private void getListProduct() {

        // Products are read ordered by their POSITION field, so the list keeps the configured
        // order.
        ProduitHelper.getProduitsCollection().orderBy(ProduitHelper.POSITION, Query.Direction.ASCENDING)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {

                            // A successful task with a null result leaves the current list
                            // untouched.
                            if (task.getResult() != null) {
                                // Emptied here, just before the refill and its notification
                                listProduit.clear();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Log.i("ttt", "document = " + document.toString());
                                    Log.i("ttt", "           " + document.getData().toString());
                                    // Each document becomes a Produit without billing data;
                                    // updatePrice adds that later.
                                    Produit produit = new Produit(document);
                                    listProduit.add(produit);
                                }
                                // updatePrice answers asynchronously, so this notify shows the
                                // Firestore values first and the billing callback notifies again.
                                updatePrice();
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // On failure the previous list stays on screen and an error dialog
                            // appears.
                            Log.i("ttt erreur", "erreur recup tarif");
                            InformationDialog informationDialog = new InformationDialog(context);
                            informationDialog.setTitre(getString(R.string.cd2));
                            informationDialog.setInformation(getString(R.string.ccc1));
                            informationDialog.show();
                        }
                    }
                });
    }


    /**
     * Linear search that returns the first product whose id equals the SKU, or -1 when nothing
     * matches or the list is empty.
     */
    private int findIndex( String sku ) {
        int index = -1;
        int i = 0;
        while (index == -1 && i < listProduit.size()) {
            if (listProduit.get(i).getId().equals(sku)) {
                index = i;
            }
            i++;
        }
        return index;
    }



    /**
     * Asks billing for in-app SKU details of every product id, then merges them into listProduit
     * and computes each product's saving against the highest price per token.
     */
    private void updatePrice() {

        Log.d(TAG, "updatePrice");

        List<String> sku = new ArrayList<>();
        sku.clear();
        for (int i = 0; i < listProduit.size(); i++) {
            sku.add(listProduit.get(i).getId());
        }

        // Only INAPP details are requested, so SUBS products never receive SkuDetails here.
        billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, sku, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {

                Log.d(TAG, "Réponse dequete prix");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Réponse OK" + billingResult.toString());
                    Log.d(TAG, "Taille de liste : " + list.size());
                    for (SkuDetails skuDetails : list) {
                        Log.d(TAG, "skuDetails : ID : " + skuDetails.getSku());
                        int index = -1;
                        // Products are matched by id; details for an SKU not in the list are
                        // ignored.
                        for (int i = 0; index == -1 && i < listProduit.size(); i++) {
                            Log.d(TAG, "List element i=" + i + "  ID : " + listProduit.get(i).getId());
                            if (skuDetails.getSku().equals(listProduit.get(i).getId())) {
                                index = i;
                            }
                        }
                        if (index != -1) {
                            Log.d(TAG, "prix skuDetail : " + skuDetails.getPrice());
                            Log.d(TAG, "prix skuDetail : " + skuDetails.getPriceAmountMicros());
                            String titre = skuDetails.getTitle();
                            int j = 0;
                            // The displayed title keeps only the text before the first '(' of the
                            // store title; for example, 'Pack 50 (App)' becomes 'Pack 50 '.
                            while (j < titre.length() - 1 && ! titre.substring(j, j + 1).equals("(")) {
                                j++;
                            }
                            listProduit.get(index).setTitre(titre.substring(0, j));
                            // The cast applies to the micros value before the division, so the
                            // price is kept in hundredths: 1 990 000 micros gives 199.
                            listProduit.get(index).setPrix((int) skuDetails.getPriceAmountMicros()/10000);
                            listProduit.get(index).setInfo(skuDetails.getDescription());
                            listProduit.get(index).setSkuDetails(skuDetails);
                            Log.d(TAG, "prix listProduit : " + listProduit.get(index).getPrix());
                            // Every product that received billing details is marked PRODUIT_UNIQUE
                            // and GP_BILLING_OK.
                            int flag = listProduit.get(index).getFlag();
                            flag = flag | Produit.PRODUIT_UNIQUE;
                            flag = flag | Produit.GP_BILLING_OK;
                            // Le bit 2 signale un prix différent du prix d'origine
                            if (skuDetails.getPriceAmountMicros() != skuDetails.getOriginalPriceAmountMicros()) {
                                flag = flag | Produit.PRIX_PROMO;
                                listProduit.get(index).setFlag(flag);
                            }
                            else {
                                // The flag carries over between refreshes, so clearing the promo
                                // bit removes the mark from a product that is no longer
                                // discounted.
                                flag = flag & ~Produit.PRIX_PROMO;
                                listProduit.get(index).setFlag(flag);
                            }
                        }
                    }

                    // Maj du rapport jetons / prix
                    double max = 0;
                    // The first pass finds the highest price per token over all products, and the
                    // second sets each product's saving against that rate. Example: 100 for 10
                    // tokens (10 per token) and 400 for 50 tokens (8 per token) give max 10. The
                    // second product gets last = 50*10 - 400 = 100, and the first gets -1 because
                    // it is at the highest rate.
                    for (int i = 0; i < listProduit.size(); i++) {
                        double ratio = listProduit.get(i).getPrix();
                        double jetons = listProduit.get(i).getJetons();
                        ratio = ratio / jetons;
                        if (max < ratio) {
                            max = ratio;
                        }
                    }
                    for (int i = 0; i < listProduit.size(); i++) {
                        double ratio = listProduit.get(i).getPrix();
                        double jetons = listProduit.get(i).getJetons();
                        ratio = ratio / jetons;
                        if ( max > ratio) {
                            listProduit.get(i).setLast((int) (listProduit.get(i).getJetons() * max) - listProduit.get(i).getPrix());
                        }
                        else {
                            listProduit.get(i).setLast(-1);
                        }
                    }

                    // The adapter is refreshed once, after all products are merged; a query that
                    // is not OK leaves prices as they were.
                    adapter.notifyDataSetChanged();
                } else {
                    Log.d(TAG, "Réponse non OK");
                }
            }
        });
    }

}

/*
 * Builds a message record and stores it as a new document in the Firestore "Message" collection.
 * createMessage fills objet and message from its arguments, the author and mail from the static
 * AppData fields, and the date from the clock, then returns the pending write task.
 */
package com.jalmemex.bis.firebase;

import com.jalmemex.bis.Data.AppData;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

public class MessageHelper {


    private static final String COLLECTION_NAME = "Message";

    private static final String AUTEUR = "auteur";
    private static final String MAIL = "mail";
    private static final String DEST = "dest";
    private static final String DATE = "date";
    private static final String OBJET = "objet";
    private static final String MESSAGE = "message";


    public static CollectionReference getMessagesCollection(){
        return FirebaseFirestore.getInstance().collection(COLLECTION_NAME);
    }


    public static Task<Void> createMessage(String objet, String message){

        MessageData messageData = new MessageData();
        messageData.setObjet(objet);
        messageData.setMessage(message);
        messageData.setAuteur(AppData.uid);
        messageData.setMail(AppData.mail);
        // Milliseconds since the epoch, so stored dates sort in creation order.
        messageData.setDate(System.currentTimeMillis());

        return MessageHelper.getMessagesCollection().document().set(messageData);
    }
}

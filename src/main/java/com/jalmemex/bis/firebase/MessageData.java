/*
 * Holds one message as a plain bean with an empty constructor and a getter and setter for each
 * field, so an instance is created first and then filled through its setters.
 */
package com.jalmemex.bis.firebase;

/**
 * The Message document; its properties are stored under the names of MessageHelper's constants.
 */
public class MessageData {

    private String objet;
    private String message;
    private String auteur;
    private String mail;
    private long date;

    /**
     * All strings start as null and the date as 0 until their setters run.
     */
    public MessageData() {
    }

    public String getObjet() {
        return objet;
    }

    public void setObjet(String objet) {
        this.objet = objet;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAuteur() {
        return auteur;
    }

    public void setAuteur(String auteur) {
        this.auteur = auteur;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}

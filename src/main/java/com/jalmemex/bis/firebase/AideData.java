/*
 * Reads the title, description and video of one Firestore document into fields once, in the
 * constructor; the getters only read them back.
 */
package com.jalmemex.bis.firebase;

import com.google.firebase.firestore.QueryDocumentSnapshot;

/**
 * One tutorial entry of the Aide collection, read under the field names of AideHelper. An entry
 * without a video gives an empty video id.
 */
public class AideData {

    private String titre;
    private String desc;
    private String video;

    public AideData(QueryDocumentSnapshot document) {
        // These casts throw ClassCastException if a field holds a non-string; a missing title or
        // description stays null, and only the video is replaced by an empty string.
        titre = (String) document.get(AideHelper.TITRE);
        desc = (String) document.get(AideHelper.DESC);
        video = (String) document.get(AideHelper.VIDEO);
        if (video == null) {
            video = "";
        }
    }

    public String getTitre() {
        return titre;
    }

    public String getDesc() {
        return desc;
    }

    public String getVideo() {
        return video;
    }
}

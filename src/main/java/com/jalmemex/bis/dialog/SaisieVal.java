/*
 * Shows a keypad dialog for typing a number with up to two decimals, kept as an int equal to the
 * typed number times 100. Each digit, point, delete or reset touch updates valAff (the digits on
 * the display) and valeur, then calls setEtape. setEtape records the entry step and enables or
 * greys out keys through montre and cache, and most handlers act only while a key's Boolean tag is
 * true. After ajouteElement the dialog edits a list of entries: Prev and Next move position, and
 * setPosition restores title, value and step from parallel lists that edits write back to. OK or
 * Cancel set retour and dismiss.
 */
package com.jalmemex.bis.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalmemex.bis.R;
import com.jalmemex.bis.view.AfficheurView;

import java.util.ArrayList;

public class SaisieVal extends Dialog{
    /**
     * Index into the four parallel lists, used only when listeVal is not empty; Prev and Next
     * change it by one.
     */
    private int position;
    private TextView titleView, subTitleView;
    private AfficheurView valView;
    private Button button0, button1, button2, button3, button4, button5, button6, button7, button8,button9,buttonEfface, buttonReset, buttonPoint,buttonPrev, buttonCancel, buttonOK, buttonNext;
    /**
     * valeur is the typed number times 100, so 12.34 is 1234; valAff holds the digits typed with
     * no scaling, so 12.3 is 123. etape is the entry step from 1 to 6 handled by setEtape, and
     * maxVal is in the same units as valeur.
     */
    private int valeur, valAff,etape, retour, maxVal;
    /**
     * These four lists are indexed by position and filled together by ajouteElement; they must
     * stay the same length, since setPosition reads all four at one index.
     */
    private ArrayList <Integer> listeVal=new ArrayList<Integer>(); //Valeurs
    private ArrayList <Integer> listeEtape=new ArrayList<Integer>(); //Etapes de saisie
    private ArrayList <String> listeTitre=new ArrayList<String>(); //Titre de la fiche
    private ArrayList <String> listeSousTitre=new ArrayList<String>(); //sous Titre de la fiche

    public SaisieVal(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_saisie_val);
        titleView=findViewById(R.id.title);
        subTitleView=findViewById(R.id.subTitle);
        valView=findViewById(R.id.valeur);
        button0 = findViewById(R.id.c0);
        button1 = findViewById(R.id.c1);
        button2 = findViewById(R.id.c2);
        button3 = findViewById(R.id.c3);
        button4 = findViewById(R.id.c4);
        button5 = findViewById(R.id.c5);
        button6 = findViewById(R.id.c6);
        button7 = findViewById(R.id.c7);
        button8 = findViewById(R.id.c8);
        button9 = findViewById(R.id.c9);
        buttonEfface = findViewById(R.id.del);
        buttonReset = findViewById(R.id.clear);
        buttonPoint=findViewById(R.id.point);
        buttonPrev=findViewById(R.id.prev);
        buttonCancel = findViewById(R.id.cancel);
        buttonOK = findViewById(R.id.ok);
        buttonNext=findViewById(R.id.next);
        // 0 means Cancel and 1 means OK; only the constructor and those two buttons set it, so
        // closing the dialog another way keeps the previous value.
        retour=0;

        // Each digit key passes touches to clickChiffre only while its tag, set by montre or
        // cache, is true. Returning false leaves the event unconsumed, so the button still gets
        // its normal touch handling.
        button0.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if((Boolean)v.getTag()) clickChiffre(0,event.getAction(),v);
                return false;
            }
        });

        button1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if((Boolean)v.getTag()) clickChiffre(1,event.getAction(),v);
                return false;
            }
        });
        button2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if((Boolean)v.getTag()) clickChiffre(2,event.getAction(),v);
                return false;
            }
        });
        button3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if((Boolean)v.getTag()) clickChiffre(3,event.getAction(),v);
                return false;
            }
        });
        button4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if((Boolean)v.getTag()) clickChiffre(4,event.getAction(),v);
                return false;
            }
        });
        button5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if((Boolean)v.getTag()) clickChiffre(5,event.getAction(),v);
                return false;
            }
        });
        button6.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if((Boolean)v.getTag()) clickChiffre(6,event.getAction(),v);
                return false;
            }
        });
        button7.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if((Boolean)v.getTag()) clickChiffre(7,event.getAction(),v);
                return false;
            }
        });
        button8.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if((Boolean)v.getTag()) clickChiffre(8,event.getAction(),v);
                return false;
            }
        });
        button9.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if((Boolean)v.getTag()) clickChiffre(9,event.getAction(),v);
                return false;
            }
        });




        // Typing the point moves to step 4 without touching valAff or valeur, because 12 and "12."
        // both give 1200; clickChiffre then treats the next digits as decimals.
        buttonPoint.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if((Boolean)buttonPoint.getTag()){
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            buttonPoint.setAlpha(0.9f);
                            break;
                        case MotionEvent.ACTION_UP:
                            buttonPoint.setAlpha(0.7f);
                            valView.setPoint(0);
                            setEtape(4);
                            valView.setPoint(0);
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        // Unlike the other keys, delete does not check its tag, so it runs even while greyed out.
        buttonEfface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        buttonEfface.setAlpha(0.9f);
                        break;
                    case MotionEvent.ACTION_UP:
                        buttonEfface.setAlpha(0.7f);
                        // The last digit is dropped according to the step. In steps 2 and 3, 123
                        // becomes 12 (valeur 1200), falling back to step 1 once nothing is left.
                        // In step 5, 12.3 (valAff 123) becomes "12." with valeur 1200 and the
                        // point kept. In step 6, 12.34 becomes 12.3 (valeur 1230). In step 1 no
                        // case matches.
                        switch(etape){
                            case 3:
                            case 2:
                                valAff=valAff/10;
                                valeur=valAff*100;
                                if(valAff==0)setEtape(1);
                                else setEtape(2);
                                break;
                            // Only the point is removed, so valAff and valeur do not change. The
                            // limit is tested on valeur, as when the digits were typed.
                            case 4:
                                valView.setPoint(-1);
                                if(valAff==0)setEtape(1);
                                else if (valeur>=(maxVal/10))setEtape(3);
                                else setEtape(2);
                                break;
                            case 5:
                                valView.setPoint(0);
                                valAff=valAff/10;
                                valeur=valAff*100;
                                setEtape(4);
                                break;
                            case 6:
                                valAff=valAff/10;
                                valeur=valAff*10;
                                setEtape(5);
                                break;
                        }
                        // In list mode the new value goes back to the current entry; setEtape has
                        // already stored the step there.
                        if(listeVal.size()!=0) listeVal.set(position,valeur);
                        valView.setVal(valAff);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Reset also ignores its tag and always returns to an empty entry at step 1, clearing any
        // point and writing 0 back to the current entry.
        buttonReset.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        buttonReset.setAlpha(0.9f);
                        break;
                    case MotionEvent.ACTION_UP:
                        buttonReset.setAlpha(0.7f);
                        setEtape(1);
                        valAff=0;
                        valeur=0;
                        if(listeVal.size()!=0) listeVal.set(position,valeur);
                        valView.setPoint(-1);
                        valView.setVal(valeur);
                        setEtape(1);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        buttonPrev.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if((Boolean)buttonPrev.getTag()){
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            buttonPrev.setAlpha(0.9f);
                            break;
                        case MotionEvent.ACTION_UP:
                            buttonPrev.setAlpha(0.7f);
                            // No bounds check is done here: setPosition greys out Prev at the
                            // first entry, and the tag test above then stops the handler, keeping
                            // position at 0 or more.
                            position--;
                            setPosition(position);
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        buttonNext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if((Boolean)buttonNext.getTag()){
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            buttonNext.setAlpha(0.9f);
                            break;
                        case MotionEvent.ACTION_UP:
                            buttonNext.setAlpha(0.7f);
                            // setPosition greys out Next at the last entry, which keeps position
                            // below the list size.
                            position++;
                            setPosition(position);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            buttonNext.setAlpha(0.7f);
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });


        // Both buttons use plain click listeners and dismiss at once; callers read the choice
        // afterwards with getRetour.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { retour=0;dismiss();}});
        buttonOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { retour=1; dismiss();}});
    }

    @Override
    public void show() {
        // Keys and the display are set up before the dialog appears, so every key tag is set
        // before the first touch.
        initValeurs();
        buttonCancel.setAlpha(0.7f);
        buttonOK.setAlpha(0.7f);
        super.show();
    }

    private void initValeurs(){
        // With no list, Prev and Next stay disabled for the whole session.
        if(listeVal.size()==0){
            cache(buttonPrev);
            cache(buttonNext);
        }
        else {
            // position is clamped because clearData or fewer added entries can leave it past the
            // end; for example, after 3 entries a position of 5 becomes 2.
            if(position<0)position=0;
            if(position>=listeVal.size())position=listeVal.size()-1;
            setPosition(position);
        }
        // This reapplies the current step to the keys; in list mode setPosition has just set it
        // from listeEtape, and otherwise it is the step left by setValeur or earlier typing.
        setEtape(etape);
    }

    /**
     * Only ACTION_UP enters a digit; ACTION_DOWN just brightens the key. The digit is appended to
     * valAff, and valeur is rebuilt from valAff with a scale that depends on how many decimals
     * have been typed.
     */
    private void clickChiffre(int chiffre,int action,View v) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.9f);
                break;
            case MotionEvent.ACTION_UP:
                v.setAlpha(0.7f);
                // For example, valAff 12 with digit 5 gives 125.
                valAff=((valAff*10)+chiffre);
                switch(etape){
                    case 1:
                    case 2:
                        // With maxVal 100000, typing 1, 0, 0 gives valeur 10000, which reaches
                        // maxVal/10, so step 3 greys out all digits because one more would reach
                        // maxVal. At valAff 10 (valeur 1000) step 2 still allows digits.
                        valeur=valAff*100;
                        if(valeur>=(maxVal/10))setEtape(3);
                        else setEtape(2);
                        valView.setPoint(-1);
                        break;
                    case 4://entrée décimale
                        // After "12." the digit 5 makes valAff 125 and valeur 1250, i.e. 12.50.
                        valeur=valAff*10;
                        setEtape(5);
                        valView.setPoint(1);
                        break;
                    case 5://entrée décimale
                        // A second decimal fills the last place: "12.5" then 3 gives valAff 1253,
                        // which is already valeur.
                        valeur=valAff;
                        setEtape(6);
                        valView.setPoint(2);
                        break;
                    default:break;
                }
                valView.setVal(valAff);
                if(listeVal.size()!=0) listeVal.set(position,valeur);
                break;
            default:
                break;
        }
    }



    /**
     * The step decides which keys are usable. In step 1 (empty), 0, delete and reset are off, so
     * no leading zero can be typed. Step 2 enables every key. Step 3 (integer limit reached)
     * allows only point, delete and reset. Steps 4 and 5 allow digits but not a second point, and
     * step 6 (two decimals) allows only delete and reset. Values outside 1 to 6 change only the
     * stored step.
     */
    private void setEtape(int step){
        etape=step;
        // In list mode the step is saved for the current entry, so position must already be valid.
        if(listeEtape.size()!=0) listeEtape.set(position,step);
        switch(step){
            case 1:
                cache(button0);
                montre(button1);montre(button2);montre(button3);montre(button4);montre(button5);montre(button6);montre(button7);montre(button8);montre(button9);
                montre(buttonPoint);
                cache(buttonEfface);
                cache(buttonReset);
                valView.setPoint(-1);
                break;
            case 2:
                montre(button0);montre(button1);montre(button2);montre(button3);montre(button4);montre(button5);montre(button6);montre(button7);montre(button8);montre(button9);
                montre(buttonPoint);
                montre(buttonEfface);
                montre(buttonReset);
                valView.setPoint(-1);
                break;
            case 3:
                cache(button0);
                cache(button1);cache(button2);cache(button3);cache(button4);cache(button5);cache(button6);cache(button7);cache(button8);cache(button9);
                montre(buttonPoint);
                montre(buttonEfface);
                montre(buttonReset);
                valView.setPoint(-1);
                break;
            case 4:
                montre(button0);montre(button1);montre(button2);montre(button3);montre(button4);montre(button5);montre(button6);montre(button7);montre(button8);montre(button9);
                cache(buttonPoint);
                montre(buttonEfface);
                montre(buttonReset);
                valView.setPoint(0);
                break;
            case 5:
                montre(button0);montre(button1);montre(button2);montre(button3);montre(button4);montre(button5);montre(button6);montre(button7);montre(button8);montre(button9);
                cache(buttonPoint);
                montre(buttonEfface);
                montre(buttonReset);
                valView.setPoint(1);
                break;
            case 6:
                cache(button0);
                cache(button1);cache(button2);cache(button3);cache(button4);cache(button5);cache(button6);cache(button7);cache(button8);cache(button9);
                cache(buttonPoint);
                montre(buttonEfface);
                montre(buttonReset);
                valView.setPoint(2);
                break;
        }
    }
    /**
     * The tag is the flag read by the touch handlers, and the alpha and grey text show the key as
     * disabled.
     */
    private void cache(Button button){
        button.setAlpha(0.4f);
        button.setTextColor(Color.GRAY);
        button.setTag(false);
    }
    private void montre(Button button){
        button.setAlpha(0.7f);
        button.setTextColor(Color.BLACK);
        button.setTag(true);
    }
    /**
     * Requires a non-empty list and an index within it, since ArrayList.get throws otherwise. The
     * stored step is applied first, and it decides how valAff is rebuilt from the stored valeur.
     */
    public void setPosition(int position){
        this.position=position;
        titleView.setText(listeTitre.get(position));
        subTitleView.setText(listeSousTitre.get(position));
        valeur=listeVal.get(position);
        setEtape(listeEtape.get(position));
        switch(etape){
            case 1:
            case 2:
            case 3:
                // Steps 1 to 4 have no decimals typed, so the display is valeur/100; 1200 shows as
                // 12, with a point in step 4.
                valAff=valeur/100;
                valView.setPoint(-1);
                valView.setVal(valAff);
                break;
            case 4:
                valAff=valeur/100;
                valView.setPoint(0);
                valView.setVal(valAff);
                break;
            case 5:
                // One decimal: 1250 shows as 125 with one digit after the point, i.e. 12.5.
                valAff=valeur/10;
                valView.setPoint(1);
                valView.setVal(valAff);
                break;
            case 6:
                valAff=valeur;
                valView.setPoint(2);
                valView.setVal(valAff);
                break;
        }

        // Greying out the key at either end is what keeps the Prev and Next handlers in range.
        if (position==0)cache(buttonPrev);else montre(buttonPrev);
        if (position==(listeVal.size()-1))cache(buttonNext);else montre(buttonNext);
    }


    /**
     * Set this before ajouteElement or setValeur, which use it when choosing between step 2 and
     * step 3.
     */
    public void setMaxVal(int max){
        maxVal=max;
    }
    public int getRetour(){return retour;}
    /**
     * Returns the single value, which in list mode is the value of the entry last shown or edited.
     */
    public int getValeur(){return valeur;}
    /**
     * Takes a value in hundredths and picks the step that would have produced it. With maxVal
     * 100000, 0 gives step 1, 1500 gives step 2 (shows 15), 15000 gives step 3, 1230 gives step 5
     * (shows 12.3) and 1234 gives step 6. Whole values never land in step 4, so they show no
     * point.
     */
    public void setValeur(int val){
        this.valeur=val;
        if(valeur==0){
            setEtape(1);
            valAff=valeur/100;
            valView.setPoint(-1);
        }else if(valeur%100==0){
            if(valeur>=(maxVal/10)){
                setEtape(3);
                valAff=valeur/100;
                valView.setPoint(-1);
            }
            else{
                setEtape(2);
                valView.setPoint(-1);
                valAff=valeur/100;
            }
        }else if(valeur%10!=0){
            setEtape(6);
            valAff=valeur;
            valView.setPoint(2);
        }else{
            setEtape(5);
            valView.setPoint(1);
            valAff=valeur/10;
        }
        valView.setVal(valAff);
    }
    /**
     * Returns the single value when there is no list; otherwise the index is clamped into range,
     * so -1 reads the first entry and a too-large index reads the last.
     */
    public int getValeur(int position){
        if(listeVal.size()==0)return valeur;
        if(position<0)position=0;
        if(position>=listeVal.size())position=listeVal.size()-1;
        return listeVal.get(position);
    }

    /**
     * In list mode setPosition overwrites this with the entry's own title.
     */
    public void setTitle(String title){
        titleView.setText(title);
    }
    public void setSubTitle(String subTitle){
        subTitleView.setText(subTitle);
    }


    /**
     * val is in hundredths, like valeur. Its starting step is derived exactly as in setValeur,
     * using maxVal as it is at this call, and it is stored beside the value so setPosition can
     * restore both.
     */
    public void ajouteElement(String titre,String sousTitre,int val){
        listeVal.add(val);
        listeTitre.add(titre);
        listeSousTitre.add(sousTitre);
        if(val==0)listeEtape.add(1);
        else if(val%100==0){
            if(val>=(maxVal/10))listeEtape.add(3);
            else listeEtape.add(2);
        }else if(val%10!=0)listeEtape.add(6);
        else listeEtape.add(5);

    }
    /**
     * Empties all four lists together so they stay the same length; position is left as is and
     * clamped again by the next show.
     */
    public void clearData(){
        listeVal.clear();
        listeEtape.clear();
        listeSousTitre.clear();
        listeTitre.clear();
    }
}

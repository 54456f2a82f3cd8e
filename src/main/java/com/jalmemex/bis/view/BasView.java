/*
 * Bottom bar that inflates the view_bas layout into this LinearLayout, keeps its image views, and
 * sets their alpha and visibility from XML attributes and from setters. Four alphas (prev, next,
 * home, valider) dim the navigation buttons. Jeton and paye drive a token picture and a paid mark,
 * and saveId picks the disk status picture. Each public setter stores its field and applies it at
 * once, while the mode methods (param, mail, second bar) only toggle visibility on top of that.
 * Only the four alphas are kept when instance state is saved and restored.
 */
package com.jalmemex.bis.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalmemex.bis.R;

public class BasView extends LinearLayout {

    private ImageView prevView;
    private ImageView nextView;
    private ImageView homeView;
    private ImageView valideView;
    private ImageView diskView;
    private ImageView saveView;

    private ImageView jetonView;
    private ImageView payeView;
    private ImageView mailView;

    private RelativeLayout helpLayout;
    private ImageView helpedView;

    private ImageView cancelView;
    private ImageView validerView;
    private ImageView paramIconView;

    /**
     * Alpha values applied to the matching buttons; the defaults in init make prev, next and home
     * opaque (1) and valider fully transparent (0).
     */
    private float prev;
    private float next;
    private float home;
    private float valider;
    /**
     * Token value; only 3 to 8 show a picture, and the default -1 hides it.
     */
    private int jeton;
    private boolean paye;
    /**
     * Holds NOT_DISK, NOT_SAVED, NOT_UPDATED or UPDATED and decides whether the disk and save
     * icons show and which save picture is used.
     */
    private int saveId;

    public static final int NOT_DISK = -1;
    public static final int NOT_SAVED = 1;
    public static final int NOT_UPDATED = 2;
    public static final int UPDATED = 4;

    /**
     * Pictures for token values 3 to 8, indexed by value minus 3, so the order must follow the
     * values.
     */
    public static final int idJeton[] = {R.drawable.jeton3,
                                R.drawable.jeton4,
                                R.drawable.jeton5,
                                R.drawable.jeton6,
                                R.drawable.jeton7,
                                R.drawable.jeton8};


    public BasView(Context context) {
        super(context);
        init(context, null);
    }

    public BasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {

        // Needed for onSaveInstanceState to run for this view; the framework also keeps view state
        // only when the view has an id.
        setSaveEnabled(true);

        // Inflating with this as root attaches the layout's children to this view, so every
        // findViewById below searches them.
        View view = inflate(context, R.layout.view_bas, this);

        prevView = view.findViewById(R.id.prevButton);
        nextView = view.findViewById(R.id.nextButton);
        homeView = view.findViewById(R.id.homeButton);
        valideView = view.findViewById(R.id.validerButton);
        diskView = view.findViewById(R.id.disk);
        saveView = view.findViewById(R.id.saved);
        jetonView = view.findViewById(R.id.tarif);
        payeView = view.findViewById(R.id.valide);
        mailView = view.findViewById(R.id.mail);

        helpLayout = view.findViewById(R.id.helpLayout);
        helpedView = view.findViewById(R.id.helped);

        cancelView = view.findViewById(R.id.cancel);
        validerView = view.findViewById(R.id.valider);
        paramIconView = view.findViewById(R.id.paramIcon);

        helpedView.setVisibility(INVISIBLE);

        prev = 1;
        next = 1;
        home = 1;
        valider = 0;

        jeton = -1;
        paye = false;

        saveId = NOT_DISK;

        // XML attributes override the defaults set just above; when the view is built in code,
        // attrs is null and the defaults stand.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.BasView, 0, 0);
            prev = a.getFloat(R.styleable.BasView_alphaPrev, prev);
            next = a.getFloat(R.styleable.BasView_alphaNext, next);
            home = a.getFloat(R.styleable.BasView_alphaHome, home);
            valider = a.getFloat(R.styleable.BasView_alphaValider, valider);
            jeton = a.getInt(R.styleable.BasView_jeton, jeton);
            paye = a.getBoolean(R.styleable.BasView_payeValide, paye);
            saveId = a.getInt(R.styleable.BasView_saveId, saveId);
            // The TypedArray must be recycled once it has been read.
            a.recycle();
        }

        prevView.setAlpha(prev);
        nextView.setAlpha(next);
        homeView.setAlpha(home);
        valideView.setAlpha(valider);

        // Applies jeton, paye and saveId to the views only after the attributes have been read.
        setJeton();
        setDisk();

    }

    /**
     * Shows the paid mark according to paye, and shows the token picture when jeton is 3 to 8,
     * e.g. 5 selects idJeton[2]; any other value hides the token.
     */
    private void setJeton() {

        payeView.setVisibility(paye ? VISIBLE : INVISIBLE);

        if (jeton>=3 && jeton<=8) {

            jetonView.setVisibility(VISIBLE);
            jetonView.setImageResource(idJeton[jeton - 3]);
        }
        else
            jetonView.setVisibility(INVISIBLE);
    }

    public void setPaye(boolean ok) {

        paye = ok;

        setJeton();
    }

    /**
     * NOT_DISK hides both the disk and save icons; any other value shows both, but only the three
     * known states change the save picture, so another value keeps the picture that was last set.
     */
    private void setDisk() {

        if (saveId==NOT_DISK) {

            saveView.setVisibility(INVISIBLE);
            diskView.setVisibility(INVISIBLE);
        }
        else {

            saveView.setVisibility(VISIBLE);
            diskView.setVisibility(VISIBLE);

            switch (saveId) {

                case NOT_SAVED:
                    saveView.setImageResource(R.drawable.valide0);
                    break;

                case NOT_UPDATED:
                    saveView.setImageResource(R.drawable.valide1);
                    break;

                case UPDATED:
                    saveView.setImageResource(R.drawable.valide2);
                    break;
            }
        }
    }

    /**
     * Stores a save state and redraws the icons; the id should be one of the class constants.
     */
    public void setDisk(int id) {

        saveId = id;

        setDisk();
    }

    public void setJeton(int v) {

        jeton = v;

        setJeton();
    }

    /**
     * Stores the alpha and applies it at once; these stored values are what onSaveInstanceState
     * keeps.
     */
    public void setPrev(float value) {

        prev = value;

        prevView.setAlpha(prev);
    }

    public void setNext(float value) {

        next = value;

        nextView.setAlpha(next);
    }

    public void setHome(float value) {

        home = value;

        homeView.setAlpha(home);
    }

    public void setValider(float value) {

        valider = value;

        valideView.setAlpha(valider);
    }

    public void setHelped(boolean vis) {

        helpedView.setVisibility(vis ? VISIBLE : INVISIBLE);
    }

    public void setHelpVisible(boolean vis) {

        helpLayout.setVisibility(vis ? VISIBLE : INVISIBLE);
    }

    /**
     * Showing the parameter icon hides the cancel, disk and save icons; hiding it touches only the
     * icon, so the others stay hidden until setDisk (disk and save) or setBasView2 (cancel) shows
     * them again.
     */
    public void setParamVisible(boolean vis) {

        if (vis) {

            paramIconView.setVisibility(VISIBLE);
            cancelView.setVisibility(INVISIBLE);
            diskView.setVisibility(INVISIBLE);
            saveView.setVisibility(INVISIBLE);

        }
        else paramIconView.setVisibility(INVISIBLE);
    }

    /**
     * Showing mail hides the paid mark and the token; hiding mail does not bring them back, which
     * needs setPaye or setJeton.
     */
    public void setMailVisible(boolean vis) {

        if (vis) {

            mailView.setVisibility(VISIBLE);
            payeView.setVisibility(INVISIBLE);
            jetonView.setVisibility(INVISIBLE);
        }
        else {

            mailView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Switches to the second bar: hides disk, save and home, and shows cancel and valider; nothing
     * in this class undoes it.
     */
    public void setBasView2() {

        diskView.setVisibility(INVISIBLE);
        saveView.setVisibility(INVISIBLE);
        homeView.setVisibility(INVISIBLE);

        cancelView.setVisibility(VISIBLE);
        validerView.setVisibility(VISIBLE);
    }


    /**
     * Stores only the four alphas beside the parent state; token, paid and save state are not
     * kept, so after recreation they come from XML again or must be set by the caller.
     */
    @Override
    public Parcelable onSaveInstanceState() {

        Parcelable superData = super.onSaveInstanceState();

        SavedState state = new SavedState(superData);

        state.prev = prev;
        state.next = next;
        state.home = home;
        state.valider = valider;

        return state;
    }

    /**
     * Expects the SavedState built by onSaveInstanceState; going through the setters also
     * reapplies each alpha to its image view.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {

        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        setPrev(ss.prev);
        setNext(ss.next);
        setHome(ss.home);
        setValider(ss.valider);

    }



    /**
     * Parcelable holder for the four alphas; the read order in the Parcel constructor must match
     * the write order in writeToParcel.
     */
    private static class SavedState extends BaseSavedState {


        private float prev;
        private float next;
        private float home;
        private float valider;


        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);

            prev = in.readFloat();
            next = in.readFloat();
            home = in.readFloat();
            valider = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeFloat(prev);
            dest.writeFloat(next);
            dest.writeFloat(home);
            dest.writeFloat(valider);
        }

        /**
         * Used by the framework to rebuild the state from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }


}

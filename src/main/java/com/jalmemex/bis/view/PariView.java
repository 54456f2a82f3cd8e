/*
 * Shows one bet as a compound view made of three cote values, a title, an info text, a date, a
 * delete button, and check boxes that pick the outcomes bet on. A caller fills it through setPari
 * or the single setters. Each setCote call colours its cote view against limite, so colours and
 * limite must be set before the cotes. Clicks passed to clickType and clickTypePari switch between
 * two and three outcomes or change the chosen outcomes, and computeResume then writes the combined
 * value into the summary. Only this view's own state is saved, and the children are rebuilt from
 * it.
 */
package com.jalmemex.bis.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmemex.bis.R;
import com.jalmemex.bis.object.PariObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PariView extends LinearLayout {
    /**
     * One CoteView per outcome; coteNView is hidden whenever the view is in two-outcome mode.
     */
    private CoteView cote1View;
    private CoteView coteNView;
    private CoteView cote2View;
    private TextView titreView;
    private TextView detailView;
    private TextView resumeView;
    private TextView pariNText;
    private TextView dateView;
    private Button supprimeView;

    /**
     * The two mode boxes act as a pair in which only one is checked, and pari1N2 mirrors which
     * one: true means three outcomes.
     */
    private CheckBox pari12CBView, pari1N2CBView;
    private boolean pari1N2;
    /**
     * The three outcome booleans mirror their boxes but change only through clickTypePari, setPari
     * and restore; computeResume and isDom/isNul/isVis read these fields, never the boxes.
     */
    private CheckBox domCBView;
    private boolean domChecked;
    private CheckBox manCBView;
    private boolean manChecked;
    private CheckBox visCBView;
    private boolean visChecked;
    /**
     * True shows the outcome boxes and the summary; false shows the plain labels pari1Text,
     * pariNText and pari2Text instead.
     */
    private boolean checkBoxOK;

    /**
     * Used only inside setCote1, setCoteN and setCote2, and only while colored is true.
     */
    private int colorPlus;
    private int colorMoins;
    // limite pour les couleurs
    private int limite = 100;
    // pour savoir si la limite est incluse dans le positif. True par défaut.
    private boolean large = true;

    /**
     * Kept as ints; computeResume divides 100 by them, so a single chosen cote of 250 gives a
     * summary value of 2.5.
     */
    private int cote1;
    private int coteN;
    private int cote2;
    private String titre;
    private String info;
    /**
     * Milliseconds; 0 or below is shown as unknown by affDate.
     */
    private long date;
    private boolean colored;
    private boolean affDelete;

    /**
     * All three constructors end in init; a view built from code gets attrs null and keeps the
     * defaults set there.
     */
    public PariView(Context context) {
        super(context);

        init(context, null);
    }

    public PariView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public PariView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    @SuppressWarnings("ConstantConditions")
    private void init(Context context, AttributeSet attrs) {
        // Required for onSaveInstanceState to run; as with any Android view, the state is saved
        // only if this view also has an id.
        setSaveEnabled(true);
        // Inflating with this as root attaches the layout's children directly under this
        // LinearLayout, which is why findViewById below finds them.
        View view = inflate(context, R.layout.view_pari, this);

        titreView = view.findViewById(R.id.titrePari);
        detailView = view.findViewById(R.id.detailPari);
        dateView = view.findViewById(R.id.datePari);
        supprimeView = view.findViewById(R.id.deleteButton);

        cote1View = view.findViewById(R.id.cote1);
        coteNView = view.findViewById(R.id.coteN);
        cote2View = view.findViewById(R.id.cote2);

        pari12CBView = view.findViewById(R.id.pari12);
        pari1N2CBView = view.findViewById(R.id.pari1N2);
        pari1N2 = false;
        domCBView = view.findViewById(R.id.pari1);
        domChecked = false;
        manCBView = view.findViewById(R.id.pariN);
        manChecked = false;
        visCBView = view.findViewById(R.id.pari2);
        visChecked = false;
        resumeView = view.findViewById(R.id.textResume);


        // pari1Text and pari2Text stay local because only the visibility block in init touches
        // them; pariNText is a field because mode changes later toggle it.
        TextView pari1Text = view.findViewById(R.id.pari1Text);
        pariNText = view.findViewById(R.id.pariNText);
        TextView pari2Text = view.findViewById(R.id.pari2Text);
        colorMoins = getResources().getColor(R.color.colorMoins);
        colorPlus = getResources().getColor(R.color.colorPlus);
        // Defaults applied before any attribute: outcome boxes shown, three-outcome mode, no
        // delete button, colouring on.
        checkBoxOK = true;
        pari1N2CBView.setChecked(true);
        pari1N2 = true;
        pari12CBView.setChecked(false);
        affDelete = false;
        colored = true;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PariView, 0, 0);
            affDelete = a.getBoolean(R.styleable.PariView_affDelete, false);

            int aff = a.getInt(R.styleable.PariView_mode, 0);
            colorMoins = a.getInt(R.styleable.PariView_colorMoins, colorMoins);
            colorPlus = a.getInt(R.styleable.PariView_colorPlus, colorPlus);

            switch (aff) {
                case 0: // 3 cotes, choix possible
                    pari1N2 = true;
                    pari1N2CBView.setChecked(true);
                    pari12CBView.setChecked(false);
                    break;
                case 1: // 2 cotes
                    manCBView.setVisibility(View.INVISIBLE);
                    coteNView.setVisibility(View.INVISIBLE);
                    pari1N2 = false;
                    pari1N2CBView.setChecked(false);
                    pari12CBView.setChecked(true);
                    break;
                case 2: // 3 cotes, sans choix
                    pari1N2 = true;
                    pari1N2CBView.setChecked(true);
                    pari12CBView.setChecked(false);

                    // Mode 2 hides the two-outcome box and makes the three-outcome box
                    // unclickable, so the mode is fixed; mode 3 hides only the three-outcome box.
                    pari12CBView.setVisibility(View.INVISIBLE);
                    pari1N2CBView.setClickable(false);
                    break;
                case 3: // 2 cotes, sans choix
                    manCBView.setVisibility(View.INVISIBLE);
                    coteNView.setVisibility(View.INVISIBLE);
                    pari1N2 = false;
                    pari1N2CBView.setChecked(false);
                    pari12CBView.setChecked(true);

                    pari1N2CBView.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }

            // Read after the mode switch; the visibility block below keeps the draw hidden in the
            // two-way modes.
            checkBoxOK = a.getBoolean(R.styleable.PariView_checkBoxOK, true);
            a.recycle();
        }

        /*
         * checkBoxOK permet de savoir si les checkBox sont besoin pour calculer le résultat ou pas.
         * Si, ce n'est pas besoin on les cache.
         */
        if (checkBoxOK) {
            domCBView.setVisibility(View.VISIBLE);
            // The draw box appears only in three-outcome mode, here and in the label branch below.
            manCBView.setVisibility(pari1N2 ? View.VISIBLE : View.INVISIBLE);
            visCBView.setVisibility(View.VISIBLE);
            resumeView.setVisibility(View.VISIBLE);
            pari1Text.setVisibility(View.INVISIBLE);
            pariNText.setVisibility(View.INVISIBLE);
            pari2Text.setVisibility(View.INVISIBLE);
        } else {
            domCBView.setVisibility(View.INVISIBLE);
            manCBView.setVisibility(View.INVISIBLE);
            visCBView.setVisibility(View.INVISIBLE);
            resumeView.setVisibility(View.INVISIBLE);
            // With the boxes hidden, the outcome flags are forced false, so isDom, isNul and isVis
            // all return false.
            domChecked = false;
            manChecked = false;
            visChecked = false;
            pari1Text.setVisibility(View.VISIBLE);
            pariNText.setVisibility(pari1N2 ? View.VISIBLE : View.INVISIBLE);
            pari2Text.setVisibility(View.VISIBLE);
        }

        supprimeView.setVisibility(affDelete ? View.VISIBLE : View.INVISIBLE);

        // date is still 0 here, so the unknown-date text is shown until a date is set.
        affDate();
    }

    /**
     * Formats with SimpleDateFormat in the default locale and time zone; setPari shows its date
     * through the datejjmmaa resource instead.
     */
    private void affDate() {
        if (date <= 0) {
            dateView.setText("Date : Inconnue");
        } else {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy");
            String txt = "Date : " + format.format(new Date(date));
            dateView.setText(txt);
        }
    }

    /**
     * Replaces only the displayed text; the date field is left as is, so a later save keeps the
     * previous milliseconds.
     */
    public void setDate(String txt) {
        dateView.setText(txt);
    }

    public void setDate(long millisec) {
        date = millisec;
        affDate();
    }

    public void setAffDelete(boolean delete) {
        affDelete = delete;
        supprimeView.setVisibility(affDelete ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Adds 100 divided by the cote for each chosen outcome, counting the draw only in
     * three-outcome mode, and shows 1 divided by that sum. With cote1 at 200 and cote2 at 200 both
     * chosen, the sum is 0.5 + 0.5 = 1.0 and the result is 1.0. Using 100. keeps the division in
     * double.
     */
    public void computeResume() {
        boolean imc = false;
        double res;
        double sum1 = 0;
        if (domChecked) {
            if (cote1 == 0) {
                // A chosen cote of 0 sets imc, and the result becomes 0 instead of a division by
                // zero.
                imc = true;
            } else
                sum1 = (100. / cote1);
        }
        if (manChecked && pari1N2) {
            if (coteN == 0) {
                imc = true;
            } else
                // noinspection SuspiciousNameCombination
                sum1 += (100. / coteN);
        }
        if (visChecked) {
            if (cote2 == 0) {
                imc = true;
            } else
                // noinspection SuspiciousNameCombination
                sum1 += (100. / cote2);
        }
        // With nothing chosen, sum1 stays 0; this branch shows the aucun_pari text instead of
        // computing 1/0.
        if (!domChecked && !(manChecked && pari1N2) && !visChecked) {
            resumeView.setText(R.string.aucun_pari);
        } else {
            res = imc ? 0 : (1. / sum1);
            resumeView.setText(getResources().getString(R.string.resumeText, res));
        }
    }

    /**
     * Reads the new checked state of the clicked outcome box into its field; an unknown id only
     * recomputes the summary.
     */
    public void clickTypePari(View v) {
        switch (v.getId()) {
            case R.id.pari1:
                domChecked = domCBView.isChecked();
                break;
            case R.id.pari2:
                visChecked = visCBView.isChecked();
                break;
            case R.id.pariN:
                manChecked = manCBView.isChecked();
                break;
            default:
        }
        computeResume();
    }

    /**
     * Re-checks the clicked box even if it was already checked, so exactly one mode box stays
     * checked, as with radio buttons. Switching to two outcomes keeps manChecked, which
     * computeResume then ignores but isNul still returns. The summary is recomputed only when the
     * outcome boxes are shown.
     */
    public void clickType(View v) {
        switch (v.getId()) {
            case R.id.pari12:
                pari12CBView.setChecked(true);
                pari1N2 = false;
                pari1N2CBView.setChecked(false);
                coteNView.setVisibility(INVISIBLE);
                if (checkBoxOK) {
                    manCBView.setVisibility(INVISIBLE);
                    computeResume();
                } else {
                    pariNText.setVisibility(INVISIBLE);
                }
                break;
            case R.id.pari1N2:
                pari1N2CBView.setChecked(true);
                pari1N2 = true;
                pari12CBView.setChecked(false);
                coteNView.setVisibility(VISIBLE);
                if (checkBoxOK) {
                    manCBView.setVisibility(VISIBLE);
                    computeResume();
                } else {
                    pariNText.setVisibility(VISIBLE);
                }
                break;
             default:
        }
    }

    /**
     * Takes effect at the next setCote call; cote views that are already coloured keep their
     * colour.
     */
    public void setColorPlus(int color) {
        colorPlus = color;
    }


    public void setColorMoins(int color) {
        colorMoins = color;
    }

    public void setColors(int colorMinus, int colorPlus) {
        this.colorMoins = colorMinus;
        this.colorPlus = colorPlus;
    }

    /**
     * Turning colouring off leaves the current colours in place; later setCote calls simply skip
     * the colour step.
     */
    public void setColored(boolean yes) {
        colored = yes;
    }

    /**
     * Colours the cote view directly; the next setCote1 overwrites it while colored is true.
     */
    public void setColor1(int color) {
        cote1View.setColor(color);
    }

    public void setColorN(int color) {
        coteNView.setColor(color);
    }

    public void setColor2(int color) {
        cote2View.setColor(color);
    }

    /**
     * The cotes are set first, so they are coloured with the current limite and colours. Then come
     * the mode, the outcome flags, title, info and date, and last the summary. getInfo must not
     * return null, since equals is called on it.
     */
    public void setPari(PariObject pari) {
        setCote1(pari.getCote1());
        setCoteN(pari.getCoteN());
        setCote2(pari.getCote2());
        pari1N2 = pari.is1N2();
        if (pari1N2) {
            pari12CBView.setChecked(false);
            pari1N2CBView.setChecked(true);
            // With the outcome boxes shown, the draw box is visible and its label hidden; without
            // them, the reverse.
            if (checkBoxOK) {
                manCBView.setVisibility(VISIBLE);
                pariNText.setVisibility(INVISIBLE);
            } else {
                manCBView.setVisibility(INVISIBLE);
                pariNText.setVisibility(VISIBLE);
            }
            coteNView.setVisibility(VISIBLE);
        } else {
            pari12CBView.setChecked(true);
            pari1N2CBView.setChecked(false);
            manCBView.setVisibility(INVISIBLE);
            pariNText.setVisibility(INVISIBLE);
            coteNView.setVisibility(INVISIBLE);
        }
        domChecked = pari.isDom();
        domCBView.setChecked(domChecked);
        manChecked = pari.isNul();
        manCBView.setChecked(manChecked);
        visChecked = pari.isVis();
        visCBView.setChecked(visChecked);
        titre = pari.getTitre();
        titreView.setText(titre);
        info = pari.getInfo();
        if (info.equals("")) {
            detailView.setAlpha(0.5f);
            detailView.setText(R.string.information);
        } else {
            detailView.setAlpha(1);
            detailView.setText(info);
        }

        Calendar cal = Calendar.getInstance();
        date = pari.getDate();
        String txt;
        // A date of 0 or -1 shows the pv1 text. Otherwise, month gets +1 because Calendar months
        // start at 0, and the year is reduced by 2000 to give two digits for years 2000 to 2099.
        if ((date != 0) && (date != -1)) {
            cal.setTimeInMillis(date);
            int year = cal.get(Calendar.YEAR) - 2000;
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            txt = getResources().getString(R.string.datejjmmaa, day, month, year);
        } else {
            txt = getResources().getString(R.string.pv1);
        }
        // Goes through setDate(String), so the text from the resource is shown rather than the
        // affDate format.
        setDate(txt);

        // Runs even when the outcome boxes are hidden; the summary view is then invisible.
        computeResume();
    }

    public boolean isDom() {
        return domChecked;
    }

    public boolean isNul() {
        return manChecked;
    }

    public boolean isVis() {
        return visChecked;
    }

    /**
     * Affects only later setCote calls; the current colours are not recomputed.
     */
    public void setLimite(int value, boolean large) {
        limite = value;
        this.large = large;
    }

    public void setCote1(int cote1) {
        this.cote1 = cote1;
        // Colour rule: below limite gives colorMoins and above gives colorPlus, while limite
        // itself gives colorPlus when large is true. With limite 100: 99 gives moins, 150 gives
        // plus, and 100 gives plus when large is true but moins when it is false.
        if (colored) cote1View.setColor((cote1 <= limite) && (!large || (cote1 != limite)) ? colorMoins : colorPlus);
        cote1View.setCote(cote1);
    }

    public void setCoteN(int coteN) {
        this.coteN = coteN;
        // Same colour rule as setCote1, applied to the draw cote.
        if (colored) coteNView.setColor((coteN <= limite) && (!large || (coteN != limite)) ? colorMoins : colorPlus);
        coteNView.setCote(coteN);
    }

    public void setCote2(int cote2) {
        this.cote2 = cote2;
        // Same colour rule as setCote1, applied to the second cote.
        if (colored) cote2View.setColor((cote2 <= limite) && (!large || (cote2 != limite)) ? colorMoins : colorPlus);
        cote2View.setCote(cote2);
    }

    /**
     * Gives every interactive child the same tag, so a handler receiving any of them can read back
     * one value. This overload takes an int and leaves this view's own tag from
     * View.setTag(Object) unchanged.
     */
    public void setTag(int tag) {
        cote1View.setTag(tag);
        coteNView.setTag(tag);
        cote2View.setTag(tag);
        pari12CBView.setTag(tag);
        pari1N2CBView.setTag(tag);
        domCBView.setTag(tag);
        manCBView.setTag(tag);
        visCBView.setTag(tag);
        supprimeView.setTag(tag);
        detailView.setTag(tag);
        dateView.setTag(tag);
    }

    /**
     * The children would save and restore their own states under ids that every instance on the
     * screen repeats, so one instance's values would come back in another; this view's own state
     * rebuilds them.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Mirrors the save, so the children never look up entries that were never written.
        dispatchThawSelfOnly(container);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The superclass state is wrapped so View's own saved data is kept alongside these fields.
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.colorMoins = colorMoins;
        ss.colorPlus = colorPlus;
        ss.cote1 = cote1;
        ss.coteN = coteN;
        ss.cote2 = cote2;
        ss.limite = limite;
        ss.titre = titre;
        ss.info = info;
        ss.date = date;
        // booléens regroupés en bits
        int flag = 0;
        // Bit layout: large 1, dom 2, man 4, vis 8, pari1N2 16, checkBoxOK 32, affDelete 64; for
        // example large, dom and pari1N2 give 19. onRestoreInstanceState must use the same bits.
        if (large) flag |= 1;
        if (domChecked) flag |= 2;
        if (manChecked) flag |= 4;
        if (visChecked) flag |= 8;
        if (pari1N2) flag |= 16;
        if (checkBoxOK) flag |= 32;
        if (affDelete) flag |= 64;
        ss.flag = flag;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast relies on the state having come from this class's onSaveInstanceState.
        SavedState ss = (SavedState) state;

        // The superclass must receive the wrapped state, not ss itself.
        super.onRestoreInstanceState(ss.getSuperState());

        colorMoins = ss.colorMoins;
        colorPlus = ss.colorPlus;
        cote1 = ss.cote1;
        coteN = ss.coteN;
        cote2 = ss.cote2;
        limite = ss.limite;
        titre = ss.titre;
        info = ss.info;
        date = ss.date;
        large = (ss.flag & 1) == 1;
        domChecked = (ss.flag & 2) == 2;
        manChecked = (ss.flag & 4) == 4;
        visChecked = (ss.flag & 8) == 8;
        pari1N2 = (ss.flag & 16) == 16;
        checkBoxOK = (ss.flag & 32) == 32;
        affDelete = (ss.flag & 64) == 64;

        cote1View.setCote(cote1);
        coteNView.setCote(coteN);
        cote2View.setCote(cote2);
        titreView.setText(titre);
        // Null is handled here because a view saved before setPari or setInfo ran has no info.
        if (info == null || info.equals("")) {
            detailView.setAlpha(0.5f);
            detailView.setText(R.string.information);
        } else {
            detailView.setAlpha(1);
            detailView.setText(info);
        }
        if (pari1N2) {
            pari1N2CBView.setChecked(true);
            pari12CBView.setChecked(false);
            coteNView.setVisibility(VISIBLE);
            // computeResume reads only fields, so running it before the boxes are re-checked below
            // still gives the right summary.
            if (checkBoxOK) {
                manCBView.setVisibility(VISIBLE);
                pariNText.setVisibility(INVISIBLE);
                computeResume();
            } else {
                pariNText.setVisibility(VISIBLE);
                manCBView.setVisibility(INVISIBLE);
            }
        } else {
            pari1N2CBView.setChecked(false);
            pari12CBView.setChecked(true);
            coteNView.setVisibility(INVISIBLE);
            manCBView.setVisibility(INVISIBLE);
            pariNText.setVisibility(INVISIBLE);
            if (checkBoxOK) computeResume();
        }
        domCBView.setChecked(domChecked);
        manCBView.setChecked(manChecked);
        visCBView.setChecked(visChecked);
        supprimeView.setVisibility(affDelete ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The fields are written and read in the same fixed order; changing one side requires the same
     * change on the other.
     */
    private static class SavedState extends BaseSavedState {
        private int colorPlus;
        private int colorMoins;
        private int cote1;
        private int coteN;
        private int cote2;
        private int limite;
        private String titre;
        private String info;
        private long date;
        private int flag;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads in exactly the order writeToParcel writes; any difference would shift every later
         * value.
         */
        private SavedState(Parcel in) {
            super(in);

            this.colorPlus = in.readInt();
            this.colorMoins = in.readInt();
            this.cote1 = in.readInt();
            this.coteN = in.readInt();
            this.cote2 = in.readInt();
            this.limite = in.readInt();
            this.titre = in.readString();
            this.info = in.readString();
            this.date = in.readLong();
            this.flag = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeInt(colorPlus);
            out.writeInt(colorMoins);
            out.writeInt(cote1);
            out.writeInt(coteN);
            out.writeInt(cote2);
            out.writeInt(limite);
            out.writeString(titre);
            out.writeString(info);
            out.writeLong(date);
            out.writeInt(flag);
        }

        /**
         * Parcelable requires this CREATOR so the framework can rebuild the state from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public void setInfoColor(int color) {
        detailView.setTextColor(color);
    }

    public void setDateColor(int color) {
        dateView.setTextColor(color);
    }

    /**
     * information must not be null; an empty string shows the information placeholder at half
     * opacity.
     */
    public void setInfo(String information){
        info = information;
        if (info.equals("")) {
            detailView.setAlpha(0.5f);
            detailView.setText(R.string.information);
        } else {
            detailView.setAlpha(1);
            detailView.setText(info);
        }
    }
}

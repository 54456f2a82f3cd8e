/*
 * Shows one bet: a title, a details text, a line built from the bet's date and kind, three
 * CoteView values with a check box each, and a summary computed from the checked values. setPari
 * fills every child from a PariObject, packs the kind and the three check states into a bit flag,
 * and then computes the summary. The view saves and restores its own state instead of letting its
 * children do it, using the stored texts, the flag and the three CoteView values. XML attributes
 * only set the starting visibility of the draw column and the check boxes.
 */
package com.jalmemex.bis.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmemex.bis.R;
import com.jalmemex.bis.object.PariObject;

import java.text.DateFormat;

/**
 * The layout is inflated into this LinearLayout itself, so R.layout.view_pari_info must hold every
 * id that init looks up.
 */
public class PariInfoView extends LinearLayout{

    private TextView titreView;
    private TextView info1View;
    private TextView info2View;
    private TextView blablaView;
    private TextView textNView;

    private CoteView cote1View;
    private CoteView coteNView;
    private CoteView cote2View;

    private CheckBox cb1V;
    private CheckBox cbnV;
    private CheckBox cb2V;

    /**
     * These copies of the shown texts let onSaveInstanceState write them without reading the
     * TextViews back.
     */
    private String titre;
    private String info1;
    private String info2;
    private String blabla;

    // Bits: 0x1 type1N2, 0x2 checkBoxVisible, 0x4 dom, 0x8 nul, 0x10 vis
    private int flag;

    /**
     * setBlablaView reads this to decide whether the draw value counts; init takes it from XML
     * with a default of true, and setPari and onRestoreInstanceState overwrite it.
     */
    private boolean type1N2;
    /**
     * Only XML or a restored flag change this; setPari only reads it to decide whether the draw
     * check box shows.
     */
    private boolean checkBoxVisible;

    public PariInfoView(Context context) {
        super(context);
        init(context, null);
    }

    public PariInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PariInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The framework calls onSaveInstanceState only for views that have saving enabled and also
        // have an id.
        setSaveEnabled(true);
        // Passing this as root attaches the inflated children here, so the findViewById calls
        // below search them.
        View view = inflate(context, R.layout.view_pari_info, this);
        this.titreView = view.findViewById(R.id.titrePari);
        this.info1View = view.findViewById(R.id.detailPari);
        this.info2View = view.findViewById(R.id.info2);
        this.blablaView = view.findViewById(R.id.blabla);

        this.textNView = view.findViewById(R.id.textNul);

        this.cote1View = view.findViewById(R.id.cote1);
        this.coteNView = view.findViewById(R.id.coteN);
        this.cote2View = view.findViewById(R.id.cote2);

        this.cb1V = view.findViewById(R.id.cb1);
        this.cbnV = view.findViewById(R.id.cbn);
        this.cb2V = view.findViewById(R.id.cb2);

        type1N2 = true;
        checkBoxVisible = true;

        // A view built in code has no attributes, so both defaults of true stay.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.PariInfoView, 0, 0);
            type1N2 = a.getBoolean(R.styleable.PariInfoView_type1N2, type1N2);
            checkBoxVisible = a.getBoolean(R.styleable.PariInfoView_checkBoxOK, checkBoxVisible);
            // The TypedArray goes back to the shared pool, so every read must come before this.
            a.recycle();
        }

        // In init a true type1N2 shows the draw text and value.
        if(type1N2) {
            textNView.setVisibility(VISIBLE);
            coteNView.setVisibility(VISIBLE);
        }
        else {
            textNView.setVisibility(INVISIBLE);
            coteNView.setVisibility(INVISIBLE);
        }

        if(checkBoxVisible) {
            cb1V.setVisibility(VISIBLE);
            cbnV.setVisibility(VISIBLE);
            cb2V.setVisibility(VISIBLE);
        }
        else {
            cb1V.setVisibility(INVISIBLE);
            cbnV.setVisibility(INVISIBLE);
            cb2V.setVisibility(INVISIBLE);
        }
    }

    /**
     * Adds 100 divided by each checked value, then takes the inverse. With cote1 = 250 and cote2 =
     * 150 checked, perte100 = 0.4 + 0.6667 = 1.0667 and the gain is 0.9375.
     */
    private void setBlablaView() {
        int cote1 = cote1View.getCote();
        int coteN = coteNView.getCote();
        int cote2 = cote2View.getCote();

        double perte100 = 0;
        boolean p0 = false;

        if (cb1V.isChecked()) {
            // A zero value cannot be divided by, so it marks p0 instead, which forces the gain to
            // 0.
            if(cote1 == 0)
                p0 = true;
            else
                perte100 += 100d / cote1;
        }
        // The draw value counts only when type1N2 is false, whatever its check box says.
        if (cbnV.isChecked() && !type1N2) {
            if(coteN == 0)
                p0 = true;
            else
                perte100 += 100d / coteN;
        }
        if (cb2V.isChecked()) {
            if(cote2 == 0)
                p0 = true;
            else
                perte100 += 100d / cote2;
        }

        // This is the same test as the three branches above, so p0 and perte100 stay at their
        // start values only on this path.
        if(!(cb1V.isChecked() || (cbnV.isChecked() && !type1N2) || cb2V.isChecked()))
            blablaView.setText(R.string.aucun_pari);
        else {
            // Here at least one value was added or p0 is set, so perte100 is above zero whenever
            // it is used as a divisor.
            double gain = p0 ? 0 : 1d / perte100;
            blablaView.setText(getResources().getString(R.string.resumeText, gain));
        }
        // The shown text is cached so it can be saved and put back without being recomputed.
        blabla = blablaView.getText().toString();
    }

    public void setPari(PariObject pari) {
        String base = getContext().getString(R.string.base1);
        String base2;
        // A date of -1 or 0 means no date, and the piv1 text replaces the formatted date.
        if(pari.getDate() == -1 || pari.getDate() == 0)
            base2 = base + getContext().getString(R.string.piv1);
        else {
            // The date is formatted with the default locale's medium date style, and four spaces
            // separate it from the kind text appended next.
            base2 = base + DateFormat.getDateInstance(DateFormat.MEDIUM).format(pari.getDate());
            base2 += "    ";
        }
        // A bet without a draw hides the draw text, value and check box, and sets type1N2 true.
        if(!pari.is1N2()) {
            this.coteNView.setVisibility(INVISIBLE);
            this.textNView.setVisibility(INVISIBLE);
            this.cbnV.setVisibility(INVISIBLE);
            base2 += getContext().getString(R.string.piv2);
            type1N2 = true;
        }
        else {
            this.coteNView.setVisibility(VISIBLE);
            this.textNView.setVisibility(VISIBLE);
            if(checkBoxVisible)
                this.cbnV.setVisibility(VISIBLE);
            else
                this.cbnV.setVisibility(INVISIBLE);
            base2 += getContext().getString(R.string.piv3);
            type1N2 = false;
        }
        this.titre = pari.getTitre();
        this.info1 = pari.getInfo();

        this.info2 = base2;

        titreView.setText(titre);
        info1View.setText(info1);
        info2View.setText(info2);

        // The values and checks are set before setBlablaView, which reads them back from these
        // views.
        this.cote1View.setCote(pari.getCote1());
        this.coteNView.setCote(pari.getCoteN());
        this.cote2View.setCote(pari.getCote2());

        this.cb1V.setChecked(pari.isDom());
        this.cbnV.setChecked(pari.isNul());
        this.cb2V.setChecked(pari.isVis());

        // The 0x2 bit follows checkBoxVisible and the bits below are rebuilt from this pari alone.
        flag = checkBoxVisible ? 0x2 : 0;
        // With check boxes visible, a bet without a draw and only dom checked, the flag becomes
        // 0x2 | 0x1 | 0x4 = 0x7.
        flag = flag | (type1N2 ? 0x1 : 0);
        flag = flag | (pari.isDom() ? 0x4 : 0);
        flag = flag | (pari.isNul() ? 0x8 : 0);
        flag = flag | (pari.isVis() ? 0x10 : 0);

        // This must come last because it reads type1N2, the values and the checks that were just
        // set.
        setBlablaView();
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

    /**
     * Children are skipped on restore as well, so their values come only from
     * onRestoreInstanceState.
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The super state carries LinearLayout's own state and must be handed back unchanged on
        // restore.
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.titre = titre;
        ss.info1 = info1;
        ss.info2 = info2;
        ss.blabla = blabla;
        ss.flag = flag;
        // The values are read from the CoteViews as shown now, not from the last PariObject.
        ss.cote1 = cote1View.getCote();
        ss.coteN = coteNView.getCote();
        ss.cote2 = cote2View.getCote();
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast holds only for a state produced by onSaveInstanceState above.
        SavedState ss = (SavedState) state;

        // The super state must be restored first, as the View contract requires.
        super.onRestoreInstanceState(ss.getSuperState());

        this.titre = ss.titre;
        this.info1 = ss.info1;
        this.info2 = ss.info2;
        this.blabla = ss.blabla;

        titreView.setText(titre);
        info1View.setText(info1);
        info2View.setText(info2);
        // The summary is put back as saved text, not recomputed from the values.
        blablaView.setText(blabla);

        this.flag = ss.flag;

        // Visibility is rebuilt from the flag bits, not from the XML attributes read in init. As in
        // setPari, type1N2 set means a match without draw.
        type1N2 = (flag & 0x1) == 0x1;
        checkBoxVisible = (flag & 0x2) == 0x2;

        // Only the home and away boxes are set here; the draw box also depends on type1N2 below.
        if(checkBoxVisible) {
            cb1V.setVisibility(VISIBLE);
            cb2V.setVisibility(VISIBLE);
        }
        else {
            cb1V.setVisibility(INVISIBLE);
            cb2V.setVisibility(INVISIBLE);
        }
        if(!type1N2) {
            textNView.setVisibility(VISIBLE);
            coteNView.setVisibility(VISIBLE);
            if(checkBoxVisible)
                cbnV.setVisibility(VISIBLE);
            else
                cbnV.setVisibility(INVISIBLE);
        }
        else {
            textNView.setVisibility(INVISIBLE);
            coteNView.setVisibility(INVISIBLE);
            cbnV.setVisibility(INVISIBLE);
        }

        cote1View.setCote(ss.cote1);
        coteNView.setCote(ss.coteN);
        cote2View.setCote(ss.cote2);

        // The check states come from the flag bits, as they were packed in setPari.
        cb1V.setChecked((flag & 0x4) == 0x4);
        cbnV.setChecked((flag & 0x8) == 0x8);
        cb2V.setChecked((flag & 0x10) == 0x10);
    }

    /**
     * Holds this view's texts, flag and three values in a Parcel alongside the super state.
     */
    private static class SavedState extends BaseSavedState {

        private String titre;
        private String info1;
        private String info2;
        private String blabla;
        private int flag;
        private int cote1;
        private int coteN;
        private int cote2;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them; a change to one order
         * must be matched in the other.
         */
        private SavedState(Parcel in) {
            super(in);
            this.titre = in.readString();
            this.info1 = in.readString();
            this.info2 = in.readString();
            this.blabla = in.readString();
            this.flag = in.readInt();
            this.cote1 = in.readInt();
            this.coteN = in.readInt();
            this.cote2 = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The super state is written first, matching super(in) in the Parcel constructor.
            super.writeToParcel(out, flags);
            out.writeString(titre);
            out.writeString(info1);
            out.writeString(info2);
            out.writeString(blabla);
            out.writeInt(flag);
            out.writeInt(cote1);
            out.writeInt(coteN);
            out.writeInt(cote2);
        }

        /**
         * The framework looks up this static CREATOR field to rebuild a SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}

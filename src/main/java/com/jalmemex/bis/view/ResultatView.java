/*
 * Lets the user pick one match result among the domicile, matchnul and visiteur boxes, which
 * behave like a radio group. All state is the int flag: bits 1, 2 and 4 hold the single chosen
 * result, 8 shows the matchnul choice, and 16 selects detailed mode. The boxes are always redrawn
 * from flag by upDate, never read. Without detail, only two boxes remain, relabelled with the
 * gagne and perdu strings, so the result is bit 1 or bit 2. Clicks come through changeCheckBox,
 * and flag alone is saved.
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

import com.jalmemex.bis.R;

public class ResultatView extends LinearLayout {
    private CheckBox domicileV;
    private CheckBox matchnulV;
    private CheckBox visiteurV;
    private int flag;

    public ResultatView(Context context) {
        super(context);
        init(context, null);
    }

    public ResultatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ResultatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setSaveEnabled(true);
        View view = inflate(context, R.layout.view_resultat, this);

        domicileV = view.findViewById(R.id.domicile);
        matchnulV = view.findViewById(R.id.matchnul);
        visiteurV = view.findViewById(R.id.visiteur);

        // 1 | 8 | 16 = 25: domicile chosen, matchnul shown, detailed mode on.
        flag = 1 | 8 | 16; // activer par défaut
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ResultatView, 0, 0);
            boolean b;
            // The visibility set by set1N2 is then adjusted by the detail block below.
            b = a.getBoolean(R.styleable.ResultatView_nulVisible, true);
            // set1N2 also sets the matchnul visibility, which the detail block below can override.
            set1N2(b);
            b = a.getBoolean(R.styleable.ResultatView_detail, true);
            setDetail(b);
            a.recycle();
        }
        // Runs even without attrs, applying the layout for the flag's current detail and matchnul
        // bits.
        if (isDetail()) {
            matchnulV.setVisibility(is1N2() ? VISIBLE : INVISIBLE);
        } else {
            // sans détail : seulement gagné / perdu
            visiteurV.setVisibility(INVISIBLE);
            // In non-detailed mode matchnul is shown whatever bit 8 says, since it becomes the
            // second choice.
            matchnulV.setVisibility(VISIBLE);
            domicileV.setText(getResources().getString(R.string.gagne));
            matchnulV.setText(getResources().getString(R.string.perdu));
        }
        upDate();
    }

    /**
     * Sets the clicked result, which clears the other two. Clicking an already checked box
     * unchecks it in the widget, but upDate checks it again, so one box always stays checked.
     */
    public void changeCheckBox(View v) {
        switch (v.getId()) {
            case R.id.domicile:
                setDomicileGagnant(true);
                break;
            case R.id.matchnul:
                setMatchNul(true);
                break;
            case R.id.visiteur:
                setVisiteurGagnant(true);
                break;
        }
        upDate();
    }

    /**
     * Pushes flag onto the boxes; the setters change only flag, so callers need upDate to see the
     * change.
     */
    public void upDate() {
        domicileV.setChecked(isDomicileGagnant());
        matchnulV.setChecked(isMatchNul());
        visiteurV.setChecked(isVisiteurGagnant());
    }

    public void set1N2(boolean value) {
        // Touches only bit 8 and leaves the chosen result bits as they are.
        flag &= ~8;
        if (value) flag |= 8;
        matchnulV.setVisibility(value ? VISIBLE : INVISIBLE);
    }

    public void setDomicileGagnant(boolean value) {
        // ~7 clears all three result bits, so setDomicileGagnant(false) leaves no result chosen.
        // From 25: 25 & ~7 = 24, then | 1 = 25.
        flag &= ~7;
        if (value) flag |= 1;
    }

    public boolean isMatchNul() {
        return (flag & 2) == 2;
    }

    public void setMatchNul(boolean value) {
        flag &= ~7;
        if (value) flag |= 2;
    }

    public boolean isVisiteurGagnant() {
        return (flag & 4) == 4;
    }

    public void setVisiteurGagnant(boolean value) {
        flag &= ~7;
        if (value) flag |= 4;
    }

    public boolean is1N2() {
        return (flag & 8) == 8;
    }

    public boolean isDomicileGagnant() {
        return (flag & 1) == 1;
    }

    public boolean isDetail() {
        return (flag & 16) == 16;
    }

    /**
     * Changes only the bit; visibility and labels follow it only in init and
     * onRestoreInstanceState.
     */
    public void setDetail(boolean value) {
        flag &= ~16;
        if (value) flag |= 16;
    }

    /**
     * Int overload, like in PariView: the three boxes share the tag, and this view's own tag is
     * left unchanged.
     */
    public void setTag(int tag) {
        domicileV.setTag(tag);
        matchnulV.setTag(tag);
        visiteurV.setTag(tag);
    }

    /**
     * The children would save and restore their own states under ids that every instance on the
     * screen repeats, so one instance's result would come back in another; flag alone rebuilds
     * them.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        ResultatView.SavedState ss = new ResultatView.SavedState(superState);

        ss.flag = flag;

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        ResultatView.SavedState ss = (ResultatView.SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        // Reapplies the same detail layout as init, so the relabelling survives a restore.
        flag = ss.flag;
        if (isDetail()) {
            matchnulV.setVisibility(is1N2() ? VISIBLE : INVISIBLE);
        } else {
            // sans détail : seulement gagné / perdu
            visiteurV.setVisibility(INVISIBLE);
            matchnulV.setVisibility(VISIBLE);
            domicileV.setText(getResources().getString(R.string.gagne));
            matchnulV.setText(getResources().getString(R.string.perdu));
        }
        upDate();
    }

    private static class SavedState extends BaseSavedState {
        /**
         * The whole view state fits in this single int, written and read as one value.
         */
        int flag;

        private SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.flag = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(flag);
        }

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
}

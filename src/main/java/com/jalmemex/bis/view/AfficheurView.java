/*
 * Draws an integer as a row of seven-segment digits, with a decimal dot and an optional extra
 * symbol, as a custom Android View. init reads the XML attributes, sets up three paints and fixes
 * a design grid 34 units wide per digit and 50 units high. onMeasure chooses the view size, turns
 * it into one scale factor and centring offsets, and rebuilds every segment Path and the dot
 * position in pixels. onDraw only fills those prebuilt paths, so it relies on a measure pass
 * having run first. The setters change the value, dot position or colour and request a redraw,
 * while SavedState carries colours, value and dot position across instance-state save and restore.
 */
package com.jalmemex.bis.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.jalmemex.bis.R;

public class AfficheurView extends View {

    /**
     * Bit j of the entry for a decimal digit says whether segment j of that digit is lit, as
     * tested in onDraw.
     */
    private final int[] traceSegment = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f}; //0123456789
    private Paint digitPaint;
    private Paint borderPaint;
    private Paint offPaint;
    /**
     * Indexed as [digit position][segment], where position 0 is the rightmost, least significant
     * digit. The array is sized for the maximum of 10 positions that init allows.
     */
    private Path[][] segment = new Path[10][7];
    private Path devise;
    /**
     * Pixels per design unit, the smaller of the horizontal and vertical ratios, so the drawing
     * keeps its shape.
     */
    private float coef;
    private float size;
    /**
     * Design width in units: 34 per digit plus 4 of margin, plus another 34 when the extra symbol
     * is shown.
     */
    protected int largStd;
    protected int hautStd;
    private int val;
    private int nbChiffre;
    /**
     * Number of digits drawn to the right of the decimal dot; -1 hides the dot.
     */
    private int point;
    private float xpoint;
    private float xpoint0;
    private float ypoint;
    private float rpoint;
    private boolean isDevise;

    public AfficheurView(Context context) {
        super(context);
        init(null, 0);
    }

    public AfficheurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AfficheurView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * The defaults of 5 digits, 2 decimals, scale 1 and black paints apply when there are no
     * attributes. XML attributes override them, and the width is then derived from the final digit
     * count.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Without this, onSaveInstanceState and onRestoreInstanceState below would not be called
        // for this view.
        setSaveEnabled(true);
        if (digitPaint == null) digitPaint = new Paint();
        if (borderPaint == null) borderPaint = new Paint();
        if (offPaint == null) offPaint = new Paint();

        nbChiffre = 5;
        point = 2;
        isDevise = false;
        size = 1.0f;

        int borderColor = Color.BLACK, digitColor = Color.BLACK, offColor = Color.BLACK;

        // Load attributes
        if (attrs != null) {
            final TypedArray typedArray = getContext().obtainStyledAttributes(
                    attrs, R.styleable.AfficheurView, defStyle, 0);
            size = typedArray.getFloat(R.styleable.AfficheurView_size, 1.0f);
            borderColor = typedArray.getInt(R.styleable.AfficheurView_borderColor, Color.BLACK);
            digitColor = typedArray.getInt(R.styleable.AfficheurView_digitColor, Color.BLACK);
            offColor = typedArray.getInt(R.styleable.AfficheurView_offColor, Color.BLACK);
            nbChiffre = typedArray.getInt(R.styleable.AfficheurView_nbChiffre, nbChiffre);
            point = typedArray.getInt(R.styleable.AfficheurView_point, point);
            val = typedArray.getInt(R.styleable.AfficheurView_val, 0);
            isDevise = typedArray.getBoolean(R.styleable.AfficheurView_devise, false);
            typedArray.recycle();
        }

        digitPaint.setColor(digitColor);
        digitPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        digitPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        offPaint.setColor(offColor);
        offPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        offPaint.setAntiAlias(true);
        // Caps the digit count at the 10 rows allocated in segment.
        if (nbChiffre > 10) nbChiffre = 10;
        for (int i=0;i<10;i++) {
            for (int j=0; j<7;j++) {
                segment[i][j] = new Path();
            }
        }
        // For the default 5 digits this gives 5*34+4 = 174 units, or 208 with the symbol.
        largStd = nbChiffre * 34 + 4;
        if (isDevise) largStd += 34;
        hautStd = 50;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for the padded design width times size, then keeps only the size bits of the
        // resolved value.
        int w = resolveSizeAndState(getPaddingLeft() + getPaddingRight() + (int) (size * largStd), widthMeasureSpec, 0) & MEASURED_SIZE_MASK;
        float hauteurMax = (w - getPaddingLeft() - getPaddingRight()) / size;
        // When the granted width is wider than the design width, the height grows in proportion.
        // For example, 348 px at size 1 gives 348*50/174 = 100 units; otherwise it stays at 50.
        float hauteur = hauteurMax > largStd ? hauteurMax * hautStd / largStd : hautStd;
        int h = resolveSizeAndState(getPaddingTop() + getPaddingBottom() + (int) (size * hauteur), heightMeasureSpec, 0) & MEASURED_SIZE_MASK;

        float coefl = ((float)(w - getPaddingLeft() - getPaddingRight())) / largStd;
        float coefh = ((float)(h - getPaddingTop() - getPaddingBottom())) / hautStd;
        // With 348 px by 100 px and no padding, both ratios are 348/174 = 100/50 = 2, so coef is
        // 2.
        coef = (coefl < coefh) ? coefl : coefh;
        // Centres the scaled drawing inside the padded area; these offsets are added to every
        // coordinate below.
        float decx = (w + getPaddingLeft() - getPaddingRight() - largStd*coef) /2;
        float decy = (h + getPaddingTop() - getPaddingBottom() - hautStd*coef) /2;
        // Clears the paths before redrawing them, since each measure pass would otherwise append
        // new outlines to the old ones.
        for (int i=0;i<10;i++) {
            for (int j=0; j<7;j++) {
                segment[i][j].reset();
            }
        }

        // Digit i is placed (nbChiffre-1-i)*34 units from the left, so higher indices sit further
        // left. Segments 0, 6 and 3 are horizontal bars at heights 5, 25 and 45. Segments 5 and 4
        // are vertical bars at x 7, and 1 and 2 at x 29, in the upper and lower halves.
        for (int i=0;i<nbChiffre;i++) {
            segment[i][0].moveTo(decx+coef * (9 + (nbChiffre-1-i) * 34), decy+coef* 5);
            segment[i][1].moveTo(decx+coef * (29 + (nbChiffre-1-i) * 34), decy+coef* 6);
            segment[i][2].moveTo(decx+coef * (29 + (nbChiffre-1-i) * 34), decy+coef* 26);
            segment[i][3].moveTo(decx+coef * (9 + (nbChiffre-1-i) * 34), decy+coef* 45);
            segment[i][4].moveTo(decx+coef * (7 + (nbChiffre-1-i) * 34), decy+coef* 26);
            segment[i][5].moveTo(decx+coef * (7 + (nbChiffre-1-i) * 34), decy+coef* 6);
            segment[i][6].moveTo(decx+coef * (9 + (nbChiffre-1-i) * 34), decy+coef*25);
            // Each horizontal bar is a hexagon 18 units long and 6 thick, traced with relative
            // moves from its left point.
            segment[i][0].rLineTo(coef*3, coef * -3);
            segment[i][0].rLineTo(coef*12, 0);
            segment[i][0].rLineTo(coef*3, coef*3);
            segment[i][0].rLineTo(coef*-3, coef*3);
            segment[i][0].rLineTo(coef*-12, 0);
            segment[i][0].close();
            segment[i][3].rLineTo(coef*3, coef* -3);
            segment[i][3].rLineTo(coef*12, 0);
            segment[i][3].rLineTo(coef*3, coef*3);
            segment[i][3].rLineTo(coef*-3, coef*3);
            segment[i][3].rLineTo(coef*-12, 0);
            segment[i][3].close();
            segment[i][6].rLineTo(coef*3, coef*-3);
            segment[i][6].rLineTo(coef*12, 0);
            segment[i][6].rLineTo(coef*3, coef*3);
            segment[i][6].rLineTo(coef*-3, coef*3);
            segment[i][6].rLineTo(coef*-12, 0);
            segment[i][6].close();
            // Each vertical bar is the same hexagon turned upright, 18 units tall and 6 wide,
            // traced from its top point.
            segment[i][1].rLineTo(coef*3, coef*3);
            segment[i][1].rLineTo(0, coef*12);
            segment[i][1].rLineTo(coef*-3, coef*3);
            segment[i][1].rLineTo(coef*-3, coef*-3);
            segment[i][1].rLineTo(0, coef*-12);
            segment[i][1].close();
            segment[i][2].rLineTo(coef*3, coef*3);
            segment[i][2].rLineTo(0, coef*12);
            segment[i][2].rLineTo(coef*-3, coef*3);
            segment[i][2].rLineTo(coef*-3, coef*-3);
            segment[i][2].rLineTo(0, coef*-12);
            segment[i][2].close();
            segment[i][4].rLineTo(coef*3, coef*3);
            segment[i][4].rLineTo(0, coef*12);
            segment[i][4].rLineTo(coef*-3, coef*3);
            segment[i][4].rLineTo(coef*-3, coef*-3);
            segment[i][4].rLineTo(0, coef*-12);
            segment[i][4].close();
            segment[i][5].rLineTo(coef*3, coef*3);
            segment[i][5].rLineTo(0, coef*12);
            segment[i][5].rLineTo(coef*-3, coef*3);
            segment[i][5].rLineTo(coef*-3, coef*-3);
            segment[i][5].rLineTo(0, coef*-12);
            segment[i][5].close();
        }
        // xpoint0 is just right of the rightmost digit. Each decimal moves the dot one digit width
        // left. With 5 digits and point 2 it lands at 171-68 = 103 units, just after digit 2,
        // which ends near 100.
        xpoint0 = decx+(1+nbChiffre*34)*coef;
        xpoint = xpoint0 - point * 34 * coef;
        ypoint = decy + 45*coef;
        rpoint = coef * 4;

        // The extra symbol occupies the 34 units after the last digit and is traced as one closed
        // outline.
        if (isDevise) {
            devise = new Path();
            devise.moveTo(decx + (nbChiffre*34+6) * coef, decy + 19*coef);
            devise.rLineTo(coef*1, coef*-5);
            devise.rLineTo(coef*2, coef*-4);
            devise.rLineTo(coef*2, coef*-3);
            devise.rLineTo(coef*4, coef*-3);
            devise.rLineTo(coef*3, coef*1);
            devise.rLineTo(coef*5, coef*0);
            devise.rLineTo(coef*6, coef*2);
            devise.rLineTo(coef*2, coef*2);
            devise.rLineTo(coef*0, coef*2);
            devise.rLineTo(coef*-1, coef*0);
            devise.rLineTo(coef*-3, coef*-2);
            devise.rLineTo(coef*-4, coef*-2);
            devise.rLineTo(coef*-3, coef*0);
            devise.rLineTo(coef*-5, coef*2);
            devise.rLineTo(coef*-3, coef*4);
            devise.rLineTo(coef*-2, coef*6);
            devise.rLineTo(coef*0, coef*1);
            devise.rLineTo(coef*13, coef*0);
            devise.rLineTo(coef*1, coef*1);
            devise.rLineTo(coef*0, coef*1);
            devise.rLineTo(coef*-1, coef*1);
            devise.rLineTo(coef*-12, coef*0);
            devise.rLineTo(coef*-2, coef*2);
            devise.rLineTo(coef*0, coef*3);
            devise.rLineTo(coef*2, coef*2);
            devise.rLineTo(coef*12, coef*0);
            devise.rLineTo(coef*1, coef*1);
            devise.rLineTo(coef*0, coef*1);
            devise.rLineTo(coef*-1, coef*1);
            devise.rLineTo(coef*-13, coef*0);
            devise.rLineTo(coef*0, coef*1);
            devise.rLineTo(coef*2, coef*6);
            devise.rLineTo(coef*3, coef*4);
            devise.rLineTo(coef*5, coef*2);
            devise.rLineTo(coef*3, coef*0);
            devise.rLineTo(coef*4, coef*-2);
            devise.rLineTo(coef*3, coef*-2);
            devise.rLineTo(coef*1, coef*0);
            devise.rLineTo(coef*0, coef*2);
            devise.rLineTo(coef*-2, coef*2);
            devise.rLineTo(coef*-6, coef*2);
            devise.rLineTo(coef*-5, coef*0);
            devise.rLineTo(coef*-3, coef*-1);
            devise.rLineTo(coef*-4, coef*-3);
            devise.rLineTo(coef*-3, coef*-3);
            devise.rLineTo(coef*-2, coef*-4);
            devise.rLineTo(coef*-1, coef*-5);
            devise.close();
        }

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int i, j;
        // Digits are pulled off from the least significant end with %10 and /10, matching segment
        // index i.
        int val2 = val;

        // leading zeros beyond the decimal point are drawn as "off"
        boolean afficheZero = true;
        for (i=0; i<nbChiffre; i++) {
            int val3 = val2  %10;
            val2 /= 10;

            for (j=0; j<7;j++) {
                // Lit segments are filled and then outlined; unlit segments, and every segment
                // once blanking starts, get only the off colour.
                if ((traceSegment[val3] & (1<<j)) == 0 || !afficheZero) {
                    canvas.drawPath(segment[i][j], offPaint);
                } else {
                    canvas.drawPath(segment[i][j], digitPaint);
                    canvas.drawPath(segment[i][j], borderPaint);
                }
            }

            // Blanking starts after the first position with nothing left above it that is at or
            // past the decimal count. For example, val 5 with point 2 draws 5, 0, 0, shown as
            // 0.05, and leaves positions 3 and 4 off.
            if (val2 == 0 && i >= point) {
                afficheZero = false;
            }
        }
        if (point != -1) {
            canvas.drawCircle(xpoint, ypoint, rpoint, digitPaint);
            canvas.drawCircle(xpoint, ypoint, rpoint, borderPaint);
        }
        if (isDevise) {
            canvas.drawPath(devise, digitPaint);
            canvas.drawPath(devise, borderPaint);
        }
    }

    public void setColor(int col) {
        digitPaint.setColor(col);
        invalidate();
    }
    /**
     * Reuses xpoint0 and coef from the last onMeasure, so the dot moves without a new measure
     * pass.
     */
    public void setPoint(int value) {
        point = value;
        xpoint = xpoint0 - point * 34 * coef;
        invalidate();
    }
    /**
     * The value is read only in onDraw, so invalidating is enough here.
     */
    public void setVal(int value) {
        val = value;
        invalidate();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.digitColor = digitPaint.getColor();
        ss.borderColor = borderPaint.getColor();
        ss.offColor = offPaint.getColor();
        ss.val = val;
        ss.point = point;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        digitPaint.setColor(ss.digitColor);
        borderPaint.setColor(ss.borderColor);
        offPaint.setColor(ss.offColor);
        val = ss.val;
        point = ss.point;
    }

    /**
     * Parcelable holder for the view state; the parcel constructor reads the ints in exactly the
     * order writeToParcel writes them.
     */
    private static class SavedState extends BaseSavedState {
        private int digitColor;
        private int borderColor;
        private int offColor;
        private int val;
        private int point;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            digitColor = in.readInt();
            borderColor = in.readInt();
            offColor = in.readInt();
            val = in.readInt();
            point = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(digitColor);
            out.writeInt(borderColor);
            out.writeInt(offColor);
            out.writeInt(val);
            out.writeInt(point);
        }

        /**
         * Used by the framework to rebuild SavedState from a parcel; it must be a public static
         * field named CREATOR.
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

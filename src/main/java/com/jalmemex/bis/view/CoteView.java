/*
 * Custom view that draws a number as five seven-segment digits with a fixed decimal point, so the
 * int cote is shown in hundredths, e.g. 12345 as 123.45. The drawing is laid out on a 170 by 50
 * design grid. onMeasure picks a size, works out a uniform scale and a centring offset, and
 * rebuilds every segment Path and the point position. onDraw then paints them with three Paints:
 * lit fill, lit outline and unlit segments. Colours and size come from XML attributes, setters
 * change the value or the digit colour and request a redraw, and both colours and value are kept
 * in instance state.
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

public class CoteView extends View {


    /**
     * Design grid width and height in unscaled units; every segment coordinate below is on this
     * grid, and size multiplies it to give the preferred size.
     */
    protected final int largStd = 170;
    protected final int hautStd = 50;

    // seven-segment bit masks for the digits 0 to 9
    private final int traceSegment[] = {63,6,91,79,102,109,125,7,127,111};

    /**
     * Multiplier from XML for the preferred size, default 1.
     */
    private float size;

    /**
     * Value in hundredths; setCote(float) and getCoteFloat convert it by a factor of 100.
     */
    private int cote;

    private Paint digitPaint = null;
    private Paint borderPaint = null;
    private Paint offPaint = null;

    /**
     * Centre and radius of the decimal point, set in onMeasure.
     */
    private float xpoint;
    private float ypoint;
    private float rpoint;

    /**
     * Segment outlines for five digit positions, left to right, by seven segments; bit j of a
     * digit's mask lights segment[i][j].
     */
    private Path segment[][] = new Path[5][7];

    public CoteView(Context context) {
        super(context);
        init(null, 0);
    }

    public CoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

        int digitColor;
        int borderColor;
        int offColor;

        setSaveEnabled(true);

        // Paints are created only when missing; init then sets their style and colour.
        if (digitPaint==null) digitPaint = new Paint();
        if (borderPaint==null) borderPaint = new Paint();
        if (offPaint==null) offPaint = new Paint();

        digitColor = borderColor = offColor = Color.BLACK;
        size = 1;

        if (attrs!=null) {

            TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.CoteView, defStyle, 0);

            // Attribute values replace the black defaults and size 1; colours are read as plain
            // ints.
            this.size = a.getFloat(R.styleable.CoteView_size, 1);

            borderColor = a.getInt(R.styleable.CoteView_borderColor, Color.BLACK);
            digitColor = a.getInt(R.styleable.CoteView_digitColor, Color.BLACK);
            offColor = a.getInt(R.styleable.CoteView_offColor, Color.BLACK);

            a.recycle();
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

        // Paths are created once here and only reset and refilled in onMeasure, so they have no
        // shape until a measure pass has run.
        for (int i=0; i<5; i++)
            for (int j=0; j<7; j++) segment[i][j] = new Path();


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        float largPrefer;
        float hautPrefer;

        float scaleX;
        float scaleY;
        float scale;
        float offsetScaleX;
        float offsetScaleY;

        //largeur
        largPrefer = largStd * size;

        int wi;
        wi = (int) largPrefer;
        // Preferred width is the scaled grid width plus horizontal padding; resolveSizeAndState
        // fits it to the parent's spec, and the mask drops the state bits so wi is a plain pixel
        // size.
        wi = wi + getPaddingLeft() + getPaddingRight();

        wi = resolveSizeAndState(wi, widthMeasureSpec, 0) & MEASURED_SIZE_MASK;

        // htemp is the content width in unscaled units; above 170 the height grows in the same
        // 50:170 ratio, e.g. size 1 and 340 px width with no padding give htemp 340, hautPrefer
        // 100 and a preferred height of 100.
        float htemp = (wi - getPaddingLeft() - getPaddingRight())/size;

        if (htemp>largStd) hautPrefer = htemp*hautStd/largStd;
        else hautPrefer = hautStd;

        int hi;
        hi = (int) (hautPrefer * size);
        hi = hi + getPaddingBottom() + getPaddingTop();

        hi = resolveSizeAndState(hi, heightMeasureSpec, 0) & MEASURED_SIZE_MASK;

        // The smaller of the two axis ratios is used so the grid fits both ways; in the example
        // above both ratios are 2, so scale is 2.
        scaleX = (wi - getPaddingLeft() - getPaddingRight()) / (float) largStd;
        scaleY = (hi - getPaddingTop() - getPaddingBottom()) / (float) hautStd;

        scale = Math.min(scaleX, scaleY);

        // Each offset equals the leading padding plus half the spare content space, which centres
        // the scaled grid inside the padded area; with no padding and a 340 by 100 view at scale
        // 2, both offsets are 0.
        offsetScaleX = (wi + getPaddingLeft() - getPaddingRight() - (largStd * scale)) / 2;
        offsetScaleY = (hi + getPaddingTop() - getPaddingBottom() - (hautStd * scale)) / 2;


        // Reset first, because onMeasure can run many times and moveTo and rLineTo would otherwise
        // add to the old outlines.
        for (int i=0; i<5; i++) for (int j=0; j<7; j++) segment[i][j].reset();

        // Start points for each segment; digit positions are 34 units apart (9, 43, 77, 111, 145),
        // horizontal segments start at their left tip and vertical ones at their top tip.
        segment[0][0].moveTo(9*scale+offsetScaleX,5*scale+offsetScaleY);
        segment[1][0].moveTo(43*scale+offsetScaleX,5*scale+offsetScaleY);
        segment[2][0].moveTo(77*scale+offsetScaleX,5*scale+offsetScaleY);
        segment[3][0].moveTo(111*scale+offsetScaleX,5*scale+offsetScaleY);
        segment[4][0].moveTo(145*scale+offsetScaleX,5*scale+offsetScaleY);

        segment[0][1].moveTo(29*scale+offsetScaleX,6*scale+offsetScaleY);
        segment[1][1].moveTo(63*scale+offsetScaleX,6*scale+offsetScaleY);
        segment[2][1].moveTo(97*scale+offsetScaleX,6*scale+offsetScaleY);
        segment[3][1].moveTo(131*scale+offsetScaleX,6*scale+offsetScaleY);
        segment[4][1].moveTo(165*scale+offsetScaleX,6*scale+offsetScaleY);

        segment[0][2].moveTo(29*scale+offsetScaleX,26*scale+offsetScaleY);
        segment[1][2].moveTo(63*scale+offsetScaleX,26*scale+offsetScaleY);
        segment[2][2].moveTo(97*scale+offsetScaleX,26*scale+offsetScaleY);
        segment[3][2].moveTo(131*scale+offsetScaleX,26*scale+offsetScaleY);
        segment[4][2].moveTo(165*scale+offsetScaleX,26*scale+offsetScaleY);

        segment[0][3].moveTo(9*scale+offsetScaleX,45*scale+offsetScaleY);
        segment[1][3].moveTo(43*scale+offsetScaleX,45*scale+offsetScaleY);
        segment[2][3].moveTo(77*scale+offsetScaleX,45*scale+offsetScaleY);
        segment[3][3].moveTo(111*scale+offsetScaleX,45*scale+offsetScaleY);
        segment[4][3].moveTo(145*scale+offsetScaleX,45*scale+offsetScaleY);

        segment[0][4].moveTo(7*scale+offsetScaleX,26*scale+offsetScaleY);
        segment[1][4].moveTo(41*scale+offsetScaleX,26*scale+offsetScaleY);
        segment[2][4].moveTo(75*scale+offsetScaleX,26*scale+offsetScaleY);
        segment[3][4].moveTo(109*scale+offsetScaleX,26*scale+offsetScaleY);
        segment[4][4].moveTo(143*scale+offsetScaleX,26*scale+offsetScaleY);

        segment[0][5].moveTo(7*scale+offsetScaleX,6*scale+offsetScaleY);
        segment[1][5].moveTo(41*scale+offsetScaleX,6*scale+offsetScaleY);
        segment[2][5].moveTo(75*scale+offsetScaleX,6*scale+offsetScaleY);
        segment[3][5].moveTo(109*scale+offsetScaleX,6*scale+offsetScaleY);
        segment[4][5].moveTo(143*scale+offsetScaleX,6*scale+offsetScaleY);

        segment[0][6].moveTo(9*scale+offsetScaleX,25*scale+offsetScaleY);
        segment[1][6].moveTo(43*scale+offsetScaleX,25*scale+offsetScaleY);
        segment[2][6].moveTo(77*scale+offsetScaleX,25*scale+offsetScaleY);
        segment[3][6].moveTo(111*scale+offsetScaleX,25*scale+offsetScaleY);
        segment[4][6].moveTo(145*scale+offsetScaleX,25*scale+offsetScaleY);

        for (int i=0; i<5; i++) {

            // Horizontal segments are hexagons 18 units long and 6 high, traced from the left tip;
            // the vertical ones below are 6 wide and 18 high, traced from the top tip.
            segment[i][0].rLineTo(3*scale,-3*scale);
            segment[i][0].rLineTo(12*scale,0);
            segment[i][0].rLineTo(3*scale,3*scale);
            segment[i][0].rLineTo(-3*scale,3*scale);
            segment[i][0].rLineTo(-12*scale,0);
            segment[i][0].close();

            segment[i][3].rLineTo(3*scale,-3*scale);
            segment[i][3].rLineTo(12*scale,0);
            segment[i][3].rLineTo(3*scale,3*scale);
            segment[i][3].rLineTo(-3*scale,3*scale);
            segment[i][3].rLineTo(-12*scale,0);
            segment[i][3].close();

            segment[i][6].rLineTo(3*scale,-3*scale);
            segment[i][6].rLineTo(12*scale,0);
            segment[i][6].rLineTo(3*scale,3*scale);
            segment[i][6].rLineTo(-3*scale,3*scale);
            segment[i][6].rLineTo(-12*scale,0);
            segment[i][6].close();

            segment[i][1].rLineTo(3*scale,3*scale);
            segment[i][1].rLineTo(0,12*scale);
            segment[i][1].rLineTo(-3*scale,3*scale);
            segment[i][1].rLineTo(-3*scale,-3*scale);
            segment[i][1].rLineTo(0,-12*scale);
            segment[i][1].close();

            segment[i][2].rLineTo(3*scale,3*scale);
            segment[i][2].rLineTo(0,12*scale);
            segment[i][2].rLineTo(-3*scale,3*scale);
            segment[i][2].rLineTo(-3*scale,-3*scale);
            segment[i][2].rLineTo(0,-12*scale);
            segment[i][2].close();

            segment[i][4].rLineTo(3*scale,3*scale);
            segment[i][4].rLineTo(0,12*scale);
            segment[i][4].rLineTo(-3*scale,3*scale);
            segment[i][4].rLineTo(-3*scale,-3*scale);
            segment[i][4].rLineTo(0,-12*scale);
            segment[i][4].close();

            segment[i][5].rLineTo(3*scale,3*scale);
            segment[i][5].rLineTo(0,12*scale);
            segment[i][5].rLineTo(-3*scale,3*scale);
            segment[i][5].rLineTo(-3*scale,-3*scale);
            segment[i][5].rLineTo(0,-12*scale);
            segment[i][5].close();

        }

        // The decimal point sits on the bottom line between the third and fourth digits, which is
        // why cote is read as hundredths.
        xpoint = 102*scale+offsetScaleX;
        ypoint = 45*scale+offsetScaleY;
        rpoint = 3*scale;

        // Reports the resolved sizes without state bits.
        setMeasuredDimension(wi, hi);

    }


    /**
     * Walks the digits left to right while poid falls from 10000 to 1, and d is the decimal digit
     * at that place, e.g. cote 12345 gives d=1 at i=0 and d=3 at i=2; only the lowest five digits
     * are shown.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        int poid;
        int d;

        poid = 10000;

        for (int i=0; i<5; i++) {

            d = (cote/poid) % 10;
            poid = poid/10;

            for (int j=0; j<7; j++) {

                // A segment is lit when its bit is set in the digit's mask and the digit is not a
                // leading zero; positions 0 and 1 are drawn unlit below 10000 and 1000, while
                // positions 2 to 4 always draw, so 5 shows as 0.05.
                if (((traceSegment[d] & (1<<j)) != 0) &&
                        ((i==0 && cote>=10000) || (i==1 && cote>=1000) || (i>1))) {

                    // Lit segments are filled first, then outlined on top.
                    canvas.drawPath(segment[i][j], digitPaint);
                    canvas.drawPath(segment[i][j], borderPaint);
                }
                else canvas.drawPath(segment[i][j], offPaint);

            }
        }

        // The decimal point is always drawn in the lit colours.
        canvas.drawCircle(xpoint, ypoint, rpoint, digitPaint);
        canvas.drawCircle(xpoint, ypoint, rpoint, borderPaint);
    }

    public int getCote() {
        return cote;
    }

    /**
     * Returns the value in units, e.g. 12345 gives 123.45.
     */
    public float getCoteFloat() {
        return cote/100.f;
    }

    public void setCote(int cote) {

        this.cote = cote;

        invalidate();
    }

    /**
     * Multiplies by 100 and truncates toward zero, e.g. 1.5 stores 150.
     */
    public void setCote(float cote) {

        this.cote = (int) (cote*100);

        invalidate();
    }

    /**
     * Changes only the lit digit colour; the border and unlit colours stay as they were.
     */
    public void setColor(int color) {

        digitPaint.setColor(color);

        invalidate();
    }




    /**
     * Saves the three current paint colours, so a colour changed by setColor survives, together
     * with the value.
     */
    @Override
    public Parcelable onSaveInstanceState() {

        Parcelable superData = super.onSaveInstanceState();

        SavedState state = new SavedState(superData);

        state.digitColor = digitPaint.getColor();
        state.borderColor = borderPaint.getColor();
        state.offColor = offPaint.getColor();
        state.cote = cote;

        return state;
    }

    /**
     * Sets the paints and value straight from the saved state; the cast expects the SavedState
     * written by onSaveInstanceState.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {

        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        digitPaint.setColor(ss.digitColor);
        borderPaint.setColor(ss.borderColor);
        offPaint.setColor(ss.offColor);
        cote = ss.cote;

    }



    /**
     * Parcelable holder; the Parcel constructor must read the fields in the same order
     * writeToParcel writes them.
     */
    private static class SavedState extends BaseSavedState {

        private int digitColor;
        private int borderColor;
        private int offColor;
        private int cote;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);

            digitColor = in.readInt();
            borderColor = in.readInt();
            offColor = in.readInt();
            cote = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeInt(digitColor);
            dest.writeInt(borderColor);
            dest.writeInt(offColor);
            dest.writeInt(cote);
        }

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

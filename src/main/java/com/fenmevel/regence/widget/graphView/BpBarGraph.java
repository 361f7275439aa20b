/*
 * Draws a blood-pressure category chart, with diastolic on the horizontal axis and systolic on the
 * vertical, plus a marker for one reading. onDraw maps values linearly onto the padded area and
 * paints five gradient boxes, each running from the left axis to one threshold pair. The largest
 * box is drawn first, so each later box covers the lower-left part of the one before. It then
 * labels the thresholds and the bands between them. resetData clamps a reading, stores it and
 * invalidates so the marker moves on the next draw, while onMeasure forces a 700-pixel height spec
 * and then sizes the view as a square.
 */
package com.fenmevel.regence.widget.graphView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;

public class BpBarGraph extends View {

	    /**
	     * Share of the limiting padded size used for each side in onMeasure; 0.95 of 1000 px gives
	     * 950.
	     */
	    private static final float RATIO = .95f;
		/**
		 * Clamp limits for resetData: diastolic (x) 40 to 110, systolic (y) 77 to 180. Drawing
		 * uses its own axis range, so a clamped systolic of 77 still plots above the 60 floor.
		 */
		private int xMax = 110;
	    private int xMin = 40;
	    private int yMin = 77;
	    private int yMax = 180;
	    /**
	     * Threshold pairs by index: box i reaches diastolic xPlot[i] and systolic yPlot[i]. Both
	     * arrays run high to low, so each later box is smaller. Index i also picks the box colour
	     * from getColor.
	     */
	    private int [] xPlot = {110, 100, 90, 80, 60};
	    private int [] yPlot = {180, 160, 140, 110, 90};

	    private Paint paintHorizontalText;
	    private Paint paintVerticalText;
		private Paint linePaint;
	    private Paint boxPaint;
	    private Paint mPaint;
	    private Paint mPaintCircle;
	    private Paint mPaintCircleStroke;
	    
	    /**
	     * Last reading as (diastolic, systolic). It starts at (0, 0), which onDraw places outside
	     * the axis range until resetData is called.
	     */
	    private Coordinates dataCoordinate;

	    public BpBarGraph(Context context) {
	        super(context);
	        initialise();
	    }

	    public BpBarGraph(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        initialise();
	    }

	    public BpBarGraph(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        initialise();
	    }

	    private void initialise() {
	        paintHorizontalText = new Paint();
	        paintHorizontalText.setTextSize(Utils.dpToPx(getContext(), 14));
	        paintHorizontalText.setColor(Color.parseColor("#aa114455"));
	        paintHorizontalText.setTypeface(Utils.getTypeface(this.getContext(), "Exo2-Light.ttf"));
	        paintHorizontalText.setStyle(Paint.Style.FILL);
	        paintHorizontalText.setAntiAlias(true);
	        paintVerticalText = new Paint();
	        paintVerticalText.setTextSize(Utils.dpToPx(getContext(), 14));
	        paintVerticalText.setColor(0xFF114455);
	        paintVerticalText.setTypeface(Utils.getTypeface(this.getContext(), "Exo2-Regular.ttf"));
	        paintVerticalText.setStyle(Paint.Style.FILL);
	        paintVerticalText.setAntiAlias(true);
	        
	        linePaint = new Paint();
	        boxPaint = new Paint();
	        linePaint.setStrokeWidth(3f);
			linePaint.setColor(0xff114455);
			
			dataCoordinate = new Coordinates(0.0, 0.0);
			
			mPaint = new Paint();
			mPaint.setStrokeCap(Paint.Cap.BUTT);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setAntiAlias(true);
			mPaintCircle = new Paint();
			mPaintCircle.setStyle(Paint.Style.FILL);
			mPaintCircle.setAntiAlias(true);
			mPaintCircleStroke = new Paint();
			mPaintCircleStroke.setStrokeCap(Paint.Cap.BUTT);
			mPaintCircleStroke.setStyle(Paint.Style.STROKE);
			mPaintCircleStroke.setAntiAlias(true);
			mPaint.setStrokeWidth(4f);
			mPaint.setColor(Color.parseColor("#114455")); 
			// The outer ring is drawn at half the main stroke width, 2 px against 4 px.
			mPaintCircleStroke.setStrokeWidth(mPaint.getStrokeWidth()/2);
	    	mPaintCircleStroke.setColor(Color.parseColor("#114455")); 
			
			mPaintCircle.setColor(0xffffffff);
	    }

	    @Override protected void onDraw(Canvas canvas) {
	        super.onDraw(canvas);

	        // Restores full opacity at the start of each frame, because the previous frame ended
	        // with this paint at alpha 220 after writing the last band name.
	        paintVerticalText.setAlpha(255);

	        // Three text heights are held back on each axis for labels; two of them are added into
	        // startX and startY below.
	        float availableWidth = getWidth() - (getPaddingLeft() + getPaddingRight()) - 3 * paintHorizontalText.getTextSize();
	        float availableHeight = getHeight() - (getPaddingTop() + getPaddingBottom()) - 3 * paintHorizontalText.getTextSize();

	        float startY = getPaddingBottom() + 2 * paintHorizontalText.getTextSize();
	        float startX = getPaddingLeft() + 2 * paintHorizontalText.getTextSize();
			// Fixed chart axis range, independent of the clamping range used in resetData
			float maxY = 180, minY = 60, maxX = 110, minX = 40;
			drawGrid(canvas, availableWidth, availableHeight, startX, startY);


			// Holds the top edge of the previous box so each band name can be centred between two
			// successive tops; 0 means there is no previous box yet.
			float cY = 0;

	        Paint boxPaint = this.boxPaint;

	        for (int i = 0, len = xPlot.length;i < len; i++) {

		        // Linear mapping: diastolic 40 to 110 spans availableWidth from startX, so with
		        // availableWidth 700, 110 lands at startX + 700 and 80 at startX + 400. Systolic
		        // 60 to 180 runs upward from startY + availableHeight, so 180 lands at startY.
		        float circlePos1 = startX + (availableWidth / (maxX - minX) * (xPlot[i] - minX));
		        float circlePos2 = startY + (availableHeight - availableHeight / (maxY - minY) * (yPlot[i] - minY));

		        // The box goes down before its threshold labels so the labels sit on top of it.
		        drawGradientBox(canvas, i, circlePos1, circlePos2, availableHeight, startX, boxPaint);
				drawGridEnteries(canvas, i, circlePos1, circlePos2, availableHeight, startX, boxPaint);

				// Skipped for the first box. From the second box on, the name at index i-1 is
				// centred between the previous top and this one, so i = 1 writes the first name
				// between the 180 and 160 lines.
				if (cY != 0) {
					drawCategoryName(canvas, i, startX, circlePos2, cY);
				}
				cY = circlePos2;
			}
			paintVerticalText.setAlpha(220);
			// The last name sits halfway between the top of the smallest box and the horizontal
			// axis at availableHeight; the paint stays at alpha 220 until the next frame resets
			// it.
			canvas.drawText(getCatogeryName(4), startX + paintVerticalText.getTextSize(), availableHeight - (availableHeight - cY) / 2, paintVerticalText);

			double hchart = dataCoordinate.getX();
			double vchart = dataCoordinate.getY();
			// Values below the axis minimum are moved to 0. After resetData this affects only the
			// initial (0, 0) reading, since neither clamp limit is below its axis minimum.
			if (hchart<minX)
				hchart = 0;
			if (vchart<minY)
				vchart=0;

			float cX = startX + (availableWidth / (maxX - minX) * ((float) hchart - minX));
			cY = startY + (availableHeight - availableHeight / (maxY - minY) * ((float) vchart - minY));
			// Layers a white fill and a 4 px ring, both of radius 10, then a thinner ring at twice
			// that radius around them.
			float radius = 10f;
			canvas.drawCircle(cX, cY, radius, mPaintCircle);
			canvas.drawCircle(cX, cY, radius, mPaint);
			canvas.drawCircle(cX, cY, 2 * radius, mPaintCircleStroke);

	    }

	/**
	 * cY and lastY are successive box tops. The name of index i-1 goes at their midpoint, and
	 * alpha returns to 255 for the threshold labels that follow.
	 */
	private void drawCategoryName(Canvas canvas, int i, float startX, float cY, float lastY) {
		paintVerticalText.setAlpha(220);
		canvas.drawText(getCatogeryName(i-1), startX + paintVerticalText.getTextSize(),  (cY + lastY) / 2, paintVerticalText);
		paintVerticalText.setAlpha(255);
	}

	private void drawGridEnteries(Canvas canvas, int i, float circlePos1, float circlePos2, float availableHeight, float startX, Paint boxPaint) {
		String plus = "";
		// Only index 0 gets a plus sign, so its labels read 110+ and 180+.
		if(i == 0){
			plus = "+";
		}
		canvas.drawText(xPlot[i]+plus, circlePos1 - paintHorizontalText.getTextSize() / 2, availableHeight + paintHorizontalText.getTextSize(), paintHorizontalText);
		// Vertical centring uses boxPaint's text size, which initialise leaves at the Paint
		// default.
		canvas.drawText(yPlot[i]+plus, startX - 2.2f * paintVerticalText.getTextSize(), circlePos2 + boxPaint.getTextSize() / 2, paintVerticalText);
	}

	private void drawGradientBox(Canvas canvas, int j, float circlePos1, float circlePos2, float availableHeight, float startX, Paint boxPaint) {

		String[] color = getColor(j);

		// The gradient runs diagonally from the box's top-left corner to its bottom-right and is
		// clamped beyond the ends. A new shader is built on each draw and replaces the previous
		// one on the shared boxPaint.
		LinearGradient linearGradient = new LinearGradient(startX, circlePos2, circlePos1, availableHeight, Color.parseColor(color[0]), Color.parseColor(color[1]), Shader.TileMode.CLAMP);

		boxPaint.setShader(linearGradient);// sets shader
		canvas.drawRect(startX, circlePos2, circlePos1, availableHeight, boxPaint);
	}

	private void drawGrid(Canvas canvas, float availableWidth, float availableHeight, float startX, float startY) {
		final String text = "Diastolic";
		Rect boundsDiastolic = new Rect();
		paintVerticalText.getTextBounds(text, 0, text.length(), boundsDiastolic);
		// Right-aligns "Diastolic" to the end of the horizontal axis by subtracting the measured
		// text width, and places it below the axis.
		canvas.drawText(text, availableWidth - boundsDiastolic.right + startX, availableHeight + boundsDiastolic.bottom + startY, paintVerticalText);
		canvas.drawLine(startX, availableHeight, availableWidth + startX, availableHeight, linePaint);


		canvas.drawText("Systolic", startX - 2.2f * paintVerticalText.getTextSize(), paintVerticalText.getTextSize(), paintVerticalText);
		// Vertical axis from the horizontal axis line up to startY, the top of the plot.
		canvas.drawLine(startX, availableHeight, startX, startY, linePaint);
	}

	/**
	 * Band names by index, highest band first; any index outside 0 to 4 returns null.
	 */
	private String getCatogeryName(int position) {
		String type = null;
		switch (position) {
			case 0:
				type = "Stage 2 Hypertension";
				break;
			case 1:
				type = "Stage 1 Hypertension";
				break;
			case 2:
				type = "Prehypertension";
				break;
			case 3:
				type = "Normal";
				break;
			case 4:
				type = "Low";
				break;
		}
		return type;
	}
		
		/**
		 * Gradient start and end colours for a box index; outside 0 to 4 both entries stay null,
		 * and Color.parseColor would then throw.
		 */
		private String[] getColor(int position) {
			String[] color = new String[2];
			switch (position) {
			case 0:
				color[0] = "#ff3c3c";
				color[1] = "#fea514";
				break;
			case 1:
				color[0] = "#ff9e14";
				color[1] = "#f8d412";
				break;
			case 2:
				color[0] = "#ffcd07";
				color[1] = "#cdff56";
				break;
			case 3:
				color[0] = "#7cff59";
				color[1] = "#90ff00";
				break;
			case 4:
				color[0] = "#00ccff";
				color[1] = "#00a8ff";
			
			}
			return color;
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		    // The parent's height spec is replaced with exactly 700 px, so the height measured
		    // here is 700 whatever the parent asks.
		    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(700, MeasureSpec.EXACTLY));
		    int width = this.getMeasuredWidth();
		    int height = this.getMeasuredHeight();
		    int widthWithoutPadding = width - this.getPaddingLeft() - this.getPaddingRight();
		    int heigthWithoutPadding = height - this.getPaddingTop() - this.getPaddingBottom();

		    int maxSize;
		    // On a tablet the smaller padded side limits the square; otherwise the padded width
		    // alone does. A tablet 1600 px wide with no padding gives 700 * 0.95 = 665 per side,
		    // and a phone 1080 px wide gives 1026 per side.
		    if (QCUtility.isTablet(getContext())) {
		    	if (widthWithoutPadding > heigthWithoutPadding) {
		        maxSize = heigthWithoutPadding; 
		    	} else {
		            maxSize = widthWithoutPadding;   
		        }
		    } else {
		    	 maxSize = widthWithoutPadding;
		    }
		    
		    int maxWidth = (int) (maxSize * RATIO);
		    int maxHeight = (int) (maxSize * RATIO);  
		    setMeasuredDimension(this.getPaddingLeft() + maxWidth + this.getPaddingRight(), this.getPaddingTop() + maxHeight + this.getPaddingBottom());
		}

		/**
		 * Clamps each value into its range before storing, so (200, 30) is stored as systolic 180
		 * and diastolic 40. Coordinates take diastolic as x and systolic as y to match the axes.
		 */
		public void resetData(int systolic, int diastolic) {

			if (systolic>yMax)
				systolic = yMax;
			if (systolic<yMin)
				systolic = yMin;
			if (diastolic>xMax)
				diastolic = xMax;
			if (diastolic<xMin)
				diastolic = xMin;

			dataCoordinate =  new Coordinates(diastolic, systolic);
			invalidate();
		}
	}

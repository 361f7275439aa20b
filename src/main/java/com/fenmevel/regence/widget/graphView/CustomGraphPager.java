/*
 * A ViewPager of graph pages that paints the current graph's vertical axis labels and goal lines
 * on top of the pages, so they stay in place while pages slide. onPageScrolled picks the current
 * page's graph and notifies the listener. onGoalChange stores the goals and passes them to that
 * graph. Each onDraw reads the graph's vertical entries and draws them.
 */
package com.fenmevel.regence.widget.graphView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ParseException;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.adapter.GraphPagerAdapter;
import com.fenmevel.regence.ui.fragment.CustomGraphFragment;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;

import java.util.Map;

public class CustomGraphPager extends ViewPager {

	/**
	 * Called from onPageScrolled with the position and the adapter's graph type, so it runs on
	 * every scroll callback of a swipe.
	 */
	public interface onPageChangeListener
	{
		public void onPageChange(int currentPage, int graphType);
	}
	
	protected Styles mStyles;
	/**
	 * the single instance of the graphView
	 */
	private CustomGraphView mGraphView;

	/**
	 * Paint object used to draw in
	 * {@link #onDraw(Canvas)}.
	 */
	private Paint mPaintLabel;
	/**
	 * Label map read from the current graph on each draw: keys are y pixel positions and values
	 * are the numbers shown.
	 */
	private Map<Double, Double> mStepsVertical;
	private onPageChangeListener pageChangeListener;

	/**
	 * Kept so that every redraw passes the last goals to the graph's drawGoal.
	 */
	private int firstGoal;
	private int secGoal;

	/**
	 * Height-to-width ratio used by onMeasure.
	 */
	private static final float RATIO = 0.7659575f;

	public void setPageChangeListener(onPageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

	@Override
	public int getCurrentItem() {
		return super.getCurrentItem();
	}

	/**
	 * sets the graph
	 * 
	 * @param graphViewInstance
	 */
	public void setGrapView(CustomLineGraph graphViewInstance) {
		mGraphView = graphViewInstance;
		this.invalidate();
	}

	public CustomGraphPager(Context context) {
		super(context);
		init();
	}

	/**
	 * @param context
	 *            the current context
	 * @param attrs
	 *            {@inheritDoc}
	 */
	public CustomGraphPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mStyles = new Styles();
		// Styles must be filled first, because the label paint's size comes from getTextSize,
		// which reads them.
		resetStyles();
		mPaintLabel = new Paint();
		mPaintLabel.setTextSize(getTextSize());

		mPaintLabel.setStyle(Paint.Style.FILL);
		mPaintLabel.setAntiAlias(true);
		this.setOffscreenPageLimit(3);
		this.setPageMargin(0);
 
	}

	/**
	 * @return the current text size used for labels.
	 */
	public float getTextSize() {
		return mStyles.textSize;
	}

	/**
	 * class contains all global styles and sizes that are used by other classes
	 * like gridlabelrenderer
	 */
	public final class Styles {

		/**
		 * this is the padding between the labels and bounds of this view
		 */
		public double padding;

		/**
		 * color of the vertical labels
		 */
		public int verticalLabelsColor;

		/**
		 * the text size of the labels
		 */
		public float textSize;

		/**
		 * the typeface of the text
		 */
		public Typeface typefaceRegular;

		/**
		 * the alignment of the vertical labels.
		 */
		public Paint.Align verticalLabelsAlign;
	}

	/**
	 * Reset all styles to the theme defaults.
	 */
	public void resetStyles() {
		// The label color is index 0 of attributes read from the small text appearance, or black
		// if it is absent. On any of the caught errors the error is logged and a fixed color is
		// used. Size, padding, typeface and alignment come from fixed resources.
		final TypedValue value = new TypedValue();
		getContext().getTheme().resolveAttribute(android.R.attr.textAppearanceSmall, value, true);
		int textColor;
		try {
			TypedArray a = getContext().obtainStyledAttributes(value.data,
					new int[] { Color.parseColor("#114455"), Color.parseColor("#11114455"), android.R.attr.textSize,
							android.R.attr.horizontalGap});
			textColor = a.getColor(0, Color.BLACK);
			a.recycle();
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException |ParseException|StringIndexOutOfBoundsException e) {
			LogQ.logException(e);
			textColor = Color.parseColor("#114455");
		}

		mStyles.verticalLabelsColor = textColor;
		mStyles.textSize = getContext().getResources().getDimension(R.dimen.med_report_text_size_medium);
		mStyles.padding = Utils.dpToPx(getContext(), 27);
		mStyles.typefaceRegular = Utils.getTypeface(getContext(), "Exo2-Regular.ttf");
		mStyles.verticalLabelsAlign = Paint.Align.RIGHT;
	}

	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Labels need a graph with data and are skipped on the last page: with 4 pages, items 0 to
		// 2 draw them and item 3 does not.
		if (mGraphView != null && getAdapter() != null && mGraphView.hasData()&&getCurrentItem()+1<getAdapter().getCount())
		{
			drawVerticalSteps(canvas);
		}

	}

	protected void drawVerticalSteps(Canvas canvas) {
		// get entries from the gridlabelrenderer class
		mStepsVertical =mGraphView.getVerticalEnteries(); 
		 
		if(mStepsVertical!=null){
		// Goal lines are drawn before the labels, so the labels paint over them, and the scroll
		// offset is passed along.
		mGraphView.drawGoal(firstGoal, secGoal, canvas, getScrollX());
		
		mPaintLabel.setColor(mStyles.verticalLabelsColor);
		mPaintLabel.setTypeface(mStyles.typefaceRegular);
		mPaintLabel.setTextAlign(mStyles.verticalLabelsAlign);
		int count =0;
		for (Map.Entry<Double, Double> e : mStepsVertical.entrySet())  
		{
			
			// Returning at count == size - 1 skips the last entry in iteration order, so a map of
			// 5 entries gives 4 labels.
			if(count==mStepsVertical.size()-1)
			{
				return;
			}
			mPaintLabel.setTextAlign(Paint.Align.RIGHT);
			
			int x = 0;
			// Adding getScrollX() pins the labels to the visible area while pages scroll. The
			// compound assignment truncates the float sum to int. For example, padding 81, text
			// size 36, scroll 0 and left padding 12 give 81 + 18 + 0 + 10 = 109.
			x += mStyles.padding + (int) mPaintLabel.getTextSize() / 2.0f + getScrollX() + getPaddingLeft() / 1.2f;
			float y = e.getKey().floatValue();
			String label = GraphGridRenderer.formatVerticalLabel(e.getValue());
			// Lowering the baseline by text size / 2.1 roughly centres the text on y. A 36 px size
			// adds about 17 px.
			canvas.drawText(label, x, (y) + mPaintLabel.getTextSize() / 2.1f, mPaintLabel);
			count++; 
		}
		}
	}

	/**
	 * The super call gets a fixed 700 px height, which caps the width on tablets. With no padding,
	 * a 1200 px tablet width becomes 700 wide and 536 high. A 1080 px phone width gives 827.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// let the super fill the width
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(700, MeasureSpec.EXACTLY));

		// measure
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		width = width - getPaddingLeft() - getPaddingRight();
		height = height - getPaddingTop() - getPaddingBottom();
		// but respect the aspect ratio
		if (QCUtility.isTablet(getContext())) {
			if (width > height)
				width = height;
			else
				width = width;
		}

		int viewWidth = width;
		int viewHeight = (int) (viewWidth * RATIO);
		setMeasuredDimension(getPaddingLeft() + viewWidth + getPaddingRight(), getPaddingTop() + viewHeight + getPaddingBottom());
	}

	/**
	 * The goals take effect at the next draw, and the current graph also receives them through
	 * onGoalUpdate.
	 */
	public void onGoalChange(int firstGoal, int secGoal) {
		this.firstGoal = firstGoal;
		this.secGoal = secGoal;
		if(mGraphView!=null)
		mGraphView.onGoalUpdate(firstGoal,secGoal);
	}

	@Override
	protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
		// The cast requires a GraphPagerAdapter.
		GraphPagerAdapter adapter = (GraphPagerAdapter) getAdapter();
		if (adapter != null) {
			
			if(pageChangeListener!=null)
			{
				pageChangeListener.onPageChange(position, adapter.getGraphType());
			}
			CustomGraphFragment fragment = (CustomGraphFragment) adapter.getFragment(position);
			
			// If the fragment or its graph does not exist yet, the previous graph stays current.
			if (fragment != null) {
				CustomLineGraph graph = fragment.getGraph();
				if (graph != null)
					mGraphView = graph;
			}
		}
	}
	
	/**
	 * Until setGrapView or a page scroll supplies a graph, onDraw draws only the pages.
	 */
	public void clearGraphView(){
		mGraphView = null;
	}

}

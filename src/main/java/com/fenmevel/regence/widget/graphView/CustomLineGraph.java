/*
 * A line graph view that holds a list of GraphData series, a Viewport for value ranges and a
 * GraphGridRenderer for the grid and labels. addGraph attaches a series, then onDataChanged
 * recomputes the range and the grid. onDraw draws the grid and then every series. On the first
 * draw that has vertical entries, onDraw redraws the owning pager, which paints those labels and
 * the goal lines. onGoalUpdate widens the vertical range so the goals fit.
 */
package com.fenmevel.regence.widget.graphView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.fenmevel.regence.R;
import com.fenmevel.regence.utility.FormatterUtility;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CustomLineGraph extends CustomGraphView {

	

	/**
	 * this holds the data of the graph.
	 */
	private List<GraphData> graphData;
 

	/**
	 * Set only by the three-argument constructor; null for the other constructors.
	 */
	private int[] manualYbounds;
	/**
	 * this is the renderer of the label grids.
	 */
	private GraphGridRenderer mGridLabelRenderer;
 
	private Viewport mViewport;
  
	private int firstGoal = -1;
  
	private static final int WEEK = 7;
	/**
	 * Set by addGraph; it selects the label format, the step gap and the label count.
	 */
	private int mSegments;
	/**
	 * Only ever set to true, so onDraw redraws the pager at most once per graph.
	 */
	private boolean isParentUpdate;
	private CustomGraphPager viewPager;
	/**
	 * Applied twice in onMeasure, first to the width and then to the height.
	 */
	private static final float RATIO = 0.9f;

 
 

	public CustomLineGraph(Context context, int begin, int end) {
		super(context);
		// The bounds are stored before init because init reads them.
		this.manualYbounds = new int[] { begin, end };
		init();
	}

	public CustomLineGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomLineGraph(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle); 
		init();
	}

	private void init() {
		mViewport = new Viewport(this);
		
		// Manual y bounds turn on only when both ends are non-zero.
		if (manualYbounds != null && manualYbounds[0] != 0 && manualYbounds[1] != 0)
			mViewport.setmYAxisBoundsManual(true);
		
		mGridLabelRenderer = new GraphGridRenderer(this,false);
		graphData = new ArrayList<GraphData>();
	}
 
	/**
	 * @return the current grid and label renderer instance some paints and
	 *         styles for grid and labels
	 */
	public GraphGridRenderer getGridLabelRenderer() {
		return mGridLabelRenderer;
	}
	public void addGraph(GraphData s,int numofSegements)
	{
		// Each series gets its 1-based index, which is the list size after adding.
		setSegments(numofSegements);
		s.onGraphViewAttached(this);
		graphData.add(s);
		s.setTextSize(getTextSize(),graphData.size());
		onDataChanged();
		
	}

	public void setSegments(int mSegments) {
		this.mSegments = mSegments;
	}

	public List<GraphData> getGraphData() {

		return graphData;
	}

	
	/**
	 * is called if the data of the series changes and recalculates the bounds
	 * for min/max of x-values, y-values and general viewport (e.g. for
	 * viewport/zooming)
	 */
	public void onDataChanged() {
		// The range is recomputed before the grid renderer is invalidated, and then the view
		// redraws.
		mViewport.calcCompleteRange();
		mGridLabelRenderer.invalidate();
		invalidate();
	}

	 

	 
	/**
	 * @param canvas
	 *            {@inheritDoc}
	 */@Override
	protected void onDraw(Canvas canvas)
	 
	{
		
		
		// The grid is drawn first so that the series paint over it.
		mGridLabelRenderer.draw(canvas);
		
		for(GraphData gd:graphData)
		{
 			gd.draw(this, canvas);
		} 
		if(!isParentUpdate)
		{
			if(getVerticalEnteries()!=null&&viewPager!=null)
			{
				isParentUpdate = true;
				viewPager.invalidate();
			}
		}
	}

	@Override
	public boolean hasData() {
		return graphData.size() > 0;
	}

	public float getTextSize() {
		return getContext().getResources().getDimension(R.dimen.med_report_text_size_medium);
	}
	@Override
	public void drawGoal(int firstGoal, int secGoal, Canvas canvas, int offset) {
		
		// Called by the pager with its scroll offset; each series draws its own goal lines.
		for(GraphData gd:graphData)
		{
			gd.drawGoal(this, canvas, firstGoal, secGoal,offset);
		}
	}

	@Override
	public Viewport getViewport() {
		return mViewport;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The content width and height depend on the view size, so the range and grid are
		// recomputed.
		onDataChanged();
	}
 
	@Override
	public double getGraphContentLeft() {
		float border = (float) getGridLabelRenderer().getStyles().padding;
		return border + getGridLabelRenderer().getVerticalLabelsTextSize(); 
	}
	@Override
	public int getNumHorizontalLabels() {
		// There is one label fewer than segments: 7 segments give 6 labels.
		return mSegments-1;
	}


	@Override
    public double getGraphContentTop() {
        double border = getGridLabelRenderer().getStyles().padding;
        // Three label text heights are reserved at the top: padding 81 and text size 36 give 81 +
        // 108 = 189.
        border += (int) (getGridLabelRenderer().getHorizontalLabelTextSize() * 3);
            return border;
    }
	
	/**
	 * The height passed to the super call is fixed at 700. The width and then the height are
	 * scaled by RATIO, so a 1080 px width with no padding gives 972 by 874.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{

		// let the super fill the width
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(700, MeasureSpec.EXACTLY));

		// measure
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		width = width - getPaddingLeft() - getPaddingRight();
		height = height - getPaddingTop() - getPaddingBottom();
		//but respect the aspect ratio
		if(QCUtility.isTablet(getContext())){
		if (width > height)
			width = height;
		else
			width = width;
		}


        int viewWidth = (int) (width * RATIO);
        int viewHeight = (int) (viewWidth * RATIO);
        setMeasuredDimension(getPaddingLeft() + viewWidth + getPaddingRight(), getPaddingTop() + viewHeight + getPaddingBottom());
	}

	@Override
	public double getGraphContentHeight() {
		float border = (float) getGridLabelRenderer().getStyles().padding;
		return (getHeight() - 2 * border - getGridLabelRenderer().getLabelHorizontalHeight() - (int) (getGridLabelRenderer().getHorizontalLabelTextSize() * 2));
	}
 
	@Override
	public ArrayList<String> getHorizontalEnteries() {


		// Labels come from the first series only, and with no series the result is null.
		if(graphData.size()==0)
			return null;
		GraphData gp = graphData.get(0);
		Iterator<Coordinates> gpValues = gp.getValues();
		ArrayList<String> x_coordinates;
		SimpleDateFormat format;
		Date d;
		// X values are read as epoch milliseconds. Seven segments give short weekday names. Any
		// other count gives day and month, split over two lines by the embedded newline.
		if (mSegments == WEEK) {
			format = new SimpleDateFormat("EEE");
			d = new Date();
		
				x_coordinates = new ArrayList<String>();
				while ((gpValues.hasNext())) {

					Coordinates mapValueX = gpValues.next();
					 
						d.setTime((long) mapValueX.getX());
						x_coordinates.add(FormatterUtility.formatDate(format, d));
				 
				}

		} else {
			format = new SimpleDateFormat("dd \n MMM");
			d = new Date();
			x_coordinates = new ArrayList<String>();
			while ((gpValues.hasNext())) {

				Coordinates mapValueX = gpValues.next();
		 
					d.setTime((long) mapValueX.getX());
					x_coordinates.add(FormatterUtility.formatDate(format, d));
				 

			}
		}

		return x_coordinates;
	}
	
	@Override
	public int getStepGap() {
		// Other counts, traced: up to 7 gives 1, 8 to 29 gives 7, above 90 gives 0, and 31 to 89
		// falls through to 1. For example, 45 gives 1 and 120 gives 0.
		switch (mSegments) {
		case WEEK:
			return 1;
		case 30:
			return 6;
		case 60:
			return 12;
		case 90:
			return 18;

		default:
			if (mSegments <= WEEK)
				return 1;
			else if (mSegments <= 30)
				return 7;
			else if (mSegments > 60 && mSegments > 90)
				return 0;
			else
				break;
		}
		return 1;
	}
	@Override
	public Map<Double, Double> getVerticalEnteries() {
		return getGridLabelRenderer().getVerticalEnteries();
	}
	@Override
	public int[] getManualBounds() {
		
		return Utils.makeCopyIntArray(manualYbounds);
	}
	@Override
	public void onGoalUpdate(int changedGoal, int secGoal) {
		// Only the first goal is stored; the second is used just for this range.
		firstGoal = changedGoal;
		if(graphData!=null&&graphData.size()>0)
		{
			// The range spans every series and is then widened to include the goals, where a
			// second goal of -1 is ignored. Data from 60 to 140 with goals 50 and 160 gives 50 to
			// 160. Goals 200 and -1 give 60 to 200.
			double min=graphData.get(0).getLowestValueY();
			double max = graphData.get(0).getHighestValueY();
			for(int i=0;i<graphData.size();i++)
			{
				GraphData d= graphData.get(i);
				if(d.getLowestValueY()<min)
				{
					min = d.getLowestValueY();
				}
				if(d.getHighestValueY()>max)
				{
					max = d.getHighestValueY(); 
				}
			}
			getViewport().setMinY(Math.min(min, secGoal!=-1?Math.min(firstGoal, secGoal):firstGoal));
			getViewport().setMaxY(Math.max(max, secGoal!=-1?Math.max(firstGoal, secGoal):firstGoal));
			// The pager is also redrawn because it paints the labels and goal lines.
			getGridLabelRenderer().adjustVertical();
			if(viewPager!=null)
			viewPager.invalidate();
			invalidate();
		}
	
		
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public double getGraphContentWidth() {
		float border = (float) getGridLabelRenderer().getStyles().padding;
		return (getWidth() - 2 * border);
	}

	public void setViewPager(CustomGraphPager customGraphPager) {
		viewPager = customGraphPager;
		
	}
 
}

/*
 * Forwards ViewPager scroll events to a GraphDetailFragment.GraphData, passing only the page
 * position and ignoring scroll-state and page-selection events.
 */
package com.fenmevel.regence.listeners;

import android.support.v4.view.ViewPager;

import com.fenmevel.regence.ui.fragment.GraphDetailFragment;

public class ViewPagerGraphChangeListener implements ViewPager.OnPageChangeListener {
	
	private GraphDetailFragment.GraphData graphData;
	
	public ViewPagerGraphChangeListener(GraphDetailFragment.GraphData graphData){
		this.graphData = graphData;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) { }
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Called repeatedly while scrolling; the offsets are dropped, so graphData keeps getting
		// the same position until the scroll crosses into another page.
		graphData.onPageScrolled(position);
	}
	
	@Override
	public void onPageSelected(int state) { }
}

/*
 * Serves a fixed list of views as ViewPager pages. Each page's key object is the view itself, so
 * isViewFromObject is an identity check; instantiateItem adds the view to the container and
 * destroyItem removes it. A null list gives zero pages.
 */
package com.github.garterix.vivace.musicxml.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ScorePagerAdapter extends PagerAdapter {

	private List<View> views;
	
	public ScorePagerAdapter(List<View> views) {
        this.views = views;
    }

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	

}

/*
 * Adds to PageMerger a selected position, starting at -1 for none.
 */
package com.renbevia.business;

public class PageHandler extends PageMerger {

	private int mSelected = -1;

	public int getSelectid() {
		return mSelected;
	}

	public void setSelectId(int id) {
		mSelected = id;
	}
}

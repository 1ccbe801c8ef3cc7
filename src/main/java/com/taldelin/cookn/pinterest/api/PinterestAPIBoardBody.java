/*
 * Gson target for one page of the boards listing: the boards in data, and in page the next link
 * that getBoardsForUser follows.
 */
package com.taldelin.cookn.pinterest.api;

public class PinterestAPIBoardBody {
	private PinterestAPIBoard[] data;
	private PinterestPage page;

	public PinterestAPIBoard[] getData() {
		return data;
	}

	public void setData(PinterestAPIBoard[] data) {
		this.data = data;
	}

	public PinterestPage getPage() {
		return page;
	}

	public void setPage(PinterestPage page) {
		this.page = page;
	}

}

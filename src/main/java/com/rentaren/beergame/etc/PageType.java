/*
 * Lists the main pages and sub pages, each carrying a short string tag that the constructor sets
 * once.
 */
package com.rentaren.beergame.etc;

/*
 * ---- Main page type ---
 */

public enum PageType {

	page_MODE("MDOE"), page_HIS("HIS"), page_ABOUT("ABOUT"), page_SETTING(
			"SETTING"), page_RULE("RULE"), page_PRO("PRO"),

	// --- Sub page type ---
	subPage_NEW("NEW"), subPage_JOIN("JOIN"), subPage_GAME("GAME"), subPage_WAIT(
			"WAIT"), subPage_CHART("CHART");

	// ----------------------------------------------
	// === simple tag ===
	public String tag;

	/**
	 * Each constant passes its tag here; the field stays public and non-final after construction.
	 */
	PageType(String pages) {
		this.tag = pages;
	}

}

/*
 * Holds a main layout resource ID and an item layout resource ID, both set by the constructor.
 */
package com.welsara.nativelib.style;

public class Styles {
	public int mainLayoutResId;
	public int itemResId;
	
	public Styles(int mainLayoutResId, int itemResId) {
		this.mainLayoutResId = mainLayoutResId;
		this.itemResId = itemResId;
	}
}

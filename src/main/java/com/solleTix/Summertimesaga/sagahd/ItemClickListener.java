/*
 * Single-method callback that receives the position of a clicked item.
 */
package com.solleTix.Summertimesaga.sagahd;

public interface ItemClickListener {
	void onItemClick(int position);
}

/*
 * Declares the two operations a grid adapter must offer: item reordering and column count.
 */
package com.ixleza.client.dynamicgridview;

public interface DynamicGridAdapterInterface {

	void reorderItems(int item1, int item2);

	int getColumnCount();
}

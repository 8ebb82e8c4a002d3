package com.nortavo.kuaidian.adapter;

/**
 * Supplies a wheel's items by index, together with the item count and the longest item length.
 */
public interface WheelAdapter {
	int getItemsCount();

	/**
	 * Gets a wheel item by its index
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text
	 */
	String getItem(int index);

	/**
	 * Gets maximum item length.
	 * 
	 * @return the maximum item length
	 */
	int getMaximumLength();
}

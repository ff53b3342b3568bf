/*
 * Bean holding one Item array; the setter keeps the caller's array reference rather than a copy.
 */
package com.fenvetra.ee.controller.api.dto;

@DtoDescriptor
public class ItemContainer {

	@FieldOrder(2)
	private Item[] items;

	public ItemContainer() {
		// No-op
	}

	public void setItems(Item[] s) {
		this.items = s;
	}
	
	public Item[] getItems() {
		return items;
	}

}

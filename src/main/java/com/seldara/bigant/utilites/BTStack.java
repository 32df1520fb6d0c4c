package com.seldara.bigant.utilites;

import java.util.LinkedList;

/**
 * Last-in first-out stack; peek() and pop() give null when it is empty.
 */
public class BTStack {
	private final LinkedList<Object> mItems = new LinkedList<Object>();

	public void push(Object item) {
		mItems.addFirst(item);
	}

	public Object pop() {
		return mItems.isEmpty() ? null : mItems.removeFirst();
	}

	public Object peek() {
		return mItems.isEmpty() ? null : mItems.getFirst();
	}
}

/*
 * Stand-in for SwipeListView's BaseSwipeListViewListener (com.fortysevendeg.swipelistview), which
 * no registry here serves: the events of a SwipeListView, each doing nothing until a caller
 * overrides it. The stand-in list only reveals rows, so dismiss and choice events never come.
 */
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

	public void onOpened(int position, boolean toRight) {
	}

	public void onClosed(int position, boolean fromRight) {
	}

	public void onListChanged() {
	}

	public void onMove(int position, float x) {
	}

	public void onStartOpen(int position, int action, boolean right) {
	}

	public void onStartClose(int position, boolean right) {
	}

	public void onClickFrontView(int position) {
	}

	public void onClickBackView(int position) {
	}

	public void onDismiss(int[] reverseSortedPositions) {
	}

	public void onFirstListItem() {
	}

	public void onLastListItem() {
	}

	public void onChoiceStarted() {
	}

	public void onChoiceChanged(int position, boolean selected) {
	}

	public void onChoiceEnded() {
	}
}

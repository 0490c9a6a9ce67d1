/*
 * A callback for each record found, giving start, end, type and window; end flags completion.
 */
package com.dalvafen.listener;

/**
 * One record found by a record search, or with end 1, the end of the search.
 */
public interface SearchRecDataListener {
	void OnSearchRecDataListener(int starttime, int endtime, int rectype, int index, int end);
}

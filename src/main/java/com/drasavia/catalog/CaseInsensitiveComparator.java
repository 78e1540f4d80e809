/*
 * Raw Comparator that orders strings alphabetically, ignoring case.
 */
package com.drasavia.catalog;

import java.util.Comparator;

class CaseInsensitiveComparator implements Comparator {
	final ACM owner;

	CaseInsensitiveComparator(ACM c) {
		owner = c;
	}

	public int compareIgnoreCase(String x, String y) {
		return x.compareToIgnoreCase(y);
	}

	@Override
	public int compare(Object x, Object y) {
		// Both elements must be Strings, or the casts throw ClassCastException.
		return compareIgnoreCase(((String) x), ((String) y));
	}
}

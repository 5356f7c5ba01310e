/*
 * Tests a value of type T; MATCHED accepts every value and UNMATCHED rejects every value.
 */
package com.ai.aif.log4x.config;

public interface Filter<T> {

	boolean match(T value);
	
	Filter MATCHED = new Filter<Object>() {
		@Override
		public boolean match(Object line) {
			return true;
		}
	};

	Filter UNMATCHED = new Filter<Object>() {
		@Override
		public boolean match(Object line) {
			return false;
		}
	};
}

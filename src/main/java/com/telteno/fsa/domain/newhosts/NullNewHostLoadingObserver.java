/*
 * Loading observer that discards the reported error.
 */
package com.telteno.fsa.domain.newhosts;

public class NullNewHostLoadingObserver implements NewHostLoadingObserver {

	@Override
	public void error(Exception ex) {
	}

}

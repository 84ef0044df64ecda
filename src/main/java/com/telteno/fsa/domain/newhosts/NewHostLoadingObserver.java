/*
 * Callback that receives the exception when loading new hosts fails.
 */
package com.telteno.fsa.domain.newhosts;

public interface NewHostLoadingObserver {

	void error( Exception e );

}

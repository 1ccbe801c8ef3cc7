/*
 * Callbacks the pin flow uses to report progress and outcome and to choose a board; returning null
 * from selectBoard stops the pin.
 */
package com.taldelin.cookn.pinit;

import com.taldelin.cookn.pinterest.api.PinterestBoard;

import java.util.List;

public interface PintItListener {

	void completed();

	void markProgress(int progress);

	void failed(String message);
	
	PinterestBoard selectBoard(List<PinterestBoard> boards);

	void loginFailed();
	
	
}

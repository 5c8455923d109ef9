/*
 * Callback interface declaring two no-argument hooks, performBlending and postMove.
 */
package com.velneria.technologies.general.FotoMix.photo;

public interface AdvanceImageViewDelegate { 
	void performBlending();

	void postMove();
}

/*
 * Callback for activities that should act once the user accepts the EULA.
 */
package com.pelnevio.AntivirusLaser;

interface EulaAcceptedCallback {
	public void onEulaAccepted();
}

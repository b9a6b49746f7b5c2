/*
 * Redraws the owner's surface about every 30 ms until stopGameLoop clears the flag and interrupts
 * any sleep. If fewer than 30 ms have passed since the last frame, it sleeps the rest: 12 ms
 * elapsed means an 18 ms sleep.
 */
package com.pelnevio.AntivirusLaser;

class GameLoopThread extends Thread {
	final AntivirusLaser owner;
	
	GameLoopThread(AntivirusLaser owner) {
		this.owner=owner;
	}
	private volatile boolean running = true;
	public void stopGameLoop() {  
	    running = false;
	    this.interrupt();  
	}  
	
	@Override
	public void run() {
		while (running) {
			try {
				long elapsed = System.currentTimeMillis() - owner.lastFrameTime;
				if (elapsed < 30) {
					Thread.sleep(30 - elapsed);
				}
				owner.drawToSurface();
				owner.lastFrameTime = System.currentTimeMillis();
			} catch (InterruptedException e) {
				running=false;
			}
		}
	}
}

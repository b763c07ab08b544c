/*
 * Splash screen that shows loading progress by stepping through states as images load. The
 * constructor loads the splash, header, TV and loading images for state 1, then the noise image
 * for state 2. loadSorImages swaps in two other images and sets state 3. update adds elapsed time
 * to two counters that drive the noise flicker and the loading blink, and paint draws the images
 * for the current state. A failed image load is ignored and leaves its field null.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The first page to update and monitor loading process with
 */
public final class SplashScreen extends KeyHandler {

    private int state;
    
    private String basePath;

    private Image splashImage;
    private Image headerImage;
    
    private Image tvImage;
    private Image noiseImage;

    private Image loadingImage;
    
    /**
     * Fixed pixel placements of the TV picture, the noise overlay inside it and the loading
     * indicator.
     */
    private Rect tvRect    = new Rect(45, 21, 170, 201);
    private Rect noiseRect = new Rect(122, 86, 82, 92);
    private Rect spinnerRect = new Rect(222, 4, 55, 9);

	private int flickerTicks;
	private int blinkTicks;

	private boolean noiseVisible;

	private boolean blinkOn;
	
    public SplashScreen(String basePath) {
        this.basePath = basePath;
        try {
            splashImage = Image.createImage(this.basePath + "splash.png");
            headerImage = Image.createImage(this.basePath + "header.png");
        } catch(IOException e) {
        }

        try {
            tvImage = Image.createImage(this.basePath + "tv.png");
            loadingImage = Image.createImage(this.basePath + "initializing.png");
        } catch(IOException e) {
        }
        // Refreshing after each step lets the screen show progress before the next image loads.
        state = 1;
        displayManager.refreshRegions();

        try {
            noiseImage = Image.createImage(this.basePath + "noise.png");
        } catch(IOException e) {
        }
        state = 2;
        displayManager.refreshRegions();
    }

    public final void loadSorImages() {
        try {
            noiseImage   = Image.createImage(basePath + "sor.png");
            loadingImage = Image.createImage(basePath + "loading.png");
        } catch (IOException ioexception) {
        }
        // State 3 stops the flicker in update, and paint then draws the noise slot without
        // toggling.
        state = 3;
        displayManager.refreshRegions();
    }

    public final void releaseImages() {
        // headerImage and loadingImage are kept, so the header and the loading blink can still be
        // drawn.
        splashImage = null;
        tvImage     = null;
        noiseImage  = null;
    }

    /**
     * Run animation
     */
    public final void update(int delta) {
        
        if (state != 3) {
        	// The remainder is carried over, for example deltas of 150 and 150 give 300, which
        	// toggles once and leaves 100; noise flickers every 200 units.
        	flickerTicks += delta;
	        if (flickerTicks > 200) {
	        	flickerTicks -= 200;
	        	noiseVisible = !noiseVisible;
	        	displayManager.refreshRegions();
	        }
        }
        if (loadingImage != null) {
        	blinkTicks += delta;
        	// The blink toggles every 800 units and only spinnerRect is marked dirty, so the rest
        	// of the screen is not redrawn.
        	if (blinkTicks >= 800) {
        		blinkTicks -= 800;
        		blinkOn = !blinkOn;
				displayManager.addDirtyRegion(spinnerRect);
        	}
        }
    }

    public final void paint(FrameGraphics g) {
        g.drawImage(splashImage, 0, 0, 0);
        g.drawImage(headerImage, 0, 0, 0);
        // Paint media content
        switch (state) {
			// State 1 shows the TV alone, state 2 adds flickering noise and state 3 shows noise
			// steadily.
			case 1:
                g.drawImage(tvImage, tvRect.x, tvRect.y, 0);
                break;
			case 2:
                g.drawImage(tvImage, tvRect.x, tvRect.y, 0);
                if (noiseVisible) {
                    g.drawImage(noiseImage, noiseRect.x, noiseRect.y, 0);
                }
                break;
			case 3:
                g.drawImage(tvImage, tvRect.x, tvRect.y, 0);
                g.drawImage(noiseImage, noiseRect.x, noiseRect.y, 0);
                break;
        }        
        // Paint loading status, centered in its area
        if (loadingImage != null && blinkOn) {
            // Draws at the centre of spinnerRect, which is (222 + 27, 4 + 4) = (249, 8) with
            // integer halves.
            g.drawImage(loadingImage, spinnerRect.x + spinnerRect.width/2, spinnerRect.y + spinnerRect.height/2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}

/*
 * Slides a pair of images through a fixed clip area. update advances an offset by speed pixels per
 * 20 ms step, and paint draws both images shifted by that offset. The slide stops once the offset
 * reaches the first image's width or height, telling the completion listener once. start resets
 * the offset and runs the slide, and requestRepaint marks the area dirty on MainController.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlidingSprite {

    private Point clipRect = null;
    private Point size = null;
    private Rect area = null;
    private Point pos = null;
    private Point otherPos = null;
    private int direction = 0;
    private int imageWidth = 0;
    private int imageHeight = 0;
    private int stepInterval = 0;  // how often in ms do we move a step

    private int offsetX = 0, offsetY = 0, speed = 0, animTime;
    public boolean stopped = true;
    private MainController listener = null;
    private OnScreenDisplay completionListener; // when we're done, we want to do something
    /**
     * Set when the last update call took at least one step; it keeps its value while stopped.
     */
    private boolean moved;
    private Image image = null, secondImage = null;

    public void setCompletionListener(OnScreenDisplay completionListener) {
        this.completionListener = completionListener;
    }

    // slide directions
    public static final int FROMLEFT = 1;
    public static final int FROMRIGHT = 2;
    public static final int FROMTOP = 3;
    public static final int FROMBOTTOM = 4;

    public boolean hasMoved() {
        return moved;
    }

    public SlidingSprite(int s, int speed, int direction, Image src, Image src2, Rect rect, MainController listener) {
        this.direction = direction;
        this.speed = speed;
        // The first image's size bounds how far the offset travels.
        this.imageWidth = src.getWidth();
        this.imageHeight = src.getHeight();
        stepInterval = 20;

        image = src;
        secondImage = src2;

        clipRect = new Point(rect.x, rect.y);
        size = new Point(rect.width, rect.height);
        area = rect;
        this.listener = listener;
        pos = new Point(rect.x, rect.y);

        // the second image starts next to the first one, on the side it comes in from
        switch (direction) {
            case FROMLEFT:
                otherPos = new Point(rect.x - secondImage.getWidth(), rect.y);
                break;
            case FROMRIGHT:
                otherPos = new Point(rect.x + image.getWidth(), rect.y);
                break;
            case FROMTOP:
                otherPos = new Point(rect.x, rect.y - secondImage.getHeight());
                break;
            case FROMBOTTOM:
                otherPos = new Point(rect.x, rect.y + image.getHeight());
                break;
        }
    }

    public final void update(int delta) {
        if (!stopped) {
            animTime += delta;
            moved = false;
            // Whole 20 ms steps are consumed and the remainder kept: with speed 4, a 50 ms delta
            // makes two steps, moves the offset 8 px and leaves 10 ms. A 100 px wide image sliding
            // sideways stops after 25 steps, about 500 ms.
            while (animTime >= stepInterval && !stopped) {
                animTime -= stepInterval;
                if (direction == FROMLEFT) {
                    offsetX -= speed;
                } else if (direction == FROMRIGHT) {
                    offsetX += speed;
                } else if (direction == FROMTOP) {
                    offsetY -= speed;
                } else {
                    offsetY += speed;
                }
                if ((direction == FROMRIGHT && offsetX >= imageWidth) || (direction == FROMLEFT && offsetX <= -imageWidth)) {
                    stop();
                } else if ((direction == FROMBOTTOM && offsetY >= imageHeight) || (direction == FROMTOP && offsetY <= -imageHeight)) {
                    stop();
                }
                moved = true;
            }
        }
    }

    public final void requestRepaint() {
        if (listener != null) {
            // The clip area goes in as a new rect; without a controller, the area object itself is
            // added.
            listener.addDirtyRect(clipRect.x, clipRect.y, size.x, size.y);
        } else {
            MainController.getInstance().addDirtyRegion(area);
        }
    }

    public final void start() {
        // animTime is not reset, so a leftover from a previous run carries into the first step.
        stopped = false;
        offsetX = 0;
        offsetY = 0;
    }

    public final void stop() {
        stopped = true;
        // The listener is cleared after it runs, so each one set is ticked at most once.
        if (completionListener != null) {
            completionListener.tick();
        }
        completionListener = null;
    }

    public final void paint(Graphics g) {
        try {
            g.setClip(clipRect.x, clipRect.y, size.x, size.y);

            if ((direction == FROMLEFT) || (direction == FROMRIGHT)) {
                // The offset is subtracted, so a negative offset moves the images right or down.
                g.drawImage(image, pos.x - offsetX, pos.y, 0);
                g.drawImage(secondImage, otherPos.x - offsetX, otherPos.y, 0);
            } else {
                g.drawImage(image, pos.x, pos.y - offsetY, 0);
                g.drawImage(secondImage, otherPos.x, otherPos.y - offsetY, 0);
            }

            // The clip is reset to the full App screen size, not to its earlier value.
            g.setClip(0, 0, App.screenWidth, App.screenHeight);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}

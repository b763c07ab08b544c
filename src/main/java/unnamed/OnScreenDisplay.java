/*
 * Draws the channel brick screen, the channel list screen and the video playbar, and runs their
 * timed effects. update receives elapsed milliseconds and drives several timers: a 400 ms blink, a
 * per-second fade of the now-showing logo, the sliding transition between bricks, the popup, a 300
 * ms pressed-button highlight set by showOnClick, and a 2000 ms idle wait before the description
 * popup opens. paint, paintList and paintPlaybar read this state together with the skin layout.
 * paintItem draws one brick both on screen and into the two snapshot images that a transition
 * slides between. Channel selection itself lives in Guide and BundleRegistry, while scrollOffset
 * only tracks which list rows are visible.
 */
package unnamed;

import com.lorvozo.app.AppManager;
import com.lorvozo.app.ui.skins.SkinApp;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class OnScreenDisplay {
  private AppManager owner;
  private Guide guide;
  private PlaybackState playbackState;
  private SkinApp skin;
  private MediaPlayerManager mediaManager;
  private MainController repainter;

  public Popup popup = null;
  public String clockText = null;
  
  /**
   * Names the control drawn as pressed: 1 and 2 the up and down arrows, 3 and 4 the Sx and Dx
   * arrows, 5 the OK area, 6 play, 7 pause, 8 next and 9 prev on the playbar. 0 means no control
   * is pressed.
   */
  private int viewId = 0;
  /**
   * Milliseconds since showOnClick, counted by update while timedShowActive is set.
   */
  private int viewTimer;
  
  /**
   * Filled by renderToA and renderToB, created only when null, and handed to the SlidingSprite.
   */
  private Image snapshotA;
  private Image snapshotB;
  
  private SlidingSprite transition = null;
  
  /**
   * Flipped each blink period by update. It drives the switching-channel label and the paused time
   * display.
   */
  private boolean blinkOn;
  private int blinkTimer;
  
  private boolean timedShowActive;
  
  // -1 allows the description popup to be shown again
  private int overlayState = -1;
  /**
   * Milliseconds since the last tick or resetTimer; the description popup opens once this reaches
   * 2000.
   */
  private int overlayTimer;
  
  // list view scrolling
  private int scrollOffset;
  private int visibleCount;
  
  private boolean nowShowing;
  private int nowShowingTicks;
  /**
   * Runs from 0 to 4; reaching 4 ends the now-showing effect.
   */
  private int nowShowingStep;
  private Image nowShowingImage;
  
  private boolean paused;
  private String playbarTimeText = "00:00:00";
  
  /**
   * Reused by getSelectionBounds on every call.
   */
  private Rect scratchRect = new Rect();

  public OnScreenDisplay(final AppManager owner, final int whichSkin) {
    this.owner = owner;
    repainter = MainController.getInstance();
    mediaManager = MediaPlayerManager.getInstance();
    skin = (SkinApp)App.skinManager.getCurrent();
    guide = owner.guide;
    playbackState = owner.playbackState;
    visibleCount = 7;
  }

  /**
   * Advances every timer by timePassed ms. The blink and now-showing effects always run;
   * everything after the video-ready check runs only while video is not ready.
   */
  public final void update(final int timePassed) {
    blinkTimer += timePassed;
    // Resetting to 0 instead of subtracting 400 drops any excess time, so each blink period is a
    // little over 400 ms.
    if (blinkTimer > 400) {
      blinkTimer = 0;
      blinkOn = !blinkOn;

      if (nowShowing)
        repainter.refreshRegions();
      
      // paintPlaybar hides the time while paused whenever blinkOn is false, so the time area must
      // be redrawn on every flip.
      if (paused)
        repainter.addDirtyRegion(skin.vodviewPlaybarTime.bounds);
    }
    
    if (nowShowing) {
      nowShowingTicks += timePassed;
      if (nowShowingTicks > 1000) {
        nowShowingTicks = 0;
        
        // Steps come about a second apart. Steps 0 to 2 use the logo with increasing applyAlpha
        // values, and step 3 uses the plain logo. At step 4 the effect ends and the regions are
        // refreshed.
        nowShowingStep++;
        updateNowShowingImage();
        
        repainter.addDirtyRegion(skin.skyviewChannelIcon.bounds);
        
        if (nowShowingStep >= 4) {
          nowShowing = false;
          repainter.refreshRegions();
          nowShowingImage = null;
        }
      }
    }
    
    // While video is ready, the transition, popup, pressed highlight and idle popup keep their
    // current state until it no longer is.
    if (mediaManager.isVideoReady())
      return;
    
    if (transition != null) {
      transition.update(timePassed);
      if (transition.hasMoved())
        transition.requestRepaint();
      
      // Once the sprite stops, paint and paintList go back to drawing the brick with paintItem.
      if (transition.stopped)
        transition = null;
    }
    
    if (popup != null) {
      popup.update(timePassed);
      if (!popup.isRunning())
        popup = null;
    }
    
    if (timedShowActive) {
      viewTimer += timePassed;
      // After 300 ms the pressed highlight ends. The control's region is marked dirty while viewId
      // still holds it, then viewId goes to 0 so the next paint shows the normal image.
      // refreshForView sends any id outside 6 to 11 to the home screen, and for id 5 this happens
      // before executeAction.
      if (viewTimer > 300) {
        viewTimer = 0;
        refreshForView(viewId);
        timedShowActive = false;
        
        if (viewId == 5)
          owner.executeAction();
        
        viewId = 0;
      }
    }
    
    overlayTimer += timePassed;
    // overlayTimer is not reset here, so once it passes 2000 this check repeats on every update.
    // overlayState 0 stops the popup from being rebuilt until resetSnapshots, startScroll, or tick
    // after a stopped transition sets it back to -1.
    if (overlayTimer >= 2000) {
      final ChannelSchedule page = Guide.getCurrentChannel();
      
      if (overlayState == -1) {
        if (page != null) {
          final Program currProgram = page.getCurrent();
          if (currProgram != null) {
            overlayState = 0;
            
            final Label desc = skin.skyviewBrickProgramDescription;
            
            Rect bounds;
            bounds = new Rect();
            bounds.width = desc.bounds.width;
            bounds.height = desc.bounds.height;
            
            Rect logoBounds = skin.skyviewBrickImg.bounds;
            // The popup sits at the description label's offset within the brick. In VIEW_SKYVIEW
            // the brick position comes from getSelectionBounds instead of the brick image.
            if (owner.currentView == AppManager.VIEW_SKYVIEW)
              logoBounds = getSelectionBounds();
            
            bounds.x = desc.bounds.x + logoBounds.x;
            bounds.y = desc.bounds.y + logoBounds.y;
            
            popup = new Popup(desc.font, currProgram.description,
                desc.index, bounds, desc.layout, 2000, 100,
                3);
            popup.setListener(this);
            popup.start();
          }
        }
      }
     
    }
    
  }

  /**
   * Puts the selected row at the bottom of the visible rows. Example: selectedIndex 10 with 7 rows
   * gives offset 4, showing rows 4 to 10. selectedIndex 3 gives -3, which is clamped to 0.
   */
  public final void scrollToCurrent() {
    scrollOffset = BundleRegistry.selectedIndex - visibleCount + 1;
    if (scrollOffset < 0)
      scrollOffset = 0;
  }

  /**
   * Besides answering, this pulls scrollOffset up so that a selection above the visible rows
   * becomes the top row. Returns false only for the first group.
   */
  public final boolean hasPrevious() {
    if (BundleRegistry.selectedIndex < scrollOffset)
      scrollOffset = BundleRegistry.selectedIndex;
    
    if (BundleRegistry.selectedIndex == 0)
      return false;
    
    return true;
  }

  /**
   * Pushes scrollOffset down when the selection passes the last visible row; for example,
   * selectedIndex 11 with offset 4 moves the offset to 5. Returns false only for the last group.
   */
  public final boolean hasNext() {
    if (BundleRegistry.selectedIndex >= scrollOffset + visibleCount)
      scrollOffset = BundleRegistry.selectedIndex - visibleCount + 1;
    
    if (BundleRegistry.selectedIndex == BundleRegistry.groups.size() - 1)
      return false;
    
    return true;
  }

  /**
   * Draws the brick screen in this order: background, clock, channel arrows, now-showing icon,
   * program arrows, then the brick or the running transition on top.
   */
  public final void paint(final Graphics g) {
    final ChannelSchedule page = Guide.getCurrentChannel();
    
    Painter.drawItem(skin.skyviewBg, g);
    
    if (clockText != null)
      Painter.drawLabel(clockText, skin.skyviewCurrentTimeArea, g);
    
    if (BundleRegistry.groups != null) {
      if (Guide.getPreviousChannel() != null) {
        ImageItem panel = skin.skyviewBrickArrowUpNormal;
        // viewId 1 to 4 swap an arrow for its pressed image for as long as the highlight from
        // showOnClick lasts.
        if (viewId == 1)
          panel = skin.skyviewBrickArrowUpPress;
        
        Painter.drawItem(panel, g);
      }
      
      if (Guide.getNextChannel() != null) {
        ImageItem panel = skin.skyviewBrickArrowDwNormal;
        if (viewId == 2)
          panel = skin.skyviewBrickArrowDwPress;
        
        Painter.drawItem(panel, g);
      }
      
      if (playbackState.getCurrentChannel() != null) {
        // While the now-showing effect runs, the switching label blinks with blinkOn; otherwise
        // the now-showing label is drawn steadily.
        if (nowShowing) {
          if (blinkOn)
            Painter.drawItem(skin.skyviewSwitchingChannel, g);
        } else {
          Painter.drawItem(skin.skyviewNowShowing, g);
        }
        
        Image image = null;
        if (nowShowing && nowShowingImage != null) {
          image = nowShowingImage;
        } else {
          String keyPrefix = "LogoNowShowingDisabled";
          
          // The Enabled logo is used when the channel on screen is the one playing. Both keys end
          // with the playing channel's id.
          if (page == playbackState.getCurrentChannel())
            keyPrefix = "LogoNowShowingEnabled";
          
          image = ImageCache.getInstance().getImage(keyPrefix + playbackState.getCurrentChannel().channelId, true);
        }
        
        if (image != null)
          Painter.drawImage(image, skin.skyviewChannelIcon.bounds, g);
      }
      
      if (page != null) {
        if (page.getPrevious() != null) {
          ImageItem panel = skin.skyviewBrickArrowSxNormal;
          if (viewId == 3)
            panel = skin.skyviewBrickArrowSxPress;
          
          Painter.drawItem(panel, g);
        }
        
        if (page.getNext() != null) {
          ImageItem panel = skin.skyviewBrickArrowDxNormal;
          
          if (viewId == 4)
            panel = skin.skyviewBrickArrowDxPress;
          
          Painter.drawItem(panel, g);
        }
      }
    }

    if (transition != null) {
      transition.paint(g);
    } else {
      // With no transition, the brick is drawn at the brick image position, with any running popup
      // in place of the description.
      paintItem(g, page, page != null ? page.getCurrent() : null, popup, skin.skyviewBrickImg.bounds.x, skin.skyviewBrickImg.bounds.y);
    }
  }

  /**
   * Draws up to visibleCount rows starting at scrollOffset. The current channel's row is a full
   * brick; every other row is a short item row.
   */
  public final void paintList(final Graphics g) {
    final ChannelSchedule page = Guide.getCurrentChannel();
    
    Painter.drawItem(skin.epgviewBg, g);

    if (BundleRegistry.groups != null) {
      // The up arrow also needs a selection other than the first group, and the down arrow one
      // other than the last.
      if (Guide.getPreviousChannel() != null && BundleRegistry.selectedIndex != 0) {
        ImageItem panel = skin.epgviewScrollviewArrowUpNormal;
        if (viewId == 1)
          panel = skin.epgviewScrollviewArrowUpPress;
        
        Painter.drawItem(panel, g);
      }
      
      if (Guide.getNextChannel() != null && BundleRegistry.selectedIndex != BundleRegistry.groups.size() - 1) {
        ImageItem panel = skin.epgviewScrollviewArrowDwNormal;
        if (viewId == 2)
          panel = skin.epgviewScrollviewArrowDwPress;
        
        Painter.drawItem(panel, g);
      }
      
      final Vector list = BundleRegistry.groups;
      final ImageItem list_inner = skin.epgviewScrollviewInnerArea;
      final int startX = list_inner.bounds.x;
      int startY = list_inner.bounds.y;
      
      // Example: offset 4, 7 visible rows and 9 groups draw rows 4 to 8.
      final int last = Math.min(scrollOffset + visibleCount, list.size());
      for (int i = scrollOffset; i < last; i++) {
        final ChannelSchedule channel = (ChannelSchedule)list.elementAt(i);
        
        if (channel != page) {
          if (channel.enabled)
            Painter.drawItemOffset(skin.epgviewScrollviewItemBg, startX, startY, g);
          else
            Painter.drawItemOffset(skin.epgviewScrollviewItemNotsubBg, startX, startY, g);
            
          final String logo = "LogoSmall" + channel.channelId;
          final Image image = ImageCache.getInstance().getImage(logo, true);
            
          if (image != null)
            Painter.drawImageOffset(image, skin.epgviewScrollviewItemIcon.bounds, startX, startY, g);
            
          Painter.drawLabelOffset(channel.name, skin.epgviewScrollviewItemName, startX, startY, g);
            
          // Each row advances startY by its own height, so rows below the current channel are
          // pushed down by the brick height. getSelectionBounds relies on every row above it
          // having the item height.
          startY += skin.epgviewScrollviewItemBg.bounds.height;
        } else {
          if (page.getPrevious() != null) {
            ImageItem panel = skin.epgviewScrollviewArrowSxNormal;
            if (viewId == 3)
              panel = skin.epgviewScrollviewArrowSxPress;
            
            Painter.drawItemOffset(panel, startX, startY, g);
          }
          
          if (page.getNext() != null) {
            ImageItem panel = skin.epgviewScrollviewArrowDxNormal;
            
            if (viewId == 4)
              panel = skin.epgviewScrollviewArrowDxPress;
            
            Painter.drawItemOffset(panel, startX, startY, g);
          }
          
          if (transition != null) {
            // The sprite paints without this row's offset; startTransition with view 3 gives it
            // getSelectionBounds as its target.
            transition.paint(g);
          } else
            paintItem(g, page, page != null ? page.getCurrent() : null, popup, startX, startY);
          
          startY += skin.epgviewScrollviewBrick.bounds.height;
        }
      }
    }
  }

  /**
   * null resets the text without marking anything dirty. An unchanged string does nothing, so
   * repeated calls with the same time cause no repaint. The play region is dirtied together with
   * the time.
   */
  public final void setTime(String string) {
    if (string == null) {
      playbarTimeText = "00:00:00";
    } else if (!string.equals(playbarTimeText)) {
      playbarTimeText = string;
      repainter.addDirtyRegion(skin.vodviewPlaybarTime.bounds);
      repainter.addDirtyRegion(skin.vodviewPlaybarPlay.bounds);
    }
  }

  /**
   * Draws prev, next, one play-or-pause button, and the time. The button shows pause while playing
   * and play otherwise.
   */
  public final void paintPlaybar(final Graphics graphics) {
    Painter.drawItem(skin.vodviewBg, graphics);
    
    ImageItem panel = null;
    
    if (viewId == 9)
      panel = skin.vodviewPlaybarPrevSel;
    else
      panel = skin.vodviewPlaybarPrev;
    Painter.drawItem(panel, graphics);
    
    if (viewId == 8)
      panel = skin.vodviewPlaybarNextSel;
    else
      panel = skin.vodviewPlaybarNext;
    Painter.drawItem(panel, graphics);
    
    // A started player counts as playing.
    boolean playing = mediaManager.getPlayerState() == Player.STARTED;
    
    // During a press highlight, viewId 6 forces the play image and 7 the pause image regardless of
    // player state, so the pressed button stays in place until the highlight ends.
    if (timedShowActive) {
      if (viewId == 6)
        playing = false;
      else if (viewId == 7)
        playing = true;
    }
    
    if (playing) {
      if (viewId == 7)
        panel = skin.vodviewPlaybarPauseSel;
      else
        panel = skin.vodviewPlaybarPause;
    } else {
      if (viewId == 6)
        panel = skin.vodviewPlaybarPlaySel;
      else
        panel = skin.vodviewPlaybarPlay;
    }
    
    Painter.drawItem(panel, graphics);

    // While paused, the time is drawn only in blink-on phases, so it flashes with update's blink.
    if (!paused || blinkOn) {
      // draw the clock one character image at a time
      final String text = playbarTimeText;
      final Hashtable digits = skin.bigDigitImages;
      final Rect timeBounds = skin.vodviewPlaybarTime.bounds;
      if (text != null) {
        int x = timeBounds.x;
        final int y = timeBounds.y;
        for (int i = 0; i < text.length(); i++) {
          // Every character of playbarTimeText, including ':', needs an image in bigDigitImages. Glyphs
          // are placed one after another using their own widths.
          final Image digit = (Image)digits.get(text.substring(i, i + 1));
          graphics.drawImage(digit, x, y, 0);
          x += digit.getWidth();
        }
      }
    }
  }

  /**
   * Paints one program brick at the given offset. page and program may be null; with page null only
   * the background is drawn. A non-null preview is painted in place of the description.
   */
  private void paintItem(final Graphics g, final ChannelSchedule page, final Program program, final Popup preview, final int offsetX, final int startY) {
    // paint current program bg
    if (page != null && page == playbackState.getCurrentChannel() && page.getCurrent() == playbackState.getCurrentProgram()) {
      // The current-program look is used only when this channel is the one playing and its current
      // program is the playing program; otherwise a program with a reminder gets the star.
      Painter.drawItemOffset(skin.skyviewBrickBgBrickCurrent, offsetX, startY, g);
      Painter.drawItemOffset(skin.skyviewBrickNowShowing, offsetX, startY, g);
    } else {
      Painter.drawItemOffset(skin.skyviewBrickBgBrick, offsetX, startY, g);
      
      if (program != null && program.reminder != null)
        Painter.drawItemOffset(skin.skyviewBrickBookmarkStar, offsetX, startY, g);
    }
    
    if (page != null) {
      final Label channelName = skin.skyviewBrickChannel;
      Painter.drawLabelOffset(page.name, channelName, offsetX, startY, g);
      
      Image image;
      // Logo keys are the prefix plus channelId; for example, channel id 12 gives LogoBig12. A
      // missing image is simply skipped.
      final String logo = "LogoBig" + page.channelId;
      
      image = ImageCache.getInstance().getImage(logo, true);
      if (image != null)
        Painter.drawImageOffset(image, skin.skyviewBrickChannelIcon.bounds, offsetX, startY, g);
      
      if (program != null) {
        // The time range is drawn only when startText is set.
        if (program.startText != null) {
          final Label showTime = skin.skyviewBrickProgramTime;
          Painter.drawLabelOffset(program.startText + "-" + program.endText, showTime, offsetX, startY, g);
        }
        
        Painter.drawLabelOffset(program.title, skin.skyviewBrickProgramName, offsetX, startY, g);
        
        if (preview == null)
          Painter.drawLabelOffset(program.description, skin.skyviewBrickProgramDescription, offsetX, startY, g);
        else
          preview.paint(g);
        
        final String dateText = program.getDateLabel();
        
        // The date label is compared with the localized today and yesterday strings to pick an
        // image; any other label is drawn as text.
        if (dateText.equals(StringTable.getString("BRICK_TODAY")))
          Painter.drawItemOffset(skin.skyviewBrickProgramDateToday, offsetX, startY, g);
        else if (dateText.equals(StringTable.getString("BRICK_YESTERDAY")))
          Painter.drawItemOffset(skin.skyviewBrickProgramDateYesterday, offsetX, startY, g);
        else
          Painter.drawLabelOffset(dateText, skin.skyviewBrickProgramDateArea, offsetX, startY, g);
      }

      Label text = skin.skyviewBrickOkArea;
      
      if (viewId == 5)
        text = skin.skyviewBrickOkAreaSelected;
    
      // Action codes not listed below leave actionLabel null, and no OK text is drawn.
      final int action = owner.resolveActionCode(page, program);
      
      String actionLabel = null;
      switch (action) {
      case AppManager.ACTION_FULLSCREEN:
        actionLabel = StringTable.getString("BRICK_FULLSCREEN");
        break;

      case AppManager.ACTION_PURCHASE:
        actionLabel = StringTable.getString("BRICK_OK_TO_BUY");
        break;

      case AppManager.ACTION_OK_TO_VIEW:
        actionLabel = StringTable.getString("BRICK_OK_TO_VIEW");
        break;

      case AppManager.ACTION_NO_BUNDLE:
        actionLabel = StringTable.getString("BRICK_CANNOT_BUY");
        break;

      case AppManager.ACTION_SET_REMINDER:
        actionLabel = StringTable.getString("BRICK_SET_REMINDER");
        break;
      case AppManager.ACTION_RESUME_VOD:
        actionLabel = StringTable.getString("BRICK_PAUSED");
        break;
      }
  
      if (actionLabel != null)
        Painter.drawLabelOffset(actionLabel, text, offsetX, startY, g);
    }
  }

  /**
   * Stops any running transition and popup, re-arms the description popup, and returns the owner
   * to the home screen. startTransition and startScroll call this first.
   */
  public final void resetSnapshots() {
    if (transition != null) {
      transition.stop();
      transition = null;
    }
    
    if (popup != null) {
      popup.stop();
      popup = null;
    }
    
    overlayState = -1;

    owner.showHomeScreen();
  }

  /**
   * Restarts the idle count. A finished transition re-arms the description popup; otherwise a
   * finished popup sets owner.pressedKeyWait to 0.
   */
  public final void tick() {
    overlayTimer = 0;
    
    if (transition != null && transition.stopped)
      overlayState = -1;
    else if (popup != null && !popup.isRunning())
      owner.pressedKeyWait = 0;    
  }

  /**
   * Slides the brick to the previous (direction 1) or next program of the current channel. moveBack
   * and moveNext change the channel's current program, so snapshot A must be rendered first.
   * view 3 slides over the selected list row.
   */
  public final void startTransition(final int direction, final int view) {
    resetSnapshots();
    
    final ChannelSchedule currGroup = Guide.getCurrentChannel();
    // Rendering A before moveBack or moveNext captures the program shown now; B then shows the
    // program moved to.
    renderToA(currGroup, currGroup.getCurrent());
    
    if (direction == 1)
      renderToB(currGroup, currGroup.moveBack());
    else
      renderToB(currGroup, currGroup.moveNext());

    Rect slideTarget = skin.skyviewBrickImg.bounds;
    
    if (view == 3)
      slideTarget = getSelectionBounds();
    
    transition = new SlidingSprite(20, 8, direction, snapshotA, snapshotB, slideTarget, null);
    transition.setCompletionListener(this);

    // The sprite keeps these images. Clearing the fields makes the next renderToA and renderToB
    // allocate new ones instead of drawing over images still in use.
    snapshotA = null;
    snapshotB = null;

    transition.start();
  }

  /**
   * Same as startTransition, but moves to the previous (direction 3) or next channel in the guide.
   */
  public final void startScroll(final int direction) {
    overlayState = -1;
    
    resetSnapshots();

    final ChannelSchedule currGroup = Guide.getCurrentChannel();
    renderToA(currGroup, currGroup.getCurrent());

    ChannelSchedule nextGroup = null;
    // guide.moveBack and moveNext change the current channel, which is why snapshot A is rendered
    // before this.
    if (direction == 3)
      nextGroup = guide.moveBack();
    else
      nextGroup = guide.moveNext();
    
    renderToB(nextGroup, nextGroup.getCurrent());

    transition = new SlidingSprite(20, 4, direction, snapshotA, snapshotB, skin.skyviewBrickImg.bounds, null);
    transition.setCompletionListener(this);

    snapshotA = null;
    snapshotB = null;

    transition.start();
  }

  /**
   * Paints the brick for group and item into snapshotA at offset 0,0. The image is sized to the
   * brick and created on first use. Passing a null preview means the description text is drawn.
   */
  private void renderToA(final ChannelSchedule group, final Program item) {
    if (snapshotA == null) {
      final ImageItem panel = skin.skyviewBrickImg;
      snapshotA = Image.createImage(panel.bounds.width, panel.bounds.height);
    }
    paintItem(snapshotA.getGraphics(), group, item, null, 0, 0);
  }

  /**
   * Does the same as renderToA, but for snapshotB.
   */
  private void renderToB(final ChannelSchedule group, final Program item) {
    if (snapshotB == null) {
      final ImageItem panel = skin.skyviewBrickImg;
      snapshotB = Image.createImage(panel.bounds.width, panel.bounds.height);
    }
    paintItem(snapshotB.getGraphics(), group, item, null, 0, 0);
  }

  /**
   * Returns the list-view rectangle of the current channel's brick. The same scratchRect is
   * returned on every call and overwritten by the next one. Example: inner area y 40, item height
   * 30, current index 5 and scrollOffset 2 give y = 40 + 30 * 3 = 130.
   */
  private Rect getSelectionBounds() {
    scratchRect.x = skin.epgviewScrollviewInnerArea.bounds.x;
    scratchRect.width = skin.epgviewScrollviewBrick.bounds.width;
    scratchRect.height = skin.epgviewScrollviewBrick.bounds.height;
    
    final int currentInx = BundleRegistry.groups.indexOf(Guide.getCurrentChannel());
    scratchRect.y = skin.epgviewScrollviewInnerArea.bounds.y + skin.epgviewScrollviewItemBg.bounds.height * (currentInx - scrollOffset);

    return (scratchRect);
  }

  // marks the playbar control of the given view dirty; any other view returns to the home screen
  private void refreshForView(final int id) {
    switch (id) {
    case 7:
    case 6:
      repainter.addDirtyRegion(skin.vodviewPlaybarPlay.bounds);
      return;
    
    case 10:
    case 8:
      repainter.addDirtyRegion(skin.vodviewPlaybarNext.bounds);
      return;
    
    case 11:
    case 9:
      repainter.addDirtyRegion(skin.vodviewPlaybarPrev.bounds);
      return;
    }
    
    owner.showHomeScreen();
  }
  
  /**
   * Shows newView as pressed at once and starts the 300 ms count in update that clears it. The
   * println writes to standard output on every call.
   */
  public final void showOnClick(final int newView) {
    viewTimer = 0;
    setViewId(newView);
    timedShowActive = true;
    System.out.println("OnScreenDisplay showOnClick " + newView + " currentView" + (owner.currentView));
  }

  public final int getViewId() {
    return viewId;
  }

  /**
   * Marks the matching playbar control dirty. Any id outside 6 to 11 calls owner.showHomeScreen
   * instead, so setting 0 also goes home.
   */
  public final void setViewId(int viewId) {
    this.viewId = viewId;
    refreshForView(this.viewId);
  }
  
  /**
   * Restarts the 2000 ms wait before the description popup.
   */
  public final void resetTimer() {
    overlayTimer = 0;
  }
  
  /**
   * Starts the fade at step 0 and builds its image at once, so the first paint already has it. A
   * channel must be playing, because updateNowShowingImage reads its id.
   */
  public final void startNowShowing() {
    nowShowing = true;
    
    nowShowingTicks = 0;
    
    nowShowingStep = 0;
    this.updateNowShowingImage();
  }
  
  public final void stopNowShowing() {
    // Makes ticks negative by one second per step already taken, which delays the next step.
    // Example: at step 2, ticks become -2000, so the next step comes after more than 3000 ms.
    nowShowingTicks = -1000 * nowShowingStep;
  }
  
  /**
   * Picks the logo image for nowShowingStep. If the logo image is missing, the previous
   * nowShowingImage is kept.
   */
  private void updateNowShowingImage() {
    final String logo = "LogoNowShowingEnabled" + playbackState.getCurrentChannel().channelId;
    
    Image image = ImageCache.getInstance().getImage(logo, true);
    
    if (image != null) {
      switch (nowShowingStep) {
      case 0:
        nowShowingImage = Drawing.applyAlpha(image, 0x40000000);
        break;
        
      case 1:
        nowShowingImage = Drawing.applyAlpha(image, 0x80000000);
        break;
        
      case 2:
        nowShowingImage = Drawing.applyAlpha(image, 0xc0000000);
        break;
        
      default:
        nowShowingImage = image;
      }
    }
  }

  public final boolean isPaused() {
    return paused;
  }

  /**
   * Marks the time dirty so it is redrawn for the new paused state.
   */
  public final void setPaused(boolean paused) {
    this.paused = paused;
    repainter.addDirtyRegion(skin.vodviewPlaybarTime.bounds);
  }
}

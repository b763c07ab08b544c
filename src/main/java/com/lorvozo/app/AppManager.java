package com.lorvozo.app;

import com.lorvozo.app.ui.skins.SkinApp;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import unnamed.BaseManager;
import unnamed.Bundle;
import unnamed.BundleRegistry;
import unnamed.FrameGraphics;
import unnamed.ChannelSchedule;
import unnamed.ChannelPreview;
import unnamed.DataManager;
import unnamed.Dialog;
import unnamed.Guide;
import unnamed.Help;
import unnamed.OnScreenDisplay;
import unnamed.MediaPlayerManager;
import unnamed.MenuCommands;
import unnamed.ImageItem;
import unnamed.NumberEntry;
import unnamed.Painter;
import unnamed.PlaybackState;
import unnamed.Program;
import unnamed.PurchaseHandler;
import unnamed.Rect;
import unnamed.RefreshTask;
import unnamed.ResumeInfo;
import unnamed.Scheduler;
import unnamed.App;
import unnamed.SoftkeyBar;
import unnamed.StringTable;
import unnamed.TimeUtil;
import unnamed.TimedText;
import unnamed.RotatableVideoControl;
import unnamed.SplashScreen;

/**
 * Classe principal del player
 *
 */
public final class AppManager extends BaseManager implements PlayerListener {
  /**
   * Tempo (in millisecondi) senza pressione di tasti dopo il quale la guida torna al canale in riproduzione
   */
  private static final int TIME_SWITCH_DELAY = 10000;
  /**
   * Intervallo (in millisecondi) di controllo dell'orologio
   */
  private static final int TIME_REMINDER_DELAY = 20000;
  /**
   * Vista del menu iniziale
   */
  public static final int VIEW_MENU = 0;
  /**
   * Avvio della prima riproduzione, il menu iniziale e' ancora visibile
   */
  public static final int VIEW_STARTUP = 1;
  /**
   * Guida tv attiva
   */
  public static final int VIEW_GUIDE = 2;
  /**
   * Skyview attiva
   */
  public static final int VIEW_SKYVIEW = 3;
  /**
   * Vod attivo
   */
  public static final int VIEW_VOD = 4;
  /**
   * About attivo
   */
  public static final int VIEW_ABOUT = 5;
  /**
   * Tempo (in millisecondi) dopo il quale si inizia a contare la posizione di riproduzione
   */
  private static final int TIMEOUT_INVISIBLE = 3500;
  /**
   * Nessuna azione disponibile
   */
  public static final int ACTION_NONE = 0;
  /**
   * Canale non abilitato con bundle da acquistare
   */
  public static final int ACTION_PURCHASE = 1;
  /**
   * Visione del canale o del programma
   */
  public static final int ACTION_OK_TO_VIEW = 2;
  /**
   * Impostazione di un promemoria per un programma futuro
   */
  public static final int ACTION_SET_REMINDER = 3;
  /**
   * Passaggio a schermo intero
   */
  public static final int ACTION_FULLSCREEN = 4;
  /**
   * Ripresa del vod in pausa
   */
  public static final int ACTION_RESUME_VOD = 5;
  /**
   * Canale non abilitato senza bundle
   */
  public static final int ACTION_NO_BUNDLE = 6;
  /**
   * Controller della guida
   */
  public Guide guide = null;
  /**
   * Comando del softmenu per tornare alla guida
   */
  private Command cmdClose = new Command("", Command.ITEM, 1);

  /**
   * Comando del softmenu per aprire la lista dei canali
   */
  private Command cmdOptions = new Command("", Command.ITEM, 1);
  /**
   * Comando del softmenu per tornare indietro
   */
  private Command cmdBack = new Command("", Command.ITEM, 1);

  /**
   * Comando del softmenu per il vod a schermo intero
   */
  private Command cmdPlay = new Command("", Command.ITEM, 1);

  /**
   * Comando del softkey per uscire
   */
  private Command cmdExit = new Command("", Command.ITEM, 1);

  /**
   * Comando per fare Update
   */
  private Command cmdUpdate = new Command("", Command.ITEM, 1);

  /**
   * Comando per chiudere un avviso
   */
  private Command cmdDismiss = new Command("", Command.ITEM, 1);

  /**
   * Comando Di resume
   */
  private Command cmdResume = new Command("", Command.ITEM, 1);

  /**
   * Comando per guardare il vod dall'inizio
   */
  private Command cmdWatch = new Command("", Command.ITEM, 1);
  /**
   * Comando per acquistare il bundle selezionato
   */
  private Command cmdChannelList = new Command("", Command.ITEM, 1);
  /**
   * Skin dell'applicazione
   */
  private SkinApp skin;
  /**
   * Vista corrente del menu
   */
  public int currentView = 0;
  /**
   * Vista menu
   */
  public SplashScreen menuView;
  /**
   * Interfaccia di gestione per l'onscreenDisplay
   */
  private OnScreenDisplay onScreenDisplay;
  /**
   * Stato corrente di esecuzione
   */
  public PlaybackState playbackState = new PlaybackState();
  /**
   * Contatore per il tempo (in millisecondi) dall'ultima pressione di un tasto
   */
  public int pressedKeyWait;
  /**
   * Thread di gestione della preview durante il fastSwitch
   */
  private ChannelPreview channelPreview = null;
  /**
   * Contatore (in millisecondi) per il controllo dell'orologio
   */
  private int checkElapse = 400000;
  /**
   * Azione da eseguire alla conferma
   */
  private int pendingAction;
  /**
   * Memorizza il cambiamento tra schermo intero e non
   */
  private boolean full_screen;
  /**
   * Inserimento del numero di canale a schermo intero
   */
  public NumberEntry channelNumberEntry = null;
  /**
   * Avanzamento veloce (8) o riavvolgimento (9) in corso
   */
  private int seekMode = 0;
  /**
   * Posizione di riproduzione (in microsecondi)
   */
  private long mTimePos;
  /**
   * Vista precedente
   */
  private int currentViewPrev;
  /**
   * Riproduzione avviata ma non ancora visualizzata
   */
  private boolean playbackInactive;
  /**
   * Indica se la posizione di riproduzione viene aggiornata
   */
  private boolean trackingPosition;
  /**
   * Tempo (in millisecondi) trascorso dall'avvio della riproduzione
   */
  private int inactivityCounter;

  private PurchaseHandler purchaseHandler;

  private boolean videoVisible;

  public AppManager(MyMidlet midlet) {
    super(midlet);
    optionsMenu.expand(true);
    softkeys.setCommands(cmdExit, softkeys.yesCommand);
    // The first skin path is used, so the list must not be empty.
    menuView = new SplashScreen((String) midlet.getSkinsPath().elementAt(0));
    optionsMenu.expand(true);
  }

  public final void initialize() {
    this.guide = ((MyMidlet) this.midlet).guide;
    this.skin = (SkinApp) App.skinManager.getCurrent();

    this.onScreenDisplay = new OnScreenDisplay(this, 7);

    MediaPlayerManager.enableDeallocateOnClose();
    MediaPlayerManager.enableAsyncClose();

    player = MediaPlayerManager.getInstance();
    player.addListener(this);

    purchaseHandler = new PurchaseHandler(this);

    long now = System.currentTimeMillis();
    // This loads the schedule for the next 24 hours, which is 86,400,000 ms.
    ChannelSchedule.setRecords(Scheduler.fetchRange(now, now + 86400000L));
    // The first refresh runs after 5 s, then every 10 s until destroyApp stops it.
    new Timer().schedule(new RefreshTask(midlet, true), 5 * 1000, 10 * 1000);

    videoVisible = true;
  }

  /**
   * Mette in pausa il lettore
   */
  public final void pauseApp() {
    System.out.println("AppManager appPaused currentView " + currentView);

    if (currentView != VIEW_MENU) {
      Program program;

      if ((program = playbackState.getCurrentProgram()) != null && program.isPlayable()) {
        // The resume point is saved in whole seconds. Startup is moved to the guide, so resuming
        // does not return to the startup view.
        DataManager.getInstance().saveResume(program, (int) (mTimePos / 1000000L));
      }

      if (currentView == VIEW_STARTUP) {
        showView(VIEW_GUIDE);
      }

      player.onBackground();
    }

    refresh();
  }

  /**
   * Resume il player
   */
  public final void resumeApp() {
    System.out.println("AppManager appResumed , currentView = " + currentView);

    if (currentView != VIEW_MENU) {
      // In playback reset mode, a VOD restarts at the saved position and a live channel is tuned
      // again. Otherwise the player is only reopened.
      if (MediaPlayerManager.isPlaybackReset()) {
        Program program;
        if ((program = playbackState.getCurrentProgram()) != null && program.isPlayable()) {
          playFromPosition(mTimePos);
        } else if (playbackState.getCurrentChannel() != null) {
          guide.setCurrentChannel(playbackState.getCurrentChannel());
        } else {
          guide.setCurrentChannel(BundleRegistry.findGroup(DataManager.getInstance().getCurrentBundle()));
        }
      } else {
        player.onForeground();
      }

      updateVideoDisplay();
    }
    refresh();
  }

  public final void destroyApp() {
    // The refresh task is stopped before the last resume point is saved.
    RefreshTask.stop();

    Program program;

    if ((program = playbackState.getCurrentProgram()) != null && program.isPlayable()) {
      DataManager.getInstance().saveResume(program, (int) (mTimePos / 1000000L));
    }

    DataManager.getInstance();
  }

  /**
   * Funzione per visualizzare una determinata vista
   * @param id identificativo della vista
   */
  private void showView(final int id) {

    // When showView is called with the current id, currentViewPrev becomes that same id and the
    // softkeys are set again. onPurchaseEvent relies on this to restore the bar.
    currentViewPrev = currentView;

    System.out.println("showView " + id + " currentview " + currentView);
    // The menu images are released when leaving the startup view, or when leaving the menu for
    // anything other than startup. This keeps the menu visible while the first stream starts.
    if (currentView == VIEW_STARTUP || (currentView == VIEW_MENU && id != VIEW_STARTUP)) {
      menuView.releaseImages();
      menuView = null;
    }

    onScreenDisplay.resetSnapshots();
    if (id == VIEW_SKYVIEW) {
      onScreenDisplay.scrollToCurrent();
      Bundle currentBundle = BundleRegistry.findBundle(BundleRegistry.selectedBundleId);
      // findBundle is dereferenced directly, so the selected group name must resolve to a bundle.
      // The close command is offered only for a locked bundle.
      if (currentBundle.locked) {
        softkeys.setCommands(softkeys.okCommand, cmdClose);
      } else {
        softkeys.setCommands(softkeys.okCommand, null);
      }

    } else if (id == VIEW_GUIDE) {
      if (player.isPlaying()) {
        showVideo();
      }
      softkeys.setCommands(softkeys.okCommand, cmdOptions);

    } else if (id == VIEW_VOD) {
      if (!player.isPlaying()) {
        softkeys.setCommands(null, cmdBack);
        hideVideo();
      } else {
        softkeys.setCommands(cmdPlay, cmdBack);
      }
    } else if (id == VIEW_ABOUT) {
      softkeys.setCommands(null, null);
    }


    currentView = id;
    updateVideoDisplay();
    surface.refreshRegions();
    refresh();
  }

  /**
   * Mostra un canale
   * @param url di riproduzione
   * @param channel da far partire
   */
  public final void showChannel(String url, ChannelSchedule channel) {
    System.out.println("showChannel url :" + url + " channel : " + channel.name);

    if (surface.isPaused()) {
      return;
    }

    if (currentView == VIEW_MENU) {
      showView(VIEW_STARTUP);
      setFullScreen(true);
    }

    if (currentView == VIEW_SKYVIEW && !full_screen) {
      showView(VIEW_GUIDE);
    }

    ChannelSchedule current;

    if ((current = playbackState.getCurrentChannel()) != null && current != channel) {
      current.seek(TimeUtil.getCurrentTime(true));
    }

    // previous is captured before setChannelProgram changes the state. Its resume point is saved
    // with mTimePos, which this method does not reset.
    Program previous = playbackState.getCurrentProgram();

    onScreenDisplay.stopNowShowing();

    playbackState.setChannelProgram(channel, channel.getCurrent());

    playVideoUrl(url);

    DataManager.getInstance().setLastChannel(channel.channelId);

    if (previous != null && previous.isPlayable()) {
      DataManager.getInstance().saveResume(previous, (int) (mTimePos / 1000000L));
    }

    updateVideoDisplay();
  }

  /**
   * Chiamato al termine del cambio veloce di canale
   */
  public final void onFastChannelSwitched() {
    System.out.println("fastChannelSwitchExecuted");

    if (channelPreview != null) {
      channelPreview.refresh();
    }

    onScreenDisplay.stopNowShowing();

    DataManager dataManager = DataManager.getInstance();
    dataManager.setLastChannel(Guide.getCurrentChannel().channelId);

    Program program;
    if ((program = playbackState.getCurrentProgram()) != null && program.isPlayable()) {
      dataManager.saveResume(program, (int) (mTimePos / 1000000L));
    }
  }

  /**
   * Mostra un programma video vod
   * @param url di riproduzione
   * @param program di riferimento
   */
  public final void showProgram(String url, Program program) {

    if (surface.isPaused()) {
      return;
    }

    System.out.println("showProgram url " + url + " program " + program.title + " of channel " + program.channel.name);

    if (currentView != VIEW_VOD) {
      showView(VIEW_VOD);
    }

    showVideo();

    DataManager dataManager = DataManager.getInstance();
    ResumeInfo resume = dataManager.getResume(program);
    dataManager.setLastChannel(program.channel.channelId);

    trackingPosition = false;

    // The old position is kept in previousTimePos before mTimePos is reset, so the previous programme's
    // resume point is saved with its own position further down.
    long previousTimePos = mTimePos;

    mTimePos = 0;

    onScreenDisplay.stopNowShowing();

    // previous must be read before setVodProgram or setChannelProgram replaces the active programme.
    // Otherwise the resume point would be saved against the new programme.
    Program previous = playbackState.getCurrentProgram();

    if (program.isPlayable()) {
      playbackState.setVodProgram(program.channel, program);
    } else {
      playbackState.setChannelProgram(program.channel, program);
    }

    onScreenDisplay.setTime(null);

    if (program.isPlayable() && resume.seconds > 0) {
      System.out.println("alert for vod " + program.title + " seconds " + resume.seconds);

      hideVideo();
      showDialog(this, cmdWatch, cmdResume, StringTable.getString("ALERT_RESUME_TITLE"), StringTable.getString("ALERT_RESUME_TEXT"), 0);
    } else {
      playbackInactive = true;
      onScreenDisplay.setPaused(true);
      playVideoUrl(url);
    }

    if (previous != null && previous.isPlayable()) {
      dataManager.saveResume(previous, (int) (previousTimePos / 1000000L));
    }
  }

  /**
   * Ridisegna l'area della guida o della lista dei canali
   */
  public final void showHomeScreen() {
    Rect rect = skin.guideScreen.bounds;
    if (currentView == VIEW_SKYVIEW) {
      rect = skin.epgviewScrollviewOuterArea.bounds;
    }
    showRect(rect);
  }

  /**
   *
   * Resolve the action code from current mode (skyview, guide) etc
   * for enabled and disabled channels
   */
  public final int resolveActionCode(ChannelSchedule channel, Program program) {

    if (!channel.enabled) {
      if (channel.getBundle() != null) {
        return ACTION_PURCHASE;
      } else {
        return ACTION_NO_BUNDLE;
      }
    }

    if (playbackState.getCurrentChannel() == channel) {
      // On the playing channel, confirming with no programme, or on the live programme already
      // active, goes to full screen.
      if (program == null || (program == playbackState.getCurrentProgram() && !program.isPlayable())) {
        return ACTION_FULLSCREEN;
      }


      // A future programme offers a reminder only once. setReminder stores the reminder on the
      // programme, so this branch stops matching.
      if (program.isFuture() && program.reminder == null) {
        return ACTION_SET_REMINDER;
      }

      // If the VOD is the active programme but the player is stopped, confirming resumes it
      // instead of restarting it.
      if (program.isExpired() || program.isPlayable()) {
        if (program.isPlayable()
                && !player.isPlaying()
                && program == playbackState.getCurrentProgram()) {
          return ACTION_RESUME_VOD;
        }
        return ACTION_OK_TO_VIEW;
      }
    } else {
      // On another channel, a missing programme still allows tuning, as does an expired or
      // playable programme.
      if (program == null || program.isExpired() || program.isPlayable()) {
        if (program != null
                && program.isPlayable()
                && !player.isPlaying()
                && program == playbackState.getCurrentProgram()) {
          return ACTION_RESUME_VOD;
        }
        return ACTION_OK_TO_VIEW;
      }

      if (program.isFuture() && program.reminder == null) {
        return ACTION_SET_REMINDER;
      }
    }
    return ACTION_NONE;
  }

  /**
   * Funzione per effettuare il disegno a schermo
   * @param g
   */
  public final boolean draw(FrameGraphics g) {
    try {
      if (currentView != VIEW_MENU && currentView != VIEW_STARTUP) {

        if (!full_screen) {
          if (currentView == VIEW_GUIDE) {
            onScreenDisplay.paint(g.graphics);
          } else if (currentView == VIEW_SKYVIEW) {
            onScreenDisplay.paintList(g.graphics);
          } else if (currentView == VIEW_VOD) {
            onScreenDisplay.paintPlaybar(g.graphics);
          } else if (currentView == VIEW_ABOUT) {
            Painter.drawItem(skin.background, g.graphics);
            Painter.drawLabel(MyMidlet.odpAppName + " v" + MyMidlet.version, skin.titleArea, g.graphics);
          }

          if (pendingPurchase != null) {
            purchaseHandler.draw(g);
          }

          ImageItem img;

          if ((img = getSoftkeyImage(softkeys.getLeftCommand())) != null) {
            Painter.drawItemOffset(img, skin.softkeySxArea.bounds.x, skin.softkeySxArea.bounds.y, g.graphics);
          }

          if ((img = getSoftkeyImage(softkeys.getRightCommand())) != null) {
            Painter.drawItemOffset(img, skin.softkeyDxArea.bounds.x, skin.softkeyDxArea.bounds.y, g.graphics);
          }

          if (softkeys.getViewMode() == SoftkeyBar.OVERLAY) {
            if (optionsMenu.hasPrevious()) {
              Painter.drawItem(skin.menuArrUp, g.graphics);
            }
            if (optionsMenu.hasNext()) {
              Painter.drawItem(skin.menuArrDw, g.graphics);
            }
          }
        } else {
          // In full screen, everything except a started player is painted black, so no guide
          // remains behind the video.
          if (player.getPlayerState() != Player.STARTED) {
            g.graphics.setColor(0);
            g.graphics.fillRect(0, 0, App.screenWidth, App.screenHeight);
          }
        }
      } else {
        if (menuView != null) {
          menuView.paint(g);
        }
      }
      return true;
    } catch (Throwable e) {
      System.out.println("Error in draw " + e.toString());
      e.printStackTrace();
      return true;
    }
  }

  /**
   * Codice del comando da eseguire
   * @param cmd comando
   * @return immagine da disegnare
   */
  private ImageItem getSoftkeyImage(Command cmd) {
    // All commands have empty labels and are matched by identity. Each one therefore needs its own
    // instance, and the image chosen here is its only visible label.
    if (cmd == cmdClose || cmd == cmdDismiss) {
      return skin.softkeyBack;
    }
    if (cmd == Dialog.cancelCommand || cmd == Dialog.noCommand) {
      return skin.softkeyCancel;
    }
    if (cmd == cmdWatch) {
      return skin.softkeyRestart;
    }
    if (cmd == cmdPlay) {
      return skin.softkeyFullscreen;
    }
    if (cmd == cmdOptions) {
      return skin.softkeyGuide;
    }
    if (cmd == softkeys.okCommand) {
      return skin.softkeyOptions;
    }
    if (cmd == softkeys.cancelCommand) {
      return skin.softkeyClose;
    }
    if (cmd == cmdExit) {
      return skin.softkeyExit;
    }
    if (cmd == softkeys.noCommand || cmd == Dialog.okCommand || cmd == selectCommand) {
      return skin.softkeyOk;
    }
    if (cmd == Dialog.yesCommand || cmd == cmdUpdate || cmd == cmdChannelList) {
      return skin.softkeyConfirm;
    }
    if (cmd == cmdResume) {
      return skin.softkeyContinue;
    }
    if (cmd == cmdBack) {
      return skin.softkeySkyview;
    }
    return null;
  }

  /**
   * Verifica che non siano attivi l'inserimento del numero di canale o la preview del cambio canale
   * @return true se non ci sono overlay attivi
   */
  public final boolean isOverlayClear() {
    if (channelNumberEntry == null && channelPreview == null) {
      return true;
    }
    return false;
  }

  /**
   * Termina l'avanzamento o il riavvolgimento veloce del vod e riprende la riproduzione
   * dalla posizione raggiunta
   * @param keyAction
   */
  protected final void onKeyPressed(int keyAction) {

    if (currentView == VIEW_VOD && !full_screen) {

      // Releasing the key that started a seek resumes playback from the position reached.
      // playFromPosition restarts the stream with a start offset.
      if (keyAction == 6 && onScreenDisplay.getViewId() == 8) {

        seekMode = 0;

        onScreenDisplay.setViewId(10);
        showVideo();
        playFromPosition(mTimePos);

        return;
      } else if (keyAction == 5 && onScreenDisplay.getViewId() == 9) {

        seekMode = 0;

        onScreenDisplay.setViewId(11);
        showVideo();
        playFromPosition(mTimePos);
      }
    }
  }

  /**
   *
   * Gestione della pressione dei tasti, azzera il contatore di attesa dell'utente (timeout)
   * @param keyCode indice del tasto premuto
   * @param keyAction azione del tasto: 0-2 conferma, 3/4 canale precedente/successivo, 5/6 indietro/avanti
   */
  protected final void handleKeyAction(final int keyCode, final int keyAction) {

    if (currentView == VIEW_MENU) {
      return;
    }

    // On startup, a confirm key moves to the guide and then keeps going. showChannel had set full
    // screen, so the same key also turns full screen off below. Purchase keys are not intercepted
    // here.
    if (currentView == VIEW_STARTUP) {
      if (keyAction == 2 || keyAction == 1 || keyAction == 0) {
        showView(VIEW_GUIDE);
      }
    } else if (pendingPurchase != null) {
      purchaseHandler.onKey(keyAction);
      return;
    }

    onScreenDisplay.tick();

    pressedKeyWait = 0;

    if (full_screen) {
      // The digit keys' codes are the characters '0' to '9'. The number entry is created on the first
      // digit and collects the digits that follow.
      if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
        if (channelNumberEntry == null) {
          channelNumberEntry = new NumberEntry(skin.smallDigitImages, skin.fullscreenRcNumber.bounds, 29640, 16777215, 3);
          channelNumberEntry.setListener(this);
        }

        channelNumberEntry.addDigit(keyCode);
      } else if (keyAction == 2
              || keyAction == 1
              || keyAction == 0) {
        System.out.println("USER REQUEST FULLSCREEN OFF");
        setFullScreen(false);
        updateVideoDisplay();
        refresh();
      } else if (keyAction == 3) {

        ChannelSchedule nchannel = null;

        // This searches backwards, wrapping from index 0 to the last entry and skipping disabled
        // channels. For example, with 5 entries and index 0, it tries 4, then 3 if 4 is disabled.
        // It needs more than one entry and a valid selection.
        if (BundleRegistry.selectedIndex > -1 && BundleRegistry.groups.size() > 1) {
          int index = BundleRegistry.selectedIndex;
          do {
            if (index == 0) {
              index = BundleRegistry.groups.size() - 1;
            } else {
              index -= 1;
            }
          } while (!((ChannelSchedule) BundleRegistry.groups.elementAt(index)).enabled);
          nchannel = (ChannelSchedule) BundleRegistry.groups.elementAt(index);
        }


        // The search can come back to the channel already shown, so no switch is made in that
        // case.
        if (nchannel != null && nchannel != Guide.getCurrentChannel()) {
          switchChannel(nchannel);
        }
      } else if (keyAction == 4) {

        ChannelSchedule nchannel = null;

        // This is the same search going forward, wrapping from the last entry to index 0.
        if (BundleRegistry.selectedIndex > -1 && BundleRegistry.groups.size() > 1) {
          int index = BundleRegistry.selectedIndex;

          do {
            if (index == BundleRegistry.groups.size() - 1) {
              index = 0;
            } else {
              index += 1;
            }
          } while (!((ChannelSchedule) BundleRegistry.groups.elementAt(index)).enabled);
          nchannel = (ChannelSchedule) BundleRegistry.groups.elementAt(index);
        }


        if (nchannel != null && nchannel != Guide.getCurrentChannel()) {
          switchChannel(nchannel);
        }
      }
    } else if (currentView == VIEW_ABOUT) {
      showView(currentViewPrev);
    } else if (currentView == VIEW_GUIDE) {
      if (keyAction == 3) {

        if (Guide.getPreviousChannel() != null) {
          onScreenDisplay.resetSnapshots();
          onScreenDisplay.startScroll(3);
          onScreenDisplay.showOnClick(1);
          showRect(skin.skyviewChannelSwitchArea.bounds);
        }
      } else if (keyAction == 4) {
        if (Guide.getNextChannel() != null) {
          onScreenDisplay.resetSnapshots();
          onScreenDisplay.startScroll(4);
          onScreenDisplay.showOnClick(2);
          showRect(skin.skyviewChannelSwitchArea.bounds);
        }
      } else if (keyAction == 5) {
        ChannelSchedule c;
        if ((c = Guide.getCurrentChannel()) != null
                && c.getPrevious() != null) {
          onScreenDisplay.resetSnapshots();
          onScreenDisplay.startTransition(1, currentView);
          onScreenDisplay.showOnClick(3);
        }
      } else if (keyAction == 6) {
        ChannelSchedule c;
        if ((c = Guide.getCurrentChannel()) != null
                && c.getNext() != null) {
          onScreenDisplay.resetSnapshots();
          onScreenDisplay.startTransition(2, currentView);
          onScreenDisplay.showOnClick(4);
        }
      } else if (keyAction == 2) {
        prepareChannelAction();
      }
    } else if (currentView == VIEW_SKYVIEW) {
      if (keyAction == 3) {

        if (Guide.getPreviousChannel() != null && onScreenDisplay.hasPrevious()) {
          guide.moveBack();
          onScreenDisplay.resetSnapshots();
          onScreenDisplay.hasPrevious();
          onScreenDisplay.showOnClick(1);
          refresh();
        }
      } else if (keyAction == 4) {
        if (Guide.getNextChannel() != null && onScreenDisplay.hasNext()) {
          guide.moveNext();
          onScreenDisplay.resetSnapshots();
          onScreenDisplay.hasNext();
          onScreenDisplay.showOnClick(2);
          refresh();
        }
      } else if (keyAction == 5) {
        ChannelSchedule c;
        if ((c = Guide.getCurrentChannel()) != null
                && c.getPrevious() != null) {
          onScreenDisplay.resetSnapshots();
          onScreenDisplay.startTransition(1, currentView);
          onScreenDisplay.showOnClick(3);
        }
      } else if (keyAction == 6) {
        ChannelSchedule c;
        if ((c = Guide.getCurrentChannel()) != null
                && c.getNext() != null) {
          onScreenDisplay.resetSnapshots();
          onScreenDisplay.startTransition(2, currentView);
          onScreenDisplay.showOnClick(4);
        }
      } else if (keyAction == 2) {
        prepareChannelAction();

      }
    } else if (currentView == VIEW_VOD && !onScreenDisplay.isPaused()) {
      if (keyAction == 2) {
        showVideo();

        if (player.isPlaying()) {
          onScreenDisplay.showOnClick(7);
          player.pause();
          softkeys.setCommands(null, cmdBack);
          refresh();
        } else {
          onScreenDisplay.showOnClick(6);
          player.resume();
          softkeys.setCommands(cmdPlay, cmdBack);
          refresh();
        }
      } else if (keyAction == 6) {
        // Seeking pauses the player and clears trackingPosition, so that only advanceTime's 16x stepping
        // moves the position. seekMode 8 means forward and seekMode 9 means backward, matching the
        // display view ids.
        player.pause();
        trackingPosition = false;
        seekMode = 8;
        onScreenDisplay.setViewId(8);
      } else if (keyAction == 5) {
        player.pause();
        trackingPosition = false;
        onScreenDisplay.setViewId(9);
        seekMode = 9;
      }
    }
  }

  /**
   * Gestisce la conferma sul canale selezionato nella guida
   */
  private void prepareChannelAction() {

    if (full_screen) {
      setFullScreen(false);
      updateVideoDisplay();
      refresh();
      return;
    }

    ChannelSchedule c;
    if ((c = Guide.getCurrentChannel()) == null) {
      return;
    }
    pendingAction = resolveActionCode(c, c.getCurrent());

    // No popup is shown when there is no action, or when a disabled channel has no bundle.
    if (pendingAction != ACTION_NONE && pendingAction != ACTION_NO_BUNDLE) {
      onScreenDisplay.showOnClick(5);
    }

  }

  /**
   * Funzione per eseguire l'azione
   */
  public final void executeAction() {
    System.out.println("fireExecute " + pendingAction);
    boolean needsRefresh = true;

    switch (pendingAction) {
      case ACTION_PURCHASE: {
        Bundle bundle = Guide.getCurrentChannel().getBundle();
        Bundle current = BundleRegistry.findBundle(BundleRegistry.selectedBundleId);
        // When the bundle is missing, an alert is shown. When another unlocked group is selected,
        // the user is sent to that group's list. Only in the remaining case does the purchase
        // start.
        if (bundle == null) {
          hideVideo();
          showDialog(this, cmdDismiss, null, null, StringTable.getString("ALERT_NO_BUNDLES_AVAILABLE"), Dialog.FLAG_OK_ONLY);
        } else if (!current.locked && current != bundle) {
          hideVideo();
          showDialog(this, cmdDismiss, cmdChannelList, null, BundleRegistry.selectedMessage, Dialog.FLAG_OK_ONLY);
        } else {
          startPurchase(bundle);
        }
        break;
      }
      case ACTION_OK_TO_VIEW: {
        executeChannelAction();
        break;
      }
      case ACTION_SET_REMINDER: {
        setReminder();
        break;
      }
      case ACTION_FULLSCREEN: {
        onScreenDisplay.resetSnapshots();
        setFullScreen(true);
        updateVideoDisplay();
        // Full screen is the only action that skips the trailing refresh.
        needsRefresh = false;
        break;
      }
      case ACTION_RESUME_VOD: {
        player.resume();
        showHomeScreen();
        break;
      }
      default:
        break;
    }

    System.out.println("fireExecute");
    if (needsRefresh) {
      refresh();
    }
  }

  private void setReminder() {
    System.out.println("SET REMINDER");
    Program program;
    TimedText rem;
    program = Guide.getCurrentChannel().getCurrent();
    // The programme times are in seconds and the schedule uses milliseconds. For example, a start
    // of 3600 becomes 3,600,000.
    Scheduler.schedule(rem = new TimedText(program.title, program.channel.name, program.startTime * 1000L, program.endTime * 1000L));

    program.reminder = rem;

    showAlert(StringTable.getString("ALERT_REMINDER_TITLE"), StringTable.getString("ALERT_REMINDER_SET"));
  }

  /**
   * Cambia canale oppure mostra il vod del programma corrente
   */
  private void executeChannelAction() {
    showVideo();

    ChannelSchedule channel = Guide.getCurrentChannel();

    boolean showingVod = playbackState.isVodActive();

    Program program;

    boolean canShowVod = false;

    if ((program = channel.getCurrent()) == null || program.isExpired()) {
      canShowVod = false;
    } else if (program.isPlayable()) {
      canShowVod = true;
    }

    boolean switchChannel = false;
    boolean showVod = false;

    // In every branch below, showVod ends up equal to canShowVod and switchChannel ends up equal
    // to its negation. The player state does not change the outcome.
    if (player.getPlayerState() == Player.STARTED) {
      if (!showingVod || canShowVod) {
        if (canShowVod) {
          showVod = true;
        } else {
          switchChannel = true;
        }
      } else {
        switchChannel = true;
      }
    } else {
      if (canShowVod) {
        showVod = true;
      } else {
        switchChannel = true;
      }
    }
    if (switchChannel) {
      System.out.println("fireExecute fcs ");
      // The player is closed here only when no VOD is showing. When a VOD is active, switchChannel
      // moves the view back to the guide through setCurrentChannel.
      if (showingVod == false) {
        stopVideoAndReset();
      }
      if (currentView == VIEW_SKYVIEW) {
        showView(VIEW_GUIDE);
      }

      switchChannel(channel);
    } else if (showVod) {
      System.out.println("fireExecute show rec " + channel.getCurrent().title);
      if (program != playbackState.getCurrentProgram()) {

        stopVideoAndReset();

        guide.setProgram(program);
      }
      showView(VIEW_VOD);
    }
  }

  /**
   * videoVisible records the request even when no surface exists yet. updateVideoDisplay applies
   * it once the player provides one.
   */
  private void hideVideo() {
    videoVisible = false;
    RotatableVideoControl vs;

    if ((vs = player.getVideoSurface()) != null) {
      vs.setVisible(false);
      refresh();
    }
  }

  private void showVideo() {
    videoVisible = true;
    RotatableVideoControl vs;

    if ((vs = player.getVideoSurface()) != null) {
      refresh();
      vs.setVisible(true);
    }
  }


  /**
   * Gestione del menu
   * @param id del menu
   */
  protected final void handleMenuItem(final int id) {

    if (id == MenuCommands.ID_HELP) {
      showAlert(StringTable.getString("SYS_HELP_TITLE"), StringTable.getString("SYS_HELP"));
    } else if (id == MenuCommands.ID_ABOUT) {
      showView(VIEW_ABOUT);
    } else if (id == MenuCommands.ID_FULLSCREEN) {
      setFullScreen(true);
      updateVideoDisplay();
      guide.setChannel(playbackState.getCurrentChannel());
    } else if (id == MenuCommands.ID_OK_TO_VIEW) {
      executeChannelAction();
    } else if (id == MenuCommands.ID_SET_REMINDER) {
      setReminder();
    } else if (id == MenuCommands.ID_PROGRAM_INFO) {
      String title = StringTable.getString("ALERT_PROGRAM_INFO_TITLE");
      Program program = Guide.getCurrentChannel().getCurrent();
      showAlert(title, "Name:" + program.title + "|Date: " + program.date + "|Time:" + program.startText + " " + program.endText + (program.description != null && program.description.length() > 0 ? "|Description:" + program.description : "|"));
    } else if (id == MenuCommands.ID_PRICE) {
      // A channel in no bundle has no price to show.
      Bundle bundle = Guide.getCurrentChannel().getBundle();
      String price = bundle != null ? bundle.priceText : StringTable.getString("BRICK_CANNOT_BUY");
      showAlert(StringTable.getString("SYS_PRICE_TITLE"), price);
    } else if (id == MenuCommands.ID_TERMS) {
      showAlert(StringTable.getString("SYS_TERMS_CONDITIONS_TITLE"), StringTable.getString("SYS_TERMS_CONDITIONS"));
    }
  }

  /**
   *  Viene gestita la visualizzazione del menu all'utente
   */
  protected final Vector getMenuItems() {
    // No menu is offered in full screen. Programme info appears only when there is a current
    // programme, and watch or reminder follows the action code.
    if (!full_screen) {

      ChannelSchedule c;
      c = Guide.getCurrentChannel();
      Vector menu = new Vector();
      if (playbackState.getCurrentChannel() != null) {
        menu.addElement(MenuCommands.relabel(MenuCommands.fullscreenCommand,
                MenuCommands.fullscreenCommand.text + " " + playbackState.getCurrentChannel().name));
      }

      if (c.getCurrent() != null) {
        menu.addElement(MenuCommands.programInfoCommand);
      }

      menu.addElement(MenuCommands.priceCommand);

      int action = resolveActionCode(c, c.getCurrent());
      if (action == ACTION_OK_TO_VIEW) {
        menu.addElement(MenuCommands.okToViewCommand);
      } else if (action == ACTION_SET_REMINDER) {
        menu.addElement(MenuCommands.setReminderCommand);
      }

      menu.addElement(MenuCommands.helpCommand);
      menu.addElement(MenuCommands.aboutCommand);

      menu.addElement(Help.termsCommand);
      return menu;
    }
    return null;
  }

  protected final boolean shouldHandleKey(int keyCode) {
    // In full screen the base key handling is skipped.
    if (!full_screen) {
      return super.shouldHandleKey(keyCode);
    } else {
      return false;
    }
  }

  /**
   * Metodo che ferma la riproduzione e resetta lo stato
   */
  private void stopVideoAndReset() {
    if (playbackState.mode != PlaybackState.LOCKED) {
      playbackState.mode = 0;
    }

    // The player is not closed again when it is already closed. The playback mode is reset unless
    // it is LOCKED.
    if (player.getPlayerState() != Player.CLOSED) {
      player.closePlayer();
    }

    refresh();
  }

  /**
   * Avvia la riproduzione di un url
   * @param url di riproduzione
   */
  private static void playVideoUrl(final String url) {
    System.out.println("videoShow " + url);
    player.play(url);

  }

  /**
   * Funzione per aggiornare la posizione e la visibilita' del video
   */
  private void updateVideoDisplay() {
    System.out.println("updateVideoStatus ");

    RotatableVideoControl vs = player.getVideoSurface();

    if (full_screen) {
      onScreenDisplay.resetSnapshots();
      showVideo();

      if (vs != null) {
        vs.setDisplayFullScreen(true);
      }
    } else {
      Rect area = null;
      boolean visible = videoVisible;

      switch (currentView) {
        case VIEW_GUIDE:
          area = skin.skyviewVideo.bounds;
          break;
        case VIEW_SKYVIEW:
          // The list and about views always hide the video. hideVideo also clears videoVisible, so
          // the next view starts hidden unless it shows the video itself.
          visible = false;
          break;
        case VIEW_VOD:
          area = skin.vodviewVideo.bounds;
          break;
        case VIEW_ABOUT:
          visible = false;
          break;
        default:
          break;
      }

      if (vs != null) {
        vs.setDisplayFullScreen(false);
        if (area != null) {
          vs.setDisplaySize(area.width, area.height);
          vs.setDisplayLocation(area.x, area.y);
        }

        if (visible) {
          showVideo();
        } else {
          hideVideo();
        }
      }

      refresh();
    }
  }

  /**
   * Imposta la schermo intero
   * @param isFullScreen flag per indicare se è full screen
   */
  private void setFullScreen(boolean isFullScreen) {
    // Leaving full screen always drops the channel preview and the number entry, so isOverlayClear
    // becomes true.
    this.full_screen = isFullScreen;
    if (!this.full_screen) {
      if (channelPreview != null) {
        channelPreview.release();
        channelPreview = null;
      }
      if (channelNumberEntry != null) {
        channelNumberEntry.dispose();
        channelNumberEntry = null;
      }
    }
  }

  /**
   * Metodo di callback di gestione degli eventi del player
   */
  public final void playerUpdate(Player currentplayer, String event, Object data) {
    System.out.println(currentplayer + " Update " + event + " data obj " + (data == null ? "NULL" : data.getClass().toString()));

    if (event.equals("PLAYER_CREATED_AND_STARTED")) {

      RotatableVideoControl vs;

      if ((vs = player.getVideoSurface()) != null) {
        vs.initDisplayMode(337, null);
      }

      refreshLayout();
      // Setting the current mode again releases the channel preview and number entry when not in
      // full screen. In full screen it changes nothing.
      setFullScreen(full_screen);
      updateVideoDisplay();

      if (currentView == VIEW_VOD) {
        softkeys.setCommands(cmdPlay, cmdBack);
        refresh();
      }

      Program program;
      if (currentView == VIEW_VOD || (program = playbackState.getCurrentProgram()) != null && program.isPlayable()) {
        // A new VOD starts with the display paused, and the inactivity counter restarts the 3.5 s
        // delay in advanceTime.
        inactivityCounter = 0;
        playbackInactive = false;
        onScreenDisplay.setPaused(true);
      }
    } else if (event.equals("PLAY_RESUMED")) {
      if (currentView == VIEW_VOD) {
        softkeys.setCommands(cmdPlay, cmdBack);
      }
      playbackInactive = false;
      onScreenDisplay.setPaused(false);
      refresh();
    } else if (event.equals(PlayerListener.CLOSED)) {
      trackingPosition = false;
    } else if (event.equals(PlayerListener.ERROR) || event.equals("PLAYER_START_ERROR")) {
      stopVideoAndReset();
      trackingPosition = false;
      if (currentView == VIEW_STARTUP) {
        // A playback failure during startup acts like a confirm key press, so the user leaves the
        // startup view for the guide before the alert appears.
        handleKeyAction(2, 2);
      }
      showAlert(null, StringTable.getString("ALERT_STREAMING_CONNECTION_FAILED_TEXT"));
    } else if (event.equals(PlayerListener.END_OF_MEDIA)) {
      trackingPosition = false;

      refresh();
    }
  }

  /**
   * Gestisce il cambiamento di un canale
   */
  public final void switchChannel(ChannelSchedule channel) {
    if (full_screen) {
      // In full screen, each switch replaces the preview and releases the old one first. At most
      // one preview exists at a time.
      if (channelPreview != null) {
        channelPreview.release();
      }

      channelPreview = new ChannelPreview(channel);
    }

    playbackState.setChannelProgram(channel, channel.getCurrent());
    guide.setChannel(channel);
    onScreenDisplay.startNowShowing();

    // A full tune is done when nothing is playing or a VOD is on screen, and a VOD view then goes
    // back to the guide. Otherwise the guide only shows the channel.
    if (player.getPlayerState() != Player.STARTED
            || currentView == VIEW_VOD) {
      guide.setCurrentChannel(channel);

      if (currentView == VIEW_VOD) {
        showView(VIEW_GUIDE);
      }

    } else {
      guide.showChannel(channel);
    }
  }

  /**
   * Gestione dei comandi dei softkey
   */
  protected final void handleCommand(final Command command) {
    // Commands are ignored while a purchase is pending. In full screen, any command only leaves
    // full screen.
    if (pendingPurchase != null) {
      return;
    }

    if (full_screen) {
      setFullScreen(false);
      updateVideoDisplay();
    } else if (command == cmdClose) {
      showView(VIEW_GUIDE);
    } else if (command == cmdBack) {
      showView(VIEW_GUIDE);
    } else if (command == cmdDismiss) {
      showVideo();
      updateVideoDisplay();
    } else if (command == cmdOptions) {
      showView(VIEW_SKYVIEW);
    } else if (command == cmdExit) {
      midlet.exit();
    } else if (command == cmdPlay && player.isPlaying()) {
      setFullScreen(true);
      updateVideoDisplay();
    } else if (command == cmdChannelList) {
      startPurchase(BundleRegistry.findBundle(BundleRegistry.selectedBundleId));
    } else {
      if (command == cmdWatch) {
        showVideo();
        playVideoUrl(playbackState.getCurrentProgram().url);
        refresh();
      } else if (command == cmdResume) {
        showVideo();
        Program program = playbackState.getCurrentProgram();
        ResumeInfo r = DataManager.getInstance().getResume(program);

        System.out.println("resuming vod " + program.title + " seconds " + r.seconds);

        // The resume point is stored in seconds and converted to microseconds. For example, 95
        // becomes 95,000,000.
        playFromPosition(r.seconds * 1000000L);
        refresh();
      } else if (command == cmdUpdate) {
        midlet.executePlatformRequest(updateUrl, true);
      }
    }
  }

  /**
   * Url dell'aggiornamento da scaricare
   */
  private String updateUrl;

  /**
   * Metodo principale di lancio con l'aggiornamento della posizione di lettura, e della gestion del fast switch
   * return false se non bisogna aggiornare la vista
   */
  public final boolean advanceTime(int elapsedTime) {

    // While the menu view exists, only the menu is animated. The menu view is dropped in showView
    // once the startup view is left.
    if (menuView != null) {
      menuView.update(elapsedTime);
      return false;
    }


    // mTimePos is in microseconds and elapsedTime in milliseconds, so each tick adds elapsedTime *
    // 1000. A 50 ms tick adds 50,000. The position only advances once trackingPosition has been set,
    // which happens after the startup delay below.
    if (trackingPosition && player.isPlaying()) {
      mTimePos += elapsedTime * 1000;
    }

    if (onScreenDisplay.isPaused() && !playbackInactive) {

      // After playback is shown, the position starts counting only after TIMEOUT_INVISIBLE (3500
      // ms) has built up. Until then the display stays paused and mTimePos holds the requested
      // start position.
      if (inactivityCounter < TIMEOUT_INVISIBLE) {
        inactivityCounter += elapsedTime;
      } else {
        onScreenDisplay.setPaused(false);
        refresh();
        trackingPosition = true;
      }
    }

    if (currentView == VIEW_VOD) {
      if (seekMode == 8) {
        // Fast forward runs at 16x, because elapsedTime * 16000 microseconds is 16 times the real
        // time. A 50 ms tick moves the position by 800,000 microseconds, or 0.8 s. The position is
        // capped at the duration unless the player reports -1, meaning the duration is unknown.
        mTimePos += elapsedTime * 16000;

        long total;
        if ((total = player.getDuration()) != -1L && mTimePos > total) {
          mTimePos = total;
        }

        player.setMediaTime(mTimePos);
      } else if (seekMode == 9) {
        // Rewind moves backwards at the same 16x rate and never goes below zero.
        mTimePos -= elapsedTime * 16000;
        if (mTimePos < 0) {
          mTimePos = 0;
        }

        player.setMediaTime(mTimePos);
      }

      onScreenDisplay.setTime(TimeUtil.formatMillis(mTimePos / 1000));
    }

    onScreenDisplay.update(elapsedTime);

    checkElapse += elapsedTime;
    // The clock check runs every 20 s. The screen is repainted only when the formatted time text
    // changes. At that point the live programme of the playing channel is moved to the one now on
    // air, but never while a playable VOD is active.
    if (checkElapse >= TIME_REMINDER_DELAY) {
      checkElapse = 0;

      // aggiorna l'orologio e il programma in onda del canale corrente
      String time;
      if (!(time = TimeUtil.currentTimeText(true)).equals(onScreenDisplay.clockText)) {
        System.out.println("checkTime " + time);
        onScreenDisplay.clockText = time;
        Rect clockArea = skin.clock.bounds;
        if (currentView == VIEW_GUIDE) {
          showRect(clockArea);
        }
        Program active;
        if ((active = playbackState.getCurrentProgram()) != null && !active.isPlayable()) {
          ChannelSchedule channel;
          // This assumes a current channel exists whenever there is an active programme.
          Program onAir = (channel = playbackState.getCurrentChannel()).findAt(TimeUtil.getCurrentTime(true));
          if (active != onAir) {
            playbackState.setChannelProgram(channel, onAir);
            refresh();
          }
        }
      }
    }

    // In full screen the guide timeout is skipped, and the method returns false like every other
    // path.
    if (full_screen) {
      return false;
    }

    if ((currentView == VIEW_GUIDE || currentView == VIEW_SKYVIEW) && onScreenDisplay.popup == null) {

      pressedKeyWait += elapsedTime;
      // After 10 s without a key press in the guide or list with no popup open, the guide jumps
      // back to the channel that is actually playing. It only does this when the guide has been
      // scrolled away from that channel.
      if (pressedKeyWait >= TIME_SWITCH_DELAY) {
        pressedKeyWait = 0;

        if (playbackState.getCurrentChannel() != null &&
                Guide.getCurrentChannel() != playbackState.getCurrentChannel()) {

          ChannelSchedule channel;
          (channel = playbackState.getCurrentChannel()).seek(TimeUtil.getCurrentTime(true));

          guide.setChannel(channel);


          System.out.println("lastKeyPressCounter check");


          onScreenDisplay.scrollToCurrent();

          refresh();
        }
      }
    }

    return false;
  }

  public final void showAlert(String title, String message) {
    hideVideo();
    showDialog(this, cmdDismiss, null, title, message, Dialog.FLAG_OK_ONLY);
  }

  /**
   * Mostra un errore fatale, la conferma chiude l'applicazione
   */
  public final void showFatalError(String title, String message) {
    System.out.println("fatalErrorOccurred title:" + title + " message:" + message);

    hideVideo();
    // Confirming a fatal error exits the application.
    showDialog(this, cmdExit, null, title, message, Dialog.FLAG_OK_ONLY);
  }

  /**
   * Funzione per far partire un video
   * @param time posizione di partenza in microsecondi
   */
  private void playFromPosition(long time) {


    playbackInactive = true;
    onScreenDisplay.setPaused(true);

    // mTimePos is set before playback starts, so that advanceTime and any resume save use the
    // requested position.
    mTimePos = time;

    // The server is asked to start at whole seconds. For example, 95,500,000 microseconds becomes
    // "?start=95", and the fractional part is dropped.
    playVideoUrl(playbackState.getCurrentProgram().url + "?start=" + (time / 1000000L));
  }

  /**
   * Notifica all'utente la disponibilita' di un aggiornamento
   * @param url da scaricare con gli aggiornamenti
   * @param mandatory indica se l'aggiornamento e' obbligatorio
   */
  public final void showUpdatePrompt(String url, boolean mandatory) {
    showView(VIEW_GUIDE);
    updateUrl = url;
    hideVideo();

    // A mandatory update offers only exit or update. An optional one can be dismissed. updateUrl
    // is kept for cmdUpdate.
    if (mandatory) {
      showDialog(this, cmdExit, cmdUpdate, StringTable.getString("ALERT_AUTOUPDATE_TITLE"), StringTable.getString("ALERT_AUTOUPDATE_MANDATORY"), 0);
    } else {
      showDialog(this, cmdDismiss, cmdUpdate, StringTable.getString("ALERT_AUTOUPDATE_TITLE"), StringTable.getString("ALERT_AUTOUPDATE_OPTIONAL"), 0);
    }
  }

  /**
   * Funzione per nascondere l'alert
   */
  public final void dismissAlert() {
    if (pendingDialog != null) {
      dismissDialog(pendingDialog);
    }

    pendingDialog = null;
  }

  private Bundle pendingPurchase;

  /**
   * Gestisce gli eventi della finestra di acquisto
   * @param event 0 conferma, 1 e 2 chiusura, 3 termini legali, 4 condizioni generali
   */
  public final void onPurchaseEvent(int event) {
    switch (event) {
      case 0: {

        // The confirmation replaces any open dialog with a wait dialog. It asks the guide to
        // unlock the bundle and then clears the pending purchase.
        String wait = StringTable.getString("ALERT_WAIT_PURCHASING_BUNDLE");

        if (pendingDialog != null) {
          dismissDialog(pendingDialog);
        }

        hideVideo();
        pendingDialog = showWaitDialog("|" + wait + "|", 40000);

        guide.unlockBundle(pendingPurchase.id);
        pendingPurchase = null;
        break;
      }
      case 1: {

        // Closing the purchase restores the current view's softkeys, which startPurchase cleared.
        showView(currentView);
        pendingPurchase = null;
        break;
      }
      case 2: {
        showView(currentView);
        pendingPurchase = null;
        break;
      }
      case 3: {

        // The terms alerts keep pendingPurchase, so the purchase window stays active after them.
        showAlert(StringTable.getString("ALERT_PURCHASE_LEGALTERMS_TITLE"), pendingPurchase.description);
        break;
      }
      case 4: {

        showAlert(StringTable.getString("ALERT_PURCHASE_GENERALTERMS_TITLE"), pendingPurchase.title);
        break;
      }
      default:
        break;
    }

    refresh();
  }

  private Dialog pendingDialog;

  /**
   * Funzione che avvia l'acquisizione di un bundle
   * @param bundle pacchetto da acquistare
   */
  private void startPurchase(Bundle bundle) {
    hideVideo();
    softkeys.setCommands(null, null);

    purchaseHandler.start(bundle);

    // pendingPurchase is set only after the handler starts. From then on, keys and commands are
    // routed to the purchase handler or ignored.
    pendingPurchase = bundle;
  }

  /**
   * Permette all'utente di visualizzare la finestra di acquisto per iniziare a l'acquisto
   * @param bundle
   */
  public final void showPurchase(Bundle bundle) {
    showView(VIEW_SKYVIEW);

    startPurchase(bundle);
  }

  /**
   * Mostra l'avviso di acquisto di un bundle
   * @param bundleId indentificativo del bundle
   */
  public final void showBundleAlert(String bundleId) {

    Bundle bundle = BundleRegistry.findBundle(bundleId);

    Bundle channelbundle;

    // The channel's bundle is read before the alert is dismissed and the view changes. It decides
    // whether to retune once the bought bundle matches it.
    channelbundle = Guide.getCurrentChannel().getBundle();
    dismissAlert();
    showView(VIEW_GUIDE);
    hideVideo();
    showMessageDialog(this,
            StringTable.getString("ALERT_PURCHASE_TITLE"),
            bundle.url,
            skin.getText(skin.buttonPurchaseOk.label));

    refresh();

    if (bundle == channelbundle) {
      switchChannel(Guide.getCurrentChannel());
    }
  }
}

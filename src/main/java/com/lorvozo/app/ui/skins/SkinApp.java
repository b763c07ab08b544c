/*
 * Skin subclass holding the application's image and label slots as fields and registering each
 * under a dotted string id in the inherited itemsById map, so the same object is reachable by
 * field and by id. The constructor fills the map; loadPlaybarFonts must run later, once the skin
 * is current, to fill the two digit-image tables.
 */
package com.lorvozo.app.ui.skins;

import javax.microedition.lcdui.Image;

import unnamed.ImageItem;
import unnamed.Skin;

public class SkinApp extends Skin{
	/**
	 * Keys are the strings "0" to "9"; values are the loaded images, filled only by
	 * loadPlaybarFonts.
	 */
	public java.util.Hashtable smallDigitImages = new java.util.Hashtable();
	/**
	 * Same keys as smallDigitImages plus ":", for the larger playbar digits.
	 */
	public java.util.Hashtable bigDigitImages = new java.util.Hashtable();
	/**
	 * Private slots like these two are never read here; code outside this class reaches them only
	 * through their itemsById ids.
	 */
	private ImageItem alertArrowUp = new ImageItem();
	private ImageItem alertArrowDw = new ImageItem();
		
	/**
	 * Softkey slots: two area entries plus one per softkey label, each registered under a
	 * "softkey." id.
	 */
	public ImageItem softkeySxArea = new ImageItem();
	public ImageItem softkeyDxArea = new ImageItem();
	public ImageItem softkeyGuide = new ImageItem();
	public ImageItem softkeyBack = new ImageItem();
	public ImageItem softkeyOptions = new ImageItem();
	public ImageItem softkeyClose = new ImageItem();
	public ImageItem softkeyFullscreen = new ImageItem();
	public ImageItem softkeySkyview = new ImageItem();
	public ImageItem softkeyOk = new ImageItem();
	public ImageItem softkeyCancel = new ImageItem();
	public ImageItem softkeyConfirm = new ImageItem();
	public ImageItem softkeyContinue = new ImageItem();
	public ImageItem softkeyExit = new ImageItem();
	public ImageItem softkeyRestart = new ImageItem();
	
	/**
	 * Menu scroll arrows, registered under "menu.sk_arr_up" and "menu.sk_arr_dw".
	 */
	public ImageItem menuArrUp = new ImageItem();
	public ImageItem menuArrDw = new ImageItem();
	
	/**
	 * Splash slots, reachable from outside only through itemsById.
	 */
	private ImageItem splashTvBg = new ImageItem();
	private ImageItem splashTvScreen = new ImageItem();
	
	/**
	 * Skyview slots; arrows come in normal and press pairs, and the brick background has a plain
	 * and a current variant.
	 */
	public ImageItem skyviewBg = new ImageItem();
	public ImageItem skyviewNowShowing = new ImageItem();
	public ImageItem skyviewChannelSwitchArea = new ImageItem();
	public ImageItem skyviewSwitchingChannel = new ImageItem();
	public ImageItem skyviewChannelIcon = new ImageItem();
	public ImageItem skyviewVideo = new ImageItem();
	private ImageItem skyviewVideoNorepaintArea = new ImageItem();
	/**
	 * Labels share itemsById with the ImageItems, so a lookup by id can return either type.
	 */
	public unnamed.Label skyviewCurrentTimeArea = new unnamed.Label();
	public ImageItem skyviewBrickOuterArea = new ImageItem();
	public ImageItem skyviewBrickBgBrick = new ImageItem();
	public ImageItem skyviewBrickBgBrickCurrent = new ImageItem();
	public ImageItem skyviewBrickArrowDxNormal = new ImageItem();
	public ImageItem skyviewBrickArrowDxPress = new ImageItem();
	public ImageItem skyviewBrickArrowSxNormal = new ImageItem();
	public ImageItem skyviewBrickArrowSxPress = new ImageItem();
	public ImageItem skyviewBrickArrowUpNormal = new ImageItem();
	public ImageItem skyviewBrickArrowUpPress = new ImageItem();
	public ImageItem skyviewBrickArrowDwNormal = new ImageItem();
	public ImageItem skyviewBrickArrowDwPress = new ImageItem();
	public unnamed.Label skyviewBrickOkArea = new unnamed.Label();
	public unnamed.Label skyviewBrickOkAreaSelected = new unnamed.Label();
	public unnamed.Label skyviewBrickProgramDateArea = new unnamed.Label();
	public ImageItem skyviewBrickImg = new ImageItem();
	public ImageItem skyviewBrickNowShowing = new ImageItem();
	public ImageItem skyviewBrickBookmarkStar = new ImageItem();
	public ImageItem skyviewBrickChannelIcon = new ImageItem();
	public ImageItem skyviewBrickProgramDateToday = new ImageItem();
	public ImageItem skyviewBrickProgramDateYesterday = new ImageItem();
	public unnamed.Label skyviewBrickChannel = new unnamed.Label();
	private unnamed.Label skyviewBrickPreviewTime = new unnamed.Label();
	public unnamed.Label skyviewBrickProgramTime = new unnamed.Label();
	public unnamed.Label skyviewBrickProgramName = new unnamed.Label();
	public unnamed.Label skyviewBrickProgramDescription = new unnamed.Label();
	
	/**
	 * EPG scroll view slots; arrows again pair normal with press, and the item background has a
	 * notsub variant.
	 */
	public ImageItem epgviewBg = new ImageItem();
	public ImageItem epgviewScrollviewOuterArea = new ImageItem();
	public ImageItem epgviewScrollviewInnerArea = new ImageItem();
	public ImageItem epgviewScrollviewBrick = new ImageItem();
	public ImageItem epgviewScrollviewArrowDxNormal = new ImageItem();
	public ImageItem epgviewScrollviewArrowDxPress = new ImageItem();
	public ImageItem epgviewScrollviewArrowSxNormal = new ImageItem();
	public ImageItem epgviewScrollviewArrowSxPress = new ImageItem();
	public ImageItem epgviewScrollviewArrowUpNormal = new ImageItem();
	public ImageItem epgviewScrollviewArrowUpPress = new ImageItem();
	public ImageItem epgviewScrollviewArrowDwNormal = new ImageItem();
	public ImageItem epgviewScrollviewArrowDwPress = new ImageItem();
	public ImageItem epgviewScrollviewItemBg = new ImageItem();
	public ImageItem epgviewScrollviewItemNotsubBg = new ImageItem();
	public ImageItem epgviewScrollviewItemIcon = new ImageItem();
	public unnamed.Label epgviewScrollviewItemName = new unnamed.Label();

	/**
	 * Playbar controls come in plain and _sel pairs, one pair each for next, prev, pause and play.
	 */
	public ImageItem vodviewBg = new ImageItem();
	public ImageItem vodviewVideo = new ImageItem();
	public ImageItem vodviewPlaybarTime = new ImageItem();
	public ImageItem vodviewPlaybarNext = new ImageItem();
	public ImageItem vodviewPlaybarNextSel = new ImageItem();
	public ImageItem vodviewPlaybarPrev = new ImageItem();
	public ImageItem vodviewPlaybarPrevSel = new ImageItem();
	public ImageItem vodviewPlaybarPause = new ImageItem();
	public ImageItem vodviewPlaybarPauseSel = new ImageItem();
	public ImageItem vodviewPlaybarPlay = new ImageItem();
	public ImageItem vodviewPlaybarPlaySel = new ImageItem();
	
	/**
	 * fullscreenVideo is private, so only its "fullscreen.video" id exposes it.
	 */
	private ImageItem fullscreenVideo = new ImageItem();
	public ImageItem fullscreenSwitchingChannel = new ImageItem();
	public ImageItem fullscreenChannelIcon = new ImageItem();
	public ImageItem fullscreenRcNumber = new ImageItem();
	
	/**
	 * Purchase dialog slots; most buttons pair an on image with an _off image, while
	 * buttonPurchaseOk has no off variant.
	 */
	public unnamed.Label purchaseTitleFont = new unnamed.Label();
	public ImageItem purchaseAlertTitleArea = new ImageItem();
	public  unnamed.Label purchaseFont = new unnamed.Label();
	public ImageItem purchaseAlertArea = new ImageItem();
	public ImageItem purchaseInfotextArea = new ImageItem();
	public ImageItem purchaseButtonsArea = new ImageItem();
	public ImageItem buttonBuy = new ImageItem();
	public ImageItem buttonBuyOff = new ImageItem();
	public ImageItem buttonCancel = new ImageItem();
	public ImageItem buttonCancelOff = new ImageItem();
	public ImageItem buttonInfo = new ImageItem();
	public ImageItem buttonInfoOff = new ImageItem();
	public ImageItem buttonLater = new ImageItem();
	public ImageItem buttonLaterOff = new ImageItem();
	public ImageItem buttonLegal = new ImageItem();
	public ImageItem buttonLegalOff = new ImageItem();
	public ImageItem buttonPurchaseOk = new ImageItem();

	
	/**
	 * super() runs first so itemsById exists before any put; each id points at the object held in
	 * the matching field.
	 */
	public SkinApp(){
		super();
		
		// Hashtable.put replaces an existing value, so reusing an id would leave only the last
		// object under it.
		itemsById.put("softkey.sx_area", softkeySxArea);
		itemsById.put("softkey.dx_area", softkeyDxArea);
		itemsById.put("softkey.sk_guide", softkeyGuide);
		itemsById.put("softkey.sk_back", softkeyBack);
		itemsById.put("softkey.sk_options", softkeyOptions);
		itemsById.put("softkey.sk_close", softkeyClose);
		itemsById.put("softkey.sk_fullscreen", softkeyFullscreen);
		itemsById.put("softkey.sk_skyview", softkeySkyview);
		itemsById.put("softkey.sk_ok", softkeyOk);
		itemsById.put("softkey.sk_cancel", softkeyCancel);
		itemsById.put("softkey.sk_confirm", softkeyConfirm);
		itemsById.put("softkey.sk_continue", softkeyContinue);
		itemsById.put("softkey.sk_exit", softkeyExit);
		itemsById.put("softkey.sk_restart", softkeyRestart);
		
		// The alert arrows have no public field, so these ids are their only outside access.
		itemsById.put("alert.arrow.up", alertArrowUp);
		itemsById.put("alert.arrow.dw", alertArrowDw);
		
		itemsById.put("menu.sk_arr_up", menuArrUp);
		itemsById.put("menu.sk_arr_dw", menuArrDw);
		
		// The splash and skyview ids share one block; the next ids use the "skyview." prefix, and
		// brick parts use "skyview.brick.".
		itemsById.put("splash.tv.bg", splashTvBg);
		itemsById.put("splash.tv.screen", splashTvScreen);
		itemsById.put("skyview.bg", skyviewBg);
		itemsById.put("skyview.nowshowing", skyviewNowShowing);
		itemsById.put("skyview.channel_icon", skyviewChannelIcon);
		itemsById.put("skyview.channelswitch_area", skyviewChannelSwitchArea);
		itemsById.put("skyview.switching_channel", skyviewSwitchingChannel);
		itemsById.put("skyview.video", skyviewVideo);
		// Registers the private no-repaint area, otherwise unreachable from outside.
		itemsById.put("skyview.video_norepaint_area", skyviewVideoNorepaintArea);
		itemsById.put("skyview.current_time_area", skyviewCurrentTimeArea);
		itemsById.put("skyview.brick_outer_area", skyviewBrickOuterArea);
		// Brick ids mirror the field groups: background, four arrow pairs, OK areas, date area and
		// its two date images, then content labels and icons.
		itemsById.put("skyview.brick.bg_brick", skyviewBrickBgBrick);
		itemsById.put("skyview.brick.bg_brick_current", skyviewBrickBgBrickCurrent);
		itemsById.put("skyview.brick.arrow_dx_normal", skyviewBrickArrowDxNormal);
		itemsById.put("skyview.brick.arrow_dx_press", skyviewBrickArrowDxPress);
		itemsById.put("skyview.brick.arrow_sx_normal", skyviewBrickArrowSxNormal);
		itemsById.put("skyview.brick.arrow_sx_press", skyviewBrickArrowSxPress);
		itemsById.put("skyview.brick.arrow_up_normal", skyviewBrickArrowUpNormal);
		itemsById.put("skyview.brick.arrow_up_press", skyviewBrickArrowUpPress);
		itemsById.put("skyview.brick.arrow_dw_normal", skyviewBrickArrowDwNormal);
		itemsById.put("skyview.brick.arrow_dw_press", skyviewBrickArrowDwPress);
		itemsById.put("skyview.brick.ok_area", skyviewBrickOkArea);
		itemsById.put("skyview.brick.ok_area_selected", skyviewBrickOkAreaSelected);
		// The date area is a Label, while its today and yesterday entries are images.
		itemsById.put("skyview.brick.program_date_area", skyviewBrickProgramDateArea);
		itemsById.put("skyview.brick.program_date_today", skyviewBrickProgramDateToday);
		itemsById.put("skyview.brick.program_date_yesterday", skyviewBrickProgramDateYesterday);
		itemsById.put("skyview.brick.img", skyviewBrickImg);
		itemsById.put("skyview.brick.channel", skyviewBrickChannel);
		// skyviewBrickPreviewTime is private, so this id is its only exposure.
		itemsById.put("skyview.brick.preview_time", skyviewBrickPreviewTime);
		itemsById.put("skyview.brick.program_time", skyviewBrickProgramTime);
		itemsById.put("skyview.brick.program_name", skyviewBrickProgramName);
		itemsById.put("skyview.brick.program_description", skyviewBrickProgramDescription);
		itemsById.put("skyview.brick.nowshowing", skyviewBrickNowShowing);
		itemsById.put("skyview.brick.bookmark_star", skyviewBrickBookmarkStar);
		itemsById.put("skyview.brick.channel_icon", skyviewBrickChannelIcon);
		
		// EPG ids nest one level deeper, under "epgview.scrollview." and
		// "epgview.scrollview.item.".
		itemsById.put("epgview.bg", epgviewBg);
		itemsById.put("epgview.scrollview.outer_area", epgviewScrollviewOuterArea);
		itemsById.put("epgview.scrollview.inner_area", epgviewScrollviewInnerArea);
		itemsById.put("epgview.scrollview.brick", epgviewScrollviewBrick);
		itemsById.put("epgview.scrollview.arrow_dx_normal", epgviewScrollviewArrowDxNormal);
		itemsById.put("epgview.scrollview.arrow_dx_press", epgviewScrollviewArrowDxPress);
		itemsById.put("epgview.scrollview.arrow_sx_normal", epgviewScrollviewArrowSxNormal);
		itemsById.put("epgview.scrollview.arrow_sx_press", epgviewScrollviewArrowSxPress);
		itemsById.put("epgview.scrollview.arrow_up_normal", epgviewScrollviewArrowUpNormal);
		itemsById.put("epgview.scrollview.arrow_up_press", epgviewScrollviewArrowUpPress);
		itemsById.put("epgview.scrollview.arrow_dw_normal", epgviewScrollviewArrowDwNormal);
		itemsById.put("epgview.scrollview.arrow_dw_press", epgviewScrollviewArrowDwPress);
		// The item entries cover both backgrounds, the icon and the name label.
		itemsById.put("epgview.scrollview.item.bg", epgviewScrollviewItemBg);
		itemsById.put("epgview.scrollview.item.notsub_bg", epgviewScrollviewItemNotsubBg);
		itemsById.put("epgview.scrollview.item.icon", epgviewScrollviewItemIcon);
		itemsById.put("epgview.scrollview.item.name", epgviewScrollviewItemName);
		
		// Playbar ids follow the fields: a time slot plus _sel-suffixed twins for each control.
		itemsById.put("vodview.bg", vodviewBg);
		itemsById.put("vodview.video", vodviewVideo);
		itemsById.put("vodview.playbar.time", vodviewPlaybarTime);
		itemsById.put("vodview.playbar.next", vodviewPlaybarNext);
		itemsById.put("vodview.playbar.next_sel", vodviewPlaybarNextSel);
		itemsById.put("vodview.playbar.prev", vodviewPlaybarPrev);
		itemsById.put("vodview.playbar.prev_sel", vodviewPlaybarPrevSel);
		itemsById.put("vodview.playbar.pause", vodviewPlaybarPause);
		itemsById.put("vodview.playbar.pause_sel", vodviewPlaybarPauseSel);
		itemsById.put("vodview.playbar.play", vodviewPlaybarPlay);
		itemsById.put("vodview.playbar.play_sel", vodviewPlaybarPlaySel);
		
		// Four fullscreen ids, including the otherwise private video slot.
		itemsById.put("fullscreen.video", fullscreenVideo);
		itemsById.put("fullscreen.rc_number", fullscreenRcNumber);
		itemsById.put("fullscreen.switching_channel", fullscreenSwitchingChannel);
		itemsById.put("fullscreen.channel_icon", fullscreenChannelIcon);
		
		// Two of the purchase entries, title_font and font, are Labels; the rest are images.
		itemsById.put("purchase.title_font", purchaseTitleFont);
		itemsById.put("purchase.alert_title_area", purchaseAlertTitleArea);
		itemsById.put("purchase.font", purchaseFont);
		itemsById.put("purchase.alert_area", purchaseAlertArea);
		itemsById.put("purchase.infotext_area", purchaseInfotextArea);
		itemsById.put("purchase.buttons_area", purchaseButtonsArea);
		// Button ids pair each "button.x" with "button.x_off", except "button.purchase_ok".
		itemsById.put("button.buy", buttonBuy);
		itemsById.put("button.buy_off", buttonBuyOff);
		itemsById.put("button.cancel", buttonCancel);
		itemsById.put("button.cancel_off", buttonCancelOff);
		itemsById.put("button.info", buttonInfo);
		itemsById.put("button.info_off", buttonInfoOff);
		itemsById.put("button.later", buttonLater);
		itemsById.put("button.later_off", buttonLaterOff);
		itemsById.put("button.legal", buttonLegal);
		itemsById.put("button.legal_off", buttonLegalOff);
		itemsById.put("button.purchase_ok", buttonPurchaseOk);
		
	}
	
	/**
	 * Loads 21 images in order: ten big digits, the big ":" image, then ten small digits, each
	 * stored under its character. Any exception, including the NullPointerException Hashtable.put
	 * throws for a null image, stops loading without a report. The tables are then only partly
	 * filled: if big digit 7 fails, bigDigitImages holds 0 to 6, with no ":", and smallDigitImages
	 * stays empty.
	 */
	public final void loadPlaybarFonts() {
		try {
			Image img = null;
			// File names are the digit itself, so i = 3 loads "fonts/playbar_big/3.png" and stores
			// it under the key "3".
			for (int i=0; i<10; i++) {
				img = loadImage("fonts/playbar_big/"+i+".png");
				bigDigitImages.put(String.valueOf(i), img);
			}
			// The separator image is stored under the key ":".
			img = loadImage("fonts/playbar_big/duepunti.png");
			bigDigitImages.put(":", img);
			// Small digits load only if every big image loaded first.
			for (int i=0; i<10; i++) {
				img = loadImage("fonts/playbar/"+i+".png");
				smallDigitImages.put(String.valueOf(i), img);
			}
		} catch (Exception e) {
		}
		
	}
}

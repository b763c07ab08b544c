/*
 * Defines integer ids for the menu actions and one shared NamedCode per action, each labelled
 * through a MENU_APP_ key in StringTable.
 */
package unnamed;

/**
 * List of accessible actions
 */
public final class MenuCommands extends Help {

	public static int ID_FULLSCREEN			= 1;

    public static int ID_PROGRAM_INFO        	= 3;
    public static int ID_PRICE               	= 4;

    public static int ID_OK_TO_VIEW       	= 10;
	public static int ID_SET_REMINDER       	= 11;

    public static int ID_HELP                	= 20;
    public static int ID_ABOUT               	= 21;
	public static int ID_TERMS               	= 30;
	
	/**
	 * StringTable is read once, while the class initializes, so these labels do not change
	 * afterwards.
	 */
	public static NamedCode helpCommand  = new NamedCode(StringTable.getString("MENU_APP_HELP"),  ID_HELP);
	public static NamedCode aboutCommand = new NamedCode(StringTable.getString("MENU_APP_ABOUT"), ID_ABOUT);

	static {
		// termsCommand is not declared in this class, so this assigns an inherited field; static
		// initializers run in textual order, after helpCommand and aboutCommand.
		termsCommand = new NamedCode(StringTable.getString("MENU_APP_TERMS_CONDITIONS"), ID_TERMS);
	}
	
	public static NamedCode priceCommand    = new NamedCode(StringTable.getString("MENU_APP_PRICE"),      ID_PRICE);
	
	public static NamedCode okToViewCommand = new NamedCode(StringTable.getString("MENU_APP_OK_TO_VIEW"), ID_OK_TO_VIEW);
	
	public static NamedCode programInfoCommand = new NamedCode(StringTable.getString("MENU_APP_PROGRAM_INFO"), ID_PROGRAM_INFO);
	
    public static NamedCode fullscreenCommand  = new NamedCode(StringTable.getString("MENU_APP_FULLSCREEN"),   ID_FULLSCREEN);

	public static NamedCode setReminderCommand = new NamedCode(StringTable.getString("MENU_APP_SET_REMINDER"),   ID_SET_REMINDER);
	
	/**
	 * Builds a fresh NamedCode with the same code, so the shared static command keeps its original
	 * label.
	 */
	public static NamedCode relabel(NamedCode cmd, String label) {
		return new NamedCode(label, cmd.code); 
	}
}

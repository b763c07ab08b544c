package unnamed;

/**
 * Holds the terms entry of the options menu.
 */
public class Help {

	public static NamedCode termsCommand;
}

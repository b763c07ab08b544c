package unnamed;

import org.xmlpull.v1.XmlPullParser;

/**
 * Exception with position marker to help pin-point problem
 */
public final class PositionedException extends Exception {

	private Throwable cause;
	
	public PositionedException(String msg, XmlPullParser pos, Throwable cause) {
		// Builds "msg (position:N) caused by: cause", leaving out each part that is null.
		super((msg == null ? "" : msg + " ") 
				+ (pos == null ? "" : "(position:" + pos.getPositionDescription() + ") ")
				+ (cause == null ? "" : "caused by: " + cause ));
		this.cause = cause;
	}

	public final void printStackTrace() {
		if (cause == null) {
			super.printStackTrace();
			return;
		}
		
        // Holding the System.err lock keeps the header and the nested trace together for other
        // printers that take the same lock.
        synchronized (System.err) {
            System.err.println(super.getMessage() + "; nested exception is:");
            cause.printStackTrace();
        }
	}
}

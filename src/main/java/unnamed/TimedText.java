/*
 * Holds a label and text with a start and end time as public fields; the empty constructor leaves
 * strings null and times zero.
 */
package unnamed;

public final class TimedText {

    public long startTime;
    public long endTime;
    public String text;
    public String label;

    public TimedText() {
    }

    public TimedText(String label, String text, long start, long finish) {
        this.label = label;
        this.text = text;
        this.startTime = start;
        this.endTime = finish;
    }
}

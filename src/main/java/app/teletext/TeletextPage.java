package app.teletext;

/**
 * One teletext page as read from the decoder's row output: row number to text.
 */
public final class TeletextPage {
    public final int number;
    public final String[] lines = new String[25];

    public TeletextPage(int number) {
        this.number = number;
    }
}

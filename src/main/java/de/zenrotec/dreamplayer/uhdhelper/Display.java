package de.zenrotec.dreamplayer.uhdhelper;

/**
 * The display as UhdHelper sees it: its modes (resolution and refresh rate).
 */
public final class Display {

    private Display() {
    }

    public static final class Mode {
        public final int modeId;
        public final int width;
        public final int height;
        public final float refreshRate;

        public Mode(int modeId, int width, int height, float refreshRate) {
            this.modeId = modeId;
            this.width = width;
            this.height = height;
            this.refreshRate = refreshRate;
        }

        public final String getLabel() {
            return "Mode " + modeId + ": " + width + "x" + height + " @ " + refreshRate + " Hz";
        }
    }
}

package resources;

import ixrotix.sos.R;

/** Drawables the React Native shell's notifications use. */
public final class Drawables {
    public static final int smallIcon = R.drawable.small_icon;

    private Drawables() {
    }
}

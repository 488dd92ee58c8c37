/*
 * Reports which side's drawable was clicked, as one of four positions.
 */
package ixrotix.sos.interfaces;

public interface DrawableClickListener {
    public static enum DrawablePosition {TOP, BOTTOM, LEFT, RIGHT};
    public void onClick(DrawablePosition target);
}

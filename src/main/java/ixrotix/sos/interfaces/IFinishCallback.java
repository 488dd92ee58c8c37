/*
 * One no-argument callback, named for the end of data initialisation.
 */
package ixrotix.sos.interfaces;

public interface IFinishCallback {
    void initDataFinished();
}

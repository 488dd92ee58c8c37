/*
 * One callback that hands a string response to its implementer.
 */
package ixrotix.sos.interfaces;

public interface IFinishCallbackresponse {
    void onResponse(String response);
}

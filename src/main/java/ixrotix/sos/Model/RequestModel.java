/*
 * Plain holder for the two user ids, message, tag and title of a request, all exposed as public
 * strings.
 */
package ixrotix.sos.Model;

public class RequestModel {
    public String response_by_id;
    public String response_to_id;
    public String msg;
    public String tag;
    public String title;
}

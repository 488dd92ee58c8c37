package ixrotix.sos.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YouTubeHelper {

    // The id follows watch?v= (or &v=), /videos/, embed/, /v/ or youtu.be/ and ends at #, &, ?
    // or /.
    private static final Pattern VIDEO_ID = Pattern.compile("(?:[?&]v=|/videos/|embed/|/v/|youtu\\.be/)([^#&?/]+)");

    /**
     * "https://www.youtube.com/watch?v=abc123&t=5" gives "abc123"; null when the URL holds no id.
     */
    public String extractVideoIdFromUrl(String url) {
        Matcher matcher = VIDEO_ID.matcher(url);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }
}

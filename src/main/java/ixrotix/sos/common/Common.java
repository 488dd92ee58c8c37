package ixrotix.sos.common;

import android.content.Context;

import ixrotix.sos.Notification.MySoundService;
import ixrotix.sos.provider.DataManager;

public class Common {

    // Tap sound for buttons and service icons.
    public static void ButtonSound(Context context) {
        MySoundService.ButtonSound(context);
    }

    /**
     * Saves the image at imageurl as SOS/images/<id> on external storage, where the adapters read
     * it back while offline.
     */
    public static void downloadImagesToSdCard(String imageurl, String id) {
        DataManager.getInstance().downloadImagesToSdCard(imageurl, id);
    }
}

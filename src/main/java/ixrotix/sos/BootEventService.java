package ixrotix.sos;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import tasks.HeadlessTaskConfig;

public final class BootEventService extends HeadlessJsTaskService {
  @Override
  protected HeadlessTaskConfig getTaskConfig(Intent intent) {
    Bundle extras = intent.getExtras();
    // Extras may be absent, so the JS task falls back to an empty map and never receives null
    // data.
    WritableMap data = extras != null ? Arguments.fromBundle(extras) : null;
    if (data == null) {
      data = Arguments.createMap();
    }
    // Runs the "Background" JS task with the intent extras, 5 s timeout, allowed in foreground.
    return new HeadlessTaskConfig("Background", data, 5000L, true);
  }
}

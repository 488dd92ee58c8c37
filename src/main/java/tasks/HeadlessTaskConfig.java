package tasks;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

/** The config of a headless JS task that BootEventService runs. */
public class HeadlessTaskConfig extends HeadlessJsTaskConfig {
    public HeadlessTaskConfig(String taskKey, WritableMap data, long timeout, boolean allowedInForeground) {
        super(taskKey, data, timeout, allowedInForeground);
    }
}

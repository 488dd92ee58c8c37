// Stand-in for React Native's ReactHost, the bridgeless host; nothing of it is called here.
package com.facebook.react;

public interface ReactHost {
}

/* Stand-in for the Easemob chat SDK's EMEventListener: a listener to the chat client's events. */
package com.easemob;

public interface EMEventListener {

    void onEvent(EMNotifierEvent event);
}

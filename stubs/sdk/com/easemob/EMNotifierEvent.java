/* Stand-in for the Easemob chat SDK's EMNotifierEvent: the event an EMEventListener is told of. */
package com.easemob;

public class EMNotifierEvent {
}

/* Stand-in for SMSSDK's EventHandler: told when an SMSSDK call has finished. */
package cn.smssdk;

public class EventHandler {

    /**
     * Called on a background thread. With SMSSDK.RESULT_COMPLETE, data is the answer's data; with
     * SMSSDK.RESULT_ERROR, data is a Throwable whose message is JSON with "status" and "description".
     */
    public void afterEvent(int event, int result, Object data) {
    }
}

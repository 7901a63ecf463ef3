/*
 * Stand-in for MobTech SMSSDK's EventHandler (the SDK is not served): receives the results of
 * SMSSDK calls on a worker thread.
 */
package cn.smssdk;

public abstract class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}

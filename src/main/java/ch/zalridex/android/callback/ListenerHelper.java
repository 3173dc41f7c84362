/*
 * Abstract holder of a static attach hook, which ConfigListener's default onReset calls with the
 * listener itself.
 */
package ch.zalridex.android.callback;

public abstract class ListenerHelper {

    public static void attach(ConfigListener listener) {

    }
}

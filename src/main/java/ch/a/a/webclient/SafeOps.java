package ch.a.a.webclient;

import android.app.Dialog;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * Operates dialog dismiss and view removal in a safe way, to prevent
 * exceptions passing up the stack.
 */
class SafeOps {
	private static final String[] messages;
	private static final String logTag;
	// Decodes the XOR-masked log tag and messages
	static {
		final String[] data = new String[5];
		int stringCount = 0;
		StringBuilder sb = new StringBuilder();
		int prevLen = 4;
		String tag = null;
		decode:
		for (;;) {
			char[] array = sb.toString().toCharArray();
			int len = array.length;
			int pos = 0;
			int off = 0;
			if(len > off) do {
				array[off] ^= (pos % 5) != 0 ?
						(pos % 5) != 1 ?
						(pos % 5) != 2 ? (pos % 5) != 3 ?
								103 : 3 : 24 : 75 : 2;
				off++;
				pos = off;
			} while(len > off);
			String str = new String(array).intern();
			switch (prevLen) {
				case 0: data[stringCount++] = str;
					sb = new StringBuilder();
					prevLen = 1;
					break;
				case 1: data[stringCount++] = str;
					sb = new StringBuilder();
					prevLen = 2;
					break;
				case 2: data[stringCount++] = str;
					sb = new StringBuilder();
					prevLen = 3;
					break;
				case 3: data[stringCount++] = str;
					break decode;
				case 4: tag = str;
					sb = new StringBuilder();
					prevLen = -1;
					break;
				default: data[stringCount++] = str;
					sb = new StringBuilder();
					prevLen = 0;
					break;
			}
		}
		logTag = tag;
		messages = data;
	}
    private static void logError(String text, Exception e) {
    	if(e == null) {
    		Log.w(logTag, text);
    		Log.e(logTag, messages[2]);
    		if(!WebViewHost.debugEnabled)
    			return;
    	}
    	Log.e(logTag, text, e);
    }

    static void dismissSafely(Dialog dialog) {
    	try {
    		dialog.dismiss();
    	} catch(IllegalArgumentException iae) {
    		logError(messages[0], null);
    	} catch(Exception ge) {
    		logError(messages[1], ge);
    	}
    }

    static void runSafely(ProgressDelayer delayer) {
    	try {
    		delayer.dismiss();
    	} catch(IllegalArgumentException iae) {
    		logError(messages[4], null);
    	} catch(Exception ge) {
    		logError(messages[3], ge);
    	}
    }

	/**
	 * @param view View to be removed
	 * @param parent View parent of the view to be removed
	 * @param handler Handler used to post removal; when null the removal runs immediately
	 */
	static void removeViewSafely(View view, ViewGroup parent, Handler handler) {
		Runnable remover = new ViewRemover(parent, view);
		if(handler == null) {
			remover.run();
			if(!WebViewHost.debugEnabled)
				return;
		}
		handler.post(remover);
	}

	static void logErrorMessage(String text, Exception e) {
		logError(text, e);
	}
}

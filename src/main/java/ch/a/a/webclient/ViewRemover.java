/*
 * Removes one view from its parent when run, and logs instead of throwing if removal fails;
 * SafeOps.removeViewSafely either runs it at once or posts it through a Handler.
 */
package ch.a.a.webclient;

import android.view.View;
import android.view.ViewGroup;

final class ViewRemover implements Runnable {
	private static final String[] messages;
	// Decodes the XOR-masked messages
	static {
		// Two passes: default stores index 0 and sets prevLen to 0, then case 0 stores index 1 and
		// leaves the loop.
		final String[] data = new String[2];
		int stringCount = 0;
		String s = "";
		int prevLen = -1;
		decode:
		for (;;) {
			char[] array = s.toCharArray();
			int len = array.length;
			int pos = 0;
			int off = 0;
			if(len > off) do {
				array[off] ^= (pos % 5) != 0 ?
						(pos % 5) != 1 ?
						(pos % 5) != 2 ? (pos % 5) != 3 ?
								88 : 123 : 23 : 64 : 25;
				off++;
				pos = off;
			} while(len > off);
			String str = new String(array).intern();
			switch (prevLen) {
				case 0: data[stringCount++] = str;
					break decode;
				default: data[stringCount++] = str;
					s = "";
					prevLen = 0;
					break;
			}
		}
		messages = data;
	}

	@Override
	public void run() {
    	try {
    		parent.removeView(view);
    	} catch(IllegalArgumentException iae) {
    		// An IllegalArgumentException is logged without its stack trace; any other exception
    		// is logged with it.
    		SafeOps.logErrorMessage(messages[1], null);
    	} catch(Exception ge) {
    		SafeOps.logErrorMessage(messages[0], ge);
    	}
	}
	final ViewGroup parent;
	final View view;
	ViewRemover(ViewGroup parent, View view) {
		this.parent = parent;
		this.view = view;
	}
}

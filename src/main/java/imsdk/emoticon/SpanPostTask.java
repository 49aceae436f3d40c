package imsdk.emoticon;

import android.widget.EditText;
import android.widget.TextView;

/**
 * Runs on the UI thread: sets plain text and puts the caret back.
 */
final class SpanPostTask implements Runnable {
	private final EmoticonSpanner spanner;
	private final TextView view;
	private final String text;
	private final int selStart;

	SpanPostTask(EmoticonSpanner spanner, TextView view, String text, int selStart) {
		this.spanner = spanner;
		this.view = view;
		this.text = text;
		this.selStart = selStart;
	}

	@Override
	public final void run() {
		view.setText(text);
		// Only an EditText has a caret, and the clamp to 0..text.length() keeps setSelection from
		// throwing on a position past the end.
		if (view instanceof EditText) {
			((EditText) view).setSelection(Math.max(0, Math.min(selStart, text.length())));
		}
	}
}

package imsdk.emoticon;

import android.text.SpannableString;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

/**
 * Runs on the UI thread: puts the animated spans into the view if it still shows the same text,
 * then starts them.
 */
final class AnimatedEmoticonDrawableTask implements Runnable {
	private final AnimatedSpanTask task;
	private final TextView view;
	private final String text;
	private final SpannableString styledText;
	private final int selStart;
	private final List espans;

	AnimatedEmoticonDrawableTask(AnimatedSpanTask task, TextView view, String text,
			SpannableString styledText, int selStart, List espans) {
		this.task = task;
		this.view = view;
		this.text = text;
		this.styledText = styledText;
		this.selStart = selStart;
		this.espans = espans;
	}

	@Override
	public final void run() {
		// The text changed while the spans were built, so this stale result is dropped.
		if (!view.getText().toString().equals(text)) {
			return;
		}
		view.setText(styledText);
		// setText moves the cursor, so it is restored and clamped to 0..length in case the new
		// text is shorter.
		if (view instanceof EditText) {
			((EditText) view).setSelection(Math.max(0, Math.min(selStart, styledText.length())));
		}
		// Started only after setText puts the spans in the view. Every element must be an
		// AnimatedEmoticonDrawable.
		for (Object espan : espans) {
			((AnimatedEmoticonDrawable) espan).start();
		}
	}
}

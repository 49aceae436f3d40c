package imsdk.ui.event.listener;

import android.view.View;

/**
 * Touches on a chat row's text, handed from the chat view to its list adapter.
 */
public interface ChatEventListener extends View.OnTouchListener {
}

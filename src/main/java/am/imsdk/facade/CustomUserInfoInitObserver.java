/*
 * On the custom-user-info initialized notification, calls the listener stored in CustomUserInfoApi
 * if one is set.
 */
package am.imsdk.facade;

import java.util.Observable;
import java.util.Observer;

final class CustomUserInfoInitObserver implements Observer {
	@Override
	public final void update(Observable observable, Object data) {
		if (CustomUserInfoApi.initializedListener != null) {
			CustomUserInfoApi.initializedListener.onInitialized();
		}
	}
}

/*
 * On the main photo module's initialized notification, calls MainPhotoApi's listener, but only
 * while the user is logged in.
 */
package am.imsdk.facade;

import am.imsdk.model.IMPrivateMyself;

import java.util.Observable;
import java.util.Observer;

final class InitializedObserver implements Observer {
	@Override
	public final void update(Observable observable, Object data) {
		if(IMPrivateMyself.getInstance().isLogined() && MainPhotoApi.initializedListener != null) {
			MainPhotoApi.initializedListener.onInitialized();
		}
	}
}

/*
 * Supplies an action listener whose success and failure callbacks return without doing anything.
 */
package imsdk.b.audio;

import imsdk.data.IMMyself;

final class EmptyActionListener implements IMMyself.OnActionListener {
	private ResendClickListener holder;
	
	EmptyActionListener(ResendClickListener holder){
	}

	@Override
	public final void onFailure(String errorCode) {
	}

	@Override
	public final void onSuccess() {
	}
}

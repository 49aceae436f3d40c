/*
 * Changes the signed-in user's password in a single step. checkParams rejects blank, identical or
 * over-32-character passwords. Step 1 then sends a ChangePasswordCommand whose two listeners
 * finish the task. A response completes the task, failure code 100 fails it as a wrong old
 * password, and any other failure fails it as an internal error.
 */
package am.imsdk.action;

import am.imsdk.command.user.ChangePasswordCommand;
import am.imsdk.model.IMPrivateMyself;

public final class ChangePasswordTask extends BaseAction {
	public String oldPassword;
	public String newPassword;
	private long placeholder;
	public ChangePasswordTask() {
		this.stepCount = 1;
		this.timeoutSeconds = 10;
	}

	@Override
	public final void runStep(int step) {
		switch (step) {
		case 1:
			// The task's uid must equal the signed-in user's uid; otherwise the command is never
			// sent.
			if (IMPrivateMyself.getInstance().getUID() != this.getUid()) {
				this.failWith("uid is not my own");
			} else {
				ChangePasswordCommand request = new ChangePasswordCommand();
				request.oldPassword = this.oldPassword;
				request.newPassword = this.newPassword;
				request.requestCallback = new ChangePasswordFailListener(this);
				request.responseListener = new ChangePasswordDoneListener(this);
				request.send();
			}
		default:
			break;
		}
	}

	@Override
	public final void checkParams() {
		if (this.newPassword == null || this.newPassword.trim().length() == 0) {
			this.failWith("newPassword is null");
		} else if (this.oldPassword == null || this.oldPassword.trim().length() == 0) {
			this.failWith("oldPassword is null");
		} else if (this.newPassword.equals(this.oldPassword)) {
			this.failWith("password cannot be equal");
		} else if (this.newPassword.length() > 32 || this.oldPassword.length() > 32) {
			this.failWith("password length is too long");
		} else {
			if (this.timeoutSeconds <= 0) {
				this.timeoutSeconds = 10;
			}

		}
	}

}

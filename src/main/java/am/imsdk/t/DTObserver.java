package am.imsdk.t;

import java.util.Observable;
import java.util.Observer;

/**
 * An observer of DTNotificationCenter that is told the notification's name.
 */
public abstract class DTObserver implements Observer
{
	public abstract void onMessage(String aName, Object anObject, Object aParam);

	@Override
	public void update(Observable o, Object arg)
	{
		// The name is null when the Observable is not a Channel. aParam is always null on this
		// path.
		String name = o instanceof DTNotificationCenter.Channel ? ((DTNotificationCenter.Channel) o)
				.getName() : null;
		onMessage(name, arg, null);
	}
}

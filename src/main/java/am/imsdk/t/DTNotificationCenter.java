package am.imsdk.t;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

/**
 * In-process notifications by name. Observers are called synchronously on the poster's thread,
 * in the order they were added; adding or removing during a notification is safe.
 */
public final class DTNotificationCenter
{
	/** The Observable handed to observers; it carries the notification's name. */
	public static final class Channel extends Observable
	{
		private final String name;

		Channel(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return this.name;
		}
	}

	private volatile static DTNotificationCenter instance = null;

	public static DTNotificationCenter getInstance()
	{
		// Locks on every call, so only one instance is ever created.
		synchronized (DTNotificationCenter.class)
		{
			if (instance == null)
			{
				instance = new DTNotificationCenter();
			}
		}
		return instance;
	}

	private final HashMap<String, ArrayList<Observer>> observers = new HashMap<String, ArrayList<Observer>>();
	private final HashMap<String, Channel> channels = new HashMap<String, Channel>();

	private DTNotificationCenter()
	{
	}

	public synchronized void addObserver(String name, Observer observer)
	{
		if (name == null || observer == null)
		{
			return;
		}
		ArrayList<Observer> list = observers.get(name);
		if (list == null)
		{
			list = new ArrayList<Observer>();
			observers.put(name, list);
			// A Channel is made once per name, with its first observer, and reused for every post
			// under that name.
			channels.put(name, new Channel(name));
		}
		// Duplicates are kept: an observer added twice under one name is called twice per post.
		list.add(observer);
	}

	public void postNotification(String name)
	{
		postNotification(name, null);
	}

	public void postNotification(String name, Object data)
	{
		ArrayList<Observer> copy;
		Channel channel;
		synchronized (this)
		{
			ArrayList<Observer> list = observers.get(name);
			// A name with no observers, including null, is a no-op.
			if (list == null || list.isEmpty())
			{
				return;
			}
			// Observers run on this snapshot, outside the lock. An observer may therefore add,
			// remove or post without the list changing under the loop.
			copy = new ArrayList<Observer>(list);
			channel = channels.get(name);
		}
		for (Observer observer : copy)
		{
			// one removed by an earlier observer of this round is not called
			if (isObserving(name, observer))
			{
				observer.update(channel, data);
			}
		}
	}

	private synchronized boolean isObserving(String name, Observer observer)
	{
		ArrayList<Observer> list = observers.get(name);
		return list != null && list.contains(observer);
	}

	/** Removes the observer from every name. */
	public synchronized void removeObserver(Observer observer)
	{
		Iterator<ArrayList<Observer>> it = observers.values().iterator();
		while (it.hasNext())
		{
			ArrayList<Observer> list = it.next();
			// Repeats until every copy is gone, since addObserver allows the same observer more
			// than once.
			while (list.remove(observer))
			{
			}
		}
	}

	public synchronized void removeObservers(String name)
	{
		// The name's Channel stays in channels. The next addObserver for that name replaces it.
		observers.remove(name);
	}
}

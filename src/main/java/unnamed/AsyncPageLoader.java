package unnamed;

import java.io.InterruptedIOException;
import java.util.Hashtable;

final class AsyncPageLoader extends Thread
{
	private final WebClient loader;
	private final String target;
	private final String url;
	private final Hashtable headers;
	private final byte[] postData;

	AsyncPageLoader(final WebClient loader, final String target, final String url, final Hashtable headers, final byte[] postData)
	{
		this.loader = loader;
		this.target = target;
		this.url = url;
		this.headers = headers;
		this.postData = postData;
	}

	public final void run()
	{
		try
		{
			final AsyncImageLoader page;
			// A null page and a cancelled page both reach the listener as errors, never through
			// onLoaded.
			if ((page = this.loader.load(this.target, this.url, this.headers, this.postData)) == null)
			{
				Log.info("loadPageAsync: loadPage returned null page");
				this.loader.listener.onError(this.target, new NullPointerException("No page loaded."));
			}
			else if (page.cancelled)
				this.loader.listener.onError(this.target, new InterruptedIOException("User cancel"));
			else
			{
				this.loader.listener.onLoaded(this.target, this.url, this.headers, page);
				if (page.refreshUrl != null)
				{
					final long delay;
					// The refresh delay is in seconds, so 3 waits 3000 ms; zero or less
					// follows the refresh at once.
					if ((delay = 1000 * page.refreshDelay) > 0L)
					{
						// Wait out the meta-refresh delay; a notify on the lock cancels the refresh
						final long startTime = System.currentTimeMillis();
						synchronized (this.loader.refreshLock)
						{
							try
							{
								this.loader.refreshLock.wait(delay);
							}
							catch (InterruptedException e)
							{
								Log.debug("LoadPageAsync thread interrupted while waiting on the refreshLock for " + delay + "ms.");
							}
						}
						// Waking before the full delay, by notify or by interrupt, counts as a
						// cancel, so no refresh is loaded.
						if (System.currentTimeMillis() - startTime < delay)
						{
							Log.info("Meta-Refresh canceled.");
							return;
						}
					}
					// Only follow the refresh while the page (or the first frame of a frameset) is still shown
					final Item current;
					if (!((current = Screen.current().getCurrent()) instanceof Frameset
							&& ((Frameset)current).getFrame(0) == page.pageContext)
						&& current != page.pageContext)
					{
						Log.info(new StringBuffer().append("Ignoring refresh to ").append(page.refreshUrl).toString());
						return;
					}
					this.loader.loadUrl(page.refreshUrl, "GET", null, null);
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			Screen.current().setBusy(false);
			throw e;
		}
		catch (Throwable e)
		{
			Log.warn("Async load failed", e);
			this.loader.listener.onError(this.target, e);
		}
	}
}

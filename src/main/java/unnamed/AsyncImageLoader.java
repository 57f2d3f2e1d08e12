/*
 * Loads queued images for one page on a background thread, keeping a cache keyed by each request
 * string. Callers queue callback and key pairs with addRequest, set owner, then start the thread.
 * run takes each image from the cache or from owner.loadImage, caches it and passes it to its
 * callback. It stops early on the cancelled flag or when the captured page state reports another
 * page name, and it clears owner at the end.
 */
package unnamed;

import java.io.InterruptedIOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class AsyncImageLoader extends Thread
{
    public Hashtable imageCache;
    public WebClient owner;
    public String lastUrl;
    public AsyncPageLoader currentTask;
    public String statusText;
    public byte priority;
    public boolean cancelled;
    public String pageName;
    public String refreshUrl;
    public int refreshDelay;
    public PageScreen pageContext;
    /**
     * Created on the first addRequest; each element is a two-slot array of callback then key, read
     * by run in insertion order.
     */
    public Vector pendingImages;

    public AsyncImageLoader() {
        this.lastUrl = null;
        this.currentTask = null;
        this.imageCache = new Hashtable();
        this.owner = null;
        this.statusText = null;
        this.priority = 1;
        this.cancelled = false;
    }

    public final void addRequest(final ImageCallback imageCallback, final String s) {
        if (this.pendingImages == null) {
            this.pendingImages = new Vector();
        }
        this.pendingImages.addElement(new Object[] { imageCallback, s });
    }

    public AsyncImageLoader(final String pageName) {
        this.lastUrl = null;
        this.currentTask = null;
        this.imageCache = new Hashtable();
        this.owner = null;
        this.statusText = null;
        this.priority = 1;
        this.cancelled = false;
        Log.info("Page[" + pageName + "]");
        this.pageName = pageName;
    }

    public final String getPageName() {
        return this.pageName;
    }

    public final Image getImage(final String s) {
        return (Image) this.imageCache.get(s);
    }

    public final void putImage(final String s, final Image image) {
        this.imageCache.put(s, image);
    }

    /**
     * Both owner and pendingImages must be set before the thread starts, or run returns at once.
     */
    public final void run() {
        if (this.owner == null) {
            return;
        }

        if (this.pendingImages == null) {
            return;
        }

        try {
            // The page state is read once, so the name check below sees a new page only if this
            // same object's pageName changes, not if owner.pageState is replaced.
            final AsyncImageLoader pageState = this.owner.pageState;

            for (int i = 0; i < this.pendingImages.size(); ++i) {
                // Checked between items, so a cancel takes effect only after the current load
                // finishes.
                if (this.cancelled) {
                    break;
                }

                final Object[] array = (Object[]) this.pendingImages.elementAt(i);
                final ImageCallback imageCallback = (ImageCallback) array[0];
                final String s;
                Image image;
                // Only a cache miss goes to owner.loadImage, so a key queued twice is fetched once
                // if the first load succeeded.
                if ((image = this.getImage(s = (String) array[1])) == null) {
                    image = this.owner.loadImage(s);
                }

                // A null result skips the callback and moves on to the next item.
                if (image != null) {
                    this.putImage(s, image);
                    imageCallback.onImageLoaded(image);
                }

                // the user has moved on to another page
                if (this.pageName != null && !this.pageName.equals(pageState.getPageName())) {
                    Log.info("Stoping asynchronous images load for " + this.pageName + ". Current: " + pageState.getPageName());
                    break;
                }
            }
        }
        catch (InterruptedIOException ex) {
            // The remaining items are skipped, and the finally block still clears owner.
            Log.info("Async Image Loader stoping on user cancel event.");
            return;
        }
        catch (OutOfMemoryError outOfMemoryError) {
            // Dropping the whole cache frees memory; the remaining items are not loaded.
            Log.error("Out of memory error!", outOfMemoryError);
            this.imageCache.clear();
            System.gc();
        }
        finally {
            // With owner cleared, a later run returns at once unless owner is set again.
            this.owner = null;
        }
    }
}

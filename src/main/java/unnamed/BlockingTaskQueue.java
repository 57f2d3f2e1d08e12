/*
 * Holds items shared between threads, with every access guarded by `lock`. `take` waits while the
 * list is empty and then returns items in round-robin order without removing them, driven by
 * `cursor`. The removal methods reset `cursor` to 0, so the next `take` starts again from index 1
 * (or index 0 when one item is left).
 */
package unnamed;

import java.util.Vector;

public final class BlockingTaskQueue {

    public final Vector items = new Vector();
    public final Object lock = new Object();
    public int cursor = 0;

    public final Object take() throws InterruptedException {
        synchronized(this.lock) {
            // The loop rechecks after each wake-up because the list may still be empty.
            while(this.items.size() == 0) {
                this.lock.wait();
            }
            // Starting from 0 with [a,b,c], successive calls return b, c, a, b; with one item the
            // cursor moves to 1, wraps to 0 and returns that item.
            ++this.cursor;
            if(this.cursor >= this.items.size()) {
                this.cursor = 0;
            }
            return this.items.elementAt(this.cursor);
        }
    }

    public final boolean remove(Object obj) {
        if(obj == null) {
            throw new NullPointerException("Parameter cannot be null");
        } else {
            synchronized(this.lock) {
                this.cursor = 0;
                return this.items.removeElement(obj);
            }
        }
    }

    public final void clear() {
        synchronized(this.lock) {
            this.cursor = 0;
            this.items.removeAllElements();
        }
    }

    public final void removeOwnedBy(Item owner) {
        synchronized(this.lock) {
            this.cursor = 0;

            // Walking backwards means a removal never shifts an index that has not yet been
            // visited.
            for(int i = this.items.size() - 1; i >= 0; --i) {
                Object o;
                if((o = this.items.elementAt(i)) instanceof Item) {
                    Item linked;
                    // Only the items reached through getNext are compared with owner, not the
                    // queued item itself.
                    for(linked = ((Item)o).getNext(); linked != null; linked = linked.getNext()) {
                        if(linked == owner) {
                            this.items.removeElementAt(i);
                            break;
                        }
                    }
                }
            }

        }
    }
}

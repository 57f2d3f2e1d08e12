/*
 * Receives an item's command and keys the Screen leaves unused; Item.getListener finds it.
 */
package unnamed;

import javax.microedition.lcdui.Command;

/**
 * What the Screen tells about the items it shows: a command of an item or of a soft key, and the
 * keys it does not use itself.
 */
public interface GameListener {
    void handleCommand(Command command, Item item);

    void handleKeyEvent(int keyCode, Item item);
}

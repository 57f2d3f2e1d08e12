/*
 * A lcdui Command with two public extras, a target string and a group Form. The four-argument
 * constructor sets target; otherwise both stay null until a caller assigns them.
 */
package unnamed;

import javax.microedition.lcdui.Command;

/**
 * A command that may lead to a URL (target), or select a radio item of its group.
 */
public class MenuCommand extends Command {
    public String target;
    public Form group;

    public MenuCommand(String label, int commandType, int priority) {
        super(label, commandType, priority);
    }

    public MenuCommand(String label, int commandType, int priority, String target) {
        super(label, commandType, priority);
        this.target = target;
    }
}

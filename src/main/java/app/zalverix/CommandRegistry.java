/*
 * Builds, once at class load, a map of installed handlers keyed by integer id and a list of the
 * same handler instances taken from the map's values.
 */
package app.zalverix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandRegistry {

    public static final List<CommandHandler> handlers;
    public static final Map<Integer, CommandHandler> handlersById;

    static {
        handlers = new ArrayList<CommandHandler>();
        handlersById = new HashMap<Integer, CommandHandler>();

        // installed handlers
        handlersById.put(-1, new ContactSyncCommandHandler());

        // The list follows the HashMap's iteration order, not the order of the put calls.
        Collection<CommandHandler> col = handlersById.values();
        for (CommandHandler h : col) {
            handlers.add(h);
        }
    }
}

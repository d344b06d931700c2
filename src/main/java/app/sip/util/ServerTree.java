package app.sip.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Prefix tree of SIP servers by number prefix: addServer("481", dns) marks the node reached by
 * '4', '8', '1'. SipServersManager walks it for the longest matching prefix.
 */
public class ServerTree {

    public static class ServerNode {
        public final Map<Character, ServerNode> children = new HashMap<Character, ServerNode>();
        public final ServerNode parent;
        public boolean hasServer;
        public String server;

        public ServerNode(ServerNode parent) {
            this.parent = parent;
        }
    }

    public final ServerNode root = new ServerNode(null);

    public void addServer(String prefix, String server) {
        ServerNode node = root;
        for (int i = 0; i < prefix.length(); i++) {
            Character c = prefix.charAt(i);
            ServerNode child = node.children.get(c);
            if (child == null) {
                child = new ServerNode(node);
                node.children.put(c, child);
            }
            node = child;
        }
        node.hasServer = true;
        node.server = server;
    }
}

// Stand-in for the Paper API's CommandSender; it prints and keeps what it receives.
package org.bukkit.command;

import java.util.*;

/**
 * A class here; Bukkit's CommandSender is an interface.
 */
public class CommandSender {
    private final String name;
    private boolean op;
    private final List<String> received = new ArrayList<>();

    public CommandSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public void sendMessage(String message) {
        received.add(message);
        System.out.println("[" + name + "] " + message);
    }

    public List<String> getReceived() { return received; }
    public String getName() { return name; }
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
}

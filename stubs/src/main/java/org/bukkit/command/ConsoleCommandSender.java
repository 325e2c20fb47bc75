// Stand-in for the Bukkit/Paper API, for tests.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}

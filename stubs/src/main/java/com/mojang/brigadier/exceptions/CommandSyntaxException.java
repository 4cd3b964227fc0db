// Stand-in for Brigadier's CommandSyntaxException (the host is served by no registry).
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message, null, false, false); }
}

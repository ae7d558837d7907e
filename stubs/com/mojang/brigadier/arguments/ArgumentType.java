// Stand-in for Brigadier's ArgumentType: how much of a command line an argument reads.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    /** How many characters this argument reads from the start of rest; 0 when it reads none. */
    int read(String rest);
}

/*
 * Holds a mutable set of name strings and a static instance field that stays null until assigned.
 */
package app.core;

import java.util.HashSet;

public class NameRegistry {
    public HashSet<String> names = new HashSet<String>();

    public static NameRegistry instance;
}

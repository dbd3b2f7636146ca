package org.bukkit;

/** Stand-in for a place in the world; the stand-in world has no coordinates. */
public class Location {
}

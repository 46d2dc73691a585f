// Stand-in for KubeJS 2001.6 (Minecraft 1.20.1): the base of events scripts receive.
package dev.latvian.mods.kubejs.event;

public class EventJS {
}

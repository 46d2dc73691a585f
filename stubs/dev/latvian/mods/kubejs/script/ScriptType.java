// Stand-in for KubeJS 2001.6 (Minecraft 1.20.1): the kinds of scripts.
package dev.latvian.mods.kubejs.script;

public enum ScriptType {
    STARTUP, SERVER, CLIENT
}

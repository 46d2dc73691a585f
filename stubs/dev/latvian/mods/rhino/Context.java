// Stand-in for Rhino as KubeJS ships it: a script context.
package dev.latvian.mods.rhino;

public class Context {
}

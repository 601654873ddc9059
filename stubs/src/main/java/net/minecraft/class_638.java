// Stand-in for Minecraft's client world (class_638): only its presence is checked.
package net.minecraft;

public class class_638 {
}

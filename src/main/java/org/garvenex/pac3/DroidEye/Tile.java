package org.garvenex.pac3.DroidEye;

/**
 * It has no fields or methods, so it has no behaviour of its own.
 */
public class Tile {
}

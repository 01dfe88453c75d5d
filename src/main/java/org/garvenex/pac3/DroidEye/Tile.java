/*
 * Declares an empty public class that holds no fields or methods.
 */
package org.garvenex.pac3.DroidEye;

public class Tile {
}

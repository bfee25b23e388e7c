/*
 * Plain mutable holder for an integer width and height, both zero until assigned.
 */
package com.norsavo.hdvideoplayer.Utils;

public class Size {
    public int height;
    public int width;
}

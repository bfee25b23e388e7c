package com.norsavo.hdvideoplayer.Utils;

/**
 * Shared constants of the app; MainActivity implements it, and no constant is defined yet.
 */
public interface Constants {
}

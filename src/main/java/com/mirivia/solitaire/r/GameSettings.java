package com.mirivia.solitaire.r;

/**
 * The live settings. Background fields hold an image file path, or null for the built-in image.
 */
public class GameSettings {
    public boolean drawThree;
    /**
     * Moves the stock to the first column; see Layout.measure.
     */
    public boolean leftHand;
    public boolean flipFaceUp;
    public String cardBackground;
    public String gameBackground;
}

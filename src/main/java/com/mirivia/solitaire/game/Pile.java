package com.mirivia.solitaire.game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A stack of cards; index 0 is the top card. Cards 0..openCount-1 lie face up.
 */
public class Pile extends ArrayList<Card> {

	private int openCount;

	public Pile(Card... cards) {
		super(Arrays.asList(cards));
	}

	/**
	 * Returns null when the index is outside the pile.
	 */
	public Card getCard(int index) {
		return index >= 0 && index < size() ? get(index) : null;
	}

	public int getOpenCount() {
		return openCount;
	}

	public void setOpenCount(int openCount) {
		this.openCount = openCount;
	}

	/**
	 * Keeps the open count within 0..size.
	 */
	public void refresh() {
		// A negative count, as take() leaves on the stock, clamps to 0.
		openCount = Math.max(0, Math.min(openCount, size()));
	}

	/**
	 * Moves the top n cards onto the top of target, keeping their order.
	 */
	public void moveTo(int n, Pile target) {
		// subList is a live view, so clearing it after the copy removes the moved cards from this
		// pile; n above the size throws, and target must be another pile.
		List<Card> top = subList(0, n);
		target.addAll(0, top);
		top.clear();
	}

	/**
	 * Shuffles with a new random seed and returns that seed; shuffle(seed) deals the same order
	 * again.
	 */
	public long shuffle() {
		// The seed is returned so the deal can be recorded and dealt again by shuffle(seed).
		long seed = new Random().nextLong();
		shuffle(seed);
		return seed;
	}

	public void shuffle(long seed) {
		Collections.shuffle(this, new Random(seed));
	}
}

package com.mirivia.solitaire.game;

/**
 * The 52 cards, grouped 13 per suit: ordinal = suit * 13 + rank - 1. Suits are 0 clubs, 1
 * diamonds, 2 hearts and 3 spades.
 */
public enum Card {
	C1, C2, C3, C4, C5, C6, C7, C8, C9, C10, C11, C12, C13,
	D1, D2, D3, D4, D5, D6, D7, D8, D9, D10, D11, D12, D13,
	H1, H2, H3, H4, H5, H6, H7, H8, H9, H10, H11, H12, H13,
	S1, S2, S3, S4, S5, S6, S7, S8, S9, S10, S11, S12, S13;

	/**
	 * LABELS is indexed by rank - 1: rank 1 is the ace, and ranks 11 to 13 are J, Q and K.
	 */
	private static final String[] LABELS = {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};

	public int getRank() {
		// For example, H12 has ordinal 37, so its suit is 37 / 13 = 2 and its rank is 37 % 13 + 1
		// = 12.
		return ordinal() % 13 + 1;
	}

	public int getSuit() {
		return ordinal() / 13;
	}

	public boolean isRed() {
		// The red suits are diamonds and hearts.
		return getSuit() == 1 || getSuit() == 2;
	}

	public String getLabel() {
		return LABELS[getRank() - 1];
	}
}

package com.mirivia.solitaire.game;

/**
 * The cards of a saved game; empty when no game is saved.
 */
public class Deck extends Pile {

	/**
	 * With no arguments the deck is empty, the case of no saved game.
	 */
	public Deck(Card... cards) {
		super(cards);
	}
}

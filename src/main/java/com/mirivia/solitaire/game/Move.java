package com.mirivia.solitaire.game;

import java.util.List;

/**
 * One step of the game history: cards 0..lastIndex of the source pile go to the destination.
 * The collect methods apply the move (or its undo) to the state in two halves and list the cards
 * whose face turns: "before" during the slide, "after" once it ends. The callers push and pop the
 * history.
 */
public abstract class Move {

	protected final int source;
	/**
	 * This is not final because DrawCardMove sets it when the move is applied.
	 */
	protected int lastIndex;
	protected final int destination;

	protected Move(int source, int lastIndex, int destination) {
		this.source = source;
		this.lastIndex = lastIndex;
		this.destination = destination;
	}

	public int getSource() {
		return source;
	}

	public int getDestination() {
		return destination;
	}

	public int getLastIndex() {
		return lastIndex;
	}

	public abstract void collectBeforeDo(GameState state, Pile scratch, List<Card> flips);

	public abstract void collectAfterDo(GameState state, Pile scratch, List<Card> flips);

	public abstract void collectBeforeUndo(GameState state, Pile scratch, List<Card> flips);

	public abstract void collectAfterUndo(GameState state, Pile scratch, List<Card> flips);

	@Override
	public boolean equals(Object obj) {
		// Only moves of exactly the same class with the same three fields are equal; a subclass
		// never equals its parent type.
		if (obj == null || obj.getClass() != getClass())
			return false;
		Move other = (Move) obj;
		return source == other.source && lastIndex == other.lastIndex && destination == other.destination;
	}

	@Override
	public int hashCode() {
		// The hash combines the fields equals compares: source 3, lastIndex 0 and destination 5
		// give (3 * 31 + 0) * 31 + 5 = 2888.
		return (source * 31 + lastIndex) * 31 + destination;
	}
}

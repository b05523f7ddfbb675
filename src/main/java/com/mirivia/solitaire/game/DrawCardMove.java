package com.mirivia.solitaire.game;

import java.util.Collections;
import java.util.List;

/**
 * Turns the whole waste back into the stock, face down, so the stock deals the same cards again.
 * lastIndex is the waste size - 1 at the time the move is applied.
 */
public class DrawCardMove extends Move {

	public DrawCardMove() {
		// lastIndex is set when the move is applied.
		this(-1);
	}

	public DrawCardMove(int lastIndex) {
		super(11, lastIndex, 12);
	}

	public void applyTo(GameState state, Pile scratch) {
		Pile waste = state.getWaste();
		lastIndex = waste.size() - 1;
		// Reversing puts the earliest drawn card first, so the stock deals the same order again.
		Collections.reverse(waste);
		waste.moveTo(waste.size(), state.getStock());
		waste.setOpenCount(0);
		state.setMoves(state.getMoves() + 1);
	}

	@Override
	public void collectBeforeDo(GameState state, Pile scratch, List<Card> flips) {
		// These are listed before applying because they are the waste cards that turn face down.
		flips.addAll(state.getWaste());
		applyTo(state, scratch);
	}

	@Override
	public void collectAfterDo(GameState state, Pile scratch, List<Card> flips) {
	}

	@Override
	public void collectBeforeUndo(GameState state, Pile scratch, List<Card> flips) {
		Pile waste = state.getWaste();
		// Undo takes back lastIndex + 1 cards (five for lastIndex 4), restores their waste order
		// and opens them all.
		state.getStock().moveTo(lastIndex + 1, waste);
		Collections.reverse(waste);
		waste.setOpenCount(waste.size());
		flips.addAll(waste);
	}

	@Override
	public void collectAfterUndo(GameState state, Pile scratch, List<Card> flips) {
	}
}

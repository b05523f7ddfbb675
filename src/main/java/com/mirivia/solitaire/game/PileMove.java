package com.mirivia.solitaire.game;

import java.util.Collections;
import java.util.List;

/**
 * Moves cards 0..lastIndex from the source pile onto the destination. Cards drawn from the stock
 * turn face up as one packet (undo turns them back); a tableau pile left with no open card opens
 * its top card, which the undo closes again.
 */
public class PileMove extends Move {

	/**
	 * The stock's pile index; Layout places the waste at 11 and the tableau at 4-10.
	 */
	private static final int DECK_INDEX = 12;

	private boolean opened;

	public PileMove(int source, int lastIndex, int destination) {
		this(source, lastIndex, destination, false);
	}

	public PileMove(int source, int lastIndex, int destination, boolean opened) {
		super(source, lastIndex, destination);
		this.opened = opened;
	}

	/**
	 * True when this move opened the card left on top of its tableau source.
	 */
	public boolean isOpened() {
		return opened;
	}

	@Override
	public void collectBeforeDo(GameState state, Pile scratch, List<Card> flips) {
		take(state, source, scratch, flips);
	}

	@Override
	public void collectAfterDo(GameState state, Pile scratch, List<Card> flips) {
		put(state, destination, scratch);
		Pile from = state.getPile(source);
		// Recomputed on every do, so after undo and redo the flag still matches the board;
		// GameListener saves it so a loaded undo can close the card.
		opened = GameState.isTableauIndex(source) && from.size() > 0 && from.getOpenCount() == 0;
		if (opened) {
			from.setOpenCount(1);
			flips.add(from.getCard(0));
		}
		// Only doing counts a move; undo leaves the count, as the tests assert.
		state.setMoves(state.getMoves() + 1);
	}

	@Override
	public void collectBeforeUndo(GameState state, Pile scratch, List<Card> flips) {
		// The opened card must be closed while it is still index 0, before collectAfterUndo puts
		// the moved cards back on top of it.
		if (opened) {
			state.getPile(source).setOpenCount(0);
			flips.add(state.getPile(source).getCard(0));
		}
		take(state, destination, scratch, flips);
	}

	@Override
	public void collectAfterUndo(GameState state, Pile scratch, List<Card> flips) {
		put(state, source, scratch);
	}

	/**
	 * Takes the moving cards off a pile into scratch; cards drawn from the stock, or put back,
	 * turn over.
	 */
	private void take(GameState state, int pileIndex, Pile scratch, List<Card> flips) {
		Pile pile = state.getPile(pileIndex);
		scratch.clear();
		pile.moveTo(lastIndex + 1, scratch);
		// On the stock this goes below zero (0 - n); settle() clamps it.
		pile.setOpenCount(pile.getOpenCount() - scratch.size());
		settle(pileIndex, pile);
		// Tested on source, not pileIndex, so both the draw and its undo off the waste turn the
		// packet.
		if (source == DECK_INDEX) {
			flips.addAll(scratch);
		}
	}

	/**
	 * Puts the scratch cards on a pile; a packet from or back to the stock is turned over as one.
	 */
	private void put(GameState state, int pileIndex, Pile scratch) {
		Pile pile = state.getPile(pileIndex);
		int count = scratch.size();
		if (source == DECK_INDEX) {
			// Turns the packet over: drawing C1, C2, C3 leaves C3 on top of the waste.
			Collections.reverse(scratch);
		}
		scratch.moveTo(count, pile);
		// Every card put on a tableau pile lands face up; settle() overrides the count for other
		// piles.
		pile.setOpenCount(pile.getOpenCount() + count);
		settle(pileIndex, pile);
	}

	/**
	 * Foundations and the waste show all their cards, the stock none; a tableau pile keeps its
	 * count within its size.
	 */
	private static void settle(int pileIndex, Pile pile) {
		if (pileIndex == DECK_INDEX) {
			pile.setOpenCount(0);
		} else if (!GameState.isTableauIndex(pileIndex)) {
			pile.setOpenCount(pile.size());
		}
		pile.refresh();
	}
}

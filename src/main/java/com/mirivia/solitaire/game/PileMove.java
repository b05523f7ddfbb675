package com.mirivia.solitaire.game;

import java.util.Collections;
import java.util.List;

/**
 * Moves cards 0..lastIndex from the source pile onto the destination. Cards drawn from the stock
 * turn face up as one packet (undo turns them back); a tableau pile left with no open card opens
 * its top card, which the undo closes again.
 */
public class PileMove extends Move {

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
		Pile from = state.getPile(source);
		scratch.clear();
		from.moveTo(lastIndex + 1, scratch);
		from.setOpenCount(from.getOpenCount() - scratch.size());
		settle(source, from);
		if (source == DECK_INDEX) {
			flips.addAll(scratch);
		}
	}

	@Override
	public void collectAfterDo(GameState state, Pile scratch, List<Card> flips) {
		Pile to = state.getPile(destination);
		int count = scratch.size();
		if (source == DECK_INDEX) {
			Collections.reverse(scratch);
		}
		scratch.moveTo(count, to);
		to.setOpenCount(to.getOpenCount() + count);
		settle(destination, to);

		Pile from = state.getPile(source);
		opened = GameState.isTableauIndex(source) && from.size() > 0 && from.getOpenCount() == 0;
		if (opened) {
			from.setOpenCount(1);
			flips.add(from.getCard(0));
		}
		state.setMoves(state.getMoves() + 1);
	}

	@Override
	public void collectBeforeUndo(GameState state, Pile scratch, List<Card> flips) {
		Pile from = state.getPile(source);
		if (opened) {
			from.setOpenCount(0);
			flips.add(from.getCard(0));
		}
		Pile to = state.getPile(destination);
		scratch.clear();
		to.moveTo(lastIndex + 1, scratch);
		to.setOpenCount(to.getOpenCount() - scratch.size());
		settle(destination, to);
		if (source == DECK_INDEX) {
			flips.addAll(scratch);
		}
	}

	@Override
	public void collectAfterUndo(GameState state, Pile scratch, List<Card> flips) {
		Pile from = state.getPile(source);
		int count = scratch.size();
		if (source == DECK_INDEX) {
			Collections.reverse(scratch);
		}
		scratch.moveTo(count, from);
		from.setOpenCount(from.getOpenCount() + count);
		settle(source, from);
	}

	/**
	 * Foundations and the waste show all their cards, the stock none; a tableau pile keeps its
	 * count within its size.
	 */
	static void settle(int pileIndex, Pile pile) {
		if (pileIndex == DECK_INDEX) {
			pile.setOpenCount(0);
		} else if (!GameState.isTableauIndex(pileIndex)) {
			pile.setOpenCount(pile.size());
		}
		pile.refresh();
	}
}

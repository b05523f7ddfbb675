/*
 * Keeps one Klondike deal as thirteen piles addressed by a single index: 0–3 foundations, 4–10
 * tableau, 11 waste and 12 stock, with card 0 of each pile as its top card. The constructor and
 * newDeal call reset, which builds and shuffles a fresh stock and keeps the shuffle's seed, and
 * then dealTableau, which moves cards out of that stock; dealing without a reset first would draw
 * from whatever the stock still holds. listMoves walks every pile and asks listDestinations where
 * each movable card may go, while canMove checks one proposed move by the same rank, suit and
 * colour rules. Score, move count, history, selection and the auto-move flag sit beside the piles
 * and are read and written through accessors.
 */
package com.mirivia.solitaire.game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

public class GameState {

	/**
	 * Both offsets are zero, so foundations take indices 0–3 and tableau indices start after them
	 * at FOUNDATION_SIZE, giving 4–10; WASTE_INDEX 11 is the first index past the tableau.
	 */
	private static final int TABLEAU_INDEX_OFFSET = 0;
	private static final int TABLEAU_SIZE = 7;
	private static final int FOUNDATION_SIZE = 4;
	private static final int FOUNDATION_INDEX_OFFSET = 0;
	private static final int WASTE_INDEX = 11;
	private static final int DECK_INDEX = 12;
	/**
	 * getPiles sizes its array as LAST_INDEX+1, which is 13 slots.
	 */
	private static final int LAST_INDEX = DECK_INDEX;
	private long score;
	private long seed;
	private Pile waste;
	private int moves;
    private boolean autoMove = false;
	
	private Pile stock;
    /**
     * Starts at -1, which matches no pile index.
     */
    private int selectedPile = -1;
	
	/**
	 * Cleared by reset and endGame, and compared in equals and hashCode, so two states with the
	 * same piles but different histories are unequal.
	 */
	private final Stack<Move> history = new Stack<Move>();

	private Pile[] foundations;
	private Pile[] tableau; // tableau
	
	/**
	 * True for 4 through 10: the lower bound skips the four foundation slots and the upper bound
	 * stops before the waste at 11.
	 */
	public static boolean isTableauIndex(int pileIndex){
		return pileIndex>=TABLEAU_INDEX_OFFSET+FOUNDATION_SIZE && pileIndex < WASTE_INDEX; 
	}
	
	public GameState() {
		reset(); // Allocate memory.
		dealTableau();
	}
	
	/**
	 * Scans every pile, top card first, comparing by reference, and returns {pileIndex, cardIndex}
	 * for the first match, or null when no pile holds that exact object.
	 */
	public int[] findCard(Card card){
		Pile[] piles = getPiles();
		for (int i = 0; i < piles.length; i++) {
			Pile pile = piles[i];
			for (int j = 0; j < pile.size(); j++) {
				if(pile.getCard(j)==card) return new int[]{i,j};
			}
		}
		return null;
	}
	
	/**
	 * Builds a new array on each call, so writing into the array does not change the game; the
	 * Pile objects in it are the live ones, so changing them does.
	 */
	public Pile[] getPiles(){
		Pile[] allPiles = new Pile[LAST_INDEX+1]; 
		allPiles[0+FOUNDATION_INDEX_OFFSET] = foundations[0];
		allPiles[1+FOUNDATION_INDEX_OFFSET] = foundations[1];
		allPiles[2+FOUNDATION_INDEX_OFFSET] = foundations[2];
		allPiles[3+FOUNDATION_INDEX_OFFSET] = foundations[3];
		allPiles[0+TABLEAU_INDEX_OFFSET+FOUNDATION_SIZE] = tableau[0];
		allPiles[1+TABLEAU_INDEX_OFFSET+FOUNDATION_SIZE] = tableau[1];
		allPiles[2+TABLEAU_INDEX_OFFSET+FOUNDATION_SIZE] = tableau[2];
		allPiles[3+TABLEAU_INDEX_OFFSET+FOUNDATION_SIZE] = tableau[3];
		allPiles[4+TABLEAU_INDEX_OFFSET+FOUNDATION_SIZE] = tableau[4];
		allPiles[5+TABLEAU_INDEX_OFFSET+FOUNDATION_SIZE] = tableau[5];
		allPiles[6+TABLEAU_INDEX_OFFSET+FOUNDATION_SIZE] = tableau[6];
		allPiles[WASTE_INDEX] = waste;
		allPiles[DECK_INDEX] = stock;
		return allPiles;
	}
	
	
	public int getSelectedPile() {
		return selectedPile;
	}


	/**
	 * Goes through getPiles, so each call allocates a 13-slot array; an index outside 0–12 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Pile getPile(int pileIndex) {
		return getPiles()[pileIndex];		
	}
	
	public Pile[] getFoundations() {
		return foundations;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GameState other = (GameState) obj;
		if (!Arrays.equals(foundations, other.foundations))
			return false;
		if (stock == null) {
			if (other.stock != null)
				return false;
		} else if (!stock.equals(other.stock))
			return false;
		if (history == null) {
			if (other.history != null)
				return false;
		} else if (!history.equals(other.history))
			return false;
		if (moves != other.moves)
			return false;
		if (!Arrays.equals(tableau, other.tableau))
			return false;
		if (score != other.score)
			return false;
		if (waste == null) {
			if (other.waste != null)
				return false;
		} else if (!waste.equals(other.waste))
			return false;
		return true;
	}


	public Pile getStock() {
		return stock;
	}


	public Stack<Move> getHistory() {
		return history;
	}
	
	public int getMoves() {
		return moves;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(foundations);
		result = prime * result + ((stock == null) ? 0 : stock.hashCode());
		result = prime * result + ((history == null) ? 0 : history.hashCode());
		result = prime * result + moves;
		result = prime * result + Arrays.hashCode(tableau);
		result = prime * result + (int) (score ^ (score >>> 32));
		result = prime * result + ((waste == null) ? 0 : waste.hashCode());
		return result;
	}


	/**
	 * Stock cards can only go to the waste. From any other pile, foundations are offered only when
	 * card is its pile's top card, and every tableau whose top card fits is offered; for example,
	 * a red 6 gets every tableau topped by a black 7, and a king gets every empty tableau.
	 */
	public List<Integer> listDestinations(int pileFrom, Card card) {
		if(pileFrom==DECK_INDEX){
			return Arrays.asList(WASTE_INDEX);
		}		
		Pile[] piles = getPiles();
		List<Integer> l = new ArrayList<Integer>();
        // Foundations.
        Card bottom=piles[pileFrom].getCard(0);
		if(bottom==card){
	        for(int i = 0; i < FOUNDATION_SIZE; ++i) {
	        	Pile foundation = piles[i];
			// An empty foundation takes only an ace; a non-empty one takes a card of its top
			// card's suit that is exactly one rank higher, e.g. rank 4 onto rank 3.
			if (          foundation.size() == 0 &&
	                card.getRank() == 1) {
	                l.add(i);
	            } else if ( foundation.size() > 0 &&
	                       foundation.getCard(0).getSuit() == card.getSuit()&&
	                       foundation.getCard(0).getRank()+1 == card.getRank()) {
	                l.add(i);
	            }
	        }
		}
		
        // Tableaux.
        for (int i = TABLEAU_INDEX_OFFSET+FOUNDATION_SIZE; i < TABLEAU_INDEX_OFFSET+FOUNDATION_SIZE+TABLEAU_SIZE; ++i) {
        	Pile pile = piles[i];
            if ( pile.size() == 0) {
                if (card.getRank() == 13) {
                    l.add(i);
                }
            } else {
                Card c2 = pile.getCard(0);
                // XOR is true when exactly one of the two cards is red, that is, when their
                // colours differ.
                boolean twoColors = (card.isRed() ^ c2.isRed());

                if (c2.getRank() == card.getRank()+1 && twoColors) {
                    l.add(i);
                }
            }
        }
		return l;
	}
	
	
	/**
	 * From a tableau every open card, indices 0 to openCount-1, is tried; from any other pile only
	 * the top card is tried. Each destination found becomes a PileMove of source pile, card index
	 * and target pile.
	 */
	public List<Move> listMoves() {
		Pile[] piles = getPiles();
		List<Move> movelst = new ArrayList<Move>();
		for (int i = 0; i < piles.length; i++) {
			Pile pile = piles[i];
			// Skipping empty piles keeps listDestinations from reading a top card that is not
			// there.
			if(pile.size()==0)continue;
			if(isTableauIndex(i)){
				for (int j = 0; j < pile.getOpenCount(); j++) {
					Card card = pile.getCard(j);
					List<Integer> lst = listDestinations(i,card);
					Integer[] arrTgt = lst.toArray(new Integer[lst.size()]);
					for (int k = 0; k < arrTgt.length; k++) {
						movelst.add(new PileMove(i, j, arrTgt[k]));
					}
				}
			}else{
				Card card = pile.getCard(0);				
				List<Integer> lst = listDestinations(i,card);
				Integer[] arrTgt = lst.toArray(new Integer[lst.size()]);
				for (int k = 0; k < arrTgt.length; k++) {
					movelst.add(new PileMove(i, 0, arrTgt[k]));
				}				
			}			
		}
		// A DrawCardMove is offered only once the stock is empty and the waste still holds cards;
		// taking from a non-empty stock is already listed above as a stock-to-waste PileMove.
		if(waste.size()>0&&stock.size()==0){
			movelst.add(new DrawCardMove());
		}
		return movelst;
	}

	public Pile[] getTableau() {
		return tableau;
	}

	/**
	 * 
	 * @return total score for the game.
	 */
	public long getScore() {
		return score;
	}

	/**
	 * 
	 * @return the 'waste' pile.
	 */
	public Pile getWaste() {
		return waste;
	}

	/**
	 * Put the next cards on the tableau. As per Klondike rules. 1 card. 2
	 * cards. 3 cards. ...
	 */
	public void dealTableau() {
		// Each round deals one card to every pile from taby onwards, so pile n
		// ends up with n+1 cards; then only the topmost card of the pile is open.
		for (int taby = 0; taby < TABLEAU_SIZE; taby++) {
			for (int tabx = taby; tabx < TABLEAU_SIZE; tabx++) {
				stock.moveTo(1, tableau[tabx]);
			}
			// Pile taby gets its last card in this round, because later rounds start at taby+1, so
			// its open count can be set now; over all seven rounds 28 cards leave the stock.
			tableau[taby].setOpenCount(1);
			tableau[taby].refresh();
		}
	}


	/**
	 * Only pile contents and the auto-move flag are copied; score, moves, seed, history and
	 * selected pile keep this object's values. The Pile objects themselves are reused, so
	 * references obtained earlier from getPile stay live.
	 */
	public void copyFrom(GameState src) {
		for (int i = 0; i <= LAST_INDEX; i++) {
			getPile(i).clear();
			getPile(i).addAll(src.getPile(i));
		}
        autoMove = src.isAutoMove();
	}
	
	public boolean isAutoMove() {
		return autoMove;
	}

	/**
	 * nCards is the index of the deepest moving card in src, so nCards+1 cards move; e.g. nCards 2
	 * moves three cards, which needs both piles to be tableau. The card checked is the one at that
	 * index, the base of the moving run. A waste or stock target always yields false.
	 */
	public boolean canMove(int src, int nCards,int tgt) {
		if((nCards+1)>1){
			if(!GameState.isTableauIndex(src)||!GameState.isTableauIndex(tgt)){
				return false;
			}
		}
		Card card = getPile(src).getCard(nCards);		
        Pile pTgt = getPile(tgt);
        // A foundation accepts only a single card: an ace when it is empty, otherwise the same
        // suit one rank higher.
        if (tgt<FOUNDATION_INDEX_OFFSET + FOUNDATION_SIZE&&(nCards + 1) == 1) {
			if (pTgt.size() == 0) {
				return card.getRank() == 1;
			} else {
				Card c2 = pTgt.getCard(0);
				return c2.getSuit() == card.getSuit()
						&& c2.getRank() + 1 == card.getRank();
			}
        }

        if (isTableauIndex(tgt)) { // The tableaux.
            if (pTgt.size() == 0) {
                return card.getRank() == 13;
            } else {
                Card c2 = pTgt.getCard(0);
                boolean twoColors = (card.isRed() ^ c2.isRed());
                return c2.getRank() == card.getRank()+1 && twoColors;
            }
        }
		return false;
	}


	/**
	 * Won only when each of the four foundations holds 13 cards.
	 */
	public boolean isWon() {
		for (Pile pile : getFoundations()) {
			if(pile.size()!=13) return false;
		}
		return true;
	}



	/**
	 * Does not deal; callers follow it with dealTableau, as the constructor and newDeal do.
	 * Selected pile and auto-move keep their values.
	 */
	public void reset() {
		history.clear();
		stock = new Pile(Card.values());
		waste = new Pile();
		{
		    foundations = new Pile[] {
		        new Pile(),
		        new Pile(),
		        new Pile(),
		        new Pile()
		    };
		}
		{
		    tableau = new Pile[] {
		        new Pile(),
		        new Pile(),
		        new Pile(),
		        new Pile(),
		        new Pile(),
		        new Pile(),
		        new Pile()
		    };
		}
		
		// The value shuffle returns is kept as the seed for this deal.
		seed = stock.shuffle();
		score = 0;
		moves = 0;
	}


	/**
	 * Ends the current game: its history goes, the deal and its seed stay.
	 */
	public void endGame() {
		history.clear();
	}

	public void newDeal() {
		reset();
		dealTableau();
	}

	public long getSeed() {
		return seed;
	}

	public void setSeed(long seed) {
		this.seed = seed;
	}

	public void setSelectedPile(int selectedPile) {
		this.selectedPile = selectedPile;
	}


	public void setAutoMove(boolean autoMove) {
		this.autoMove = autoMove;
	}

	public void setMoves(int moves) {
		// Negative counts are clamped to zero.
		if(moves<0){
			moves = 0;
		}		
		this.moves = moves;
	}



	public void setScore(long score) {
		this.score = score;
	}
	

	@Override
	public String toString() {
		StringBuilder gameBuffer = new StringBuilder();
		gameBuffer.append('\n');
		boolean run = true;
		for (int row = 0; run && row < 52; row++) {
			if(row<FOUNDATION_SIZE){
				Object c = foundations[row].getCard(0);
				if(c==null) c="[]";
				gameBuffer.append(c);
			}
			gameBuffer.append("\t\t");
			boolean printed = false;
			for (Pile tableau : this.tableau) {
				// Row r reads index size-r-1, so rows past the pile's size find no card and that
				// column is left blank.
				int tblIndex = tableau.size()-row-1;
				Object c = tableau.getCard(tblIndex);
				if(c!=null){
					// '^' marks a card that is not open.
					if(tblIndex>=tableau.getOpenCount()) c = "^"+c;
					gameBuffer.append(c);
					printed = true;
				}				
				gameBuffer.append('\t');
			}
			if(row==0){
				gameBuffer.append('\t');
				Object c = waste.getCard(0);
				if(c==null) c="[]";
				gameBuffer.append(c);
				gameBuffer.append('\t');
				String s = "[]";
				Card top = stock.getCard(0);
				if(top!=null) s = "^"+top;
				gameBuffer.append(s);
			}
			gameBuffer.append('\n');
			// Printing goes on while some tableau printed a card or a foundation row remains, with
			// 52 rows as a hard cap.
			run = printed || row<FOUNDATION_SIZE;
		}
		return gameBuffer.toString();
	}

	
}

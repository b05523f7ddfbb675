/*
 * Persists one game as plain text lines and a per-seed deal tally as a properties file. save
 * writes the seed, score and move count, then one "pile" line per pile (index, open count, card
 * names top first), then one line per history move. load parses the same keys back into a fresh
 * GameState and skips unknown keys, while loadDeck reuses the pile lines alone. readGame and
 * readDeals are the only readers, and a file that is absent or not a plain file reads as empty.
 * Every IOException caught here is rethrown as an IllegalStateException.
 */
package com.mirivia.solitaire.r;

import com.mirivia.solitaire.game.Card;
import com.mirivia.solitaire.game.Deck;
import com.mirivia.solitaire.game.DrawCardMove;
import com.mirivia.solitaire.game.GameState;
import com.mirivia.solitaire.game.Move;
import com.mirivia.solitaire.game.Pile;
import com.mirivia.solitaire.game.PileMove;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

/**
 * Keeps the game in a text file and the record of each deal (wins minus losses, by seed) in a
 * properties file, both in one folder.
 */
public class GameListener {
    private final File gameFile;
    private final File dealsFile;

    public GameListener(File dir) {
        gameFile = new File(dir, "game.txt");
        dealsFile = new File(dir, "deals.properties");
    }

    /**
     * The saved game, or a new deal when none is saved; auto-move follows drawThree.
     */
    public GameState load(boolean drawThree) {
        // The GameState is built first even when a save exists; the saved lines then set its seed,
        // score and moves, refill the piles they name, and add history entries.
        GameState state = new GameState();
        List<String> lines = readGame();
        if (!lines.isEmpty()) {
            state.endGame();
            for (String line : lines) {
                Scanner in = new Scanner(line);
                // Scanner splits each line into whitespace tokens, and the first token picks the
                // field.
                String key = in.next();
                if (key.equals("seed")) {
                    state.setSeed(in.nextLong());
                } else if (key.equals("score")) {
                    state.setScore(in.nextLong());
                } else if (key.equals("moves")) {
                    state.setMoves(in.nextInt());
                } else if (key.equals("pile")) {
                    // Matches save's "pile <index> <openCount> <cards...>" format: for example,
                    // "pile 4 1 H7 S2" gives pile 4 holding H7 over S2 with one card open. The
                    // count is set exactly as stored, without refresh, and the cards are appended
                    // top first.
                    Pile pile = state.getPile(in.nextInt());
                    pile.clear();
                    pile.setOpenCount(in.nextInt());
                    while (in.hasNext()) {
                        pile.add(Card.valueOf(in.next()));
                    }
                } else if (key.equals("draw")) {
                    // History entries are pushed in file order. Draw lines carry only the last
                    // index; move lines carry source, last index, destination and the opened flag,
                    // which nextBoolean reads from "true" or "false".
                    state.getHistory().push(new DrawCardMove(in.nextInt()));
                } else if (key.equals("move")) {
                    state.getHistory().push(new PileMove(in.nextInt(), in.nextInt(), in.nextInt(), in.nextBoolean()));
                }
            }
        }
        // This is set after parsing, so the drawThree choice holds for both a loaded game and a
        // freshly dealt one; the file stores no such flag.
        state.setAutoMove(drawThree);
        return state;
    }

    /**
     * The cards of the saved game; empty when none is saved.
     */
    public Deck loadDeck(boolean drawThree) {
        Deck deck = new Deck();
        for (String line : readGame()) {
            // Cards are gathered pile by pile in file order, each pile top first. Reading starts
            // at word 3 to skip "pile", the index and the open count.
            String[] words = line.split(" ");
            for (int i = 3; words[0].equals("pile") && i < words.length; i++) {
                deck.add(Card.valueOf(words[i]));
            }
        }
        return deck;
    }

    public void save(GameState state) {
        // PrintWriter creates game.txt or truncates it, and the order of lines written here is the
        // format that load and loadDeck parse.
        try (PrintWriter out = new PrintWriter(gameFile, "UTF-8")) {
            out.println("seed " + state.getSeed());
            out.println("score " + state.getScore());
            out.println("moves " + state.getMoves());
            Pile[] piles = state.getPiles();
            for (int i = 0; i < piles.length; i++) {
                // For example, pile 4 holding H7 over S2 with one open card is written as "pile 4
                // 1 H7 S2".
                StringBuilder line = new StringBuilder("pile " + i + " " + piles[i].getOpenCount());
                for (Card card : piles[i]) {
                    line.append(' ').append(card.name());
                }
                out.println(line);
            }
            for (Move move : state.getHistory()) {
                // Any history entry that is not a DrawCardMove is cast to PileMove, so the history
                // must hold only these two kinds.
                if (move instanceof DrawCardMove) {
                    out.println("draw " + move.getLastIndex());
                } else {
                    out.println("move " + move.getSource() + " " + move.getLastIndex() + " "
                            + move.getDestination() + " " + ((PileMove) move).isOpened());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public DealRecord getDealRecord(long seed) {
        // The deals file is read afresh on each call. A seed never recorded counts as 0, and a
        // stored value that is not an integer makes parseInt throw.
        return new DealRecord(Integer.parseInt(readDeals().getProperty(String.valueOf(seed), "0")));
    }

    /**
     * Adds change (+1 won, -1 lost) to the record of the deal.
     */
    public void updateDealRecord(long seed, int change) {
        Properties deals = readDeals();
        // getDealRecord reads the file a second time to get the old score; for example, a record
        // of 2 with change -1 stores "1". store then rewrites the whole file with every seed.
        deals.setProperty(String.valueOf(seed), String.valueOf(getDealRecord(seed).getScore() + change));
        try (FileOutputStream out = new FileOutputStream(dealsFile)) {
            deals.store(out, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<String> readGame() {
        List<String> lines = new ArrayList<>();
        // An absent game file gives an empty list, which load treats as no saved game and loadDeck
        // as an empty deck.
        if (gameFile.isFile()) {
            try (Scanner in = new Scanner(gameFile, "UTF-8")) {
                while (in.hasNextLine()) {
                    lines.add(in.nextLine());
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return lines;
    }

    private Properties readDeals() {
        Properties deals = new Properties();
        // An absent deals file gives empty properties, so every seed reads as 0.
        if (dealsFile.isFile()) {
            try (FileInputStream in = new FileInputStream(dealsFile)) {
                deals.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return deals;
    }

    /**
     * The record of one deal: wins minus losses.
     */
    public static class DealRecord {
        private final int score;

        /**
         * The constructor is package-private, so records are made by getDealRecord rather than by
         * callers outside this package.
         */
        DealRecord(int score) {
            this.score = score;
        }

        public int getScore() {
            return score;
        }
    }
}

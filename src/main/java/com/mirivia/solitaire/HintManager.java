package com.mirivia.solitaire;

import android.view.View;
import android.widget.TextView;

import com.ynsuper.solitaire.R;

/**
 * Shows a hint when a game starts and when the autofinish is offered, and hides it on the next
 * move. The autofinish offer is logged while its move is still being handled, so that move does
 * not hide it.
 */
public class HintManager implements Analytics.EventListener {

    private final TextView hint;
    private boolean offerInMove;

    public HintManager(MainActivity activity) {
        hint = activity.findViewById(R.id.hint);
    }

    @Override
    public void onEvent(Analytics.GameEvent event) {
        switch (event) {
            case GAME_STARTED:
                show(R.string.hint_start);
                break;
            case OFFERED_AUTOFINISH:
                // The next other event only clears this flag, so the move that triggered the offer
                // leaves the hint up.
                offerInMove = true;
                show(R.string.hint_autofinish);
                break;
            default:
                if (offerInMove) {
                    offerInMove = false;
                } else {
                    // Any other event this listener receives hides the hint.
                    hint.setVisibility(View.GONE);
                }
        }
    }

    private void show(int text) {
        hint.setText(text);
        hint.setVisibility(View.VISIBLE);
    }
}

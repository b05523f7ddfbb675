/*
 * Draws the stock position as a highlight outline holding four suit icons in a diamond, top,
 * bottom, left and right, painted with the translucent bitmapPaint inherited from CardPainter.
 */
package com.mirivia.solitaire.painter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

public class DeckPainter extends CardPainter  {

	public DeckPainter(Context context) {
		super(context);
		// backPaint's initialiser runs after super returns and before these lines, so it is
		// already allocated here.
		backPaint.setColor(Color.BLACK);
		backPaint.setStyle(Paint.Style.FILL);
	}
	
	private Paint backPaint = new Paint();
	
	public void drawDeck(Point pxy,Canvas g){
			int x = pxy.x;
			int y = pxy.y;
            RectF bounds = new RectF(x,y, x+layout.cardSize.x,y+layout.cardSize.y);
            {
                g.drawRoundRect(bounds,layout.cornerRadius.x,layout.cornerRadius.y, highlightPaint);
            }
            {
                Bitmap suicon = layout.suitIcons[2];
                g.drawBitmap(suicon, x+(layout.cardSize.x-suicon.getWidth())/2, y+layout.fontSize/4, bitmapPaint);
            }
            {
                Bitmap suicon = layout.suitIcons[0];
                g.drawBitmap(suicon, x+(layout.cardSize.x-suicon.getWidth())/2, y+layout.cardSize.y-layout.fontSize-layout.fontSize/4, bitmapPaint);
            }
            {
                Bitmap suicon = layout.suitIcons[1];
                // Icons 1 and 3 share a middle row and sit a quarter icon width either side of the
                // centre, e.g. 20 px icons on a 100 px card start at x+25 and x+55.
                int py = (layout.cardSize.y-layout.fontSize)/2;
                g.drawBitmap(suicon, x+layout.cardSize.x/2-(suicon.getWidth()*5/4), y+py, bitmapPaint);
                suicon = layout.suitIcons[3];
                g.drawBitmap(suicon, x+layout.cardSize.x/2+suicon.getWidth()/4, y+py, bitmapPaint);
            }
        
	}
	
}

/*
 * Paints one pile position on an Android Canvas: its top card face when the pile has open cards, a
 * face-down slot when it has cards but none open, and a highlight outline when it is empty.
 * setLayout must run before any drawing, because it creates the radial shadow shader that drawCard
 * and drawSlot reposition through shadowMatrix, and it sets text size and typeface. setResources
 * must be set as well, since card faces decode their centre image through it. That centre image
 * comes from one of five drawable sets, chosen by a theme value kept in shared preferences.
 */
package com.mirivia.solitaire.painter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.mirivia.solitaire.r.Layout;
import com.mirivia.solitaire.game.Card;
import com.mirivia.solitaire.game.Pile;
import com.mirivia.solitaire.util.AppUtils;
import com.mirivia.solitaire.util.BitmapLoader;
import com.mirivia.solitaire.util.ThemeConstants;
import com.ynsuper.solitaire.R;

public class CardPainter   extends BasePainter{
	
	/**
	 * Reused by every drawCard call, so no rectangle is allocated per card.
	 */
	private final RectF cardRect = new RectF();
	protected Paint highlightPaint;
	protected Paint bitmapPaint;
	private Paint shadowPaint;
	/** Moves the shadow's gradient, laid out for a card at 0,0, to the card being drawn. */
	private final Matrix shadowMatrix = new Matrix();
	private Paint whitePaint;
	private Paint redPaint;
	private Paint blackPaint;
	private Paint outlinePaint;
	
	

	public CardPainter(Context context){
		this.context = context;
        {
            highlightPaint = new Paint();
            highlightPaint.setColor(Color.WHITE);
            highlightPaint.setAlpha(64);
            highlightPaint.setStyle(Paint.Style.STROKE);
        }
        // Copied before the stroke width is raised, so bitmapPaint keeps white at alpha 64 but not
        // the 5-pixel stroke; bitmaps drawn with it come out translucent.
        bitmapPaint =new Paint(highlightPaint);
        {
        	highlightPaint.setStrokeWidth(5);
        }
        {
            shadowPaint = new Paint();
            shadowPaint.setStyle(Paint.Style.FILL);
        }
        {
            whitePaint = new Paint();
            whitePaint.setColor(Color.WHITE);
            whitePaint.setStyle(Paint.Style.FILL);
        }
        {
            redPaint = new Paint();
            redPaint.setColor(Color.RED);
        }
        {
            blackPaint = new Paint();
            blackPaint.setColor(Color.BLACK);
        }
        {
            outlinePaint = new Paint();
            outlinePaint.setColor(Color.BLACK);
            outlinePaint.setStyle(Paint.Style.STROKE);
        }		
	}
	
	private final RectF halfRect = new RectF();
	/**
	 * Layers the card: white rounded body, rank label at top left, small suit icon at top right
	 * and a larger centre image, then outline and shadow on top.
	 */
	private void drawCard(Card c,int x, int y,Canvas g) {
		cardRect.set(x,y, x+layout.cardSize.x,y+layout.cardSize.y);
		halfRect.set(x,y, x+layout.cardSize.x,y+layout.cardSize.y/2);
		{
			g.drawRoundRect(cardRect, layout.cornerRadius.x,layout.cornerRadius.y, whitePaint);
		}
		int topY = y+layout.fontSize+4;
		float lft = x+2+4;
		g.drawText(c.getLabel(),lft,topY,c.isRed()?redPaint:blackPaint);
		// layout.suitIcons is indexed by getSuit, so it needs one bitmap per suit value.
		final Bitmap suicon = layout.suitIcons[c.getSuit()];
		g.drawBitmap(suicon, x+layout.cardSize.x-suicon.getWidth()-4, y+4, null);
		// The centre image is as wide as the card minus the corner icon and is centred, e.g. a 100
		// px card with a 20 px icon gives an 80 px image starting 10 px in.
		int wd = layout.cardSize.x-suicon.getWidth();
		lft = x + (layout.cardSize.x-wd)/2;
		final Bitmap bitmap = BitmapLoader.decodeResource(suitIconId(c.ordinal()), wd, -1,resources);
		if(bitmap!=null){
			// Centered between the rank text and the bottom of the card.
			int topy = y+(layout.cardSize.y+topY-y-bitmap.getHeight())/2;
			g.drawBitmap(bitmap, lft, topy, null);
		}

		{
			this.cardRect.top = y;
			g.drawRoundRect(this.cardRect, layout.cornerRadius.x,layout.cornerRadius.y, outlinePaint);
		}
		{
			// The gradient was built for a card at 0,0, so it is moved to this card before the
			// shadow is filled.
			shadowMatrix.setTranslate(x, y);
			shadowPaint.getShader().setLocalMatrix(shadowMatrix);
			g.drawRoundRect(this.cardRect, layout.cornerRadius.x,layout.cornerRadius.y, shadowPaint);
		}
	}
	
	private void drawCardAt(Card c,Point pos,Canvas g){
		drawCard(c,pos.x,pos.y,g);
	}
	
	/**
	 * Face-down card: the layout's card back bitmap when there is one, otherwise a white body
	 * crossed by two diagonals inset by the corner radius; outline and shadow follow either way.
	 */
	private void drawSlot(int x, int y,Canvas g) {
		RectF bounds = new RectF(x,y, x+layout.cardSize.x,y+layout.cardSize.y);
		
		if(layout.cardBackground!=null){
			g.drawBitmap(layout.cardBackground, x, y, null);
		}else{
            {
                g.drawRoundRect(bounds,layout.cornerRadius.x,layout.cornerRadius.y, whitePaint);
            }
            {
                g.drawLine(x+layout.cornerRadius.x, y+layout.cornerRadius.y,x+layout.cardSize.x-layout.cornerRadius.x, y+layout.cardSize.y-layout.cornerRadius.y, outlinePaint);
                g.drawLine(x+layout.cornerRadius.x, y+layout.cardSize.y-layout.cornerRadius.y,x+layout.cardSize.x-layout.cornerRadius.x, y+layout.cornerRadius.y, outlinePaint);
            }
		}
        {
            g.drawRoundRect(bounds,layout.cornerRadius.x,layout.cornerRadius.y, outlinePaint);
        }		
        {
            shadowMatrix.setTranslate(x, y);
            shadowPaint.getShader().setLocalMatrix(shadowMatrix);
            g.drawRoundRect(bounds,layout.cornerRadius.x,layout.cornerRadius.y, shadowPaint);
        }		
	}	
	
	private void drawSlotAt(Point pos,Canvas g) {
		drawSlot(pos.x,pos.y, g);
	}	
	
	/**
	 * Empty pile: only the translucent 5-pixel highlight outline, with no fill.
	 */
	private void drawEmptySlot(Point pos,Canvas g) {
		RectF bounds = new RectF(pos.x,pos.y, pos.x+layout.cardSize.x,pos.y+layout.cardSize.y);
        {
            g.drawRoundRect(bounds,layout.cornerRadius.x,layout.cornerRadius.y, highlightPaint);
        }
	}
	
	
	/**
	 * Picks a drawable set by the stored theme (default 2; values outside 1–5 keep the _1 set),
	 * then maps the card ordinal to one of four images by ordinal/13, e.g. ordinal 27 gives 2 and
	 * the co image; ordinals of 52 and up fall back to bich.
	 */
	private int suitIconId(int suit){
		int ro = R.drawable.suit_ro_1,tep = R.drawable.suit_tep_1,co =  R.drawable.suit_co_1,bich = R.drawable.suit_bich_1;
		final ThemeConstants.Companion holder = ThemeConstants.holder;
		final int theme = context.getSharedPreferences(holder.getTableKey(), Context.MODE_PRIVATE).getInt(holder.getThemeBgKey(), 2);
		switch (theme) {
		case 1:
			ro = R.drawable.suit_ro_1;
			co =  R.drawable.suit_co_1;
			tep = R.drawable.suit_tep_1;
			bich = R.drawable.suit_bich_1;
			break;
		case 2:
			ro = R.drawable.suit_ro_2;
			co =  R.drawable.suit_co_2;
			tep = R.drawable.suit_tep_2;
			bich = R.drawable.suit_bich_2;
			break;
		case 3:
			ro = R.drawable.suit_ro_3;
			co =  R.drawable.suit_co_3;
			tep = R.drawable.suit_tep_3;
			bich = R.drawable.suit_bich_3;
			break;
		case 4:
			ro = R.drawable.suit_ro_4;
			co =  R.drawable.suit_co_4;
			tep = R.drawable.suit_tep_4;
			bich = R.drawable.suit_bich_4;
			break;
		case 5:
			ro = R.drawable.suit_ro_5;
			co =  R.drawable.suit_co_5;
			tep = R.drawable.suit_tep_5;
			bich = R.drawable.suit_bich_5;
			break;
		}
		suit/=13;
		switch (suit) {
		case 0:
			return tep;
		case 1:
			return ro;
		case 2:
			return co;
		case 3:
			return bich;
		}		
		return bich;
	}
	
	@Override
	public void setLayout(Layout layout) {
		super.setLayout(layout);	
		float [] dst = {0.5f,0.99f};
		// The gradient is centred at 3/5 of the card width and 1/10 of its height, with the card
		// height as radius: transparent out to half the radius, then darkening to black at alpha
		// 0x40 near the edge. For a 100×140 card the centre is (60,14) and shading starts 70 px
		// out.
		shadowPaint.setShader(new RadialGradient(layout.cardSize.x*3/5, layout.cardSize.y/10, layout.cardSize.y, new int[]{0,0x40000000},dst,Shader.TileMode.CLAMP));
		blackPaint.setTextSize(layout.fontSize);
		blackPaint.setTypeface(AppUtils.getCardTypeface(context));
		redPaint.setTextSize(layout.fontSize);
		redPaint.setTypeface(AppUtils.getCardTypeface(context));
		bitmapPaint.setTextSize(layout.fontSize);
	}
	
	/**
	 * Card 0 is the pile's top card; a pile that has cards but an open count of 0 is shown face
	 * down.
	 */
	public void drawPile(Pile pile, Point xy,Canvas g) {
		if(pile.size()==0){
			drawEmptySlot(xy,g);
		}else if(pile.getOpenCount()==0){
			drawSlotAt(xy, g);
		}else{
			drawCardAt(pile.getCard(0),xy, g);
		}
	}
	

}

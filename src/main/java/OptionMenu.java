/*
 * Draws a menu in one of three layouts picked by state, plus up to three soft-key captions along
 * the bottom edge, and turns the game's current action code into a menu result. In state 0 the
 * menu is a bordered box with the chosen option between arrows. State 1, the layout set by the
 * constructor, is an animated strip cut from an image with arrow halves beside it. State 2 is a
 * bordered list with the chosen row framed. handleKey moves selectedIndex with wraparound and
 * returns an index, Integer.MAX_VALUE for back, or -1. paint only reads that index.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionMenu
{
	private Font	font;
	private int	lineHeight;
// 0: single option between arrows
// 1: scrolling word strip
// 2: option list
	private int	state;
 
	private int	originX;
	private int	originY;
	private int	width;
	private int	height;
	private String[]	options;
	private Image	background;
	public static Image	soundIcon;
	public static Image	selectIcon;
	/**
	 * Index into options of the highlighted entry; handleKey keeps it within 0 to options.length -
	 * 1 by wrapping at both ends.
	 */
	private int	selectedIndex;
	/**
	 * Captions for the bottom-left, centre and bottom-right soft keys; a null entry draws no box.
	 */
	private String[]	softKeyLabels;
	private boolean[]	enabled;
	private Image wordStrip;
	/**
	 * Animation step of the word strip, advanced once per paint in state 1 and wrapped from 5 back
	 * to 0.
	 */
	private int frame;
	public OptionMenu( int padding, int width, int height, String[] options, Image background )
	{
		font = GameCanvas.font;
		// Two pixels of spacing are added to the font height, and both list rows and soft-key
		// boxes are sized from this.
		lineHeight = font.getHeight() + 2;
		state = 1;
		this.originX = 0;
		this.originY = 0;
		this.width = width;
		this.height = height;
		this.options = options;

		if (enabled == null) 
		{
			enabled = new boolean[ options.length ];
			for (int i = 0; i< enabled.length; i++) 
				enabled[i] = true;
		}
		this.background = background;
		selectedIndex = 0;
		softKeyLabels = new String[3];

		if ( wordStrip == null )
		{
			// Loads the word strip together with the about and help images kept on the game object
			// and the shared static icons.
			wordStrip = Assets.loadImage( "/word.png" );
			GameCanvas.getGame().aboutImage = Assets.loadImage( "/About.png" );
			GameCanvas.getGame().helpImage = Assets.loadImage( "/Help.png" );
			soundIcon = Assets.loadImage( "/Sound.png" );
			selectIcon = Assets.loadImage( "/Select.png" );
		}

	}

	public final void paint( Graphics g )
	{
		final int x;
		int y;
		g.setFont( font );
		switch( state )
		{
		case 0:
			g.setColor(0);
			g.fillRect( originX, originY, width, height);
			g.setColor(0x00ffffff);
			g.drawRect( originX, originY, width, height);
			
			// Centre of the box, used as the anchor of both the background image and the option
			// text.
			x = originX + ( width >> 1 );
			y = originY + ( height >> 1);
			g.drawImage(background, x, y, Graphics.VCENTER | Graphics.HCENTER );
			
			//画标题

			int caches = selectedIndex ;
			g.setColor(0x00ffff00);
		
			g.setColor(0x00ffffff); 
			g.drawString("<  " + options[caches] + "  >",x, y, Graphics.TOP | Graphics.HCENTER);
		break;
		case 1:
		{
			g.setColor( 0x00465591 );
			g.fillRect( 0, 0, width, height );

			int wordWidth = wordStrip.getWidth();
			// Each option takes one sixth of the strip's height, so wordHeight is the height of
			// one option row.
			int wordHeight = wordStrip.getHeight() / 6;

			// 文字条动画帧
			int frame_tmp = frame; 
			// frame_tmp keeps this paint's step, so the strip x uses steps 0 to 4, which on a
			// 176-pixel screen give 262, 175, 88, 1 and -86.
			++frame;
			if (frame >= 5)
				frame = 0;

			
			y = 0;
			final int spacing = 5;
			// Both x values shift fixed positions from a 176-pixel layout by half the extra screen
			// width; on a 240-pixel screen they grow by 32, to 76 and 51.
			final int leftX = 44 + (GameCanvas.getGame().width - 176 )/ 2;
			final int wordFixedX = 19 + (GameCanvas.getGame().width - 176 )/ 2;
			final int topY = 166;
			// On a 240-pixel-wide screen the strip row sits 28 pixels lower, at 194 instead of
			// 166.
			if ( GameCanvas.getGame().width == 240 ) y = topY + 28;
			else  y = topY + 0;

			// Only an 86 by 22 window shows the strip, and shifting the strip up by selectedIndex
			// rows brings the chosen option's row into that window.
			g.setClip( leftX, y, 86, 22);

			g.drawImage( wordStrip,  (GameCanvas.getGame().width - 176 ) / 2 + 262 - frame_tmp*87, y - selectedIndex * wordHeight, Graphics.TOP | Graphics.HCENTER );		
			
			// The clip is reset so the background can be drawn over the whole screen after the
			// strip.
			g.setClip( 0, 0, width, height );
			g.drawImage(background, 0, 0, Graphics.TOP|Graphics.LEFT );

			// Each arrow clip is half the arrow image wide, so the left half of the image shows to
			// the left of the strip and, below, its right half shows to the right.
			g.setClip( leftX - ( TriEyeGame.arrowImage.getWidth() >> 1 ) - spacing - wordFixedX , y + 11 - ( TriEyeGame.arrowImage.getHeight() >> 1 ), 
												TriEyeGame.arrowImage.getWidth() >> 1, TriEyeGame.arrowImage.getHeight() );
			g.drawImage( TriEyeGame.arrowImage,  leftX - ( TriEyeGame.arrowImage.getWidth() >> 1 ) - spacing - wordFixedX, y + 11, Graphics.LEFT | Graphics.VCENTER );

			g.setClip( background.getWidth() - leftX + spacing + wordFixedX , y + 11 - ( TriEyeGame.arrowImage.getHeight() >> 1 ),
									TriEyeGame.arrowImage.getWidth() >> 1, TriEyeGame.arrowImage.getHeight() );
			g.drawImage( TriEyeGame.arrowImage,  background.getWidth() - leftX + ( TriEyeGame.arrowImage.getWidth() >> 1 ) + spacing + wordFixedX, y + 11, Graphics.RIGHT | Graphics.VCENTER );
			 
		}
		break;
		case 2:
			g.setColor( 0x00000000 );
			g.fillRect( originX, originY, width, height );
			g.setColor(0x00ffffff);
			g.drawRect( originX, originY, width, height );

			x = originX + ( width >> 1 );
			y = originY + ( height >> 1 );
			g.drawImage(background, x, y, Graphics.VCENTER | Graphics.HCENTER );

			g.setColor( 0x00ffff00 );
			for( int i = 0; i < options.length; ++i )
			{
				// Rows start ten pixels plus two line heights below the box top; with a 16-pixel
				// line, row 0 is at originY + 42.
				y = originY + 10 + lineHeight * ( i + 2 );
				if( i == selectedIndex )
					g.drawRect( originX + 5, y, width - 10, lineHeight );

				if (enabled[i]) 
					g.setColor(0x00ffffff);
				else 
					g.setColor( 0x00f0f0f0 );
				g.drawString( options[i], x, y, Graphics.TOP | Graphics.HCENTER );
				      
				
			}

			break;
		}
		
		// Each caption gets a yellow rounded box as wide as its text plus 5 pixels, with black
		// text anchored to the screen's bottom edge.
		if( softKeyLabels[0] != null )
		{
			final int width = font.stringWidth( softKeyLabels[0] ) + 5;
			g.setColor( 0x00ffff00 );
			g.fillRoundRect( 0, GameCanvas.getGame().height - lineHeight - 2, width, lineHeight + 2, 5, 5 );
			g.setColor(0x00000000);
			g.drawString( softKeyLabels[0], width>>1, GameCanvas.getGame().height, Graphics.BOTTOM | Graphics.HCENTER );
			
		}
		if ( softKeyLabels[1] != null )
		{
			final int width = font.stringWidth(softKeyLabels[1]) + 5;
			g.setColor( 0x00ffff00 );
			// The centre box starts half the leftover screen width in, which centres it.
			g.fillRoundRect(( GameCanvas.getGame().width - width  >> 1) , ( GameCanvas.getGame().height - lineHeight - 2 ), width, lineHeight + 2, 5, 5 );
      g.setColor(0x00000000 );
			g.drawString( softKeyLabels[1], GameCanvas.getGame().width >>1, GameCanvas.getGame().height, Graphics.BOTTOM | Graphics.HCENTER );
		}
		if( softKeyLabels[2] != null )
		{
			final int width = font.stringWidth( softKeyLabels[2] ) + 5;
			g.setColor( 0x00ffff00 );
			g.fillRoundRect(( GameCanvas.getGame().width - width ), GameCanvas.getGame().height - lineHeight - 2, width, lineHeight + 2, 5, 5);g.setColor( 0x00000000 );
			g.drawString( softKeyLabels[2], GameCanvas.getGame().width - ( width >> 1), ( GameCanvas.getGame().height ), Graphics.BOTTOM | Graphics.HCENTER );

		}
	}

	/**
	 * Action 1 or 3 moves up and 2 or 4 moves down, wrapping at the ends; 5 or 6 confirms, 7
	 * returns Integer.MAX_VALUE, and any other code gives -1. With three options, moving up from 0
	 * gives -1, which wraps to 2.
	 */
	public final int handleKey()
	{
		switch( state )
		{
		case 1:
		case 2:

			switch( GameCanvas.getGame().action )
			{
			// 上一项
			case 1:
			case 3:
				selectedIndex--;
				selectedIndex = selectedIndex < 0 ? options.length - 1 : selectedIndex;
				break;
			// 下一项
			case 2:
			case 4:
				selectedIndex++;
				selectedIndex = selectedIndex > options.length - 1 ? 0 : selectedIndex;
				break;
			// 确认
			case 5:
			case 6:
				// In states 1 and 2, confirming with no options returns -1 rather than index 0.
				if (options.length == 0) return -1;
				return selectedIndex;
			// 返回
			case 7:
				return Integer.MAX_VALUE;
			}
			break;
		// State 0 handles the same keys, but confirming returns selectedIndex without checking for
		// an empty list.
		default:

			switch( GameCanvas.getGame().action )
			{
			case 1:
			case 3:
				selectedIndex--;
				selectedIndex = selectedIndex < 0 ? options.length - 1 : selectedIndex;
				break;
			case 2:
			case 4:
				selectedIndex++;
				selectedIndex = selectedIndex > options.length - 1 ? 0 : selectedIndex;
				break;
			case 5:
			case 6:
				return selectedIndex;
			case 7:
				return Integer.MAX_VALUE;
			}
			break;
		}
		return -1;
	}

}

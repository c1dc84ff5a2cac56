/*
 * Breaks a string into lines that fit a pixel width, groups them into pages, and draws the current
 * page with inline markup. A line starting with '~' is centred, text between '[' and ']' is drawn
 * red, and '^' or a newline forces a break. The constructor wraps the text and works out the page
 * sizes once. scroll and nextPage change pageIndex, and paint draws from the line offset that
 * follows from it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WrappedTextView
{
	private int	left;
	private int	top;
  private int	wrapWidth;
  private int	height;
	private Font	font;
  private String[]	lines;		/** 换行后的字符串数组 */
	private int	linesPerPage;
	private int	pageCount;
	private int	lineCount;	/** 总行数 */
	private int	pageIndex;	/** 当前页索引 */
	private int	scrollOffset;
	private int	lineHeight;	/** 行高(含行间距) */
	/**
	 * While set, paint resets scrollOffset to the first line of pageIndex's page, so the page
	 * index decides which lines are shown.
	 */
	private boolean	dirty;
	private static int	textColor = 0x00ffffff;
/** 断行字符集 */
	private static final char[] breakChars =
  {
		',', '.', '?', '!', ' ', ';',
    
    '，', '。', '？', '！', '；', '、'
	};
	
	private static Image frameImage;
	public WrappedTextView( String text, int left, int top, int width, int height, Font font )
	{
		this.font = font;
		lineHeight = font.getHeight() + 2;
		this.left = left;
		this.top = top;
		wrapWidth = width;
		this.height	= height;
		
		lines = wrapText( text, this.font, wrapWidth );
		// A page holds the lines that fit less one line of margin, or two when the height divides
		// exactly: height 100 with 14-pixel lines gives 6, height 98 gives 5, and no fewer than 2
		// are kept.
		linesPerPage = this.height % lineHeight == 0 ? this.height / lineHeight - 2
				: this.height / lineHeight - 1;
		linesPerPage = Math.max( 2, linesPerPage );
		lineCount = lines.length;
		// Rounded-up division: 13 lines at 6 per page make 3 pages.
		pageCount = lines.length % linesPerPage == 0 ? lines.length / linesPerPage
				: lines.length / linesPerPage + 1;
		pageIndex = 0;
		dirty = true;
		if( WrappedTextView.frameImage == null )
			WrappedTextView.frameImage = Assets.loadImage("/ah.png");
	}

	protected final void paint(Graphics g)
	{
		g.setColor( textColor );
		if( dirty ) scrollOffset = pageIndex * linesPerPage;
		// The page block is centred vertically and moved down 4 pixels: height 100 with 6 lines of
		// 14 starts drawing at top + 12.
		for( int	y = top + ( ( height - linesPerPage * lineHeight ) >> 1 ) + 4,
				i = scrollOffset, imax = scrollOffset + linesPerPage; i < imax && i < lines.length; i++, y += lineHeight )
		{
			String line = lines[i];
			int len = line.length();
			if( len <= 0 ) continue;
			char word;
			int x = left;
			// 以 ~ 开头的行居中显示
			if( line.charAt( 0 ) == '~' )
			{
				line = line.substring( 1, len );
				x = (GameCanvas.getGame().width - font.stringWidth( line )) >>1;
				len = line.length();
				// The red-text markers take no width, so the line moves right by half of theirs.
				for( int j = 0; j < len; j++ )
					if( line.charAt( j ) == '[' || line.charAt( j ) == ']' ) x += font.charWidth( line.charAt( j ) ) >> 1;
			}
			for( int j = 0; j < len; j++ )
			{
				word = line.charAt( j );
				// [ 与 ] 之间的文字显示为红色
				if( word == '[' )
				{
					g.setColor( 0x00ff0000 );
					// The marker itself is skipped, so it takes no room on the line.
					continue;
				}
				else if( word == ']' )
				{
					g.setColor( textColor );
					continue;
				}
				g.drawChar( word, x, y, 0 );
				x += font.charWidth( word );
			}
		}
	}

	/**
	 * Action 2 moves forward and action 1 moves back. pageIndex is clamped to 0 through pageCount
	 * - 1, and scrollOffset to 0 through lineCount - linesPerPage, with the lower bound applied
	 * last so a short text stays at 0.
	 */
	protected final void scroll()
	{
		//按上下键滚动
		if (GameCanvas.getGame().action == 2) {
			pageIndex ++;
			scrollOffset++;
		} else if(GameCanvas.getGame().action == 1) 
		{
			pageIndex --;
			scrollOffset --;
		}
		pageIndex = Math.min( pageIndex, pageCount - 1 );
		pageIndex = Math.max( pageIndex, 0 );
		scrollOffset = Math.min( scrollOffset, lineCount - linesPerPage );
		scrollOffset = Math.max( scrollOffset, 0 );
	}

	/**
	 * Returns true when already on the last page and leaves the index there: with 3 pages, index 2
	 * steps to 3, is pulled back to 2, and true is returned.
	 */
	protected final boolean nextPage() {
			pageIndex++;
		if (pageIndex > pageCount - 1) {
			pageIndex = Math.min( pageIndex, pageCount - 1 );
			return true;
		}
		return false;
	}

/**
 * Breaks at characters rather than at words. Markup characters count as zero width, and '^' or a
 * newline ends the line even when it is empty, which gives a blank line.
 */
public static final String[] 
wrapText( String text, Font	font, int	wrapWidth )
{
			int	i, j, len, width = 0, charWidth;
			char	word;
	//存放每一行
	Vector container = new Vector();
			StringBuffer line = new StringBuffer();

  for (i = 0, len = text.length(); i < len; i++)
  {
    word = text.charAt(i);
    //计算当前字符的宽度
    charWidth = font.charWidth(word);

    if((word) == '[' || (word) == ']' || (word) == '~' || (word) == '^' || (word) == '\n'){
      charWidth = 0;
    }

    //判断是否是换行符
    if( word == '^' || word == '\n' )
    {
      container.addElement( line.toString() );
      line = new StringBuffer();
      width = 0;
      continue;
    }
    // A character joins the line while the running width stays under wrapWidth, and break
    // characters join regardless, so punctuation can overhang. With 6-pixel characters and
    // wrapWidth 20, three fit at 18, and the fourth, at 24, starts the next line with width 6.
    width += charWidth;
    //判断是否到达边界
    if ( width < wrapWidth || isBreakChar(word) )
      line.append(word);
    else
    {
      //保存当前行
      container.addElement( line.toString() );
      line = new StringBuffer();
      line.append( word );
      width = charWidth;
    }
  }

  // The last partial line is kept only if non-empty, so text ending in '^' adds no extra blank
  // line.
  if (line.length() > 0) container.addElement( line.toString() );

	//转换为字符串数组
  String[] lines = new String[container.size()];
  for (j = 0; j < lines.length; j++)
    lines[j] = (String) container.elementAt(j);

  return lines;
}

	private static final boolean isBreakChar( char c )
	{
		// Linear scan of the break set, which covers both ASCII and full-width punctuation.
		for( int i = breakChars.length - 1; i >= 0; i-- )
		{
			if( c == breakChars[i] )
				return true;
		}
		return false;
	}
}

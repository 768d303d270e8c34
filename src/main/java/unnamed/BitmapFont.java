package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Bitmap font that measures, wraps and draws text. Glyph lookup by binary search requires the
 * chars table to be sorted ascending.
 */
public final class BitmapFont {
	
	
	/*fields*/
	protected int spacing;
	
	
	/*local fields*/
	private char[] chars;
	private int glyphCount;
	
	
	/**
	 * An array storing "short" integers, which describes the widths of individual characters.
	 * For FONT_TYPE_DRAW fonts there are three values per character, the third one being the width
	 * used when measuring text. For FONT_TYPE_IMAGE fonts there is one width per character.
     */
	private short[] glyphWidths;
	
	/**
	 * The height of the font 
	 */
	private int height;
	
	/**
	 * The width of the ' ' character
	 */
	private int spaceWidth = 5;
	
	/**
	 * The linebreak character. wrapText() starts a new line after every occurrence of this character,
	 * and drawLines() strips it from the start and end of each line.
	 */
	private char lineBreak = '\n';
	
	/**
	 * The font type of this bitmap font, either FONT_TYPE_DRAW or FONT_TYPE_IMAGE. It defaults to FONT_TYPE_DRAW.
	 * Only FONT_TYPE_IMAGE fonts are rendered; their glyphs are drawn as filled rectangles.
	 */
	private int fontType;
	
	/**
	 * The glyph packets of a FONT_TYPE_IMAGE font: pairs of pixel position and run info per character.
	 */
	private short[][] glyphData;
	
	/**
	 * The color of the font.
	 */
	private int color;
	
	/**
	 * Determine whether this font has already been loaded or not.
	 */
	private boolean loaded;
	
	/**
	 * The color of the font shadow, or -1 for no shadow.
	 */
	private int shadowColor = -1;
	
	/*methods*/
	public final void load(InputStream in){
		DataInputStream dis;
		
		try{
			dis = new DataInputStream(in);
			/*import the bitmap font*/
			fontType = dis.readUnsignedByte();
			// The glyph count is a signed short, so a count above 32767 reads as negative and the
			// array allocation throws; the catch then leaves the font unloaded.
			glyphCount = dis.readShort();
			chars = new char[glyphCount];
			for(int i = 0; i < glyphCount; i++)
				chars[i] = dis.readChar();
			height = dis.readShort();
			if (fontType == FONT_TYPE_DRAW){
				byte flags;
				flags = dis.readByte();
				// Three values per glyph: index*3 and index*3+1 hold the first two values,
				// index*3+2 holds the measuring width.
				glyphWidths = new short[glyphCount * 3];
				/*import the data; the flags tell whether each value is stored as a short or a byte*/
				for(int i = 0; i < glyphWidths.length;){
					/*import the first value*/
					glyphWidths[i] = dis.readShort();
					// The short read just above is overwritten here, so every entry consumes an
					// extra two bytes before the flagged value. Changing that would change the
					// stream layout being read.
					if ((flags & 1) != 0){
						glyphWidths[i] = dis.readShort();
					}
					else{
						glyphWidths[i] = dis.readByte();
					}
					/*import the second value*/
					if ((flags & (1 << 1)) != 0){
						glyphWidths[++i] = dis.readShort();
					}
					else{
						glyphWidths[++i] = dis.readByte();
					}
					/*import the width*/
					if ((flags & (1 << 2)) != 0){
						glyphWidths[++i] = dis.readShort();
					}
					else{
						glyphWidths[++i] = dis.readByte();
					}
					
					i++;
				}
			}//End if the font type is rendered by drawing
			else if (fontType == FONT_TYPE_IMAGE){
				color = dis.readInt();
				glyphWidths = new short[glyphCount];
				/*import the widths*/
				for(int i = 0; i < glyphCount; i++){
					// Widths are unsigned bytes, 0 to 255; a zero width would make the division
					// and modulo in drawString throw.
					glyphWidths[i] = (short)dis.readUnsignedByte();
				}
				/*import the glyphData*/
				glyphData = new short[glyphCount][];
				// One flag selects the pair-count size and the pixel position size for every glyph
				// at once.
				boolean import16Bit = dis.readBoolean();
				for(int i = 0; i < glyphCount; i++){
					int numberOfPairs;
					/*import the number of pairs in the current glyph*/
					if (import16Bit){
						numberOfPairs = dis.readShort();
					}
					else{
						numberOfPairs = dis.readUnsignedByte();
					}
					
					/*initialize the glyph*/
					glyphData[i] = new short[numberOfPairs << 1];
					/*Import the data*/
					for(int j = 0; j < numberOfPairs; j++){
						if (import16Bit){
							glyphData[i][j * 2] = dis.readShort();
						}
						else{
							glyphData[i][j * 2] = (short)dis.readUnsignedByte();
							// Redundant with readUnsignedByte, but it keeps the value in 0..255 if
							// the read is ever changed to a signed byte.
							glyphData[i][j * 2] &= 0xFF;
						}
						glyphData[i][j * 2 + 1] = (short)dis.readUnsignedByte();
						glyphData[i][j * 2 + 1] &= 0xFF;
					}
				}
			}

			// Set only when every read succeeds; drawString refuses to draw while this is false.
			loaded = true;
		}
		catch(Exception ex){
			// Any read failure, including a truncated stream, leaves the font partly filled and
			// not loaded.
			ex.printStackTrace();
		}
	}
	
	public final int stringWidth(String text){
		int width = 0;
		/*read all the chars*/
		int glyphWidth;
		int charID;
		char c;
		for(int i = 0; i < text.length(); i++){
			c = text.charAt(i);
			if (c == ' '){
				width += spaceWidth;
				continue;
			}
			/*get the character index*/
			charID = charIndex(c);
			/*if it's not found*/
			if (charID == -1){
				// Unknown characters count as two spaces, except CR and LF, which take no width.
				if (c != '\r' && c != '\n') width += (spaceWidth << 1);
				continue;
			}
			/*Compute the width*/
			if (fontType == FONT_TYPE_DRAW){
				glyphWidth = glyphWidths[charID * 3 + 2];
			}
			else{
				glyphWidth = glyphWidths[charID];
			}
			/*Add the width*/
			width += glyphWidth;
			// A shadow extends one pixel on each side, so each shadowed glyph adds 2 to its width.
			width += shadowColor == -1? 0 : 2;
		}
		
		return width;
	}
	
	/**
	 * Line wrap the text
	 * 
	 * @param text The string to line wrap
	 * @param wrapWidth The maximum width of the wrapped text
	 * @param detectColorTag Not used; lines are always broken after the line break character
	 * @return An array holding the number of lines, the start offset of each line, the total length
	 *         and the line break character, or null if the text is empty.
	 */
	public final short[] wrapText(String text, int wrapWidth, boolean detectColorTag){
		String[] lines;
		// Empty or null text gives null rather than an array with zero lines.
		if(text != null && text.length() != 0){
			Vector lineList;
			String str;
			int subStart = 0;
			int i = 0;
			
			lineList = new Vector();
			// Starts at index 1 so that every candidate line holds at least one character and
			// cannot loop on an empty one; runs to the length so the last character is measured too.
			while(++i <= text.length()){
				/*Break the line after a line break character*/
				if (text.charAt(i - 1) == lineBreak){
					str = text.substring(subStart, i);
					lineList.addElement(str);
					subStart = i;
					continue;
				}
				str = text.substring(subStart, i);
				// When the line with character i-1 is too wide, that character is dropped and the
				// next line starts with it. A single glyph wider than wrapWidth still ends up as
				// its own line: a line is never cut before its first character.
				if(stringWidth(str) > wrapWidth && i - 1 > subStart){
					/*add the string*/
					str = str.substring(0, str.length() - 1);
					
					lineList.addElement(str);
					/*move pointer*/
					subStart = i - 1;
					// Stepping back re-measures starting from the new line, so the loop moves
					// forward only one character per pass.
					i--;
				}
			}
			/*Add the remainder, unless the text ended with a line break*/
			if(subStart < text.length()){
				str = text.substring(subStart, text.length());
				lineList.addElement(str);
			}
			if(lineList.size() > 0){
				lines = new String[lineList.size()];
				lineList.copyInto(lines);
			}
			else{
				lines = null;
			}
		}
		else{
			lines = null;
		}
		
		if(lines != null){
			short[] lineArray;
			int offset;
			
			/*initialize the line array*/
			lineArray = new short[3 + lines.length];
			/*Set the number of lines*/
			lineArray[0] = (short)lines.length;
			/*Place the markers*/
			offset = 0;
			for(int i = 0; i < lines.length; i++){
				// Each marker is a start offset into text. Lines "ab\n","cd" give [2,0,3,5,'\n'],
				// so marker i+1 is also the end of line i.
				lineArray[i + 1] = (short)offset;
				offset += lines[i].length();
			}
			/*Place the line break character*/
			lineArray[lineArray.length - 2] = (short)offset;
			lineArray[lineArray.length - 1] = (short)lineBreak;
			
			return lineArray;
		}
		
		return null;
	}
	
	public final void drawLines(GraphicsWrapper g, String text, short[] lineArray, int startLine, int lineCount, int x, int y, int alignment){
		/*temp the line break character*/
		char savedLineBreak = lineBreak;
		// The break char sits at index count+2, which is the last element of a wrapText array.
		lineBreak = (char)lineArray[lineArray[0] + 2];
		/*Compute the offset in Y direction*/
		int blockHeight = lineCount * (height + spacing) - spacing;
		if ((alignment & ANCHOR_VCENTER) != 0){
			y -= blockHeight >> 1;
			// The whole block is shifted up here, so each line is drawn top-anchored to avoid
			// shifting it a second time.
			alignment -= ANCHOR_VCENTER;
			alignment |= ANCHOR_TOP;
		}
		else if ((alignment & ANCHOR_BOTTOM) != 0){
			y -= blockHeight;
			alignment -= ANCHOR_BOTTOM;
			alignment |= ANCHOR_TOP;
		}
		/*Read from start to end*/
		String curLine;
		boolean containsLineBreak;
		for(int i = 0; i < lineCount; i++){
			/*check for empty line*/
			curLine = text.substring(lineArray[startLine + i], lineArray[startLine + i + 1]);
			containsLineBreak = false;
			/*Strip off line breaks at the start*/
			while(curLine.charAt(0) == lineBreak){
				if(curLine.length() == 1){
					containsLineBreak = true;
					break;
				}
			
				curLine = curLine.substring(1);
			}
			if(!containsLineBreak){
				/*Strip off line breaks at the end*/
				int strLength;
				while(curLine.charAt(strLength = curLine.length() - 1) == lineBreak){
					curLine = curLine.substring(0, strLength);
				}
				/*Draw the string*/
				drawString(g, curLine, x, y, alignment);
				y += height + spacing;
			}
			else{
				y += height + spacing;
			}
		}
		
		lineBreak = savedLineBreak;
	}
	
	public final void drawString(GraphicsWrapper g, String text, int x, int y, int alignment){
		/*error checking*/
		if(fontType == FONT_TYPE_DRAW || !loaded || text == null)
			return;
		/*adjust the initial X and Y according to the alignment parameter. The center alignment*/
		int strWidth = stringWidth(text);
		if((alignment & ANCHOR_HCENTER) != 0){
			x -= strWidth >> 1;
		}
		/*right alignment*/
		else if((alignment & ANCHOR_RIGHT) != 0){
			x -= strWidth;
		}
		/*Adjust the vertical alignment*/
		if((alignment & ANCHOR_VCENTER) != 0){
			y -= height >> 1;
		}
		else if((alignment & ANCHOR_BOTTOM) != 0){
			y -= height;
		}
		
		/*If any of the parameters are invalid*/
		if(g == null || fontType == FONT_TYPE_DRAW || !loaded || text == null)
			return;
		/*Read the string*/
		int charID = 0;
		char c;
		for(int i = 0; i < text.length(); i++){
			c = text.charAt(i);
			/*for the case of space character*/
			if(c == ' '){
				x += spaceWidth;
				continue;
			}
		
			/*Find the character corresponding to the given char*/
			charID = charIndex(c);
			
			/*if the character is found*/
			if(charID != -1){
				if(fontType == FONT_TYPE_IMAGE){
					g.setColor(color);
					int iterator = 0;
					short pixelCoordinate;
					short packetInfo;
					
					/*Each packet holds a pixel position and a run length. When vertical is non-zero the
					 * run is drawn as a vertical line, otherwise as a horizontal line.*/
					
					int column;
					int row;
					int run;
					int vertical;
					int packetSize = glyphData[charID].length;
					int glyphWidth = glyphWidths[charID];
					/*Draw the shadow if needed*/
					if (shadowColor != -1){
						for(iterator = 0; iterator < packetSize; iterator += 2){
							pixelCoordinate = glyphData[charID][iterator];
							// The packet position is a linear index into the glyph box: with width
							// 6, position 14 is column 2, row 2.
							column = pixelCoordinate % glyphWidth;
							row = pixelCoordinate / glyphWidth;
							/*Extract the line width*/
							packetInfo = glyphData[charID][iterator + 1];
							// The low 7 bits hold the run length, 0 to 127; bit 7 sets the
							// direction.
							run = packetInfo & 127;
							
							/*Extract the direction of the run*/
							vertical = (packetInfo >> 7) & 0x1;
							
							/* Draw the packets */
							g.setColor(shadowColor);
							if(vertical != 0){
										
								// The shadow is the run offset diagonally by one pixel in all four
								// directions, drawn beneath the glyph.
								g.fillRect(x + column - 1, y + row - 1, 1, run);
								g.fillRect(x + column - 1, y + row + 1, 1, run);
								g.fillRect(x + column + 1, y + row - 1, 1, run);
								g.fillRect(x + column + 1, y + row + 1 , 1, run);
							}
							else{
								g.fillRect(x + column - 1, y + row + 1, run, 1);
								g.fillRect(x + column - 1, y + row - 1, run, 1);
								g.fillRect(x + column + 1, y + row + 1, run, 1);
								g.fillRect(x + column + 1, y + row - 1, run, 1);
							}
							
							g.setColor(color);
						}
					}
					for(iterator = 0; iterator < packetSize; iterator += 2){
						pixelCoordinate = glyphData[charID][iterator];
						column = pixelCoordinate % glyphWidth;
						row = pixelCoordinate / glyphWidth;
						/*Extract the line width*/
						packetInfo = glyphData[charID][iterator + 1];
						run = packetInfo & 127;
						
						/*Extract the direction of the run*/
						vertical = (packetInfo >> 7) & 0x1;
						
						/* Draw the packets */
						if(vertical != 0){
									
							g.fillRect(x + column, y + row, 1, run);
						}
						else{
							g.fillRect(x + column, y + row, run, 1);
						}
					}
					
					/*Advance the pointer by the size of the char*/
					x += glyphWidth;
				}
			}//End the given character is found
			// An unknown character leaves the gap that stringWidth counts for it.
			else if (c != '\r' && c != '\n') x += spaceWidth << 1;
			
		}//End reading the string
	}
	
	/**
	 * Sets the line spacing. The spacing is always set to 3.
	 */
	public final void setSpacing(int spacing){
		// The argument is ignored.
		this.spacing = 3;
	}
	
	public final int getHeight(){
		return height;
	}
	
	public final void setLineBreak(char c){
		lineBreak = c;
	}
	
	public final void setColor(int newColor){
		color = newColor;
	}
	
	public final int getColor(){
		return color;
	}
	
	private int charIndex(char c){
		// Codes outside the table's first and last characters fail fast. An empty table makes
		// these reads throw.
		if ((c < chars[0]) || (c > chars[glyphCount - 1]))
			return -1;

		int bottom, top, half, midChar;
		bottom = 0;
		top = glyphCount;
		half = bottom + (top - bottom) / 2;
		midChar = -1;
		/*Binary search for the character and return the ID*/
		while((top != bottom) && (midChar = chars[half]) != c){
			// Stops once the range can no longer shrink; the final check then reports a miss.
			if (half == bottom || half == top) break;
			if(c > midChar){
				bottom = half;
				half = bottom + (top - bottom) / 2;
			}
			else{
				top = half;
				half = bottom + (top - bottom) / 2;
			}
		}

		return ((top != bottom) && (midChar == c)) ? half : -1;
	}
	
	public static final byte 
			ANCHOR_HCENTER = 1,
			ANCHOR_VCENTER = 2,
			ANCHOR_RIGHT = 8,
			ANCHOR_BOTTOM = 32,
			ANCHOR_TOP = 16,
			FONT_TYPE_IMAGE = 1,
			FONT_TYPE_DRAW = 0
	;
}

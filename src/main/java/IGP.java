/*
 * Runs a self-contained promotion screen inside a MIDlet: it reads page and list URLs from
 * application properties, loads strings, a bitmap font and images from the /dataIGP resource, then
 * draws the pages on a 128 by 149 area and moves between them. The caller calls initialize once,
 * then enterIGP before each visit, then updateIGP with a key code and paintIGP on every frame
 * until updateIGP returns true. All state lives in static fields, so the loading step, the current
 * page and the read cursor dataOffset are shared by every call. Only pages whose URLs pass the
 * checks enter ValidPagesIdx, and page navigation cycles through that array.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class IGP
{

	/**
	 * Resource path kept between Lib_Open and Lib_Close; Lib_GetData reopens the resource by this
	 * name when the chunks were not preloaded.
	 */
	static String _lib_sFileName;
	static int  _lib_nChunks ;       // Nb de fichiers dans la librairie
	static int[]  _lib_pOffset ; // Pointeur sur offset des fichiers
	static byte[][] _lib_pData;      // Pointeurs sur fichiers charges
	/**
	 * Read cursor shared by readInt, readByte and readImage; each loadResources step resets it to
	 * 0 before it parses a chunk.
	 */
	static int dataOffset;

	// Font
	private static byte[][] fontDescriptor;
	/**
	 * Height of the space glyph (code 32), used as the line height of the bitmap font.
	 */
	private static int fontHeight;
	/**
	 * Index 0 is the font image as stored, index 1 the same image with palette entry 1 turned red
	 * by createFont; drawColor selects between them.
	 */
	private static Image[] fontImage;
	static int drawColor;
	/**
	 * Added after every glyph and between lines; at -1, adjacent glyphs and adjacent lines overlap
	 * by one pixel.
	 */
	static int char_spacing = -1, line_spacing = -1;
	static int s_line_w[], s_text_h, s_text_w;	// width of each line and size of the last measured string

	/**
	 * One-shot flag: when set, the next drawString only measures into s_text_w and s_text_h,
	 * clears the flag and draws nothing, so a null Graphics is accepted.
	 */
	static boolean bDetermineSizeOnly = false;

	/**
	 * Indexed by list number 0 to 2; without redirection, item properties are named prefix + "-" +
	 * key, for example URL-WN-GILG.
	 */
	static final String PAGE_LIST_PREFIXES[] = {"URL-WN", "URL-BS", "URL"};
	static String s_URL_TEMPLATE_GAME;
	static boolean b_useIGPRedir;
	/**
	 * All strings stored back to back as bytes; _StrMgr_Offsets[i] is the end of string i,
	 * including one terminator byte.
	 */
	static byte[] _StrMgr_Pack;
	static short[] _StrMgr_Offsets;
	/**
	 * Counts painted frames while a red arrow is shown; once it passes 4, both red flags are
	 * cleared.
	 */
	static int _arrowPressedCounter;
	static boolean _redArrowLeft, _redArrowRight;
	static int s_box_color;

	static MIDlet MidletInstance;

	/**
	 * Receives the URL of the selected page or list item; this class only writes it.
	 */
	static String URLPlatformRequest;


	static boolean IsAvailable; // If the IGP has at least one page valid & available.

	// Engine state
	static int CurrentState, CurrentPage, CurrentPageIdx;
	/**
	 * CurrentLoadingStep runs from -1 up past TotalLoadingSteps during state 0, and it also drives
	 * the progress bar.
	 */
	static int CurrentLoadingStep, TotalLoadingSteps;

	static int ValidPages;
	/**
	 * Page numbers 0 to 7 that passed validation, in parse order; CurrentPageIdx indexes this
	 * array and CurrentPage holds the selected entry.
	 */
	static int[] ValidPagesIdx;

	// Resources
	static Image[] GlobalImages;
	/**
	 * Indexed by page number; list pages and page 3 keep the spinner GlobalImages[6] here.
	 */
	static Image[] PageImages;
	/**
	 * LIST_Images[list][item] uses the position of the item in its key list, not its compact
	 * position.
	 */
	static Image LIST_Images[][];

	/**
	 * Compact per list: entry k is the URL of the k-th valid item.
	 */
	static String LIST_URLs[][];
	static int ValidLISTIdx[][];	// Index of valid items in the list
	static int LIST_Texts[][];		// Indirection for I18N
	static int LIST_nbItems[];

	// Currently selected list info
	static int currentList, currentList_nbItems, LIST_visibleItemCount, s_igpListDisplayItemStart, s_ItemListIndex;

	/**
	 * Indexed by page number; an empty string means the page is shown without a button.
	 */
	static String PageURLs[];
	/**
	 * String index of the page title; initPage sets it equal to the page number.
	 */
	static int pageTextId;
	static boolean bDisplayButton;
	static byte s_displaySoftKeys;		// bit 1: OK, bit 2: BACK
	static boolean bIsListPage; 
	static boolean bIsSplashPage;
	static int iButtonStringId; // Index of the string for the flashing button

	// Flashing button
	static int box_w;
	static int box_h;
	static int box_x;
	static int box_y;


	// Promo image for IGP PROMOTION
	static Image PagePromotionImage;

	// Text for IGP PROMOTION
	static String s_textPt;
	static String StringLoading;

	/**
	 * Operator link and operator name; s_nameOperator stays non-null only when both the operator
	 * list URL and URL-OPTXT are valid.
	 */
	static String s_urlOperator;
	static String s_nameOperator;
	
	
	

	// ##############################################################
	// lcdui.Graphics util
	// ##############################################################

	// Gradient, mirrored around the middle of the screen
	private static void drawGradient(Graphics g,
			int x, int y, int width, int height, int rgbStart, int rgbEnd)
	{   
		// Splits two 0xRRGGBB colours into channels; the red shift is unmasked, so both inputs are
		// expected to fit in 24 bits.
		int r1 = rgbStart>>16;
		int g1 = (rgbStart >> 8) & 0xff;
		int b1 = rgbStart & 0xff;
		int r2 = rgbEnd>>16;
		int g2 = (rgbEnd >> 8) & 0xff;
		int b2 = rgbEnd & 0xff;

		// Row 74 is the mirror line, and the two clamps keep the band within 149 rows and 128
		// columns.
		int s, centre = 74;
		if(y+height > 149) height = 149 - y;
		if(x+width > 128) width = 128 - x;


		int rd = (r2 - r1), gd = (g2 - g1), bd = (b2 - b1);


		int halfHeight = 74, r = r1, gr = g1, b = b1;


		// s is the absolute row, not the offset from y. Above the centre the colour moves from
		// start toward end, at the centre it jumps to the end colour, and below the centre a
		// negative s moves it back. Example: row 37 gives r1 + rd*37/74, halfway; row 111 gives r2
		// + rd*(-37)/74, also halfway, so the band is symmetric.
		for (int i=y; i < y+height; i++) {

			if(i < centre)
				s = i;
			else if(i == centre)
			{
				r = r2;
				gr = g2;
				b = b2;
				s = 0;
			}
			else
				s = centre - i;

			g.setColor( 
					(r + (rd*s/halfHeight)),
					(gr + (gd*s/halfHeight)),
					(b + (bd*s/halfHeight)));

			g.drawLine(x,i, x+width,i);
		}
	}

	private static void drawProgressBar(Graphics g, int y, int progressBarWidth, int currentProgress, int maxProgress)
	{
		// The clamp keeps the fill inside the frame; maxProgress must be nonzero.
		if(currentProgress > maxProgress) currentProgress = maxProgress;

		final int w = 128, line_h = 3, border = 1, marg=1;
		// The fill scales to the inner width, which is the bar width less a 1-pixel border and a
		// 1-pixel margin on each side. Example: width 96 and progress 3 of 6 give 3*92/6 = 46, and
		// x = (128-96)/2 = 16 centres the bar.
		int pw = currentProgress * (progressBarWidth - (2*border) - (2*marg)) / maxProgress;
		int x = (w - progressBarWidth) / 2;

		g.setColor(0xFFFFFF);
		g.drawRect(x, y, progressBarWidth, 6);


		g.setColor(0xFF0000);
		// The fill starts border+marg pixels inside the frame and is 3 pixels high within the
		// 6-pixel frame.
		g.fillRect(x + border + marg, y + border + marg, pw + 1, line_h);

	}

	/////////////////////////////
	// Fonction de traitement chunks
	//////////////////////////////

	private static boolean Lib_Open(String sFileName, boolean bLoadDatas)
	{
		// Reads the chunk table: a 16-bit little-endian count n, then n 32-bit little-endian
		// offsets measured from the end of that header. Chunk i spans offset[i] to offset[i+1], so
		// the last offset only marks an end and n-1 chunks are usable. Any previous library is
		// released first, and any exception, including an absent resource, returns false.
		Lib_Close();

		// Open file and read offsets
		_lib_sFileName = sFileName;
		try {
			System.gc();
			// Class.getResourceAsStream with an absolute name such as /dataIGP resolves from the
			// root of the JAR.
			InputStream flux = _lib_sFileName.getClass().getResourceAsStream(_lib_sFileName);
			System.gc();

			_lib_nChunks = flux.read() & 0x000000FF;
			_lib_nChunks += (flux.read() & 0x000000FF) << 8;
			_lib_pOffset = new int[_lib_nChunks];
			for(int i = 0; i < _lib_nChunks; i++)
			{
				_lib_pOffset[i] = flux.read() & 0x000000FF;
				_lib_pOffset[i] += (flux.read() & 0x000000FF) << 8;
				_lib_pOffset[i] += (flux.read() & 0x000000FF) << 16;
				_lib_pOffset[i] += (flux.read() & 0x000000FF) << 24;

			}

			// Preloading reads the chunks back to back right after the header, so the data lines
			// up with the offsets only when they start at 0 and leave no gaps. A zero-length chunk
			// gets no array and stays null.
			if(bLoadDatas)
			{
				_lib_pData = new byte[_lib_nChunks][];
				for(int i = 0; i < _lib_nChunks - 1; i++)
				{
					int len;
					if((len = _lib_pOffset[i+1]-_lib_pOffset[i]) > 0)
					{
						_lib_pData[i] = new byte[len];
						// A read may return fewer bytes than asked.
						for(int n, read = 0; read < len; read += n)
							if((n = flux.read(_lib_pData[i], read, len - read)) < 0) break;
					}
				}
			}

			flux.close();
		} catch(Exception e) {
			return false;
		}
		System.gc();

		return true;
	}

	/**
	 * Dropping the references lets the arrays be collected; afterwards Lib_GetData returns null
	 * for every index because _lib_nChunks is 0.
	 */
	private static void Lib_Close()
	{
		_lib_sFileName = null;
		_lib_pOffset = null;
		_lib_pData = null;
		_lib_nChunks = 0;
		System.gc();
	}

	/**
	 * Returns chunk nIndex from preloaded memory or, when Lib_Open did not preload, by reopening
	 * the resource and skipping the header and all preceding chunk bytes. With preloaded data,
	 * bCopyData false returns the shared array, so any change to it persists; true returns a copy.
	 * Indexes out of range and zero-length chunks give null.
	 */
	private static byte[] Lib_GetData(int nIndex, boolean bCopyData)
	{

		if((nIndex < 0) || (nIndex >= _lib_nChunks - 1)) return null;

		int len;
		if((len = (_lib_pOffset[nIndex+1]-_lib_pOffset[nIndex])) == 0) return null;

		if(_lib_pData != null)
		{
			if(!bCopyData) return _lib_pData[nIndex];
			byte[] chunk = new byte[len];
			System.arraycopy(_lib_pData[nIndex], 0, chunk, 0, len);
			return chunk;
		}


		byte[] chunk = null;
		InputStream flux = null;
		try
		{
			// Open file and read offsets
			flux = _lib_sFileName.getClass().getResourceAsStream(_lib_sFileName);

			// Allocate memory and load file in
			flux.skip(2 + (4 * _lib_nChunks) + _lib_pOffset[nIndex]);
			// The skip is the header size 2 + 4*n plus the chunk offset; for example, 11 chunks
			// and offset 300 skip 346 bytes.
			chunk = new byte[len];
			flux.read(chunk);

			flux.close();
		} catch(Exception e) {}
		System.gc();

		return chunk;
	}


	/**
	 * Unsigned 16-bit little-endian value at dataOffset, which then moves on by 2; bytes 0x34,
	 * 0x12 read as 0x1234.
	 */
	private static int readInt(byte[] b){return (b[dataOffset++] & 0xff) + ((b[dataOffset++] & 0xff) << 8);}
	private static byte readByte(byte[] b){return (byte)(b[dataOffset++] & 0xff);}

	/**
	 * Each embedded image is a 16-bit length followed by that many encoded bytes; the cursor ends
	 * just past the image.
	 */
	private static Image readImage(byte[] b){
		int length = readInt(b);
		Image image = Image.createImage(b, dataOffset, length);
		dataOffset += length;
		return image;}


	/**
	 * Recolours a palette image held in data from dataOffset for length bytes: it rewrites one
	 * PLTE entry and that chunk's CRC in place, then decodes the image. The array itself changes,
	 * so an image that must keep the old colours has to be decoded from these bytes before this
	 * call.
	 */
	private static Image createFont(byte[] data, int dataOffset, int length, int nbCols, int col)
	{
		// Locate position of PLTE chunk
		int posPLTEChunk = 0;
		// Scans for the ASCII chunk type PLTE and stops at the first match, since posPLTEChunk
		// then becomes nonzero; the 4 bytes before the type hold the big-endian data length.
		for(int i = dataOffset; posPLTEChunk == 0 && i < (dataOffset + length); i++)
		{
			if( ((data[i] & 0xFF) == 0x50)
					&&   ((data[i+1] & 0xFF) == 0x4C)
					&&  ((data[i+2] & 0xFF) == 0x54)
					&& ((data[i+3] & 0xFF) == 0x45))
			{
				posPLTEChunk = i;
			}
		}

		// Get chunk length
		int chunkLength = (( data[posPLTEChunk-4] << 24 ) & 0xff000000)
		+ (( data[posPLTEChunk-3] << 16 ) & 0x00ff0000)
		+ (( data[posPLTEChunk-2] << 8  ) & 0x0000ff00)
		+ (( data[posPLTEChunk-1] << 0  ) & 0x000000ff);

		// Change the palette entry nbCols to the color passed in parameter
		data[posPLTEChunk+4+3*nbCols+0] = (byte)((col & 0xff0000)>>16);
		// With the write above, this sets palette entry nbCols, whose 3 RGB bytes start 4 +
		// 3*nbCols after the type; nbCols 1 and col 0xff0000 put 0xFF, 0x00, 0x00 at type+7 to
		// type+9.
		data[posPLTEChunk+4+3*nbCols+1] = (byte)((col & 0x00ff00)>>8);
		data[posPLTEChunk+4+3*nbCols+2] = (byte)(col & 0x0000ff);


		// Compute CRC 32 (Cyclic Redundancy Check)
		byte[] CRCChunk = new byte[chunkLength+4];

		// The PNG CRC covers the 4 type bytes plus chunkLength data bytes, which is exactly the
		// span this copy takes.
		System.arraycopy(data, posPLTEChunk, CRCChunk, 0, chunkLength+4);

		long c;
		// Standard CRC-32 table for the reflected polynomial 0xEDB88320, rebuilt on every call.
		long[] crc_table = new long[256];
		// Make the table for a fast CRC.
		for (int i = 0; i < 256; i++) {
			c = i;
			for (int j = 0; j < 8; j++) {
				if((c & 1) == 1)
					c = 0xedb88320L ^ (c >> 1);
				else
					c = c >> 1;
			}
			crc_table[i] = c;
		}


		long crcLong = 0xffffffffL;
		for (int n = 0; n < CRCChunk.length; n++) {
			// The byte is sign-extended in the XOR, but the & 0xff after it keeps the table index
			// within 0 to 255.
			crcLong = crc_table[(int)(crcLong ^ CRCChunk[n]) & 0xff] ^ (crcLong >> 8);
		}
		crcLong ^= 0xffffffffL;

		// Write the new CRC after the chunk
		data[posPLTEChunk+4+chunkLength+0] = (byte)((crcLong & 0xff000000L) >> 24);
		// With the line above, this stores the CRC big-endian in the 4 bytes that follow the chunk
		// data, where PNG expects it.
		data[posPLTEChunk+4+chunkLength+1] = (byte)((crcLong & 0x00ff0000L) >> 16);
		data[posPLTEChunk+4+chunkLength+2] = (byte)((crcLong & 0x0000ff00L) >>  8);
		data[posPLTEChunk+4+chunkLength+3] = (byte)((crcLong & 0x000000ffL) >>  0);

		System.gc();
		return Image.createImage(data, dataOffset, length);
	}

	/**
	 * Builds a String from the pack for idx of 1 or more: it starts where string idx-1 ended and
	 * drops the terminator byte. Example: offsets 5 and 12 for idx-1 and idx give start 5 and
	 * length 6. The bytes are converted with the platform default encoding.
	 */
	private static String getString(int idx)
	{
		int start = _StrMgr_Offsets[idx-1] & 0x0000FFFF;
		int len = (_StrMgr_Offsets[idx] & 0x0000FFFF) - start - 1;

		return new String(_StrMgr_Pack, start, len);
	}

	/**
	 * Slices the pack the same way as getString but also accepts idx 0, which starts at byte 0,
	 * and returns early on an empty string.
	 */
	private static void drawString(int idx, Graphics g, int x, int y, int anchor)
	{
		int start = idx==0 ? 0 : _StrMgr_Offsets[idx-1] & 0x0000FFFF;
		int len = (_StrMgr_Offsets[idx] & 0x0000FFFF) - start - 1;
		if(len == 0) return;
		drawString(_StrMgr_Pack, start, len, g, x, y, anchor);
	}

	/**
	 * Draws a Java string with the bitmap font through its byte encoding, passing the character
	 * count as the length.
	 */
	private static void drawString(String str, Graphics g, int x, int y, int anchor)
	{
		drawString(str.getBytes(), 0, str.length(), g, x, y, anchor);
	}

	// ************************
	// UTIL PART
	// ***********************

	final static byte CODE_COL = 0x00;
	/**
	 * Control bytes in packed strings: 0x0A breaks the line, and 0x00 is followed by a font colour
	 * index.
	 */
	final static byte CODE_NEW_LINE = 0x0A;
	/**
	 * Value that getRedirLink returns as is instead of putting it into the template.
	 */
	final static String URL_RAZ = "DEL";


	/**
	 * Makes two passes over the bytes. The first sums each line's width into s_line_w and sets
	 * s_text_w and s_text_h; the second draws glyph by glyph from the font sheet and aligns each
	 * line by its own measured width. fontDescriptor[c] holds the x, y, width and height of glyph
	 * c in the sheet, and s_line_w must already exist, which enterIGP provides.
	 */
	private static void drawString(byte[] strBytes, int offset, int len, Graphics g, int x, int y, int anchor)
	{
final int MAX_LINES = 10;	// maximum number of lines
		s_line_w[0] = 0;	// For the 1st line
		int s_line = 0;		// to calculate the size of each line (in pixel)
		s_text_w = 0;

		// Discover if the string is multi-lines.
		for (int c = offset; c < offset+len; c++)
		{
			// Measuring pass: bytes 0 and 1 add no width, and every other byte adds its glyph
			// width plus char_spacing.
			int strByteUnSigned = strBytes[c]&0xFF;
			if (strByteUnSigned == CODE_NEW_LINE && s_line < MAX_LINES)
			{
				// Removes the spacing added after the line's last glyph before comparing with the
				// widest line.
				s_line_w[s_line] -= char_spacing;

				if(s_line_w[s_line] > s_text_w)
					s_text_w = s_line_w[s_line];

				// Change line
				s_line_w[++s_line] = 0;
			}
			else if (strByteUnSigned == CODE_COL
					|| strByteUnSigned == 1)
				continue;
			else
				s_line_w[s_line] += fontDescriptor[strByteUnSigned][2] + char_spacing;
		}
		// Same removal for the last line. Example with char_spacing -1: glyphs 5 and 6 wide sum to
		// (5-1)+(6-1) = 9, then +1 gives 10, which is 5+6-1.
		s_line_w[s_line] -= char_spacing;
		if(s_line_w[s_line] > s_text_w) s_text_w = s_line_w[s_line];

		// The height counts every line plus one line_spacing between each pair of lines: 2 lines,
		// fontHeight 8 and line_spacing -1 give 15.
		s_text_h = (s_line + 1) * fontHeight + s_line * line_spacing;

		if(bDetermineSizeOnly)
		{
			bDetermineSizeOnly = false;
			return;
		}

		// Shifts down by half the total extra line spacing; with integer division, a spacing of -1
		// over 2 lines shifts by 0.
		y += (s_line * line_spacing) / 2;

		// BOTTOM moves y up by the whole block height and VCENTER by half of it; TOP leaves y
		// unchanged.
		if ((anchor & Graphics.BOTTOM) != 0) y -= s_text_h;
		else if ((anchor & Graphics.VCENTER) != 0) y -= s_text_h >> 1;

		int curLine = 0;
		boolean newLine = true;

		int curX = x;

		for (int curOff = offset; curOff < offset + len; curOff++)
		{

			int strByteUnSigned = strBytes[curOff]&0xFF;

			// At the start of each line x is anchored again from that line's own width, so each
			// line of multi-line text is aligned separately.
			if (newLine)
			{
				newLine = false;
				curX = x;
				if ((anchor & Graphics.RIGHT) != 0) curX -= s_line_w[curLine];
				else if ((anchor & Graphics.HCENTER) != 0) curX -= s_line_w[curLine] >> 1;
			}

			if (strByteUnSigned == CODE_NEW_LINE && curLine < MAX_LINES )
			{
				newLine = true;
				y += fontHeight + line_spacing;
				curLine++;
			}
			else if (strByteUnSigned == CODE_COL)
			{
				// The next byte is the index of the font color
				drawColor = strBytes[++curOff]&0xFF;
			}
			else
			{
				// Clipping to the glyph cell keeps drawRegion from showing neighbouring glyphs of
				// the sheet; drawColor picks the plain or the red font image.
				g.setClip(curX, y,
						fontDescriptor[strByteUnSigned][2],
						fontDescriptor[strByteUnSigned][3]);

				g.drawRegion(fontImage[drawColor], fontDescriptor[strByteUnSigned][0],
						fontDescriptor[strByteUnSigned][1], fontDescriptor[strByteUnSigned][2],
						fontDescriptor[strByteUnSigned][3], 0, curX, y, Graphics.LEFT | Graphics.TOP);
				curX += fontDescriptor[strByteUnSigned][2] + char_spacing;
			}
		}

		// Restores the full clip and the default colour, so a colour code inside one string does
		// not carry into the next call.
		g.setClip(0, 0, 128, 149);
		drawColor = 0;
		return;
	}


	//////////////////////////////
	// moteur start
	//////////////////////////////

	public static void initialize(MIDlet midlet)
	{
		MidletInstance = midlet;

		// Read URL, check it and parse it.
		readAndParseURLs();

		// Loading runs steps 0 to 4, then the current page's images at step 5 and closing the
		// library at step 6; updateIGP leaves state 0 once the counter passes this value.
		TotalLoadingSteps = 6;
	}



	//Check if an URL is valid, depending on wanted type
	private static boolean checkURL(String url, int check_mode)
	{
		// check_mode:
		// * bit0 NULL    &0x1
		// * bit1 DEL     &0x2
		// * bit2 NO / 0  &0x4


		if(url == null)
		{
			if((check_mode & 0x01) == 0) return true;// if "do not touch if NULL", then return true
			else return false;									// if "return false if NULL", then return false
		}
		// Example: mode 0x07 rejects null, blank, "del", " no " and "0"; mode 0x02 rejects only
		// DEL, and null passes it because bit 0 is clear.
		String urltrim = url.trim();
		if
		(
				((check_mode & 0x01) != 0 && urltrim.length()== 0)			// check NULL
				||  ((check_mode & 0x02) != 0 && (urltrim.toUpperCase()).compareTo("DEL")== 0)			// check DEL
				|| ((check_mode & 0x04) != 0 && ((urltrim.toUpperCase()).compareTo("NO") == 0 || (urltrim.toUpperCase()).compareTo("0") == 0))

		) return false;// remove..

		return true;
	}

	// Build the URL of a section by putting its value into the "XXXX" of the URL template
	private static String getRedirLink(String AppIGP_str, String sectionName, String s_URL_template)
	{
		String s_URL_IGP = "";

		try
		{
			if(s_URL_template == null || AppIGP_str == null || sectionName == null)
				return s_URL_IGP;	// return ""


			// -> Get section [sectionName]="..."

			String s_sectionName = sectionName + "=";	// ex : sectionName="BRBO"

			// indexOf finds the first occurrence of the key plus "=", and the value runs to the
			// next ';' or to the end of the string.
			int valueStart = AppIGP_str.indexOf(s_sectionName);

			String s_URL_template_tmp = s_URL_template.trim();

			String XXXX_STR = "XXXX";
			// An absent key or a blank template gives "".
			if(valueStart >=0 && s_URL_template_tmp.length() > 0)
			{
				valueStart += s_sectionName.length();
				int valueEnd = AppIGP_str.indexOf(";", valueStart);
				if (valueEnd < 0)
					valueEnd = AppIGP_str.length();

				s_URL_IGP = AppIGP_str.substring(valueStart, valueEnd);
				// extract redir section/IGP-url into URL template
				s_URL_IGP = s_URL_IGP.trim();

				// Values that are empty, 0 or NO become ""; DEL is returned as "DEL" so that
				// callers can reject it; any other value replaces the XXXX marker. Example: value
				// xyz and template ...ctg=XXXX give ...ctg=xyz.
				if(s_URL_IGP.length() != 0 && s_URL_IGP.compareTo("0") != 0 && (s_URL_IGP.toUpperCase()).compareTo("NO") != 0)
				{
					if((s_URL_IGP.toUpperCase()).compareTo(URL_RAZ) != 0)
					{
						// A template without XXXX makes indexOf return -1, substring then throws,
						// and the catch returns "".
						int idxXXXX = s_URL_template_tmp.indexOf(XXXX_STR);//"ctg=XXXX"
						s_URL_IGP = s_URL_template_tmp.substring(0, idxXXXX)
						+ s_URL_IGP + s_URL_template_tmp.substring(idxXXXX + XXXX_STR.length());

					}
				}
				else
					s_URL_IGP = "";
				
				return s_URL_IGP;
			}
			else 
				return s_URL_IGP = "";
		}
		catch(Exception ex)
		{
			s_URL_IGP = "";
		}

		return s_URL_IGP;

	}



	// This function set (or remove if empty or not valid) the splash URL.
	private static void parseSplash(int index, String game, int check_mode,
			String appSection, String s_URL_TEMPLATE_game) {

		try
		{	
			// With redirection, the URL comes from the key's value inside the appSection property;
			// otherwise it comes from one property per key, URL-DEMO-key for demos and URL-key for
			// the others.
			if(b_useIGPRedir)
			{

				PageURLs[index] = getRedirLink(MidletInstance.getAppProperty(appSection), game,s_URL_TEMPLATE_game);

			}
			else
			{
				// This is a reference comparison; it matches because callers pass the same
				// interned string literal.
				if(appSection == "IGP-DEMOS")
					PageURLs[index] = MidletInstance.getAppProperty("URL-DEMO-" + game);
				else
					PageURLs[index] = MidletInstance.getAppProperty("URL-" + game);
			}

			// Under mode 0x02 an absent property still passes, so the page is recorded with a null
			// URL and initPage later hides its button; NO and 0 also pass that mode and are stored
			// as "".
			if (checkURL(PageURLs[index], check_mode))
			{
				ValidPagesIdx[ValidPages++] = index;

				if((PageURLs[index].toUpperCase()).compareTo("NO") == 0 || (PageURLs[index].toUpperCase()).compareTo("0") == 0)
				{
					PageURLs[index] = "";
				}
			}

		}
		catch(Exception ex){}
	}

	// parse a list of URL & add to a given page, then update the number of valid pages (+1, if page is valid)

	private static void parseList(int page_idx, String[] land_game, int map_idx, int nb_game,
			int lab_stringID, String IGP_appProp) {

		// Arrays sized for every key: LIST_URLs and ValidLISTIdx fill compactly from slot 0, while
		// LIST_Texts is indexed by the key's original position.
		LIST_URLs[page_idx] = new String[nb_game];
		ValidLISTIdx[page_idx] = new int[nb_game];
		LIST_Texts[page_idx] = new int[nb_game];
		int icursor = 0;  // pointer on valid games in list

		String IGP_URL_TEMPLATE = "";
		// Reads the redirection property once; lists 0 and 1 use the game template, and list 2
		// uses the operator URL with a ctg=XXXX parameter. If s_urlOperator is null, its length
		// call throws and the template stays "", so getRedirLink then returns "".
		if(b_useIGPRedir)
		{
			try
			{
				IGP_appProp = MidletInstance.getAppProperty(IGP_appProp);

				if(page_idx != 2) {
					IGP_URL_TEMPLATE = s_URL_TEMPLATE_GAME;
				}
				else {
					if(s_urlOperator.length() > 0)
						IGP_URL_TEMPLATE = s_urlOperator + "&ctg=XXXX";
				}    	 
			}
			catch(Exception ex){}

		}
		for(int i=0; i < land_game.length; i++)
		{
			try
			{
				String URL_game = "";
				// For lists 0 and 1 the last key links to the full list: it is built from
				// IGP-CATEGORIES with the operator template, or read from the bare prefix property
				// when there is no redirection.
				if(page_idx != 2 && i == nb_game-1)
				{
					// Last item of a game list: link to the whole list
					if(b_useIGPRedir)
					{
						if(s_urlOperator.length() > 0)
							URL_game = getRedirLink(MidletInstance.getAppProperty("IGP-CATEGORIES"), land_game[i], s_urlOperator + "&ctg=XXXX");
					}
					else
						URL_game = MidletInstance.getAppProperty(PAGE_LIST_PREFIXES[page_idx]);
				}
				else
				{

					if(b_useIGPRedir)
					{
						// In list 2, GLDT uses the game template and OPERATOR links directly to
						// the operator URL.
						if(land_game[i].compareTo("GLDT") == 0)
							URL_game = getRedirLink(IGP_appProp, land_game[i], s_URL_TEMPLATE_GAME);
						else
							if(land_game[i].compareTo("OPERATOR") == 0)
								URL_game = s_urlOperator;
							else
								URL_game = getRedirLink(IGP_appProp, land_game[i], IGP_URL_TEMPLATE);
					}
					else
						URL_game = MidletInstance.getAppProperty(PAGE_LIST_PREFIXES[page_idx] + "-" + land_game[i]);
				}

				//si GOTW ou GLDT et appel opérateur, on met pas en valide 
				if(((land_game[i].compareTo("GOTW") == 0) || (land_game[i].compareTo("GLDT") == 0)) && (s_nameOperator != null))
					URL_game = null;
				// Operator rules: GOTW and GLDT are dropped when an operator name exists, and OPER
				// is dropped when none does.
				if((land_game[i].compareTo("OPER") == 0) && (s_nameOperator == null))
					URL_game = null;

				// Example: if only keys 0 and 3 pass, ValidLISTIdx holds 0 and 3 in slots 0 and 1,
				// LIST_URLs holds their URLs in the same slots, and LIST_Texts[3] is lab_stringID
				// + 3.
				if(checkURL(URL_game, 0x07)) 
					// Page (list item here) is valid
				{
					LIST_URLs[page_idx][icursor] = URL_game;
					ValidLISTIdx[page_idx][icursor] = i;
					LIST_Texts[page_idx][i] = lab_stringID + i;
					icursor += 1; // Found a valid game - next step...
				}

			}
			catch(Exception ex){}
		}

		// if land-games are all invalid then the whole page is invalid
		if(icursor > 0)
		{
			// The page number is added only when at least one item passed; otherwise LIST_nbItems
			// stays 0.
			ValidPagesIdx[ValidPages++] = map_idx;
			LIST_nbItems[page_idx]=icursor;
		}

	}



	/**
	 * Fills PageURLs, the lists and ValidPagesIdx from application properties, then sets
	 * IsAvailable. Pages are registered in the order splash 0-2, promotion 3, demo 4, lists 5-7,
	 * so page navigation follows that order.
	 */
	private static void readAndParseURLs()
	{
		// Order of pages:
		// 0-2: splash, 3: operator promotion, 4: demo splash
		// 5-7: lists

		String LAND_SPLASH_BBLO[] = {"DOND", "BUBA", "BRBO"};
		String DEMO_BBLO[] = {"BCDE"};

		ValidPages = 0;
		ValidPagesIdx = new int[8]; // do not handle more than 8 pages.
		PageURLs = new String[8];

		// Game lists
		String[][] LAND_GAMES = {{"GILG", "DRIV", "RR08", "PUBM", "WN"},
				{"BBRK", "STTH", "MNCA", "MHMP", "BS"},
				{"GOTW", "GLDT", "BRAIN", "OPERATOR", "OPER"}};
		LIST_URLs = new String[3][];
		ValidLISTIdx = new int[3][];
		LIST_Texts = new int[3][];

		LIST_nbItems = new int[3];
		
		// Redirection is on only when URL-TEMPLATE-GAME exists: an absent property returns null,
		// trim throws, and b_useIGPRedir stays false.
		try
		{
			s_URL_TEMPLATE_GAME = MidletInstance.getAppProperty("URL-TEMPLATE-GAME").trim();
			b_useIGPRedir = true;
		}
		catch(Exception ex){ }

		// Splash [0, 2]
		for(int j = 0; j < LAND_SPLASH_BBLO.length; j++)
		{
			parseSplash(j, LAND_SPLASH_BBLO[j], 0x02, "IGP-PROMOS", s_URL_TEMPLATE_GAME);
		}

		try
		{
			String urlOperator = MidletInstance.getAppProperty("URL-OPERATOR");
			// s_urlOperator is set only for a valid value and otherwise stays null; the length
			// call further down then throws, and the catch skips the operator name.
			if(checkURL(urlOperator, 0x07))
				s_urlOperator = urlOperator;

			// URL-PT text: each two-character \n or \N escape becomes a line break, the other
			// characters are copied, and the result is uppercased; a blank, DEL, NO or 0 result
			// discards it.
			String textPt = MidletInstance.getAppProperty("URL-PT");
			if(textPt != null)
			{
				s_textPt = "";
				int length = textPt.length();
				for(int i = 0; i < length; i++)
				{
					char c = textPt.charAt(i);
					// "\n" in the property stands for a line break
					if(i < length - 1 && c == '\\'
							&& (textPt.charAt(i + 1) == 'n' || textPt.charAt(i + 1) == 'N'))
					{
						s_textPt = s_textPt + '\n';
						i++;
					}
					else
						s_textPt = s_textPt + c;
				}
				s_textPt = s_textPt.toUpperCase();
				if(!checkURL(s_textPt, 0x07))
					s_textPt = null;
			}

			if(s_urlOperator.length() > 0)
			{
				// The operator name is kept only if both the OPER link of list 2 and URL-OPTXT are
				// valid. It has to be settled before parseList runs for list 2, because it decides
				// which items of that list survive.
				String URL_oper = b_useIGPRedir
						? getRedirLink(MidletInstance.getAppProperty("IGP-CATEGORIES"), LAND_GAMES[2][4], s_urlOperator + "&ctg=XXXX")
						: MidletInstance.getAppProperty(PAGE_LIST_PREFIXES[2] + "-" + LAND_GAMES[2][4]);
				s_nameOperator = MidletInstance.getAppProperty("URL-OPTXT");
				if(!checkURL(URL_oper, 0x07) || !checkURL(s_nameOperator, 0x07))
					s_nameOperator = null;
			}
		}
		catch(Exception ex){}

		// Operator promotion [3]
		if(checkURL(s_urlOperator, 0x07))
			parseSplash(3, "PROMO", 0x07, "IGP-CATEGORIES", s_urlOperator + "&ctg=XXXX");

		// Demo splash [4]
		for(int j = 0; j < DEMO_BBLO.length; j++)
		{
			parseSplash(4 + j, DEMO_BBLO[j], 0x07, "IGP-DEMOS", s_URL_TEMPLATE_GAME);
		}

		///////////////////////////////////
		// Parse & add lists [5, 7]
		parseList(0, LAND_GAMES[0], 5, 5, 10, "IGP-WN");
		parseList(1, LAND_GAMES[1], 6, 5, 15, "IGP-BS");
		parseList(2, LAND_GAMES[2], 7, 5, 20, "IGP-CATEGORIES");



		IsAvailable = (ValidPages > 0);
	}

	
	/**
	 * Resets navigation to the first valid page and restarts loading; CurrentLoadingStep starts at
	 * -1 because updateIGP increments it before choosing a step, so step 0 runs first. It also
	 * allocates s_line_w for 10 lines, which drawString needs. With no valid page,
	 * ValidPagesIdx[0] is 0 and updateIGP returns at once.
	 */
	public static void enterIGP(String loading_text)
	{
		StringLoading = loading_text;
		CurrentLoadingStep = -1;
		CurrentState = 0;
		CurrentPageIdx = 0;
		CurrentPage = ValidPagesIdx[0];

		s_igpListDisplayItemStart=0;
		s_ItemListIndex=0;
		drawColor = 0;
		s_line_w = new int [10];
	}

	// IGP Resources
	// ************************
	// CHUNK INDEX
	// 0 : strings
	// 1 : font
	// 2 : global images (arrows, softkeys, spinner...)
	// 3-5 : splash images of pages 0-2
	// 6 : promotion image
	// 7 : demo splash image
	// 8-10 : list images
	// ************************

	private static void loadResources(int step)
	{
		// Runs one loading step per call: steps 0 to 4 create the arrays, open the library and
		// read the strings, the font and the global images; steps 5 to 12 load the images of page
		// step-5; step 13 closes the library. Each step starts dataOffset at 0.
		dataOffset = 0;
		byte[] chunk;
		int j = 0;
		int step_regular = step-5;
		int type_item = 0;
		int chunkIdx = 0;
		int size = 0;
		// Pages after 0 get the spinner first; the default case overwrites it, but for steps 8 and
		// 10 to 12 it stays as the page's top image.
		if ((step_regular > 0) && (step < 13)) 
			PageImages[step_regular] = GlobalImages[6]; // spinner until the page image is loaded
		switch(step){
		case 0:
			// Create arrays
			GlobalImages = new Image[8];
			PageImages = new Image[8];

			LIST_Images = new Image[3][];

			LIST_Images[0] = new Image[5];
			LIST_Images[1] = new Image[5];
			LIST_Images[2] = new Image[5];

			break;
		case 1:
			// Load data file
			Lib_Open("/dataIGP", true);
			break;
		case 2:
			// ********************************************
			// Read language file and setup string manager
			// ********************************************
			chunk = Lib_GetData(0, false);

			// String chunk layout: a skipped 16-bit field, the pack size and its bytes, another
			// skipped field, the offset count, then count-1 offsets, with the final entry set to
			// size. Example: count 30 reads 29 offsets and stores size in entry 29.
			readInt(chunk);
			size = readInt(chunk);
			_StrMgr_Pack = new byte[size];
			System.arraycopy(chunk, dataOffset, _StrMgr_Pack, 0, size);
			dataOffset += size;


			// Read lab offsets info
			readInt(chunk);
			int numOffs = chunk[dataOffset++] & 0xFF;
			numOffs |= (chunk[dataOffset++] & 0xFF) << 8;

			_StrMgr_Offsets = new short[numOffs];
			for (int k=0; k<numOffs-1; k++)
			{
				_StrMgr_Offsets[k] = (short)( (chunk[dataOffset++] & 0xFF) |
						((chunk[dataOffset++] & 0xFF) << 8));
			}
			_StrMgr_Offsets[numOffs-1] = (short)size; // Special end of string
			break;
		case 3:
			// ******************************
			// Read font
			// ******************************
			fontImage = new Image[2];
			fontDescriptor = new byte[256][4];

			chunk = Lib_GetData(1, false);

			// The first 16-bit field is the image length; resetting dataOffset lets readImage read
			// that same length and step past the image to the glyph table.
			size = readInt(chunk);

			dataOffset = 0;

			// Decoded before createFont because createFont rewrites the palette in these same
			// bytes, which are the array shared by Lib_GetData.
			fontImage[0] = readImage(chunk); //must be first
			fontImage[1] = createFont(chunk, 2, size, 1, 0xff0000);

			// Read font description
			int fontCount = readInt(chunk) / 5;

			// The table length is divided by 5 because each glyph record holds the char code, x,
			// y, width and height; values are kept as signed bytes, so only 0 to 127 read back
			// unchanged.
			for(int k = 0; k < fontCount; k++)
			{
				int fontChar = readByte(chunk) & 0xff;
				fontDescriptor[fontChar][0] = readByte(chunk);
				fontDescriptor[fontChar][1] = readByte(chunk);
				fontDescriptor[fontChar][2] = readByte(chunk);
				fontDescriptor[fontChar][3] = readByte(chunk);

				if(fontChar == 32)
				{
					fontHeight = fontDescriptor[fontChar][3];
				}
			}
			break;
		case 4:
			// ********************************
			// Read global images
			// ********************************
			chunk = Lib_GetData(2, false);

			// Eight images in a fixed order; the code uses 0 to 3 as page arrows (0 and 2 for the
			// pressed look), 4 and 5 as softkeys, 6 as the spinner and 7 as the image of a list's
			// last item.
			for(int k = 0; k < GlobalImages.length; k++)
			{
				GlobalImages[k] = readImage(chunk);
			}
			break;

		case 8:
			PagePromotionImage = readImage(Lib_GetData(6, false));
			break;

		// Steps 10 to 12 fall through: step 10 loads 4 images from chunk 8 into list 0, step 11
		// loads 4 from chunk 9 into list 1, and step 12 loads 5 from chunk 10 into list 2; each
		// later if fires only for its own step.
		case 10:
			size = 4;
			chunkIdx = 8;
		case 11:
			if(step == 11)
			{
				type_item = 1;
				size = 4;
				chunkIdx = 9;
			}
		case 12:
			if(step == 12)
			{
				type_item = 2;
				size = 5;
				chunkIdx = 10;
			}
			chunk = Lib_GetData(chunkIdx, false);
			for(; j < size; j++)
			{
				LIST_Images[type_item][j] = readImage(chunk);
			}
			// Lists 0 and 1 get GlobalImages[7] in slot 4 for their full-list link item.
			if(step != 12)
			{
				LIST_Images[type_item][j] = GlobalImages[7];
			}
			break;
			
		case 13:
			Lib_Close();
			break;

		default:
			// Splash page images
			chunkIdx = 3 + step_regular;
			// Maps pages to chunks: pages 0 to 2 go to chunks 3 to 5, and page 4 (step 9) goes to
			// chunk 7; page 3 and the lists use the cases above.
			if(step >= 9)
				chunkIdx = 7 + step_regular - 4;
			PageImages[step_regular] = readImage(Lib_GetData(chunkIdx, false));
			break;
		}
	}

	// If "true", then unload ALL resources
	private static void unloadResources(boolean bUnLoadALL)
	{
		// With false, only per-page images (PageImages and list images) are cleared so the next
		// page can be loaded; with true, the font, global images, strings and line-width buffer
		// are released too, and enterIGP plus a full load must run again before painting.
		int typePage = 0;

		if(bUnLoadALL)
		{
			fontDescriptor = null;
			fontImage = null;

			for(int j = 0; j < 8; j++)
			{
				GlobalImages[j] = null;
			}
			GlobalImages = null;
		}

		for(int j = 0; j < 8; j++)
		{
			PageImages[j] = null;
		}
		if(bUnLoadALL)
		{
			PageImages = null;
			PagePromotionImage = null;
		}

		for(int i = 0; i < LIST_Images.length; i++)
		{
			if(LIST_Images[i] != null)
				for(int j = 0; j < LIST_Images[i].length; j++)
					LIST_Images[i][j] = null;
		}
		
		if(bUnLoadALL)
			LIST_Images = null;

		if(bUnLoadALL)
		{
			_StrMgr_Offsets = null;
			_StrMgr_Pack = null;
			s_line_w = null;
			StringLoading = null;
		}
		System.gc();
	}

	
	/**
	 * Advances the state machine once per call: state 0 loads one resource step, 1 handles keys, 2
	 * reloads the current page's images, and 3 frees everything. Returns true when the screen has
	 * finished or was never available.
	 */
	public static boolean updateIGP(int keyState)
	{
		if(!IsAvailable)
			return true;//if not available, it's like IGP is done.

		
		switch(CurrentState)
		{
		case 0: // Loading
			// If loading is over
			if(CurrentLoadingStep++ >= TotalLoadingSteps) {
				// Compares the value from before the increment: starting at -1, calls one to seven
				// run steps 0 to 6, and the eighth call sees 6 >= 6, builds the page and enters
				// state 1.
				initPage();	// Define some vars like display start,...
				// initPage sets state 2 to ask for an image reload; setting 1 instead skips that,
				// because step 5 already loaded this page's images.
				CurrentState = 1;
			}
			// Images of the current page
			else if(CurrentLoadingStep == 5)
			{
				loadResources(5 + CurrentPage);
			}
			// Close the data file
			else if(CurrentLoadingStep == 6)
			{
				loadResources(13);
			}
			else
				loadResources(CurrentLoadingStep);
			
			break;

		case 1: // Running
			// Each action is bound to two key codes.
			switch(keyState)
			{
			case 3:
			case 21: // previous list item
				if(bIsListPage)
					if(s_ItemListIndex > 0)
					{
						s_ItemListIndex--;
						// Scrolls the visible window up when the selection moves above its first
						// row.
						if(s_ItemListIndex - s_igpListDisplayItemStart < 0)
							s_igpListDisplayItemStart--;
					}
				break;
			case 5:
			case 23: // previous page
				// Wraps from the first valid page to the last: with 3 pages, index 0 becomes 2.
				// The case then falls into the next-page code, which skips its increment for these
				// two keys but still resets the list and calls initPage.
				if (ValidPages > 1)
				{
					// Decrement page
					if(CurrentPageIdx-- == 0)	
					{
						CurrentPageIdx = ValidPages-1;
					}
					_redArrowLeft=true;
				}
				// fall through to the page change
			case 7:
			case 24: // next page
				if (ValidPages > 1)
				{
					// Increment page, unless this is the previous-page key falling through
					if(keyState != 5 && keyState != 23)
					{
						// Wraps from the last page back to index 0.
						if((CurrentPageIdx++) == ValidPages-1)	
						{
							CurrentPageIdx = 0;
						}
						_redArrowRight=true;
					}
					// Initialize page
					s_igpListDisplayItemStart=0;
					s_ItemListIndex=0;
					// initPage switches to state 2, so the next update loads the new page's
					// images.
					initPage();
				}
				break;

			case 6:
			case 25: // select
			{
				// List pages use the compact slot of the selection; a null or empty URL leaves
				// URLPlatformRequest unchanged.
				String url_Val = PageURLs[CurrentPage];
				if(bIsListPage){
					url_Val = LIST_URLs[currentList][s_ItemListIndex];
				}
				if (url_Val != null && url_Val.length() > 0)
				{
					URLPlatformRequest = url_Val;
				}
			}
				break;

			case 9:
			case 32: // next list item
				if(bIsListPage)
					if(s_ItemListIndex < currentList_nbItems-1)
					{
						s_ItemListIndex++;
						// Scrolls the window down once the selection passes its last visible row:
						// with 3 visible rows starting at 0, moving to item 3 sets the start to 1.
						if(s_ItemListIndex - s_igpListDisplayItemStart >= LIST_visibleItemCount)
							s_igpListDisplayItemStart++;
					}
				break;

			case 26: // exit
				// Resources are released on the next call, in state 3.
				CurrentState=3;
				break;
			}
			break;

		case 2: // Reload the images of the current page
			// Frees all page images, then reopens the library without preloading, so only the
			// current page's chunk is read from the stream.
			unloadResources(false);

			Lib_Open("/dataIGP", false);

			CurrentLoadingStep = 5+CurrentPage;
			loadResources(CurrentLoadingStep);
			Lib_Close();

			CurrentState = 1;
			break;

		case 3:
			unloadResources(true);
			return true;
		}

		return false;
	}


	// After loading and before painting, we have a new current page 
	private static void initPage()
	{
		// State 2 makes the next updateIGP call reload this page's images.
		CurrentState = 2;
		CurrentPage = ValidPagesIdx[CurrentPageIdx];
		
		s_displaySoftKeys = 0;
		pageTextId=CurrentPage;

		s_ItemListIndex=0;
		currentList_nbItems=0;
		s_igpListDisplayItemStart=0;

		bIsListPage=false;
		// A splash page whose property was absent holds null here and gets no button.
		bDisplayButton =  ((PageURLs[CurrentPage] != null)	// If this game variable has been parsed & checked
				&&  (PageURLs[CurrentPage].length() > 0)
				&&  (PageURLs[CurrentPage].compareTo("DEL") != 0));
				s_box_color = 0xFF0000;
		
		if (CurrentPage==5)
		{
			currentList = 0;
			bIsListPage = true;
		}
		
		if (CurrentPage==6)
		{
			currentList = 1;
			bIsListPage = true;
		}
		
		if (CurrentPage==7)
		{
			currentList = 2;
			
			bIsListPage=true;
			// The operator list always shows the button; getFlashingBoxRect puts the box at the
			// bottom for it, and the list stops above the box.
			bDisplayButton = true;
		}

		if(bIsListPage)
			currentList_nbItems = LIST_nbItems[currentList];
		
		/////////////////////////
		// Display button
		////////////////////////
		if(bDisplayButton || bIsListPage) s_displaySoftKeys |= (1);	// Display ok button
		// Bit 1 shows the right softkey when there is something to select; bit 2, the left one, is
		// always shown.
		s_displaySoftKeys |= (2);
		

		//////////////////////////////////
		// Default text on button
		//////////////////////////////////
		iButtonStringId = 8;


		// Splash pages are 0 to 2 and 4; page 3 (operator promotion) and the lists 5 to 7 are not.
		bIsSplashPage=((CurrentPage < 3) || (CurrentPage >=4 && CurrentPage < 5));

			
		// promo pages
		if (bIsSplashPage)
		{
			iButtonStringId = 9;
		}

		// Must run after bIsSplashPage and iButtonStringId are set, since the box size and
		// position depend on both.
		getFlashingBoxRect();
	}

	// Calculate flashing box rectangle
	private static void getFlashingBoxRect()
	{
		// Measures the button label without drawing it; the box is the text size plus 4 pixels,
		// centred on column 64 and row 74. Example: text 40 by 10 gives a 44 by 14 box at x 42, y
		// 67, and on non-splash pages y becomes 149-14-5 = 130.
		bDetermineSizeOnly = true;
		drawString(iButtonStringId, null, 0, 0, Graphics.VCENTER | Graphics.HCENTER);
		box_w = s_text_w + 4;
		box_h = s_text_h + 4;

		box_x = (128 / 2 - box_w / 2);
		box_y = 74 - box_h / 2;


		if(!bIsSplashPage){
			box_y = 149 - (box_h) - 5;

		}
		else
		{
			// Splash pages 0 to 2 keep the centred box; the demo page 4 moves it 20 pixels down.
			if(CurrentPage < 4) return;
			box_y = (box_y+20);
		}
	}

	/**
	 * Draws the frame for the current state, using the resources loaded by updateIGP, so in state
	 * 1 the font and the current page's images must be present.
	 */
	public static void paintIGP(Graphics g)
	{

		g.setClip(0, 0, 128, 149);

		if(!IsAvailable)
			return;

		switch(CurrentState)
		{
		// Si chargement, affichage jauge de progression
		case 0: // Loading
		{
			g.setColor(0x000000);
			g.fillRect(0, 0, 128, 149);
			// The loading bar is 96 pixels wide on row 74 and fills as CurrentLoadingStep
			// approaches TotalLoadingSteps.
			drawProgressBar(g, 74, 96, CurrentLoadingStep, TotalLoadingSteps);
			if(StringLoading != null)
			{
				// A blank loading text stops drawing here.
				if(StringLoading.trim().equals(""))
					return;
				g.setColor(0xffffff);
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				g.drawString(StringLoading, 64, 74-5, Graphics.HCENTER | Graphics.BOTTOM);

			}

			break;
		}
			
		case 1: // Running
			g.setClip(0, 0, 128, 149);
			int rgbStart = 0x03141C;
			int rgbEnd = 0x0088D7;
			// Pages 3 and 4 use a different gradient pair from the default.
			if(bIsSplashPage && CurrentPage >= 4)
			{
				rgbStart = 0xFFB006;
				rgbEnd = 0xF4F201;
			}
			
			if(CurrentPage == 3)
			{
				rgbStart = 0xFFB006;
				rgbEnd = 0xF4F201;
			}	

			int boxColor = 0xffffff;
			drawGradient( g, 0,0, 128, 149, rgbStart, rgbEnd);	// Fond

			drawSoftkeys(g);
			
			int rowTitle = 2;	// y of the page image
			int lab_start = 28;	// y of the page title
			int labAlignment = Graphics.TOP | Graphics.HCENTER;
			
			boolean validIMG_logo=(PageImages[CurrentPage] != null);
			
			if(bIsSplashPage)
			{
				rowTitle = 5;
				// On splash pages the title is centred just below the image drawn from row 5: row
				// 74 plus half of (5 + image height), less 2. Example: a 60-pixel image gives 74 +
				// 32 - 2 = 104.
				lab_start = 74 + (5 + PageImages[CurrentPage].getHeight()) / 2 - 2;
				labAlignment = Graphics.VCENTER | Graphics.HCENTER;
			}
			else if(!bIsListPage)
			{
				lab_start = 74;
				labAlignment = Graphics.VCENTER | Graphics.HCENTER;
			}
						
			if (CurrentPage == 3){
				if (s_textPt != null && s_textPt.length()>0)	
				{
					// With promotion text, the image moves up to centre on row 70 and the text is
					// centred on row 120; without it the image is centred on row 74.
					lab_start = 70;
					drawString(s_textPt, g, (128 / 2), 120, Graphics.HCENTER | Graphics.VCENTER);
				}
				g.drawImage(PagePromotionImage,64,lab_start,Graphics.HCENTER|Graphics.VCENTER);
			}
			
			
			//################################
			// List
			//#################################
			
			if(bIsListPage)
			{
				// Row height is the larger of two font lines and the first valid item's image
				// height, plus 4.
				int itemHeight = Math.max((2*fontHeight),LIST_Images[currentList][ValidLISTIdx[currentList][0]].getHeight());

				// Measures the title only to learn its height, which sets where the list starts.
				bDetermineSizeOnly = true;
				drawString(pageTextId, null, 0, 0, 0);
				
				int listStart = lab_start + s_text_h;
				
				int listEnd;
				
				// On the operator list the list ends at the button's top edge from
				// getFlashingBoxRect; the other lists use the full height.
				if(currentList==2){
					itemHeight+=4;
					listEnd = IGP.box_y;	// the list stops above the button
				}
				else
				{
					itemHeight+=4;
					listEnd = 149;
				}
				
				int listHeight = listEnd - listStart - 4;

				LIST_visibleItemCount = currentList_nbItems;
				// Example: listStart 40, listEnd 149 and row height 24 give listHeight 105; since
				// 105/24 = 4 is fewer than 5 items, (105-22)/24 = 3 rows are shown.
				if(listHeight/itemHeight < currentList_nbItems)
					LIST_visibleItemCount = (listHeight-22)/itemHeight; // keep room for the scroll arrows
				int futurHHeight = LIST_visibleItemCount * itemHeight;
					
				// Centres the rows in the space left over: 3 rows of 24 use 72 of 105 pixels, so
				// the padding is 16 and the rows start at 40+16+2 = 58.
				int foot_padding = ((listHeight-futurHHeight) /2);
				listStart += foot_padding + 2;
				int itemY;
				
								
				// Scroll arrows sit 11 pixels outside the rows, within the 22 pixels set aside,
				// and appear only when some items are hidden and the selection can move that way.
				if(LIST_visibleItemCount < currentList_nbItems)
				{
					if(s_ItemListIndex > 0)
					{
						drawArrow(g, 64 ,listStart - 11 ,16,65535, true, false);
					}
					if(s_ItemListIndex < currentList_nbItems - 1)
					{
						drawArrow(g, 64 ,listStart + futurHHeight + 11 ,16,65535, true, true);
					}
				}
				
				itemY = listStart + itemHeight/2;

				// j walks the compact slots; ValidLISTIdx maps each slot to the key position used
				// by LIST_Images and LIST_Texts.
				for(int j=s_igpListDisplayItemStart; j < s_igpListDisplayItemStart+LIST_visibleItemCount; j++)
				{

					int idx_more = ValidLISTIdx[currentList][j];
					g.drawImage(LIST_Images[currentList][idx_more],25,itemY,Graphics.LEFT | Graphics.VCENTER);
					// On the operator list, item 4 has the OPER placeholder in its label replaced
					// with s_nameOperator.
					if(currentList == 2 && idx_more==4){
					// Replace "OPER" with the operator name
					String operateurAlphaTxt = getString(LIST_Texts[currentList][idx_more]);
					String lettreOperateur = "OPER";
					int idxLettreOperateur=operateurAlphaTxt.indexOf(lettreOperateur);
					// If "OPER" is absent, no label is drawn for this item.
					if(idxLettreOperateur >= 0){//trouve
						operateurAlphaTxt=operateurAlphaTxt.substring(0, idxLettreOperateur)+s_nameOperator
						+operateurAlphaTxt.substring(idxLettreOperateur+lettreOperateur.length());
					
						drawString(operateurAlphaTxt, g, 25+LIST_Images[currentList][idx_more].getWidth()+2,itemY+0,Graphics.LEFT | Graphics.VCENTER);
					}
					}
					else 
						drawString(LIST_Texts[currentList][idx_more],g,25+LIST_Images[currentList][idx_more].getWidth()+2,itemY+0,Graphics.LEFT | Graphics.VCENTER);
					itemY += itemHeight;
				}
				// The selection frame follows the selected slot's row within the visible window.
				int focus_cursorTop = (s_ItemListIndex- s_igpListDisplayItemStart) * itemHeight;
				
				int y2paint = listStart + focus_cursorTop;

				// Display selection square 
				g.setColor(boxColor);
				g.drawRect(23,y2paint, 82,itemHeight);
					
			}

			// The title image and the title are drawn after the list, so they lie on top of it.
			if(validIMG_logo)
			g.drawImage(PageImages[CurrentPage], 64, rowTitle,Graphics.TOP | Graphics.HCENTER);
			drawString(pageTextId, g, 64, lab_start, labAlignment);
			
			
			// "Unlock"
			if(bIsSplashPage && (CurrentPage>3)) 
			{
				drawString(25, g, 78, 58, Graphics.VCENTER| Graphics.HCENTER );
			}

			// Blinks the button, which is visible during the second half of each second of the
			// system clock.
			if((System.currentTimeMillis() % 1000) > 500)
				drawFlashingBox(g);
			
			
			// Page arrows appear only when there is another page to move to.
			if (ValidPages <= 1) break;	// Pas besoin des fleches

			// Horizontal swing of the page arrows
			int balance = (Math.abs(((Math.abs((int)System.currentTimeMillis()))/50 % 14)-7))-3;
			// The swing offset above maps time to 0 to 13 in 50 ms steps, then |x-7|-3 gives -3 to
			// 4 and back over 700 ms. Images 1 and 3 are the normal arrows; 0 and 2 replace them
			// after a page change.
			int leftArrow = 1, rightArrow = 3;
				
			if(_redArrowLeft)
			{
				leftArrow = 0;
				_arrowPressedCounter++;
			}
			g.drawImage(GlobalImages[leftArrow],(2+balance), 74,Graphics.LEFT |Graphics.VCENTER);
			
			if(_redArrowRight)
			{
				rightArrow = 2;
				_arrowPressedCounter++;
			}
			
			g.drawImage(GlobalImages[rightArrow],126-balance, 74,Graphics.RIGHT|Graphics.VCENTER);
			// Each red arrow painted adds 1, so the red look lasts 5 frames for one arrow and
			// fewer when both are red.
			if(_arrowPressedCounter > 4)
			{
				_redArrowLeft = false;
				_redArrowRight = false;
				_arrowPressedCounter = 0;
			}
			
			break;

		case 2:
		// Loading
		{
			// State 2 lasts until the next updateIGP call reloads the images; meanwhile it draws a
			// blue band with the loading text in the default font.
			Font txtFont = Font.getDefaultFont();
			g.setFont(txtFont);

			int txtHeight = txtFont.getHeight();
			g.setColor(0x0000ff);
			g.fillRect(0, 74-txtHeight/2 - 4, 128, txtHeight + 8);

			g.setColor(0xffffff);
			if(StringLoading != null)
				g.drawString(StringLoading,  64, 74+txtHeight/2 - 4, Graphics.BOTTOM | Graphics.HCENTER);
		}
		}


	}

	private static void drawFlashingBox(Graphics g)
	{
		if(bDisplayButton){
			g.setColor(s_box_color);
			g.fillRect(box_x, box_y, box_w, (box_h));	// Draw the red button
			// The label is centred in the box; the -1 lifts it by one pixel.
			drawString(iButtonStringId, g, 64, box_y + (box_h >> 1)-1, Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	/**
	 * Bit 2 draws GlobalImages[4] at the bottom left, and bit 1 draws GlobalImages[5] at the
	 * bottom right.
	 */
	private static void drawSoftkeys( Graphics g)
	{
		if((s_displaySoftKeys & 2) != 0) g.drawImage(GlobalImages[4],
				2, 147,Graphics.LEFT | Graphics.BOTTOM);
		if((s_displaySoftKeys &  1) != 0) g.drawImage(GlobalImages[5],
						126, 147,Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * Draws a white triangle with its tip at x, y and a triangle of fillColor inside it. The size
	 * is made odd so the base is symmetric: 16 becomes 15, giving a half base of 7. For vertical
	 * arrows pm -1 puts the base 7 rows above the tip, so the arrow points down.
	 */
	private static void drawArrow(Graphics g, int x, int y, int arrowSize, int fillColor, boolean vh, boolean plusMoin)
	{
		// vh = true => vertical, false = horizontal
		// plusMoin = true => arrow pointing down / right
		int pm = plusMoin ? -1 : 1;
		
		if((arrowSize % 2) == 0) arrowSize--;
		g.setColor(0xffffff);
		if(vh)
			g.fillTriangle(x, y, x - (arrowSize >> 1),y + pm*(arrowSize >> 1), x+(arrowSize >> 1), y + pm*(arrowSize >> 1));
		else g.fillTriangle(x, y, x-pm * (arrowSize >> 1), y - (arrowSize >> 1), x - pm*(arrowSize >> 1), y + (arrowSize >> 1));
		
		g.setColor(fillColor);
		if(vh){
			// The inner triangle starts one pixel in from the tip and is 2 pixels narrower at each
			// base corner, which leaves a white outline.
			g.fillTriangle(x, y+pm,
					x - (arrowSize >> 1)+2,y + pm*(arrowSize >> 1)-pm,
					x+ (arrowSize >> 1)-2, y + pm*(arrowSize >> 1)-pm);
		}
		
		else g.fillTriangle(x-pm, y,
				x-pm * (arrowSize >> 1)+pm,y - (arrowSize >> 1)+2,
				x-pm * (arrowSize >> 1)+pm,y + (arrowSize >> 1)-2);
	}
	
}

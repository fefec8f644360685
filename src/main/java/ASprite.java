/*
 * Loads a binary sprite description of modules (rectangles of pixels), frames (lists of positioned
 * modules) and animations (timed lists of frames), turns module pixel data into cached Images per
 * palette, and draws modules, frames, animation frames and bitmap-font strings on a MIDP Graphics.
 * Load fills the parallel arrays and keeps either palette-indexed pixel data or raw image bytes
 * plus palette blocks; BuildCacheImages, or PaintModule on demand, turns them into Images stored
 * by palette slot. Drawing flows from PaintAFrame to PaintFrame to PaintFModule to PaintModule,
 * XOR-combining transform flags at each level. The target Graphics, the measure/paint mode, the
 * bounding rectangle, the text size, the substring indices and the decode buffer are static, so
 * calls on different instances share them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ASprite
{
	// MIDP2 rotations
	final static int midp2_flags[] = { 0, 2, 1, 3, 5, 7, 4, 6 };
	
	// PAINT OPERATIONS
	static final int PAINT_MODULE				= 0;
	static final int MEASURE_MODULE				= 1;

	/**
	 * Set by each overload that takes a Graphics; the overloads without one draw to whichever
	 * target was set last.
	 */
	private static Graphics _gTarget;

	// current font dimensions (to draw)
	static int _text_w;
	/**
	 * Together with _text_w, filled by UpdateStringSize: the widest line in pixels and the total
	 * height including line spacing.
	 */
	static int _text_h;

	/**
	 * Maps a character byte to a frame-module index inside frame 0, whose entries act as the
	 * font's glyphs.
	 */
	byte[] _map_char;
	int _line_spacing = 0;

	// substring control
	static int _index1 = -1; //-1 : inceput substring ( echivalent 0 )
	static int _index2 = -1; //-1 : final substring  ( echivalent text_len )

	// text painting control
	int _old_pal;
	/**
	 * Read on entry to DrawString to decide whether the palette in force is saved to _old_pal and
	 * put back at the end; DrawString then sets it, so every later call restores.
	 */
	boolean _bRestoreCol;
	/**
	 * Shared buffer returned by DecodeImage; a module must not exceed 6144 pixels, and each decode
	 * overwrites the previous result.
	 */
	static int[] temp = new int[6144]; //big enough for 96x64

	// ------------------------- TILE STRUCTURES ------------------------

	int _nModules;			// Number of Modules
	short[] _modules_x;		// Modules' coordinates in texture
	short[] _modules_y;
	short[] _modules_w;		// Modules' dimensions in texture
	short[] _modules_h;
	byte[] _frames_nfm;		// Number of modules for each Frame
	short[] _frames_fm_start;// For each Frame, index in fmodules
	byte[] _fmodules_id;	// Modules IDs for each Frame 
	short[] _fmodules_ox;	// Module X offsets for each Frame
	short[] _fmodules_oy;	// Module Y offsets for each Frame
	byte[] _fmodules_flags;	// Module Rotations for each Frame
	byte[] _anims_naf;		// Number of Frames for each Animation
	short[] _anims_af_start;// Animation frames array indexes
	byte[] _aframes_frame;	// AFrame Frame Indexes
	byte[] _aframes_time;	// AFrame Time Indexes
	short[] _aframes_ox;	// AFrame X Offset of Frame drawing position
	short[] _aframes_oy;	// AFrame Y Offset of Frame drawing position
	byte[] _aframes_flags;	// AFrame Rotation

	// prepared data
	int _bs_flags;

	int[][] _pal;			// (In RGB8888 format)
	byte[] _pal_data;		// (24bit RGB format + 8 bit alpha)
	int _palettes;	  		// Number of palettes
	int _colors;			// Number of colors in each palette
	/**
	 * Palette slot read by DecodeImage and PaintModule; DrawString and BuildCacheImages change it
	 * temporarily.
	 */
	private int _crt_pal;	// Current palette
	boolean _alpha;			// Alpha channel present?

	short _data_format;	// image data format

	/**
	 * Used only by the 0x64F0 format: the mask picks the palette index out of a data byte, and the
	 * bit count is how far to shift to reach the run length.
	 */
	int _i64rle_color_mask, _i64rle_color_bits;

	byte[] _modules_data;
	/**
	 * Start of each module's pixel bytes inside _modules_data.
	 */
	int[] _modules_data_off;

	// ------------------------- TEXTURE STRUCTURES ------------------------
	Image[][] _modules_image;

	/**
	 * Reads a little-endian stream starting at idx. Counts are two bytes; coordinates and offsets
	 * are one or two bytes depending on _bs_flags bits. An exception ends loading, leaving the
	 * fields filled so far.
	 */
	final void Load( byte[] data, int idx )
	{
		try
		{
			System.gc();
	
			// Skips two header bytes that are not stored, then reads the four-byte flag word that
			// selects field sizes and which data blocks follow.
			idx += 2;
			_bs_flags = ( data[idx++] & 0xFF ) + ( ( data[idx++] & 0xFF ) << 8 ) + ( ( data[idx++] & 0xFF ) << 16 ) + ( ( data[idx++] & 0xFF ) << 24 );
	
			// Modules block
			_nModules = ( data[idx++] & 0xFF ) + ( ( data[idx++] & 0xFF ) << 8 );
			// Module positions are stored only when bit 0x02 (one byte each) or bit 0x20 (two
			// bytes each) is set; width and height are always read.
			if ( _nModules > 0 )
			{
				// allocate memory
				if ( ( _bs_flags & 0x22 ) != 0 )
				{
					_modules_x = new short[_nModules];
					_modules_y = new short[_nModules];
				}
				_modules_w = new short[_nModules];
				_modules_h = new short[_nModules];
	
				for ( int i = 0; i < _nModules; i++ )
				{
					if ( ( _bs_flags & 2 ) != 0 )
					{
						// Single-byte values are read unsigned, 0..255.
						_modules_x[i] = ( short )( data[idx++] & 0xFF );
						_modules_y[i] = ( short )( data[idx++] & 0xFF );
					}
					if ( ( _bs_flags & 0x20 ) != 0 )
					{
						_modules_x[i] = ( short )( ( data[idx++] & 0xFF ) + ( ( data[idx++] & 0xFF ) << 8 ) );
						_modules_y[i] = ( short )( ( data[idx++] & 0xFF ) + ( ( data[idx++] & 0xFF ) << 8 ) );
					}
					// Bit 0x10 widens width and height from one byte to two.
					if ( ( _bs_flags & 0x10 ) != 0 )
					{
						_modules_w[i] = ( short )( ( data[idx++] & 0xFF ) + ( ( data[idx++] & 0xFF ) << 8 ) );
						_modules_h[i] = ( short )( ( data[idx++] & 0xFF ) + ( ( data[idx++] & 0xFF ) << 8 ) );
					}
					else
					{
						_modules_w[i] = ( short )( data[idx++] & 0xFF );
						_modules_h[i] = ( short )( data[idx++] & 0xFF );
					}
				}
			}
	
			// FRAME MODULES
			int fm_cnt = ( data[idx++] & 0xFF ) + ( ( data[idx++] & 0xFF ) << 8 );
			if ( fm_cnt > 0 )
			{
				_fmodules_id = new byte[fm_cnt];
	
				_fmodules_ox = new short[fm_cnt];
				_fmodules_oy = new short[fm_cnt];
				_fmodules_flags = new byte[fm_cnt];
	
				for ( int i = 0; i < fm_cnt; i++ )
				{
					// Ids stay signed bytes here; readers mask them with 0xFF and may add two high
					// bits taken from the flags byte, as PaintFModule does.
					_fmodules_id[i] = data[idx++];
					if ( ( _bs_flags & 0x400 ) != 0 )
					{
						_fmodules_ox[i] = ( short )( ( data[idx++] & 0xFF ) + ( ( data[idx++] & 0xFF ) << 8 ) );
						_fmodules_oy[i] = ( short )( ( data[idx++] & 0xFF ) + ( ( data[idx++] & 0xFF ) << 8 ) );
					}
					else
					{
						// One-byte offsets are sign-extended, so they range -128..127, unlike the
						// unsigned one-byte module coordinates.
						_fmodules_ox[i] = data[idx++];
						_fmodules_oy[i] = data[idx++];
					}
					_fmodules_flags[i] = data[idx++];
				}
			}
	
			// FRAMES        
			int f_cnt = ( data[idx++] & 0xFF ) + ( ( data[idx++] & 0xFF ) << 8 );
			if ( f_cnt > 0 )
			{
				_frames_nfm = new byte[f_cnt];
				_frames_fm_start = new short[f_cnt];
	
				for ( int i = 0; i < f_cnt; i++ )
				{
					// Each frame record is four bytes: module count, one unused byte, and the
					// two-byte index of its first entry in the frame-module arrays.
					_frames_nfm[i] = data[idx++];
					idx++;		// align
					_frames_fm_start[i] = ( short )( ( data[idx++] & 0xFF ) + ( ( data[idx++] & 0xFF ) << 8 ) );
				}
				// Skips four further bytes per frame that are not kept; without this the
				// animation-frame count would be read from the wrong place.
				idx += ( f_cnt << 2 );
			}
	
			// ANIMATION FRAMES
			int af_cnt = ( data[idx++] & 0xFF ) + ( ( data[idx++] & 0xFF ) << 8 );
			if ( af_cnt > 0 )
			{
				_aframes_frame = new byte[af_cnt];
				_aframes_time = new byte[af_cnt];
	
				_aframes_ox = new short[af_cnt];
				_aframes_oy = new short[af_cnt];
	
				_aframes_flags = new byte[af_cnt];
	
				for ( int i = 0; i < af_cnt; i++ )
				{
					_aframes_frame[i] = data[idx++];
					_aframes_time[i] = data[idx++];
					// Bit 0x40000 selects two-byte animation-frame offsets, as bit 0x400 does for
					// frame modules.
					if ( ( _bs_flags & 0x40000 ) != 0 )
					{
						_aframes_ox[i] = ( short )( ( data[idx++] & 0xFF ) + ( ( data[idx++] & 0xFF ) << 8 ) );
						_aframes_oy[i] = ( short )( ( data[idx++] & 0xFF ) + ( ( data[idx++] & 0xFF ) << 8 ) );
					}
					else
					{
						_aframes_ox[i] = data[idx++];
						_aframes_oy[i] = data[idx++];
					}
					_aframes_flags[i] = data[idx++];
				}
			}
			// ANIMATIONS
			int a_cnt = ( data[idx++] & 0xFF ) + ( ( data[idx++] & 0xFF ) << 8 );
			if ( a_cnt > 0 )
			{
				_anims_naf = new byte[a_cnt];
				_anims_af_start = new short[a_cnt];
				for ( int i = 0; i < a_cnt; i++ )
				{
					// Animation records mirror frame records: count, one unused byte, then the
					// two-byte start index into the animation-frame arrays.
					_anims_naf[i] = data[idx++];
					idx++;// align
					_anims_af_start[i] = ( short )( ( data[idx++] & 0xFF ) + ( ( data[idx++] & 0xFF ) << 8 ) );
				}            
			}
	
			// load data in prepared format
			if ( ( _bs_flags & 0x1000000 ) != 0 )
			{
				// prepared palettes systems
				// header : [2] palette system type
				short pal_sys = ( short )( ( data[idx++] & 0xFF ) + ( ( data[idx++] & 0xFF ) << 8 ) );
	
				// A colour count byte of 0 means 256 colours.
				_palettes = data[idx++] & 0xFF;
				_colors = data[idx++] & 0xFF;
				if ( _colors == 0 )
				{
					_colors = 256;
				}

				// Room for 16 palettes; only the first _palettes slots are filled.
				_pal = new int[16][];
				for ( int i = 0; i < _palettes; i++ )
				{
					_pal[i] = new int[_colors];
					if ( pal_sys == ( short )0x8888 )	// RGBA8888
					{
						for ( int j = 0; j < _colors; j++ )
						{
							int r = data[idx++] & 0xFF;
							int g = ( data[idx++] & 0xFF );
							int b = ( data[idx++] & 0xFF );
							int a = ( data[idx++] & 0xFF );
	
							// The first byte lands in the low eight bits and alpha in the top
							// eight; any colour whose alpha is below 0xFF marks the sprite as
							// having transparency.
							int crt_col = r + ( g << 8 ) + ( b << 16 ) + ( a << 24 );
							if ( ( crt_col & 0xFF000000 ) != 0xFF000000 )
								_alpha = true;
	
							_pal[i][j] = crt_col;
						}
					}
					else if ( pal_sys == ( short )0x4444 )	// RGBA4444
					{
						for ( int j = 0; j < _colors; j++ )
						{
							int crt_col = ( data[idx++] & 0xFF );
							crt_col += ( data[idx++] & 0xFF ) << 8;
							
							if ( ( crt_col & 0xF000 ) != 0xF000 )
								_alpha = true;
	
							// Each 4-bit channel is copied into both nibbles of an 8-bit channel;
							// for example 0xF80A becomes 0xFF8800AA.
							_pal[i][j] = ( ( crt_col & 0xF000 ) << 16 ) + ( ( crt_col & 0xF000 ) << 12 ) + ( ( crt_col & 0xF00 ) << 12 ) + ( ( crt_col & 0xF00 ) << 8 ) + ( ( crt_col & 0xF0 ) << 8 ) + ( ( crt_col & 0xF0 ) << 4 ) + ( ( crt_col & 0xF ) << 4 ) + ( crt_col & 0xF );
						}
					}
					else if ( pal_sys == ( short )0x6505 )	// RGB565
					{
						for ( int j = 0; j < _colors; j++ )
						{
							int crt_col = ( data[idx++] & 0xFF );
							crt_col += ( data[idx++] & 0xFF ) << 8;
	
							// transparent color (#ff00ff) gets zero alpha
							int a = 0xff;
							if ( crt_col == 0xf81f )
							{
								a = 0;
								_alpha = true;
							}
	
							// Expands the 5-6-5 channels to 8 bits by shifting left, leaving the
							// low bits zero; 0xFFFF becomes 0xFFF8FCF8.
							_pal[i][j] = ( a << 24 ) + ( ( crt_col & 0xF800 ) << 8 ) + ( ( crt_col & 0x7E0 ) << 5 ) + ( ( crt_col & 0x1F ) << 3 );
						}
					}
				}

				_data_format = ( short )( ( data[idx++] & 0xFF ) + ( ( data[idx++] & 0xFF ) << 8 ) );
				if ( _data_format == 0x64F0 )
				{
					// setup RLE variables
					_i64rle_color_bits = 0;
					_i64rle_color_mask = 1;
					// The loop counts the bits needed for indices 0.._colors-1: with 16 colours
					// tmp starts at 15 and shifts four times, giving 4 bits and mask 15, so the
					// upper bits of each byte hold the run length.
					int tmp = _colors - 1;
	
					while ( tmp != 0 )
					{
						tmp = tmp >> 1;
						_i64rle_color_bits++;
						_i64rle_color_mask = ( _i64rle_color_mask << 1 );
					}
					_i64rle_color_mask--;
				}
	
				// Each module's pixels are stored as a two-byte size followed by that many bytes.
				// The first pass walks a copy of idx to total the sizes and record offsets so one
				// array can be allocated; the second pass copies the bytes and advances idx.
				if ( _nModules > 0 )
				{
					_modules_data_off = new int[_nModules];
					int data_size = 0;
					int tmp = idx;
					for ( int i = 0; i < _nModules; i++ )
					{
						int moduleSize = ( data[tmp++] & 0xFF ) + ( ( data[tmp++] & 0xFF ) << 8 );
						_modules_data_off[i] = data_size;
						tmp += moduleSize;
						data_size += moduleSize;
					}
					
					// copy data for each tile
					_modules_data = new byte[data_size];
					for ( int i = 0; i < _nModules; i++ )
					{
						int moduleSize = ( data[idx++] & 0xFF ) + ( ( data[idx++] & 0xFF ) << 8 );
						System.arraycopy( data, idx, _modules_data, _modules_data_off[i], moduleSize );
						idx += moduleSize;
					}                                    
				}
			}
	
			// AUXILIARY DATA, NOT PREPARED
			if ( ( _bs_flags & 0x20000000 ) != 0 )
			{
				// size is little-endian
				int size = ( data[idx++] & 0xFF ) + ( ( data[idx++] & 0xFF ) << 8 );
				_modules_data = new byte[size];
				System.arraycopy( data, idx, _modules_data, 0, size );
				idx += size;
	
				// palette
				_palettes = data[idx++] & 0xFF;
				_colors = data[idx++] & 0xFF;
				if ( _colors == 0 )
					_colors = 256;
	
				// Each palette block is the RGB table plus a 4-byte header, then the alpha table
				// plus a 4-byte header; with 16 colours that is 52 + 20 = 72 bytes per palette.
				size = _colors * 3 + 4		// raw RGB palette + header
						+ _colors + 4;		// raw ALPHA palette + header
				
				_pal_data = new byte[_palettes * size];
				System.arraycopy( data, idx, _pal_data, 0, _palettes * size );
			}

			System.gc();
		}
		catch ( Exception e )
		{
		}
	}
	
	/**
	 * Creates Images for modules first..last (inclusive; last -1 means through the final module)
	 * and stores them under palette slot dest. With src >= 0 it shares the Image references
	 * already made for palette src instead of decoding; with src < 0 it decodes with palette dest.
	 * It needs the data kept by Load, so it must run before FreeCacheData.
	 */
	final void BuildCacheImages( int dest, int first, int last, int src )
	{
		if ( _nModules == 0 )
			return;

		if ( last == -1 )
			last = _nModules - 1;

		// The outer array is sized by the palette count, so dest must be below _palettes.
		if ( _modules_image == null )
			_modules_image = new Image[_palettes][];

		// modules
		if ( ( _bs_flags & 0x1000000 ) != 0 )
		{
			// palette
			if ( _modules_image[dest] == null )
				_modules_image[dest] = new Image[_nModules];

			// IF SRC==-1 CREATE IMAGES FROM DATA
			if ( src >= 0 )	// copy images from other palette !
			{
				for ( int m = first; m <= last; m++ )
					_modules_image[dest][m] = _modules_image[src][m];
			}
			else	// create images from data
			{
				// set current pal!
				int saved_pal = _crt_pal;
				// DecodeImage reads _pal[_crt_pal], so the slot is switched to dest for decoding
				// and restored afterwards.
				_crt_pal = dest;
				
				// force collect garbage
				System.gc();

				int w, h;
				for ( int m = first; m <= last; m++ )
				{
					// Zero-size modules and failed decodes leave their slot null; PaintModule then
					// tries to decode them when drawn.
					w = _modules_w[m] & 0xFF;
					h = _modules_h[m] & 0xFF;
					
					int c[];
					if ( w > 0 && h > 0 && ( c = DecodeImage( m ) ) != null )
					{
						boolean alpha = false;
						// Scans the decoded pixels so an Image is created with alpha processing
						// only when some pixel is not fully opaque.
						for ( int i = w * h - 1; i >= 0; i-- )
						{
							if ( ( c[i] & 0xFF000000 ) != 0xFF000000 )
							{
								alpha = true;
								break;
							}
						}
						
						_modules_image[dest][m] = Image.createRGBImage( c, w, h, alpha );
					}
				}
				
				// force collect garbage
				System.gc();

				// restore saved pal
				_crt_pal = saved_pal;
			}
		}

		// RAW_ASPRITE
		if ( ( _bs_flags & 0x20000000 ) != 0 )
		{
			try
			{
				// Raw sprites keep one whole image per palette at index 0; modules are regions of
				// it.
				if ( _modules_image[dest] == null )
					_modules_image[dest] = new Image[1];

				// replace palette
				int palSize = _colors * 3 + 4;
				int alphaSize = _colors + 4;

				// Overwrites the colour table and then the alpha table at fixed offsets in the
				// stored image bytes with palette dest's blocks, so decoding the same bytes yields
				// a recoloured image.
				System.arraycopy( _pal_data, dest * ( palSize + alphaSize ), _modules_data, 41, palSize );
				System.arraycopy( _pal_data, dest * ( palSize + alphaSize ) + palSize, _modules_data, 41 + palSize + 8, alphaSize );

				_modules_image[dest][0] = Image.createImage( _modules_data, 0, _modules_data.length );
			}
			catch ( Exception e )
			{
			}
		}

		System.gc();
	}

	/**
	 * Drops the source pixel data once Images are cached. Afterwards DecodeImage returns null, so
	 * modules without a cached Image draw nothing, and raw sprites can no longer build images for
	 * further palettes.
	 */
	final void FreeCacheData()
	{
		if ( ( _bs_flags & 0x20000000 ) != 0 )
		{
			_pal_data = null;
		}
		_modules_data = null;
		_modules_data_off = null;
		System.gc();
	}

	/**
	 * Animation-frame data is addressed as the animation's start index plus the frame number
	 * within it; byte results are masked to 0..255.
	 */
	final int GetAFrameTime( int a, int f )		{ return _aframes_time[_anims_af_start[a] + f] & 0xFF; }
	final int GetAFrames( int a )				{ return _anims_naf[a] & 0xFF; }
	final int GetModuleWidth( int module )		{ return _modules_w[module] & 0xFF; }
	final int GetModuleHeight( int module )		{ return _modules_h[module] & 0xFF; }
	final int GetFrameModuleX( int f,int i )	{ return _fmodules_ox[_frames_fm_start[f] + i]; }
	final int GetFrameModuleY( int f,int i )	{ return _fmodules_oy[_frames_fm_start[f] + i]; }
	/**
	 * Finds the module used by entry i of frame f and returns that module's width; the height
	 * getter below does the same.
	 */
	final int GetFrameModuleWidth( int f,int i ){ int id = _fmodules_id[_frames_fm_start[f] + i] & 0xFF; return _modules_w[id] & 0xFF; }
	final int GetFrameModuleHeight( int f,int i ){ int id = _fmodules_id[_frames_fm_start[f] + i] & 0xFF; return _modules_h[id] & 0xFF;}
	final int GetAnimFrame( int a,int af )		{ return _aframes_frame[_anims_af_start[a] + af] & 0xFF; }

	// -------------------------- bounding --------------------
	static int _operation = 0;
	static int _rectX1;
	static int _rectY1;
	static int _rectX2;
	static int _rectY2;

	/**
	 * Measures frame f drawn at x,y by running PaintFrame in measure mode, which only widens the
	 * static rectangle. r receives left, top, right and bottom, where right and bottom are x+width
	 * and y+height of the furthest module; a frame with no drawable modules leaves the ±0x01900000
	 * starting values.
	 */
	final void GetFrameRect( int[] r, int f, int x, int y, int flags )
	{
		_rectX1 = 0x01900000/*26214400*/;
		_rectY1 = 0x01900000;
		_rectX2 = -0x01900000;
		_rectY2 = -0x01900000;

		// _operation is static, so any sprite painted during this call is measured too; it is set
		// back to painting afterwards.
		_operation = MEASURE_MODULE; 
		PaintFrame( f, x, y, flags );
		_operation = PAINT_MODULE; 
		
		r[0] = _rectX1;
		r[1] = _rectY1;
		r[2] = _rectX2;
		r[3] = _rectY2;
	}

	// ----------------------------------- DRAW FUNCTIONS ------------------------------------
	private static void SetGraphics( Graphics g )
	{
		_gTarget = g;
	}

	// ----------------------------------------------------------
	// ---------------------------- TEXT ------------------------
	// ----------------------------------------------------------
	final void DrawString( Graphics g, String s, int x, int y, int anchor )
	{
		SetGraphics( g );
		DrawString( s, x, y, anchor );
	}

	final void PaintAFrame( Graphics g, int a, int af, int x, int y, int flags )
	{
		SetGraphics( g );
		PaintAFrame( a, af, x, y, flags );
	}

	final void PaintFrame( Graphics g, int f, int x, int y, int flags )
	{
		SetGraphics( g );
		PaintFrame( f, x, y, flags );
	}

	final void PaintModule( Graphics g, int m, int x, int y, int flags )
	{
		SetGraphics( g );
		PaintModule( m, x, y, flags );
	}

	/**
	 * Offsets the frame by the animation frame's offset and XORs its low four flag bits into
	 * flags; the top two flag bits extend the frame index past 255, as in PaintFModule.
	 */
	final void PaintAFrame( int a, int af, int x, int y, int flags )
	{
		int atile = _anims_af_start[a] + af;
		PaintFrame( ( _aframes_frame[atile] & 0xFF ) | ( ( _aframes_flags[atile] & 0xC0 ) << 2 ), x + _aframes_ox[atile], y + _aframes_oy[atile], flags ^ ( _aframes_flags[atile] & 0x0F ) );
	}

	/**
	 * Draws every module entry of frame f in order, so later entries paint over earlier ones.
	 */
	final void PaintFrame( int f, int x, int y, int flags )
	{
		int nModules = _frames_nfm[f] & 0xFF;
		for ( int i = 0; i < nModules; i++ )
			PaintFModule( f, i, x, y, flags );
	}

	// --------------------------------------------- helper --------
	private void PaintFModule( int f, int i, int _x, int _y, int flags )
	{
		// Entries of frame f occupy consecutive slots starting at _frames_fm_start[f].
		int fm_tile = ( _frames_fm_start[f] ) + i;

		int fm_flags = _fmodules_flags[fm_tile] & 0xFF;
		// Flag bits 0x40 and 0x80 become bits 8 and 9 of the id; for id 5 with flags 0x40 the
		// index is 0x105 = 261.
		int fid = ( _fmodules_id[fm_tile] & 0xFF ) | ( ( fm_flags & 0xC0 ) << 2 );

		int _fx = _x + _fmodules_ox[fm_tile];
		int _fy = _y + _fmodules_oy[fm_tile];

		// Flag 0x10 marks the entry as a nested frame rather than a module; XORing the flags makes
		// a flip applied at two levels cancel out.
		if ( ( fm_flags & 0x10 ) != 0 )
		{
			PaintFrame( fid, _fx, _fy, flags ^ ( fm_flags & 0x0F ) );
		}
		else
		{
			PaintModule( fid, _fx, _fy, flags ^ ( fm_flags & 0x0F ) );
		}
	}

	/**
	 * Draws module m with its top-left corner at _x,_y, or in measure mode only grows the bounding
	 * rectangle.
	 */
	final void PaintModule( int m, int _x, int _y, int flags )
	{
		// The masked values cannot be negative, so this returns only for a width or height of 0.
		if ( ( ( _modules_w[m] & 0xFFFF ) <= 0 ) || ( ( _modules_h[m] & 0xFFFF ) <= 0 ) )
			return;

		if ( _operation == MEASURE_MODULE)
		{
			if ( _x < _rectX1 )
				_rectX1 = _x;
			if ( _y < _rectY1 )
				_rectY1 = _y;
			if ( _x + ( _modules_w[m] & 0xFFFF ) > _rectX2 )
				_rectX2 = _x + ( _modules_w[m] & 0xFFFF );
			if ( _y + ( _modules_h[m] & 0xFFFF ) > _rectY2 )
				_rectY2 = _y + ( _modules_h[m] & 0xFFFF );

			return;
		}

		Image source = null;

		// Raw sprites draw a region of the single palette image, building it on first use for the
		// current palette.
		if ( ( _bs_flags & 0x20000000 ) != 0 )
		{
			// RAW ASPRITE ?
			if ( _modules_image == null || _modules_image[_crt_pal] == null )    // auto create raw asprite image
				BuildCacheImages( _crt_pal, 0, 0, 0 );

			source = _modules_image[_crt_pal][0];  // RAW ASPRITE

			switch ( _operation)
			{
				case PAINT_MODULE:
				{
					_gTarget.drawRegion( source, _modules_x[m] & 0xFFFF, _modules_y[m] & 0xFFFF, 
										 _modules_w[m] & 0xFFFF, _modules_h[m] & 0xFFFF,	
										 midp2_flags[flags & 7], _x, _y, 0 );
				}
				break;
			}
			return;
		}

		// Prepared sprites use the cached Image for the current palette, or decode and cache one
		// on first use.
		if ( ( _bs_flags & 0x1000000 ) != 0 ) // prepared images ?
		{
			// MIDP2.0
			if ( _modules_image != null && _modules_image[_crt_pal] != null )
				source = _modules_image[_crt_pal][m];

			// if image not found, decode from rgb
			if ( source == null )
			{
				int[] c = DecodeImage( m );
				if ( c == null )
					return;
				// Uses the sprite-wide _alpha flag from Load rather than scanning the pixels as
				// BuildCacheImages does.
				Image src = Image.createRGBImage( c, _modules_w[m] & 0xFFFF, _modules_h[m] & 0xFFFF, _alpha );

				// alloc & add
				if ( _modules_image == null )
					_modules_image = new Image[_palettes][];

				if ( _modules_image[_crt_pal] == null )
					_modules_image[_crt_pal] = new Image[_nModules];

				_modules_image[_crt_pal][m] = src;
				source = src;
			}

			switch ( _operation)
			{
				case PAINT_MODULE:
				{
					// midp2_flags maps the low three flag bits to a drawRegion transform; a mapped
					// 0 means no transform, so plain drawImage is enough.
					if ( midp2_flags[flags & 7] == 0 )
						_gTarget.drawImage( source, _x, _y, 0 );
					else
					{
						_gTarget.drawRegion( source, 0, 0, 
											 _modules_w[m] & 0xFFFF, _modules_h[m] & 0xFFFF, 
											 midp2_flags[flags & 7], _x, _y, 0 );
					}
				}
				return;
			}
		}
	}

	/**
	 * Expands module m's stored bytes into ARGB pixels from palette _crt_pal, row by row, into the
	 * shared temp buffer. Returns null when the data was freed or the palette slot is empty; an
	 * unrecognised format returns temp with its earlier contents.
	 */
	private int[] DecodeImage( int m )
	{

		byte[] _modules_torle = _modules_data;
		int[] _modules_torle_off = _modules_data_off;

		if ( _modules_torle == null || _modules_torle_off == null )
			return null;

		// cnt is the module's pixel count; each decoder loops until it has written at least that
		// many pixels.
		int idx = 0, cnt = ( _modules_w[m] & 0xFF ) * ( _modules_h[m] & 0xFF );
		int tile_off;
		int[] c = temp;

		int d_off = _modules_torle_off[m];
		int[] p = _pal[_crt_pal];
		if ( p == null )
			return null;

		// find decoder
		if ( _data_format == 0x64F0 )
		{
			// I64 RLE decoder
			int tmp, col;
			while ( idx < cnt )
			{
				// The low _i64rle_color_bits bits choose the colour and the rest give the run
				// length minus one: with 4 colour bits, byte 0x35 writes colour 5 four times.
				tmp = _modules_torle[d_off++] & 0xFF;

				col = p[_i64rle_color_mask & tmp];
				tile_off = tmp >> _i64rle_color_bits;
				while ( tile_off-- >= 0 )
					c[idx++] = col;
			}
		}
		else if ( _data_format == 0x27F1 )
		{
			// RLE
			int tmp, col;
			while ( idx < cnt )
			{
				tmp = _modules_torle[d_off++] & 0xFF;

				// Bytes above 127 start a run: the next byte is the colour index, written tmp-128
				// times, so 0x83 0x07 gives three pixels of colour 7; smaller bytes are one
				// pixel's index.
				if ( tmp > 127 )
				{
					col = p[_modules_torle[d_off++] & 0xFF];
					tmp -= 128;
					while ( tmp-- > 0 )
						c[idx++] = col;
				}
				else
				{
					c[idx++] = p[tmp];              
				}
			}
		}
		else if ( _data_format == 0x56F2 )
		{
			// RLE with raw runs
			int  tmp, t_cnt, col;
			while ( idx < cnt )
			{
				tmp = _modules_torle[d_off++] & 0xFF;
				// Above 127, tmp-128 literal indices follow; otherwise tmp is a run length for the
				// colour in the next byte.
				if ( tmp > 127 )
				{
					tmp -= 128;
					while ( tmp-- > 0 )
						c[idx++] = p[_modules_torle[d_off++] & 0xFF];
				}
				else
				{
					col = p[_modules_torle[d_off++] & 0xFF];
					t_cnt = tmp;
					while ( t_cnt-- > 0 )
						c[idx++] = col;
				}
			}
		}
		else if ( _data_format == 0x1600 ) // 4BPP
		{
			while ( idx < cnt )
			{
				// Two pixels per byte, high nibble first.
				c[idx++] = p[( _modules_torle[d_off] >> 4 ) & 0xF];
				c[idx++] = p[_modules_torle[d_off] & 0xF];
				d_off++;
			}
		}
		else if ( _data_format == 0x0400 ) // 2BPP
		{
			while ( idx < cnt )
			{
				// Four pixels per byte, most significant pair first.
				c[idx++] = p[( _modules_torle[d_off] >> 6 ) & 0x3];
				c[idx++] = p[( _modules_torle[d_off] >> 4 ) & 0x3];
				c[idx++] = p[( _modules_torle[d_off] >> 2 ) & 0x3];
				c[idx++] = p[_modules_torle[d_off] & 0x3];
				d_off++;
			}
		}
		else if ( _data_format == 0x0200 ) // 1BPP
		{
			while ( idx < cnt )
			{
				// Eight pixels per byte, most significant bit first.
				c[idx++] = p[( _modules_torle[d_off] >> 7 ) & 0x1];
				c[idx++] = p[( _modules_torle[d_off] >> 6 ) & 0x1];
				c[idx++] = p[( _modules_torle[d_off] >> 5 ) & 0x1];
				c[idx++] = p[( _modules_torle[d_off] >> 4 ) & 0x1];
				c[idx++] = p[( _modules_torle[d_off] >> 3 ) & 0x1];
				c[idx++] = p[( _modules_torle[d_off] >> 2 ) & 0x1];
				c[idx++] = p[( _modules_torle[d_off] >> 1 ) & 0x1];
				c[idx++] = p[_modules_torle[d_off] & 0x1];
				d_off++;
			}
		}
		else if ( _data_format == 0x5602 ) // 8BPP
		{
			while ( idx < cnt )
				c[idx++] = p[_modules_torle[d_off++] & 0xFF];
		}

		return c;
	}

	// ------------------------------------------- TEXT UTILS ------------------------
	final int GetFontHeight()
	{
		// Module 0 is the reference glyph: its height is the line height and its width the advance
		// of a space.
		return _modules_h[0] & 0xFF;
	}

	final int GetFontWidth( int c )
	{
		return _modules_w[c] & 0xFF;
	}

	/**
	 * Measures s the way DrawString walks it, within the _index1/_index2 range: each glyph adds
	 * its module width, its own x offset and the spacing _fmodules_ox[0]; newlines start a new
	 * line, and control bytes 1 and 2 skip or measure their argument byte. With two glyphs 5 and 6
	 * wide, glyph offsets 0 and spacing 1, ch reaches 13 and dropping the trailing spacing gives
	 * 12.
	 */
	final void UpdateStringSize( byte[] s )
	{
		_text_w = 0;
		_text_h = _modules_h[0] & 0xFF;

		int maxw = 0, ch;
		int c;
		ch = 0;

		int j = 0, i = ( _index1 >= 0 ) ? _index1 : 0, length = ( _index2 >= 0 ) ? _index2 : s.length;
		while ( i < length )
		{
			c = s[i] & 0xFF;
			if ( c > 32 ) // not space
			{
				j = c;
				c = _map_char[j] & 0xFF;
				ch += ( _modules_w[_fmodules_id[c] & 0xFF] & 0xFF ) + _fmodules_ox[c];
			}
			else // is space
				if ( c == 32 ) // blank
				{
					ch += _modules_w[0] & 0xFF;
				}
				else if ( c == 10 ) // line end
				{
					if ( ch > maxw )
						maxw = ch;

					ch = 0;
					// Each new line adds the line spacing plus the glyph height to the total
					// height.
					_text_h += _line_spacing;
					_text_h += ( _modules_h[0] & 0xFF );
					i++;
					continue;
				}
				else if ( c == 1 )
				{
					// set pal, skip palette index
					i += 2;
					continue;
				}
				else if ( c == 2 )
				{
					// (byte) 0x02 , (byte) value
					i++;
					j = s[i] & 0xFF;
					c = _fmodules_id[j] & 0xFF;
					ch += ( _modules_w[c] & 0xFF ) + _fmodules_ox[j];
				}
				else
				{
					// other control characters take no space
					i++;
					continue;
				}
			i++;
			ch += _fmodules_ox[0];
		}

		if ( ch > maxw )
			maxw = ch;

		_text_w = maxw;
		if ( _text_w > 0 )
			_text_w -= _fmodules_ox[0]; // remove extra coord space, except last character               
	}

	private void DrawString( String s, int x, int y, int anchor )
	{
		DrawString( s.getBytes(), x, y, anchor );
	}

	/**
	 * Draws glyphs left to right from frame 0, advancing x exactly as UpdateStringSize does, so
	 * anchored text lines up with the measured size.
	 */
	private void DrawString( byte[] s, int x, int y, int anchor )
	{
		int c;
		boolean restore = _bRestoreCol;
		_bRestoreCol = true;
		y -= _fmodules_oy[0];

		// anchor needs string size ?
		if ( ( anchor & ( 8 | 1 | 32 | 2 ) ) != 0 )
		{
			// Bits 8, 1, 32 and 2 are the MIDP RIGHT, HCENTER, BOTTOM and VCENTER anchors, the
			// only ones that need the string measured; with _text_w 40 and HCENTER, x moves left
			// by 20.
			UpdateStringSize( s );
			// alignament orizontal
			if ( ( anchor & 8 ) != 0 )        // right
				x -= _text_w;
			else
				if ( ( anchor & 1 ) != 0 ) // hcenter
					x -= ( _text_w >> 1 );
			
			// alignament vertical
			if ( ( anchor & 32 ) != 0 )        // bottom
				y -= _text_h;
			else
				if ( ( anchor & 2 ) != 0 ) // vcenter
					y -= ( _text_h >> 1 );
		}

		// Column that each newline returns x to.
		int beginx = x;
		
		if ( restore )
			_old_pal = _crt_pal;

		int f = 0, i = ( _index1 >= 0 ) ? _index1 : 0, length = ( _index2 >= 0 ) ? _index2 : s.length;
		while ( i < length )
		{
			c = s[i] & 0xFF;
			if ( c > 32 ) // not space
			{
				f = c;
				c = _map_char[f] & 0xFF;
				// Draws entry c of frame 0 with no transform; PaintFModule adds that entry's own
				// offsets to x and y.
				PaintFModule( 0, c, x, y, 0 );
				int d = _modules_w[_fmodules_id[c] & 0xFF] & 0xFF;
				x += d + _fmodules_ox[c];
			}
			else // is space
				if ( c == 32 )
				{
					// blank
					x += _modules_w[0] & 0xFF;
				}
				else if ( c == 10 ) // line end
				{
					x = beginx;
					y += _line_spacing;
					y += _modules_h[0] & 0xFF;
					i++;
					continue;
				}
				else if ( c == 1 )
				{
					// set pal
					i++;
					// The byte after 1 is a palette slot: 255 returns to _old_pal, values below
					// _palettes switch to that slot, and others are ignored.
					c = s[i] & 0xFF;

					// default palette, restore
					if ( c == 255 )
					{
						_crt_pal = _old_pal;
						i++;
						continue;
					}

					if ( c < _palettes )
						_crt_pal = c;

					i++;
					continue;
				}
				else if ( c == 2 )
				{
					// (byte) 0x02 , (byte) value
					i++;
					c = s[i] & 0xFF;
					// draw char
					PaintFModule( 0, c, x, y, 0 );
					int d = _modules_w[_fmodules_id[c] & 0xFF] & 0xFF;
					x += d + _fmodules_ox[c];
				}
				else
				{
					// other control characters are not drawn
					i++;
					continue;
				}
			i++;
			x += _fmodules_ox[0];
		}

		// Undoes palette changes made by control bytes when restoring is on.
		if ( restore )
			_crt_pal = _old_pal;
	}

	// ---------------------------------------- MISC -------------------------------------
	final void SetCurrentPalette( int slot )
	{
		// Selects the palette used by later decoding and drawing; slots at or above _palettes are
		// ignored.
		if ( slot < _palettes )
			_crt_pal = slot;
	}
}

/*
 * Stores the game's settings, progress and slot data in one 795-byte record of an RMS record
 * store, split into fixed sections with ids 0 to 7. The sections are settings flags at 0 to 3,
 * level lock at 4, name at 5 to 11, progress at 12 to 15, awards at 16, phrase tables at 17 to
 * 628, the instant-play level at 629 and five slots at 630 to 794. SaveData patches one section
 * into a cached copy and can rewrite the store, while LoadData reads one section from the
 * committed record. Multi-byte numbers are stored low byte first.
 */
import javax.microedition.rms.RecordStore;

public final class Store extends MergeDest
{
    /**
     * Cached image of the whole record. It is filled by the first SaveData call and patched in
     * place by every later one, and it is never re-read from the store after that.
     */
    static byte[] record = null;

    /**
     * Returns the byte signed, so a stored 200 comes back as -56; callers that need 0 to 255 mask
     * the result with 0xFF.
     */
    private static byte ReadByte( byte[] data, int i )
    {
        byte value = 0;

        // Get a 8-bit byte
        value = data[ i ];

        return value;
    }

    /**
     * Decodes two bytes, low byte first: 0x34 then 0x12 gives 0x1234. The result is a signed
     * short, so 0xFF, 0xFF gives -1.
     */
    private static short ReadShort( byte[] data, int i )
    {
        short value = 0;
        short tmp1 = 0;

        // Get first 8-bit byte
        tmp1 = ( short )( data[ i ] & 0xFF );
        value = tmp1;

        // Get second 8-bit byte
        tmp1 = ( short )( data[ i + 1 ] & 0xFF );
        value |= ( short )( tmp1 << 8 );

        return value;
    }

    /**
     * Decodes four bytes, low byte first; the top byte shifted by 24 sets the sign, so FF FF FF FF
     * gives -1.
     */
    private static int ReadInt( byte[] data, int i )
    {
        int value = 0;
        int tmp2 = 0;

        // Get first 8-bit byte
        tmp2 = data[ i ] & 0xFF;
        value = tmp2;

        // Get second 8-bit byte
        tmp2 = data[ i + 1 ] & 0xFF;
        value |= tmp2 << 8;

        // Get third 8-bit
        tmp2 = data[ i + 2 ] & 0xFF;
        value |= tmp2 << 16;

        // Get fourth 8-bit byte
        tmp2 = data[ i + 3 ] & 0xFF;
        value |= tmp2 << 24;

        return value;
    }

    /**
     * The low word is masked to 32 unsigned bits so its sign cannot spill into the high half,
     * while the high word keeps its sign. Writing -1 stores eight 0xFF bytes, which read back as
     * 0xFFFFFFFFL ORed with -1L << 32, giving -1 again.
     */
    private static long ReadLong( byte[] data, int i )
    {
        long value = 0;

        // Get first 32-bits, unsigned
        value = ReadInt( data, i ) & 0xFFFFFFFFL;

        // Get last 32-bits
        long tmp2 = ReadInt( data, i + 4 );
        value |= tmp2 << 32;

        return value;
    }

    private static void WriteByte( byte[] data, int byteOffset, byte value )
    {
        // Put a 8-bit byte
        data[ byteOffset ] = value;
    }

    /**
     * Writes the low byte and then the high byte, the inverse of ReadShort. Masking with 0xFF00
     * drops the sign bits that a negative short gains when it is widened to int.
     */
    private static void WriteShort( byte[] data, int byteOffset, short value )
    {
        short tmp2 = 0;

        // Get a 16-bit short
        // Put first 8-bit byte
        tmp2 = ( short )( value & 0xFF );
        data[ byteOffset ] = ( byte )tmp2;

        // Put second 8-bit byte
        tmp2 = ( short )( ( value & 0xFF00 ) >> 8 );
        data[ byteOffset + 1 ] = ( byte )tmp2;
    }

    /**
     * Writes four bytes low first, the inverse of ReadInt. The last shift is arithmetic, but the
     * cast to byte keeps only the top eight bits of value.
     */
    private static void WriteInt( byte[] data, int byteOffset, int value )
    {
        int tmp = 0;

        // Get first 8-bit byte
        tmp = value & 0xFF;
        data[ byteOffset ] = ( byte )tmp;

        // Get second 8-bit byte
        tmp = ( value & 0xFF00 ) >> 8;
        data[ byteOffset + 1 ] = ( byte )tmp;

        // Get third 8-bit byte
        tmp = ( value & 0xFF0000 ) >> 16;
        data[ byteOffset + 2 ] = ( byte )tmp;

        // Get fourth 8-bit byte
        tmp = ( value & 0xFF000000 ) >> 24;
        data[ byteOffset + 3 ] = ( byte )tmp;
    }

    /**
     * Splits value into two ints, low word first, for ReadLong to join again; a negative long
     * keeps its sign in the top four bytes.
     */
    private static void WriteLong( byte[] data, int byteOffset, long value )
    {
        long tmp = 0;

        // Get first 32 bits
        tmp = value & 0xFFFFFFFFL;
        WriteInt( data, byteOffset, ( int )tmp );

        // Get last 32 bits
        tmp = value >> 32;
        WriteInt( data, byteOffset + 4, ( int )tmp );
    }

    /**
     * Saves one section and commits the whole record to the store.
     */
    public static boolean SaveData( int which_record_id )
    {
        // SAVE & FORCE COMMIT DATA
        return SaveData( which_record_id, true );
    }

    /**
     * Returns false for an id outside 0 to 7 or on any exception. Otherwise returns true once the
     * section is in the cached record, and also written to the store when forceCommitData is set.
     * Sections saved with false reach the store only at the next committing call.
     */
    public static boolean SaveData( int which_record_id, boolean forceCommitData )
    {
        final String STORE_FILE_NAME = "Catchphrase";
        RecordStore rs = null;
        try
        {
            // Opening with create set turns a missing store into an empty one, which then fails
            // the shape check.
            rs = RecordStore.openRecordStore( STORE_FILE_NAME, true );
            // When the store is missing or has the wrong shape, the sections not yet saved restart
            // from zeros and are written that way on the next commit; sections saved without a
            // commit since stay in the cached record.
            if ( rs == null ||
                    rs.getNumRecords() != 1 ||
                    rs.getRecordSize( 1 ) != 795 )
            {
                // reformat data
                if ( record == null )
                {
                    record = new byte[ 795 ];
                }
            }
            else
            {
                // existing save data
                if ( record == null )
                {
                    record = rs.getRecord( 1 );
                }
            }
            rs.closeRecordStore();

            int STORENUM_SIZE = 0;
            int begin_byte = 0;
            byte[] _data = null;
            // Each case builds its section in an exactly sized buffer and sets begin_byte to where
            // the section lands in the record; nothing is copied until after the switch.
            switch ( which_record_id )
            {
                case 0:
                {
                    // Hints
                    begin_byte = 0;
                    // Each flag is stored as 1 or 0, and LoadData treats only 1 as true.
                    STORENUM_SIZE = 4;
                    _data = new byte[ STORENUM_SIZE ];

                    // STORE HINTS STATE
                    WriteByte( _data, 0, ( byte )( Hints.m_showHints ? 1 : 0 ) );
                    WriteByte( _data, 1, ( byte )( Menu.m_showIGPLabel ? 1 : 0 ) );
                    WriteByte( _data, 2, ( byte )( Sound.isEnabled() ? 1 : 0 ) );
                    WriteByte( _data, 3, ( byte )( Sound.IsVibrationEnabled() ? 1 : 0 ) );
                }
                break;

                case 1:
                {
                    // Player Settings
                    begin_byte = 4;
                    STORENUM_SIZE = 1;
                    _data = new byte[ STORENUM_SIZE ];

                    // STORE LEVEL LOCK
                    WriteByte( _data, 0, ( byte )Game.GetLevelLock() );
                }
                break;

                case 2:
                {
                    begin_byte = 5;
                    // length byte followed by the name bytes
                    STORENUM_SIZE = 7;
                    _data = new byte[ STORENUM_SIZE ];

                    // The section holds one length byte and at most six name bytes. A name whose
                    // getBytes() is longer makes arraycopy throw, so the call returns false and
                    // the cached record is unchanged.
                    byte[] nTmp = Game.m_playerName.getBytes();
                    // STORE PLAYER NAME
                    _data[ 0 ] = ( byte )nTmp.length;
                    System.arraycopy( nTmp, 0, _data, 1, nTmp.length );
                }
                break;

                case 3:
                {
                    // Written in the same low-first order as WriteInt so that LoadData can read it
                    // with ReadInt at 12.
                    begin_byte = 12;
                    STORENUM_SIZE = 4;
                    _data = new byte[ STORENUM_SIZE ];

                    // STORE PROGRESS
                    WriteByte( _data, 0, ( byte )( Ingame.m_currentProgress & 0xFF ) );
                    WriteByte( _data, 1, ( byte )( ( Ingame.m_currentProgress >> 8 ) & 0xFF ) );
                    WriteByte( _data, 2, ( byte )( ( Ingame.m_currentProgress >> 16 ) & 0xFF ) );
                    WriteByte( _data, 3, ( byte )( ( Ingame.m_currentProgress >> 24 ) & 0xFF ) );
                }
                break;

                case 4:
                {
                    // Player Settings
                    begin_byte = 16;
                    STORENUM_SIZE = 1;
                    _data = new byte[ STORENUM_SIZE ];

                    // STORE Awards won
                    WriteByte( _data, 0, ( byte )Game.GetAwardsWon() );
                }
                break;

                case 5:
                {
                    // count (2 bytes), 5 table pointers (2 bytes each), then phrase ids (2 bytes each)
                    STORENUM_SIZE = 612;
                    // After the 2 count bytes and 10 pointer bytes, 600 bytes remain, so at most
                    // 300 ids fit; more make WriteByte throw and the save returns false.
                    _data = new byte[ STORENUM_SIZE ];
                    begin_byte = 17;

                    if ( Phrases.m_phrasesIds != null )
                    {
                        WriteByte( _data, 0, ( byte )( Phrases.m_phrasesIds.length & 0xFF ) );
                        WriteByte( _data, 1, ( byte )( ( Phrases.m_phrasesIds.length & 0xFF00 ) >> 8 ) );

                        int sizeof_shortInt = 2;
                        // i steps by 2, so i / 2 picks pointers 0 to 4 and their bytes land at 2
                        // to 11; only the low 16 bits of each pointer are kept.
                        for ( int i = 0; i < 5 * sizeof_shortInt; i = i + sizeof_shortInt )
                        {
                            int insert_idx = 2 + i;
                            WriteByte( _data, insert_idx + 0, ( byte )( Phrases.m_pointers[ i / sizeof_shortInt ] & 0xFF ) );
                            WriteByte( _data, insert_idx + 1, ( byte )( ( Phrases.m_pointers[ i / sizeof_shortInt ] & 0xFF00 ) >> 8 ) );
                        }

                        // Ids start at byte 12, which is record byte 29, two bytes each with the
                        // low byte first and only the low 16 bits kept.
                        for ( int i = 0; i < Phrases.m_phrasesIds.length * 2; i = i + 2 )
                        {
                            WriteByte( _data, 12 + i + 0, ( byte )( Phrases.m_phrasesIds[ i / 2 ] & 0xFF ) );
                            WriteByte( _data, 12 + i + 1, ( byte )( ( Phrases.m_phrasesIds[ i / 2 ] & 0xFF00 ) >> 8 ) );
                        }
                    }
                    else
                    {   // no phrase ids to store
                        // Byte 1 is already 0 in the new buffer, so the count reads back as 0 and
                        // LoadData then leaves Phrases untouched.
                        WriteByte( _data, 0, ( byte )0 );
                    }


                }
                break;

                case 6:
                    // 629 is 17 plus the 612 bytes of the phrase section.
                    begin_byte = 629;
                    STORENUM_SIZE = 1;
                    _data = new byte[ STORENUM_SIZE ];
                    WriteByte( _data, 0, ( byte )Ingame.m_instantPlayCurrentLevel );
                    break;

                case 7:
                    begin_byte = 630;
                    // Each slot takes 33 bytes, 165 for all five, so the section ends exactly at
                    // 795, the record size the shape check requires.
                    STORENUM_SIZE = ( ( ( 2 + 1 + 4 + 4 + 2 + 2 + 2 + 8 + 4 + 4 ) * 5 ) );
                    _data = new byte[ STORENUM_SIZE ];

                    int _byteOffset = 0;
                    // The fields are written in an order that LoadData case 7 reads back
                    // unchanged, so any change to a width or to the order must match there and in
                    // the 33-byte slot size.
                    for ( int i = 0; i < 5; i++ )
                    {
                        //short      (2 bytes)
                        _byteOffset += 0;
                        WriteShort( _data, _byteOffset, Game.m_savedSubStates[ i ] );
                        _byteOffset += 2;

                        //byte       (1 byte)
                        WriteByte( _data, _byteOffset, Game.m_savedSlotTurns[ i ] );
                        _byteOffset += 1;

                        //int        (4 bytes)
                        WriteInt( _data, _byteOffset, Game.m_savedPCScores[ i ] );
                        _byteOffset += 4;
                        WriteInt( _data, _byteOffset, Game.m_savedNPCScores[ i ] );
                        _byteOffset += 4;

                        //short      (2 bytes)
                        WriteShort( _data, _byteOffset, Game.m_savedTotalCPs[ i ] );
                        _byteOffset += 2;
                        WriteShort( _data, _byteOffset, Game.m_savedTotalCPsGuessed[ i ] );
                        _byteOffset += 2;
                        WriteShort( _data, _byteOffset, Game.m_savedTotalCPsMissed[ i ] );
                        _byteOffset += 2;

                        //long       (8-bytes)
                        WriteLong( _data, _byteOffset, Game.m_savedFastestCPs[ i ] );
                        _byteOffset += 8;

                        //int        (4-bytes)
                        WriteInt( _data, _byteOffset, Game.m_savedPhraseNum[ i ] );
                        _byteOffset += 4;
                        WriteInt( _data, _byteOffset, Game.m_savedHighScores[ i ] );
                        _byteOffset += 4;
                    }
                    break;

                default:
                    break;
            }//EOF:switch



            // RETURN IF TEMPORARY RMS DYNAMIC ARRAY IS NULL
            if ( _data == null )
            {
                // Only the default case reaches here, after the store was opened and the cache
                // filled; nothing is written.
                return false;
            }

            // Only this section changes; the other sections keep whatever the cache held.
            System.arraycopy( _data, 0, record, begin_byte, _data.length );

            // SAVE "record" TO RMS
            if ( forceCommitData )
            {
                // Deleting and re-creating the store leaves exactly one record, which as the first
                // record of a new store gets ID 1 and so passes the getRecord(1) and size checks.
                RecordStore.deleteRecordStore( STORE_FILE_NAME );
                rs = RecordStore.openRecordStore( STORE_FILE_NAME, true );
                rs.addRecord( record, 0, record.length );
                rs.closeRecordStore();
            }
        }
        catch ( Exception ex )
        {
            // A failed write leaves the store open, and an open store cannot be deleted by the
            // next commit.
            try
            {
                // If openRecordStore itself threw, rs is still null, and the resulting
                // NullPointerException is absorbed by the inner catch.
                rs.closeRecordStore();
            }
            catch ( Exception e )
            {
            }
            return false;
        }

        return true;
    }

    /**
     * Reads one section of the committed record into game state. Returns false if the store lacks
     * exactly one 795-byte record or if a read throws; otherwise returns true, even for ids
     * outside 0 to 7, which change nothing.
     */
    public static boolean LoadData( int which_record_id )
    {
        final String STORE_FILE_NAME = "Catchphrase";
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore( STORE_FILE_NAME, true );
            if ( rs == null ||
                    rs.getNumRecords() != 1 ||
                    rs.getRecordSize( 1 ) != 795 )
            {
                // A missing or wrongly shaped store leaves all game state as it was.
                rs.closeRecordStore();
                return false;
            }

            // existing save data
            byte[] record = rs.getRecord( 1 );
            // These bytes come from the store, not from the cached field, so sections saved
            // without a commit are not seen here until a later commit.
            rs.closeRecordStore();

            int byteOffset = 0;
            switch ( which_record_id )
            {
                // Only a stored 1 counts as true, so the zeros of a freshly written record switch
                // every flag off.
                case 0:
                    // LOAD HINTS STATE
                    Hints.m_showHints = ReadByte( record, 0 ) == 1;

                    byteOffset += 1;
                    Menu.m_showIGPLabel = ReadByte( record, byteOffset ) == 1;

                    byteOffset += 1;
                    // SetEnabled(false) reaches SoundThread.StopMusic, which locks worker, so this
                    // case needs the sound thread started; otherwise the exception makes the call
                    // return false.
                    Sound.SetEnabled( ReadByte( record, byteOffset ) == 1 );

                    byteOffset += 1;
                    Sound.SetVibration( ReadByte( record, byteOffset ) == 1 );
                    break;

                case 1:
                    // LOAD LOCK TYPE
                    Game.SetLevelLock( ReadByte( record, 4 ) );
                    break;

                case 2:
                {
                    // LOAD PLAYER NAME
                    int nameLength = ReadByte( record, 5 );

                    if ( nameLength == 0 ) // empty string so set default
                    {
                        Game.m_playerName = "NAME";
                    }
                    else
                    {
                        // Each stored byte, starting at record byte 6, is cast directly to one
                        // char.
                        char[] char_tmp = new char[ nameLength ];
                        for ( int i = 0; i < nameLength; i++ )
                        {
                            char_tmp[ i ] = ( char )record[ 5 + i + 1 ];
                        }
                        Game.m_playerName = String.valueOf( char_tmp );
                    }
                }
                break;

                case 3:
                    // LOAD SAVED PROGRESS
                    Ingame.m_currentProgress = ReadInt( record, 12 );
                    break;

                case 4:
                    Game.SetAwardsWon( ReadByte( record, 16 ) );
                    break;

                case 5:
                {
                    byteOffset = 17;
                    // The count is masked to 0 to 65535; a count of 0 leaves both the pointers and
                    // the current id array untouched.
                    int num_loaded_phraseIds = ReadShort( record, byteOffset ) & 0xFFFF;

                    if ( num_loaded_phraseIds > 0 )
                    {
                        // table pointers, 2 bytes each
                        for ( int i = 0; i < 5; i++ )
                        {
                            // Pointers sit at record bytes 19 to 28, and each is rebuilt from two
                            // masked bytes, low first.
                            Phrases.m_pointers[ i ] = ReadByte( record, 19 + ( i * 2 ) ) & 0xFF;
                            Phrases.m_pointers[ i ] |= ( ReadByte( record, 19 + ( i * 2 ) + 1 ) & 0xFF ) << 8;
                        }

                        // The id array is replaced by a new one sized to the stored count; ids
                        // start at 29, which is 17 plus the 12 bytes of count and pointers.
                        Phrases.m_phrasesIds = new int[ num_loaded_phraseIds ];
                        for ( int i = 0; i < Phrases.m_phrasesIds.length * 2; i = i + 2 )
                        {
                            Phrases.m_phrasesIds[ i / 2 ] = ReadByte( record, 29 + i ) & 0xFF;
                            Phrases.m_phrasesIds[ i / 2 ] |= ( ReadByte( record, 29 + i + 1 ) & 0xFF ) << 8;
                        }
                    }
                }
                break;

                case 6:
                    //byte       (1 byte)
                    byteOffset = 629;
                    Ingame.m_instantPlayCurrentLevel = ReadByte( record, byteOffset );
                    break;

                case 7:
                    // Walks the five 33-byte slots from 630, reading each field at the width and
                    // in the order that SaveData case 7 wrote it.
                    byteOffset = 630;
                    for ( int i = 0; i < 5; i++ )
                    {
                        //short      (2 bytes)
                        Game.m_savedSubStates[ i ] = ReadShort( record, byteOffset + 0 );
                        byteOffset += 2;

                        //byte       (1 byte)
                        Game.m_savedSlotTurns[ i ] = ReadByte( record, byteOffset );
                        byteOffset += 1;

                        //int        (4 bytes)
                        Game.m_savedPCScores[ i ] = ReadInt( record, byteOffset );
                        byteOffset += 4;
                        Game.m_savedNPCScores[ i ] = ReadInt( record, byteOffset );
                        byteOffset += 4;

                        //short      (2 bytes)
                        Game.m_savedTotalCPs[ i ] = ReadShort( record, byteOffset );
                        byteOffset += 2;
                        Game.m_savedTotalCPsGuessed[ i ] = ReadShort( record, byteOffset );
                        byteOffset += 2;
                        Game.m_savedTotalCPsMissed[ i ] = ReadShort( record, byteOffset );
                        byteOffset += 2;

                        //long       (8-bytes)
                        Game.m_savedFastestCPs[ i ] = ReadLong( record, byteOffset );
                        byteOffset += 8;

                        //int        (4-bytes)
                        Game.m_savedPhraseNum[ i ] = ReadInt( record, byteOffset );
                        byteOffset += 4;
                        Game.m_savedHighScores[ i ] = ReadInt( record, byteOffset );
                        byteOffset += 4;
                    }
                    break;
                default:
                    break;
            }//EOF:switch
        }
        catch ( Exception ex )
        {
            return false;
        }
        return true;
    }
}

import java.io.IOException;
import java.io.InputStream;

public final class ResourceManager extends MergeDest
{
  // --------------------- variables -------------------------
  public static boolean m_canCloseResourceWhenLoading = true;
  /**
   * One row per package holding offset/length pairs: [off0, len0, off1, len1, ...].
   */
  public static int[][] m_resourceIndex;

  /**
   * Shared buffer that every LoadResource overwrites. Records must fit in 12668 bytes.
   */
  public static byte[] m_resourceData = new byte[12668];
  public static int m_resourceDataLength;

  static InputStream m_resourceStream;
  static int m_resourceCurrentPackage = -1;
  static int m_resourceCurrentOffset = 0;
  static int m_language = 0;
  // --------------------- main -------------------------
  public static void ResourceManagerInitialize()
  {
    try
    {
      InputStream is = "".getClass().getResourceAsStream("/i");

      // Layout of "/i": package count, then for each package its record count followed by offset
      // and length per record.
      m_resourceIndex = new int[ReadInt(is)][];
      for(int i = 0, recordCount; i < m_resourceIndex.length; i++)
      {
        recordCount = ReadInt(is);
        m_resourceIndex[i] = new int[recordCount * 2];
        for(int j = 0; j < recordCount; j++)
        {
          m_resourceIndex[i][j * 2] = ReadInt(is);
          m_resourceIndex[i][j * 2 + 1] = ReadInt(is);
        }
      }

      is.close();
    }

    catch(IOException e)
    {}
  }

  // The upper 16 bits of the ID are the package, the lower 16 bits the record.
  // If bit 0x10000000 is set, m_language is added to the record number,
  // so a different record is read according to the selected language.
  private static int PrepareStream(int resId)
  {
    int record_length = 0;

    try
    {
      boolean add_language = false;

      if((resId & 0x10000000) != 0)
      {
        add_language = true;
        resId &= 0x0fffffff;
      }

      // Packet ID => Resource ID
      // (Resource ID is composed of Packet ID and Record ID)
      int pid = resId >> 16;

      // Resource ID -> Record offset inside the package
      int rid = resId & 0xffff;

      if(add_language)
      {
        rid += m_language;
      }

      // Open new package if needed
      if(pid != m_resourceCurrentPackage)
      {
        ResourceManagerClose();
        ResourceManagerOpen(pid);
      }

      // Search resource
      int resourceOffset = m_resourceIndex[pid][rid << 1];
      record_length = m_resourceIndex[pid][(rid << 1) + 1];

      // the stream cannot go backwards, so reopen the package
      if(resourceOffset < m_resourceCurrentOffset)
      {
        ResourceManagerClose();
        ResourceManagerOpen(pid);
      }

      // skip to the start of the record; a skip may move fewer bytes than asked
      while(m_resourceCurrentOffset < resourceOffset)
      {
        long skipped = m_resourceStream.skip(resourceOffset - m_resourceCurrentOffset);
        if(skipped <= 0) break;
        // This tracks the stream position, so the next skip can be relative to it.
        m_resourceCurrentOffset += (int)skipped;
      }
    }

    catch(IOException e)
    {}

    return record_length;
  }

  public static void LoadResource(int resId)
  {
    try
    {
      int record_length = PrepareStream(resId);

      // read the record from the stream; a read may return fewer bytes than asked
      int read = 0;
      while(read < record_length)
      {
        int n = m_resourceStream.read(m_resourceData, read, record_length - read);
        if(n < 0) break;
        read += n;
      }
      // Advancing past the record lets a later record in the same package be reached by skipping
      // forward, when the stream stays open.
      m_resourceDataLength = read;
      m_resourceCurrentOffset += read;

      if(m_canCloseResourceWhenLoading == true) ResourceManagerClose();
    }

    catch(IOException e)
    {}
  }

  private static void ResourceManagerClose()
  {
    try
    {
      if(m_resourceStream != null)
      {
        m_resourceStream.close();
        m_resourceStream = null;
        Console.GC();
        // Clearing these forces the next PrepareStream to reopen its package.
        m_resourceCurrentOffset = 0;
        m_resourceCurrentPackage = -1;
      }
    }

    catch(IOException e)
    {}
  }

  private static void ResourceManagerOpen(int pkg)
  {
    // Package files are named by number, so package 6 is "/6".
    m_resourceStream = "".getClass().getResourceAsStream("/" + pkg);
    m_resourceCurrentPackage = pkg;
  }

  private static int ReadInt(InputStream is) throws IOException
  {
    // Big-endian: bytes 00 00 01 02 give 258.
    return (is.read() << 24) | (is.read() << 16) | (is.read() << 8) | is.read();
  }

  public static void FreeResourceData()
  {
    ResourceManagerClose();
    Console.GC();
  }

  public static int GetInt(final int idx)
  {
    // The & 0xff turns signed bytes into 0..255. Bytes 00 01 00 80 give 65664.
    return (m_resourceData[idx + 0] & 0xff) << 24 | (m_resourceData[idx + 1] & 0xff) << 16 | (m_resourceData[idx + 2] & 0xff) << 8 | (m_resourceData[idx + 3] & 0xff);
  }
}

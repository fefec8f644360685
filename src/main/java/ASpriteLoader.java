/*
 * Builds ASprite objects from raw bytes, either read from a named classpath resource or fetched
 * through ResourceManager by id. The id form can also build cached images for palettes chosen by a
 * bit mask and then free the cache data.
 */
import java.io.InputStream;

public final class ASpriteLoader extends MergeDest {
    
    static ASprite LoadSprite(int resourceId, int paletteMask) {
    	return LoadSprite(resourceId, paletteMask, false);
    }
    
    static ASprite LoadSprite(String name, int size) {
		byte data[] = null;
		try {
			InputStream is = "".getClass().getResourceAsStream(name);
			data = new byte[size];
			// A read may return fewer bytes than asked; the file may also be shorter than size.
			for (int n, read = 0; read < data.length; read += n) {
				if ((n = is.read(data, read, data.length - read)) < 0) break;
			}
			is.close();
		} catch (Exception e) {
			// Any failure while reading yields null rather than a sprite built from partial data.
			data = null;
		}

		if (data != null) {
			final ASprite sprite = new ASprite();
			sprite.Load(data, 0);
			return sprite;			
		}
		return null;
	}

    static ASprite LoadSprite(int resourceId, int paletteMask, boolean bShouldNotBuildCaches) {
    	// -1 stands for all palettes; otherwise bit i selects palette i, so a mask of 5 caches
    	// palettes 0 and 2.
    	if (paletteMask == -1) {
    		paletteMask = 0xFFFFFF;
    	}
    	
		// Load reads ResourceManager.m_resourceData, so the resource must be loaded first.
		ResourceManager.LoadResource(resourceId);
		ASprite sprite = new ASprite();
		sprite.Load(ResourceManager.m_resourceData, 0);

		if (!bShouldNotBuildCaches) {
			for (int i = 0; i < sprite._palettes; i++) {
				if ((paletteMask & (1 << i)) != 0) {
					sprite.BuildCacheImages(i, 0, -1, -1);
				}
			}

			sprite.FreeCacheData();
		}
		
		return sprite;			
	}
}

package motivation.daily.quotes.share;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import java.io.FileNotFoundException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * MediaStore's insertImage of an image file, read the way Android 9 read it (BitmapFactory):
 * Robolectric's ImageDecoder reads no files in the default graphics mode.
 */
@Implements(MediaStore.Images.Media.class)
public class FileInsertImage {
    @Implementation
    protected static String insertImage(ContentResolver cr, String imagePath, String name, String description)
            throws FileNotFoundException {
        Bitmap source = BitmapFactory.decodeFile(imagePath);
        if (source == null) throw new FileNotFoundException(imagePath);
        return MediaStore.Images.Media.insertImage(cr, source, name, description);
    }
}

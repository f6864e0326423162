// The host's side: Robolectric's DownloadManager, as Android's answers. Its cursor gives the byte
// counts only through getLong (getInt answers 0), a new request reports a total of 0 where Android
// reports -1 until the size is known, and its first download id is 0 where Android's ids start at
// 1. This shadow, named in robolectric.properties, mends these; tests still set status and bytes
// through ShadowDownloadManager's requests.
package host;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

@Implements(DownloadManager.class)
public class DownloadManagerShadow extends ShadowDownloadManager {

    @Override
    @Implementation
    protected long enqueue(DownloadManager.Request request) {
        if (ReflectionHelpers.<Long>getStaticField(ShadowDownloadManager.class, "queueCounter") < 0) {
            ReflectionHelpers.setStaticField(ShadowDownloadManager.class, "queueCounter", 0L);
        }
        long id = super.enqueue(request);
        ((ShadowRequest) Shadow.extract(request)).setTotalSize(-1);
        return id;
    }

    @Override
    @Implementation
    protected Cursor query(DownloadManager.Query query) {
        return new CursorWrapper(super.query(query)) {
            @Override
            public int getInt(int column) {
                if (column == getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                        || column == getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) {
                    return (int) getLong(column);
                }
                return super.getInt(column);
            }
        };
    }
}

// Stand-in for androidx.core's FileProvider (served here only as an AAR): content:// URIs for files under the roots that
// the provider's android.support.FILE_PROVIDER_PATHS meta-data names, and the provider that serves those files.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileProvider extends ContentProvider {
    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

    /** content://authority/root-name/relative/path of a file under one of the provider's roots (the deepest one). */
    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = canonical(file);
        String name = null;
        String root = null;
        for (Map.Entry<String, File> entry : roots(context, authority).entrySet()) {
            String candidate = canonical(entry.getValue()).replaceAll("/$", "");
            if ((path + "/").startsWith(candidate + "/") && (root == null || candidate.length() > root.length())) {
                name = entry.getKey();
                root = candidate;
            }
        }
        if (root == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(authority).appendPath(name);
        for (String segment : TextUtils.split(path.substring(root.length()), "/")) {
            if (!segment.isEmpty()) {
                builder.appendPath(segment);
            }
        }
        return builder.build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Always null; the library gives a MIME type from the file extension, else
        // application/octet-stream.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Always null; the library returns a cursor with the file's display name and size.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Throws; the library deletes the file and returns 1, or 0 when nothing was deleted.
        throw new UnsupportedOperationException("No external deletes");
    }

    private File fileFor(Uri uri) {
        // Unknown root names and paths leaving the root are not rejected; the library throws
        // IllegalArgumentException or SecurityException.
        List<String> segments = uri.getPathSegments();
        File file = roots(getContext(), uri.getAuthority()).get(segments.get(0));
        for (String segment : segments.subList(1, segments.size())) {
            file = new File(file, segment);
        }
        return file;
    }

    /** Root name to directory, from the paths xml the provider's meta-data points to. */
    private static Map<String, File> roots(Context context, String authority) {
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("No provider with authority " + authority);
        }
        Map<String, File> roots = new HashMap<>();
        try (XmlResourceParser xml = info.loadXmlMetaData(pm, META_DATA_FILE_PROVIDER_PATHS)) {
            if (xml == null) {
                throw new IllegalArgumentException("Missing " + META_DATA_FILE_PROVIDER_PATHS + " meta-data");
            }
            for (int type = xml.next(); type != XmlPullParser.END_DOCUMENT; type = xml.next()) {
                File base = type == XmlPullParser.START_TAG ? base(context, xml.getName()) : null;
                if (base != null) {
                    String path = xml.getAttributeValue(null, "path");
                    roots.put(xml.getAttributeValue(null, "name"), path == null ? base : new File(base, path));
                }
            }
        } catch (org.xmlpull.v1.XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS, e);
        }
        return roots;
    }

    private static File base(Context context, String tag) {
        // Only external-cache-path yields a root; the library also maps files-path, cache-path,
        // external-path, external-files-path and others.
        return "external-cache-path".equals(tag) ? context.getExternalCacheDir() : null;
    }

    private static String canonical(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve " + file, e);
        }
    }
}

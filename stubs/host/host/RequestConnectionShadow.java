// The host's side: a Robolectric shadow of com.facebook.Request.createConnection(URL). Android's
// HttpURLConnection ignores chunked streaming mode on a GET, the JVM's refuses the GET for it, so
// this opens the same connection with the SDK's headers and without chunked mode. The app's code
// is unchanged; robolectric.properties names this shadow for every run.
package host;

import com.facebook.Request;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

@Implements(Request.class)
public class RequestConnectionShadow {

    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("User-Agent", ReflectionHelpers.<String>callStaticMethod(Request.class, "getUserAgent"));
        connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
        return connection;
    }
}

package unnamed;

import org.apache.http.NameValuePair;

import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * A request of the second account API: where it goes, its form parameters, an optional body and
 * its headers.
 */
public interface RequestParams {
    URI getUri();

    List<NameValuePair> getParams();

    String buildBody(Map<String, String> headers);

    String getHeader(String name);
}

package unnamed;

import java.util.List;

/**
 * The hot news API's answer: {"data":["word", ...]}, the hot words of the moment.
 */
public class HotNewsResponse {
    public List<String> data;
}

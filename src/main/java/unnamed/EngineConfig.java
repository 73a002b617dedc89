package unnamed;

/**
 * A web search engine: its name and its URL template, where %s stands for the encoded word.
 */
public class EngineConfig {
    public String name;
    public String url;

    public EngineConfig(String name, String url) {
        this.name = name;
        this.url = url;
    }
}

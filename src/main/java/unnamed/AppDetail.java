package unnamed;

public class AppDetail {
    public String appName;
    public String dataSource;
    public String category;
    public boolean isAd;
    public String downloadUrl;
    public AppExtraInfo extraInfo;
}

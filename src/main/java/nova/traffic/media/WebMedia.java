/*
 * Describes one embedded web page item. It writes the page address and refresh time into a single
 * webview protocol line.
 */
package nova.traffic.media;

public class WebMedia extends BaseMedia{
    /**
     * web地址
     */
    private String url;
    /**
     * 刷新时间
     */
    private int refreshTime;

    @Override
    public String createProtocol() {
        // Here the url and refresh time come before width and height, unlike the other item types.
        // For example, index 3 at 10,20 with refresh 60 and size 320x240 gives
        // webview3=10,20,U,60,320,240, where U is the url as given.
        return "webview" + index + "="
                + x + ","
                + y + ","
                +this.url + ","
                + this.refreshTime + ","
                + this.width + ","
                + this.height ;
    }

    public WebMedia(WebMediaBuilder builder) {
        baseMedia(builder);
        this.url = builder.url;
        this.refreshTime = builder.refreshTime;
    }
}

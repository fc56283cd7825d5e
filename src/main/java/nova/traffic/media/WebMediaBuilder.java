/*
 * Collects a web page item's position, size, address and refresh time through chained setters,
 * then passes itself to the WebMedia constructor. That constructor reads url and refreshTime
 * directly.
 */
package nova.traffic.media;

public final class WebMediaBuilder extends BaseMediaBuild{


    /**
     * web地址
     */
    String url = "";
    /**
     * 刷新时间
     */
    int refreshTime = 0;


    public WebMediaBuilder() {
        super();
    }

    public WebMediaBuilder x(int x){
        return (WebMediaBuilder)super.x(x);
    }
    public WebMediaBuilder y(int y){
        return (WebMediaBuilder) super.y(y);
    }
    public WebMediaBuilder width(int width){
        return (WebMediaBuilder) super.width(width);
    }
    public WebMediaBuilder height(int height){
        return (WebMediaBuilder) super.height(height);
    }
    
    /**
     * The empty default leaves the address field empty between its commas, while null would print
     * the word null.
     */
    public WebMediaBuilder url(String url) {
        this.url = url;
        return this;
    }
    /**
     * Defaults to 0 and is written unchanged into the protocol line.
     */
    public WebMediaBuilder refreshTime(int refreshTime) {
        this.refreshTime = refreshTime;
        return this;
    }


    /**
     * Each call creates a new WebMedia from the current values.
     */
    @Override
    public BaseMedia build() {
        return new WebMedia(this);
    }



}

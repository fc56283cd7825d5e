/*
 * Builds each media as it is added, stamping it with the running index and the current duration,
 * then wraps the list in an ItemMedia.
 */
package nova.traffic.media;

import java.util.ArrayList;
import java.util.List;

public final class ItemMediaBuilder {
    List<BaseMedia> itemMedia;
    int duration = 10;
    int index = 1;
    String screenIn = "1";
    String screenOut = "1";
    String screenSpeed = "1";
    String flashSpeed = "0";
    String flashCount = "5";
    String playCount = "1";

    public ItemMediaBuilder() {
        itemMedia = new ArrayList<>();
    }

    /**
     * Order matters: call duration and itemIndex before adding, because media already built keep
     * the values they got. For example, the default start of 1 gives indexes 1, 2 and 3.
     */
    public ItemMediaBuilder addBuilderMedia(BaseMediaBuild mediaBuild) {
        mediaBuild.index(index);
        mediaBuild.duration(duration);
        BaseMedia media = mediaBuild.build();
        itemMedia.add(media);
        index++;
        return this;
    }

    public ItemMediaBuilder duration(int duration) {
        this.duration = duration;
        return this;
    }

    public ItemMediaBuilder itemIndex(int index) {
        this.index = index;
        return this;
    }

    public ItemMedia builder() {
        return new ItemMedia(this);
    }

}

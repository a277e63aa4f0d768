package air.co.id.netmediatama.NetMediatama.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AboutVideo {
    @JsonProperty("title")
    private String title;
    @JsonProperty("image")
    private String image;
    @JsonProperty("video")
    private Video video;

    public AboutVideo() {

    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public Video getVideo() {
        return video;
    }
}

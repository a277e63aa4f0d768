package air.co.id.netmediatama.NetMediatama.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubProgram {
    @JsonProperty("id")
    private String id;
    @JsonProperty("title")
    private String title;
    @JsonProperty("thumbnail")
    private String thumbnail;
    @JsonProperty("publish_date")
    private String publishDate;
    @JsonProperty("duration")
    private String duration;
    @JsonProperty("url")
    private String url;

    public SubProgram() {

    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getDuration() {
        return duration;
    }

    public String getUrl() {
        return url;
    }
}

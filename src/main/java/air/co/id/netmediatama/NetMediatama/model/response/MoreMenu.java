package air.co.id.netmediatama.NetMediatama.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MoreMenu {
    @JsonProperty("title")
    private String title;
    @JsonProperty("link")
    private String link;

    public MoreMenu() {

    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}

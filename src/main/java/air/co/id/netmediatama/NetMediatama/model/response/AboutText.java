package air.co.id.netmediatama.NetMediatama.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AboutText {
    @JsonProperty("content")
    private String content;

    public AboutText() {

    }

    public String getContent() {
        return content;
    }
}

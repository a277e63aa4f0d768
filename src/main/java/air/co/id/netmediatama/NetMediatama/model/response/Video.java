/*
 * Jackson maps a video object's "youtube" string and the strings under the keys "144", "360" and
 * the blank-named key into four fields with getters. Unknown keys are ignored, and any key missing
 * from the JSON leaves its field null.
 */
package air.co.id.netmediatama.NetMediatama.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Video {
    @JsonProperty("youtube")
    private String youtube;
    @JsonProperty("144")
    private String url144;
    @JsonProperty("360")
    private String url360;
    @JsonProperty("")
    private String urlDefault;

    public Video() {

    }

    public String getYoutube() {
        return youtube;
    }

    public String getUrl144() {
        return url144;
    }

    public String getUrl360() {
        return url360;
    }

    public String getUrlDefault() {
        return urlDefault;
    }
}

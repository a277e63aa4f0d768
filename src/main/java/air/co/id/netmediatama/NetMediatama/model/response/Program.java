package air.co.id.netmediatama.NetMediatama.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Program {
    @JsonProperty("title")
    private String title;
    @JsonProperty("about")
    private String about;
    @JsonProperty("thumbnail")
    private String thumbnail;
    @JsonProperty("credits")
    private ArrayList<Credit> credits;
    @JsonProperty("episodes")
    private SubPrograms episodes;

    public Program() {

    }

    public String getTitle() {
        return title;
    }

    public String getAbout() {
        return about;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public ArrayList<Credit> getCredits() {
        return credits;
    }

    public SubPrograms getEpisodes() {
        return episodes;
    }
}
